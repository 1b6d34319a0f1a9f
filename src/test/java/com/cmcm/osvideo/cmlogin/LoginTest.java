/*
 * Exercises the account flow end to end under Robolectric: each test builds real activities,
 * drives taps through AppRun, and reads the outcome from CmLoginControl, PrefStore, the caches,
 * toasts and views. Login state, follows and the last click live in statics that outlive a test.
 * So setUp resets the click guard, starts ContentServer and forces a logged-out start, and
 * tearDown stops the server and logs out again. AppRun.restartLogin rebuilds the login control
 * from what PrefStore holds, which is how the tests check what survives a new process.
 */
package com.cmcm.osvideo.cmlogin;

import static com.cmcm.osvideo.cmlogin.AppRun.idle;
import static com.cmcm.osvideo.cmlogin.AppRun.logIn;
import static com.cmcm.osvideo.cmlogin.AppRun.rowsOf;
import static com.cmcm.osvideo.cmlogin.AppRun.startMain;
import static com.cmcm.osvideo.cmlogin.AppRun.tap;
import static com.cmcm.osvideo.cmlogin.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.R;
import com.cmcm.osvideo.StaticState;
import com.cmcm.osvideo.host.youtube.ShadowYouTubeWebView;
import com.cmcm.osvideo.loader.ApiResponse;
import com.cmcm.osvideo.loader.FollowCache;
import com.cmcm.osvideo.loader.LikeCache;
import com.cmcm.osvideo.loader.ORequest;
import com.cmcm.osvideo.loader.ResponseListener;
import com.cmcm.osvideo.loader.bean.OVideo;
import com.cmcm.osvideo.stubs.ContentServer;
import com.cmcm.osvideo.utilities.ConfigUtils;
import com.cmcm.osvideo.utilities.PrefStore;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Login through the stand-ins, the account across starts, the follow that waited for the login,
 * and the Me tab with its counts, switch and log out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowYouTubeWebView.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        // Must run before any tap: a click time left by an earlier test, measured against this
        // test's restarted clock, would make the debounce swallow the first tap.
        StaticState.reset();
        ContentServer.start();
        AppRun.startLoggedOut();
    }

    @After
    public void tearDown() throws Exception {
        ContentServer.stop();
        // Later tests start logged out.
        AppRun.startLoggedOut();
    }

    /**
     * A tab switch posts fragment work, so the looper is idled before the current fragment is
     * read; the caller gets the Me page itself.
     */
    private static Fragment openMeTab(OSVideoActivity main) {
        main.findViewById(R.id.tab_me).performClick();
        idle();
        return main.getCurrentFragment();
    }

    /**
     * Reads a TextView's text from the page's view; the page must already have its view, or
     * getView() returns null and this throws.
     */
    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void loginFromThePromptSignsInAndTheMeTabShowsTheAccount() {
        // The controller is kept, not just the activity, so the test can pause and resume the main
        // screen around the login as a real return from the prompt would.
        ActivityController<OSVideoActivity> screen = Robolectric.buildActivity(OSVideoActivity.class).setup();
        OSVideoActivity main = screen.get();
        Fragment me = openMeTab(main);
        assertEquals("Not logged in", text(me, R.id.me_name));

        // tap first waits out the debounce window; while logged out, tapping the name asks for the
        // login prompt for a result instead of acting on the page.
        tap(me.getView().findViewById(R.id.me_name));
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CmLoginPromptActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The prompt now covers the main screen, so it is paused before the prompt runs; resuming
        // it later is what makes the Me tab redraw, checked at the end.
        screen.pause();
        CmLoginPromptActivity prompt = logIn(asked.intent);

        assertEquals("Logged in", ShadowToast.getTextOfLatestToast());
        assertTrue(prompt.isFinishing());
        // The prompt reports success to its caller with result code 1 and finishes itself.
        assertEquals(1, shadowOf(prompt).getResultCode());
        LoginAccount account = CmLoginControl.getInstance().getLoginInfo();
        assertTrue(account.getName().startsWith("Viewer "));
        // Back on the Me tab, it draws the new account.
        screen.resume();
        assertEquals(account.getName(), text(me, R.id.me_name));
    }

    @Test
    public void launchScreenLoginButtonSignsInAndOpensTheMainScreen() {
        CmLoginActivity launch = Robolectric.buildActivity(CmLoginActivity.class).setup().get();
        launch.findViewById(R.id.login_btn).performClick();
        idle();

        assertEquals("Logged in", ShadowToast.getTextOfLatestToast());
        assertTrue(CmLoginControl.getInstance().isLoggedIn());
        assertEquals(OSVideoActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void accountSurvivesARestartAndALapsedOneIsDropped() throws Exception {
        logIn();
        String userId = CmLoginControl.getInstance().getLoginInfo().getUserId();

        AppRun.restartLogin();
        LoginAccount kept = CmLoginControl.getInstance().getLoginInfo();
        assertEquals(userId, kept.getUserId());

        // Expiry is in seconds: now minus one second, so the saved account has just lapsed when
        // the control is rebuilt from the JSON written next.
        kept.setExpireTime(System.currentTimeMillis() / 1000L - 1);
        PrefStore.getInstance().save(new Gson().toJson(kept));
        AppRun.restartLogin();
        // A lapsed account is not restored: the rebuilt control reports logged out and holds no
        // account at all.
        assertFalse(CmLoginControl.getInstance().isLoggedIn());
        assertNull(CmLoginControl.getInstance().getLoginInfo());
    }

    @Test
    public void followAskedWhileLoggedOutCompletesAfterTheLogin() {
        OSVideoActivity main = startMain();
        View follow = rowsOf(main.getCurrentFragment()).getChildAt(0).findViewById(R.id.follow_layout);
        final String publisher = ((OVideo) follow.getTag(R.id.follow_layout)).getPublisher().getId();

        // The tap while logged out must not follow yet; it only opens the prompt and leaves the
        // follow pending.
        tap(follow);
        assertFalse(FollowCache.isFollowing(publisher));
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CmLoginPromptActivity.class.getName(), asked.intent.getComponent().getClassName());

        logIn(asked.intent);
        // The pending follow finishes on other threads after the login, so the test polls until
        // FollowCache lists the publisher instead of checking at once.
        waitFor(() -> FollowCache.isFollowing(publisher) ? true : null);
    }

    @Test
    public void meTabShowsTheCountsAndKeepsTheSwitch() throws Exception {
        OSVideoActivity main = startMain();
        logIn();
        LoginAccount account = CmLoginControl.getInstance().getLoginInfo();
        final boolean[] followed = {false};
        // Follows p2 straight through FollowCache with the new account's id and token, outside the
        // UI; the flag is set from the success callback on the main looper, which waitFor keeps
        // idling.
        FollowCache.followPublisher(account.getUserId(), account.getToken(), false, "p2",
                new ResponseListener<ApiResponse>() {
                    public void onSuccess(ORequest request, ApiResponse response) {
                        followed[0] = true;
                    }

                    public void onError(ORequest request, VolleyError error) {
                    }
                });
        waitFor(() -> followed[0] ? true : null);
        // The tab must show the content server's count, not this device's cache.
        FollowCache.clearFollows();
        // Expects one more than whatever is already liked, since LikeCache keeps its entries
        // across tests; the first row's video is then added.
        int liked = LikeCache.getLikes().size() + 1;
        LikeCache.addLike((OVideo) rowsOf(main.getCurrentFragment()).getChildAt(0)
                .findViewById(R.id.follow_layout).getTag(R.id.follow_layout));
        // Switched on here so the Me tab first draws the open switch; the tap below turns it off.
        ConfigUtils.getInstance().setAutoPlay(true);

        final Fragment me = openMeTab(main);
        assertEquals(String.valueOf(liked), text(me, R.id.me_liked_count));
        waitFor(() -> "1".equals(text(me, R.id.me_following_count)) ? true : null);

        ImageView autoPlay = (ImageView) me.getView().findViewById(R.id.auto_play_img);
        assertEquals(R.drawable.switcher_open, shadowOf(autoPlay.getDrawable()).getCreatedFromResId());
        tap(autoPlay);
        assertEquals(R.drawable.switcher_close, shadowOf(autoPlay.getDrawable()).getCreatedFromResId());
        assertFalse(ConfigUtils.getInstance().isAutoPlay());
        // A fresh main screen draws the switch from ConfigUtils, so the closed image there shows
        // the choice was kept, not just redrawn.
        Fragment again = openMeTab(startMain());
        assertEquals(R.drawable.switcher_close, shadowOf(((ImageView) again.getView()
                .findViewById(R.id.auto_play_img)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void logOutClearsTheAccount() throws Exception {
        OSVideoActivity main = startMain();
        logIn();
        Fragment me = openMeTab(main);

        // Logging out asks first; only the dialog's positive button performs it.
        tap(me.getView().findViewById(R.id.me_log_out_layout));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(CmLoginControl.getInstance().isLoggedIn());
        assertEquals("You have logged out.", ShadowToast.getTextOfLatestToast());
        assertEquals("Not logged in", text(me, R.id.me_name));
        // Rebuilding the control from PrefStore shows the logout also cleared what was saved, not
        // only the memory state.
        AppRun.restartLogin();
        assertFalse(CmLoginControl.getInstance().isLoggedIn());
    }

    @Test
    public void revokeAnsweredAfterTheScreenIsGoneStillLogsOut() throws Exception {
        logIn();
        // The screen that asked to log out was destroyed, which dropped its callback.
        CmLoginControl.getInstance().onRevokeSidFinished();
        AppRun.restartLogin();
        assertFalse(CmLoginControl.getInstance().isLoggedIn());
    }
}
