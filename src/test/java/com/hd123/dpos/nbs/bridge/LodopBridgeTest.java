package com.hd123.dpos.nbs.bridge;

import static org.junit.Assert.assertSame;

import com.hd123.dpos.nbs.TestEnv;
import com.hd123.dpos.nbs.base.LodopServiceImpl;
import com.hd123.dpos.nbs.feign.HttpRequestor;

import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 16: lodop open starts the configured process once, close stops it.
 */
public class LodopBridgeTest {

    @BeforeClass
    public static void setUp() {
        TestEnv.init();
    }

    @After
    public void tearDown() {
        LodopServiceImpl.getInstance().close();
    }

    private static boolean up() {
        try {
            new HttpRequestor().doGet("http://localhost:" + TestEnv.lodopPort + "/actuator/health");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static Object process() throws Exception {
        Field field = LodopServiceImpl.class.getDeclaredField("process");
        field.setAccessible(true);
        return field.get(LodopServiceImpl.getInstance());
    }

    @Test
    public void openOnceThenClose() throws Exception {
        LodopBridge lodop = (LodopBridge) BridgesTest.bridge(TestEnv.newPage(), "lodop");
        lodop.open();
        TestEnv.await(LodopBridgeTest::up, 30000);
        Object first = process();
        lodop.open();
        assertSame(first, process());
        TestEnv.await(LodopBridgeTest::up, 1000);

        lodop.close();
        TestEnv.await(() -> !up(), 10000);
    }
}
