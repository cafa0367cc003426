package com.hd123.dpos.nbs.offline;

import com.teamdev.jxbrowser.chromium.JSObject;

/**
 * 离线服务接口: the local offline server and the offline mode
 */
public interface OffLineService {

    /**
     * 启动离线服务 (and the network check thread)
     */
    void start();

    /**
     * 关闭离线服务
     */
    void stop();

    /**
     * 重启离线服务
     */
    void restart();

    /**
     * 是否离线
     */
    boolean isOffLine();

    /**
     * isOffLine() returns the last value set here.
     */
    void setIsOffLine(boolean isOffLine);

    /**
     * 离线服务已启动
     */
    boolean isOffLineStable();

    /**
     * 网络已恢复
     */
    boolean isNetworkStable();

    /**
     * 根据一个请求的结果计算网络状态
     */
    void calcNetworkStatus(boolean networkError, boolean requestError, boolean timeout,
            boolean slow);

    /**
     * Both ports are returned as configured text, not as numbers.
     */
    String getPort();

    String getHttpsPort();

    /**
     * 离线服务版本, "" when it does not answer
     */
    String getVersion();

    /**
     * POST to the local server; the reply, null on failure
     */
    String post(String path, String body);

    /**
     * Same as the String form, with the object sent as JSON text.
     */
    String post(String path, JSObject body);

    /**
     * 读取最低版本配置
     */
    void setMinimumVersion();

    /**
     * 最低版本, blank when any version is usable
     */
    String getMinimumVersion();

    /**
     * 不可用时重启离线服务
     */
    void checkOffLineStable();
}
