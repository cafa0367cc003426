// Stand-in for the JxBrowser class of the same name (the embedded Chromium library is not available here).
package com.teamdev.jxbrowser.chromium;

public class BrowserCore {
    /** Nothing to start: the stand-in has no Chromium process. */
    public static void initialize() {
    }
}
