/*
 * Manages the local offline server and the offline state. start launches offline.command with
 * output to offline.log and starts the network check thread once. stop, restart and
 * checkOffLineStable stop or relaunch that process, and stop also closes the network check and log
 * update threads. isOffLineStable and getVersion query the server over HTTP on localhost, turning
 * any failure into false or "". The offline flag and the minimum version are volatile fields set
 * from outside, while calcNetworkStatus counts good requests under the instance lock.
 */
package com.hd123.dpos.nbs.offline;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd123.dpos.nbs.feign.HttpRequestor;
import com.hd123.dpos.nbs.thread.NetworkCheckThread;
import com.hd123.dpos.nbs.thread.OffLineLogUpdateThread;
import com.hd123.dpos.nbs.util.ProcessUtils;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.JSObject;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.io.IOException;
import java.util.logging.Level;

/**
 * 离线服务接口实现: runs offline.command in the install dir and talks to it on localhost
 */
public class OffLineServiceImpl implements OffLineService {

    // good requests in a row that mark the network recovered
    private static final int STABLE_COUNT = 3;

    private static OffLineService instance;// 全局唯一单例

    private HttpRequestor httpRequestor = new HttpRequestor();
    private Process process;// 离线服务进程
    private volatile boolean offLine = false;
    private volatile String minimumVersion;
    /**
     * Guarded by the instance lock together with goodCount. It becomes true only after
     * STABLE_COUNT good requests in a row.
     */
    private boolean networkStable = false;
    /**
     * Counts consecutive good, non-slow requests since the last failed or slow one.
     */
    private int goodCount = 0;

    // 获得单例
    public static final OffLineService getInstance() {
        if (instance == null) {
            instance = new OffLineServiceImpl();
        }
        return instance;
    }

    @Override
    public void start() {
        startProcess();
        // started once: a Thread can't be started twice
        Thread networkCheckThread = NetworkCheckThread.getInstance();
        // Locking the thread object means two start calls cannot both see NEW and both call start,
        // which would throw IllegalThreadStateException.
        synchronized (networkCheckThread) {
            if (networkCheckThread.getState() == Thread.State.NEW) {
                // Daemon, so the check thread does not keep the JVM alive; this must be set before
                // start.
                networkCheckThread.setDaemon(Boolean.TRUE);
                networkCheckThread.start();
            }
        }
    }

    @Override
    public void stop() {
        endProcess();
        // Unlike restart, stop also closes both background threads.
        NetworkCheckThread.getInstance().close();
        OffLineLogUpdateThread.getInstance().close();
    }

    @Override
    public void restart() {
        // The process is stopped first because startProcess returns early while a process is
        // alive; without this step restart would launch nothing.
        endProcess();
        startProcess();
    }

    private synchronized void startProcess() {
        // While the held process is alive, repeated start calls keep that single process.
        if (process != null && process.isAlive()) {
            return;
        }
        try {
            process = ProcessUtils.start(PropertiesUtils.offlineCommand(), "offline.log");
        } catch (IOException e) {
            // A failed launch is only logged, and process keeps its previous value.
            LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
        }
    }

    private synchronized void endProcess() {
        ProcessUtils.stop(process);
        process = null;
    }

    @Override
    public boolean isOffLine() {
        return offLine;
    }

    @Override
    public void setIsOffLine(boolean isOffLine) {
        this.offLine = isOffLine;
    }

    @Override
    public boolean isOffLineStable() {
        try {
            // Expects JSON such as {"status":"UP"}. Any other status, a non-JSON body, an HTTP
            // error or an unreachable server gives false.
            JSONObject health = JSON.parseObject(httpRequestor.doGet(localUrl("/actuator/health")));
            return health != null && "UP".equals(health.getString("status"));
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    @Override
    public synchronized boolean isNetworkStable() {
        return networkStable;
    }

    @Override
    public synchronized void calcNetworkStatus(boolean networkError, boolean requestError,
            boolean timeout, boolean slow) {
        // With STABLE_COUNT 3, the sequence good, good, slow, good, good, good sets networkStable
        // true on the last call. A slow request resets the count but leaves networkStable as it
        // is, while any error clears both.
        if (networkError || requestError || timeout) {
            networkStable = false;
            goodCount = 0;
        } else if (slow) {
            goodCount = 0;
        } else if (++goodCount >= STABLE_COUNT) {
            // Further good requests keep raising goodCount past 3; only reaching the threshold
            // matters.
            networkStable = true;
        }
    }

    @Override
    public String getPort() {
        return PropertiesUtils.offlinePort();
    }

    @Override
    public String getHttpsPort() {
        return PropertiesUtils.offlineHttpsPort();
    }

    @Override
    public String getVersion() {
        try {
            // trim drops whitespace around the version text. Any IOException, including an error
            // status, gives "".
            return httpRequestor.doGet(localUrl("/version")).trim();
        } catch (IOException e) {
            return "";
        }
    }

    @Override
    public String post(String path, String body) {
        try {
            return httpRequestor.doPost(localUrl(path), body);
        } catch (IOException e) {
            // The failure is logged at WARNING and reported to the caller as null.
            LoggerProvider.getBrowserLogger().log(Level.WARNING, e.getMessage());
            return null;
        }
    }

    @Override
    public String post(String path, JSObject body) {
        // body must not be null. It is serialized with JxBrowser's toJSONString and sent through
        // the String overload.
        return post(path, body.toJSONString());
    }

    @Override
    public void setMinimumVersion() {
        // Read afresh from the settings on each call; getMinimumVersion returns null until this
        // has run once.
        minimumVersion = PropertiesUtils.offlineMinimumVersion();
    }

    @Override
    public String getMinimumVersion() {
        return minimumVersion;
    }

    @Override
    public void checkOffLineStable() {
        // Runs one health check. If it fails, the process is stopped and relaunched, but the
        // method does not wait for the new server to come up.
        if (!isOffLineStable()) {
            restart();
        }
    }

    private String localUrl(String path) {
        return "http://localhost:" + getPort() + path;
    }
}
