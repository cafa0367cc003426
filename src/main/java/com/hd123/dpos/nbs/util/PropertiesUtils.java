/*
 * Holds the settings read from resource/dbrowser.properties under the install dir and exposes each
 * key through a named getter. Until init runs the table is empty and every string getter returns
 * null. A boolean setting is true only for the text "true" in any case. An integer setting falls
 * back to a caller default when it is absent or not a number.
 */
package com.hd123.dpos.nbs.util;

import com.hd123.dpos.nbs.entity.UploadConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 读取安装目录下 resource/dbrowser.properties 的配置
 */
public class PropertiesUtils {

    private static Properties properties = new Properties();

    /**
     * Loads the settings file of the install dir; a missing file leaves every setting empty.
     */
    public static void init(String installDir) {
        // The file is read into a new table that is swapped in at the end, so a failed open still
        // replaces the earlier settings with an empty table.
        Properties loaded = new Properties();
        // Read as UTF-8 through a Reader, so non-ASCII values need no escapes.
        try (Reader reader = new InputStreamReader(
                new FileInputStream(installDir + "/resource/dbrowser.properties"),
                StandardCharsets.UTF_8)) {
            loaded.load(reader);
        } catch (IOException e) {
            e.printStackTrace();
        }
        properties = loaded;
    }

    public static String getProperty(String key) {
        return properties.getProperty(key);
    }

    private static boolean getBoolean(String key) {
        // parseBoolean(null) is false, so an absent key reads as false.
        return Boolean.parseBoolean(getProperty(key));
    }

    private static int getInt(String key, int defaultValue) {
        try {
            // A missing key throws NullPointerException and text like "abc" throws
            // NumberFormatException, and both fall to the default; " 600 " gives 600 after the
            // trim.
            return Integer.parseInt(getProperty(key).trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static String defaultUrl() {
        return getProperty("default.url");
    }

    public static boolean dateCheckEnable() {
        return getBoolean("date.check.enable");
    }

    public static String timeUrl() {
        return getProperty("time.url");
    }

    public static boolean debuggerEnable() {
        return getBoolean("debugger.enable");
    }

    public static String mediaImg() {
        return getProperty("media.img");
    }

    public static String getLedCom() {
        return getProperty("led.com");
    }

    public static String getScalesCom() {
        return getProperty("scales.com");
    }

    /**
     * 加载图片配置：地址、更新周期、失败重试间隔（秒）
     */
    public static UploadConfig uploadImageConfig() {
        UploadConfig config = new UploadConfig();
        config.setUpdateUrl(getProperty("image.config.url"));
        // Each numeric setting defaults to the value that a new UploadConfig already holds.
        config.setUpdateCycle(getInt("image.config.cycle", config.getUpdateCycle()));
        config.setErrorReLoad(getInt("image.config.error.reload", config.getErrorReLoad()));
        return config;
    }

    public static String install4jConfigUrl() {
        return getProperty("install4j.config.url");
    }

    public static String offlineCommand() {
        return getProperty("offline.command");
    }

    public static String offlinePort() {
        return getProperty("offline.port");
    }

    public static String offlineHttpsPort() {
        return getProperty("offline.https.port");
    }

    public static String offlineMinimumVersion() {
        return getProperty("offline.minimum.version");
    }

    public static String lodopCommand() {
        return getProperty("lodop.command");
    }

    public static String logUploadUrl() {
        return getProperty("log.upload.url");
    }
}
