/*
 * Gives the page one object for browser-level actions. Every method forwards to the
 * BrowserServiceImpl singleton held in browserService and returns its result unchanged. init
 * passes the frame and browser to the service; the bridge keeps no state besides the service and
 * its own lazily created instance.
 */
package com.hd123.dpos.nbs.bridge;

import com.hd123.dpos.nbs.base.BrowserService;
import com.hd123.dpos.nbs.base.BrowserServiceImpl;
import com.teamdev.jxbrowser.chromium.Browser;

import javax.swing.JFrame;

/**
 * Facade over BrowserServiceImpl for the page's browser object; init hands the service its frame
 * and browser.
 */
public class BrowserBridge {
    /**
     * Fetched when the bridge is constructed, so the service singleton exists from the first
     * getInstance call onward.
     */
    private BrowserService browserService = BrowserServiceImpl.getInstance();
    private static BrowserBridge instance = null;

    /**
     * Creates the bridge on the first call and returns that same object afterwards.
     */
    public static final BrowserBridge getInstance() {
        if (instance == null) {
            instance = new BrowserBridge();
        }
        return instance;
    }

    public void init(JFrame frame, Browser browser) {
        // The frame and browser go to the service, not to fields here, so the service's other
        // methods see them.
        browserService.init(frame, browser);
    }

    public void setStorageItem(String key, String value) {
        browserService.setStorageItem(key, value);
    }

    public String getStorageItem(String key) {
        return browserService.getStorageItem(key);
    }

    public void removeStorageItem(String key) {
        browserService.removeStorageItem(key);
    }

    public String getVersion() {
        return browserService.getVersion();
    }

    public void openUrl(String url) {
        browserService.openUrl(url);
    }

    public void closeApp() {
        browserService.closeApp();
    }

    public void setTitle(String dpos_version) {
        // The argument is passed as is; the service decides how it becomes the title.
        browserService.setTitle(dpos_version);
    }

    public void reload() {
        browserService.reload();
    }

    public String getBrowserVersion() {
        return browserService.getBrowserVersion();
    }

    public String getAppVersion() {
        return browserService.getAppVersion();
    }

    public String getRequestIpByHost(String host) {
        // The host string is forwarded untouched, and the result's format is whatever the service
        // returns.
        return browserService.getRequestIpByHost(host);
    }

    public Object getChrome() {
        return browserService.getChrome();
    }

    public void cleanLog() {
        browserService.cleanLog();
    }

    public void cleanStorage() {
        browserService.cleanStorage();
    }

    public void viewNetwork() {
        browserService.viewNetwork();
    }
}
