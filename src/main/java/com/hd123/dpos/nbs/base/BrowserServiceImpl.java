/*
 * Lazily created singleton that carries out the browser service. init must run first, because
 * setTitle, reload and getChrome use the stored frame and browser without null checks. Storage
 * calls go to a shared store from SingletonUtils, and version lookups are cached in static fields.
 * closeApp flushes logging and closes the device and offline services before it ends the JVM. The
 * cleanup methods delete plain files under the Chromium data directory's log and tmp folders.
 */
package com.hd123.dpos.nbs.base;

import com.hd123.dpos.nbs.device.LedServiceImpl;
import com.hd123.dpos.nbs.device.ScalesServiceImpl;
import com.hd123.dpos.nbs.dns.DnsService;
import com.hd123.dpos.nbs.log.UploadLogAppender;
import com.hd123.dpos.nbs.offline.OffLineServiceImpl;
import com.hd123.dpos.nbs.swing.TabBrowserView;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.hd123.dpos.nbs.util.SingletonUtils;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.Callback;
import com.teamdev.jxbrowser.chromium.JSObject;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.ProductInfo;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;

import javax.swing.JFrame;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;

public class BrowserServiceImpl implements BrowserService {

  private JFrame frame;
  private Browser browser;

  private static BrowserService instance = null;
  private static String BROWSERVERSION = null;
  private static String APPVERSION = null;
  private static String NETWORKTOOLHTML = "http://download.tools.example/tools/tools.html";

  public static final BrowserService getInstance() {

    if (instance == null) {
      instance = new BrowserServiceImpl();
    }

    return instance;
  }

  @Override
  public void init(JFrame frame, Browser browser) {

    this.frame = frame;
    this.browser = browser;
  }

  @Override
  public void setStorageItem(String key, String value) {

    SingletonUtils.getStorage().setItem(key, value);
  }

  @Override
  public String getStorageItem(String key) {

    return SingletonUtils.getStorage().getItem(key);
  }

  @Override
  public void removeStorageItem(String key) {

    SingletonUtils.getStorage().removeItem(key);
  }

  @Override
  public String getVersion() {

    try {
      return SingletonUtils.getVersion();
    } catch (IOException e) {
      LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
      // An I/O failure is logged and turned into an empty string instead of being thrown.
      return "";
    }
  }

  @Override
  public void openUrl(String url) {

    URI uri;

    // A null URL is ignored; a malformed URI or a failed browse is logged, not thrown.
    if (url != null) {
      try {
        uri = new URI(url);
        Desktop.getDesktop().browse(uri);
      } catch (URISyntaxException | IOException e) {
        LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
      }
    }
  }

  @Override
  public void closeApp() {

    // The LOGSTASH appender is cast to UploadLogAppender and flushed first, so that buffered log
    // events are sent before the process ends.
    Appender appender = Logger.getLogger("com.hd123").getAppender("LOGSTASH");
    if (appender != null) {
      ((UploadLogAppender) appender).flush();
    }

    LodopServiceImpl.getInstance().close();
    OffLineServiceImpl.getInstance().stop();
    LedServiceImpl.getInstance().close();
    ScalesServiceImpl.getInstance().close();

    // System.exit does not return, so every service must be closed before this call.
    System.exit(0);
  }

  @Override
  public void setTitle(String dpos_version) {

    // A null version gives an empty suffix, so the title is just the full name.
    if (dpos_version == null) {
      dpos_version = "";
    }

    frame.setTitle(SingletonUtils.getFullName() + dpos_version);
  }

  @Override
  public void reload() {

    // The call blocks until the main frame finishes loading the default URL.
    Browser.invokeAndWaitFinishLoadingMainFrame(browser, new Callback<Browser>() {
      @Override
      public void invoke(Browser value) {

        value.loadURL(PropertiesUtils.defaultUrl());
      }
    });
  }

  @Override
  public String getBrowserVersion() {

    // The value is read once and kept in a static field shared by all callers.
    if (BROWSERVERSION == null) {
      BROWSERVERSION = ProductInfo.getVersion();
    }
    return BROWSERVERSION;
  }

  @Override
  public String getAppVersion() {

    if (APPVERSION == null) {
      try {
        APPVERSION = SingletonUtils.getAppVersion();
      } catch (IOException e) {
        LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage());
        // On failure an empty string is cached, so later calls return it without trying again.
        APPVERSION = "";
      }
    }

    return APPVERSION;
  }

  @Override
  public String getRequestIpByHost(String host) {

    return DnsService.getInstance().getIpByHost(host);
  }

  @Override
  public Object getChrome() {

    // Builds an object in the page's JavaScript context holding the app version and two flags set
    // to true; it needs the browser from init.
    JSObject obj = browser.getJSContext().createObject();
    obj.setProperty("version", getAppVersion());
    obj.setProperty("cors", Boolean.TRUE);
    obj.setProperty("ledView", Boolean.TRUE);
    return obj;
  }

  @Override
  public void cleanLog() {

    File file = new File(BrowserPreferences.getChromiumDir() + "/log");

    // Only plain files directly inside the folder are deleted; subfolders are kept, and failed
    // deletes are ignored.
    if (file.exists() && file.isDirectory()) {
      String[] tempList = file.list();
      File temp;

      for (String fileName : tempList) {
        temp = new File(file.getPath() + File.separator + fileName);
        if (temp.isFile()) {
          temp.delete();
        }
      }
    }
  }

  @Override
  public void cleanStorage() {

    // Each browser store is cleared only when the browser is set and that store is non-null. The
    // tmp files below are deleted either way.
    if (browser != null) {
      if (browser.getCacheStorage() != null) {
        browser.getCacheStorage().clearCache();
      }

      if (browser.getCookieStorage() != null) {
        browser.getCookieStorage().deleteAll();
      }

      if (browser.getSessionWebStorage() != null) {
        browser.getSessionWebStorage().clear();
      }

      if (browser.getLocalWebStorage() != null) {
        browser.getLocalWebStorage().clear();
      }
    }

    File file = new File(BrowserPreferences.getChromiumDir() + "/tmp");

    if (file.exists() && file.isDirectory()) {
      String[] tempList = file.list();
      File temp;

      for (String fileName : tempList) {
        temp = new File(file.getPath() + File.separator + fileName);
        if (temp.isFile()) {
          temp.delete();
        }
      }
    }
  }

  @Override
  public void viewNetwork() {

    // Opens a tab view on the network tool page.
    TabBrowserView.getInstance(NETWORKTOOLHTML);
  }

  @Override
  public void networkCheck() {

    if (browser != null) {
      // Sends a GET request from the page to an external site and does not read the response here.
      browser.executeJavaScript(
          "var ajax = new XMLHttpRequest();ajax.open('get','https://www.baidu.com');ajax.send();");
    }
  }
}
