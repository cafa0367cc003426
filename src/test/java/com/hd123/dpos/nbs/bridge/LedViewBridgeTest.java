/*
 * Drives the led2 bridge against the program end of a pty pair and reads the raw bytes at the far
 * end. open reports through the page callback, and show and clear each send one ESC-framed line.
 */
package com.hd123.dpos.nbs.bridge;

import com.hd123.dpos.nbs.device.PtyPair;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** `led2` drives the LED display on a pty; the far end plays the display. */
public class LedViewBridgeTest {
    private static PtyPair led;
    /**
     * getInstance returns the shared instance, which the class teardown closes.
     */
    private final LedViewBridge led2 = LedViewBridge.getInstance();

    @BeforeClass
    public static void ports() {
        led = PtyPair.get("led");
    }

    @AfterClass
    public static void close() {
        // Closing the shared instance releases the pty.
        LedViewBridge.getInstance().close();
    }

    /**
     * A frame is ESC, the slot, ESC QA, the digits and CR. "s1" with "3.46" comes to 1+2+3+4+1 =
     * 11 bytes.
     */
    static byte[] frame(String slot, String digits) {
        return ("\u001b" + slot + "\u001bQA" + digits + "\r").getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void openShowClear() throws Exception {
        PtyPair.Answers answers = new PtyPair.Answers();
        // No port has the "-none" name, so open answers "1". The real pty then answers "0".
        led2.open(led.port + "-none", "2400", answers.fn);
        assertEquals("1", answers.next());

        led2.open(led.port, "2400", answers.fn);
        assertEquals("0", answers.next());
        // This drops anything the open wrote, so each await below sees only one frame.
        led.reset();
        led2.show(1, "3.456");
        // "3.456" goes out rounded to two decimals as "3.46", and "5" goes out padded as "5.00".
        assertArrayEquals(frame("s1", "3.46"), led.await(11));
        led2.show(4, "5");
        assertArrayEquals(frame("s4", "5.00"), led.await(11));
        led2.clear();
        // clear sends slot s0 with 0.00.
        assertArrayEquals(frame("s0", "0.00"), led.await(11));
    }
}
