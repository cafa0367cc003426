// Stand-in for com.install4j.api.windows.SpecialFolder of the install4j installer runtime (not available here).
package com.install4j.api.windows;

public enum SpecialFolder {
    LOCAL_APPDATA
}
