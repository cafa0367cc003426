/*
 * Lets the page read one setting by key through PropertiesUtils.getProperty. init only stores the
 * browser, which the lookup does not use.
 */
package com.hd123.dpos.nbs.bridge;

import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.Browser;

/**
 * Facade over PropertiesUtils: the page reads a setting.
 */
public class PropertiesBridge {
    private Browser browser;
    private static PropertiesBridge instance = null;

    public static final PropertiesBridge getInstance() {
        if (instance == null) {
            instance = new PropertiesBridge();
        }
        return instance;
    }

    public void init(Browser browser) {
        this.browser = browser;
    }

    public String getProperty(String key) {
        // Returns exactly what PropertiesUtils gives for the key.
        return PropertiesUtils.getProperty(key);
    }
}
