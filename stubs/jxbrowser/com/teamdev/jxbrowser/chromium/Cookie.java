// Stand-in for the JxBrowser class of the same name (the embedded Chromium library is not available here).
package com.teamdev.jxbrowser.chromium;

public class Cookie {
}
