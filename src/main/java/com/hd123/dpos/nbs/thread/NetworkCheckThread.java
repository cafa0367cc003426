/*
 * Runs periodic network checks until close() interrupts it. Each pass sets the offline minimum
 * version, runs the browser network check five times in a row, waits 30 minutes, and then checks
 * offline stability.
 */
package com.hd123.dpos.nbs.thread;

import com.hd123.dpos.nbs.base.BrowserService;
import com.hd123.dpos.nbs.base.BrowserServiceImpl;
import com.hd123.dpos.nbs.offline.OffLineService;
import com.hd123.dpos.nbs.offline.OffLineServiceImpl;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.util.logging.Level;

public class NetworkCheckThread extends Thread {

    private static class SingletonHolder {
        private static final NetworkCheckThread INSTANCE = new NetworkCheckThread();
    }

    public static final NetworkCheckThread getInstance() {
        return NetworkCheckThread.SingletonHolder.INSTANCE;
    }

    private BrowserService browserService = BrowserServiceImpl.getInstance();
    private OffLineService offlineService = OffLineServiceImpl.getInstance();

    /**
     * The loop ends at its next check; an interrupt during the sleep is caught, re-set and stops
     * it at once.
     */
    public void close() {
        interrupt();
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            try {
                offlineService.setMinimumVersion();

                // The five checks run back to back with no pause between them.
                for (int i = 0; i < 5; i++) {
                    browserService.networkCheck();
                }
                Thread.sleep(1800000L);

                // Runs only after the full 30-minute wait, so the first stability check comes 30
                // minutes after start, and it is skipped when the sleep is interrupted.
                offlineService.checkOffLineStable();
            } catch (InterruptedException e) {
                LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
                e.printStackTrace();
                // keep the interrupt flag so close() ends the loop
                interrupt();
            }
        }
    }

}
