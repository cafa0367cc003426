package com.hd123.dpos.nbs.device;

import com.alibaba.fastjson.JSON;
import com.hd123.dpos.nbs.entity.ScalesData;
import com.hd123.dpos.nbs.util.CustomEventUtils;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

/**
 * 电子秤服务接口实现
 */
public class AB1560ScalesServiceImpl extends RxtxService implements ScalesService, SerialPortEventListener {

    private static ScalesService instance;// 全局唯一单例
    public static final String Head_Sign = "\u0001\u0002";// 头标志
    private static final String Tail_Sign = "\u0003\u0004";// 尾标志
    private static final String Default_Port = "COM2";// 默认COM2端口
    private static final String Default_Rate = "9600";// 默认波特率9600

    private SerialPort serialPort;// 串口
    private InputStream inputStream;// 输入流
    private OutputStream outputStream;// 输出流
    private ScalesData scalesData;// 重量信息
    private String tmpData = "";// 临时数据

    // 获得单例
    public static final ScalesService getInstance() {
        if (instance == null) {
            instance = new AB1560ScalesServiceImpl();
        }
        return instance;
    }

    /**
     * 读取重量信息
     */
    @Override
    public String read() {
        return JSON.toJSONString(scalesData);
    }

    /**
     * 打开串口
     */
    public String open() {
        String errorCode = null;

        if (!isOpen) {
            setPort(userCommPort == null ? Default_Port : userCommPort, userBaudRate == null ? Default_Rate : userBaudRate);

            try {
                // 获取串口
                try {
                    serialPort = (SerialPort) super.open(userCommPort);
                } catch (UnsupportedCommOperationException e) {
                    errorCode = "3";
                } catch (PortInUseException e) {
                    errorCode = "2";
                }

                if (serialPort != null) {
                    try {
                        serialPort.setSerialPortParams(Integer.parseInt(userBaudRate), SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
                        serialPort.addEventListener(this);
                        serialPort.notifyOnDataAvailable(true);

                        isOpen = true;
                        send(new byte[] { 60, 80, 66, 62, 9 });
                        errorCode = "0";
                    } catch (UnsupportedCommOperationException e) {
                        errorCode = "3";
                    } catch (NumberFormatException e) {
                        errorCode = "3";
                    }
                } else {
                    if (errorCode == null) {
                        errorCode = "1";
                    }
                }
            } catch (Exception e) {
                LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
                errorCode = "3";
            }
            // a port that opened but could not be set up is released
            if (!isOpen && serialPort != null) {
                super.close(serialPort);
                serialPort = null;
            }
        }

        // a call while already open reports "0"
        if (errorCode == null) {
            errorCode = isOpen ? "0" : "3";
        }
        return errorCode;
    }

    /**
     * 关闭串口
     */
    public void close() {
        if (isOpen) {
            serialPort.notifyOnDataAvailable(false);
            serialPort.removeEventListener();
            super.close(serialPort);
            serialPort = null;
            isOpen = false;
        }
    }

    /**
     * 串口监听事件
     */
    public void serialEvent(SerialPortEvent event) {
        switch (event.getEventType()) {
        case SerialPortEvent.DATA_AVAILABLE:// 数据
            byte[] readBuffer = new byte[20];
            String s = "";
            int len = 0;

            try {
                inputStream = new BufferedInputStream(serialPort.getInputStream());
                while (inputStream.available() > 0 && (len = inputStream.read(readBuffer)) != -1) {
                    s += new String(readBuffer, 0, len);
                }

                inputStream.close();
            } catch (IOException e) {
                LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
            }

            buildWeightedData(s);
            break;

        case SerialPortEvent.BI:
        case SerialPortEvent.OE:
        case SerialPortEvent.FE:
        case SerialPortEvent.PE:
        case SerialPortEvent.CD:
        case SerialPortEvent.CTS:
        case SerialPortEvent.DSR:
        case SerialPortEvent.RI:
        case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
            LoggerProvider.getBrowserLogger().log(Level.INFO, "event type: " + event.getEventType());
            break;

        default:
            break;
        }
    }

    /**
     * 创建重量数据结构
     * 
     * @param s
     */
    private void buildWeightedData(String s) {
        tmpData += s;
        if (tmpData.length() > 0 && tmpData.startsWith(Head_Sign) && tmpData.contains(Tail_Sign) && !tmpData.endsWith(Tail_Sign)) {
            String data = tmpData.substring(0, tmpData.indexOf(Tail_Sign) + 3);

            if (data.length() == 16 && compareByXor(data)) {
                this.scalesData = new ScalesData();
                this.scalesData.setFlag(data.substring(2, 3));
                this.scalesData.setWeight(Double.valueOf(data.substring(3, 10)));
                this.scalesData.setUnit(data.substring(10, 12));
                this.scalesData.setFlag2(data.substring(15).getBytes()[0]);
                CustomEventUtils.dispatchCustomEvent(CustomEventUtils.SCALES, JSON.toJSONString(scalesData));
            }

            tmpData = "";
        }

        if (tmpData.length() > 100) {
            tmpData = "";
        }
    }

    // 异或校验
    private static boolean compareByXor(String s) {
        byte[] array = s.getBytes();
        int len = array.length;
        byte temp = array[2];

        for (int i = 3; i < len - 4; i++)
            temp ^= array[i];

        return array[len - 4] == temp;
    }

    /**
     * 往串口发送数据
     * 
     * @param datas 数据
     * @return
     */
    public boolean send(byte[] datas) {
        if (isOpen && serialPort != null) {
            try {
                outputStream = serialPort.getOutputStream();
                outputStream.write(datas);
                outputStream.flush();
                outputStream.close();
                return true;
            } catch (IOException e) {
                LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
            }
        }

        return false;
    }

    // 置零
    public boolean clear() {
        return send(new byte[] { 60, 90, 75, 62, 9 });
    }

    // 去皮
    public boolean netWeight() {
        return send(new byte[] { 60, 84, 75, 62, 9 });
    }
}
