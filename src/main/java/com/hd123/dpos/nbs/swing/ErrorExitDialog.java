/*
 * Shows msg in a modal error dialog titled with the app's full name. Once the user closes the
 * dialog, it ends the JVM with status 0.
 */
package com.hd123.dpos.nbs.swing;

import com.hd123.dpos.nbs.util.SingletonUtils;

import javax.swing.JOptionPane;

/**
 * 错误提示后退出程序
 */
public class ErrorExitDialog {

    public static void doExit(String msg) {
        JOptionPane.showMessageDialog(null, msg, SingletonUtils.getFullName(), JOptionPane.ERROR_MESSAGE);
        System.exit(0);
    }
}
