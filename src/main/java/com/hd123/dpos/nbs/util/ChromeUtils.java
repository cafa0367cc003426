package com.hd123.dpos.nbs.util;

import com.teamdev.jxbrowser.chromium.BrowserCore;

/**
 * Starts the Chromium engine before the first Browser is made.
 */
public class ChromeUtils {

    public static final boolean DEFAULT_GPU_ENABLE = true;

    private static ChromeUtils instance = null;

    public static final ChromeUtils getInstance() {
        if (instance == null) {
            instance = new ChromeUtils();
        }
        return instance;
    }

    /**
     * Must run before the first Browser of the process is created.
     */
    public void init() {
        BrowserCore.initialize();
    }
}
