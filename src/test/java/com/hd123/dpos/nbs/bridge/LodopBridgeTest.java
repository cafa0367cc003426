/*
 * Starts the lodop process through the page's lodop bridge, watches its health URL on
 * TestEnv.lodopPort, and checks the private process field to make sure a second open does not
 * replace it. tearDown closes the service after each test, even a failed one.
 */
package com.hd123.dpos.nbs.bridge;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hd123.dpos.nbs.TestEnv;
import com.hd123.dpos.nbs.base.LodopServiceImpl;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * lodop open starts the configured process once, close stops it.
 */
public class LodopBridgeTest {

    private static String HEALTH;

    @BeforeClass
    public static void setUp() {
        TestEnv.init();
        HEALTH = "http://localhost:" + TestEnv.lodopPort + "/actuator/health";
    }

    @After
    public void tearDown() {
        LodopServiceImpl.getInstance().close();
    }

    /**
     * This reads the private process field of the singleton through reflection, so the test
     * depends on that field name.
     */
    private static Object process() throws Exception {
        Field field = LodopServiceImpl.class.getDeclaredField("process");
        field.setAccessible(true);
        return field.get(LodopServiceImpl.getInstance());
    }

    @Test
    public void openOnceThenClose() throws Exception {
        LodopBridge lodop = (LodopBridge) BridgesTest.bridge(TestEnv.newPage(), "lodop");
        lodop.open();
        // The process has up to 30 s to answer on its health URL.
        TestEnv.await(() -> TestEnv.answers(HEALTH), 30000);
        Object first = process();
        lodop.open();
        // The same object after a second open means no new process was started.
        assertSame(first, process());
        assertTrue(TestEnv.answers(HEALTH));

        lodop.close();
        // After close, the health URL must stop answering within 10 s.
        TestEnv.await(() -> !TestEnv.answers(HEALTH), 10000);
    }
}
