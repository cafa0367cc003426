// Stand-in for the JxBrowser class of the same name (the embedded Chromium library is not available here).
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.ConsoleListener;
import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadListener;
import com.teamdev.jxbrowser.chromium.events.NetError;
import com.teamdev.jxbrowser.chromium.events.ScriptContextEvent;
import com.teamdev.jxbrowser.chromium.events.ScriptContextListener;
import com.teamdev.jxbrowser.chromium.events.StartLoadingEvent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * No Chromium and no script engine: loads run synchronously on the caller's thread, fetch the
 * document with java.net and fire the load, network and script-context events in order.
 */
public class Browser {
    private static final AtomicLong REQUEST_IDS = new AtomicLong();
    private static final BrowserContext DEFAULT_CONTEXT =
            new BrowserContext(new BrowserContextParams(System.getProperty("java.io.tmpdir")));

    private final BrowserContext context;
    private final BrowserPreferences preferences = new BrowserPreferences();
    private final JSContext jsContext = new JSContext();
    private final List<LoadListener> loadListeners = new CopyOnWriteArrayList<LoadListener>();
    private final List<ScriptContextListener> scriptContextListeners =
            new CopyOnWriteArrayList<ScriptContextListener>();
    /**
     * The listeners are kept but never called in this stub, while JxBrowser reports page console
     * messages to them.
     */
    private final List<ConsoleListener> consoleListeners = new CopyOnWriteArrayList<ConsoleListener>();
    private volatile LoadHandler loadHandler;
    /**
     * Kept but never called here; JxBrowser calls this handler when a page enters or leaves full
     * screen.
     */
    private volatile FullScreenHandler fullScreenHandler;
    private volatile String url = "about:blank";
    private volatile JSObject window = new JSObject();
    private volatile boolean disposed;

    public Browser() {
        this(BrowserType.HEAVYWEIGHT, DEFAULT_CONTEXT);
    }

    public Browser(BrowserContext context) {
        this(BrowserType.HEAVYWEIGHT, context);
    }

    /**
     * The type is ignored in this stub; in JxBrowser it chooses heavyweight or lightweight
     * rendering.
     */
    public Browser(BrowserType type, BrowserContext context) {
        this.context = context;
    }

    /** Loads are synchronous, so the page has finished loading when the callback returns. */
    public static void invokeAndWaitFinishLoadingMainFrame(Browser browser, Callback<Browser> callback) {
        callback.invoke(browser);
    }

    public void loadURL(String url) {
        LoadHandler handler = loadHandler;
        if (handler != null && handler.onLoad(new LoadParams(url))) {
            return;
        }
        this.url = url;
        for (LoadListener l : loadListeners) {
            try {
                l.onStartLoadingFrame(new StartLoadingEvent(this, url));
            } catch (RuntimeException e) {
                log(e);
            }
        }
        NetworkDelegate delegate = context.getNetworkService().getNetworkDelegate();
        BeforeURLRequestParams request = new BeforeURLRequestParams(REQUEST_IDS.incrementAndGet(), url);
        if (delegate != null) {
            delegate.onBeforeURLRequest(request);
        }
        String target = request.getURL();
        int responseCode = 0;
        NetError error = null;
        try {
            responseCode = fetch(target);
        } catch (FileNotFoundException e) {
            error = NetError.FILE_NOT_FOUND;
        } catch (ConnectException e) {
            error = NetError.CONNECTION_REFUSED;
        } catch (UnknownHostException e) {
            error = NetError.NAME_NOT_RESOLVED;
        } catch (SocketTimeoutException e) {
            error = NetError.TIMED_OUT;
        } catch (Exception e) {
            error = NetError.FAILED;
        }
        LoggerProvider.getBrowserLogger().log(Level.CONFIG, "loaded {0}: {1} {2}",
                new Object[] {target, responseCode, error});
        if (delegate != null) {
            delegate.onCompleted(new RequestCompletedParams(request.getRequestId(), target, responseCode, error));
        }
        this.url = target;
        if (error == null) {
            finishLoad(target);
        } else {
            for (LoadListener l : loadListeners) {
                try {
                    l.onFailLoadingFrame(new FailLoadingEvent(this, target));
                } catch (RuntimeException e) {
                    log(e);
                }
            }
        }
    }

