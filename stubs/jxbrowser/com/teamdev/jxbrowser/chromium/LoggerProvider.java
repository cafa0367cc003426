// Stand-in for the JxBrowser class of the same name (the embedded Chromium library is not available here).
package com.teamdev.jxbrowser.chromium;

import java.util.logging.Logger;

public class LoggerProvider {
    // held here so handlers added by the program are not lost to garbage collection
    private static final Logger BROWSER = Logger.getLogger("com.teamdev.jxbrowser.chromium.browser");
    private static final Logger IPC = Logger.getLogger("com.teamdev.jxbrowser.chromium.ipc");
    private static final Logger CHROMIUM = Logger.getLogger("com.teamdev.jxbrowser.chromium.process");

    public static Logger getBrowserLogger() {
        return BROWSER;
    }

    public static Logger getIPCLogger() {
        return IPC;
    }

    public static Logger getChromiumProcessLogger() {
        return CHROMIUM;
    }
}
