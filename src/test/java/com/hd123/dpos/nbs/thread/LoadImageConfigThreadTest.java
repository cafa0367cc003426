/*
 * Runs LoadImageConfigThread.loadConfig by reflection against the image config in TestEnv.cloudDir
 * and checks what it saves under remote.download.dir: imageConfig.json and the images dir. Each
 * serve() call rewrites the served config with an updateTime one second later, optionally with an
 * extra image that does not exist. restore() puts the good config back after all tests.
 */
package com.hd123.dpos.nbs.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd123.dpos.nbs.TestEnv;
import com.hd123.dpos.nbs.entity.ImageConfig;
import com.hd123.dpos.nbs.entity.LoadImage;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Loading images downloaded from the stand-in cloud.
 */
public class LoadImageConfigThreadTest {

    private static File cloudConfig;
    private static String good;
    /**
     * Cut to whole seconds, e.g. 1,700,000,000,123 becomes 1,700,000,000,000, because updateTime
     * is written with second precision and each serve adds exactly one second.
     */
    private static long time = System.currentTimeMillis() / 1000 * 1000;

    @BeforeClass
    public static void init() throws Exception {
        // before LoadImageConfigThread loads: its image dir comes from remote.download.dir
        TestEnv.init();
        cloudConfig = new File(TestEnv.cloudDir, "config/imageConfig.json");
        good = read(cloudConfig).replace("http://127.0.0.1/images", TestEnv.cloudUrl + "/images");
        write(cloudConfig, good);
    }

    @AfterClass
    public static void restore() throws Exception {
        write(cloudConfig, good);
    }

    @Test
    public void downloadsCurrentImages() throws Exception {
        serve(false);
        load();
        File dir = new File(System.getProperty("remote.download.dir"));
        ImageConfig saved = JSON.parseObject(read(new File(dir, "imageConfig.json")), ImageConfig.class);
        int downloaded = 0;
        for (LoadImage image : saved.getImages()) {
            // An image whose end time is still ahead must be downloaded into the images dir; an
            // expired one keeps its http dir and is not fetched.
            if (image.getEndTime().after(new Date())) {
                assertEquals(new File(dir, "images").getPath(), new File(image.getFileDir()).getPath());
                assertTrue(new File(image.getFileDir(), image.getFileName()).isFile());
                downloaded++;
            } else {
                assertEquals("loading-old.png", image.getFileName());
                assertTrue(image.getFileDir().startsWith("http"));
            }
        }
        // The good config has two current images.
        assertEquals(2, downloaded);
    }

    @Test
    public void failedDownloadKeepsOldConfig() throws Exception {
        serve(false);
        load();
        File dir = new File(System.getProperty("remote.download.dir"));
        String config = read(new File(dir, "imageConfig.json"));
        String[] images = new File(dir, "images").list();
        // File.list gives no fixed order, so both listings are sorted before comparing.
        Arrays.sort(images);

        serve(true);
        // The missing image in the broken config fails to download, and neither the saved config
        // nor the images may change.
        load();
        assertEquals(config, read(new File(dir, "imageConfig.json")));
        String[] after = new File(dir, "images").list();
        Arrays.sort(after);
        assertEquals(Arrays.asList(images), Arrays.asList(after));
    }

    /** Serves the good config with a new update time; broken adds a missing image after the others. */
    private static void serve(boolean broken) throws Exception {
        JSONObject config = JSON.parseObject(good);
        time += 1000;
        config.put("updateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)));
        if (broken) {
            // A clone of the first image, so only fileName differs; it is appended after the
            // others.
            JSONObject missing = (JSONObject) config.getJSONArray("images").getJSONObject(0).clone();
            missing.put("fileName", "missing.png");
            config.getJSONArray("images").add(missing);
        }
        write(cloudConfig, config.toJSONString());
    }

    private static void load() throws Exception {
        Method loadConfig = LoadImageConfigThread.class.getDeclaredMethod("loadConfig");
        // setAccessible lets the test call loadConfig on the singleton directly, once per call of
        // load().
        loadConfig.setAccessible(true);
        loadConfig.invoke(LoadImageConfigThread.getInstance());
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
