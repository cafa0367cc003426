/*
 * Runs a customer-facing second screen made of three lightweight Chromium browsers: a title bar, a
 * sale-detail column and a media pane that cycles images. getInstance makes the singleton and
 * calls init, which gives each browser its own context. open builds the browsers and, when a
 * second display exists, a full-screen dialog whose desktop pane holds one internal frame per
 * browser. updateLayout, which does nothing until open has run, loads the title and detail pages,
 * picks the mode, sends a new media list to the slideshow and rearranges the frames. updateData
 * calls a named function inside the loaded pages, and close disposes everything on the Swing event
 * thread.
 */
package com.hd123.dpos.nbs.device;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecondDisplayServiceImpl extends DeviceService implements SecondDisplayService {
  /** 副屏设备 */
  private GraphicsDevice subdg = ScreenDeviceUtils.getInstance().defaultSubDevice();

  /** 弹窗 */
  private JDialog frame = null;

  /** 三个弹出布局 */
  private InnerFrame videoFrame = new InnerFrame();

  /**
   * initAllFrame replaces these frames with ones that hold the browser views.
   */
  private InnerFrame titleFrame = new InnerFrame();
  private InnerFrame detailFrame = new InnerFrame();

  /** 三个弹窗内容 */
  private Browser videoBrowser;
  /**
   * Created by each open and disposed by close; close also sets the title and detail browsers to
   * null.
   */
  private Browser titleBrowser;
  private Browser detailBrowser;

  /** 三个弹窗浏览器内核 */
  private BrowserContext videoBrowserContext;
  /**
   * Each context is made once by init and reused every time open builds new browsers.
   */
  private BrowserContext titleBrowserContext;
  private BrowserContext detailBrowserContext;

  private JDesktopPane desktopPane;
  /**
   * Size of the full-screen window, set by open; showScreen and html5 compute every frame position
   * and the slideshow size from it.
   */
  private Dimension dimension;

  /** 标题栏页面 */
  private String titleHtml;

  /** 销售明细页面 */
  private String detailHtml;

  /**
   * Set true at the end of open, and back to false only when the task queued by close runs.
   */
  private boolean open = false;

  /** 副屏工作模式： advertisement||saleDetails */
  private String model = "advertisement";


  /** 单例 */
  private static SecondDisplayService instance;

  /** 日志输出 */
  private Logger logger = LoggerFactory.getLogger(this.getClass());

  /**
   * Runs init on the first call, so the browser contexts exist before open needs them.
   */
  public static final SecondDisplayService getInstance() {
    if (instance == null) {
      instance = new SecondDisplayServiceImpl();
      instance.init();
    }
    return instance;
  }

  public void init() {
    // Each browser gets its own data directory under the system temp folder.
    String tmpPath = System.getProperty("java.io.tmpdir");
    videoBrowserContext = new BrowserContext(new BrowserContextParams(tmpPath + "/videoBrowser"));
    titleBrowserContext = new BrowserContext(new BrowserContextParams(tmpPath + "/titleBrowser"));
    detailBrowserContext = new BrowserContext(new BrowserContextParams(tmpPath + "/detailBrowser"));
  }

  @Override
  public void updateLayout(String sdata) {
    // subdg is null when no second display was found; the update is then skipped, and open will
    // have made browsers but no window.
    if (subdg != null) {
      JSONObject data = JSON.parseObject(sdata);
      if (data == null || data.isEmpty() || !open) {
        return;
      }

      // A missing key becomes an empty string, and both pages are loaded even when the address is
      // empty.
      titleHtml = data.containsKey("titleHtml") ? data.getString("titleHtml") : "";
      detailHtml = data.containsKey("detailHtml") ? data.getString("detailHtml") : "";
      titleBrowser.loadURL(titleHtml);
      detailBrowser.loadURL(detailHtml);

      // Without an explicit model, an empty detail page selects advertisement mode (title and
      // media only); any detail page selects saleDetails.
      if (data.containsKey("model")) {
        model = data.getString("model");
      } else {
        if ("".equals(detailHtml)) {
          model = "advertisement";
        } else {
          model = "saleDetails";
        }
      }


      // Default list: the configured media image, shown for 100000 ms.
      String mediaListExecuteJS = "mediaList = [{'url':'" + PropertiesUtils.mediaImg() + "','time':100000}]"; // 播放内容
      if (data.containsKey("advertisements")) {
        data = data.getJSONObject("advertisements");
        int time = 3;
        if (data.containsKey("images") && data.getJSONArray("images") != null) {
          JSONArray list = data.getJSONArray("images");
          // Without stayTimes each image stays 3 seconds; an empty images array keeps the default
          // list.
          time = data.containsKey("stayTimes") ? data.getIntValue("stayTimes") : 3;
          if (list.size() > 0) {
            mediaListExecuteJS = "mediaList = [";
            // The list is built from the last image to the first. Example: images [a, b, c] with
            // stayTimes 5 give mediaList = [{c, 5000}, {b, 5000}, {a, 5000}], so playVideo shows c
            // first. JSON.toJSONString quotes each address as a script string.
            for (int i = (list.size() - 1); i >= 0; i--) {
              mediaListExecuteJS += "{'url':" + JSON.toJSONString(list.getString(i)) + ",'time':" + time * 1000 + "}";
              if (i != 0) {
                mediaListExecuteJS += ",";
              }
            }
            mediaListExecuteJS += "];";
          }
        }
      }

      videoBrowser.executeJavaScript(mediaListExecuteJS); // 给播放列表赋值
      // Cancels the pending slide timer and restarts the slideshow at the first entry of the new
      // list.
      videoBrowser.executeJavaScript("window.clearTimeout(timers);index = 0;len = mediaList.length;playVideo();"); // 播放视频
      // Frame changes run on the Swing event thread, and model is read when the task runs.
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          if ("advertisement".equals(model)) {
            showScreen(true, false);
          } else {
            showScreen(true, true);
          }
        }
      });
    }


  }

  @Override
  public String open() {
    LoggerProvider.getBrowserLogger().log(Level.INFO, "open second screen device...");
    if (!open) {
      // Fresh browsers are made on each open that follows a close, each in the context made by
      // init.
      videoBrowser = new Browser(BrowserType.LIGHTWEIGHT, videoBrowserContext);
      titleBrowser = new Browser(BrowserType.LIGHTWEIGHT, titleBrowserContext);
      detailBrowser = new Browser(BrowserType.LIGHTWEIGHT, detailBrowserContext);

      desktopPane = new JDesktopPane();
      initBrowser(videoBrowser);
      initBrowser(titleBrowser);
      initBrowser(detailBrowser);

      if (subdg != null) {
        LoggerProvider.getBrowserLogger()
            .log(Level.INFO, "second screen id: " + subdg.getIDstring());
        // A non-modal dialog with no owner, created on the second display's own configuration.
        frame = new JDialog((Frame) null, "", false, subdg.getDefaultConfiguration());
        frame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        frame.setLocationRelativeTo(null);
        frame.setIconImage(ImageUtils.getIcon("qianfan32.png").getImage());
        frame.setFocusableWindowState(PropertiesUtils.debuggerEnable());// 是否可以获取焦点
        frame.setUndecorated(true);// 让界面全屏显示，而不是最大化
        frame.setAlwaysOnTop(true);// 显示在所有窗口之上
        frame.setVisible(true);// 使dialog可见,需要放在下面设置全屏之前
        subdg.setFullScreenWindow(frame);
        // The window size after the switch to full screen fixes dimension for every later layout.
        dimension = subdg.getFullScreenWindow().getSize();
        initAllFrame();
        // Starts in the media-only layout, with the slideshow filling the screen.
        showScreen(false, false);
      }
      open = true;
    }
    LoggerProvider.getBrowserLogger().log(Level.INFO, "open second screen device finish...");
    return "success";
  }

  @Override
  public void close() {
    if (open) {
      // Disposal runs on the event thread, so open stays true until this task has run.
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          titleBrowser.dispose();
          videoBrowser.dispose();
          detailBrowser.dispose();
          // updateData skips the disposed pages
          titleBrowser = null;
          detailBrowser = null;
          if (frame != null) {
            frame.dispose();
          }
          open = false;
        }
      });
    }
  }

  @Override
  public void updateData(final String function, final Object param) {
    if (subdg != null) {
      // The title page is called only when a non-empty title address was loaded, and the detail
      // page only in saleDetails mode. The function name is looked up on the page's dbrowser
      // object and invoked with that object as this.
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          // Calls dbrowser[function](param) inside the page; the page must define a dbrowser
          // object that has that function.
          if (titleBrowser != null && titleHtml != null && !titleHtml.isEmpty()) {
            JSValue titleObject = titleBrowser.executeJavaScriptAndReturnValue("dbrowser");
            JSValue titleMethod = titleObject.asObject().getProperty(function);
            titleMethod.asFunction().invoke(titleObject.asObject(), param);
          }

          if ("saleDetails".equals(model) && detailBrowser != null && !detailHtml.isEmpty()) {
            JSValue detailObject = detailBrowser.executeJavaScriptAndReturnValue("dbrowser");
            JSValue detailMethod = detailObject.asObject().getProperty(function);
            detailMethod.asFunction().invoke(detailObject.asObject(), param);
          }
        }
      });
    }
  }


  /**
   * Places the three frames for a mode and tells the slideshow page its new size through
   * init(height, width). Example on a 1920x1080 screen with title and detail: title at (0,0)
   * 1530x63, detail at (1530,0) 390x1080, media at (0,63) 1530x1017, then init(1017, 1530).
   */
  private void showScreen(boolean showTitle, boolean showDetail) {
    if (showTitle && showDetail) {
      titleFrame.setBounds(0, 0, dimension.width - 390, 63);
      detailFrame.setBounds(dimension.width - 390, 0, 390, dimension.height);
      videoFrame.setBounds(0, 63, dimension.width - 390, dimension.height - 63);
      videoBrowser.executeJavaScript(
          "init(" + (dimension.height - 63) + ", " + (dimension.width - 390) + ");");
      videoFrame.setVisible(true);
      // Pauses the calling thread for 500 ms after the media frame is shown, before title and
      // detail visibility is set.
      try {
        Thread.sleep(500);
      } catch (InterruptedException e) {
        logger.error(e.getMessage());
      }
    } else if (showTitle && !showDetail) {
      // Title only: a 204-pixel title band across the full width, with the media pane below it and
      // the slideshow told a height of dimension.height minus 204.
      titleFrame.setBounds(0, 0, dimension.width, 204);
      videoFrame.setBounds(0, 204, dimension.width, dimension.height);
      videoBrowser
          .executeJavaScript("init(" + (dimension.height - 204) + ", " + (dimension.width) + ");");
      videoFrame.setVisible(true);
      try {
        Thread.sleep(500);
      } catch (InterruptedException e) {
        logger.error(e.getMessage());
      }
    } else if (!showTitle && !showDetail) {
      videoFrame.setBounds(0, 0, dimension.width, dimension.height);
      videoBrowser.executeJavaScript("init(" + (dimension.height) + ", " + (dimension.width) + ");");
      videoFrame.setVisible(true);
    }

    // With showTitle false and showDetail true no branch above runs, so only these two visibility
    // calls take effect.
    titleFrame.setVisible(showTitle);
    detailFrame.setVisible(showDetail);
  }

  private void initAllFrame() {
    // Each browser is wrapped in a borderless Swing view before it goes into its own internal
    // frame.
    BrowserView titleBrowserView = new BrowserView(titleBrowser);
    BrowserView videoBrowserView = new BrowserView(videoBrowser);
    BrowserView detailBrowserView = new BrowserView(detailBrowser);
    titleBrowserView.setBorder(BorderFactory.createEmptyBorder());
    videoBrowserView.setBorder(BorderFactory.createEmptyBorder());
    detailBrowserView.setBorder(BorderFactory.createEmptyBorder());

    // The starting bounds match the title-plus-detail layout; showScreen sets the real ones.
    this.titleFrame =
        createInternalFrame(titleBrowserView, 0, 0, dimension.width - 390, 63);
    this.detailFrame = createInternalFrame(detailBrowserView, dimension.width - 390, 0,
        390, dimension.height);
    this.videoFrame =
        createInternalFrame(videoBrowserView, 0, 0, dimension.width - 390, dimension.height - 63);
    desktopPane.add(titleFrame);
    desktopPane.add(detailFrame);
    desktopPane.add(videoFrame);

    desktopPane.setBorder(BorderFactory.createEmptyBorder());
    frame.add(desktopPane, BorderLayout.CENTER);
    frame.setAlwaysOnTop(true);// 显示在所有窗口之上
    frame.setVisible(true);

    // Loads the slideshow page and waits until its main frame has finished, so init and playVideo
    // exist before showScreen calls them.
    Browser.invokeAndWaitFinishLoadingMainFrame(this.videoBrowser, new Callback<Browser>() {
      public void invoke(Browser value) {
        value.loadHTML(html5());
      }
    });

    // Key events from each view go to a BrowserKeyAdapter tagged with that pane's name.
    titleBrowserView.addKeyListener(new BrowserKeyAdapter("DPOS_TITLE", titleBrowser));
    videoBrowserView
        .addKeyListener(new BrowserKeyAdapter("DPOS_VIDEO", videoBrowser));
    detailBrowserView
        .addKeyListener(new BrowserKeyAdapter("DPOS_DETAIL", detailBrowser));
  }


  private String html5() {

    // init(h, w) sizes the image box and fits the image. A value of 0 or less reuses the last
    // size, so the image's onload call init(0,0) keeps the current box. An image whose
    // height-to-width ratio exceeds the box's is fitted by height, otherwise by width, and a
    // smaller image is stretched to fill. playVideo shows mediaList[index], schedules itself after
    // that entry's time in ms, and wraps index to 0 at len, so three entries show 0, 1, 2, 0 and
    // so on.
    String imagejs = "<script>  var hisHeight=" + (dimension.height) + ";" + " var hisWidth="
        + (dimension.width)
        + "; "
        + " function init(dHeight, dWidth) { "
        + "     var tulip = document.getElementById('tulip'); "
        + "     dHeight = (dHeight>0?dHeight:hisHeight) ; " + "     hisHeight = dHeight; "
        + "     dWidth = (dWidth>0?dWidth:hisWidth) ; " + "     hisWidth = dWidth; "
        + "     var height = tulip.naturalHeight; " + "     var width = tulip.naturalWidth;"

        + "     imagediv.style.height = hisHeight + 'px';"
        + "     imagediv.style.width = hisWidth + 'px';"

        + "     if(height/width > dHeight/dWidth){"
        + "         if(height>dHeight){ tulip.style.width='';tulip.style.height=dHeight; } "
        + "         else { tulip.style='height: 100%;';tulip.style.width=''; }"
        + "     } else {"
        + "         if(width>dWidth){ tulip.style.width=dWidth;tulip.style.height='';  } "
        + "         else { tulip.style='width: 100%;';tulip.style.height=''; }" + "     }" + " }"

        + " var timers;" + " var mediaList;" + " var index = 0;" + " var len = 0;"
        + " function playVideo(){" + "     if (index < len && mediaList[index]){"
        + "     document.getElementById('tulip').setAttribute('src', mediaList[index]['url']);"
        + "     timers = setTimeout('playVideo()',mediaList[index]['time']);" + "     index++;"
        + "     if (index >= len) index = 0;" + "     }" + "}"


        + " </script>";

    // One centred image, tulip, in a full-size box; it shows the configured media image until
    // updateLayout sends a list.
    String html = "<html><head><style> body{margin:0;} .pic-box { position: absolute;"
        + "width: 100%;height: 100%;text-align: center; }"
        + "img { max-width: 100%; max-height: 100%; position: absolute; top: 50%; left: 50%;"
        + "           transform: translate3d(-50%, -50%, 0); -ms-transform: translate3d(-50%, -50%, 0);"
        + "           -moz-transform: translate3d(-50%, -50%, 0); -webkit-transform: translate3d(-50%, -50%, 0);"
        + "           -o-transform: translate3d(-50%, -50%, 0); }" + "</style>" + imagejs + "</head>"

        + "<body>" + "<div id='imagediv' class='pic-box'>"
        + "<img onload='init(0,0);'draggable='false' id='tulip' src='"
        + PropertiesUtils.mediaImg() + "'/></div>"


        + "</body></html>";

    return html;
  }

  /**
   * Builds a visible internal frame that shows the view at the given bounds.
   */
  private static InnerFrame createInternalFrame(BrowserView view, int x, int y, int width,
      int height) {
    InnerFrame internalFrame = new InnerFrame();
    internalFrame.setContentPane(view);
    internalFrame.setBounds(x, y, width, height);
    internalFrame.setVisible(true);
    return internalFrame;
  }


  private static void initBrowser(Browser browser) {
    // Every browser shares the JsBridge singleton as its script-context listener.
    browser.addScriptContextListener(JsBridge.getInstance());
    browser.addLoadListener(new LoadAdapter() {
      @Override
      public void onFinishLoadingFrame(FinishLoadingEvent event) {
        if (event.isMainFrame()) {
        }
      }
    });
  }

}
