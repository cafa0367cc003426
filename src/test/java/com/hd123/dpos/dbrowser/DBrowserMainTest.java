/*
 * Starts the application on the test install dir and finds the main browser view by scanning every
 * visible JFrame's content pane for a BrowserView. The date test uses the same lookup. The test
 * waits for the view to reach default.url, then checks refused file navigation, the missing
 * debugging port and the two helper processes. The finally block shuts those processes down even
 * when a check fails.
 */
package com.hd123.dpos.dbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.hd123.dpos.nbs.TestEnv;
import com.hd123.dpos.nbs.base.LodopServiceImpl;
import com.hd123.dpos.nbs.offline.OffLineServiceImpl;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;

import org.junit.Assume;
import org.junit.Test;

/**
 * The start opens the main window on default.url and starts the offline server and the print
 * service; the main browser refuses file:/// navigation.
 */
public class DBrowserMainTest {

    static BrowserView mainView() {
        for (Frame frame : Frame.getFrames()) {
            // Only direct children of the content pane are checked, so a view nested in another
            // panel would not be found.
            if (frame instanceof JFrame && frame.isVisible()) {
                for (Component c : ((JFrame) frame).getContentPane().getComponents()) {
                    if (c instanceof BrowserView) {
                        return (BrowserView) c;
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void startOpensMainWindowOnDefaultUrl() throws Exception {
        // Skipped rather than failed on a machine without a display.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        TestEnv.init();
        DBrowserMain.main(new String[] { TestEnv.installDir.getPath() });
        try {
            TestEnv.await(() -> mainView() != null
                    && PropertiesUtils.defaultUrl().equals(mainView().getBrowser().getURL()), 10000);
            Browser browser = mainView().getBrowser();
            // Loaded only after the start page has settled, so an unchanged URL shows that the
            // file load was refused.
            browser.loadURL("file:///etc/hostname");
            assertEquals(PropertiesUtils.defaultUrl(), browser.getURL());
            // debugger.enable is false: no remote debugging port
            assertNull(browser.getRemoteDebuggingURL());

            TestEnv.await(() -> OffLineServiceImpl.getInstance().isOffLineStable(), 10000);
            TestEnv.await(() -> TestEnv.answers("http://localhost:" + TestEnv.lodopPort + "/actuator/health"), 10000);
        } finally {
            LodopServiceImpl.getInstance().close();
            OffLineServiceImpl.getInstance().stop();
        }
    }
}
