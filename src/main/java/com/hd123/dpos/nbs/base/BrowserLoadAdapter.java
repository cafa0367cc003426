/*
 * Watches main-frame loads in a JxBrowser browser and switches the window between the page and a
 * local error screen. When a load starts, it may show the shared loading screen. When a load
 * finishes, it removes any content-pane component named "errorbrowser", puts the browser view in
 * the centre, hides the loading screen and shows the frame. When a load of one of the app's entry
 * pages fails, it loads local error HTML instead. The static SHOW_DIALOG flag gates the loading
 * dialog and is shared by all instances.
 */
package com.hd123.dpos.nbs.base;

import com.hd123.dpos.nbs.swing.LoadingScreen;
import com.hd123.dpos.nbs.util.LocalHtmlUtils;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.events.StartLoadingEvent;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JFrame;

public class BrowserLoadAdapter extends LoadAdapter {

  /**
   * A content-pane component with this name counts as an error view, and it is removed once a real
   * page finishes loading in the main frame.
   */
  private static String ERROR_BROWSER_NAME = "errorbrowser";

  private static Boolean SHOW_DIALOG = false;

  private Browser browser;
  private JFrame frame;
  private BrowserView view;
  private LoadingScreen loadingScreen;

  public BrowserLoadAdapter(Browser browser, JFrame frame, BrowserView view) {

    this.browser = browser;
    this.frame = frame;
    this.view = view;

    this.loadingScreen = LoadingScreen.getInstance();
  }

  @Override
  public void onStartLoadingFrame(StartLoadingEvent event) {

    // Error pages and subframe loads are skipped, so only a real main-page navigation can raise
    // the loading dialog.
    if (!event.isErrorPage() && event.isMainFrame()) {
      if (SHOW_DIALOG) {
        loadingScreen.showDialog(true);
      }
    }
  }

  @Override
  public void onFinishLoadingFrame(FinishLoadingEvent event) {

    if (event.isMainFrame()) {
      // Chromium's internal error pages load from a chromewebdata URL; for those the view is not
      // re-added, but the loading screen is still hidden and the frame is still shown.
      if (!event.getValidatedURL().contains("chromewebdata")) {
        Container container = frame.getContentPane();
        for (int i = 0; i < container.getComponentCount(); i++) {
          Component component = container.getComponent(i);
          if (ERROR_BROWSER_NAME.equals(component.getName())) {
            frame.getContentPane().remove(component);
            SHOW_DIALOG = false;
          }
        }
        // With BorderLayout, adding to CENTER replaces whatever component held that region, such
        // as a removed error view.
        frame.add(view, BorderLayout.CENTER);
      }
      loadingScreen.showDialog(false);
      frame.setVisible(true);
    }

  }

  @Override
  public void onFailLoadingFrame(FailLoadingEvent event) {

    if (event.isMainFrame()) {
      String url = event.getValidatedURL();
      if (url.replaceAll("/", "").toLowerCase().endsWith("dpos-auth-web")
          || url.replaceAll("/", "").toLowerCase().endsWith("dpos-auth-webindex.html")
          || url.replaceAll("/", "").toLowerCase().endsWith("dpos-web")
          || url.replaceAll("/", "").toLowerCase().endsWith("dpos-webindex.html")
          || url.replaceAll("/", "").toLowerCase().endsWith("lionindex.html")
          || (url.contains("?")
              && (url.substring(0, url.indexOf("?")).replaceAll("/", "").toLowerCase()
                  .endsWith("dpos-auth-web")
                  || url.substring(0, url.indexOf("?")).replaceAll("/", "").toLowerCase()
                      .endsWith("dpos-auth-webindex.html")
                  || url.substring(0, url.indexOf("?")).replaceAll("/", "").toLowerCase()
                      .endsWith("dpos-web")
                  || url.substring(0, url.indexOf("?")).replaceAll("/", "").toLowerCase()
                      .endsWith("dpos-webindex.html")
                  || url.substring(0, url.indexOf("?")).replaceAll("/", "").toLowerCase()
                      .endsWith("lionindex.html")))
          || (url.contains("#") && url.substring(0, url.indexOf("#")).replaceAll("/", "")
              .toLowerCase().endsWith("lionindex.html"))) {
        // The loading dialog is hidden and the flag is cleared before the error HTML replaces the
        // page, so no dialog stays over the error screen.
        loadingScreen.showDialog(false);
        SHOW_DIALOG = false;
        browser.loadHTML(LocalHtmlUtils.getErrorHtml());
        frame.setVisible(true);
      }
    }

  }
}
