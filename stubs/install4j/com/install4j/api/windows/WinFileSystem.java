// Stand-in for com.install4j.api.windows.WinFileSystem of the install4j installer runtime (not available here).
package com.install4j.api.windows;

import java.io.File;

public class WinFileSystem {
    /** LOCAL_APPDATA: $LOCALAPPDATA when set, else ~/.local/share (made if missing). */
    public static File getSpecialFolder(SpecialFolder folder, boolean allUsers) {
        String env = System.getenv("LOCALAPPDATA");
        File dir = env != null && !env.isEmpty() ? new File(env)
                : new File(System.getProperty("user.home"), ".local/share");
        dir.mkdirs();
        return dir;
    }
}
