// Stand-in for the JxBrowser class of the same name (the embedded Chromium library is not available here).
package com.teamdev.jxbrowser.chromium;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BrowserPreferences {
    private static volatile List<String> switches = new ArrayList<String>();
    private static volatile String chromiumDir =
            new File(System.getProperty("java.io.tmpdir"), "jxbrowser-chromium").getAbsolutePath();

    private volatile boolean applicationCacheEnabled = true;

    /**
     * Switches are only stored here and no Chromium process gets them, unlike JxBrowser, which
     * starts Chromium with them.
     */
    public static void setChromiumSwitches(String... values) {
        switches = new ArrayList<String>(Arrays.asList(values));
    }

    public static List<String> getChromiumSwitches() {
        return new ArrayList<String>(switches);
    }

    public static void setChromiumDir(String dir) {
        chromiumDir = dir;
    }

    public static String getChromiumDir() {
        return chromiumDir;
    }

    public void setApplicationCacheEnabled(boolean enabled) {
        applicationCacheEnabled = enabled;
    }
}
