/*
 * Keeps one lightweight browser in its own context under the temp directory's debugBrowser folder,
 * created on first getInstance call. It is used to load a remote-debugging URL. initDebugger shows
 * that browser in an 800x600 Swing window. toImage loads the URL with no window and then waits two
 * seconds. Both methods drive the same browser, so each call navigates the one page.
 */
package com.hd123.dpos.dbrowser.util;

import com.hd123.dpos.nbs.util.ImageUtils;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserContext;
import com.teamdev.jxbrowser.chromium.BrowserContextParams;
import com.teamdev.jxbrowser.chromium.BrowserType;
import com.teamdev.jxbrowser.chromium.Callback;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.BorderLayout;
import java.util.logging.Level;

import javax.swing.JFrame;

public class DebugUtils {

	private BrowserContext browserContext = new BrowserContext(
			new BrowserContextParams((System.getProperty("java.io.tmpdir") + "/debugBrowser")));

	private Browser debugBrowser = new Browser(BrowserType.LIGHTWEIGHT, browserContext);

	private static class SingletonHolder {
		private static final DebugUtils INSTANCE = new DebugUtils();
	}

	public static final DebugUtils getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public void initDebugger(String name, String remoteDebuggingURL) {

		// The view ties the lightweight browser to a Swing component that can be added to the
		// frame.
		final BrowserView view = new BrowserView(debugBrowser);

		final JFrame frame = new JFrame(name);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.add(view, BorderLayout.CENTER);
		frame.setSize(800, 600);
		frame.setLocationRelativeTo(null);
		frame.setIconImage(ImageUtils.getIcon("qianfan32.png").getImage());
		frame.setVisible(true);
		// Called after setLocationRelativeTo, so the window ends at 1000,100 rather than centered.
		frame.setLocation(1000, 100);
		debugBrowser.setSize(800, 600);
		// Runs the callback and blocks until the main frame finishes loading the URL.
		Browser.invokeAndWaitFinishLoadingMainFrame(debugBrowser, new Callback<Browser>() {
			public void invoke(Browser invBrowser) {
				invBrowser.loadURL(remoteDebuggingURL);
			}
		});
	}

	public void toImage(String remoteDebuggingURL) {
		// The view is created but not kept; the browser is still sized and loaded below.
		new BrowserView(debugBrowser);
		debugBrowser.setSize(800, 600);
		try {
			Browser.invokeAndWaitFinishLoadingMainFrame(debugBrowser, new Callback<Browser>() {
				public void invoke(Browser invBrowser) {
					invBrowser.loadURL(remoteDebuggingURL);
				}
			});

			// Gives the loaded page two more seconds after the main frame finishes; failures are
			// logged and an alert is raised in the debug browser.
			Thread.sleep(2000);
		} catch (Exception e1) {
			LoggerProvider.getBrowserLogger().log(Level.SEVERE, e1.getMessage(), e1);
			debugBrowser.executeJavaScript("alert('error')");
		}
	}
}
