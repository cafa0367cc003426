package com.hd123.dpos.nbs.util;

import com.teamdev.jxbrowser.chromium.JSFunction;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One page callback per custom event name.
 */
public class CustomEventUtils {

    /** Event of each scale reading (AB-1560). */
    public static final String SCALES = "scales";

    private static final Map<String, JSFunction> listeners = new ConcurrentHashMap<String, JSFunction>();

    public static void addCustomEventListener(String event, JSFunction callback) {
        // Only one callback per event: registering the same event again replaces the earlier
        // callback.
        listeners.put(event, callback);
    }

    public static void removeCustomEventListener(String event) {
        listeners.remove(event);
    }

    /**
     * Invokes the event's callback with param; nothing when none is registered.
     */
    public static void dispatchCustomEvent(String event, Object param) {
        JSFunction callback = listeners.get(event);
        if (callback != null) {
            // The callback runs with itself as "this" and param as its only argument.
            callback.invoke(callback.asObject(), param);
        }
    }
}
