package com.hd123.dpos.dbrowser;

import com.hd123.dpos.nbs.TestEnv;
import com.hd123.dpos.nbs.base.LodopServiceImpl;
import com.hd123.dpos.nbs.offline.OffLineServiceImpl;

import java.awt.GraphicsEnvironment;

import org.junit.Assume;
import org.junit.Test;

/**
 * With the local clock over 6 h off network time the start ends on the check-date page
 * (the start page itself loads, so the about:blank page is not the error page).
 */
public class DBrowserMainDateTest {

    @Test
    public void farClockShowsCheckDatePage() throws Exception {
        // Needs a display, so the test is skipped when headless.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        DBrowserMain.main(new String[] { TestEnv.farClockInstallDir() });
        try {
            // The far clock is 7 h ahead, past the 6 h limit. mainView counts only visible frames.
            // The wait is up to 10 s.
            TestEnv.await(() -> DBrowserMainTest.mainView() != null
                    && "about:blank".equals(DBrowserMainTest.mainView().getBrowser().getURL()), 10000);
        } finally {
            // Stops the helper processes that main started, even when the wait fails.
            LodopServiceImpl.getInstance().close();
            OffLineServiceImpl.getInstance().stop();
        }
    }
}
