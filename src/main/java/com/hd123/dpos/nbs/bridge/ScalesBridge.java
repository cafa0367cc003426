/*
 * Connects the page to a weighing scale through the shared ScalesService. Open, tare and net
 * weight each run on a daemon thread that builds a code and msg JS object from the browser set by
 * init and hands it to the callback. Only the configuration name AB-1560 touches the device; other
 * names report code 4 at once. Opening the scales reopens the LED if it is open, the mirror of
 * LedViewBridge.open, while get reads on the caller's thread.
 */
package com.hd123.dpos.nbs.bridge;

import com.hd123.dpos.nbs.device.AB1560ScalesServiceImpl;
import com.hd123.dpos.nbs.device.LedService;
import com.hd123.dpos.nbs.device.LedServiceImpl;
import com.hd123.dpos.nbs.device.ScalesService;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.JSFunction;
import com.teamdev.jxbrowser.chromium.JSObject;

public class ScalesBridge {
    private ScalesService scalesService = AB1560ScalesServiceImpl.getInstance();
    private LedService ledService = LedServiceImpl.getInstance();
    private static ScalesBridge instance = null;
    /**
     * The only configuration name open acts on, compared exactly with equals, so any case or
     * spacing difference fails.
     */
    private static String AB1560 = "AB-1560";
    /**
     * Null until init runs; open, clear and netweight create their response objects from it.
     */
    private Browser browser;

    public static final ScalesBridge getInstance() {
        if (instance == null) {
            instance = new ScalesBridge();
        }
        return instance;
    }

    public void init(Browser browser) {
        this.browser = browser;
    }

    /**
     * 读取
     */
    public String get() {
        // Reads on the caller's thread and returns the service's reading unchanged.
        return scalesService.read();
    }

    /**
     * 打开
     * 
     * @param name
     *            配置名
     * @param port
     *            端口
     * @param rate
     *            波特率
     * @param func
     *            回调函数
     */
    public void open(String name, String port, String rate, JSFunction func) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                JSObject response = browser.getJSContext().createObject();
                // The default 4 means device mismatch and stays when the name differs, e.g.
                // "AB1560" without the hyphen.
                String result = "4";
                if (AB1560.equals(name)) {//AB1560
                    // 磅秤关闭
                    scalesService.close();
                    // 设置端口信息
                    scalesService.setPort(port, rate);
                    // LED已打开时重新打开
                    if (ledService.isOpen()) {
                        ledService.close();
                        ledService.open();
                    }
                    // 磅秤开启
                    result = scalesService.open();
                }
                response.setProperty("code", result);
                // Codes 0 to 3 come from the service; any other string is returned with a code but
                // no msg property.
                switch (result) {
                case "0":
                    response.setProperty("msg", "成功");
                    break;
                case "1":
                    response.setProperty("msg", "未找到端口");
                    break;
                case "2":
                    response.setProperty("msg", "端口被占用");
                    break;
                case "3":
                    response.setProperty("msg", "端口设置失败");
                    break;
                case "4":
                    response.setProperty("msg", "设备不匹配");
                    break;
                }
                func.invoke(func.asObject(), response);
            }
        };
        // 设置为非用户线程
        thread.setDaemon(Boolean.TRUE);
        thread.start();
    }

    /**
     * 打开
     * 
     * @param name
     *            配置名
     * @param func
     *            回调函数
     */
    public void open(String name, JSFunction func) {
        // Same flow as the four-argument open, except that setPort is not called, so no new port
        // or rate is applied.
        Thread thread = new Thread() {
            @Override
            public void run() {
                JSObject response = browser.getJSContext().createObject();
                String result = "4";
                if (AB1560.equals(name)) {//AB1560
                    // 磅秤关闭
                    scalesService.close();
                    // LED已打开时重新打开
                    if (ledService.isOpen()) {
                        ledService.close();
                        ledService.open();
                    }
                    // 磅秤开启
                    result = scalesService.open();
                }

                response.setProperty("code", result);
                switch (result) {
                case "0":
                    response.setProperty("msg", "成功");
                    break;
                case "1":
                    response.setProperty("msg", "未找到端口");
                    break;
                case "2":
                    response.setProperty("msg", "端口被占用");
                    break;
                case "3":
                    response.setProperty("msg", "端口设置失败");
                    break;
                case "4":
                    response.setProperty("msg", "设备不匹配");
                    break;
                }
                func.invoke(func.asObject(), response);
            }
        };
        // 设置为非用户线程
        thread.setDaemon(Boolean.TRUE);
        thread.start();
    }

    /**
     * 关闭
     */
    public void close() {
        // Closes only the scales; an open LED is left as it is.
        scalesService.close();
    }

    /**
     * 去皮
     * 
     * @param func
     *            回调函数 {“code”:“0”;"msg":"成功"} code:0成功，其它失败
     */
    public void clear(JSFunction func) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                JSObject response = browser.getJSContext().createObject();
                // The boolean is mapped to a string code, "0" for true and "1" for false, unlike
                // the numeric codes in OffLineBridge.
                boolean result = scalesService.clear();
                if (result) {
                    response.setProperty("code", "0");
                    response.setProperty("msg", "成功");
                } else {
                    response.setProperty("code", "1");
                    response.setProperty("msg", "请求发送失败");
                }
                func.invoke(func.asObject(), response);
            }
        };
        // 设置为非用户线程
        thread.setDaemon(Boolean.TRUE);
        thread.start();
    }

    /**
     * 净重
     * 
     * @param func
     *            回调函数 {“code”:“0”;"msg":"成功"} code:0成功，其它失败
     */
    public void netweight(JSFunction func) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                JSObject response = browser.getJSContext().createObject();
                // Same mapping as clear: true gives "0", false gives "1" with a send failure
                // message.
                boolean result = scalesService.netWeight();
                if (result) {
                    response.setProperty("code", "0");
                    response.setProperty("msg", "成功");
                } else {
                    response.setProperty("code", "1");
                    response.setProperty("msg", "请求发送失败");
                }
                func.invoke(func.asObject(), response);
            }
        };
        // 设置为非用户线程
        thread.setDaemon(Boolean.TRUE);
        thread.start();
    }

}
