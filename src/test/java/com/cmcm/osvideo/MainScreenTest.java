/*
 * Robolectric tests that drive the launch screen and the main screen with real taps and back
 * presses, then check the current fragment, which fragments are visible, the selected tab, the
 * list position and the detail controller's state. Before each test, static state is reset and the
 * content server is started; after each test, the server is stopped. Time moves only through
 * StartApp's runFor and waitFor, which step the main looper in 16 ms frames while the loaders work
 * on their own threads.
 */
package com.cmcm.osvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.cmcm.osvideo.StartApp.rowsOf;
import static com.cmcm.osvideo.StartApp.runFor;
import static com.cmcm.osvideo.StartApp.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.cmcm.osvideo.cmlogin.CmLoginActivity;
import com.cmcm.osvideo.host.youtube.ShadowYouTubeWebView;
import com.cmcm.osvideo.pages.CategoryFragment;
import com.cmcm.osvideo.pages.DiscoveryFragment;
import com.cmcm.osvideo.pages.FollowedFragment;
import com.cmcm.osvideo.pages.HomeFragment;
import com.cmcm.osvideo.pages.MeInfoFragment;
import com.cmcm.osvideo.stubs.ContentServer;
import com.cmcm.osvideo.view.VideoDetailController.VideoDetailState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The launch screen and the main screen: "Try it now", the tabs, pushed pages and back, against
 * the content server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowYouTubeWebView.class)
public class MainScreenTest {
    @Before
    public void setUp() {
        StaticState.reset();
        ContentServer.start();
    }

    @After
    public void tearDown() {
        // In @After, so the server stops even when a test fails.
        ContentServer.stop();
    }

    @Test
    public void tryItNowOpensMainScreenWithHomeFeed() {
        CmLoginActivity login = Robolectric.buildActivity(CmLoginActivity.class).setup().get();
        login.findViewById(R.id.text_try_it_now).performClick();

        // Robolectric only records the started intent, so the test builds the next activity from
        // that same intent.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(OSVideoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        OSVideoActivity main = Robolectric.buildActivity(OSVideoActivity.class, next).setup().get();
        assertTrue(main.getCurrentFragment() instanceof HomeFragment);
        // rowsOf waits up to 15 seconds for a row with a video title; if none appears, it fails
        // with "timed out".
        assertTrue(rowsOf(main.getCurrentFragment()).getChildCount() > 0);
        assertTrue(main.findViewById(R.id.tab_home).isSelected());
    }

    @Test
    public void eachTabShowsItsPage() {
        OSVideoActivity main = startMain();
        // tabs and pages are parallel arrays: tapping tabs[i] must show pages[i]. Home comes last,
        // so the loop ends back on the page it started from.
        int[] tabs = {R.id.tab_discovery, R.id.tab_followed, R.id.tab_me, R.id.tab_home};
        Class<?>[] pages = {DiscoveryFragment.class, FollowedFragment.class, MeInfoFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Needed between taps, because a tap that follows another one too soon is ignored.
            idle();
            Fragment page = main.getCurrentFragment();
            assertTrue(pages[i].isInstance(page));
            assertTrue(main.findViewById(tabs[i]).isSelected());
            // Tabs switch by hide and show: only the selected page is visible.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                assertEquals(f == page, f.isVisible());
            }
        }
    }

    @Test
    public void tappingCurrentTabAgainTakesListToTop() {
        OSVideoActivity main = startMain();
        RecyclerView rows = rowsOf(main.getCurrentFragment());
        // getAdapter returns the wrapping adapter, so its last position can be the footer row.
        // Either way, the list moves off the top.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        idle();
        assertTrue(firstVisible(rows) > 0);

        main.findViewById(R.id.tab_home).performClick();
        idle();
        assertEquals(0, firstVisible(rows));
    }

    @Test
    public void pushedPageComesBackWithBackAndTabDropsIt() {
        OSVideoActivity main = startMain();
        main.findViewById(R.id.tab_discovery).performClick();
        final Fragment discovery = main.getCurrentFragment();
        // The category grid fills in later, so the condition returns null until the grid has
        // children.
        final RecyclerView categories = waitFor(() -> {
            RecyclerView grid = discovery.getView() != null ? discovery.getView().findViewById(R.id.discovery_category) : null;
            return grid != null && grid.getChildCount() > 0 ? grid : null;
        });

        categories.getChildAt(0).performClick();
        idle();
        Fragment category = main.getCurrentFragment();
        assertTrue(category instanceof CategoryFragment);
        assertTrue(category.isVisible());
        assertTrue(discovery.isHidden());
        // Pushed pages get a back icon; it goes back like the back key.
        Toolbar toolbar = category.getView().findViewById(R.id.os_toolbar);
        assertNotNull(toolbar.getNavigationIcon());
        assertNull(((Toolbar) discovery.getView().findViewById(R.id.os_toolbar)).getNavigationIcon());

        main.onBackPressed();
        idle();
        assertSame(discovery, main.getCurrentFragment());
        assertTrue(discovery.isVisible());
        // isAdded being false means the category page was removed, not just hidden.
        assertFalse(category.isAdded());

        // Tapping the tab again drops the pages pushed on it.
        categories.getChildAt(1).performClick();
        idle();
        Fragment second = main.getCurrentFragment();
        main.findViewById(R.id.tab_discovery).performClick();
        idle();
        assertSame(discovery, main.getCurrentFragment());
        assertFalse(second.isAdded());
    }

    @Test
    public void backFromDetailReturnsToList() {
        OSVideoActivity main = startMain();
        Fragment home = main.getCurrentFragment();
        View row = rowsOf(home).getChildAt(0);
        // The tap is on the title view, not the row itself; runFor gives the detail page a full
        // second of frames to settle.
        row.findViewById(R.id.video_title).performClick();
        runFor(1000);
        assertEquals(VideoDetailState.DETAIL_PLAYER, main.getDetailController().getState());
        assertEquals(View.VISIBLE, main.getDetailController().getDetailView().getVisibility());

        // Back takes the player back to its row, then closes it.
        main.onBackPressed();
        runFor(1000);
        assertEquals(VideoDetailState.SMALL_PLAYER, main.getDetailController().getState());
        assertSame(home, main.getCurrentFragment());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        idle();
        assertEquals(VideoDetailState.GONE, main.getDetailController().getState());
        assertEquals(View.GONE, main.findViewById(R.id.player_layout).getVisibility());
        assertTrue(home.isVisible());
    }

    /** Starts the main screen and waits until the home feed shows its rows. */
    private static OSVideoActivity startMain() {
        OSVideoActivity main = Robolectric.buildActivity(OSVideoActivity.class).setup().get();
        // The returned list is not used; the call only waits until the home feed shows rows.
        rowsOf(main.getCurrentFragment());
        return main;
    }

    private static int firstVisible(RecyclerView rows) {
        // The first child is the topmost laid-out row, and its adapter position counts as the
        // first visible row even when that row is only partly shown.
        return rows.getChildAdapterPosition(rows.getChildAt(0));
    }

    /** Half a second: the app ignores a tap that follows another one sooner. */
    private static void idle() {
        // runFor(500) steps at t = 0, 16, …, 496, which is 32 frames, so the clock moves 512 ms.
        runFor(500);
    }
}
