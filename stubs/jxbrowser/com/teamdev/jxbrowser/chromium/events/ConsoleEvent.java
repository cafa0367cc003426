// Stand-in for the JxBrowser class of the same name (the embedded Chromium library is not available here).
package com.teamdev.jxbrowser.chromium.events;

/** No script engine runs, so the stand-in never sends one. */
public class ConsoleEvent {
    private final String message;

    public ConsoleEvent(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
