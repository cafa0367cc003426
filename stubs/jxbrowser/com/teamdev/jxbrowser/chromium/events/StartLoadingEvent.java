// Stand-in for the JxBrowser class of the same name (the embedded Chromium library is not available here).
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class StartLoadingEvent extends LoadEvent {
    public StartLoadingEvent(Browser browser, String validatedURL) {
        super(browser, validatedURL);
    }

    /** The stand-in shows no error pages of its own. */
    public boolean isErrorPage() {
        return false;
    }
}
