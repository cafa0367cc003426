// Stand-in for the JxBrowser enum of the same name (the embedded Chromium library is not available here).
package com.teamdev.jxbrowser.chromium;

public enum BrowserType {
    HEAVYWEIGHT, LIGHTWEIGHT
}
