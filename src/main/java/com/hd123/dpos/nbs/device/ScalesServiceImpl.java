/*
 * Reads weights from a scale on a serial port and hands out the latest one as JSON. open registers
 * this object as the port's event listener. Each data-available event reads the waiting bytes and
 * passes them to buildWeightedData. That method joins the chunks in tmpData until a unit marker
 * arrives, then stores a parsed WeightedSku. read returns the stored reading and replaces it with
 * an empty one, so each reading is returned once; read and buildWeightedData lock the same object.
 */
package com.hd123.dpos.nbs.device;

import com.alibaba.fastjson.JSON;
import com.hd123.dpos.nbs.entity.WeightedSku;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.regex.Pattern;

/**
 * 电子秤设备实现
 * 
 */
public class ScalesServiceImpl extends RxtxService implements ScalesService, SerialPortEventListener {

  /** 单例模式 */
  private static ScalesService instance;
  /**
   * Holds the latest parsed reading, or an empty WeightedSku once read has handed it out; error
   * and warning messages are set on it too.
   */
  private WeightedSku tmpWeightedSku = new WeightedSku();
  /**
   * Text joined so far for the frame being received; it is cleared after a complete frame, on a
   * parse error, or when it passes 100 characters.
   */
  private String tmpData = "";
  private InputStream inputStream;
  private SerialPort serialPort;

  /**
   * Creates the shared instance on the first call and returns that same object afterwards.
   */
  public static final ScalesService getInstance() {
    if (instance == null) {
      instance = new ScalesServiceImpl();
    }
    return instance;
  }

  public ScalesServiceImpl() {
  }

  @Override
  public synchronized String read() {
    // The error goes on the object being returned, so with no port the JSON carries the connection
    // error along with any stored data.
    WeightedSku result = tmpWeightedSku;
    if (this.serialPort == null) {
      result.setErrorMsg("串口连接异常!");
    }
    // 清空以上串口数据记录
    tmpWeightedSku = new WeightedSku();
    return JSON.toJSONString(result);
  }

  @Override
  public String open() {
    String result = "success";
    // A call while the port is already open does nothing and still returns success.
    if (!isOpen) {
      try {
        // An explicit setPort wins; otherwise the port comes from PropertiesUtils at 9600 baud.
        // isOpen is set only once the port is open and set up.
        serialPort = (SerialPort) super.open(userCommPort == null ? PropertiesUtils.getScalesCom() : userCommPort);
        if (serialPort != null) {
          // The line settings are 8 data bits, 1 stop bit and no parity, and they must match the
          // scale's output.
          serialPort.setSerialPortParams(userBaudRate == null ? 9600 : Integer.parseInt(userBaudRate),
              SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
          inputStream = new BufferedInputStream(serialPort.getInputStream());// 字节输入流
          // The listener is added before data notification is switched on, so serialEvent is in
          // place when events start.
          serialPort.addEventListener(this);
          serialPort.notifyOnDataAvailable(true);
          isOpen = true;
        }
      } catch (Exception e) {
        LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
        // The exception message is returned in place of success.
        result = e.getMessage();
        // a port that opened but could not be set up is released
        if (serialPort != null) {
          super.close(serialPort);
          serialPort = null;
        }
      }

    }

    return result;
  }

  /**
   * 关闭串口
   */

  @Override
  public void close() {
    // Notification is switched off and the listener removed before the port is released.
    if (isOpen) {
      serialPort.notifyOnDataAvailable(false);
      serialPort.removeEventListener();
      super.close(serialPort);
      serialPort = null;
      isOpen = false;
    }
  }

  /**
   * Returns false without writing to the port; clear and netWeight below behave the same.
   */
  @Override
  public boolean send(byte[] datas) {
    return false;
  }

  @Override
  public boolean clear() {
    return false;
  }

  @Override
  public boolean netWeight() {
    return false;
  }

  @Override
  public void serialEvent(SerialPortEvent serialPortEvent) {
    // Only DATA_AVAILABLE is handled; every other event type is ignored.
    switch (serialPortEvent.getEventType()) {
      case SerialPortEvent.DATA_AVAILABLE:
        byte[] readBuffer = new byte[1024];
        int len = 0;
        String result = "";
        try {
          // Each read appends to the buffer after the bytes already read, up to its size.
          while (len < readBuffer.length && this.inputStream.available() > 0) {
            len += this.inputStream.read(readBuffer, len, readBuffer.length - len);
          }
          // Bytes are decoded with the platform default charset and trimmed, so surrounding spaces
          // and line breaks never reach tmpData.
          result = new String(readBuffer, 0, len).trim();
        } catch (IOException e) {
          // After a read error, result is still empty, so buildWeightedData below gets an empty
          // string.
          tmpWeightedSku.setErrorMsg("串口数据转换读取异常：" + e.getMessage());
        }
        buildWeightedData(result);
        break;
      default:
        break;
    }
  }

  private synchronized void buildWeightedData(String data) {
    try {
      // A frame counts as complete once the joined text contains g. Example: "U 1.200kg" loses its
      // kg suffix to give "U 1.200", then loses F, S and U and is trimmed to give "1.200". That
      // passes isNumber, so no warning is set. Text with a g but no kg makes substring throw, and
      // the catch below records the error.
      tmpData += data;
      // 如果目前串口数据是完整的，则重置。
      if (tmpData != null && tmpData.contains("g")) {
        // 数据如：50.458kg
        tmpData = tmpData.replace(tmpData.substring(tmpData.indexOf("kg")), "");
        String weight = tmpData.replace("F", "").replace("S", "").replace("U", "").trim();
        if (weight.length() > 0) {
          // The reading is stored even when it fails the number check or contains F; the warning
          // holds the raw text.
          tmpWeightedSku = new WeightedSku(weight);
          // 数据不是数字，则给出警告。
          if (!isNumber(weight) || tmpData.contains("F")) {
            tmpWeightedSku.setWarnMsg("非法串口数据：" + tmpData);
          }
        }
        // A frame whose weight is blank is dropped and leaves the stored reading unchanged.
        tmpData = "";
      }

      // 如果积累的数据量大于100，则认为这是非法串口数据，此时不做任何处理，直接重置。
      if (tmpData.length() > 100) {
        tmpData = "";
      }
    } catch (Exception e) {
      tmpWeightedSku.setErrorMsg("串口数据转换处理异常：" + e.getMessage());
      LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
      // a bad frame is dropped so later frames parse
      tmpData = "";
    }
  }

  // 判断是否是数字
  private static boolean isNumber(String str) { // 整数+浮点数判断
    // Matches positive integers with no leading zero, such as 25; "025" fails both patterns.
    boolean isInt = Pattern.compile("^[1-9]\\d*$").matcher(str).find();
    // Matches decimals such as 50.458, "12." and ".0", and also the lone digit 0.
    boolean isDouble =
        Pattern.compile("^([0-9]\\d*\\.\\d*|0\\.\\d*[1-9]\\d*|0?\\.0+|0)$").matcher(str).find();
    return (isInt || isDouble);
  }
}
