package com.hd123.dpos.nbs.offline;

import com.hd123.dpos.nbs.feign.HttpRequestor;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * log4j appender OFFLINE (log4j.properties): keeps what is logged while offline until
 * uploadLog() posts it to log.upload.url.
 */
public class OffLineLogAppender extends AppenderSkeleton {

    // the instance log4j configured (the last one made)
    private static volatile OffLineLogAppender instance;

    private final List<String> lines = new ArrayList<String>();

    public OffLineLogAppender() {
        instance = this;
    }

    public static OffLineLogAppender getInstance() {
        if (instance == null) {
            new OffLineLogAppender();
        }
        return instance;
    }

    @Override
    protected void append(LoggingEvent event) {
        if (!OffLineServiceImpl.getInstance().isOffLine()) {
            return;
        }
        String line = layout != null ? layout.format(event) : event.getRenderedMessage();
        // the layout ends the line; lines are joined with newlines on upload
        line = line.replaceAll("[\\r\\n]+$", "");
        synchronized (lines) {
            lines.add(line);
        }
    }

    /**
     * Posts the kept lines; they are forgotten once posted and kept on failure.
     */
    public void uploadLog() {
        List<String> posting;
        synchronized (lines) {
            if (lines.isEmpty()) {
                return;
            }
            posting = new ArrayList<String>(lines);
        }
        try {
            new HttpRequestor().doPost(PropertiesUtils.logUploadUrl(), String.join("\n", posting));
        } catch (IOException e) {
            LoggerProvider.getBrowserLogger().log(Level.WARNING, e.getMessage());
            return;
        }
        synchronized (lines) {
            lines.subList(0, posting.size()).clear();
        }
    }

    @Override
    public boolean requiresLayout() {
        return true;
    }

    @Override
    public void close() {
    }
}
