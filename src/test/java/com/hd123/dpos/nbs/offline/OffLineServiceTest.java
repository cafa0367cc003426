/*
 * Runs the offline bridge and BrowserNetworkDelegate against the shared OffLineServiceImpl
 * singleton, which setUp starts and waits up to 30 s to settle and tearDown stops. Bridge methods
 * answer through a JSFunction that drops the reply object into a bounded queue; each test polls
 * that queue for 30 s, so a missing reply shows up as a null result. Tests that turn offline mode
 * on switch it off again in finally, because the singleton's state carries into the next test.
 */
package com.hd123.dpos.nbs.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hd123.dpos.nbs.TestEnv;
import com.hd123.dpos.nbs.base.BrowserNetworkDelegate;
import com.hd123.dpos.nbs.bridge.OffLineBridge;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.BeforeURLRequestParams;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.JSFunction;
import com.teamdev.jxbrowser.chromium.JSObject;
import com.teamdev.jxbrowser.chromium.RequestCompletedParams;
import com.teamdev.jxbrowser.chromium.events.NetError;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The offline bridge against the local server, and BrowserNetworkDelegate in offline mode.
 */
public class OffLineServiceTest {

    private static final OffLineService service = OffLineServiceImpl.getInstance();
    /**
     * Shared id counter: request() pre-increments it, so ids start at 1001 and each request gets a
     * new one, and complete() reuses the latest id so onCompleted pairs with its
     * onBeforeURLRequest.
     */
    private static long requestId = 1000;

    @BeforeClass
    public static void setUp() {
        TestEnv.init();
        service.start();
        TestEnv.await(service::isOffLineStable, 30000);
    }

    @AfterClass
    public static void tearDown() {
        service.setIsOffLine(false);
        service.stop();
    }

    // the page's part: the bridge object on the window and a callback
    private static OffLineBridge bridge() {
        Browser browser = TestEnv.newPage();
        OffLineBridge.getInstance().init(browser);
        // Reads the bridge back from the page's window property offline, the object that page
        // scripts would call.
        return (OffLineBridge) browser.executeJavaScriptAndReturnValue("window").asObject()
                .getProperty("offline").asJavaObject();
    }

    private static JSFunction callback(BlockingQueue<JSObject> replies) {
        return new JSFunction(args -> {
            // add throws IllegalStateException once the queue is full, so each queue is sized to
            // the number of replies its test expects.
            replies.add((JSObject) args[0]);
            return null;
        });
    }

    @Test
    public void appInfoPostsShopInfo() throws Exception {
        BlockingQueue<JSObject> replies = new ArrayBlockingQueue<JSObject>(1);
        String shop = "{\"shop\":\"s1\"}";
        bridge().appInfo(shop, callback(replies));
        JSObject result = replies.poll(30, TimeUnit.SECONDS);
        assertEquals(0, (int) result.getProperty("code").getNumberValue());
        // Code 0, with the posted shop JSON echoed back as msg and compared after trimming.
        assertEquals(shop, result.getProperty("msg").getStringValue().trim());
    }

    @Test
    public void openTurnsOffLineOn() throws Exception {
        try {
            service.calcNetworkStatus(true, false, false, false); // network down
            BlockingQueue<JSObject> replies = new ArrayBlockingQueue<JSObject>(1);
            bridge().open(callback(replies));
            JSObject result = replies.poll(30, TimeUnit.SECONDS);
            assertEquals(0, (int) result.getProperty("code").getNumberValue());
            // With the network marked down, open must leave the service offline.
            assertTrue(service.isOffLine());
        } finally {
            service.setIsOffLine(false);
        }
    }

    @Test
    public void olderServerGivesCode1() throws Exception {
        // the server is 2.0.0; the settings ask for 3.0.0
        File settings = new File(TestEnv.installDir, "resource/dbrowser.properties");
        byte[] original = Files.readAllBytes(settings.toPath());
        try {
            Files.write(settings.toPath(), "offline.minimum.version=3.0.0\n"
                    .getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
            PropertiesUtils.init(TestEnv.installDir.getPath());
            // PropertiesUtils is reloaded first so that setMinimumVersion reads the appended
            // value.
            service.setMinimumVersion();
            service.calcNetworkStatus(true, false, false, false); // network down
            BlockingQueue<JSObject> replies = new ArrayBlockingQueue<JSObject>(2);
            OffLineBridge offline = bridge();
            offline.checkVersion(callback(replies));
            // Code 1: the local server is below the required minimum.
            assertEquals(1, (int) replies.poll(30, TimeUnit.SECONDS).getProperty("code").getNumberValue());
            // answered without a restart, which would poll for about 90 s
            offline.open(callback(replies));
            assertEquals(1, (int) replies.poll(30, TimeUnit.SECONDS).getProperty("code").getNumberValue());
        } finally {
            Files.write(settings.toPath(), original);
            PropertiesUtils.init(TestEnv.installDir.getPath());
            // Reload and reapply after restoring, so later tests see the original minimum again.
            service.setMinimumVersion();
            service.setIsOffLine(false);
        }
    }

    private static String request(BrowserNetworkDelegate delegate, String url) {
        BeforeURLRequestParams params = new BeforeURLRequestParams(++requestId, url);
        delegate.onBeforeURLRequest(params);
        // The delegate may rewrite the URL through setURL, so this is the URL that would be
        // fetched.
        return params.getURL();
    }

    private static void complete(BrowserNetworkDelegate delegate, NetError error) {
        String url = "http://somehost/dpos-web/s/api/x";
        request(delegate, url);
        // The status is 200 either way; only the error decides success, with null meaning none.
        delegate.onCompleted(new RequestCompletedParams(requestId, url, 200, error));
    }

    @Test
    public void delegateRewritesWhileOffLine() {
        BrowserNetworkDelegate delegate = new BrowserNetworkDelegate();
        String api = "http://somehost/dpos-web/s/api/x";
        String health = "http://somehost/dpos-web/s/actuator/health";
        try {
            service.setIsOffLine(true);
            assertEquals("https://localhost:" + TestEnv.offlineHttpsPort + "/api/x",
                    request(delegate, api));
            assertEquals(health, request(delegate, health));
        } finally {
            service.setIsOffLine(false);
        }
        // Once offline mode is off, the same URL is left as it was.
        assertEquals(api, request(delegate, api));
    }

    @Test
    public void delegateFeedsNetworkStatus() {
        BrowserNetworkDelegate delegate = new BrowserNetworkDelegate();
        complete(delegate, NetError.FAILED);
        assertFalse(service.isNetworkStable());
        complete(delegate, null);
        complete(delegate, null);
        complete(delegate, NetError.FAILED);
        complete(delegate, null);
        complete(delegate, null);
        // Two successes after the failure at the fourth call are not enough; the count restarted
        // there.
        assertFalse(service.isNetworkStable());
        complete(delegate, null);
        // The third success in a row since the last failure makes the network stable.
        assertTrue(service.isNetworkStable());
        complete(delegate, NetError.FAILED);
        // A single failure drops it again at once.
        assertFalse(service.isNetworkStable());
    }
}
