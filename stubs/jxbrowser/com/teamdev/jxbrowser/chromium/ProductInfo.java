// Stand-in for the JxBrowser class of the same name (the embedded Chromium library is not available here).
package com.teamdev.jxbrowser.chromium;

public class ProductInfo {
    /**
     * Fixed here; JxBrowser gives the version of the library in use.
     */
    public static String getVersion() {
        return "6.0-stand-in";
    }
}
