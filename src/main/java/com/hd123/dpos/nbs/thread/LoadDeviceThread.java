/*
 * Starts the device-side background work in a fixed order from this thread. The auto-update thread
 * starts first, then the offline service is set up, then comes a 15-second pause. After it the
 * install4j-config, image-config and offline-log threads start as daemons, and finally the print
 * service and the upload log appender are opened. run() calls open() and logs success only once
 * every step has returned.
 */
package com.hd123.dpos.nbs.thread;

import com.hd123.dpos.nbs.base.LodopService;
import com.hd123.dpos.nbs.base.LodopServiceImpl;
import com.hd123.dpos.nbs.log.UploadLogAppender;
import com.hd123.dpos.nbs.offline.OffLineService;
import com.hd123.dpos.nbs.offline.OffLineServiceImpl;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.util.logging.Level;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;

public class LoadDeviceThread extends Thread {

    private LodopService lodopService = LodopServiceImpl.getInstance();
    private OffLineService offlineService = OffLineServiceImpl.getInstance();

    private static class SingletonHolder {
        private static final LoadDeviceThread INSTANCE = new LoadDeviceThread();
    }

    public static final LoadDeviceThread getInstance() {
        return LoadDeviceThread.SingletonHolder.INSTANCE;
    }


    /**
     * Must run once only, because each helper is a singleton Thread and calling start() a second
     * time on it throws IllegalThreadStateException.
     */
    public void open() {
        Thread autoUpdateThread = AutoUpdateThread.getInstance();
        // setDaemon has to come before start(), or it throws; as daemons these threads do not keep
        // the JVM alive on their own.
        autoUpdateThread.setDaemon(Boolean.TRUE);
        autoUpdateThread.start();
        // 离线初始化
        offlineService.setMinimumVersion();
        offlineService.start();
        try {
            // The three helper threads start only after this 15-second pause; an interrupt here is
            // just logged and startup carries on.
            Thread.sleep(15000L);
        } catch (InterruptedException e1) {
            LoggerProvider.getBrowserLogger().log(Level.SEVERE, e1.getMessage());
            e1.printStackTrace();
        }
        Thread loadInstall4jConfigThread = LoadInstall4jConfigThread.getInstance();
        loadInstall4jConfigThread.setDaemon(Boolean.TRUE);
        loadInstall4jConfigThread.start();

        Thread loadImageConfigThread = LoadImageConfigThread.getInstance();
        loadImageConfigThread.setDaemon(Boolean.TRUE);
        loadImageConfigThread.start();

        Thread offLineLogUpdateThread = OffLineLogUpdateThread.getInstance();
        offLineLogUpdateThread.setDaemon(Boolean.TRUE);
        offLineLogUpdateThread.start();

        lodopService.open();
        // The cast assumes any appender registered as "LOGSTASH" on the "com.hd123" logger is an
        // UploadLogAppender; another type would throw ClassCastException.
        Appender appender = Logger.getLogger("com.hd123").getAppender("LOGSTASH");
        if (appender != null) {
            ((UploadLogAppender) appender).init();
        }
    }

    @Override
    public void run() {
        open();

        LoggerProvider.getBrowserLogger().log(Level.CONFIG, "=== Load device success====");

    }
}
