/*
 * Runs the YouTube player end to end under Robolectric. Each test starts the main screen, waits
 * for the home list, taps a row and then checks the fake IFrame page's state, the control panel's
 * views, the window flags and the sent analytics. Setup resets shared state, starts the content
 * server and the fake page, selects Wi-Fi and sets the panel mode and auto-play before every test;
 * teardown releases and destroys the player and stops the server. Time moves only when idle
 * advances the main looper's clock, so each action is followed by an idle that lets posted work
 * and the page's callbacks run.
 */
package com.cmcm.osvideo.player.youtubeplayer;

import com.cmcm.osvideo.StaticState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.R;
import com.cmcm.osvideo.host.youtube.FakeIFramePage;
import com.cmcm.osvideo.host.youtube.ShadowYouTubeWebView;
import com.cmcm.osvideo.loader.bean.OVideo;
import com.cmcm.osvideo.player.PlayerSingleton;
import com.cmcm.osvideo.player.manager.VideoModeManager;
import com.cmcm.osvideo.stubs.ContentServer;
import com.cmcm.osvideo.userlog.UserBehaviorLogger;
import com.cmcm.osvideo.userlog.kinfoc.InfocReporter;
import com.cmcm.osvideo.utilities.ConfigUtils;
import com.cmcm.osvideo.utilities.ThreadUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

