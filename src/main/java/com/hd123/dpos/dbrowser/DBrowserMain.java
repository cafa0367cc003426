/*
 * Starts the desktop POS browser. main first ends the process unless the user is in the
 * administrators group. It then sets the Chromium switches, data directories and logging before
 * any Browser exists, shows the loading screen and opens LodopServiceImpl. A thread named "main"
 * builds the Browser, registers the bridges, handlers and listeners, fills and maximizes the
 * frame, and loads the start URL, while a daemon thread loads devices in parallel. State is shared
 * through system properties, BrowserPreferences and singletons, and closing the frame exits only
 * after a confirmed yes.
 */
package com.hd123.dpos.dbrowser;

import com.hd123.dpos.nbs.JsBridge;
import com.hd123.dpos.nbs.base.BrowserKeyAdapter;
import com.hd123.dpos.nbs.base.BrowserLoadAdapter;
import com.hd123.dpos.nbs.base.BrowserNetworkDelegate;
import com.hd123.dpos.nbs.base.BrowserServiceImpl;
import com.hd123.dpos.nbs.base.CacheUpdater;
import com.hd123.dpos.nbs.base.LodopServiceImpl;
import com.hd123.dpos.nbs.bridge.BrowserBridge;
import com.hd123.dpos.nbs.bridge.JavaObjectBridge;
import com.hd123.dpos.nbs.bridge.LodopBridge;
import com.hd123.dpos.nbs.bridge.OffLineBridge;
import com.hd123.dpos.nbs.bridge.PropertiesBridge;
import com.hd123.dpos.nbs.bridge.ScalesBridge;
import com.hd123.dpos.nbs.bridge.SecondDisplayBridge;
import com.hd123.dpos.nbs.bridge.SubViewBridge;
import com.hd123.dpos.nbs.swing.DefaultFullScreenHandler;
import com.hd123.dpos.nbs.swing.ErrorExitDialog;
import com.hd123.dpos.nbs.swing.LoadingScreen;
import com.hd123.dpos.nbs.swing.TrayIconMenu;
import com.hd123.dpos.nbs.thread.LoadDeviceThread;
import com.hd123.dpos.nbs.util.ChromeUtils;
import com.hd123.dpos.nbs.util.DateUtils;
import com.hd123.dpos.nbs.util.ImageUtils;
import com.hd123.dpos.nbs.util.LocalHtmlUtils;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.hd123.dpos.nbs.util.SingletonUtils;
import com.install4j.api.Util;
import com.install4j.api.windows.SpecialFolder;
import com.install4j.api.windows.WinFileSystem;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserContext;
import com.teamdev.jxbrowser.chromium.BrowserContextParams;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.DefaultLoadHandler;
import com.teamdev.jxbrowser.chromium.LoadParams;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.events.ConsoleEvent;
import com.teamdev.jxbrowser.chromium.events.ConsoleListener;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import org.slf4j.bridge.SLF4JBridgeHandler;

/**
 * DBrowser 主类
 */
public class DBrowserMain {

    /**
     * Must finish before any Browser is constructed, because the switches and Chromium directory
     * stored in BrowserPreferences apply when the engine starts. The order matters: properties
     * load before debuggerEnable is queried, and setLocalAppDataDir runs before getChromiumDir is
     * copied into log.dbrowser.
     */
    private static void initEnvironment(String installDir) {
        // 去掉弹出菜单的HeavyWeight效果
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);
        // 启动chrome引擎
        ChromeUtils.getInstance().init();

        // 初始化属性
        PropertiesUtils.init(installDir);
        // The fixed switches come first and optional ones are appended, so with the debugger on
        // and the GPU off the array ends with "--remote-debugging-port=9222" followed by
        // "--disable-gpu".
        List<String> switches = new ArrayList<String>();
        // 初始化命令
        switches.addAll(Arrays.asList(new String[] {
                "--ignore-gpu-blacklist", "--enable-experimental-canvas-features",
                "--v8-pac-mojo-out-of-process", "--disable-web-security", "--enable-ignition" }));
        // the F12 debugger's port, only with debugger.enable
        if (PropertiesUtils.debuggerEnable())
            switches.add("--remote-debugging-port=9222");

