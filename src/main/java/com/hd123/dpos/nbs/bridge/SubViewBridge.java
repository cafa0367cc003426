/*
 * Works like SecondDisplayBridge but with SecondDisplayService: each call forwards to the service
 * and then shows the JFrame from init through invokeLater, so init must run before any of them.
 */
package com.hd123.dpos.nbs.bridge;

import com.hd123.dpos.nbs.device.SecondDisplayService;
import com.hd123.dpos.nbs.device.SecondDisplayServiceImpl;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class SubViewBridge {
    private SecondDisplayService secondDisplayService = SecondDisplayServiceImpl.getInstance();
    private JFrame frame;
    private static SubViewBridge instance = null;

    public static final SubViewBridge getInstance() {
        if (instance == null) {
            instance = new SubViewBridge();
        }
        return instance;
    }

    /**
     * 副屏控制函数
     * 
     * @param function
     *            副屏控制参数
     * @param data
     *            更新数据
     */
    public void setSideScreenData(String function, Object data) {
        secondDisplayService.updateData(function, data);
        // The data update runs on the caller's thread; only setVisible is deferred to the Swing
        // event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                frame.setVisible(true);
            }
        });
    }

    /**
     * 关闭副屏
     */
    public void closeSideScreen() {
        secondDisplayService.close();
        // The frame is shown again after the service is closed, just as after an update.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                frame.setVisible(true);
            }
        });
    }

    /**
     * 打开副屏
     * 
     * @param sdata
     *            副屏布局数据
     */
    public void openSideScreen(String sdata) {
        // open and then updateLayout run in that order on the caller's thread, unlike
        // SecondDisplayBridge.open, which runs the service on the event thread.
        secondDisplayService.open();
        secondDisplayService.updateLayout(sdata);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                frame.setVisible(true);
            }
        });
    }

    public void init(JFrame frame) {
        this.frame = frame;
    }

}
