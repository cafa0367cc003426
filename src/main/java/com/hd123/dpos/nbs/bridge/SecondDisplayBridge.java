/*
 * Forwards second-display updates, close and open to the shared SecondDisplayService2 and then
 * shows the JFrame given to init on the Swing event thread. init must run before any of these
 * calls, since the frame is null until then.
 */
package com.hd123.dpos.nbs.bridge;

import com.hd123.dpos.nbs.device.SecondDisplayService2;
import com.hd123.dpos.nbs.device.SecondDisplayServiceImpl2;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class SecondDisplayBridge {
    private SecondDisplayService2 secondDisplayService = SecondDisplayServiceImpl2.getInstance();
    private static SecondDisplayBridge instance = null;
    private JFrame frame;

    public static final SecondDisplayBridge getInstance() {
        if (instance == null) {
            instance = new SecondDisplayBridge();
        }
        return instance;
    }
    
    public void updateData(String function, Object data){
        secondDisplayService.updateData(function, data);
        // The update itself runs on the caller's thread; only the visibility change is queued with
        // invokeLater.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                frame.setVisible(true);
            }
        });
    }
    
    public void close(){
        secondDisplayService.close();
        // The frame is shown after close too, just as after updateData.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                frame.setVisible(true);
            }
        });
    }
    
    public void open(String url, String function, Object data){
        // Here the service open also runs on the event thread, before the frame is shown.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                secondDisplayService.open(url, function, data);
                frame.setVisible(true);
            }
        });
    }
    
    public void init(JFrame frame){
         this.frame = frame;
    }
    
}
