/*
 * Keeps one lazily built window that holds a JxBrowser view, with its own browser context under
 * the temp dir's tabBrowser folder, and reuses it for every URL. getInstance builds the window on
 * the first call. It then queues showing and raising the window on the Swing event thread and
 * loads the URL, so a later call replaces the page instead of opening a second window.
 */
package com.hd123.dpos.nbs.swing;

import com.hd123.dpos.nbs.util.ImageUtils;
import com.hd123.dpos.nbs.util.SingletonUtils;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserContext;
import com.teamdev.jxbrowser.chromium.BrowserContextParams;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * 独立窗口打开一个页面（如网络工具），窗口只创建一次
 */
public class TabBrowserView {

    private static TabBrowserView instance;

    private final JFrame frame;
    private final Browser browser;

    private TabBrowserView() {
        browser = new Browser(new BrowserContext(
                new BrowserContextParams(System.getProperty("java.io.tmpdir") + "/tabBrowser")));
        frame = new JFrame(SingletonUtils.getFullName());
        // Closing only hides the window, so the single instance and its browser stay alive and the
        // next getInstance can show them again.
        frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        frame.add(new BrowserView(browser), BorderLayout.CENTER);
        frame.setIconImage(ImageUtils.getIcon("qianfan32.png").getImage());
        frame.setSize(1024, 768);
        frame.setLocationRelativeTo(null);
    }

    public static synchronized TabBrowserView getInstance(String url) {
        if (instance == null) {
            instance = new TabBrowserView();
        }
        SwingUtilities.invokeLater(() -> {
            instance.frame.setVisible(true);
            instance.frame.toFront();
        });
        instance.browser.loadURL(url);
        return instance;
    }
}
