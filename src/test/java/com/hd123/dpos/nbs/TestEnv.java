package com.hd123.dpos.nbs;

import com.hd123.dpos.nbs.feign.HttpRequestor;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import org.junit.Assert;
import stubserver.StubServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Shared test setup: an install dir whose settings point at stand-in servers on free local ports.
 */
public class TestEnv {

    public static File installDir, cloudDir;
    public static int cloudPort, offlinePort, offlineHttpsPort, lodopPort;
    public static String cloudUrl;
    /**
     * Set only after every step has succeeded, so a failed setup runs again on the next call.
     */
    private static boolean done;

    /** Idempotent; call from @BeforeClass. */
    public static synchronized void init() {
        if (done) return;
        try {
            File target = new File("target").getAbsoluteFile();
            target.mkdirs();
            ServerSocket[] sockets = new ServerSocket[4];
            // Port 0 lets the system pick a free port. All four sockets stay open together so the
            // ports differ, and are then closed so the helpers can bind them.
            for (int i = 0; i < sockets.length; i++) sockets[i] = new ServerSocket(0);
            cloudPort = sockets[0].getLocalPort();
            offlinePort = sockets[1].getLocalPort();
            offlineHttpsPort = sockets[2].getLocalPort();
            lodopPort = sockets[3].getLocalPort();
            for (ServerSocket s : sockets) s.close();
            // the cloud: a fresh copy of stubs/www
            cloudUrl = "http://localhost:" + cloudPort;
            cloudDir = new File(target, "test-www");
            // Removing the old copy keeps files from an earlier run out of the served tree, and
            // Files.copy needs this because it fails on an existing target.
            delete(cloudDir.toPath());
            Path www = new File("stubs/www").getAbsoluteFile().toPath();
            try (Stream<Path> files = Files.walk(www)) {
                // Files.walk lists each directory before its contents, so copying a directory
                // creates it before its files arrive.
                for (Path p : (Iterable<Path>) files::iterator) {
                    Files.copy(p, cloudDir.toPath().resolve(www.relativize(p).toString()));
                }
            }
            StubServer.start(cloudPort, cloudDir, 0, "1.0.0");
            // the install dir: settings and version
            installDir = new File(target, "test-install");
            File resource = new File(installDir, "resource");
            resource.mkdirs();
            // Each helper command runs StubServer's main in a new JVM with this JVM's java binary
            // and classpath, followed by its own arguments.
            String server = new File(System.getProperty("java.home"), "bin/java") + " -cp "
                    + System.getProperty("java.class.path") + " stubserver.StubServer ";
            Properties p = new Properties();
            p.setProperty("default.url", cloudUrl + "/dpos-web/index.html");
            p.setProperty("date.check.enable", "true");
            // DateUtils reads the Date header of this URL for the clock check.
            p.setProperty("time.url", cloudUrl + "/");
            p.setProperty("debugger.enable", "false");
            p.setProperty("media.img", cloudUrl + "/images/media.png");
            p.setProperty("led.com", "");
            p.setProperty("scales.com", "");
            p.setProperty("image.config.url", cloudUrl + "/config/imageConfig.json");
            p.setProperty("image.config.cycle", "600");
            p.setProperty("image.config.error.reload", "60");
            p.setProperty("install4j.config.url", cloudUrl + "/config/install4jConfig.json");
            p.setProperty("offline.command", server + offlinePort + " " + new File(target, "test-offline")
                    + " " + offlineHttpsPort + " 2.0.0");
            p.setProperty("offline.port", String.valueOf(offlinePort));
            p.setProperty("offline.https.port", String.valueOf(offlineHttpsPort));
            p.setProperty("offline.minimum.version", "1.0.0");
            p.setProperty("lodop.command", server + lodopPort + " " + new File(target, "test-lodop"));
            p.setProperty("log.upload.url", cloudUrl + "/log/upload");
            try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(resource, "dbrowser.properties")),
                    StandardCharsets.UTF_8)) {
                p.store(w, "test settings (TestEnv)");
            }
            // getAppVersion reads this file, so the tests see 1.0.0 as the installed version.
            Files.write(new File(resource, "version").toPath(), "1.0.0".getBytes(StandardCharsets.UTF_8));
            File remote = new File(target, "test-remote");
            delete(remote.toPath());
            remote.mkdirs();
            // These properties and the Chromium dir must be in place before code that reads them
            // runs in this JVM, such as ImageUtils, ProcessUtils, getAppVersion and LocalStorage.
            System.setProperty("remote.download.dir", remote.getPath());
            System.setProperty("dbrowser.install.dir", installDir.getPath());
            String chrome = new File(target, "test-chrome").getPath();
            BrowserPreferences.setChromiumDir(chrome);
            System.setProperty("log.dbrowser", chrome);
            // Runs after the file is written, so PropertiesUtils getters in tests return these
            // values.
            PropertiesUtils.init(installDir.getPath());
            done = true;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A new page whose window holds the registered bridges. */
    public static Browser newPage() {
        init();
        Browser browser = new Browser();
        // Added before loadHTML, so the listener is in place when the page's script context is
        // created.
        browser.addScriptContextListener(JsBridge.getInstance());
        browser.loadHTML("<html></html>");
        return browser;
    }

    /**
     * A copy of the install dir whose time.url answers with a Date 7 h ahead; returns its path.
     */
    public static String farClockInstallDir() throws IOException {
        init();
        ServerSocket server = new ServerSocket(0);
        Thread thread = new Thread(() -> {
            // HTTP Date headers use the RFC 1123 form in GMT with English names, hence the fixed
            // locale and zone.
            SimpleDateFormat rfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            rfc1123.setTimeZone(TimeZone.getTimeZone("GMT"));
            while (true) {
                // Each connection gets one reply: the request is read in one chunk and ignored,
                // and Connection: close with an empty body ends the exchange.
                try (Socket s = server.accept()) {
                    s.getInputStream().read(new byte[4096]);
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nDate: "
                            + rfc1123.format(new Date(System.currentTimeMillis() + 7 * 3600000L))
                            + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                } catch (IOException e) {
                    return;
                }
            }
        });
        // A daemon thread, since the accept loop never ends on its own and would otherwise keep
        // the JVM alive.
        thread.setDaemon(true);
        thread.start();
        File dir = new File(installDir.getParentFile(), "test-install-farclock/resource");
        dir.mkdirs();
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(new File(installDir, "resource/dbrowser.properties")),
                StandardCharsets.UTF_8)) {
            p.load(r);
        }
        // Only time.url differs; every other setting, including the helper commands, is copied
        // unchanged.
        p.setProperty("time.url", "http://localhost:" + server.getLocalPort() + "/");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, "dbrowser.properties")),
                StandardCharsets.UTF_8)) {
            p.store(w, "TestEnv settings with a far clock");
        }
        Files.copy(new File(installDir, "resource/version").toPath(), new File(dir, "version").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        return dir.getParent();
    }

    /** True when a GET of url succeeds. */
    public static boolean answers(String url) {
        try {
            new HttpRequestor().doGet(url);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Polls until the condition holds; fails after ms. */
    public static void await(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            // Fails only once the deadline has passed with the condition still false, and checks
            // again every 50 ms.
            if (System.currentTimeMillis() > end) Assert.fail("condition not met within " + ms + " ms");
            LockSupport.parkNanos(50000000L);
        }
    }

    private static void delete(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            // Reverse order puts each path's contents before the path itself, so files are deleted
            // before their directories.
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }
}
