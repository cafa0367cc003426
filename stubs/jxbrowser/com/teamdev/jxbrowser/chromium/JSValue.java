// Stand-in for the JxBrowser class of the same name (the embedded Chromium library is not available here).
package com.teamdev.jxbrowser.chromium;

/** Holds any value: null, undefined, a string, number or boolean, or a Java object set by the program. */
public class JSValue {
    private static final Object UNDEFINED = new Object();

    private final Object value;

    JSValue(Object value) {
        this.value = value;
    }

    static JSValue undefined() {
        return new JSValue(UNDEFINED);
    }

    static JSValue wrap(Object value) {
        return value instanceof JSValue ? (JSValue) value : new JSValue(value);
    }

    public boolean isNull() {
        return value == null;
    }

    public boolean isUndefined() {
        return value == UNDEFINED;
    }

    public String getStringValue() {
        return (String) value;
    }

    public double getNumberValue() {
        return ((Number) value).doubleValue();
    }

    public JSObject asObject() {
        throw new IllegalStateException("not a JSObject: " + this);
    }

    public JSFunction asFunction() {
        throw new IllegalStateException("not a JSFunction: " + this);
    }

    /** The Java object the value holds (a bridge object set on window comes back as is). */
    public Object asJavaObject() {
        return isUndefined() ? null : value;
    }

    @Override
    public String toString() {
        return isUndefined() ? "undefined" : String.valueOf(value);
    }
}
