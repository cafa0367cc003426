/*
 * Checks DefaultFullScreenHandler on a real frame, which must become its screen device's
 * full-screen window and then return to its former size. Also checks CacheUpdater, which must
 * clear the browser cache when the stored cache version differs from the app version and then
 * store the current version, so a second run clears nothing. The full-screen test is skipped on
 * headless machines.
 */
package com.hd123.dpos.nbs.swing;

import com.hd123.dpos.nbs.TestEnv;
import com.hd123.dpos.nbs.base.BrowserServiceImpl;
import com.hd123.dpos.nbs.base.CacheUpdater;
import com.hd123.dpos.nbs.util.SingletonUtils;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.CacheStorage;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Assert;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/** Page full screen and back; cache cleared only when the app version changed. */
public class FullScreenCacheTest {

    @BeforeClass
    public static void setUp() {
        TestEnv.init();
    }

    @Test
    public void fullScreenEnterAndExit() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        JFrame frame = new JFrame("full screen");
        BrowserView view = new BrowserView(new Browser());
        frame.add(view);
        // Bounds and visibility are set on the event thread and finish before the size is read.
        SwingUtilities.invokeAndWait(() -> {
            frame.setBounds(100, 100, 400, 300);
            frame.setVisible(true);
        });
        Rectangle before = frame.getBounds();
        GraphicsDevice device = frame.getGraphicsConfiguration().getDevice();
        DefaultFullScreenHandler handler = new DefaultFullScreenHandler(frame, view);

        handler.onFullScreenEnter();
        TestEnv.await(() -> device.getFullScreenWindow() == frame, 5000);
        handler.onFullScreenExit();
        // Exit must clear the full-screen window and bring back the size from before; the location
        // is not compared.
        TestEnv.await(() -> device.getFullScreenWindow() == null
                && frame.getSize().equals(before.getSize()), 5000);
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    @Test
    public void cacheClearedOnlyWhenVersionChanged() {
        AtomicInteger cleared = new AtomicInteger();
        // Counts clearCache calls instead of clearing; each getCacheStorage call gives a new
        // storage that shares the counter.
        Browser browser = new Browser() {
            @Override
            public CacheStorage getCacheStorage() {
                return new CacheStorage() {
                    @Override
                    public void clearCache() {
                        cleared.incrementAndGet();
                    }
                };
            }
        };
        // the version stored at the last start differs from the installed one
        SingletonUtils.getStorage().setItem("dbrowser.cache.version", "0.0.1");
        new CacheUpdater().upgrade(browser);
        Assert.assertEquals(1, cleared.get());
        // The stored version now matches the app version, so the second upgrade below leaves the
        // count at 1.
        Assert.assertEquals(BrowserServiceImpl.getInstance().getAppVersion(),
                SingletonUtils.getStorage().getItem("dbrowser.cache.version"));
        new CacheUpdater().upgrade(browser);
        Assert.assertEquals(1, cleared.get());
    }
}
