/*
 * Tests LedView and ScalesSerial, which open their ports from the led.com and scales.com settings
 * when first created, and ScalesServiceImpl, whose port comes from setPort. The class setup points
 * those settings at pty pairs through a copied properties file, creates both singletons, then
 * switches PropertiesUtils back to the TestEnv install dir. The scale tests feed weight data
 * either through the pty or through twoChunks. twoChunks swaps a listener's input stream to
 * deliver one event's bytes in two reads.
 */
package com.hd123.dpos.nbs.device;

import com.alibaba.fastjson.JSON;
import com.hd123.dpos.dbrowser.js2java.LedView;
import com.hd123.dpos.dbrowser.js2java.ScalesSerial;
import com.hd123.dpos.nbs.TestEnv;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The older LedView and ScalesSerial, called from Java on their configured ports; and
 * ScalesServiceImpl, the scale service that closeApp closes, on the port set by setPort.
 */
public class OldSerialTest {
    private static PtyPair led, scale;

    /** Both open their port once, from led.com / scales.com: they are made on a copy of the settings. */
    @BeforeClass
    public static void open() throws Exception {
        // PtyPair is loaded before any gnu.io class, so its static block can list these ports in
        // gnu.io.rxtx.SerialPorts first.
        led = PtyPair.get("led0");
        scale = PtyPair.get("scales0");
        TestEnv.init();
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(new File(TestEnv.installDir, "resource/dbrowser.properties"))) {
            p.load(in);
        }
        p.setProperty("led.com", led.port);
        p.setProperty("scales.com", scale.port);
        // The copy keeps every TestEnv setting and changes only the two port keys. The original
        // file is left unchanged for the other tests.
        File copy = new File("target/test-pty/install");
        new File(copy, "resource").mkdirs();
        try (OutputStream out = new FileOutputStream(new File(copy, "resource/dbrowser.properties"))) {
            p.store(out, "TestEnv settings with the pty ports");
        }
        PropertiesUtils.init(copy.getPath());
        try {
            // Both are created while PropertiesUtils reads the copy. The finally block switches
            // back even if creation throws.
            LedView.getInstance();
            ScalesSerial.getInstance();
        } finally {
            PropertiesUtils.init(TestEnv.installDir.getPath());
        }
    }

    @AfterClass
    public static void close() {
        // Releases both ptys.
        LedView.getInstance().ClosePort();
        ScalesSerial.getInstance().ClosePort();
    }

    @Test
    public void ledView() {
        LedView.getInstance().show(2, "12.5");
        // "12.5" goes out as "12.50", so this frame is 12 bytes, one more than the 11-byte clear
        // frame.
        assertArrayEquals("\u001bs2\u001bQA12.50\r".getBytes(StandardCharsets.US_ASCII), led.await(12));
        LedView.getInstance().clear();
        assertArrayEquals("\u001bs0\u001bQA0.00\r".getBytes(StandardCharsets.US_ASCII), led.await(11));
    }

    @Test
    public void scalesSerial() throws Exception {
        scale.write("1.234kg".getBytes(StandardCharsets.US_ASCII));
        String[] got = new String[1];
        // The single-element array keeps the last reading, so the assertion parses the same JSON
        // the wait accepted.
        TestEnv.await(() -> (got[0] = ScalesSerial.getInstance().get()).contains("1.234"), 5000);
        assertEquals("1.234", JSON.parseObject(got[0]).getString("weight"));

        // "5.6" and "78kg" must be joined across the two reads to give 5.678.
        twoChunks(ScalesSerial.getInstance(), "5.6", "78kg");
        assertEquals("5.678", JSON.parseObject(ScalesSerial.getInstance().get()).getString("weight"));
    }

    @Test
    public void scalesService() throws Exception {
        ScalesService service = ScalesServiceImpl.getInstance();
        // The "-none" port does not exist. open and close are only called on it, without checking
        // the result, before the real port is set.
        service.setPort(PtyPair.get("scales").port + "-none", "9600");
        service.open();
        service.close();

        service.setPort(PtyPair.get("scales").port, "9600");
        assertEquals("success", service.open());
        try {
            assertTrue(service.isOpen());
            // The service is cast to a listener because twoChunks needs its inputStream and
            // serialPort fields.
            twoChunks((SerialPortEventListener) service, "S 1.2", "34kg");
            assertEquals("1.234", JSON.parseObject(service.read()).getString("weight"));
        } finally {
            service.close();
        }
    }

    /** One data-available event on the listener's open port, whose bytes come in two reads. */
    private static void twoChunks(SerialPortEventListener listener, String first, String second) throws Exception {
        // Each read(byte[], int, int) call hands over one whole chunk. available reports the next
        // chunk's length, or 0 when both chunks are used.
        byte[][] chunks = { first.getBytes(StandardCharsets.US_ASCII), second.getBytes(StandardCharsets.US_ASCII) };
        InputStream in = new InputStream() {
            private int next;

            @Override
            public int available() {
                return next < chunks.length ? chunks[next].length : 0;
            }

            @Override
            public int read() {
                // Single-byte reads throw, so the listener must read through the array form.
                throw new UnsupportedOperationException();
            }

            @Override
            public int read(byte[] b, int off, int len) {
                byte[] chunk = chunks[next++];
                System.arraycopy(chunk, 0, b, off, chunk.length);
                return chunk.length;
            }
        };
        // getDeclaredField looks only at the listener's runtime class, so both fields must be
        // declared there and not inherited.
        Field stream = listener.getClass().getDeclaredField("inputStream");
        Field port = listener.getClass().getDeclaredField("serialPort");
        stream.setAccessible(true);
        port.setAccessible(true);
        Object old = stream.get(listener);
        stream.set(listener, in);
        try {
            // The event uses the listener's own open port and DATA_AVAILABLE, with old value false
            // and new value true.
            listener.serialEvent(new SerialPortEvent((SerialPort) port.get(listener), SerialPortEvent.DATA_AVAILABLE,
                    false, true));
        } finally {
            // The real stream is put back even when the event handling throws.
            stream.set(listener, old);
        }
    }
}
