// Stand-in for the JxBrowser class of the same name (the embedded Chromium library is not available here).
package com.teamdev.jxbrowser.chromium;

public class BrowserContextParams {
    private final String dataDir;

    public BrowserContextParams(String dataDir) {
        this.dataDir = dataDir;
    }
}
