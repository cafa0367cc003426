/*
 * Startup wait window. init builds an undecorated dialog over the frame, whose panel paints
 * through paintScreen, plus a 50 ms Swing timer that advances the progress bar. showDialog picks
 * the image on each show, sizes and centers the dialog and starts the timer, or stops the timer
 * and hides the dialog. The chosen LoadImage and icon are shared with paintScreen, which draws the
 * background, image, bar and text from that image's settings or from defaults. init must run
 * first; before it, showDialog does nothing.
 */
package com.hd123.dpos.nbs.swing;

import com.hd123.dpos.nbs.entity.ImageConfig;
import com.hd123.dpos.nbs.entity.LoadImage;
import com.hd123.dpos.nbs.util.ImageUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.File;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * 启动等待页面：无边框窗口，显示当前加载图片、提示文字和进度条
 */
public class LoadingScreen {

    private static final String TEXT = "正在加载，请稍候...";

    private static LoadingScreen instance;

    private JDialog dialog;
    private Timer timer;
    /** current image settings, null for the bundled image */
    private LoadImage image;
    private ImageIcon icon;
    /** progress in per mille */
    private int progress = 0;

    public static final LoadingScreen getInstance() {
        if (instance == null) {
            instance = new LoadingScreen();
        }
        return instance;
    }

    public void init(JFrame frame) {
        dialog = new JDialog(frame);
        dialog.setUndecorated(true);
        dialog.setContentPane(new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                paintScreen((Graphics2D) g, getWidth(), getHeight());
            }
        });
        // advances the bar while shown; starts over when it reaches the end
        timer = new Timer(50, e -> {
            // Runs on the event thread. At 5 per 50 ms tick the bar gains 100 per second and fills
            // in 10 s, then 995 + 5 wraps to 0.
            progress = (progress + 5) % 1000;
            dialog.repaint();
        });
    }

    /**
     * 显示/隐藏等待页面，可在任意线程调用
     */
    public void showDialog(final boolean show) {
        // All Swing work is queued to the event thread, which is what lets callers use any thread.
        SwingUtilities.invokeLater(() -> {
            // A call made before init is ignored.
            if (dialog == null) {
                return;
            }
            if (show) {
                image = currentImage();
                // A chosen image loads from its fileDir and fileName; otherwise the bundled
                // loading.png is used.
                icon = image == null ? ImageUtils.getIcon("loading.png")
                        : new ImageIcon(image.getFileDir() + File.separator + image.getFileName());
                progress = 0;
                // The dialog is at least 400 by 250 and grows with the icon: a 300x500 icon gives
                // a 400x500 dialog.
                dialog.setSize(Math.max(icon.getIconWidth(), 400), Math.max(icon.getIconHeight(), 250));
                // A null reference centers the dialog on the screen.
                dialog.setLocationRelativeTo(null);
                dialog.setVisible(true);
                timer.start();
            } else {
                timer.stop();
                dialog.setVisible(false);
            }
        });
    }

    /** highest weighted image of the local config whose time range holds now, else null */
    private static LoadImage currentImage() {
        ImageConfig config = ImageUtils.getLocalImageConfig();
        // No config, or a config without a list, means the bundled image is used.
        if (config == null || config.getImages() == null) {
            return null;
        }
        Date now = new Date();
        LoadImage best = null;
        for (LoadImage item : config.getImages()) {
            // Skips items that lack either time, lie outside the range (the bounds themselves
            // count as inside), or whose file is missing. String.valueOf keeps a null file name
            // from throwing.
            if (item.getStartTime() == null || item.getEndTime() == null || now.before(item.getStartTime())
                    || now.after(item.getEndTime())
                    || !new File(item.getFileDir(), String.valueOf(item.getFileName())).isFile()) {
                continue;
            }
            // The comparison is strictly greater, so on equal weight the earlier item wins:
            // weights 2, 5, 5 pick the first 5.
            if (best == null || weight(item) > weight(best)) {
                best = item;
            }
        }
        return best;
    }

    private static int weight(LoadImage item) {
        // A missing weight counts as 0, so any positive weight beats it.
        return item.getWeighted() == null ? 0 : item.getWeighted();
    }

    private void paintScreen(Graphics2D g, int w, int h) {
        // When no image was chosen, a new LoadImage supplies the settings, so the defaults below
        // apply wherever those settings are null.
        LoadImage li = image == null ? new LoadImage() : image;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(color(li.getBackgroundColor(), Color.WHITE));
        g.fillRect(0, 0, w, h);
        if (icon != null) {
            // Centers the image using integer division: a 400-wide dialog and a 300-wide icon put
            // it at x 50.
            g.drawImage(icon.getImage(), (w - icon.getIconWidth()) / 2, (h - icon.getIconHeight()) / 2, null);
        }
        // progress bar from start to end point (default: across the bottom)
        int sx = value(li.getProgressStartX(), w / 10);
        // In a 400x250 dialog the default bar runs from (40,220) to (360,220).
        int sy = value(li.getProgressStartY(), h - 30);
        int ex = value(li.getProgressEndX(), w * 9 / 10);
        int ey = value(li.getProgressEndY(), h - 30);
        g.setStroke(new BasicStroke(4, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.setColor(new Color(128, 128, 128, 90));
        g.drawLine(sx, sy, ex, ey);
        g.setColor(color(li.getThemeColor(), new Color(0x1E88E5)));
        // The filled part ends at progress/1000 of the way. At progress 500 on the default bar it
        // ends at x 40 + 320*500/1000 = 200.
        g.drawLine(sx, sy, sx + (ex - sx) * progress / 1000, sy + (ey - sy) * progress / 1000);
        // Text is hidden only when fontHiden is exactly TRUE; null shows it.
        if (!Boolean.TRUE.equals(li.getFontHiden())) {
            g.setColor(color(li.getFontColor(), Color.GRAY));
            // By default the text sits 15 px above the bar, at (40,205) in a 400x250 dialog.
            g.drawString(TEXT, value(li.getFontX(), w / 10), value(li.getFontY(), h - 45));
        }
    }

    private static int value(Integer v, int def) {
        return v == null ? def : v;
    }

    /** "#RRGGBB" to a colour, def when empty or bad */
    private static Color color(String s, Color def) {
        try {
            // Color.decode parses forms such as #1E88E5 or 0x1E88E5. Null, empty or unparsable
            // input falls back to def.
            return s == null || s.isEmpty() ? def : Color.decode(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
