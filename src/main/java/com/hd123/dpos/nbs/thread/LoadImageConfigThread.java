/*
 * Keeps a local copy of remotely configured images in step with a config fetched over HTTP. run()
 * waits 30 seconds and then calls loadConfig() in a loop. Each pass fetches the remote ImageConfig
 * and skips it when its update time equals the local one. Otherwise it downloads each still-valid
 * image under a random name, rewrites imageConfig.json and publishes the result through
 * ImageUtils. The images of whichever config loses, the old one after success or the new one after
 * failure, are then deleted from the images directory.
 */
package com.hd123.dpos.nbs.thread;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hd123.dpos.nbs.entity.ImageConfig;
import com.hd123.dpos.nbs.entity.LoadImage;
import com.hd123.dpos.nbs.entity.UploadConfig;
import com.hd123.dpos.nbs.feign.HttpRequestor;
import com.hd123.dpos.nbs.util.ImageUtils;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.UUID;
import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadImageConfigThread extends Thread {
    private Logger logger = LoggerFactory.getLogger(getClass());
    private ImageConfig remoteConfig = new ImageConfig();
    /**
     * Starts as a default UploadConfig, so if the first pass throws before it is reloaded, the
     * retry delay comes from these defaults.
     */
    private UploadConfig uploadImageConfig = new UploadConfig();
    /**
     * Read once at construction and may be null when no local config exists yet; after that only
     * loadConfig() replaces it.
     */
    private ImageConfig localConfig = ImageUtils.getLocalImageConfig();
    private HttpRequestor requestor = new HttpRequestor();

    private static class SingletonHolder {
        private static final LoadImageConfigThread INSTANCE = new LoadImageConfigThread();
    }

    public static final LoadImageConfigThread getInstance() {
        return LoadImageConfigThread.SingletonHolder.INSTANCE;
    }

    /**
     * Read once when the class loads; if the property is unset, string concatenation gives
     * "null/images".
     */
    private static final String fileDir = System.getProperty("remote.download.dir") + "/images";

    private void loadConfig() throws Exception {
        logger.info("=== load loadingImage config ====");
        uploadImageConfig = PropertiesUtils.uploadImageConfig();
        String result = requestor.doGet(uploadImageConfig.getUpdateUrl());
        remoteConfig = JSONObject.parseObject(result, ImageConfig.class);

        // A null parse result ends the pass normally, so run() waits a full update cycle rather
        // than the error delay.
        if (remoteConfig != null) {
            if (localConfig != null
                    && localConfig.getUpdateTime().compareTo(remoteConfig.getUpdateTime()) == 0) {
                return;
            }
            // Holds the config whose image files are deleted in finally, whatever the outcome.
            ImageConfig unusedConfig = null;
            try {
                unusedConfig = localConfig;
                downLoadImage();
                // localConfig is swapped only after every download has succeeded. For example,
                // with old config A holding a1.gif, success deletes a1.gif, while a failure on B's
                // second image keeps A and deletes B's first downloaded file.
                localConfig = remoteConfig;
                saveImageConfig();
                ImageUtils.setLocalImageConfig(localConfig);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                logger.info("==== download image error, delete file ====");
                // a failed save also keeps the old config, whose images stay
                localConfig = unusedConfig;
                unusedConfig = remoteConfig;
            } finally {
                // When there was no earlier local config this is null and nothing is deleted.
                deleteLoadImage(unusedConfig);
            }
        }

    }

    private void saveImageConfig() throws Exception {
        File file = new File(System.getProperty("remote.download.dir"));
        if (!file.exists()) {
            // The mkdirs result is not checked; if the directory still cannot be made, the
            // FileWriter below throws and loadConfig rolls back.
            file.mkdirs();
        }
        // Opened with append false, so the whole file is overwritten each time; dates are written
        // as yyyy-MM-dd HH:mm:ss.
        try (FileWriter fw = new FileWriter(System.getProperty("remote.download.dir") + "/imageConfig.json", false)) {
            fw.write(JSON.toJSONStringWithDateFormat(localConfig, "yyyy-MM-dd HH:mm:ss"));
        }
        logger.info("=== upload image config success ===");
    }

    private void downLoadImage() throws Exception {
        Date current = new Date();
        for (int i = 0; i < remoteConfig.getImages().size(); i++) {

            LoadImage loadImage = remoteConfig.getImages().get(i);
            logger.info(i + ":" + loadImage.getEndTime().toString());
            logger.info("download file :" + loadImage.getFileDir() + "/" + loadImage.getFileName());
            // Only images whose end time is now or later are fetched; expired entries keep their
            // remote directory and file name.
            if (loadImage.getEndTime().compareTo(current) >= 0) {
                String extension = loadImage.getFileName();
                if (extension != null && extension.contains(".")) {
                    // Takes the second dot-separated piece, so "banner.png" gives ".png" and
                    // "a.b.jpg" gives ".b".
                    extension = "." + extension.split("\\.")[1];

                } else {
                    extension = ".gif";
                }
                // A fresh random name keeps new files apart from the old config's files, which
                // stay on disk until the finally block deletes them.
                String uuid = UUID.randomUUID().toString() + extension;
                logger.info("target file :" + fileDir + "/" + uuid);
                // 下载
                requestor.downloadFile(
                        loadImage.getFileDir() + "/"
                                + URLEncoder.encode(loadImage.getFileName(), "UTF-8"),
                        fileDir, uuid);

                // Rewrites the entry in place, so the saved config and any later deletion point at
                // the local copy.
                remoteConfig.getImages().get(i).setFileName(uuid);
                remoteConfig.getImages().get(i).setFileDir(fileDir);
                logger.info("====== download image " + uuid + " success ======");
                // substring(1) drops the first character and parses the rest as hex, e.g.
                // "#FF8800" gives 16746496. A null or non-hex color throws after the file is
                // already downloaded, so loadConfig deletes it.
                logger.info("====== check theme color "
                        + Integer.parseInt(loadImage.getThemeColor().substring(1), 16)
                        + " success ======");
            }
        }
    }

    /**
     * Builds each path from fileDir and the entry's file name only; the entry's own directory is
     * ignored.
     */
    private void deleteLoadImage(ImageConfig config) {
        if (config == null) {
            return;
        }
        for (LoadImage loadImage : config.getImages()) {
            logger.info("delete " + fileDir + File.separator + loadImage.getFileName() + " "
                    + deleteFile(fileDir + File.separator + loadImage.getFileName()));
        }
    }

    private static boolean deleteFile(String fileName) {
        // Refuses any name that resolves outside the images directory, such as
        // "../imageConfig.json".
        if (!isInImageDir(fileName)) {
            return false;
        }
        File file = new File(fileName);
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private static boolean isInImageDir(String fileName) {
        try {
            // The trailing separator stops a sibling such as "images2" from matching the prefix.
            String base = new File(fileDir).getCanonicalPath() + File.separator;
            return new File(fileName).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the directory and is not deleted.
            return false;
        }
    }

    @Override
    public void run() {
        // 延迟获取配置
        try {
            // An interrupt during this first wait is logged and its flag is cleared by sleep, so
            // the loop still starts.
            Thread.sleep(30000L);
        } catch (InterruptedException e1) {
            LoggerProvider.getBrowserLogger().log(Level.SEVERE, e1.getMessage());
            e1.printStackTrace();
        }
        // An interrupt caught in any sleep is cleared, so the loop ends only if the flag is still
        // set when this check runs.
        while (!isInterrupted()) {
            try {

                loadConfig();

            } catch (Exception e) {
                LoggerProvider.getBrowserLogger().log(Level.WARNING, e.getMessage());
                try {
                    // After a failure it waits errorReLoad seconds and retries at once, skipping
                    // the cycle wait; if this wait is interrupted, control falls through to the
                    // cycle wait.
                    Thread.sleep(uploadImageConfig.getErrorReLoad() * 1000L);
                    continue;
                } catch (InterruptedException e1) {
                    LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
                    e1.printStackTrace();
                }
            }
            try {
                // After a normal pass, including one skipped because nothing changed, it waits
                // updateCycle seconds.
                Thread.sleep(uploadImageConfig.getUpdateCycle() * 1000L);
            } catch (InterruptedException e) {
                LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
                e.printStackTrace();
            }

        }

    }
}
