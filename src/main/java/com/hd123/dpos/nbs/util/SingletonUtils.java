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

    static String readAll(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        int n;
        while ((n = reader.read(buf)) != -1) {
            sb.append(buf, 0, n);
        }
        return sb.toString();
    }
}
