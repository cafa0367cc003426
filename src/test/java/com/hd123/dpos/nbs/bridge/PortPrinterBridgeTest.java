/*
 * Opens the printer bridge on a pty, prints text plus a QR code, and checks the ESC/POS bytes at
 * the far end. The open result depends on the sun.arch.data.model property. The test flips that
 * property to "32" and restores it in the class teardown.
 */
package com.hd123.dpos.nbs.bridge;

import com.hd123.dpos.nbs.device.PtyPair;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** `printer` on a pty; the far end plays the ticket printer. */
public class PortPrinterBridgeTest {
    private static PtyPair device;
    /**
     * The JVM's own value, kept so the teardown can restore it.
     */
    private static String model;
    private final PortPrinterBridge printer = PortPrinterBridge.getInstance();

    @BeforeClass
    public static void ports() {
        device = PtyPair.get("printer");
        model = System.getProperty("sun.arch.data.model");
    }

    @AfterClass
    public static void close() {
        PortPrinterBridge.getInstance().close();
        System.setProperty("sun.arch.data.model", model);
    }

    /**
     * Answers the first index where part occurs in all, or -1 when it does not.
     */
    static int indexOf(byte[] all, byte... part) {
        for (int i = 0; i + part.length <= all.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(all, i, i + part.length), part)) return i;
        }
        return -1;
    }

    @Test
    public void openPrintCommand() throws Exception {
        PtyPair.Answers answers = new PtyPair.Answers();
        // On a 64-bit JVM, open answers "5".
        assertEquals("64", model);
        printer.open(device.port, answers.fn);
        assertEquals("5", answers.next());

        // the 32-bit host's stand-in
        System.setProperty("sun.arch.data.model", "32");
        // With the property at "32", the same open answers "0".
        printer.open(device.port, answers.fn);
        assertEquals("0", answers.next());
        printer.addPrintText("Ticket 1\n");
        assertTrue(printer.addPrintQrCode("dpos"));
        printer.print();
        // The job is complete once the last two bytes are ESC m (0x1B 0x6D).
        byte[] got = device.await(b -> b.length > 2 && b[b.length - 2] == 0x1B && b[b.length - 1] == 0x6D);
        // ESC @, ESC 2, the text
        byte[] head = ("\u001b@\u001b2Ticket 1\n").getBytes(StandardCharsets.US_ASCII);
        assertArrayEquals(head, Arrays.copyOf(got, head.length));
        // QR as a bit image: ESC 3 0, then 24-dot bands of ESC * 33 with width 390 (86 01)
        int qr = indexOf(got, (byte) 0x1B, (byte) 0x33, (byte) 0);
        assertEquals(head.length, qr);
        // The width bytes are low byte first: 0x86 + 0x01*256 = 134 + 256 = 390.
        assertEquals(qr + 7, indexOf(got, (byte) 0x1B, (byte) 0x2A, (byte) 0x21, (byte) 0x86, (byte) 0x01));
        // feed and cut
        assertEquals(got.length - 13, indexOf(got, (byte) 0x1B, (byte) 0x64, (byte) 0x05));

        // The command is a comma-separated list of decimal bytes, so "27,64" becomes 0x1B 0x40,
        // which is ESC @.
        printer.sendCommand("27,64");
        assertArrayEquals(new byte[] { 0x1B, 0x40 }, device.await(2));
    }
}
