/*
 * Declares the browser and app operations offered to the rest of the program: storage items,
 * version strings, external URLs, the window title, reload, cleanup, DNS lookup, a network probe
 * and shutdown. init supplies the frame and browser that the window- and page-bound operations
 * use.
 */
package com.hd123.dpos.nbs.base;

import com.teamdev.jxbrowser.chromium.Browser;

import javax.swing.JFrame;

public interface BrowserService {

  public void setStorageItem(String key, String value);

  public String getStorageItem(String key);

  public void removeStorageItem(String key);

  public String getVersion();

  public void openUrl(String url);

  public void closeApp();

  public void setTitle(String dpos_version);

  public void reload();

  public String getBrowserVersion();

  public String getAppVersion();

  public String getRequestIpByHost(String host);

  public Object getChrome();

  public void cleanLog();

  public void cleanStorage();

  public void viewNetwork();

  public void init(JFrame frame, Browser browser);

  public void networkCheck();

}
