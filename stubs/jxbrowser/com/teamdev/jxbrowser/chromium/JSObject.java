// Stand-in for the JxBrowser class of the same name (the embedded Chromium library is not available here).
package com.teamdev.jxbrowser.chromium;

import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;
import java.util.Map;

/** A script object: its properties live in a map. */
public class JSObject extends JSValue {
    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public JSObject() {
        super(null);
    }

    public synchronized boolean setProperty(String name, Object value) {
        properties.put(name, value);
        return true;
    }

    /** A stored JSValue comes back as is, any other value wrapped; a missing one is undefined. */
    public synchronized JSValue getProperty(String name) {
        if (!properties.containsKey(name)) {
            return JSValue.undefined();
        }
        return JSValue.wrap(properties.get(name));
    }

    public String toJSONString() {
        return JSON.toJSONString(toMap());
    }

    synchronized Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : properties.entrySet()) {
            Object v = e.getValue();
            if (v instanceof JSObject) {
                v = ((JSObject) v).toMap();
            } else if (v instanceof JSValue) {
                v = ((JSValue) v).asJavaObject();
            }
            map.put(e.getKey(), v);
        }
        return map;
    }

    @Override
    public boolean isNull() {
        return false;
    }

    @Override
    public JSObject asObject() {
        return this;
    }

    @Override
    public Object asJavaObject() {
        return this;
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
