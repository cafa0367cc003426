/*
 * Reads the error and check-date pages bundled under /html/ on the classpath as UTF-8 text; an
 * absent or unreadable page gives an empty string.
 */
package com.hd123.dpos.nbs.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Local pages bundled under /html/ on the classpath.
 */
public class LocalHtmlUtils {

    public static String getErrorHtml() {
        return read("/html/error.html");
    }

    public static String getCheckDateHtml() {
        return read("/html/checkDate.html");
    }

    private static String read(String name) {
        InputStream in = LocalHtmlUtils.class.getResourceAsStream(name);
        // getResourceAsStream gives null for a missing resource, and this check turns that into
        // "".
        if (in == null) {
            return "";
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return SingletonUtils.readAll(reader);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
