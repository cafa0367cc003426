// Stand-in for the JxBrowser class of the same name (the embedded Chromium library is not available here).
package com.teamdev.jxbrowser.chromium;

public class DefaultLoadHandler implements LoadHandler {
    @Override
    public boolean onLoad(LoadParams params) {
        return false;
    }

    @Override
    public boolean canNavigateOnBackspace() {
        return true;
    }
}
