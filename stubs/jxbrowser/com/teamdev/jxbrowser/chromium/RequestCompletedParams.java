// Stand-in for the JxBrowser class of the same name (the embedded Chromium library is not available here).
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.NetError;

public class RequestCompletedParams {
    private final long requestId;
    private final String url;
    private final int responseCode;
    private final NetError errorCode;

    public RequestCompletedParams(long requestId, String url, int responseCode, NetError errorCode) {
        this.requestId = requestId;
        this.url = url;
        this.responseCode = responseCode;
        this.errorCode = errorCode;
    }

    public long getRequestId() {
        return requestId;
    }

    public String getURL() {
        return url;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /** null when the request succeeded. */
    public NetError getErrorCode() {
        return errorCode;
    }
}