    public void loadHTML(String html) {
        url = "about:blank";
        for (LoadListener l : loadListeners) {
            try {
                l.onStartLoadingFrame(new StartLoadingEvent(this, url));
            } catch (RuntimeException e) {
                log(e);
            }
        }
        finishLoad(url);
    }

    /** A new window, the script context listeners, then the finish event. */
    private void finishLoad(String validatedURL) {
        window = new JSObject();
        for (ScriptContextListener l : scriptContextListeners) {
            try {
                l.onScriptContextCreated(new ScriptContextEvent(this));
            } catch (RuntimeException e) {
                log(e);
            }
        }
        for (LoadListener l : loadListeners) {
            try {
                l.onFinishLoadingFrame(new FinishLoadingEvent(this, validatedURL));
            } catch (RuntimeException e) {
                log(e);
            }
        }
    }

    /** Reads the whole document; answers the HTTP response code (200 for a file). */
    private static int fetch(String target) throws Exception {
        URLConnection conn = new URL(target).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        if (conn instanceof HttpsURLConnection) {
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, new TrustManager[] {new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            ((HttpsURLConnection) conn).setSSLSocketFactory(ssl.getSocketFactory());
            ((HttpsURLConnection) conn).setHostnameVerifier((host, session) -> true);
        }
        int code = 200;
        InputStream in;
        if (conn instanceof HttpURLConnection) {
            code = ((HttpURLConnection) conn).getResponseCode();
            in = code >= 400 ? ((HttpURLConnection) conn).getErrorStream() : conn.getInputStream();
        } else {
            in = conn.getInputStream();
        }
        if (in != null) {
            try {
                byte[] buf = new byte[8192];
                while (in.read(buf) != -1) {
                    // the stand-in renders nothing
                }
            } finally {
                in.close();
            }
        }
        return code;
    }

    private static void log(RuntimeException e) {
        LoggerProvider.getBrowserLogger().log(Level.SEVERE, "listener failed", e);
    }

    public String getURL() {
        return url;
    }

    /** No script engine: the script is only logged. */
    public void executeJavaScript(String script) {
        LoggerProvider.getBrowserLogger().log(Level.CONFIG, "executeJavaScript: {0}", script);
    }

    /** "window" is the current window; "name" or "window.name" one of its properties; else undefined. */
    public JSValue executeJavaScriptAndReturnValue(String script) {
        // Unlike JxBrowser, which evaluates the script, this stub only resolves window and a
        // property of it by name.
        executeJavaScript(script);
        String name = script.trim();
        if ("window".equals(name)) {
            return window;
        }
        if (name.startsWith("window.")) {
            name = name.substring("window.".length());
        }
        return name.matches("[A-Za-z_$][A-Za-z0-9_$]*") ? window.getProperty(name) : JSValue.undefined();
    }

    public JSContext getJSContext() {
        return jsContext;
    }

    public BrowserContext getContext() {
        return context;
    }

    public BrowserPreferences getPreferences() {
        return preferences;
    }

    public void setLoadHandler(LoadHandler loadHandler) {
        this.loadHandler = loadHandler;
    }

    public void setFullScreenHandler(FullScreenHandler fullScreenHandler) {
        this.fullScreenHandler = fullScreenHandler;
    }

    public void addLoadListener(LoadListener listener) {
        loadListeners.add(listener);
    }

    public void addScriptContextListener(ScriptContextListener listener) {
        scriptContextListeners.add(listener);
    }

    public void addConsoleListener(ConsoleListener listener) {
        consoleListeners.add(listener);
    }

    /** From the --remote-debugging-port switch, else null. */
    public String getRemoteDebuggingURL() {
        for (String s : BrowserPreferences.getChromiumSwitches()) {
            if (s.startsWith("--remote-debugging-port=")) {
                return "http://localhost:" + s.substring("--remote-debugging-port=".length());
            }
        }
        return null;
    }

    public CacheStorage getCacheStorage() {
        return new CacheStorage();
    }

    public CookieStorage getCookieStorage() {
        return new CookieStorage();
    }

    public WebStorage getSessionWebStorage() {
        return new WebStorage();
    }

    public WebStorage getLocalWebStorage() {
        return new WebStorage();
    }

    /**
     * Empty in this stub; JxBrowser resizes the browser to the given size.
     */
    public void setSize(int width, int height) {
    }

    /**
     * Only sets the flag; JxBrowser also releases the native browser and its page.
     */
    public void dispose() {
        disposed = true;
    }

    public boolean isDisposed() {
        return disposed;
    }
}
