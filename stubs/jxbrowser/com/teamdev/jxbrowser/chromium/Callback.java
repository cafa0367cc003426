// Stand-in for the JxBrowser interface of the same name (the embedded Chromium library is not available here).
package com.teamdev.jxbrowser.chromium;

public interface Callback<T> {
    void invoke(T value);
}
