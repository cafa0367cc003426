package com.hd123.dpos.nbs.offline;

import com.hd123.dpos.nbs.log.UploadLogAppender;

import org.apache.log4j.spi.LoggingEvent;

/**
 * log4j appender OFFLINE (log4j.properties): keeps what is logged while offline until
 * uploadLog() posts it to log.upload.url.
 */
public class OffLineLogAppender extends UploadLogAppender {

    // the instance log4j configured (the last one made)
    private static volatile OffLineLogAppender instance;

    public OffLineLogAppender() {
        // Each construction replaces the shared instance, so getInstance() returns the latest one
        // made.
        instance = this;
    }

    public static OffLineLogAppender getInstance() {
        if (instance == null) {
            // The constructor assigns instance itself.
            new OffLineLogAppender();
        }
        return instance;
    }

    @Override
    protected void append(LoggingEvent event) {
        // Events logged while online are dropped, not kept for later.
        if (OffLineServiceImpl.getInstance().isOffLine()) {
            super.append(event);
        }
    }

    /**
     * Posts the kept lines; they are forgotten once posted and kept on failure.
     */
    public void uploadLog() {
        flush();
    }
}
