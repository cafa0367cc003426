package com.hd123.dpos.nbs.offline;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd123.dpos.nbs.feign.HttpRequestor;
import com.hd123.dpos.nbs.thread.NetworkCheckThread;
import com.hd123.dpos.nbs.thread.OffLineLogUpdateThread;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.JSObject;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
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
    private boolean networkStable = false;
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
        synchronized (networkCheckThread) {
            if (networkCheckThread.getState() == Thread.State.NEW) {
                networkCheckThread.setDaemon(Boolean.TRUE);
                networkCheckThread.start();
            }
        }
    }

    @Override
    public void stop() {
        endProcess();
        NetworkCheckThread.getInstance().close();
        OffLineLogUpdateThread.getInstance().close();
    }

    @Override
    public void restart() {
        endProcess();
        startProcess();
    }

    private synchronized void startProcess() {
        if (process != null && process.isAlive()) {
            return;
        }
        String command = PropertiesUtils.offlineCommand();
        if (command == null || command.trim().isEmpty()) {
            return;
        }
        File logDir = new File(BrowserPreferences.getChromiumDir() + "/log");
        logDir.mkdirs();
        ProcessBuilder builder = new ProcessBuilder(command.trim().split("\\s+"));
        builder.directory(new File(System.getProperty("dbrowser.install.dir")));
        builder.redirectErrorStream(true);
        builder.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(logDir, "offline.log")));
        try {
            process = builder.start();
        } catch (IOException e) {
            LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
        }
    }

    private synchronized void endProcess() {
        if (process == null) {
            return;
        }
        process.destroy();
        try {
            if (!process.waitFor(10, TimeUnit.SECONDS)) {
                process.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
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
            JSONObject health = JSON.parseObject(httpRequestor.doGet(localUrl("/actuator/health")));
            if (health == null || !"UP".equals(health.getString("status"))) {
                return false;
            }
            String version = httpRequestor.doGet(localUrl("/version")).trim();
            return minimumVersion == null || minimumVersion.trim().isEmpty()
                    || compareVersion(version, minimumVersion.trim()) >= 0;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    @Override
    public synchronized boolean isNetworkStable() {
        return networkStable;
    }

    @Override
    public synchronized void calcNetworkStaus(boolean networkError, boolean requestError,
            boolean timeout, boolean slow) {
        if (networkError || requestError || timeout) {
            networkStable = false;
            goodCount = 0;
        } else if (slow) {
            goodCount = 0;
        } else if (++goodCount >= STABLE_COUNT) {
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
            LoggerProvider.getBrowserLogger().log(Level.WARNING, e.getMessage());
            return null;
        }
    }

    @Override
    public String post(String path, JSObject body) {
        return post(path, body.toJSONString());
    }

    @Override
    public void setMinimunVersion() {
        minimumVersion = PropertiesUtils.offlineMinimumVersion();
    }

    @Override
    public void checkOffLineStable() {
        if (!isOffLineStable()) {
            restart();
        }
    }

    private String localUrl(String path) {
        return "http://localhost:" + getPort() + path;
    }

    /**
     * Compares dotted versions part by part as numbers ("2.10.0" > "2.9").
     */
    private static int compareVersion(String a, String b) {
        String[] as = a.split("\\.");
        String[] bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int diff = Long.compare(number(as, i), number(bs, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    // leading digits of part i, 0 when missing
    private static long number(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].trim().replaceAll("^(\\d*).*$", "$1") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
