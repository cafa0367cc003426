/*
 * Internal frame with no border and no title bar. The empty border replaces the default one, and
 * removing the north pane hides the title bar when the look and feel uses BasicInternalFrameUI.
 */
package com.hd123.dpos.nbs.swing;

import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * 副屏内嵌窗口：无标题栏、无边框
 */
public class InnerFrame extends JInternalFrame {

    private static final long serialVersionUID = 1L;

    public InnerFrame() {
        super();
        setBorder(BorderFactory.createEmptyBorder());
        if (getUI() instanceof BasicInternalFrameUI) {
            ((BasicInternalFrameUI) getUI()).setNorthPane(null);
        }
    }
}
