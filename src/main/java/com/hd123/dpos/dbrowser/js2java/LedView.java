/*
 * Drives an LED customer display over a serial port. The private constructor runs once, on the
 * first getInstance call. It finds the serial port named in the properties and opens it at 2400
 * baud, 8 data bits, 1 stop bit, no parity. show formats a value to two decimals and sends one
 * frame: ESC plus a state code, then ESC, "QA", the value and CR. When no port was opened, show
 * and clear return without writing, and ClosePort does nothing; clear and ClosePort both display
 * 0.00 through show.
 */
package com.hd123.dpos.dbrowser.js2java;

import com.hd123.dpos.nbs.util.PropertiesUtils;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Enumeration;

public class LedView {
	private static class SingletonHolder {
		private static final LedView INSTANCE = new LedView();
	}

	public static final LedView getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static final byte[] BEGIN = { 0x1B };
	private static final byte[] END = { 0x0D };

	private static final String S0 = "s0";
	private static final String S1 = "s1";
	private static final String S2 = "s2";
	private static final String S3 = "s3";
	private static final String S4 = "s4";

	private static final String QA = "QA";
	private static final String ZERO = "0.00";

	OutputStream outputStream;
	SerialPort serialPort;
	CommPortIdentifier portId;

	private LedView() {
		String name = PropertiesUtils.getLedCom();
		Enumeration portList = CommPortIdentifier.getPortIdentifiers();
		while (portList.hasMoreElements()) {
			CommPortIdentifier temp = (CommPortIdentifier) portList.nextElement();
			// If several identifiers match the configured name, the last one in the enumeration is
			// kept.
			if (temp.getPortType() == CommPortIdentifier.PORT_SERIAL && temp.getName().equals(name)) {
				this.portId = temp;
			}
		}
		try {
			if (portId != null) {
				// Waits up to 10000 ms for the port to become free; the string is the owner name
				// passed to the port library.
				serialPort = (SerialPort) portId.open("My" + name, 10000);
				serialPort.setSerialPortParams(2400, SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
						SerialPort.PARITY_NONE);
				// serialPort stays non-null only after this succeeds, so the null checks in show
				// and clear also guarantee outputStream is set.
				outputStream = serialPort.getOutputStream();
			}

		} catch (Exception e) {
			// a port that opened but could not be set up is released
			if (serialPort != null) {
				serialPort.close();
				serialPort = null;
			}
		}
	}

	/**
	 * Write or flush failures are printed and swallowed, so callers never see them.
	 */
	private void send(byte[] bytes) {
		try {
			outputStream.write(bytes);
			outputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void ClosePort() {
		if (serialPort != null) {
			// Resets the display to 0.00 before the port is released.
			show(0,ZERO);
			serialPort.close();
		}
	}

	/**
	 * Rescales by dividing by one: "3.456" gives "3.46" and "5" gives "5.00" with scale 2 and
	 * half-up rounding. Null or empty input returns "0.00" whatever the scale. Unparseable text is
	 * rethrown as NumberFormatException carrying the input.
	 */
	private String format(String number, final int scale, final int roundingMode) {
		try {
			if (number == null || "".equals(number)) {
				return ZERO;
			}
			BigDecimal num = new BigDecimal(number);

			num = num.divide(BigDecimal.ONE, scale, roundingMode);
			number = num.toString();
		} catch (NumberFormatException e) {
			throw new NumberFormatException("value error：" + number);
		}
		return number;
	}

	public void show(int key, String value) {
		if (serialPort == null) {
			return;
		}

		value = format(value, 2, BigDecimal.ROUND_HALF_UP);

		String state = null;
		// Keys outside 0 to 4 fall back to the same code as 0.
		switch (key) {
		case 0:
			state = S0;
			break;
		case 1:
			state = S1;
			break;
		case 2:
			state = S2;
			break;
		case 3:
			state = S3;
			break;
		case 4:
			state = S4;
			break;
		default:
			state = S0;
			break;
		}

		// For show(1, "12") the bytes sent are ESC "s1" ESC "QA" "12.00" CR, all in one write.
		byte[] kb = concatAll(BEGIN, state.getBytes());
		byte[] vb = concatAll(BEGIN, QA.getBytes(), value.getBytes(), END);
		send(concatAll(kb, vb));
	}

	/**
	 * copyOf sizes the result to the total length and keeps the first array at the front; each
	 * later array is copied in at the running offset.
	 */
	private byte[] concatAll(byte[] first, byte[]... rest) {
		int totalLength = first.length;
		for (byte[] array : rest) {
			totalLength += array.length;
		}
		byte[] result = Arrays.copyOf(first, totalLength);
		int offset = first.length;
		for (byte[] array : rest) {
			System.arraycopy(array, 0, result, offset, array.length);
			offset += array.length;
		}
		return result;
	}

	public void clear() {
		if (serialPort == null) {
			return;
		}
		show(0, ZERO);
	}
}
