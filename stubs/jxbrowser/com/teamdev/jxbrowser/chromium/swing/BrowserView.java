// Stand-in for the JxBrowser class of the same name (the embedded Chromium library is not available here).
package com.teamdev.jxbrowser.chromium.swing;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/** Renders no page: shows the URL loaded. */
public class BrowserView extends JPanel {
    private final Browser browser;
    private final JLabel label;

    public BrowserView(Browser browser) {
        super(new BorderLayout());
        this.browser = browser;
        this.label = new JLabel(browser.getURL(), SwingConstants.CENTER);
        add(label, BorderLayout.CENTER);
        setFocusable(true);
        browser.addLoadListener(new LoadAdapter() {
            @Override
            public void onFinishLoadingFrame(final FinishLoadingEvent event) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        label.setText(event.getValidatedURL());
                    }
                });
            }
        });
    }

    public Browser getBrowser() {
        return browser;
    }
}
