/*
 * Assembles a print job as a list of bytes and writes it to a serial or parallel printer in one
 * send. open() picks the port and sets status. addText, addQrCode, addBarCode, print and
 * sendCommand all act only when status is "0"; otherwise they do nothing or return the current
 * status. init() refills the buffer with a fixed four-byte prefix after a successful open and
 * after each print, so every job starts from that prefix. print() appends a trailing command
 * block, flattens the list with listTobyte and hands it to send(), which fetches the port's output
 * stream, writes, flushes and closes it on each call.
 */
package com.hd123.dpos.nbs.device;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import gnu.io.CommPort;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

/**
 * 串口服务接口实现
 */
public class PortPrinterServiceImpl extends RxtxService implements PortPrinterService {

    /**
     * Created on the first getInstance() call and returned by every later call.
     */
    private static PortPrinterService instance;// 全局唯一单例

    private CommPort commPort;// 串口
    private List<Byte> buffer;// 存放打印队列
    /**
     * Result of the last open(). It is null before any open and after close(), "0" when ready, "1"
     * to "3" from the port paths in open(), and "5" on a 64-bit JVM. print() and sendCommand()
     * return it unchanged when it is not "0".
     */
    private String status;

    // 获得单例
    public static final PortPrinterService getInstance() {
        if (instance == null) {
            instance = new PortPrinterServiceImpl();
        }
        return instance;
    }

    /**
     * 初始化数据
     */
    private void init() {
        // Replaces the list rather than clearing it, which drops anything still queued.
        buffer = new ArrayList<Byte>();

        // 添加数据
        byte[] content = new byte[] { 0x1B, 0x40, 0x1B, 0x32 };
        for (int i = 0; i < content.length; i++) {
            buffer.add(content[i]);
        }
    }

    /**
     * 添加文本内容
     */
    @Override
    public void addText(String content) {
        // Text is encoded with the platform default charset. Null content, or a port that is not
        // ready, is ignored without notice.
        if ("0".equalsIgnoreCase(status) && content != null) {
            byte[] contentByte = content.getBytes();
            for (int i = 0; i < contentByte.length; i++) {
                buffer.add(contentByte[i]);
            }
        }
    }

    /**
     * 添加二维码
     */
    @Override
    public boolean addQrCode(String content, int width, int height) {
        if (!"0".equalsIgnoreCase(status)) {
            return false;
        }

        // Built in a local list that shadows the field, so a failed encode leaves the queued job
        // unchanged; the list is appended only at the end.
        List<Byte> buffer = new ArrayList<Byte>();

        // Three bytes written once before the image. The same array is then reused as the
        // three-byte buffer for each 24-dot column.
        byte[] data = new byte[] { 0x1B, 0x33, 0 };

        BufferedImage bmp;

        try {
            bmp = getQrCode(content, width, height);

            for (int i = 0; i < data.length; i++) {
                buffer.add(data[i]);
            }

            data[0] = 0;
            data[1] = 0;
            data[2] = 0;

            byte[] mlCmd = new byte[] { 0x1b, 0x5c, 0x10, 0x00 };
            byte[] escBmp = new byte[] { 0x1B, 0x2A, 0x00, 0x00, 0x00 };

            escBmp[2] = 0x21;// m 表示打印模式的参数，k 表示图像数据的字节数。k 的范围在 0～255 之间
            escBmp[3] = (byte) (bmp.getWidth() % 256);// k1 表示图像数据横向的点数。大于 255 时，要改变 k1。
            // High byte of the width. For a 300-dot image the pair is 44 and 1, since 1 × 256 + 44
            // = 300.
            escBmp[4] = (byte) (bmp.getWidth() / 256);

            // One band per 24 rows, plus one. Height 200 gives 9 bands, the last covering rows 192
            // to 199 with the rest left blank; height 240 gives 11 bands, the last entirely blank.
            for (int j = 0; j < (bmp.getHeight() / 24) + 1; j++) {
                for (int k = 0; k < mlCmd.length; k++) {
                    buffer.add(mlCmd[k]);
                }

                for (int k = 0; k < escBmp.length; k++) {
                    buffer.add(escBmp[k]);
                }

                // Each image column becomes three bytes holding 24 vertical dots, from top to
                // bottom.
                for (int x = 0; x < bmp.getWidth(); x++) {
                    for (int kk = 0; kk < 24; kk++) {
                        // Rows below the image in the last band keep their bits at zero.
                        if ((j * 24) + kk < bmp.getHeight()) {
                            int pixelColor = bmp.getRGB(x, (j * 24) + kk);
                            // getRGB on a TYPE_INT_RGB image returns -1 only for pure white, so
                            // any other color prints a dot.
                            if (pixelColor != -1) {
                                // Row kk sets bit 7 - kk % 8 of byte kk / 8, so row 0 is the top
                                // bit of the first byte and row 23 the lowest bit of the third.
                                // The bits never overlap, so += acts as OR.
                                data[kk / 8] += (byte) (128 >> (kk % 8));
                            }
                        }
                    }

                    for (int k = 0; k < data.length; k++) {
                        buffer.add(data[k]);
                    }
                    // Cleared after each column so its dots do not carry into the next column.
                    data[0] = 0;
                    data[1] = 0;
                    data[2] = 0;
                }

                // Closes the band so that the next band prints on a new line.
                byte[] byte_send1 = new byte[] { 0x0A };
                for (int k = 0; k < byte_send1.length; k++) {
                    buffer.add(byte_send1[k]);
                }
            }
        } catch (Exception e) {
            LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
            // Any failure, including a WriterException from getQrCode, adds nothing to the job and
            // returns false.
            return false;
        }

        this.buffer.addAll(buffer);
        return true;
    }

