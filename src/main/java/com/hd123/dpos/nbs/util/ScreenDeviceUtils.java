package com.hd123.dpos.nbs.util;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

/**
 * Finds the second screen.
 */
public class ScreenDeviceUtils {

    private static ScreenDeviceUtils instance = null;

    public static final ScreenDeviceUtils getInstance() {
        if (instance == null) {
            instance = new ScreenDeviceUtils();
        }
        return instance;
    }

    /**
     * The first screen device that is not the default one, else null (also when headless).
     */
    public GraphicsDevice defaultSubDevice() {
        // getScreenDevices throws HeadlessException without a display, hence this check first.
        if (GraphicsEnvironment.isHeadless()) {
            return null;
        }
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice main = env.getDefaultScreenDevice();
        for (GraphicsDevice device : env.getScreenDevices()) {
            // With one screen nothing is found. With three, the first non-default device in the
            // device order wins.
            if (!device.equals(main)) {
                return device;
            }
        }
        return null;
    }
}
