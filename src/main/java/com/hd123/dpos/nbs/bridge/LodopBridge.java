/*
 * Lets the page start and stop the Lodop print service. open and close forward to the
 * LodopServiceImpl singleton, whose synchronized methods keep at most one process. init only
 * stores the browser.
 */
package com.hd123.dpos.nbs.bridge;

import com.hd123.dpos.nbs.base.LodopService;
import com.hd123.dpos.nbs.base.LodopServiceImpl;
import com.teamdev.jxbrowser.chromium.Browser;

/**
 * Facade over LodopServiceImpl for the page's lodop object.
 */
public class LodopBridge {
    private LodopService lodopService = LodopServiceImpl.getInstance();
    private Browser browser;
    private static LodopBridge instance = null;

    public static final LodopBridge getInstance() {
        if (instance == null) {
            instance = new LodopBridge();
        }
        return instance;
    }

    public void init(Browser browser) {
        this.browser = browser;
    }

    /**
     * 启动打印服务
     */
    public void open() {
        // Does nothing while the print process is still alive, so repeated calls from the page are
        // allowed.
        lodopService.open();
    }

    /**
     * 关闭打印服务
     */
    public void close() {
        lodopService.close();
    }
}
