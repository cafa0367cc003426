/*
 * Opens customer screens on the second monitor through SecondDisplayBridge and SubViewBridge and
 * checks that data passed to them reaches the page function registered as dbrowser[function].
 * page() records the first argument of each call in got, and tests wait up to 10 s for the
 * expected JSON to appear there. Each test is skipped when ScreenDeviceUtils finds no sub device,
 * and each bridge is given a main frame through init before it opens anything.
 */
package com.hd123.dpos.nbs.swing;

import com.hd123.dpos.nbs.JsBridge;
import com.hd123.dpos.nbs.TestEnv;
import com.hd123.dpos.nbs.bridge.SecondDisplayBridge;
import com.hd123.dpos.nbs.bridge.SubViewBridge;
import com.hd123.dpos.nbs.util.ScreenDeviceUtils;
import com.teamdev.jxbrowser.chromium.JSFunction;
import com.teamdev.jxbrowser.chromium.JSObject;

import java.awt.GraphicsDevice;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.Assert;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/** Customer screens on the second monitor call the page's dbrowser[function]. */
public class SecondScreenTest {

    /**
     * A thread-safe list, since the polling lambdas read it while the page function may add to it.
     */
    private final List<Object> got = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        TestEnv.init();
        Assume.assumeTrue(ScreenDeviceUtils.getInstance().defaultSubDevice() != null);
    }

    /** Plays a page that defines window.dbrowser[function]. */
    private void page(String function) {
        JSObject dbrowser = new JSObject();
        dbrowser.setProperty(function, new JSFunction(args -> got.add(args[0])));
        JsBridge.getInstance().register("dbrowser", dbrowser);
    }

    @Test
    public void secondDisplayOpenUpdateClose() throws Exception {
        page("show");
        SecondDisplayBridge bridge = SecondDisplayBridge.getInstance();
        JFrame frame = new JFrame("main");
        bridge.init(frame);
        // The third argument is the first data sent to the show function.
        bridge.open(TestEnv.cloudUrl + "/dpos-web/index.html", "show", "{\"total\":1}");
        TestEnv.await(() -> got.contains("{\"total\":1}"), 10000);
        bridge.updateData("show", "{\"total\":2}");
        // updateData sends new data to the screen that is already open.
        TestEnv.await(() -> got.contains("{\"total\":2}"), 10000);
        bridge.close();
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    @Test
    public void sideScreenLayoutAndData() throws Exception {
        page("updateDetail");
        SubViewBridge bridge = SubViewBridge.getInstance();
        JFrame frame = new JFrame("main");
        bridge.init(frame);
        bridge.openSideScreen("{\"titleHtml\":\"" + TestEnv.cloudUrl + "/index.html\",\"detailHtml\":\""
                + TestEnv.cloudUrl + "/dpos-web/index.html\",\"advertisements\":{\"images\":[\""
                + TestEnv.cloudUrl + "/images/media.png\"],\"stayTimes\":5}}");
        GraphicsDevice sub = ScreenDeviceUtils.getInstance().defaultSubDevice();
        // The full-screen window of the sub device must sit on that device, not on the main one.
        Assert.assertSame(sub, sub.getFullScreenWindow().getGraphicsConfiguration().getDevice());
        bridge.setSideScreenData("updateDetail", "{\"qty\":3}");
        // title and detail pages both get the data (sale-detail mode)
        TestEnv.await(() -> got.size() == 2, 10000);
        // got.get(1) checks the later of the two calls.
        Assert.assertEquals("{\"qty\":3}", got.get(1));
        // title, advert and detail panes all lie on the screen
        Window screen = sub.getFullScreenWindow();
        // The side screen is a JDialog whose content pane's first child is a JDesktopPane, and its
        // internal frames are the panes; any other layout fails the casts with ClassCastException.
        for (JInternalFrame pane : ((JDesktopPane) ((JDialog) screen).getContentPane().getComponent(0)).getAllFrames()) {
            // Hidden panes are skipped, since a pane that is not shown need not fit.
            if (pane.isVisible()) {
                Assert.assertTrue(pane.getBounds().toString(), new Rectangle(screen.getSize()).contains(pane.getBounds()));
            }
        }
        bridge.closeSideScreen();
        SwingUtilities.invokeAndWait(frame::dispose);
    }
}
