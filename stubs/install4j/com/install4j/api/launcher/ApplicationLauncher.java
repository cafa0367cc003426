// Stand-in for com.install4j.api.launcher.ApplicationLauncher of the install4j installer runtime
// (not available here; the updater application it would start is not rebuilt).
package com.install4j.api.launcher;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ApplicationLauncher {
    private static final Logger LOGGER = Logger.getLogger(ApplicationLauncher.class.getName());

    public interface Callback {
        void exited(int exitValue);

        void prepareShutdown();
    }

    /** Only says on the log that the installer application was launched. */
    public static void launchApplication(String id, String[] args, boolean wait, Callback callback) {
        // Starts nothing and never calls back, unlike install4j.
        LOGGER.log(Level.INFO, "launched installer application " + id);
    }
}
