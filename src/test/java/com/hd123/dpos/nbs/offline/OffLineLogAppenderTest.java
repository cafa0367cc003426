/*
 * Logs one line through log4j while OffLineService reports offline and one after it is switched
 * back, calls uploadLog(), then reads only what that upload appended to the log/upload file under
 * the cloud dir, expecting the first line there and not the second.
 */
package com.hd123.dpos.nbs.offline;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hd123.dpos.nbs.TestEnv;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Lines logged while offline are posted to the log intake by uploadLog().
 */
public class OffLineLogAppenderTest {

    @BeforeClass
    public static void setUp() {
        TestEnv.init();
    }

    // what was added to the intake file since offset
    private static String since(File file, long offset) throws Exception {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // The new bytes are the length minus offset, e.g. 4096 then 4300 gives 204; offset
            // must not exceed the current length or the array size goes negative.
            byte[] bytes = new byte[(int) (in.length() - offset)];
            in.seek(offset);
            in.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    @Test
    public void uploadsLinesKeptWhileOffLine() throws Exception {
        Logger logger = Logger.getLogger("com.hd123.test");
        // The nanoTime suffixes make both texts unique, so a match cannot come from an earlier
        // run.
        String offline = "kept offline " + System.nanoTime();
        String online = "not kept online " + System.nanoTime();
        OffLineService service = OffLineServiceImpl.getInstance();
        try {
            service.setIsOffLine(true);
            logger.info(offline);
        } finally {
            service.setIsOffLine(false);
        }
        logger.info(online);

        File upload = new File(TestEnv.cloudDir, "log/upload");
        // Taken before uploadLog, so the check covers this upload only.
        long before = upload.length();
        OffLineLogAppender.getInstance().uploadLog();
        String posted = since(upload, before);
        assertTrue(posted, posted.contains(offline));
        assertFalse(posted, posted.contains(online));
    }
}
