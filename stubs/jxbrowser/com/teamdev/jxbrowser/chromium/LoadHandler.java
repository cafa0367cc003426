// Stand-in for the JxBrowser interface of the same name (the embedded Chromium library is not available here).
package com.teamdev.jxbrowser.chromium;

public interface LoadHandler {
    /** true cancels the load. */
    boolean onLoad(LoadParams params);

    boolean canNavigateOnBackspace();
}
