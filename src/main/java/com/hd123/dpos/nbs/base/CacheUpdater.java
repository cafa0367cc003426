/*
 * Clears the browser cache once after the app version changes. upgrade compares the current app
 * version with the one stored under VERSION_KEY; on a mismatch it logs, clears the cache and
 * stores the new version, so later starts skip the clear.
 */
package com.hd123.dpos.nbs.base;

import com.hd123.dpos.nbs.util.SingletonUtils;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.LoggerProvider;

import java.util.logging.Level;

/**
 * 版本升级后清除浏览器缓存
 */
public class CacheUpdater {

    /** storage key of the app version seen at the last start */
    private static final String VERSION_KEY = "dbrowser.cache.version";

    public void upgrade(Browser browser) {
        String version = BrowserServiceImpl.getInstance().getAppVersion();
        String last = SingletonUtils.getStorage().getItem(VERSION_KEY);
        // version is the receiver, so it must not be null. A stored value that is absent or
        // different, for example stored 1.2.0 against current 1.3.0, takes this branch.
        if (!version.equals(last)) {
            LoggerProvider.getBrowserLogger().log(Level.INFO,
                    "app version " + last + " -> " + version + ", clear cache");
            browser.getCacheStorage().clearCache();
            // The version is stored only after the clear, so if clearCache throws, the old value
            // stays and the clear happens again on the next start.
            SingletonUtils.getStorage().setItem(VERSION_KEY, version);
        }
    }
}
