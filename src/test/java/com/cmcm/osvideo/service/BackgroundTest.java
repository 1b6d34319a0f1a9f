/*
 * Each test sends an intent or broadcast into the Robolectric application, and runStartedService
 * plays the service start the system would perform. The test then reads the analytics events that
 * OSService sent. The tests check four things: the main action arming its alarm, waiting click
 * events held until a batch request or a change to Wi-Fi, the receiver forwarding a broadcast with
 * its extras, and a first start with an unreachable host recovering once the server is up.
 */
package com.cmcm.osvideo.service;

import static com.cmcm.osvideo.cmlogin.AppRun.idle;
import static com.cmcm.osvideo.cmlogin.AppRun.rowsOf;
import static com.cmcm.osvideo.cmlogin.AppRun.waitFor;
import static com.cmcm.osvideo.userlog.AnalyticsTest.idleAnalytics;
import static com.cmcm.osvideo.userlog.AnalyticsTest.lastSent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.R;
import com.cmcm.osvideo.host.youtube.ShadowYouTubeWebView;
import com.cmcm.osvideo.loader.DiskCache;
import com.cmcm.osvideo.loader.ORequest;
import com.cmcm.osvideo.loader.RequestBuilder;
import com.cmcm.osvideo.stubs.ContentServer;
import com.cmcm.osvideo.userlog.UserBehaviorLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The background parts: OSService and its alarm, the receiver that wakes it, the batch flush, and
 * a network change refreshing an empty list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowYouTubeWebView.class)
public class BackgroundTest {

    /**
     * Its shadow records every service start and broadcast the tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the command the service was last started with, as the system would. */
    private void runStartedService() {
        // Takes the start off the shadow's queue, so a second call handles the next start, not
        // this one again.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OSService.class.getName(), started.getComponent().getClassName());
        // The service is created and then given one command (flags 0, startId 1), the order the
        // system follows.
        Robolectric.buildService(OSService.class, started).create().startCommand(0, 1);
        // The service sends its events on the analytics queue, so that queue is drained before any
        // lastSent.
        idleAnalytics();
    }

    @Test
    public void mainActionArmsTheFourHourAlarm() {
        // before and after bracket the service's clock reading, so a trigger of now plus
        // 14,400,000 ms (four hours) must fall between before and after plus that amount.
        long before = System.currentTimeMillis();
        app.startService(new Intent("com.cmcm.osvideo.OSService.ACTION_MAIN").setClass(app, OSService.class));
        runStartedService();
        long after = System.currentTimeMillis();

        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime >= before + 4 * 3600 * 1000 && alarm.triggerAtTime <= after + 4 * 3600 * 1000);
        assertTrue(alarm.operation.isImmutable());
        // The alarm's saved intent must wake the same service with the alarm action.
        Intent wakeUp = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.cmcm.osvideo.OSService.ACTION_ALARM", wakeUp.getAction());
        assertEquals(OSService.class.getName(), wakeUp.getComponent().getClassName());
        // matches() covers the whole string, so no other field may appear; the main action reports
        // action=3.
        assertTrue(lastSent("videogb_active_ps").matches("cores=\\d+&mem=\\d+&display=\\d+x\\d+&dpi=\\d+&action=3"));
    }

    @Test
    public void batchReportFlushesTheWaitingEvents() {
        UserBehaviorLogger.onClick(false, "videogb_click_report", "cmsid", "c9", "videoid", null);
        idleAnalytics();
        // Right after the click the event is still waiting, so the last click report sent is not
        // this one.
        assertNotEquals("&cmsid=c9&videoid=null", lastSent("videogb_click_report"));

        // This only queues a service start; runStartedService carries it out.
        OSService.requestBatchReport(app);
        runStartedService();
        assertEquals("&cmsid=c9&videoid=null", lastSent("videogb_click_report"));

        // A change into Wi-Fi sends the batch too.
        UserBehaviorLogger.onClick(false, "videogb_click_report", "cmsid", "c10", "videoid", null);
        // The active network must read as connected Wi-Fi before the broadcast arrives, because
        // only that change is expected to send the batch.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivers the broadcast on the main looper; the receiver then queues the service start
        // that the next line runs.
        idle();
        runStartedService();
        assertEquals("&cmsid=c10&videoid=null", lastSent("videogb_click_report"));
    }

    @Test
    public void receiverHandsTheBroadcastToTheService() {
        // setPackage keeps the broadcast within the app's own receivers; the pushid extra is
        // checked after forwarding.
        app.sendBroadcast(new Intent("com.cmcm.osvideo.action.ACTIVE").setPackage(app.getPackageName()).putExtra("pushid", "p7"));
        idle();
        // Peeking leaves the start queued, so runStartedService can still take it.
        Intent forwarded = shadowOf(app).peekNextStartedService();
        assertEquals("com.cmcm.osvideo.action.ACTIVE", forwarded.getAction());
        assertEquals("p7", forwarded.getStringExtra("pushid"));

        runStartedService();
        // A forwarded broadcast reports action=2, not the main action's 3, and sends no display or
        // dpi fields.
        assertTrue(lastSent("videogb_active").matches("cores=\\d+&mem=\\d+&action=2"));
    }

    @Test
    public void networkBackRefreshesAnEmptyList() throws Exception {
        // A first start, with no feed cached yet, while the content server cannot be reached:
        // nothing listens on port 1.
        DiskCache.getInstance().remove(RequestBuilder.cacheKey(null, "0x001d0101"));
        System.setProperty(ORequest.HOST_PROPERTY, "http://127.0.0.1:1");
        try {
            OSVideoActivity main = Robolectric.buildActivity(OSVideoActivity.class).setup().get();
            // The lambda returns null until the view is visible, and waitFor keeps waiting while
            // it does.
            waitFor(() -> main.getCurrentFragment().getView().findViewById(R.id.ll_try_again).getVisibility() == View.VISIBLE ? true : null);

            ContentServer.start();
            // The app registers its connectivity receiver on the analytics queue.
            idleAnalytics();
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            assertTrue(rowsOf(main.getCurrentFragment()).getChildCount() > 0);
        } finally {
            ContentServer.stop();
            System.clearProperty(ORequest.HOST_PROPERTY);
        }
    }
}
