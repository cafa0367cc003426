/*
 * Drives a numeric LED display over a serial port. Each show method rounds a BigDecimal to two
 * decimals, wraps it in a fixed frame (BEGIN, a slot code, BEGIN, QA, the digits, END) and writes
 * it through the output stream that open() keeps. open() must succeed first, because send()
 * silently drops text while isOpen is false. close() writes zero to the quantity slot before
 * releasing the port. The port and rate come from setPort(), or otherwise from
 * PropertiesUtils.getLedCom() and a rate of 2400.
 */
package com.hd123.dpos.nbs.device;

import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.logging.Level;

/**
 * 数码管服务接口实现
 */
public class LedServiceImpl extends RxtxService implements LedService {

    /**
     * Marker char placed before the slot code and again before QA in every frame. Because the
     * frame starts with a char followed by a String, + joins text here rather than adding numbers.
     */
    private static final char BEGIN = 27;
    private static final char END = '\r';

    private static final String S0 = "s0";// 显示数量
    private static final String S1 = "s1";// 显示单价
    private static final String S2 = "s2";// 显示小计
    private static final String S3 = "s3";// 显示实收
    private static final String S4 = "s4";// 显示找零
    /**
     * Written between the second BEGIN and the number in all five show methods.
     */
    private static final String QA = "QA";

    /**
     * Created on the first getInstance() call and returned by every later call.
     */
    private static LedService instance;// 全局唯一单例

    private SerialPort serialPort;// 串口
    /**
     * Obtained once in open() and reused by every send(); it is closed only in close().
     */
    private OutputStream outputStream; // 输出流

    // 获得单例
    public static final LedService getInstance() {
        if (instance == null) {
            instance = new LedServiceImpl();
        }
        return instance;
    }

    /**
     * 数码管显示数量
     * @param value 数字
     */
    @Override
    public void showNumber(BigDecimal value) {
        // Fixes the scale at two places with half-up rounding, so 3.456 shows as 3.46 and 5 as
        // 5.00. A null value throws NullPointerException here.
        value = value.divide(BigDecimal.ONE, 2, BigDecimal.ROUND_HALF_UP);
        // For 5 the frame is BEGIN, s0, BEGIN, QA, 5.00, END; the other show methods differ only
        // in the slot code.
        String code = BEGIN + S0 + BEGIN + QA + value.toString() + END;
        send(code);
    }

    /**
     * 数码管显示单价
     * @param value 数字
     */
    @Override
    public void showPrice(BigDecimal value) {
        value = value.divide(BigDecimal.ONE, 2, BigDecimal.ROUND_HALF_UP);
        String code = BEGIN + S1 + BEGIN + QA + value.toString() + END;
        send(code);
    }

    /**
     * 数码管显示小计
     * @param value 数字
     */
    @Override
    public void showSum(BigDecimal value) {
        value = value.divide(BigDecimal.ONE, 2, BigDecimal.ROUND_HALF_UP);
        String code = BEGIN + S2 + BEGIN + QA + value.toString() + END;
        send(code);
    }

    /**
     * 数码管显示实收
     * @param value 数字
     */
    @Override
    public void showReceipt(BigDecimal value) {
        value = value.divide(BigDecimal.ONE, 2, BigDecimal.ROUND_HALF_UP);
        String code = BEGIN + S3 + BEGIN + QA + value.toString() + END;
        send(code);
    }

    /**
     * 数码管显示找零
     * @param value 数字
     */
    @Override
    public void showChange(BigDecimal value) {
        value = value.divide(BigDecimal.ONE, 2, BigDecimal.ROUND_HALF_UP);
        String code = BEGIN + S4 + BEGIN + QA + value.toString() + END;
        send(code);
    }

    /**
     * 打开串口
     */
    @Override
    public String open() {
        String errorCode = null;

        if (!isOpen) {
            try {
                // Values given to setPort() win. The defaults apply only to this call and are not
                // written back to userCommPort or userBaudRate.
                String com = userCommPort == null ? PropertiesUtils.getLedCom() : userCommPort;
                String baudRate = userBaudRate == null ? "2400" : userBaudRate;

                // 获取串口
                try {
                    // Null when no serial or parallel port has this name. That leads to code 1
                    // below, unless an exception has already set 2 or 3.
                    serialPort = (SerialPort) super.open(com);
                } catch (UnsupportedCommOperationException e) {
                    errorCode = "3";
                } catch (PortInUseException e) {
                    errorCode = "2";
                }

                if (serialPort != null) {
                    try {
                        // A non-numeric rate string throws NumberFormatException and ends as code
                        // 3, with isOpen still false.
                        serialPort.setSerialPortParams(Integer.parseInt(baudRate), SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
                        outputStream = serialPort.getOutputStream();
                        // Set only after the parameters and the stream are in place, so a failure
                        // above leaves the service closed.
                        isOpen = true;
                        errorCode = "0";
                    } catch (UnsupportedCommOperationException e) {
                        errorCode = "3";
                    } catch (IOException e) {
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

        // A call while already open reports "0"; any other path that sets no code reports "3".
        if (errorCode == null) {
            errorCode = isOpen ? "0" : "3";
        }
        return errorCode;
    }

    /**
     * 关闭串口
     */
    @Override
    public void close() {
        if (isOpen) {
            // Sends a zero to the quantity slot while the port is still marked open, because
            // send() would drop it once isOpen turns false.
            showNumber(BigDecimal.ZERO);

            try {
                // If closing the stream throws, the remaining steps are skipped and isOpen stays
                // true, so a later close() runs this block again.
                outputStream.close();
                serialPort.notifyOnDataAvailable(false);
                serialPort.removeEventListener();
                super.close(serialPort);
                serialPort = null;
                isOpen = false;
            } catch (IOException e) {
                LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
            }
        }
    }

    /**
     * 往串口发送数据
     * @param commandValue
     */
    private void send(String commandValue) {
        // Commands written while closed are dropped without error, and write failures are only
        // logged, so callers get no indication either way.
        if (isOpen && serialPort != null) {
            try {
                outputStream.write(commandValue.getBytes());
                outputStream.flush();
            } catch (IOException e) {
                LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
            }
        }
    }
}
