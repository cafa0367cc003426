/*
 * Minimal HTTP client built on HttpURLConnection. Every request goes through open, which sets the
 * method and 10-second connect and read timeouts. check then turns any status of 400 or above into
 * an IOException before the body is touched. doGet and doPost return the body decoded as UTF-8,
 * and downloadFile streams it to a file; each call opens a new connection and nothing is retried.
 */
package com.hd123.dpos.nbs.feign;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP 请求工具，失败时抛出异常
 */
public class HttpRequestor {

    /**
     * Milliseconds, used for both the connect and the read timeout: 10000 ms is 10 s.
     */
    private static final int TIMEOUT = 10000;

    public String doGet(String url) throws IOException {
        return read(open(url, "GET"));
    }

    public String doPost(String url, String body) throws IOException {
        HttpURLConnection connection = open(url, "POST");
        // Must be set before getOutputStream, or HttpURLConnection refuses to write a request
        // body.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            // body must not be null. It is encoded as UTF-8 to match the charset in the
            // Content-Type header.
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return read(connection);
    }

    /**
     * 下载文件到 dir/fileName
     */
    public void downloadFile(String url, String dir, String fileName) throws IOException {
        HttpURLConnection connection = open(url, "GET");
        // The status is checked before any directory or file is created, so an HTTP error leaves
        // nothing on disk.
        check(connection);
        // Creates missing parent directories. Its result is ignored, so a failure only shows up
        // when the FileOutputStream opens.
        new File(dir).mkdirs();
        try (InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            // An existing file of that name is overwritten, and a copy that fails partway leaves a
            // partial file behind.
            copy(in, out);
        }
    }

    private HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    private void check(HttpURLConnection connection) throws IOException {
        // getResponseCode sends the request if it has not gone yet. Codes below 400 pass, while
        // 404, for example, raises IOException "HTTP 404" followed by the URL.
        int code = connection.getResponseCode();
        if (code >= 400) {
            throw new IOException("HTTP " + code + " " + connection.getURL());
        }
    }

    private String read(HttpURLConnection connection) throws IOException {
        check(connection);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            copy(in, out);
        }
        // The whole body is buffered in memory before it is decoded, so very large replies cost
        // their full size in memory.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        // read returns -1 only at end of stream, and each chunk of up to 8192 bytes is written as
        // read.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