/**
 * The play jobs started as a user starts them, from a row of the home list on the main screen,
 * with the YouTube page played by the IFrame stand-in. The player package reads the looper's
 * clock (instrumented), so the 30 s load timeout runs on it too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowYouTubeWebView.class,
        instrumentedPackages = "com.cmcm.osvideo.player.youtubeplayer")
public class YoutubePlayerTest {
    /**
     * Rebuilt by startMain, so a test can close one screen and open another.
     */
    private ActivityController<OSVideoActivity> main;
    private OSVideoActivity activity;
    /**
     * The first shown RecyclerView under the window; rows 0 and 1 supply the videos that tests tap
     * and compare.
     */
    private RecyclerView list;
    /**
     * Fetched for the current activity by startMain, so it changes when a second screen is
     * started.
     */
    private YoutubePlayer player;

    @Before
    public void setUp() {
        StaticState.reset();
        ContentServer.start();
        FakeIFramePage.reset();
        // Connected Wi-Fi is the default; the no-network and mobile tests replace it after setup.
        network(ConnectivityManager.TYPE_WIFI);
        // The mode and the auto-play setting outlive a test.
        VideoModeManager modes = PlayerSingleton.getInstance().getVideoModeManager();
        modes.setPanelMode(VideoModeManager.panelMode.SMALL_PANEL);
        modes.setPanelMode(VideoModeManager.panelMode.SMALL_PANEL);
        ConfigUtils.getInstance().setAutoPlay(true);
        // Comes last so the screen is built with the mode and auto-play values set above.
        startMain();
    }

    /** Starts a main screen and waits for its home list. */
    private void startMain() {
        main = Robolectric.buildActivity(OSVideoActivity.class).setup();
        activity = main.get();
        list = null;
        // The feed comes from the content server on the loader's threads.
        for (int i = 0; i < 1000 && (list == null || list.getChildCount() == 0); i++) {
            idle(20);
            list = find(activity.getWindow().getDecorView(), RecyclerView.class);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of letting it go on with a half-loaded list.
                throw new AssertionError(e);
            }
        }
        // More than one row is required because the next, previous and auto-play tests use row 1.
        assertTrue("the home list shows rows", list != null && list.getChildCount() > 1);
        player = YoutubePlayer.getInstance(activity);
    }

    @After
    public void tearDown() {
        player.release();
        player.destroy();
        ContentServer.stop();
        Locale.setDefault(Locale.US);
    }

    @Test
    public void tappedVideoPlaysWithDurationAndProgress() {
        FakeIFramePage page = tap(0);
        assertEquals(video(0).getVideoId(), page.getVideoId());
        assertEquals(FakeIFramePage.PLAYING, page.getState());
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.video_player_container);
        // In the small panel the bridge view sits in the screen's player container; full screen
        // moves it elsewhere.
        assertSame(container, player.jsBridge.getParent());
        assertEquals(View.INVISIBLE, panel(R.id.youtube_loading_view).getVisibility());

        // Two seconds of looper time let playback advance and the seek bar follow it in whole
        // seconds.
        idle(2000);
        SeekBar bar = (SeekBar) panel(R.id.youtube_seekbar);
        assertEquals(video(0).getDuration(), bar.getMax());
        // The cast truncates, so a page time of 2.7 s must show as progress 2.
        assertEquals((int) page.getCurrentTime(), bar.getProgress());
        assertTrue(bar.getProgress() >= 2);
        // The bar's maximum is the duration in seconds, so this text matches 214 s: 214 / 60 = 3
        // minutes and 214 % 60 = 34 seconds.
        assertEquals("3:34", ((TextView) panel(R.id.youtube_duration)).getText().toString());
        // The player's empty strips leave the row's publisher line and title in sight.
        assertNull(activity.findViewById(R.id.player_layout).getBackground());

        // Closing the player takes away the back button its controls showed.
        View back = activity.findViewById(R.id.mask_view_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        activity.onBackPressed();
        // 600 ms lets the close work posted on the main looper run before the button is checked.
        idle(600);
        assertEquals(View.GONE, back.getVisibility());
    }

    @Test
    public void pauseThenResume() {
        FakeIFramePage page = tap(0);
        click(R.id.play_and_pause_button);
        assertEquals(FakeIFramePage.PAUSED, page.getState());
        assertEquals(R.drawable.bn_play, icon(R.id.play_and_pause_button));
        double pausedAt = page.getCurrentTime();
        idle(2000);
        // A zero delta: while paused, two seconds of looper time must not move the page's clock.
        assertEquals(pausedAt, page.getCurrentTime(), 0);

        click(R.id.play_and_pause_button);
        assertEquals(FakeIFramePage.PLAYING, page.getState());
        assertEquals(R.drawable.bn_pause, icon(R.id.play_and_pause_button));
    }

    @Test
    public void seekBarMovesThePlayback() {
        FakeIFramePage page = tap(0);
        // The seek happens when tracking stops, and playback keeps going from second 100.
        drag(100);
        assertEquals(FakeIFramePage.PLAYING, page.getState());
        assertEquals(100, (int) page.getCurrentTime());
        idle(1000);
        // One more second of playback after the seek gives 101.
        assertEquals(101, ((SeekBar) panel(R.id.youtube_seekbar)).getProgress());
        // A pause reports how far into the video it got.
        click(R.id.play_and_pause_button);
        String sent = sentEvents("videogb_v3");
        // Completeness is a whole percentage with integer division; with the 214 s duration above,
        // 101 * 100 / 214 = 10100 / 214 = 47.
        assertTrue(sent, sent.contains("completeness=" + 101 * 100 / video(0).getDuration()));
    }

    @Test
    public void nextAndPreviousInFullScreen() {
        FakeIFramePage page = tap(0);
        // Next and previous are reached from the full-screen controls, so the test switches mode
        // first.
        click(R.id.youtube_screen_change_layout);
        click(R.id.youtube_next_button);
        assertEquals(video(1).getVideoId(), page.getVideoId());
        assertEquals(FakeIFramePage.PLAYING, page.getState());
        assertEquals(video(1).getTitle(), ((TextView) panel(R.id.youtube_full_title)).getText().toString());

        click(R.id.youtube_previous_button);
        assertEquals(video(0).getVideoId(), page.getVideoId());
        // On the first video the previous button shows this icon, and a further tap keeps video 0
        // playing.
        assertEquals(R.drawable.ic_full_previous2, icon(R.id.youtube_previous_button));
        click(R.id.youtube_previous_button);
        assertEquals(video(0).getVideoId(), page.getVideoId());
    }

    @Test
    public void endPlaysTheNextVideoWithAutoPlay() {
        FakeIFramePage page = tap(0);
        // Seeking to the full duration ends the video, and the two idle seconds let the end event
        // be handled.
        drag(video(0).getDuration());
        idle(2000);
        assertEquals(video(1).getVideoId(), page.getVideoId());
        assertEquals(FakeIFramePage.PLAYING, page.getState());
        assertEquals(video(1).getVideoId(), player.videoData.video.getVideoId());
    }

    @Test
    public void endStopsWithoutAutoPlay() {
        ConfigUtils.getInstance().setAutoPlay(false);
        FakeIFramePage page = tap(0);
        drag(video(0).getDuration());
        idle(2000);
        assertEquals(video(0).getVideoId(), page.getVideoId());
        // Without auto-play the same video is cued again rather than replaced, with the poster and
        // play icon shown.
        assertEquals(FakeIFramePage.CUED, page.getState());
        assertEquals(R.drawable.bn_play, icon(R.id.play_and_pause_button));
        assertEquals(View.VISIBLE, panel(R.id.youtube_poster).getVisibility());
    }

    @Test
    public void fullScreenOnThenBackLeavesIt() {
        tap(0);
        // Kept to check that leaving full screen puts the bridge back into the same container.
        ViewGroup container = (ViewGroup) player.jsBridge.getParent();
        click(R.id.youtube_screen_change_layout);
        assertEquals(VideoModeManager.panelMode.FULL_SCREEN, PlayerSingleton.getInstance().getVideoModeManager().currentMode);
        // Full screen moves the bridge onto the window's decor view, sets FLAG_FULLSCREEN and asks
        // for landscape.
        assertSame(activity.getWindow().getDecorView(), player.jsBridge.getParent());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        activity.onBackPressed();
        idle(600);
        assertEquals(VideoModeManager.panelMode.SMALL_PANEL, PlayerSingleton.getInstance().getVideoModeManager().currentMode);
        assertSame(container, player.jsBridge.getParent());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(player.isReady());

        // After the screen closes, a new one plays full screen in its own window.
        main.pause().stop().destroy();
        startMain();
        tap(0);
        click(R.id.youtube_screen_change_layout);
        assertSame(activity.getWindow().getDecorView(), player.jsBridge.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void iframeErrorIsTheErrorStateAndReportedAsPlayFail() {
        FakeIFramePage page = tap(0);
        // Code 150 is one the app has a type for and maps to LIKENOTALLOW.
        page.raiseError(150);
        idle(100);
        assertEquals(BaseYoutubePlayer.playerErrorType.PLAYER_ERROR_LIKENOTALLOW, player.errorType);
        // A code the app has no type for (153, missing referrer) is reported as it is.
        page.raiseError(153);
        idle(100);
        // An unknown code clears the stored type yet leaves the player ready; both codes still
        // reach the play-fail event.
        assertNull(player.errorType);
        assertTrue(player.isReady());
        String sent = sentEvents("videogb_video_play_fail");
        assertTrue(sent, sent.contains("errtype=150") && sent.contains("errtype=153"));
    }

    @Test
    public void loadTimeoutClosesThePlayer() {
        // The stalled page never finishes loading, so only the 30 s timeout can end the attempt.
        FakeIFramePage.networkStalled = true;
        // A plain click rather than tap, since tap asserts that playback started.
        list.getChildAt(0).performClick();
        idle(29000);
        // At 29 s the timeout has not fired; the next 2 s take the clock past 30 s.
        assertTrue(player.isReady());
        idle(2000);
        assertEquals(activity.getString(R.string.loading_too_long), ShadowToast.getTextOfLatestToast());
        assertFalse(player.isReady());
        assertEquals(View.GONE, activity.findViewById(R.id.player_layout).getVisibility());
    }

    @Test
    public void noNetworkShowsTheDialogAndPlaysNothing() {
        // A null active network is how the shadow reports no connection at all.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        list.getChildAt(0).performClick();
        idle(1000);
        assertEquals(activity.getString(R.string.net_no_connection), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(player.isReady());
    }

    @Test
    public void mobileDataAsksThenPlays() {
        network(ConnectivityManager.TYPE_MOBILE);
        // The static flag makes the click ask before playing on mobile data.
        OSVideoActivity.needNetworkTip = true;
        list.getChildAt(0).performClick();
        idle(100);
        // Confirming on the dialog's positive button lets playback go ahead.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        idle(1000);
        assertEquals(activity.getString(R.string.net_mobile_confirm), ShadowToast.getTextOfLatestToast());
        assertEquals(FakeIFramePage.PLAYING, page().getState());
    }

    @Test
    public void cueKeepsAJavaScriptNumberInAnyLocale() {
        FakeIFramePage page = tap(0);
        // The locale changes after the tap, so only the cue call below runs under it; 12.5 must
        // still reach the page as 12.5.
        Locale.setDefault(new Locale("ar", "EG"));
        player.jsBridge.cueVideo(video(1).getVideoId(), 12.5f);
        idle(100);
        assertEquals(video(1).getVideoId(), page.getVideoId());
        assertEquals(12.5, page.getCurrentTime(), 0);
    }

    @Test
    public void linkInThePlayerOpensInTheBrowser() {
        FakeIFramePage page = tap(0);
        // The cast requires the bridge to be the web-view implementation, whose WebView carries
        // the shadow.
        WebView web = ((YoutubePlayWebView) player.jsBridge).webView;
        ShadowYouTubeWebView shadow = Shadow.extract(web);
        String link = "https://www.youtube.com/watch?v=" + video(0).getVideoId();
        // Calls the player's client as the WebView would for a link tapped inside the page.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, link);
        assertFalse(shadow.getLoadedUrls().contains(link));
        assertSame(page, shadow.getPage());
        // The link goes to another activity as its data, while the page stays loaded and the web
        // view never loads the URL.
        assertEquals(link, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void closedScreenNoLongerFollowsThePlayer() {
        View down = activity.findViewById(R.id.player_layout).findViewById(R.id.youtube_down_view);
        assertEquals(View.INVISIBLE, down.getVisibility());
        main.pause().stop().destroy();
        // After the screen is destroyed, a visibility change through the shared proxy must not
        // reach its views.
        PlayerSingleton.getInstance().getPlayerProxy().setInfoVisibility(View.VISIBLE);
        assertEquals(View.INVISIBLE, down.getVisibility());
    }

    /** Taps a row of the home list and lets its video start. */
    private FakeIFramePage tap(int row) {
        // Only for cases where playback is expected, since it asserts PLAYING after one second.
        list.getChildAt(row).performClick();
        idle(1000);
        FakeIFramePage page = page();
        assertEquals(FakeIFramePage.PLAYING, page.getState());
        return page;
    }

    private OVideo video(int row) {
        // A row keeps its video as a tag on its user_image view, keyed by that same id.
        return (OVideo) list.getChildAt(row).findViewById(R.id.user_image).getTag(R.id.user_image);
    }

    private FakeIFramePage page() {
        // The page is reached through the shadow of the bridge's WebView, not through the
        // activity.
        ShadowYouTubeWebView shadow = Shadow.extract(((YoutubePlayWebView) player.jsBridge).webView);
        return shadow.getPage();
    }

    private View panel(int id) {
        // Ids are looked up in the controller's panel view rather than in the activity, where full
        // screen may move them.
        return player.youtubeController.getControls().getView().findViewById(id);
    }

    private int icon(int id) {
        // Gives the drawable resource the background was created from, so icons compare as ids.
        return shadowOf(panel(id).getBackground()).getCreatedFromResId();
    }

    /** A tap on a control; taps closer than ClickGuard's window would be dropped. */
    private void click(int id) {
        panel(id).performClick();
        idle(600);
    }

    /** Drags the seek bar to the given second and lets go. */
    private void drag(int second) {
        SeekBar bar = (SeekBar) panel(R.id.youtube_seekbar);
        // Calls the listener in the order a finger would: start tracking, move, stop tracking.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(second);
        listener.onStopTrackingTouch(bar);
        // 300 ms lets the seek posted on the main looper reach the page.
        idle(300);
    }

    /** The contents of the analytics events of that name that were sent, after a flush. */
    private static String sentEvents(String name) {
        // The first idle runs logging work queued on that handler's thread, the second the report
        // that scheduleReport posts.
        shadowOf(ThreadUtils.getHandler(3).getLooper()).idle();
        UserBehaviorLogger.scheduleReport();
        shadowOf(ThreadUtils.getHandler(3).getLooper()).idle();
        StringBuilder found = new StringBuilder();
        // Each sent event is a name followed by its contents; matching contents are joined one per
        // line, and an empty string means none was sent.
        for (String[] event : InfocReporter.getInstance().getSentEvents()) {
            if (event[0].equals(name)) {
                found.append(event[1]).append('\n');
            }
        }
        return found.toString();
    }

    private static void network(int type) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A connected, available network of the given type with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static <T> T find(View view, Class<T> type) {
        // isShown also requires every ancestor to be visible, so lists in hidden layouts are
        // skipped.
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            // Depth first, in child order: the first match found wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle(long millis) {
        // Runs every main-looper task that falls due within the given time, advancing the clock
        // the player reads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
