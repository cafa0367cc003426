// Stand-in for the JxBrowser interface of the same name (the embedded Chromium library is not available here).
package com.teamdev.jxbrowser.chromium.events;

public interface ConsoleListener {
    void onMessage(ConsoleEvent event);
}