    /**
     * 获得二维码图片
     * @param content 文本
     * @param width 宽度
     * @param height 高度
     * @return 图片
     * @throws WriterException
     */
    private BufferedImage getQrCode(String content, int width, int height) throws WriterException {
        // 定义二维码参数
        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        // Lowest error-correction level, UTF-8 content and a one-module quiet zone.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);

        BitMatrix bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        // The image is exactly width by height, and each matrix cell read here becomes either
        // black or white.
        BufferedImage bmp = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bmp.setRGB(x, y, bitMatrix.get(x, y) ? Color.BLACK.getRGB() : Color.WHITE.getRGB());
            }
        }

        return bmp;
    }

    /**
     * 打印缓存的文本及二维码内容
     */
    @Override
    public String print() {
        if ("0".equalsIgnoreCase(status)) {
            // Kept only if flattening fails; otherwise send() replaces it with "0" or "4".
            String result = "4";
            byte[] byte_send = { 0x1B, 0x64, 0x05, 0x0A, 0x0D, 0x0A, 0x0D, 0x0A, 0x0D, 0x0A, 0x0D, 0x1B, 0x6D };
            try {
                for (int i = 0; i < byte_send.length; i++) {
                    buffer.add(byte_send[i]);
                }

                // The whole job goes out in one write. A send failure returns "4", but the buffer
                // is still reset below, so the job is discarded either way.
                result = send(listTobyte(buffer));

                init();
            } catch (IOException e) {
                LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
                result = "4";
            }

            return result;
        } else {
            return status;
        }
    }

    /**
     * Unboxes the list in order. A null list returns null, which send() treats like an empty one.
     */
    private byte[] listTobyte(List<Byte> list) throws IOException {
        if (list == null) {
            return null;
        }

        byte[] bytes = new byte[list.size()];
        int i = 0;
        Iterator<Byte> iterator = list.iterator();
        while (iterator.hasNext()) {
            bytes[i++] = iterator.next();
        }

        return bytes;
    }

    /**
     * 串口初始化
     */
    public String open() {
        String baudRate;
        String port;

        Properties props = System.getProperties();
        // Reads the JVM data model. If the property is absent this becomes the text "null", which
        // passes the check.
        String bits = String.valueOf(props.get("sun.arch.data.model"));// 获取数据类型 32/64

        if ("64".equalsIgnoreCase(bits)) {
            // No port is opened, and status "5" is kept, so the add and print methods stay
            // inactive.
            status = "5";
            return status;
        }

        port = userCommPort;
        baudRate = userBaudRate;

        // A port name is required. A name starting with COM also needs a baud rate, while other
        // names may leave it null.
        if (port == null || (port.startsWith("COM") && baudRate == null)) {
            status = "3";
            return status;
        }

        // When status is already "0", it is returned as is without reopening.
        if (!"0".equalsIgnoreCase(status)) {
            status = null;

            try {
                try {
                    commPort = super.open(port);
                } catch (UnsupportedCommOperationException e) {
                    status = "3";
                } catch (PortInUseException e) {
                    status = "2";
                }

                if (commPort != null) {
                    try {
                        // Only COM names get serial parameters; other ports are used as opened.
                        if (port.startsWith("COM")) {
                            SerialPort serialPort = (SerialPort) commPort;
                            // A non-numeric rate throws NumberFormatException here. Both that and
                            // unsupported parameters end as status "3".
                            serialPort.setSerialPortParams(Integer.parseInt(baudRate), SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
                        }
                        // Starts a fresh job buffer before the port is marked ready.
                        init();
                        status = "0";
                    } catch (UnsupportedCommOperationException e) {
                        status = "3";
                    } catch (NumberFormatException e) {
                        status = "3";
                    }
                } else {
                    if (status == null) {
                        status = "1";
                    }
                }
            } catch (Exception e) {
                LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
                status = "3";
            }
            // a port that opened but could not be set up is released
            if (!"0".equals(status) && commPort != null) {
                super.close(commPort);
                commPort = null;
            }
        }

        return status;
    }

    /**
     * 关闭串口
     */
    public void close() {
        // Only a ready port is released. Any other status is left as it is, and the next open()
        // tries again.
        if ("0".equalsIgnoreCase(status)) {
            super.close(commPort);
            commPort = null;
            // A null status keeps the add and print methods inactive until the next successful
            // open().
            status = null;
        }
    }

    /**
     * 发送打印命令data
     * @param data
     * @return 是否成功
     */
    @Override
    public String sendCommand(String data) {
        if ("0".equalsIgnoreCase(status)) {
            if (data == null) {
                return "4";
            }

            // Expects comma-separated decimal integers such as "27,64", which give bytes 27 and
            // 64. Each value is cast to a byte, so 200 becomes -56. A blank or padded item such as
            // " 64" throws NumberFormatException out of this method.
            String[] array = data.split(",");
            byte[] byte_array = new byte[array.length];
            for (int i = 0; i < array.length; i++) {
                byte_array[i] = (byte) Integer.parseInt(array[i]);
            }
            return send(byte_array);
        } else {
            return status;
        }
    }

    /**
     * 串口发送
     * @param byte_send 数据
     * @return 是否成功
     */
    private String send(byte[] byte_send) {
        // Null or empty data returns "4" without touching the port.
        if (byte_send != null && byte_send.length > 0) {
            OutputStream outputStream = null;
            try {
                outputStream = commPort.getOutputStream();

                // A length that is a multiple of 8 gets one extra 0x20 byte: 16 bytes go out as
                // 17, while 15 go out unchanged.
                if ((byte_send.length % 8) == 0) {
                    byte[] tmp = Arrays.copyOf(byte_send, (byte_send.length + 1));
                    tmp[byte_send.length] = 0x20;
                    outputStream.write(tmp, 0, tmp.length);
                } else {
                    outputStream.write(byte_send, 0, byte_send.length);
                }

                outputStream.flush();
            } catch (Exception e) {
                LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
                // Returns "4" after the finally block has closed the stream.
                return "4";
            } finally {
                if (outputStream != null) {
                    try {
                        // The stream is closed after every send, and getOutputStream() is called
                        // again on the next one.
                        outputStream.close();
                    } catch (IOException e) {
                        LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
                    }
                }
            }

            return "0";
        } else {
            return "4";
        }
    }

    /**
     * 添加条形码
     * @param content 条形码数据
     */
    @Override
    public void addBarCode(String content) {
        if ("0".equalsIgnoreCase(status) && content != null) {
            byte[] contentByte = content.getBytes();
            // The length byte counts content.length() plus the two bytes 0x7B and 0x42 that come
            // before the data; for "12345" it is 7.
            byte[] byte_send = new byte[] { 0x1D, 0x77, 0x02, 0x1D, 0x6B, 0x49, (byte) (content.length() + 2), 0x7B, 0x42 };
            for (int i = 0; i < byte_send.length; i++) {
                buffer.add(byte_send[i]);
            }

            for (int i = 0; i < contentByte.length; i++) {
                buffer.add(contentByte[i]);
            }
        }
    }
}
