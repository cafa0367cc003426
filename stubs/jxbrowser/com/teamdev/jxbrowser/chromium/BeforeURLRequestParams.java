// Stand-in for the JxBrowser class of the same name (the embedded Chromium library is not available here).
package com.teamdev.jxbrowser.chromium;

public class BeforeURLRequestParams {
    private final long requestId;
    private String url;

    public BeforeURLRequestParams(long requestId, String url) {
        this.requestId = requestId;
        this.url = url;
    }

    public long getRequestId() {
        return requestId;
    }

    public String getURL() {
        return url;
    }

    /** Redirects the request: the new URL is what gets fetched. */
    public void setURL(String url) {
        this.url = url;
    }
}
