/*
 * Exposes one shared object whose methods pass custom event listening, removal and dispatch
 * straight to CustomEventUtils, so a page holding it can register a JSFunction for a named event
 * and fire events with a parameter.
 */
package com.hd123.dpos.nbs.bridge;

import com.hd123.dpos.nbs.util.CustomEventUtils;
import com.teamdev.jxbrowser.chromium.JSFunction;

public class CustomEventBridge {
    private static CustomEventBridge instance = null;

    /**
     * Creates the shared instance on the first call; every later call returns that same object.
     */
    public static final CustomEventBridge getInstance() {
        if (instance == null) {
            instance = new CustomEventBridge();
        }
        return instance;
    }
    
    /**
     * 添加自定义事件监听
     */
    public void addCustomEventListener(String event, JSFunction callback) {
        CustomEventUtils.addCustomEventListener(event, callback);
    }

    /**
     * 去除自定义事件监听
     */
    public void removeCustomEventListener(String event) {
        CustomEventUtils.removeCustomEventListener(event);
    }

    /**
     * 分发自定义事件
     */
    public void dispatchCustomEvent(String event, Object param) {
        CustomEventUtils.dispatchCustomEvent(event, param);
    }
}
