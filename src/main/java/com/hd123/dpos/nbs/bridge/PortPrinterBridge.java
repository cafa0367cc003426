/*
 * Gives the page a port printer through the shared PortPrinterService. open closes the printer,
 * sets its port with or without a baud rate, reopens it and passes the result string to a JS
 * callback on a daemon thread. The add methods hand text, bar codes and QR codes to the service on
 * the caller's thread, while print and sendCommand run on daemon threads, each with or without a
 * callback.
 */
package com.hd123.dpos.nbs.bridge;

import com.hd123.dpos.nbs.device.PortPrinterService;
import com.hd123.dpos.nbs.device.PortPrinterServiceImpl;
import com.teamdev.jxbrowser.chromium.JSFunction;

public class PortPrinterBridge {
    private PortPrinterService portPrinterService = PortPrinterServiceImpl.getInstance();
    
    private static PortPrinterBridge instance = null;
    
    public static final PortPrinterBridge getInstance() {
        if (instance == null) {
            instance = new PortPrinterBridge();
        }
        return instance;
    }

    /**
     * 打开
     */
    public void open(String port, String rate, JSFunction func){
        // The printer is always closed before the new port is set, so each call starts from a
        // closed device.
        Thread thread = new Thread() {
            @Override
            public void run() {
                // 打印机关闭
                portPrinterService.close();
                // 设置端口信息
                portPrinterService.setPort(port, rate);
                // 打印机开启
                String result = portPrinterService.open();
                func.invoke(func.asObject(), result);
            }
        };
        // 设置为非用户线程
        thread.setDaemon(Boolean.TRUE);
        thread.start();
    }

    /**
     * 打开
     */
    public void open(String port, JSFunction func){
        // Same close, set, open order as the rate overload, but only the port is passed to
        // setPort.
        Thread thread = new Thread() {
            @Override
            public void run() {
                // 打印机关闭
                portPrinterService.close();
                // 设置端口信息
                portPrinterService.setPort(port);
                // 打印机开启
                String result = portPrinterService.open();
                func.invoke(func.asObject(), result);
            }
        };
        // 设置为非用户线程
        thread.setDaemon(Boolean.TRUE);
        thread.start();
    }

    /**
     * 关闭
     */
    public void close(){
        portPrinterService.close();
    }

    /**
     * 输出文字内容
     *
     * @param content
     *            内容
     */
    public void addPrintText(String content){
        // Runs on the caller's thread, so each add has returned before a later print call starts.
        portPrinterService.addText(content);
    }

    /**
     * 输出指定数据条形码
     * 
     * @param content
     *            条码数据
     */
    public void addPrintBarCode(String content){
        portPrinterService.addBarCode(content);
    }

    /**
     * 输出指定数据QRCode 默认宽：390 默认高：390
     * 
     * @param content
     *            QRCode数据
     * @return
     */
    public boolean addPrintQrCode(String content){
        // The boolean from addQrCode is returned as is, so a false reaches the page.
        return portPrinterService.addQrCode(content, 390, 390);
    }

    /**
     * 输出指定数据QRCode
     * 
     * @param content
     *            QRCode数据
     * @param width
     *           宽
     * @param height
     *           高
     * @return
     */
    public boolean addPrintQrCode(String content, int width, int height){
        return portPrinterService.addQrCode(content, width, height);
    }

    /**
     * 执行打印
     */
    public void print(){
        // The result string of print is dropped here; print(func) is the form that reports it.
        Thread thread = new Thread() {
            @Override
            public void run() {
                portPrinterService.print();
            }
        };
        // 设置为非用户线程
        thread.setDaemon(Boolean.TRUE);
        thread.start();
    }

    /**
     * 执行打印
     */
    public void print(JSFunction func){
        Thread thread = new Thread() {
            @Override
            public void run() {
                // The callback receives the raw result string on the worker thread, after print
                // has returned.
                String result = portPrinterService.print();
                func.invoke(func.asObject(), result);
            }
        };
        // 设置为非用户线程
        thread.setDaemon(Boolean.TRUE);
        thread.start();
    }

    /**
     * 发送打印指令
     */
    public void sendCommand(String cmd, JSFunction func){
        Thread thread = new Thread() {
            @Override
            public void run() {
                String result = portPrinterService.sendCommand(cmd);
                func.invoke(func.asObject(), result);
            }
        };
        // 设置为非用户线程
        thread.setDaemon(Boolean.TRUE);
        thread.start();
    }

    /**
     * 发送打印指令
     */
    public void sendCommand(String cmd){
        // Same as sendCommand(cmd, func) but the result is discarded.
        Thread thread = new Thread() {
            @Override
            public void run() {
                portPrinterService.sendCommand(cmd);
            }
        };
        // 设置为非用户线程
        thread.setDaemon(Boolean.TRUE);
        thread.start();
    }

    /**
     * 设置打印机选项
     */
    public void setPrintOption(String param){
        // The option goes through addText, so it is handled exactly like printed text.
        portPrinterService.addText(param);
    }

}
