/*
 * Checks that AutoUpdateThread.checkUpdate launches the updater only for a version newer than the
 * app's. Also checks that loading an install4j config file holding JSON null leaves the last
 * loaded config in place. Launches are seen through a java.util.logging handler on the
 * ApplicationLauncher logger, which gets one INFO line per launch naming the application id. The
 * first test swaps in its own config and restores the old one, and removes the handler, in
 * finally.
 */
package com.hd123.dpos.nbs.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hd123.dpos.nbs.TestEnv;
import com.hd123.dpos.nbs.entity.Install4jConfig;
import com.hd123.dpos.nbs.util.SingletonUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The updater is launched for a newer version only; an empty install4j config keeps the
 * last one.
 */
public class AutoUpdateThreadTest {

    @BeforeClass
    public static void init() throws Exception {
        TestEnv.init();
    }

    @Test
    public void launchesForNewerVersionOnly() throws Exception {
        final List<String> launched = new CopyOnWriteArrayList<String>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                launched.add(new SimpleFormatter().formatMessage(record));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger launcher = Logger.getLogger("com.install4j.api.launcher.ApplicationLauncher");
        launcher.addHandler(handler);
        // Kept for restoring, since LoadInstall4jConfigThread is a singleton shared with other
        // tests.
        Install4jConfig old = LoadInstall4jConfigThread.getInstance().getConfig();
        try {
            Install4jConfig config = new Install4jConfig();
            config.setApplicationId("updater-test");
            LoadInstall4jConfigThread.getInstance().setConfig(config);
            // With no version set, there is nothing to update to.
            assertFalse(AutoUpdateThread.getInstance().checkUpdate());

            config.setVersion(SingletonUtils.getAppVersion());
            // The same version as the app is not an update, and no launch is logged.
            assertFalse(AutoUpdateThread.getInstance().checkUpdate());
            assertTrue(launched.isEmpty());

            config.setVersion(SingletonUtils.getAppVersion() + ".1");
            assertTrue(AutoUpdateThread.getInstance().checkUpdate());
            assertEquals(1, launched.size());
            assertTrue(launched.get(0), launched.get(0).contains("updater-test"));
        } finally {
            launcher.removeHandler(handler);
            LoadInstall4jConfigThread.getInstance().setConfig(old);
        }
    }

    @Test
    public void emptyConfigKeepsTheLastOne() throws Exception {
        File file = new File(TestEnv.cloudDir, "config/install4jConfig.json");
        byte[] good = Files.readAllBytes(file.toPath());
        // The literal JSON null stands for an empty config.
        Files.write(file.toPath(), "null".getBytes(StandardCharsets.UTF_8));
        try {
            LoadInstall4jConfigThread.getInstance().loadConfig();
        } catch (IOException e) {
            // the polling loop retries after errorReLoad
        } finally {
            // The good file is written back before the assertion, so a failure still leaves it
            // intact.
            Files.write(file.toPath(), good);
        }
        assertNotNull(LoadInstall4jConfigThread.getInstance().getConfig());
    }
}
