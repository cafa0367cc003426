package com.hd123.dpos.nbs.device;

/**
 * 电子秤服务接口
 */
public interface ScalesService {

    /**
     * 读取数据
     */
    String read();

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
     * 
     * 向电子秤发送数据
     * @param host 发送内容
     * @return 是否发送成功
     */
    boolean send(byte[] host);

    /**
     * 置零
     * @return
     */
    boolean clear();

    /**
     * 去皮
     * @return
     */
    boolean netWeight();

    /**
     * 串口是否已经打开
     * 
     * @return
     */
    boolean isOpen();
}
