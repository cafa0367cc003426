package com.hd123.dpos.nbs.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * Network time (the Date header of time.url) and the local clock check. Also the page's "dateUtils"
 * object.
 */
public class DateUtils {

    public DateUtils() {
    }

    public static Date getWebsiteDatetime() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(PropertiesUtils.timeUrl()).openConnection();
        // Each timeout is 5 s, so an unresponsive time.url holds the caller for up to about 10 s.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        try {
            conn.connect();
            long date = conn.getDate();
            // getDate returns 0 when the response carries no Date header.
            if (date == 0) {
                throw new IOException("no Date header from " + PropertiesUtils.timeUrl());
            }
            return new Date(date);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * False when the local clock differs from network time by more than ms.
     */
    public static boolean checkLocalTime(long ms) {
        try {
            long net = getWebsiteDatetime().getTime();
            // With ms = 21600000 (6 h) and the clock 7 h ahead, the difference of 25200000 exceeds
            // ms, so the result is false.
            return Math.abs(System.currentTimeMillis() - net) <= ms;
        } catch (IOException e) {
            // No network time: the clock can't be judged, so it passes.
            return true;
        }
    }
}
