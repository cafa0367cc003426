/*
 * Key listener for a browser view. When F12 is pressed and the debugger setting is enabled, it
 * passes the given name and the browser's remote debugging URL to DebugUtils.initDebugger on a new
 * thread named debugger.
 */
package com.hd123.dpos.nbs.base;

import com.hd123.dpos.dbrowser.util.DebugUtils;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.Browser;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;

/**
 * 浏览器按键监听：F12 打开调试窗口（需 debugger.enable=true）
 */
public class BrowserKeyAdapter extends KeyAdapter {

    private String name;
    private Browser browser;
    private JFrame frame;

    public BrowserKeyAdapter(String name, Browser browser) {
        this(name, browser, null);
    }

    public BrowserKeyAdapter(String name, Browser browser, JFrame frame) {
        this.name = name;
        this.browser = browser;
        this.frame = frame;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Both conditions are checked on every key press. Any other key, or F12 with the setting
        // off, does nothing, and each qualifying F12 press starts its own thread.
        if (e.getKeyCode() == KeyEvent.VK_F12 && PropertiesUtils.debuggerEnable()) {
            // initDebugger waits for the load, so not on the event thread
            new Thread(() -> DebugUtils.getInstance().initDebugger(name,
                    browser.getRemoteDebuggingURL()), "debugger").start();
        }
    }
}