        // Adds --disable-gpu whenever isGpuEnable is false, that is when the default flag is off
        // or the OS is older than Windows 7.
        if (!isGpuEnable())
            switches.add("--disable-gpu");
        BrowserPreferences.setChromiumSwitches(switches.toArray(new String[0]));
        // 初始化本地数据目录
        setLocalAppDataDir();
        // 日志目录
        System.setProperty("log.dbrowser", BrowserPreferences.getChromiumDir());
        // Exposed as a system property so later code can locate the install directory without the
        // command-line argument.
        System.setProperty("dbrowser.install.dir", installDir);
        // Slf4j日志转换
        LogManager.getLogManager().reset();
        // The LogManager reset drops every java.util.logging handler. The root handlers are then
        // removed and the SLF4J bridge installed, so JUL records reaching the root go to SLF4J.
        SLF4JBridgeHandler.removeHandlersForRootLogger();
        SLF4JBridgeHandler.install();
        // One handler instance is shared by the three JxBrowser loggers below, so IPC, browser and
        // Chromium process records all go the same way.
        SLF4JBridgeHandler slf4JBridgeHandler = new SLF4JBridgeHandler();
        // IPC消息日志、控制台消息、其他信息日志
        addLogHandler(LoggerProvider.getIPCLogger(), slf4JBridgeHandler);
        addLogHandler(LoggerProvider.getBrowserLogger(), slf4JBridgeHandler);
        addLogHandler(LoggerProvider.getChromiumProcessLogger(), slf4JBridgeHandler);
    }

    /**
     * Replaces rather than adds: every existing handler is removed first, so repeated calls still
     * leave exactly one handler. Removing inside the loop works because getHandlers returns an
     * array, not a live view.
     */
    private static void addLogHandler(Logger logger, Handler handler){
        for(final Handler item : logger.getHandlers()) {
            logger.removeHandler(item);
        }
        logger.addHandler(handler);
    }

    /**
     * Puts the Chromium data, temp, dump and download paths under LOCAL_APPDATA/dbrowser. If that
     * folder is not a directory, or dbrowser cannot be created, nothing is set and the JVM and
     * JxBrowser defaults remain, including the default java.io.tmpdir that main later uses for the
     * browser context.
     */
    private static void setLocalAppDataDir() {
        String path = "";
        File appDataPath = WinFileSystem.getSpecialFolder(SpecialFolder.LOCAL_APPDATA, false);
        if (appDataPath.isDirectory()) {
            // dbrowser 目录
            String dbrowserdir = appDataPath.getAbsolutePath() + "/dbrowser";
            File file = new File(dbrowserdir);
            if (!file.exists()) {
                // mkdir creates only this one level; the exists check below decides whether any
                // path is applied.
                file.mkdir();
            }
            // local chrome对应的cache目录
            if (file.exists()) {
                path = file.getAbsolutePath();
                // All later paths hang off the same base, e.g. LOCAL_APPDATA/dbrowser/chrome for
                // Chromium data and LOCAL_APPDATA/dbrowser/remote for downloads.
                BrowserPreferences.setChromiumDir(path + "/chrome");
                // 设置临时目录
                System.setProperty("java.io.tmpdir", path + "/chrome/tmp");
                // 设置dump文件目录
                System.setProperty("jxbrowser.dmp.dir", path + "/chrome/dmp");
                // 下载目录
                System.setProperty("remote.download.dir", path + "/remote");
            }
        }
    }

    public static void main(String[] args) throws Exception {
        // 如果不是管理员用户运行就弹出提示框，并关闭系统。
        ifAdmin();

        // 获得当前系统外观，并适配
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

        // args[0] must hold the install directory. With no arguments this throws
        // ArrayIndexOutOfBoundsException after the admin check but before any window or thread
        // exists.
        initEnvironment(args[0]);

        // The frame is created now so the loading screen and the bridges share one owner, but it
        // is filled, sized and maximized only inside the startup thread.
        final JFrame frame = new JFrame(SingletonUtils.getFullName());

        // 初始化进入等待页面。
        LoadingScreen loadingScreen = LoadingScreen.getInstance();
        loadingScreen.init(frame);
        loadingScreen.showDialog(true);

        LodopServiceImpl.getInstance().open();

        // Builds the browser after initEnvironment has completed, so the switches and directories
        // are already in place. After the view is set up it loads PropertiesUtils.defaultUrl. When
        // the date check is enabled and DateUtils.checkLocalTime fails for a tolerance of 6 h
        // (21,600,000 ms), the page is replaced with the local check-date HTML.
        Thread thread = new Thread() {
            @Override
            public void run() {
                Browser browser = null;
                try {
                    BrowserContext browserContext = new BrowserContext(new BrowserContextParams(
                            System.getProperty("java.io.tmpdir") + "/mainBrowser"));
                    browser = new Browser(browserContext);
                } catch (ExceptionInInitializerError ex) {
                    ex.printStackTrace();
                    // Walks to the innermost cause so the message reflects the root failure. A
                    // chain ending in java.util.zip.ZipException picks the disk-space message. The
                    // checks run in order, so text containing both ".dat" and ".dll" gets the
                    // restart message.
                    Throwable e = ex;
                    while (e.getCause() != null) {
                        e = e.getCause();
                    }
                    LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.toString());
                    String s = e.toString();
                    if (s.contains(".dat")) {
                        ErrorExitDialog.doExit("程序初始化异常，请重启计算机后再做尝试！");
                    } else if (s.contains(".dll")) {
                        ErrorExitDialog.doExit("程序初始化异常，请关闭杀毒软件后再做尝试！");
                    } else if (s.contains("ZipException")) {
                        ErrorExitDialog.doExit("程序初始化异常，请检查C盘空间是否充足！");
                    } else {
                        ErrorExitDialog.doExit("程序初始化异常，请联系掌柜客服！\r\n" + s);
                    }
                    // Ending here means a failed Browser construction leaves no view, bridges,
                    // tray icon or frame contents behind; the exit dialog handles the rest.
                    return;
                }
                // 关闭应用缓存
                browser.getPreferences().setApplicationCacheEnabled(false);
                new CacheUpdater().upgrade(browser);

                // Create new BrowserView component

                BrowserView view = new BrowserView(browser);

                // Marks in the IPC log where bridge and listener setup starts.
                LoggerProvider.getIPCLogger().log(Level.CONFIG, " excute init begin");
                // 禁止url跳转到file:/的地址
                browser.setLoadHandler(new DefaultLoadHandler() {
                    public boolean onLoad(LoadParams params) {
                        return params.getURL().startsWith("file:///");
                    }

                    // 禁用退格键返回
                    public boolean canNavigateOnBackspace() {
                        // Backspace never triggers back navigation, so it stays available for
                        // input fields.
                        return false;
                    }
                });

                // JavaObjectBridge 初始化
                JavaObjectBridge.getInstance().init(frame, browser);

                // BrowserBridge 初始化
                BrowserBridge.getInstance().init(frame, browser);

                // Lodop初始化
                LodopBridge.getInstance().init(browser);

                // All bridges are initialized before the script context listener is added and
                // before the first loadURL, so they are ready when the first page's scripts run.
                PropertiesBridge.getInstance().init(browser);

                // 初始化第二屏幕广告页
                SubViewBridge.getInstance().init(frame);

                // 设置离线支付
                OffLineBridge.getInstance().init(browser);
                // 电子秤初始化
                ScalesBridge.getInstance().init(browser);

                SecondDisplayBridge.getInstance().init(frame);

                // Every network request in this browser's context passes through
                // BrowserNetworkDelegate.
                browser.getContext().getNetworkService()
                        .setNetworkDelegate(new BrowserNetworkDelegate());

                // 设置 Browser Key Event Listener.
                view.addKeyListener(new BrowserKeyAdapter("DPOS_DEBUG", browser, frame));

                // 为 script environments 设置javascript 的js bridge.
                browser.addScriptContextListener(JsBridge.getInstance());

                // 设置浏览器监听处理所有 console 输出事件
                browser.addConsoleListener(new ConsoleListener() {
                    @Override
                    public void onMessage(ConsoleEvent event) {
                        // Console messages are logged at CONFIG through the Chromium process
                        // logger, which initEnvironment routed to the shared SLF4J handler.
                        LoggerProvider.getChromiumProcessLogger().log(Level.CONFIG,
                                event.toString());
                    }
                });

                // 如果 System Tray 支持,初始化一个 Tray Icon.
                if (SystemTray.isSupported()) {
                    // A missing tray, or a failure to add the icon, is only logged; startup
                    // continues without a tray menu.
                    TrayIcon trayIcon = new TrayIcon(ImageUtils.getIcon("qianfan16.png").getImage());
                    trayIcon.setPopupMenu(new TrayIconMenu(browser, frame));
                    SystemTray systemTray = SystemTray.getSystemTray();
                    try {
                        systemTray.add(trayIcon);
                    } catch (AWTException e) {
                        LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.toString());
                    }
                } else {
                    LoggerProvider.getBrowserLogger().log(Level.SEVERE,
                            "System is not support system tray!");
                }

                // Initialize and show main Frame
                frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
                // Because the close operation is DO_NOTHING_ON_CLOSE, the window's close button
                // has no effect by itself; the listener added below sends it to doExit.
                frame.add(view, BorderLayout.CENTER);
                // 1040x768 is the restored size, centered by the next call; setExtendedState then
                // maximizes the frame.
                frame.setSize(1040, 768);
                frame.setLocationRelativeTo(null);
                frame.setIconImage(ImageUtils.getIcon("qianfan32.png").getImage());
                frame.setExtendedState(JFrame.MAXIMIZED_BOTH);

                // 设置 full screen handler.
                browser.setFullScreenHandler(new DefaultFullScreenHandler(frame, view));

                // 页面加载监听
                browser.addLoadListener(new BrowserLoadAdapter(browser, frame, view));

                // 重写windowListener 的 windowClosing 方法,当点击frame 关闭按钮时退出app
                frame.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        // 提示是否退出系统
                        doExit(frame);
                    }
                });

                // Finally load startPage in our browser instance.
                browser.loadURL(PropertiesUtils.defaultUrl());
                // 是否检查时间
                if (PropertiesUtils.dateCheckEnable()) {
                    // 时间相差6小时，则不让使用系统
                    if (!DateUtils.checkLocalTime(6 * 60 * 60 * 1000L))
                        browser.loadHTML(LocalHtmlUtils.getCheckDateHtml());
                }
            }
        };

        // The startup thread is not a daemon, so the JVM stays alive after main returns while
        // setup is still running.
        thread.setName("main");
        thread.start();

        // 加载外设线程
        Thread loadDeviceThread = LoadDeviceThread.getInstance();
        // As a daemon, the device thread never keeps the JVM alive on its own.
        loadDeviceThread.setDaemon(Boolean.TRUE);
        loadDeviceThread.start();
    }

    /**
     * Shows a modal yes/no confirmation owned by the main frame. Each button, and each of the Y
     * and N keys bound through WHEN_IN_FOCUSED_WINDOW, only sets the pane's value. The value
     * change closes the dialog JOptionPane created, setVisible(true) returns, and the value is
     * read after dispose.
     */
    private static void doExit(JFrame owner) {
        final JOptionPane pane = new JOptionPane();
        pane.setOptionType(JOptionPane.YES_NO_OPTION);
        pane.setMessageType(JOptionPane.QUESTION_MESSAGE);
        pane.setMessage("确认要退出系统吗?");
        final JButton yesButton = new JButton("确定(Y)");
        final JButton noButton = new JButton("取消(N)");
        yesButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                pane.setValue(JOptionPane.YES_OPTION);
            }
        });
        noButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                pane.setValue(JOptionPane.NO_OPTION);
            }
        });
        yesButton.registerKeyboardAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                pane.setValue(JOptionPane.YES_OPTION);
            }
        }, KeyStroke
                .getKeyStroke('Y', 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        noButton.registerKeyboardAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                pane.setValue(JOptionPane.NO_OPTION);
            }
        }, KeyStroke
                .getKeyStroke('N', 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        pane.setOptions(new Object[] { yesButton, noButton });
        final JDialog dialog = pane.createDialog(owner, "提示");
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Initial focus goes to the cancel button rather than the confirm button.
        noButton.requestFocusInWindow();
        dialog.setModal(true);
        dialog.setVisible(true);
        dialog.setVisible(false);
        dialog.dispose();
        // A null value, as when the dialog is closed from its title bar, and NO_OPTION both return
        // without exiting; only YES_OPTION calls closeApp.
        if (pane.getValue() != null) {
            int choice = (Integer)pane.getValue();
            switch(choice){
                case JOptionPane.YES_OPTION:
                    BrowserServiceImpl.getInstance().closeApp();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns at once for members of the administrators group. Anyone else sees a one-button error
     * dialog, closable with the button, the C key or the title bar, and then the process exits, so
     * main never continues. errorFrame only acts as the dialog's owner and is never shown.
     */
    private static void ifAdmin() {
        if (Util.isAdminGroup())
            return;
        JFrame errorFrame = new JFrame(SingletonUtils.getFullName());
        errorFrame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        final JOptionPane pane = new JOptionPane();
        pane.setOptionType(JOptionPane.DEFAULT_OPTION);
        pane.setMessageType(JOptionPane.ERROR_MESSAGE);
        pane.setMessage("此软件需要具备管理员权限的用户运行！");
        final JButton okButton = new JButton("关闭(C)");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                pane.setValue(JOptionPane.DEFAULT_OPTION);
            }
        });
        okButton.registerKeyboardAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                pane.setValue(JOptionPane.DEFAULT_OPTION);
            }
        }, KeyStroke
                .getKeyStroke('C', 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        pane.setOptions(new Object[] { okButton });
        final JDialog dialog = pane.createDialog(errorFrame, "提示");
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setModal(true);
        dialog.setVisible(true);
        dialog.setVisible(false);
        dialog.dispose();
        // Exits with status 0 even though startup is refused.
        System.exit(0);
    }

    /**
     * True only when ChromeUtils.DEFAULT_GPU_ENABLE is set and the OS is Windows 7 or later;
     * either condition false adds --disable-gpu in initEnvironment.
     */
    private static boolean isGpuEnable() {
        return ChromeUtils.DEFAULT_GPU_ENABLE && Util.isAtLeastWindows7();
    }
}
