/*
 * Gives the page facts about the machine. The five getters forward to the HardwareServiceImpl
 * singleton and return its strings unchanged. init only stores the frame and browser in fields,
 * which these getters do not read.
 */
package com.hd123.dpos.nbs.bridge;

import com.hd123.dpos.nbs.base.HardwareService;
import com.hd123.dpos.nbs.base.HardwareServiceImpl;
import com.teamdev.jxbrowser.chromium.Browser;

import javax.swing.JFrame;

/**
 * Facade over HardwareServiceImpl for the machine facts HardwareBridge does not carry.
 */
public class JavaObjectBridge {
    private HardwareService hardwareService = HardwareServiceImpl.getInstance();
    private JFrame frame;
    private Browser browser;
    private static JavaObjectBridge instance = null;

    public static final JavaObjectBridge getInstance() {
        if (instance == null) {
            instance = new JavaObjectBridge();
        }
        return instance;
    }

    public void init(JFrame frame, Browser browser) {
        // init can be called again; each call replaces both references.
        this.frame = frame;
        this.browser = browser;
    }

    /**
     * 屏幕分辨率，格式 宽*高
     */
    public String getScreenSize() {
        // In the documented width*height form, a full HD screen reads 1920*1080.
        return hardwareService.getScreenSize();
    }

    public String getHostAddress() {
        return hardwareService.getHostAddress();
    }

    public String getMacAddress() {
        return hardwareService.getMacAddress();
    }

    public String getLocalLanguage() {
        return hardwareService.getLocalLanguage();
    }

    public String getOsVersion() {
        return hardwareService.getOsVersion();
    }
}
