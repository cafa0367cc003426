/*
 * Shows a full-screen Chromium browser on the secondary display device and pushes data into the
 * page it loads. open builds a browser on a shared context. When a secondary device exists, it
 * wraps the browser in an undecorated, always-on-top dialog sized to that screen and loads either
 * the given URL or a generated image page. After each main-frame load, and on each later
 * three-argument open while already open, updateData calls a named function on the page's dbrowser
 * object on the Swing event thread. close disposes the browser and dialog on that thread and
 * clears the open flag, so the next open rebuilds them.
 */
package com.hd123.dpos.nbs.device;

import com.hd123.dpos.nbs.JsBridge;
import com.hd123.dpos.nbs.base.BrowserKeyAdapter;
import com.hd123.dpos.nbs.swing.InnerFrame;
import com.hd123.dpos.nbs.util.ImageUtils;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.hd123.dpos.nbs.util.ScreenDeviceUtils;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserContext;
import com.teamdev.jxbrowser.chromium.BrowserContextParams;
import com.teamdev.jxbrowser.chromium.BrowserType;
import com.teamdev.jxbrowser.chromium.Callback;
import com.teamdev.jxbrowser.chromium.JSValue;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsDevice;

import javax.swing.BorderFactory;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * Holds one browser and one dialog at a time; the open flag stops a second pair from being built
 * until the task queued by close has run.
 */
public class SecondDisplayServiceImpl2 extends DeviceService implements SecondDisplayService2 {

    /**
     * Secondary screen chosen once at construction; when it is null, open still creates the
     * browser but builds no dialog, and updateData queues nothing.
     */
    private GraphicsDevice subdg = ScreenDeviceUtils.getInstance().defaultSubDevice();

    /**
     * Created on the first open and kept after close, so later browsers reuse the same data
     * directory under the system temp dir.
     */
    private BrowserContext browserContext = null;

    //setFullScreenWindow 参数，全屏幕
    private JDialog frame = null;

    /**
     * Replaced by initAllFrame with the frame that holds the browser view; showScreen sizes
     * whichever instance is current.
     */
    private InnerFrame videoFrame = new InnerFrame();

    private Browser videoBrowser;

    private JDesktopPane desktopPane;

    /**
     * Size of the dialog, read after it becomes the full-screen window; used for the inner frame
     * bounds and as the default image area in the generated page.
     */
    private Dimension dimension;

    /**
     * Set true at the end of open and false only inside the task close queues, so calls made
     * between close and that task still see the display as open.
     */
    private boolean open = false;

    private static SecondDisplayService2 instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static final SecondDisplayService2 getInstance() {
        if (instance == null) {
            instance = new SecondDisplayServiceImpl2();
        }
        return instance;
    }

    /**
     * 打开显示窗口
     */
    @Override
    public String open() {
        // A call while already open does nothing and still returns success.
        if (!open) {
            if (browserContext == null) {
                browserContext =
                        new BrowserContext(new BrowserContextParams(
                                System.getProperty("java.io.tmpdir") + "/videoBrowser"));
            }
            // A new browser is built on each open because close disposes the previous one.
            videoBrowser = new Browser(BrowserType.LIGHTWEIGHT, browserContext);
            desktopPane = new JDesktopPane();
            // No function or data is bound here, unlike the three-argument open.
            initBrowser(videoBrowser, null, null);
            if (subdg != null) {
                // 副屏
                frame = new JDialog();
                frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                frame.setLocationRelativeTo(null);
                frame.setIconImage(ImageUtils.getIcon("qianfan32.png").getImage());
                // The dialog can take keyboard focus only when PropertiesUtils.debuggerEnable()
                // returns true.
                frame.setFocusableWindowState(PropertiesUtils.debuggerEnable());
                frame.setUndecorated(true);
                frame.setAlwaysOnTop(true);
                frame.setVisible(true);
                subdg.setFullScreenWindow(frame);
                // Read back from the device only after the dialog is its full-screen window, so
                // the size matches that screen.
                dimension = subdg.getFullScreenWindow().getSize();
                // A null url makes initAllFrame load the generated image page.
                initAllFrame(null);
                showScreen();
            }
            open = true;
        }
        return "success";
    }

