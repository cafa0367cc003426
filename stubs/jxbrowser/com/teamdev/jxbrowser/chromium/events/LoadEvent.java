// Stand-in for the JxBrowser class of the same name (the embedded Chromium library is not available here).
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class LoadEvent {
    private final Browser browser;
    private final String validatedURL;

    public LoadEvent(Browser browser, String validatedURL) {
        this.browser = browser;
        this.validatedURL = validatedURL;
    }

    public Browser getBrowser() {
        return browser;
    }

    /** The stand-in has main frames only. */
    public boolean isMainFrame() {
        return true;
    }

    public String getValidatedURL() {
        return validatedURL;
    }
}
