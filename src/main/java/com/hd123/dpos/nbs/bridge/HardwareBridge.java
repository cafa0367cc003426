/*
 * Gives the page machine code lookups from the shared HardwareService, and changes the local time
 * on a background daemon thread. After the time change it reloads the browser through
 * BrowserBridge, so the caller returns at once without waiting.
 */
package com.hd123.dpos.nbs.bridge;

import com.hd123.dpos.nbs.base.HardwareService;
import com.hd123.dpos.nbs.base.HardwareServiceImpl;

public class HardwareBridge {
    private HardwareService hardwareService = HardwareServiceImpl.getInstance();
    private static HardwareBridge instance = null;

    public static final HardwareBridge getInstance() {
        if (instance == null){
            instance  = new HardwareBridge();
        }
        return instance;
    }

    public String getNewMachineCode(){
        return hardwareService.getNewMachineCode();
    }

    public String getMachineCode() {
        return hardwareService.getMachineCode();
    }

    public void modifyLocalTime(){
        // The reload runs only after modifyLocalTime returns, so the page starts again under the
        // new system time.
        Thread thread = new Thread() {
            @Override
            public void run() {
                // 修改系统本地时间
                hardwareService.modifyLocalTime();
                // 刷新当前应用
                BrowserBridge.getInstance().reload();
            }
        };
        thread.setDaemon(Boolean.TRUE);
        thread.start();

    }
}
