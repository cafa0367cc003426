/*
 * Loads bundled icons from /images/ on the classpath and caches one ImageConfig read from
 * imageConfig.json in the remote.download.dir folder. The loaded flag limits the file to at most
 * one read. setLocalImageConfig replaces the cache and marks it loaded, so the file is never read
 * after that.
 */
package com.hd123.dpos.nbs.util;

import com.alibaba.fastjson.JSON;
import com.hd123.dpos.nbs.entity.ImageConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import javax.swing.ImageIcon;

/**
 * Bundled icons and the cached local loading-image config.
 */
public class ImageUtils {

    private static ImageConfig localImageConfig = null;
    private static boolean loaded = false;

    public static ImageIcon getIcon(String name) {
        return new ImageIcon(ImageUtils.class.getResource("/images/" + name));
    }

    /**
     * Read once from remote.download.dir/imageConfig.json; null when missing.
     */
    public static synchronized ImageConfig getLocalImageConfig() {
        if (!loaded) {
            // The flag is set before reading, so a missing or unparseable file is not tried again
            // and the cache stays null until set.
            loaded = true;
            File file = new File(System.getProperty("remote.download.dir") + "/imageConfig.json");
            if (file.exists()) {
                try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                    localImageConfig = JSON.parseObject(SingletonUtils.readAll(reader), ImageConfig.class);
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        return localImageConfig;
    }

    public static synchronized void setLocalImageConfig(ImageConfig config) {
        localImageConfig = config;
        loaded = true;
    }
}
