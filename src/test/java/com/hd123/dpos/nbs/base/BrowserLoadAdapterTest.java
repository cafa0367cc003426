/*
 * Checks how BrowserLoadAdapter handles pages that fail to load, using a port with nothing
 * listening on it. The load helper first registers the adapter and then a recorder that stores
 * each finished frame's validated URL. Last, it appends the browser's current URL, so every answer
 * ends with the page the browser stayed on. The test needs a display and is skipped on headless
 * JVMs.
 */
package com.hd123.dpos.nbs.base;

import com.hd123.dpos.nbs.TestEnv;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.GraphicsEnvironment;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;

import org.junit.Assert;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/** A failing entry page is replaced by the local error page, another failing page is not. */
public class BrowserLoadAdapterTest {

    @BeforeClass
    public static void setUp() {
        TestEnv.init();
    }

    /** Loads url in a browser watched by BrowserLoadAdapter; answers the finished URLs. */
    private static List<String> load(String url) {
        Browser browser = new Browser();
        JFrame frame = new JFrame("test");
        // The frame and view only go to the adapter; the frame is never shown and is disposed
        // right after the load.
        browser.addLoadListener(new BrowserLoadAdapter(browser, frame, new BrowserView(browser)));
        List<String> finished = new CopyOnWriteArrayList<>();
        browser.addLoadListener(new LoadAdapter() {
            @Override
            public void onFinishLoadingFrame(FinishLoadingEvent event) {
                finished.add(event.getValidatedURL());
            }
        });
        browser.loadURL(url);
        frame.dispose();
        // The last entry is where the browser stayed, so a list ending in about:blank means it was
        // left on the error page.
        finished.add(browser.getURL());
        return finished;
    }

    @Test
    public void entryPageFailureShowsErrorPage() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        int port;
        // Binding port 0 takes a free port, and closing the socket straight away leaves that port
        // unbound, so requests to base fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String base = "http://localhost:" + port + "/dpos-web/";
        // error page (loadHTML) finishes on about:blank, and the browser stays there
        Assert.assertEquals(Arrays.asList("about:blank", "about:blank"), load(base + "index.html"));
        // A single entry equal to the failed URL means the browser was left on other.html and not
        // moved to the error page.
        Assert.assertEquals(Arrays.asList(base + "other.html"), load(base + "other.html"));
    }
}
