package com.hd123.dpos.nbs.util;

import com.teamdev.jxbrowser.chromium.BrowserPreferences;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Runs a command of the settings in the install dir, its output appended to log/<logName>.
 */
public class ProcessUtils {

    /** null when the command is empty */
    public static Process start(String command, String logName) throws IOException {
        if (command == null || command.trim().isEmpty()) {
            return null;
        }
        File log = new File(BrowserPreferences.getChromiumDir() + "/log/" + logName);
        log.getParentFile().mkdirs();
        // Split on whitespace without quote handling, so no single argument or path may contain a
        // space.
        ProcessBuilder builder = new ProcessBuilder(command.trim().split("\\s+"));
        // Relative paths in the arguments resolve against the install dir.
        builder.directory(new File(System.getProperty("dbrowser.install.dir")));
        builder.redirectErrorStream(true);
        // Appends, so earlier runs' output is kept. Stderr is merged in by the line above.
        builder.redirectOutput(ProcessBuilder.Redirect.appendTo(log));
        return builder.start();
    }

    /** Ends the process, forcibly when it does not end within 10 s. */
    public static void stop(Process process) {
        if (process == null) {
            return;
        }
        // A normal termination first. The forced kill comes after 10 s, then up to 5 s more, so
        // stop blocks for at most about 15 s.
        process.destroy();
        try {
            if (!process.waitFor(10, TimeUnit.SECONDS)) {
                process.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
        }
    }
}
