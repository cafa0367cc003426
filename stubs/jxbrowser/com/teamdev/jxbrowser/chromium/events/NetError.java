// Stand-in for the JxBrowser enum of the same name (the embedded Chromium library is not available here).
package com.teamdev.jxbrowser.chromium.events;

public enum NetError {
    FAILED(-2), FILE_NOT_FOUND(-6), TIMED_OUT(-7), CONNECTION_REFUSED(-102), NAME_NOT_RESOLVED(-105);

    private final int errorCode;

    NetError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
