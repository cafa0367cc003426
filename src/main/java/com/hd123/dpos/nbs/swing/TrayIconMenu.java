/*
 * Builds the tray popup over the main window and its browser: one item restores and raises the
 * window, one reloads default.url from the settings, and one hands exiting to the browser
 * service's closeApp.
 */
package com.hd123.dpos.nbs.swing;

import com.hd123.dpos.nbs.base.BrowserServiceImpl;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.Browser;

import java.awt.MenuItem;
import java.awt.PopupMenu;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * 托盘图标菜单：显示窗口、刷新、退出
 */
public class TrayIconMenu extends PopupMenu {

    private static final long serialVersionUID = 1L;

    public TrayIconMenu(final Browser browser, final JFrame frame) {
        MenuItem show = new MenuItem("显示窗口");
        show.addActionListener(e -> SwingUtilities.invokeLater(() -> {
            frame.setVisible(true);
            // Clearing only the iconified bit restores a minimized window and keeps any maximized
            // state.
            frame.setExtendedState(frame.getExtendedState() & ~JFrame.ICONIFIED);
            frame.toFront();
        }));
        add(show);

        MenuItem reload = new MenuItem("刷新");
        // loads off the event thread
        reload.addActionListener(e -> new Thread(() -> browser.loadURL(PropertiesUtils.defaultUrl())).start());
        add(reload);

        addSeparator();

        MenuItem exit = new MenuItem("退出");
        exit.addActionListener(e -> BrowserServiceImpl.getInstance().closeApp());
        add(exit);
    }
}
