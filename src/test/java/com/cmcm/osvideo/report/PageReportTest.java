/*
 * Starts the real main activity, notes the video in its first row, and leaves the home page by
 * tapping the Discovery tab. It then flushes the reports and checks the three events that
 * resulted: the dwell, the show and the impression. setUp clears static state and starts the
 * content server before each test, and tearDown stops it. The dwell is checked against two
 * wall-clock readings taken on either side of the tab click.
 */
package com.cmcm.osvideo.report;

import static com.cmcm.osvideo.cmlogin.AppRun.idle;
import static com.cmcm.osvideo.cmlogin.AppRun.rowsOf;
import static com.cmcm.osvideo.cmlogin.AppRun.startMain;
import static com.cmcm.osvideo.userlog.AnalyticsTest.idleAnalytics;
import static com.cmcm.osvideo.userlog.AnalyticsTest.lastSent;
import static org.junit.Assert.assertTrue;

import com.cmcm.osvideo.BaseFragment;
import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.R;
import com.cmcm.osvideo.StaticState;
import com.cmcm.osvideo.host.youtube.ShadowYouTubeWebView;
import com.cmcm.osvideo.loader.bean.OVideo;
import com.cmcm.osvideo.stubs.ContentServer;
import com.cmcm.osvideo.userlog.UserBehaviorLogger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A page's reports: shown when it comes into view; its dwell and the rows seen on it when it goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowYouTubeWebView.class)
public class PageReportTest {

    @Before
    public void setUp() {
        // Cleared before the server starts and before the test builds any activity.
        StaticState.reset();
        ContentServer.start();
    }

    @After
    public void tearDown() {
        ContentServer.stop();
    }

    @Test
    public void pageShownThenLeftReportsItsDwellAndRowsSeen() throws Exception {
        OSVideoActivity main = startMain();
        BaseFragment home = (BaseFragment) main.getCurrentFragment();
        // The follow layout of the first row carries its OVideo as a tag under the same id; its
        // report id must come first in the impression event.
        OVideo first = (OVideo) rowsOf(home).getChildAt(0).findViewById(R.id.follow_layout).getTag(R.id.follow_layout);
        // Dwell is wall-clock time, which the test's looper clock does not move.
        Thread.sleep(1000);
        // Whole seconds before the click, floored: 1.4 s elapsed gives 1, and the one-second sleep
        // keeps this at 1 or more.
        long least = (System.currentTimeMillis() - home.getLoadTime()) / 1000L;
        main.findViewById(R.id.tab_discovery).performClick();
        // Read just after the click, so the dwell recorded during the click must lie between least
        // and most; if the click itself takes 0.7 s, least 1 and most 2 both allow a dwell of 1 or
        // 2.
        long most = (System.currentTimeMillis() - home.getLoadTime()) / 1000L;
        idle();
        // idle() lets the page handle being left; scheduleReport and idleAnalytics then run the
        // queued sends so that lastSent can see them.
        UserBehaviorLogger.scheduleReport();
        idleAnalytics();

        String left = lastSent("videogb_page_dwell");
        String prefix = "&scenario=0x001d0101&source=" + home.getHeader() + "&dwell=";
        assertTrue(left, left.startsWith(prefix));
        // parseLong throws if anything other than digits follows the prefix.
        long dwell = Long.parseLong(left.substring(prefix.length()));
        assertTrue(dwell >= 1 && dwell >= least && dwell <= most);
        // The last page shown is the tab that was tapped, so its scenario differs from home's.
        assertTrue(lastSent("videogb_page_show").startsWith("&scenario=0x00000401&"));
        String seen = lastSent("videogb_v3");
        // startsWith allows more ids after the first row's.
        assertTrue(seen, seen.startsWith("&action=impression&scenario=0x001d0101&upack=" + home.getHeader()
                + "&contentids=" + first.getReportId()));
    }
}
