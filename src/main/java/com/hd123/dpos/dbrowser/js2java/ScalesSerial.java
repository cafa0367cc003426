/*
 * Reads weights from a serial scale and hands the latest reading to callers as JSON. The
 * constructor opens the named port at 9600 baud, 8N1, wraps its input stream and registers itself
 * for data-available events. Each setup failure stores an error message in result instead of
 * throwing. serialEvent gathers incoming text until it contains "g", strips "kg" and stores a new
 * WeightedSku, adding a warning when the text is not numeric. get returns the current result and
 * replaces it with an empty one, so one get call reports each reading; get and serialEvent lock on
 * the instance.
 */
package com.hd123.dpos.dbrowser.js2java;

import com.alibaba.fastjson.JSON;
import com.hd123.dpos.nbs.entity.WeightedSku;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.TooManyListenersException;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScalesSerial implements SerialPortEventListener {

	private static class SingletonHolder {
		private static final ScalesSerial INSTANCE = new ScalesSerial();
	}

	public static final ScalesSerial getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Text of the last completed reading, with "kg" removed.
	 */
	String weight = "";
	/**
	 * Text received since the last completed reading.
	 */
	String buffer = "";
	String errorCache = "";
	WeightedSku result = new WeightedSku();

	OutputStream outputStream;
	InputStream inputStream;
	SerialPort serialPort;
	CommPortIdentifier portId;
	int threadTime = 0;

	private ScalesSerial() {
		String name = PropertiesUtils.getScalesCom();
		Enumeration portList = CommPortIdentifier.getPortIdentifiers();
		while (portList.hasMoreElements()) {
			CommPortIdentifier temp = (CommPortIdentifier) portList.nextElement();
			if (temp.getPortType() == CommPortIdentifier.PORT_SERIAL && temp.getName().equals(name)) {
				this.portId = temp;
			}
		}
		try {
			if (portId != null) {
				serialPort = (SerialPort) portId.open("My" + name, 10000);
				serialPort.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
						SerialPort.PARITY_NONE);
				outputStream = serialPort.getOutputStream();
			}

		} catch (Exception e) {
			// Returning here leaves the input stream and listener unset, so no events are ever
			// handled.
			result.setErrorMsg("端口开启异常：" + e.getMessage());
			LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage(), e);

			return;
		}

		// Reached when no serial port carries the configured name.
		if (serialPort == null) {
			result.setErrorMsg("串口连接异常!");

			return;
		}

		try {
			inputStream = new BufferedInputStream(serialPort.getInputStream());
		} catch (IOException e) {
			result.setErrorMsg("获取端口的InputStream异常：" + e.getMessage());
			LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage(), e);

		}

		try {
			serialPort.addEventListener(this);
		} catch (TooManyListenersException e) {
			result.setErrorMsg("添加端口监听事件异常：" + e.getMessage());
			LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage(), e);

		}

		// Without this the listener would receive no DATA_AVAILABLE events.
		serialPort.notifyOnDataAvailable(true);
	}

	public void ClosePort() {
		if (serialPort != null) {
			// Drops any pending reading so it is not returned after closing.
			result = new WeightedSku();
			serialPort.close();
		}
	}

	public void clear() {
		result = new WeightedSku();
	}

	public synchronized String get() {
		if (serialPort == null) {
			// Set on every call while there is no port, since the result is replaced after each
			// get.
			result.setErrorMsg("串口连接异常!");
		}
		WeightedSku tmp = result;
		// The next get returns an empty WeightedSku unless a new reading arrives first.
		clear();
		return JSON.toJSONString(tmp);
	}

	@Override
	public synchronized void serialEvent(SerialPortEvent event) {
		switch (event.getEventType()) {

		case SerialPortEvent.DATA_AVAILABLE:
			// Each read appends to the buffer after the bytes already read, up to its size.
			byte[] readBuffer = new byte[1024];
			int len = 0;
			String s = "";
			try {
				// Stops when the buffer is full or no more bytes are waiting.
				while (len < readBuffer.length && inputStream.available() > 0) {
					len += inputStream.read(readBuffer, len, readBuffer.length - len);
				}
				s = new String(readBuffer, 0, len).trim();

			} catch (IOException e) {
				result.setErrorMsg("串口数据转换读取异常：" + e.getMessage());
				LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage(), e);
			}

			// Chunks build up in buffer until one contains "g", which marks the end of a weight.
			buffer += s;

			// Example: chunks "12.5" and "0kg" give buffer "12.50kg", which contains "g", so
			// weight becomes "12.50".
			if (buffer.contains("g")) {

				this.weight = buffer.replace("kg", "");

				// A buffer of only "kg" leaves weight empty; the previous result is kept, and the
				// buffer is still cleared.
				if (this.weight.length() > 0) {
					result = new WeightedSku(this.weight);
					if (!isNumber(this.weight)) {
						result.setWarnMsg("非法串口数据：" + buffer);
						LoggerProvider.getBrowserLogger().log(Level.WARNING, "非法串口数据：" + buffer);
					}
				}

				// Cleared once "g" is seen, whether or not the reading was accepted.
				buffer = "";
			}

			break;

		default:
			break;
		}
	}

	/**
	 * The first pattern accepts positive integers without a leading zero, such as "25". The second
	 * accepts "12.", "12.50", "0.5", ".0", "0.00" and "0". It rejects signs, "007" and "0.". The
	 * patterns are compiled anew on each call.
	 */
	public static boolean isNumber(String s) {
		Pattern pattern = Pattern.compile("^[1-9]\\d*$");
		Matcher isNum = pattern.matcher(s);
		Pattern pattern2 = Pattern.compile("^([1-9]\\d*\\.\\d*|0\\.\\d*[1-9]\\d*|0?\\.0+|0)$");
		Matcher isNum2 = pattern2.matcher(s);
		if (isNum.find() || isNum2.find()) {
			return true;
		}
		return false;
	}
}
