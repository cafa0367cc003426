package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers that can't be had here: the cloud (start page, config files, images,
 * the Date header used for network time, log intake), the local offline server and the Lodop
 * print service. Args: port folder [httpsPort [version]]. GET serves files of the folder (a folder
 * gives its index.html); GET /actuator/health, GET /version; POST to any path appends the body (one
 * per line) to folder/path and answers with it. The JDK server puts a Date header on every answer.
 */
public class StubServer {

    private final File folder;
    private final String version;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private HttpServer http;
    private HttpsServer https;

    private StubServer(File folder, String version) {
        this.folder = folder;
        this.version = version;
    }

    public static void main(String[] args) throws Exception {
        // the server's threads keep the process running
        start(Integer.parseInt(args[0]), new File(args[1]),
                args.length > 2 ? Integer.parseInt(args[2]) : 0, args.length > 3 ? args[3] : "1.0.0");
    }

    /** Starts the server; httpsPort 0 means no HTTPS. */
    public static StubServer start(int port, File folder, int httpsPort, String version) throws Exception {
        StubServer server = new StubServer(folder, version == null ? "1.0.0" : version);
        server.http = server.serve(HttpServer.create(new InetSocketAddress(port), 0));
        if (httpsPort > 0) {
            server.https = HttpsServer.create(new InetSocketAddress(httpsPort), 0);
            server.https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            server.serve(server.https);
        }
        System.out.println("StubServer on " + port + (httpsPort > 0 ? "/" + httpsPort : "") + " over " + folder);
        return server;
    }

    private <T extends HttpServer> T serve(T server) {
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        if (https != null) https.stop(0);
        executor.shutdownNow();
    }

    /** A self-signed key for localhost, made with keytool into a temp keystore. */
    private static SSLContext sslContext() throws Exception {
        File store = new File(Files.createTempDirectory("stubserver").toFile(), "stub.p12");
        char[] pass = "changeit".toCharArray();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost", "-ext", "san=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                .inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, pass);
        }
        store.delete();
        store.getParentFile().delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if ("POST".equals(ex.getRequestMethod())) {
                byte[] body = read(ex.getRequestBody());
                File file = new File(folder, path);
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file, true)) {
                    out.write(body);
                    out.write('\n');
                }
                send(ex, 200, "text/plain; charset=UTF-8", body);
            } else if ("/actuator/health".equals(path)) {
                send(ex, 200, "application/json", "{\"status\":\"UP\"}".getBytes(StandardCharsets.UTF_8));
            } else if ("/version".equals(path)) {
                send(ex, 200, "text/plain", version.getBytes(StandardCharsets.UTF_8));
            } else {
                File file = new File(folder, path);
                if (file.isDirectory()) {
                    file = new File(file, "index.html");
                }
                if (!file.isFile()) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String name = file.getName();
                try (InputStream in = new FileInputStream(file)) {
                    send(ex, 200, name.endsWith(".html") ? "text/html; charset=UTF-8" : name.endsWith(".png")
                            ? "image/png" : name.endsWith(".json") ? "application/json; charset=UTF-8"
                            : "application/octet-stream", read(in));
                }
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
