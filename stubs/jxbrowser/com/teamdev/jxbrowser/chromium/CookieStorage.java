// Stand-in for the JxBrowser class of the same name (the embedded Chromium library is not available here).
package com.teamdev.jxbrowser.chromium;

/** The stand-in keeps nothing, so there is nothing to remove. */
public class CookieStorage {
    public void deleteAll() {
    }
}
