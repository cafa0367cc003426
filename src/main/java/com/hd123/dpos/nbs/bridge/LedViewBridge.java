/*
 * Drives an LED price display through the shared LedService. show turns a text amount into a
 * BigDecimal and picks the display routine by key, and clear shows zero. open reconfigures the
 * port on a daemon thread: it also closes and reopens the scales if they are open, then opens the
 * LED and passes the LED's result string to the JS callback.
 */
package com.hd123.dpos.nbs.bridge;

import com.hd123.dpos.nbs.device.AB1560ScalesServiceImpl;
import com.hd123.dpos.nbs.device.LedService;
import com.hd123.dpos.nbs.device.LedServiceImpl;
import com.hd123.dpos.nbs.device.ScalesService;
import com.teamdev.jxbrowser.chromium.JSFunction;

import java.math.BigDecimal;

public class LedViewBridge {
    private LedService ledService = LedServiceImpl.getInstance();
    private ScalesService scalesService = AB1560ScalesServiceImpl.getInstance();

    private static LedViewBridge instance = null;

    public static final LedViewBridge getInstance() {
        if (instance == null) {
            instance = new LedViewBridge();
        }
        return instance;
    }

    /**
     * 更新数据
     * 
     * @param key
     *            1 单价；2 总价；3 实收；4 找零；其它 普通数值
     * @param value
     *            价格数值
     */
    public void show(int key, String value) {
        BigDecimal digit;
        // A null or empty value is shown as 0.00; any other text must parse as a BigDecimal, so
        // "12.5" is shown while "abc" throws NumberFormatException before anything is displayed.
        if(value == null || "".equals(value)){
            value = "0.00";
        }
        digit = new BigDecimal(value);
        switch (key) {
        case 1:
            ledService.showPrice(digit);
            break;
        case 2:
            ledService.showSum(digit);
            break;
        case 3:
            ledService.showReceipt(digit);
            break;
        case 4:
            ledService.showChange(digit);
            break;
        // Any key outside 1 to 4, such as 0 or 5, shows the value as a plain number.
        default:
            ledService.showNumber(digit);
        }

    }

    /**
     * 清除显示
     */
    public void clear() {
        ledService.showNumber(BigDecimal.ZERO);
    }

    /**
     * 打开LED屏
     * 
     * @param port
     *            端口
     * @param rate
     *            波特率
     */
    public void open(String port, String rate, JSFunction func) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // 关闭LED
                ledService.close();
                // 设置端口信息
                ledService.setPort(port, rate);
                // 磅秤已打开时重新打开
                if (scalesService.isOpen()) {
                    scalesService.close();
                    scalesService.open();
                }
                // 打开
                String result = ledService.open();
                func.invoke(func.asObject(), result);
            }
        };
        // 设置为非用户线程
        thread.setDaemon(Boolean.TRUE);
        thread.start();
    }

    /**
     * 关闭LED屏
     */
    public void close() {
        ledService.close();
    }
}
