/*
 * Switches the main frame into and out of exclusive full screen when the page asks, working on the
 * Swing event thread. Entering saves the frame's bounds and extended state and makes the frame the
 * device's full-screen window; exiting clears that and restores both saved values. Each side
 * returns early if the frame is already in the requested mode, so repeated calls do not overwrite
 * the saved state.
 */
package com.hd123.dpos.nbs.swing;

import com.teamdev.jxbrowser.chromium.FullScreenHandler;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.GraphicsDevice;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * 页面请求全屏时，主窗口全屏；退出全屏时恢复原来的位置和状态
 */
public class DefaultFullScreenHandler implements FullScreenHandler {

    private final JFrame frame;
    private final BrowserView view;

    private Rectangle bounds;
    private int state;

    public DefaultFullScreenHandler(JFrame frame, BrowserView view) {
        this.frame = frame;
        this.view = view;
    }

    @Override
    public void onFullScreenEnter() {
        // The work is queued to the event thread because Swing components must be changed only
        // there.
        SwingUtilities.invokeLater(() -> {
            GraphicsDevice device = frame.getGraphicsConfiguration().getDevice();
            if (device.getFullScreenWindow() == frame) {
                return;
            }
            bounds = frame.getBounds();
            state = frame.getExtendedState();
            device.setFullScreenWindow(frame);
            // Hands keyboard focus back to the browser view after the switch.
            view.requestFocusInWindow();
        });
    }

    @Override
    public void onFullScreenExit() {
        SwingUtilities.invokeLater(() -> {
            GraphicsDevice device = frame.getGraphicsConfiguration().getDevice();
            if (device.getFullScreenWindow() != frame) {
                return;
            }
            device.setFullScreenWindow(null);
            frame.setBounds(bounds);
            frame.setExtendedState(state);
            view.requestFocusInWindow();
        });
    }
}
