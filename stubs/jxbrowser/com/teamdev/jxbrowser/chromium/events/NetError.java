// Stand-in for the JxBrowser enum of the same name (the embedded Chromium library is not available here).
package com.teamdev.jxbrowser.chromium.events;

/**
 * Only a few of Chromium's network error codes.
 */
public enum NetError {
    FAILED, FILE_NOT_FOUND, TIMED_OUT, CONNECTION_REFUSED, NAME_NOT_RESOLVED
}
