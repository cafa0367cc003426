/*
 * Logs a unique line under com.hd123, flushes the LOGSTASH appender attached to that logger, and
 * checks that the upload file written under TestEnv.cloudDir contains the line. TestEnv.init must
 * run first so the log and cloud settings are in place.
 */
package com.hd123.dpos.nbs.log;

import static org.junit.Assert.assertTrue;

import com.hd123.dpos.nbs.TestEnv;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * flush() posts what was logged to log.upload.url (the stand-in cloud).
 */
public class UploadLogAppenderTest {

    @BeforeClass
    public static void init() throws Exception {
        TestEnv.init();
    }

    @Test
    public void flushPostsLoggedLines() throws Exception {
        // The random UUID makes the line unique, so the check cannot match text from an earlier
        // upload.
        String line = "upload test " + UUID.randomUUID();
        // com.hd123.x is a child of com.hd123, so the line reaches the appender attached there.
        Logger.getLogger("com.hd123.x").info(line);
        UploadLogAppender appender = (UploadLogAppender) Logger.getLogger("com.hd123").getAppender("LOGSTASH");
        appender.flush();
        // The file at log/upload under TestEnv.cloudDir is where this test expects the posted log
        // text.
        File upload = new File(TestEnv.cloudDir, "log/upload");
        assertTrue(upload.isFile());
        assertTrue(new String(Files.readAllBytes(upload.toPath()), StandardCharsets.UTF_8).contains(line));
    }
}
