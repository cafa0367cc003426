package com.hd123.dpos.nbs.thread;

import com.hd123.dpos.nbs.entity.Install4jConfig;
import com.hd123.dpos.nbs.util.SingletonUtils;
import com.install4j.api.launcher.ApplicationLauncher;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.io.IOException;
import java.util.logging.Level;

/**
 * Each config cycle compares the install4j config's version with the installed one and launches
 * the updater when the config names a newer version.
 */
public class AutoUpdateThread extends Thread {

    private static class SingletonHolder {
        private static final AutoUpdateThread INSTANCE = new AutoUpdateThread();
    }

    public static final AutoUpdateThread getInstance() {
        return AutoUpdateThread.SingletonHolder.INSTANCE;
    }

    /**
     * Returns true when the updater was launched.
     */
    public boolean checkUpdate() throws IOException {
        Install4jConfig config = LoadInstall4jConfigThread.getInstance().getConfig();
        String appVersion = SingletonUtils.getAppVersion();
        // The updater launches only when the config version is strictly newer. Equal or older
        // returns false. A config without a version throws here, and run logs that and retries.
        if (SingletonUtils.compareVersion(config.getVersion(), appVersion) <= 0) {
            return false;
        }
        LoggerProvider.getBrowserLogger().log(Level.INFO, "=== new version {0} (installed {1}), launch updater ====",
                new Object[] {config.getVersion(), appVersion});
        // Does not block (false), and passes no callback (null).
        ApplicationLauncher.launchApplication(config.getApplicationId(), new String[0], false, null);
        return true;
    }

    @Override
    public void run() {
        // First check once the config thread has had its first poll.
        long delay = 60L;
        while (!isInterrupted()) {
            try {
                // delay is in seconds. The first wait is 60 s, and later waits are the config's
                // cycle.
                Thread.sleep(delay * 1000L);
                if (checkUpdate()) {
                    // the updater takes over from here
                    return;
                }
                // The cycle is read again each round, so a changed cycle applies from the next
                // wait.
                delay = LoadInstall4jConfigThread.getInstance().getConfig().getConfigUpdateCycle();
            } catch (InterruptedException e) {
                LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
                // Sleep clears the interrupt flag when it throws. Setting it again ends the while
                // loop.
                interrupt();
            } catch (Exception e) {
                // Other failures, such as unreadable version files, are logged and retried after
                // the same delay.
                LoggerProvider.getBrowserLogger().log(Level.WARNING, e.getMessage());
            }
        }
    }
}
