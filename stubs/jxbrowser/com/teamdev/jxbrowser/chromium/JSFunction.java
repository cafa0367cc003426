// Stand-in for the JxBrowser class of the same name (the embedded Chromium library is not available here).
package com.teamdev.jxbrowser.chromium;

import java.util.function.Function;

/** A script function played by a Java body (a test or example takes the page's part). */
public class JSFunction extends JSObject {
    private final Function<Object[], Object> body;

    public JSFunction(Function<Object[], Object> body) {
        this.body = body;
    }

    /**
     * Ignores thisObject; JxBrowser runs the function with it as this.
     */
    public JSValue invoke(JSObject thisObject, Object... args) {
        return JSValue.wrap(body.apply(args));
    }

    @Override
    public JSFunction asFunction() {
        return this;
    }

    @Override
    public String toString() {
        return "function";
    }
}
