/*
 * Looks up the page's bridge objects the way page script would, by reading properties of window,
 * and unwraps them into their Java classes. The checks cover the presence of every bridge name,
 * the browser bridge's title change, the java bridge's getters and the properties bridge against
 * the settings file. Each test builds its own page with TestEnv.newPage after TestEnv.init has run
 * once.
 */
package com.hd123.dpos.nbs.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.hd123.dpos.nbs.TestEnv;
import com.teamdev.jxbrowser.chromium.Browser;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JFrame;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The page's bridge objects, taken from window as a page does: all on window, the browser title
 * (storage is in UtilsTest), the java getters and properties.
 */
public class BridgesTest {

    /**
     * Every name here must be a property of window that unwraps to a Java object;
     * windowHoldsAllBridges checks them one by one.
     */
    private static final String[] NAMES = { "java", "subview", "led", "browser", "hardware",
            "properties", "lodop", "seconddisplay2", "led2", "scales2", "printer", "customevent",
            "offline", "dateUtils" };

    @BeforeClass
    public static void setUp() {
        TestEnv.init();
    }

    /**
     * The helper evaluates "window", reads the named property and unwraps it, and callers cast the
     * result to the bridge class. LodopBridgeTest uses it too.
     */
    static Object bridge(Browser page, String name) {
        return page.executeJavaScriptAndReturnValue("window").asObject().getProperty(name)
                .asJavaObject();
    }

    @Test
    public void windowHoldsAllBridges() {
        Browser page = TestEnv.newPage();
        for (String name : NAMES) {
            assertNotNull(name, bridge(page, name));
        }
    }

    @Test
    public void browserSetTitle() {
        Browser page = TestEnv.newPage();
        BrowserBridge browser = (BrowserBridge) bridge(page, "browser");
        JFrame frame = new JFrame();
        try {
            // The singleton is bound to this frame before setTitle is called, so the title change
            // shows up on the frame created here.
            BrowserBridge.getInstance().init(frame, page);
            browser.setTitle(" 1.2");
            // The argument goes after the prefix exactly as given, including its leading space: "
            // 1.2" becomes "DBrowser 1.2".
            assertEquals("DBrowser 1.2", frame.getTitle());
        } finally {
            frame.dispose();
        }
    }

    @Test
    public void javaGetters() throws Exception {
        JavaObjectBridge java = (JavaObjectBridge) bridge(TestEnv.newPage(), "java");
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        // The expected form is width*height of the default screen, for example 1920*1080.
        assertEquals(size.width + "*" + size.height, java.getScreenSize());
        // This is a containment check, so the bridge may add more, such as a version, around the
        // OS name.
        assertTrue(java.getOsVersion().contains(System.getProperty("os.name")));
        assertEquals(Locale.getDefault().getLanguage(), java.getLocalLanguage());
        assertNotNull(java.getHostAddress());
        // the address of an up, non-loopback interface when the machine has one
        List<String> lan = new ArrayList<String>();
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                // Only IPv4 addresses on up interfaces count, and loopback and link-local
                // addresses are skipped.
                if (ni.isUp() && addr instanceof Inet4Address && !addr.isLoopbackAddress()
                        && !addr.isLinkLocalAddress()) {
                    lan.add(addr.getHostAddress());
                }
            }
        }
        // When the machine has no such address, only the earlier non-null check applies.
        assertTrue(lan.isEmpty() || lan.contains(java.getHostAddress()));
    }

    @Test
    public void propertiesReadsSetting() throws Exception {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(
                new File(TestEnv.installDir, "resource/dbrowser.properties"))) {
            settings.load(in);
        }
        PropertiesBridge properties = (PropertiesBridge) bridge(TestEnv.newPage(), "properties");
        // This guard stops the next assertion from passing as null equals null when the key is
        // missing.
        assertNotNull(settings.getProperty("default.url"));
        assertEquals(settings.getProperty("default.url"), properties.getProperty("default.url"));
    }
}
