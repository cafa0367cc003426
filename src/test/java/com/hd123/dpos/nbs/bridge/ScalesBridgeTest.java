package com.hd123.dpos.nbs.bridge;

import com.alibaba.fastjson.JSON;
import com.hd123.dpos.nbs.device.PtyPair;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.JSFunction;
import com.teamdev.jxbrowser.chromium.JSObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** `scales2` reads an AB-1560 scale on a pty; the far end plays the scale. */
public class ScalesBridgeTest {
    private static PtyPair scale;
    private final ScalesBridge scales2 = ScalesBridge.getInstance();

    @BeforeClass
    public static void ports() {
        scale = PtyPair.get("scales");
        ScalesBridge.getInstance().init(new Browser());
    }

    @AfterClass
    public static void close() {
        ScalesBridge.getInstance().close();
        CustomEventBridge.getInstance().removeCustomEventListener("scales");
    }

    /** 01 02, flag, 7-char weight, 2-char unit, XOR of bytes 2-11 (+ bad), 03 04, flag2. */
    static byte[] frame(String weight, int bad) {
        byte[] f = ("\u0001\u0002S" + weight + "kg?\u0003\u00040").getBytes(StandardCharsets.US_ASCII);
        byte x = 0;
        for (int i = 2; i < 12; i++) x ^= f[i];
        f[12] = (byte) (x ^ bad);
        return f;
    }

    static String code(PtyPair.Answers answers) throws InterruptedException {
        return ((JSObject) answers.next()).getProperty("code").getStringValue();
    }

    static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void openReadZeroTare() throws Exception {
        PtyPair.Answers answers = new PtyPair.Answers();
        scales2.open("XK-3190", scale.port, "9600", answers.fn);
        assertEquals("4", code(answers));

        scales2.open("AB-1560", scale.port, "9600", answers.fn);
        assertEquals("0", code(answers));
        assertArrayEquals(ascii("<PB>\t"), scale.await(5));

        BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
        CustomEventBridge.getInstance().addCustomEventListener("scales", new JSFunction(args -> {
            events.add(args[0]);
            return null;
        }));
        scale.write(frame("009.999", 1));
        assertNull("bad check byte dropped", events.poll(500, TimeUnit.MILLISECONDS));
        scale.write(frame("001.234", 0));
        Object event = events.poll(5, TimeUnit.SECONDS);
        assertNotNull("scales event", event);
        assertEquals(1.234, JSON.parseObject(String.valueOf(event)).getDoubleValue("weight"), 0);
        assertEquals("kg", JSON.parseObject(scales2.get()).getString("unit"));
        assertEquals(1.234, JSON.parseObject(scales2.get()).getDoubleValue("weight"), 0);

        scales2.clear(answers.fn);
        assertEquals("0", code(answers));
        assertArrayEquals(ascii("<ZK>\t"), scale.await(5));
        scales2.netweight(answers.fn);
        assertEquals("0", code(answers));
        assertArrayEquals(ascii("<TK>\t"), scale.await(5));
    }
}
