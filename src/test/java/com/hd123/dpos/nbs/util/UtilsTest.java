/*
 * Checks utilities through the bridges a page exposes on window. These are storage set and removed
 * through BrowserBridge and seen by a new LocalStorage, getChrome's version against
 * resource/version, and the two machine codes. They also cover modifyLocalTime running a recorder
 * script, custom event listeners, and DateUtils.checkLocalTime with near and far clock settings.
 * bridge() looks a bridge up by its window property name, so tests that use a bridge first open a
 * page with TestEnv.newPage.
 */
package com.hd123.dpos.nbs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hd123.dpos.nbs.TestEnv;
import com.hd123.dpos.nbs.base.BrowserServiceImpl;
import com.hd123.dpos.nbs.bridge.BrowserBridge;
import com.hd123.dpos.nbs.bridge.CustomEventBridge;
import com.hd123.dpos.nbs.bridge.HardwareBridge;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.JSFunction;
import com.teamdev.jxbrowser.chromium.JSObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Storage and getChrome, machine codes and modify local time, custom events, the clock check.
 */
public class UtilsTest {

    /**
     * 6 × 60 × 60 × 1000 = 21,600,000 ms, passed to checkLocalTime.
     */
    private static final long SIX_HOURS = 6 * 60 * 60 * 1000L;

    @BeforeClass
    public static void setUp() {
        TestEnv.init();
    }

    private static Object bridge(Browser page, String name) {
        return page.executeJavaScriptAndReturnValue("window").asObject().getProperty(name).asJavaObject();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
    }

    @Test
    public void storageKeptAndChromeVersion() throws Exception {
        Browser page = TestEnv.newPage();
        BrowserBridge browser = (BrowserBridge) bridge(page, "browser");
        // A non-ASCII value checks that the text round-trips unchanged.
        browser.setStorageItem("utils.test", "值1");
        assertEquals("值1", browser.getStorageItem("utils.test"));
        // A fresh LocalStorage sees the same value, so the bridge writes to the shared store and
        // not only to the page.
        assertEquals("值1", new LocalStorage().getItem("utils.test"));
        browser.removeStorageItem("utils.test");
        assertNull(browser.getStorageItem("utils.test"));
        assertNull(new LocalStorage().getItem("utils.test"));

        // getChrome is asked only after the browser service is initialised with this page.
        BrowserServiceImpl.getInstance().init(null, page);
        JSObject chrome = (JSObject) browser.getChrome();
        assertEquals(read(new File(TestEnv.installDir, "resource/version")),
                chrome.getProperty("version").getStringValue());
    }

    @Test
    public void modifyLocalTimeThenReload() throws Exception {
        final File out = new File(TestEnv.installDir, "modifyTime.out");
        out.delete();
        File script = new File(TestEnv.installDir, "resource/modifyTime.bat");
        // Replaces modifyTime.bat with a shell script that writes its first two arguments to
        // modifyTime.out, so the test can see what time was set.
        Files.write(script.toPath(), ("#!/bin/sh\necho \"$1 $2\" > '" + out.getAbsolutePath() + "'\n")
                .getBytes(StandardCharsets.UTF_8));
        assertTrue(script.setExecutable(true));

        Browser page = TestEnv.newPage();
        HardwareBridge hardware = (HardwareBridge) bridge(page, "hardware");
        // each code keeps its own value, whichever is asked first
        assertEquals(HardwareUtils.getDiskSizes().get(0) + HardwareUtils.getCpuId(),
                hardware.getNewMachineCode());
        // The new code is the first disk size followed by the CPU id; the old one is the
        // motherboard serial.
        assertEquals(HardwareUtils.getMotherboardSN(), hardware.getMachineCode());

        BrowserServiceImpl.getInstance().init(null, page);
        hardware.modifyLocalTime();
        TestEnv.await(() -> out.length() > 0, 10000);

        String[] args = read(out).split(" ");
        // The script gets the time as HH:mm:ss, then the date as yyyy-MM-dd.
        assertTrue(args[0].matches("\\d\\d:\\d\\d:\\d\\d") && args[1].matches("\\d{4}-\\d\\d-\\d\\d"));
        Date set = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(args[1] + " " + args[0]);
        HttpURLConnection conn = (HttpURLConnection) new URL(PropertiesUtils.timeUrl()).openConnection();
        long serverNow = conn.getDate();
        conn.disconnect();
        // The time set must be within 10 s of the Date header returned by timeUrl.
        assertTrue(Math.abs(serverNow - set.getTime()) < 10000);

        // Afterwards the page must be reloaded at the default URL.
        TestEnv.await(() -> PropertiesUtils.defaultUrl().equals(page.getURL()), 10000);
    }

    @Test
    public void customEvents() {
        CustomEventBridge events = (CustomEventBridge) bridge(TestEnv.newPage(), "customevent");
        final List<Object> got = new ArrayList<Object>();
        JSFunction callback = new JSFunction(args -> {
            got.add(args[0]);
            return null;
        });
        events.addCustomEventListener("utils.test", callback);
        events.dispatchCustomEvent("utils.test", "p1");
        // Dispatch calls the listener before returning, so the count is checked at once.
        assertEquals(1, got.size());
        assertEquals("p1", got.get(0));
        events.removeCustomEventListener("utils.test");
        events.dispatchCustomEvent("utils.test", "p2");
        // After removal, the second dispatch reaches no one.
        assertEquals(1, got.size());
    }

    @Test
    public void checkLocalTime() throws Exception {
        assertTrue(DateUtils.checkLocalTime(SIX_HOURS));

        PropertiesUtils.init(TestEnv.farClockInstallDir());
        // The settings in the far-clock install dir make the same check fail.
        assertFalse(DateUtils.checkLocalTime(SIX_HOURS));
        PropertiesUtils.init(TestEnv.installDir.getPath());
    }
}
