package com.hd123.dpos.nbs.log;

import com.hd123.dpos.nbs.feign.HttpRequestor;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Log4j appender LOGSTASH: keeps formatted lines in memory and posts them to log.upload.url,
 * once a minute after init() and at once on flush().
 */
public class UploadLogAppender extends AppenderSkeleton {

    private List<String> lines = new ArrayList<String>();
    private HttpRequestor requestor = new HttpRequestor();
    private Timer timer;

    public synchronized void init() {
        // Daemon timer, so it does not keep the JVM alive. The first send is after 60 s, then
        // every 60 s.
        timer = new Timer("log-upload", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                flush();
            }
        }, 60000L, 60000L);
    }

    @Override
    protected synchronized void append(LoggingEvent event) {
        String line = layout.format(event);
        // Drops the one trailing separator, so joining with "\n" gives exactly one line per event.
        if (line.endsWith(Layout.LINE_SEP)) {
            line = line.substring(0, line.length() - Layout.LINE_SEP.length());
        }
        lines.add(line);
    }

    /**
     * Sends the lines buffered now, one per line; on failure they stay for the next send. The
     * post runs outside the lock so logging does not wait for the network.
     */
    public void flush() {
        List<String> batch;
        synchronized (this) {
            if (lines.isEmpty()) {
                return;
            }
            // The list is swapped, not copied. The post below uses its own list while append()
            // fills a new one.
            batch = lines;
            lines = new ArrayList<String>();
        }
        try {
            requestor.doPost(PropertiesUtils.logUploadUrl(), String.join("\n", batch));
        } catch (IOException e) {
            synchronized (this) {
                // Lines logged during the failed post go after the batch, so the order stays
                // oldest first.
                batch.addAll(lines);
                lines = batch;
            }
            LoggerProvider.getBrowserLogger().log(Level.WARNING, "log upload failed: " + e.getMessage());
        }
    }

    @Override
    public synchronized void close() {
        if (timer != null) {
            timer.cancel();
        }
        // close() does not send pending lines; call flush() first to post them.
        closed = true;
    }

    @Override
    public boolean requiresLayout() {
        return true;
    }
}
