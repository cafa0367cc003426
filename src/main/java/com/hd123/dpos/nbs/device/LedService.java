package com.hd123.dpos.nbs.device;

import java.math.BigDecimal;

/**
 * 数码管服务接口
 */
public interface LedService {

    /**
     * 数码管显示数量
     * @param value 数字
     */
    void showNumber(BigDecimal value);

    /**
     * 数码管显示单价
     * @param value 数字
     */
    void showPrice(BigDecimal value);

    /**
     * 数码管显示小计
     * @param value 数字
     */
    void showSum(BigDecimal value);

    /**
     * 数码管显示实收
     * @param value 数字
     */
    void showReceipt(BigDecimal value);

    /**
     * 数码管显示找零
     * @param value 数字
     */
    void showChange(BigDecimal value);

    /**
     * 打开串口
     */
    String open();

    /**
     * 关闭串口
     */
    void close();

    /**
     * 设置串口端口及波特率
     * @param port 端口
     * @param rate 波特率
     */
    void setPort(String port, String rate);

    /**
     * 串口是否已经打开
     * 
     * @return
     */
    boolean isOpen();
}
