package com.hd123.dpos.nbs.device;

/**
 * 串口打印机服务接口
 */
public interface PortPrinterService {

    /**
     * 添加文本内容
     * @param content 文本
     */
    void addText(String content);

    /**
     * 添加二维码并换行
     * @param content 二维码数据内容
     * @param width 二维码宽度
     * @param height 二维码高度
     * @return 是否成功
     */
    boolean addQrCode(String content, int width, int height);

    /**
     * 添加条形码
     * @param content 条形码数据
     */
    void addBarCode(String content);

    /**
     * 打印文字内容
     * @return
     */
    String print();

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
     * 设置打印端口号
     * @param port
     */
    void setPort(String port);

    /**
     * 发送打印命令data
     * @param data
     * @return 是否成功
     */
    String sendCommand(String data);

}
