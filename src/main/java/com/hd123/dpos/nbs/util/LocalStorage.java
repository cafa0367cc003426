/*
 * Keeps page key/value items in a Properties table that is loaded once at construction from
 * storage.properties in the Chromium dir and rewritten in full after every set or remove. All
 * public methods share the instance lock, so a save never interleaves with another change.
 */
package com.hd123.dpos.nbs.util;

import com.teamdev.jxbrowser.chromium.BrowserPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Key/value storage of the page, kept in storage.properties of the Chromium dir; saved on each
 * change.
 */
public class LocalStorage {

    /**
     * The Chromium dir is read when the object is built, so it has to be set before the first
     * instance.
     */
    private final File file = new File(BrowserPreferences.getChromiumDir(), "storage.properties");
    private final Properties properties = new Properties();

    public LocalStorage() {
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized String getItem(String key) {
        return properties.getProperty(key);
    }

    public synchronized void setItem(String key, String value) {
        properties.setProperty(key, value);
        save();
    }

    public synchronized void removeItem(String key) {
        properties.remove(key);
        save();
    }

    private void save() {
        // Creates the Chromium dir if it is absent, so the first save works even when nothing else
        // has made the dir.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
