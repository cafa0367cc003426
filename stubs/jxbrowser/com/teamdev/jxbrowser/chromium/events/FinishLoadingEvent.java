// Stand-in for the JxBrowser class of the same name (the embedded Chromium library is not available here).
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class FinishLoadingEvent extends LoadEvent {
    public FinishLoadingEvent(Browser browser, String validatedURL) {
        super(browser, validatedURL);
    }
}
