/*
 * Lets the page start, check and talk to a local offline service through the shared
 * OffLineService, reporting results as JS objects with code and msg built from the browser set by
 * init, so init must run before open, checkVersion or appInfo. Slow calls run on daemon threads
 * and answer through a JSFunction. open sets the offline flag only when the service is up and the
 * network is still down, and makes no callback at all once the network is back.
 */
package com.hd123.dpos.nbs.bridge;

import com.hd123.dpos.nbs.offline.OffLineService;
import com.hd123.dpos.nbs.offline.OffLineServiceImpl;
import com.hd123.dpos.nbs.util.SingletonUtils;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.JSFunction;
import com.teamdev.jxbrowser.chromium.JSObject;

public class OffLineBridge {
    private OffLineService offLineService = OffLineServiceImpl.getInstance();
    /**
     * Supplies the JS context for result objects; it is null until init is called.
     */
    private Browser browser;
    private static OffLineBridge instance = null;

    public static final OffLineBridge getInstance() {
        if (instance == null) {
            instance = new OffLineBridge();
        }
        return instance;
    }

    public void init(Browser browser) {
        this.browser = browser;
    }

    /**
     * 启动离线服务
     */
    public void open(JSFunction func) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Three results can reach the callback: code 0 for a usable version, 1 for an
                // upgrade needed, 2 for a start timeout; a recovered network at any check ends the
                // thread silently.
                JSObject result = browser.getJSContext().createObject();
                if (offLineService.isOffLineStable()) {
                    // 离线端口已启动
                    // 离线版本检测
                    result = canUseOffLineService(result);
                    if (offLineService.isNetworkStable()) {
                        // 网络恢复 
                        return;
                    }
                    // 断网
                    offLineService.setIsOffLine(true);
                } else {
                    // 离线端口未启动
                    offLineService.restart();
                    // Polls at most 60 times with 1.5 s sleeps, about 90 seconds, stopping early
                    // when the service comes up or the network recovers; an interrupt only skips
                    // to the next poll.
                    int tot = 0;
                    while (!offLineService.isOffLineStable() && tot++ < 60) {
                        try {
                            if (offLineService.isNetworkStable()) {
                                return; // 网络恢复中断
                            }
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            // ignore
                        }
                    }
                    if (offLineService.isOffLineStable()) {
                        // 离线端口已启动
                        result = canUseOffLineService(result);
                        if (offLineService.isNetworkStable()) {
                            // 网络恢复 
                            return;
                        }
                        // Offline mode is marked only once the service is up and the network is
                        // still down.
                        offLineService.setIsOffLine(true);
                    } else {
                        // 离线端口未启动
                        result.setProperty("code", 2);
                        result.setProperty("msg", "离线服务启动超时");
                    }
                }
                // This final check also covers the timeout branch, so code 2 is not reported if
                // the network returned during the wait; a flag set just before stays set.
                if(offLineService.isNetworkStable()){
                    // 网络恢复 
                    return; 
                }
                func.invoke(func.asObject(), result);
            }
        };
        // 设置为非用户线程
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * 离线版本检测
     */
    public void checkVersion(JSFunction func) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                JSObject result = browser.getJSContext().createObject();
                result = canUseOffLineService(result);
                func.invoke(func.asObject(), result);
            }
        };
        // 设置为非用户线程
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Writes code 0 with an empty msg, or code 1 with an upgrade message, into the given object
     * and returns that same object.
     */
    private JSObject canUseOffLineService(JSObject result) {
        if (canUseOffLineService()) {
            // 版本可用
            result.setProperty("code", 0);
            result.setProperty("msg", "");
        } else {
            // 版本不可用
            result.setProperty("code", 1);
            result.setProperty("msg", "请升级千帆掌柜版本");
        }
        return result;
    }

    /**
     * 版本可用: the local server's version is at least the minimum version (blank: any version)
     */
    public boolean canUseOffLineService() {
        // The minimum is trimmed first, so a minimum of only spaces also allows any version.
        String minimum = offLineService.getMinimumVersion();
        return minimum == null || minimum.trim().isEmpty()
                || SingletonUtils.compareVersion(offLineService.getVersion(), minimum) >= 0;
    }

    /**
     * 关闭离线服务
     */
    public void close() {
        // Only clears the offline flag through the service.
        offLineService.setIsOffLine(false);
    }

    /**
     * 更新离线中enterShop
     * 
     * @param request
     *            门店信息
     * @param callback
     *            回调函数,返回格式
     *            {"code":0,"msg":"..."},code:0表示成功,1表示失败
     */
    public void appInfo(String request, JSFunction callback) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // 等待离线端口启用
                int tot = 0;
                while (!offLineService.isOffLineStable() && tot++ < 60) {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }

                JSObject result = browser.getJSContext().createObject();
                String msg = offLineService.post("/shopInfo/enterShop", request);
                // Only a null reply counts as failure; any non-null reply is passed back as code 0
                // with the reply text as msg.
                if (msg == null) {
                    // 访问失败
                    result.setProperty("code", 1);
                    result.setProperty("msg", "离线服务访问超时");
                } else {
                    // 访问成功
                    result.setProperty("code", 0);
                    result.setProperty("msg", msg);
                }

                // The callback is optional: the one-argument overload passes null, and a JS null
                // function is skipped too.
                if (callback != null && !callback.isNull()) {
                    callback.invoke(callback.asObject(), result);
                }
            }
        };
        // 设置为非用户线程
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * 更新离线中enterShop
     * 
     * @param object
     *            门店信息
     */
    public void appInfo(String object) {
        appInfo(object, null);
    }
    
    public void post(String url, JSObject object, JSFunction callback){
        Thread thread = new Thread() {
            @Override
            public void run() {
                // The raw reply of post, possibly null, goes to the callback; unlike appInfo there
                // is no wait for the service.
                callback.invoke(callback.asObject(), offLineService.post(url, object));
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * 重启
     */
    public void restart() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // The caller gets no result; isOffLineStable can be polled afterwards.
                offLineService.restart();
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * 是否离线 Online: false OFFLINE: true
     */
    public boolean isOffLine() {
        return offLineService.isOffLine();
    }

    /**
     * 离线服务启动状态 已启动：true 未启动：false
     * 
     * @return
     */
    public boolean isOffLineStable() {
        return offLineService.isOffLineStable();
    }

    /**
     * 网络恢复状态 恢复中：true 未恢复：false
     * 
     * @return
     */
    public boolean isNetworkStable() {
        return offLineService.isNetworkStable();
    }

    /**
     * 版本
     */
    public String getVersion() {
        return offLineService.getVersion();
    }

    /**
     * 端口号
     */
    public String getPort() {
        return offLineService.getPort();
    }
}
