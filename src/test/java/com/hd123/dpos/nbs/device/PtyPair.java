package com.hd123.dpos.nbs.device;

import com.teamdev.jxbrowser.chromium.JSFunction;
import org.junit.Assert;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * socat pty pairs for the serial device tests: the program opens {@link #port}, the test plays the
 * device on the other end. RXTX reads its port list once, so every device test touches this class
 * (get) before any gnu.io use; the static block makes all pairs and sets gnu.io.rxtx.SerialPorts.
 */
public class PtyPair {
    /**
     * Insertion order keeps gnu.io.rxtx.SerialPorts in the order the pairs are made.
     */
    private static final Map<String, PtyPair> PAIRS = new LinkedHashMap<String, PtyPair>();

    static {
        // led, scales, printer: the bridges; led0, scales0: LedView and ScalesSerial
        File dir = new File("target/test-pty").getAbsoluteFile();
        dir.mkdirs();
        // RXTX locks by the link's base name (/var/lock/LCK..name): the pid keeps JVMs apart
        String pid = ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
        StringBuilder ports = new StringBuilder();
        try {
            for (String name : new String[] { "led", "scales", "printer", "led0", "scales0" }) {
                PtyPair pair = new PtyPair(dir, name + "-" + pid);
                PAIRS.put(name, pair);
                // Port paths are joined with ':', for example a:b:c.
                ports.append(ports.length() == 0 ? "" : ":").append(pair.port);
            }
        } catch (IOException e) {
            // One failed pair aborts class initialisation, so every device test fails with this
            // cause.
            throw new IllegalStateException("socat pty pair failed (apt-get install socat)", e);
        }
        // Set only after all links exist, before any gnu.io class reads the list.
        System.setProperty("gnu.io.rxtx.SerialPorts", ports.toString());
    }

    /** The program's end (a symlink to /dev/pts/N; nrjavaserial takes it as a port name). */
    public final String port;
    private final FileOutputStream out;
    private final ByteArrayOutputStream got = new ByteArrayOutputStream();

    private PtyPair(File dir, String name) throws IOException {
        File a = new File(dir, name), b = new File(dir, name + "-dev");
        // Stale links from an earlier run are removed, so the wait below only sees links this
        // socat made.
        a.delete();
        b.delete();
        // raw with echo=0 passes bytes unchanged and echoes nothing back to the writer.
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + a, "pty,raw,echo=0,link=" + b)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File(dir, "socat.log")))
                .start();
        // socat runs until the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
        // Waits up to 5 s for both links, and stops early if socat has died.
        long end = System.currentTimeMillis() + 5000;
        while (!(a.exists() && b.exists())) {
            if (!socat.isAlive() || System.currentTimeMillis() > end) throw new IOException("no pty links " + a);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        port = a.getPath();
        // The test writes to the device end, and a reader thread collects everything arriving
        // there.
        out = new FileOutputStream(b);
        FileInputStream in = new FileInputStream(b);
        Thread reader = new Thread(() -> {
            byte[] buf = new byte[4096];
            try {
                // Stops at end of stream; got is locked so await and reset never see half a chunk.
                for (int n; (n = in.read(buf)) > 0;) {
                    synchronized (got) {
                        got.write(buf, 0, n);
                    }
                }
            } catch (IOException e) {
                // the JVM is ending
            }
        });
        // Daemon, so a reader blocked on the pty does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    public static PtyPair get(String name) {
        return PAIRS.get(name);
    }

    /** The device sends bytes. */
    public void write(byte[] bytes) throws IOException {
        out.write(bytes);
        out.flush();
    }

    /** Waits up to 10 s until the device has received what ok accepts; returns it and clears. */
    public byte[] await(Predicate<byte[]> ok) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Test and reset run under one lock, so bytes arriving between them are not cleared
            // unseen.
            synchronized (got) {
                byte[] b = got.toByteArray();
                if (ok.test(b)) {
                    got.reset();
                    return b;
                }
                // Fails only after the deadline, and the message says how many bytes did arrive.
                if (System.currentTimeMillis() > end) Assert.fail("device end got only " + b.length + " bytes");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public byte[] await(int n) {
        // At least n bytes; any extra bytes are returned and cleared too.
        return await(b -> b.length >= n);
    }

    /** Drops what the device has received so far. */
    public void reset() {
        synchronized (got) {
            got.reset();
        }
    }

    /** A page callback keeping its first argument; next() waits up to 10 s for it. */
    public static class Answers {
        private final BlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();
        public final JSFunction fn = new JSFunction(args -> {
            // A missing or null argument is queued as "", since LinkedBlockingQueue refuses null.
            queue.add(args.length > 0 && args[0] != null ? args[0] : "");
            return null;
        });

        public Object next() throws InterruptedException {
            Object answer = queue.poll(10, TimeUnit.SECONDS);
            Assert.assertNotNull("no callback", answer);
            return answer;
        }
    }
}
