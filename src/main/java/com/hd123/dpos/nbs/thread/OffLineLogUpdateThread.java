/*
 * Uploads the offline log through OffLineLogAppender 15 seconds after start and then once an hour,
 * until close() interrupts the thread.
 */
package com.hd123.dpos.nbs.thread;

import com.hd123.dpos.nbs.offline.OffLineLogAppender;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.util.logging.Level;

public class OffLineLogUpdateThread extends Thread {

    private static class SingletonHolder {
        private static final OffLineLogUpdateThread INSTANCE = new OffLineLogUpdateThread();
    }

    public static final OffLineLogUpdateThread getInstance() {
        return OffLineLogUpdateThread.SingletonHolder.INSTANCE;
    }

    /**
     * Wakes whichever sleep is running; the catch blocks re-set the flag, so no further upload
     * starts.
     */
    public void close() {
        interrupt();
    }

    @Override
    public void run() {
        try {
            Thread.sleep(15000L);
        } catch (InterruptedException e1) {

            LoggerProvider.getBrowserLogger().log(Level.SEVERE, e1.getMessage());
            e1.printStackTrace();
            // keep the interrupt flag so close() ends the loop before it starts
            interrupt();
        }
        while (!isInterrupted()) {
            // No catch surrounds this call, so a runtime exception from uploadLog ends the thread.
            OffLineLogAppender.getInstance().uploadLog();
            try {
                // One hour (3,600,000 ms) between uploads.
                Thread.sleep(3600000L);
            } catch (InterruptedException e) {

                LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
                // keep the interrupt flag so close() ends the loop
                interrupt();
            }
        }
    }

}