    @Override
    public String open(String url, String function, Object data) {
        if (!open) {
            if (browserContext == null) {
                browserContext =
                        new BrowserContext(new BrowserContextParams(
                                System.getProperty("java.io.tmpdir") + "/videoBrowser"));
            }
            videoBrowser = new Browser(BrowserType.LIGHTWEIGHT, browserContext);
            desktopPane = new JDesktopPane();
            // Binds function and data to the load listener, so they are sent after every
            // main-frame load, including the first.
            initBrowser(videoBrowser, function, data);
            if (subdg != null) {
                // 副屏
                frame = new JDialog();
                frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                frame.setLocationRelativeTo(null);
                frame.setIconImage(ImageUtils.getIcon("qianfan32.png").getImage());
                frame.setFocusableWindowState(PropertiesUtils.debuggerEnable());
                frame.setUndecorated(true);
                frame.setAlwaysOnTop(true);
                frame.setVisible(true);
                subdg.setFullScreenWindow(frame);
                dimension = subdg.getFullScreenWindow().getSize();
                initAllFrame(url);
                showScreen();
            }
            open = true;
        } else {
            // When already open, url is ignored and only the page function is called with the new
            // data.
            updateData(function, data);
        }
        return "success";
    }

    @Override
    public void close() {
        if (open) {
            // Teardown runs on the Swing event thread, so it comes after any updateData tasks
            // queued before it.
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    videoBrowser.dispose();
                    // Waits until the browser reports itself disposed before the dialog is
                    // released.
                    if (videoBrowser != null && !videoBrowser.isDisposed()) {
                        while (!videoBrowser.isDisposed()) {
                        }
                    }
                    if (frame != null)
                        frame.dispose();
                    // Cleared only here, so open rebuilds everything once this task has run.
                    open = false;
                }
            });
        }
    }

    @Override
    public void updateData(final String function, final Object data) {
        if (subdg != null) {
            // Queued on the Swing event thread; the check inside skips the call when there is no
            // browser or it has already been disposed.
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (videoBrowser != null && !videoBrowser.isDisposed()) {
                        // Looks up the page's global dbrowser object, then calls its property
                        // named by function with dbrowser as this and data as the one argument;
                        // e.g. function "show" runs dbrowser.show(data).
                        JSValue dbrowser = videoBrowser.executeJavaScriptAndReturnValue("dbrowser");
                        JSValue method = dbrowser.asObject().getProperty(function);
                        method.asFunction().invoke(dbrowser.asObject(), data);
                    }
                }
            });
        }
    }

    private void showScreen() {
        videoFrame.setBounds(0, 0, dimension.width, dimension.height);
        videoFrame.setVisible(true);
    }

    /**
     * Builds dialog, then desktop pane, then inner frame, then browser view, and then loads
     * content; frame and dimension must already be set by open.
     */
    private void initAllFrame(String url) {
        BrowserView videoBrowserView = new BrowserView(videoBrowser);
        videoBrowserView.setBorder(BorderFactory.createEmptyBorder());
        videoFrame = createInternalFrame(videoBrowserView, 0, 0, dimension.width, dimension.height);
        desktopPane.add(videoFrame);
        desktopPane.setBorder(BorderFactory.createEmptyBorder());
        frame.add(desktopPane, BorderLayout.CENTER);
        frame.setAlwaysOnTop(true);
        frame.setVisible(true);
        // Blocks until the load started in the callback finishes on the main frame; a given url
        // wins, otherwise the generated page is loaded.
        Browser.invokeAndWaitFinishLoadingMainFrame(videoBrowser, new Callback<Browser>() {
            @Override
            public void invoke(Browser value) {
                if (url != null) {
                    value.loadURL(url);
                } else {
                    value.loadHTML(html5());
                }
            }
        });
        // Key events on the view go to BrowserKeyAdapter with the DPOS_VIDEO tag and this browser.
        videoBrowserView.addKeyListener(new BrowserKeyAdapter("DPOS_VIDEO", videoBrowser));
    }

    /**
     * Generates a page that centers the single image from PropertiesUtils.mediaImg() in a box the
     * size of the screen.
     */
    private String html5() {
        StringBuilder imagejs = new StringBuilder();
        imagejs.append("<script> ");
        imagejs.append(" var hisHeight=").append(dimension.height).append(";");
        imagejs.append(" var hisWidth=").append(dimension.width).append("; ");
        imagejs.append(" function init(dHeight, dWidth) { ");
        imagejs.append("     var tulip = document.getElementById('tulip'); ");
        // The image onload calls init(0,0), which falls back to the stored screen size; positive
        // arguments replace the stored size for later calls.
        imagejs.append("     dHeight = (dHeight>0?dHeight:hisHeight) ; ");
        imagejs.append("     hisHeight = dHeight; ");
        imagejs.append("     dWidth = (dWidth>0?dWidth:hisWidth) ; ");
        imagejs.append("     hisWidth = dWidth; ");
        imagejs.append("     var height = tulip.naturalHeight; ");
        imagejs.append("     var width = tulip.naturalWidth;");
        imagejs.append("     imagediv.style.height = hisHeight + 'px';");
        imagejs.append("     imagediv.style.width = hisWidth + 'px';");
        // Compares image aspect with area aspect to pick the limiting side; e.g. a 1000x500 image
        // in 1920x1080 gives 0.5 against 0.5625, so the width branch runs and, since 1000 is not
        // over 1920, width is set to 100%.
        imagejs.append("     if(height/width > dHeight/dWidth){");
        imagejs.append("         if(height>dHeight){ tulip.style.width='';tulip.style.height=dHeight; } ");
        imagejs.append("         else { tulip.style='height: 100%;';tulip.style.width=''; }");
        imagejs.append("     } else {");
        imagejs.append("         if(width>dWidth){ tulip.style.width=dWidth;tulip.style.height='';  } ");
        imagejs.append("         else { tulip.style='width: 100%;';tulip.style.height=''; }");
        imagejs.append("     }");
        imagejs.append(" }");
        imagejs.append(" </script>");
        StringBuilder html = new StringBuilder();
        html.append("<html><head><style> body{margin:0;}");
        html.append(" .pic-box { position: absolute;");
        html.append("width: 100%;");
        html.append("height: 100%;");
        html.append("text-align: center; }");
        // The max sizes plus a -50% translate from the 50% offsets keep the image centered
        // whatever size init sets.
        html.append("img { max-width: 100%; max-height: 100%; position: absolute; top: 50%; left: 50%; ");
        html.append("          transform: translate3d(-50%, -50%, 0); -ms-transform: translate3d(-50%, -50%, 0); ");
        html.append("          -moz-transform: translate3d(-50%, -50%, 0); -webkit-transform: translate3d(-50%, -50%, 0); ");
        html.append("          -o-transform: translate3d(-50%, -50%, 0); }");
        html.append("</style>");

        html.append(imagejs);
        html.append("</head><body>");
        html.append("<div id='imagediv' class='pic-box'>");
        html.append("<img onload='init(0,0);'");
        html.append("draggable='false' id='tulip'");
        html.append(" src='").append(PropertiesUtils.mediaImg()).append("'/>");
        html.append("</div>");
        html.append("</body></html>");
        return html.toString();
    }

    /**
     * Wraps the view in a visible inner frame at the given bounds.
     */
    private static InnerFrame createInternalFrame(BrowserView view, int x, int y, int width,
            int height) {
        InnerFrame internalFrame = new InnerFrame();
        internalFrame.setContentPane(view);
        internalFrame.setBounds(x, y, width, height);
        internalFrame.setVisible(true);
        return internalFrame;
    }

    /**
     * Registers the JS bridge for script contexts and a load listener that sends function and data
     * once the main frame finishes loading.
     */
    private void initBrowser(Browser browser, final String function, final Object data) {
        browser.addScriptContextListener(JsBridge.getInstance());
        browser.addLoadListener(new LoadAdapter() {
            public void onFinishLoadingFrame(FinishLoadingEvent event) {
                if (event.isMainFrame()) {
                    updateData(function, data);
                }
            }
        });
    }
}
