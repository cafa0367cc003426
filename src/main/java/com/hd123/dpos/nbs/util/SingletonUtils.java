/*
 * Gives the product name, one lazily made LocalStorage, the jar's and the installed app's
 * versions, a numeric dotted-version comparison and a read-to-end helper. getAppVersion reads
 * resource/version under the dbrowser.install.dir system property, so that property has to be set
 * first.
 */
package com.hd123.dpos.nbs.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Product name, versions and the page storage.
 */
public class SingletonUtils {

    private static LocalStorage storage = null;

    public static String getFullName() {
        return "DBrowser";
    }

    /**
     * Synchronized so that concurrent first callers all get the same LocalStorage.
     */
    public static synchronized LocalStorage getStorage() {
        if (storage == null) {
            storage = new LocalStorage();
        }
        return storage;
    }

    /**
     * The jar's own version (Maven-filtered dbrowser-version.properties).
     */
    public static String getVersion() throws IOException {
        InputStream in = SingletonUtils.class.getResourceAsStream("/dbrowser-version.properties");
        if (in == null) {
            throw new IOException("dbrowser-version.properties not found");
        }
        Properties properties = new Properties();
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        return properties.getProperty("version");
    }

    /**
     * The installed application version: resource/version of the install dir.
     */
    public static String getAppVersion() throws IOException {
        String file = System.getProperty("dbrowser.install.dir") + "/resource/version";
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return readAll(reader).trim();
        }
    }

    /**
     * Compares dotted versions part by part as numbers ("2.10.0" > "2.9"); missing parts count as 0.
     */
    public static int compareVersion(String a, String b) {
        String[] as = a.trim().split("\\.");
        String[] bs = b.trim().split("\\.");
        // Loops to the longer length, so "1.0" equals "1.0.0"; for "2.10.0" against "2.9", part 1
        // compares 10 with 9 and returns 1.
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int diff = Long.compare(number(as, i), number(bs, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    // leading digits of part i, 0 when missing
    private static long number(String[] parts, int i) {
        // The regex keeps a part's leading digits, e.g. "3-beta" gives "3" and "rc1" gives "",
        // which counts as 0.
        String digits = i < parts.length ? parts[i].trim().replaceAll("^(\\d*).*$", "$1") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    static String readAll(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        int n;
        // Appends only the n chars read in each pass, since the buffer's tail still holds older
        // data after a short read.
        while ((n = reader.read(buf)) != -1) {
            sb.append(buf, 0, n);
        }
        return sb.toString();
    }
}
