/*
 * Polls an install4j config URL and keeps the last successfully parsed Install4jConfig, which
 * other code reads through getConfig(). run() waits 15 seconds and then loops on loadConfig(). It
 * waits configUpdateCycle seconds after a success and errorReLoad seconds after a failure before
 * retrying. Both intervals are read from the current config, so each new load also changes the
 * loop's timing.
 */
package com.hd123.dpos.nbs.thread;

import com.alibaba.fastjson.JSONObject;
import com.hd123.dpos.nbs.entity.Install4jConfig;
import com.hd123.dpos.nbs.feign.HttpRequestor;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.io.IOException;
import java.util.logging.Level;

public class LoadInstall4jConfigThread extends Thread {

    private static class SingletonHolder {
        private static final LoadInstall4jConfigThread INSTANCE = new LoadInstall4jConfigThread();
    }

    public static final LoadInstall4jConfigThread getInstance() {
        return LoadInstall4jConfigThread.SingletonHolder.INSTANCE;
    }

    /**
     * Starts as a default Install4jConfig, so getConfig() and the first sleep intervals use its
     * defaults until a load succeeds.
     */
    private Install4jConfig config = new Install4jConfig();

    public Install4jConfig getConfig() {
        return config;
    }

    /**
     * Whatever is set here also supplies the intervals run() uses for its next sleeps.
     */
    public void setConfig(Install4jConfig config) {
        this.config = config;
    }

    /**
     * An empty or null config throws and keeps the last one, so the loop retries after errorReLoad.
     */
    public void loadConfig() throws Exception {
        HttpRequestor req = new HttpRequestor();
        // The URL is looked up on every call, so a changed property takes effect on the next pass.
        String result = req.doGet(PropertiesUtils.install4jConfigUrl());
        LoggerProvider.getBrowserLogger().log(Level.CONFIG, "=== load install4j config data:{0} ====",
                result);
        Install4jConfig loaded = JSONObject.parseObject(result, Install4jConfig.class);
        if (loaded == null) {
            throw new IOException("no install4j config: " + result);
        }
        // Replaced only after parsing yields an object, so readers never see a null config from a
        // failed load.
        config = loaded;
        LoggerProvider.getBrowserLogger().log(Level.CONFIG, "=== load install4j config config:{0} ====",
                config);
    }

    @Override
    public void run() {
        try {
            // An interrupt during this wait is logged and cleared by sleep, so polling still
            // begins.
            Thread.sleep(15000L);
        } catch (InterruptedException e1) {
            LoggerProvider.getBrowserLogger().log(Level.SEVERE, e1.getMessage());
            e1.printStackTrace();
        }
        while (!isInterrupted()) {
            try {
                loadConfig();
            } catch (Exception e) {
                LoggerProvider.getBrowserLogger().log(Level.WARNING, e.getMessage());
                try {
                    // The delay comes from the last good config, or from the defaults if no load
                    // has succeeded yet.
                    Thread.sleep(config.getErrorReLoad() * 1000L);
                    continue;
                } catch (InterruptedException e1) {
                    LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
                    e1.printStackTrace();
                }
            }
            try {
                Thread.sleep(config.getConfigUpdateCycle() * 1000L);
            } catch (InterruptedException e) {
                LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
                e.printStackTrace();
            }

        }
    }

}
