/*
 * Finds a serial or parallel port by exact name and opens it. It also holds the port name, baud
 * rate and open flag that subclasses read; the printer subclass tracks readiness with its own
 * status instead of isOpen.
 */
package com.hd123.dpos.nbs.device;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.UnsupportedCommOperationException;

import java.util.Enumeration;

/**
 * 串口服务类
 */
public abstract class RxtxService extends DeviceService {

    private CommPort commPort = null;
    private CommPortIdentifier portId;

    protected String userCommPort = null; //设置扫描串口
    protected String userBaudRate = null; //设置波特率
    protected boolean isOpen = false;// 串口是否打开

    /**
     * 串口是否已经打开
     * 
     * @return
     */
    public boolean isOpen() {
        return isOpen;
    }

    /**
     * 开启串口
     * 
     * @param port 端口
     * @return 串口或者空
     * @throws UnsupportedCommOperationException 串口操作类型错误
     * @throws PortInUseException 端口占用
     */
    public CommPort open(String port) throws UnsupportedCommOperationException, PortInUseException {
        portId = null;
        commPort = null;

        // Returns null when no port of either type matches. A PortInUseException from the open
        // call passes up to the caller.
        Enumeration portList = CommPortIdentifier.getPortIdentifiers();
        while (portList.hasMoreElements()) {
            CommPortIdentifier temp = (CommPortIdentifier) portList.nextElement();
            if (temp.getPortType() == CommPortIdentifier.PORT_SERIAL || temp.getPortType() == CommPortIdentifier.PORT_PARALLEL) {
                if (temp.getName().equals(port)) {
                    portId = temp;
                    break;
                }
            }
        }

        if (portId != null) {
            // Opens under the owner name "My" plus the port name, waiting up to 10000 ms for
            // another owner to release the port.
            commPort = portId.open("My" + port, 10000);
        }

        return commPort;
    }

    /**
     * 关闭串口
     */
    public void close(CommPort serialPort) {
        if (serialPort != null) {
            serialPort.close();
            // A null port is ignored.
            portId = null;
            System.gc();
        }
    }

    /**
     * 设置串口端口及波特率
     * @param port 端口
     * @param rate 波特率
     */
    public void setPort(String port, String rate) {
        // The rate is stored even when port is null.
        this.userBaudRate = rate;
        setPort(port);
    }

    /**
     * 设置串口端口
     * @param port 端口
     */
    public void setPort(String port) {
        this.userCommPort = port;
    }
}
