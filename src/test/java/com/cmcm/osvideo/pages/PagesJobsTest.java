/*
 * Drives the app's pages from the main screen under Robolectric against ContentServer: it starts
 * the main activity, taps tabs and rows, and polls with waitFor while the main looper's clock is
 * moved. Login goes through CmLoginControl and the real prompt activity, and follows and likes are
 * checked in FollowCache and LikeCache. DiskCache copies, follows, the login control and the last
 * click survive between tests, so setUp drops the home and followed feeds' copies and the follow
 * cache and resets the click guard, and startMain logs out any account an earlier test left.
 * Outages are made by pointing ORequest.HOST_PROPERTY at a closed port for one step.
 */
package com.cmcm.osvideo.pages;

import com.cmcm.osvideo.StaticState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.R;
import com.cmcm.osvideo.cmlogin.CmLoginControl;
import com.cmcm.osvideo.cmlogin.CmLoginPromptActivity;
import com.cmcm.osvideo.host.youtube.ShadowYouTubeWebView;
import com.cmcm.osvideo.loader.DiskCache;
import com.cmcm.osvideo.loader.FollowCache;
import com.cmcm.osvideo.loader.LikeCache;
import com.cmcm.osvideo.loader.ORequest;
import com.cmcm.osvideo.loader.RequestBuilder;
import com.cmcm.osvideo.loader.RequestDispatcher;
import com.cmcm.osvideo.loader.bean.OAlbum;
import com.cmcm.osvideo.loader.bean.OVideo;
import com.cmcm.osvideo.loader.bean.OVideoData;
import com.cmcm.osvideo.stubs.ContentServer;
import com.cmcm.osvideo.utilities.ThreadUtils;
import com.cmcm.recyclelibrary.RefreshRecyclerView;
import com.dd.CircularProgressButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The feeds and pages a user reads, and what a user does on a row, each started from the main
 * screen against the content server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowYouTubeWebView.class)
public class PagesJobsTest {
    /**
     * Scenario strings, not cache keys; forget and RequestBuilder.cacheKey turn them into keys.
     */
    private static final String HOME = "0x001d0101";
    private static final String FOLLOWED = "0x00141414";

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
        // Disk copies, follows and the last click outlive a test in this process, whose clock
        // starts again; each test starts without them.
        forget(null, HOME);
        forget(null, FOLLOWED);
        // The follow cache's disk copy is removed before clearFollows, so neither memory nor disk
        // keeps a follow from another test.
        DiskCache.getInstance().remove("follow_cache");
        FollowCache.clearFollows();
        StaticState.reset();
    }

    @After
    public void tearDown() {
        ContentServer.stop();
    }

    @Test
    public void homeShowsPreloadedCopyThenPullsNewerAndLoadsMoreToTheEnd() throws Exception {
        // The copy a previous start left: videos 5 to 9 of the feed.
        OVideoData copy = OVideoData.parse(fetch("/videoly/fresh?act=2&offset=4&count=5"), null);
        // Stored under the home key so restartPreload reads it back as if a previous run had left
        // it.
        DiskCache.getInstance().write(RequestBuilder.cacheKey(null, HOME), copy);
        restartPreload();

        OSVideoActivity main = startMain();
        HomeFragment home = (HomeFragment) main.getCurrentFragment();
        RecyclerView rows = rowsOf(home);
        // Only the five preloaded rows show at first and the top one has offset 5, so nothing has
        // come from the server yet.
        assertEquals(5, count(home));
        assertEquals("5", videos(rows).get(0).getOffset());
        assertEquals("Top videos", home.getHeader());

        // Tapping the tab again pulls what comes before the first row.
        main.findViewById(R.id.tab_home).performClick();
        // The pull fetches the five rows before the copy: 5 + 5 = 10, and the top row is now
        // offset 0.
        waitFor(() -> count(home) == 10 ? true : null);
        idle();
        assertEquals("0", videos(rows).get(0).getOffset());

        // The end of the list loads the next page, then an empty one ends it.
        scrollToEnd(rows);
        // The next page adds four rows: 10 + 4 = 14; the second scroll then gets an empty page,
        // which marks a load-more error, toasts no_more_video and leaves 14.
        waitFor(() -> count(home) == 14 ? true : null);
        scrollToEnd(rows);
        RefreshRecyclerView list = home.getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.hasLoadMoreError() ? true : null);
        assertEquals(home.getString(R.string.no_more_video), ShadowToast.getTextOfLatestToast());
        assertEquals(14, count(home));
    }

    @Test
    public void failedFirstLoadOffersTryAgainAndEmptyFeedSaysSo() throws Exception {
        // Takes whatever preloaded copy is held, so this launch's first load must go to the
        // network.
        RequestDispatcher.takePreloadedData();
        // The main screen is built while requests go to a closed port, so the home page's first
        // load fails.
        OSVideoActivity main = withServerDown(PagesJobsTest::launch);
        View page = main.getCurrentFragment().getView();
        waitFor(() -> page.findViewById(R.id.ll_try_again).getVisibility() == View.VISIBLE ? true : null);
        assertEquals(View.GONE, page.findViewById(R.id.recyclerView).getVisibility());

        // The host is restored by now, so try again reaches the server and rows appear.
        page.findViewById(R.id.button_try_again).performClick();
        rowsOf(main.getCurrentFragment());
        assertEquals(View.GONE, page.findViewById(R.id.ll_try_again).getVisibility());

        // Logged out, nobody is followed: the followed feed says how to fill it.
        Fragment followed = tab(main, R.id.tab_followed);
        TextView empty = waitFor(() -> {
            TextView text = followed.getView().findViewById(R.id.empty_view);
            return text.getVisibility() == View.VISIBLE ? text : null;
        });
        assertEquals(followed.getString(R.string.follow_hint), empty.getText().toString());
    }

    @Test
    public void categoryFromDiscoveryShowsItsVideos() {
        OSVideoActivity main = startMain();
        Fragment discovery = tab(main, R.id.tab_discovery);
        // Polls until the discovery grid has cells; it fills only after its own request returns.
        RecyclerView grid = waitFor(() -> {
            RecyclerView g = discovery.getView().findViewById(R.id.discovery_category);
            return g.getChildCount() > 0 ? g : null;
        });
        grid.getChildAt(0).performClick();
        idle();
        CategoryFragment category = (CategoryFragment) main.getCurrentFragment();
        // The grid's first category is Music, tag 1000080.
        for (OVideo video : videos(rowsOf(category))) {
            assertTrue(video.getCategories().contains("1000080"));
        }
        assertEquals(category.getString(R.string.category_music), category.getTitle());
    }

    @Test
    public void albumFromDiscoveryShowsCoverThenItsVideos() {
        OSVideoActivity main = startMain();
        Fragment discovery = tab(main, R.id.tab_discovery);
        // The pager may hold children with other tags; the first child tagged with an OAlbum is
        // the album page.
        View albumPage = waitFor(() -> {
            ViewPager pager = discovery.getView().findViewById(R.id.discovery_album);
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getTag() instanceof OAlbum) {
                    return pager.getChildAt(i);
                }
            }
            return null;
        });
        OAlbum album = (OAlbum) albumPage.getTag();
        // Lets the debounce window of an earlier click pass so this tap is not dropped.
        idleFor(600);
        albumPage.performClick();
        idle();
        AlbumDetailFragment page = (AlbumDetailFragment) main.getCurrentFragment();
        // More than one child: the cover plus at least one video row.
        RecyclerView rows = waitFor(() -> {
            RecyclerView r = ((RefreshRecyclerView) page.getView().findViewById(R.id.recyclerView)).getRecyclerView();
            return r.getChildCount() > 1 ? r : null;
        });
        // The first row is the album's cover with its title and description; the second is an
        // ordinary video row.
        View cover = rows.getChildAt(0);
        assertEquals(album.getTitle(), ((TextView) cover.findViewById(R.id.album_title)).getText().toString());
        assertEquals(View.VISIBLE, cover.findViewById(R.id.album_desc).getVisibility());
        assertTrue(rows.getChildAt(1).findViewById(R.id.video_title) != null);
    }

    @Test
    public void followedFeedShowsOnlyFollowedPublishers() {
        OSVideoActivity main = startMain();
        // Logged in, so the follow taps below act at once instead of opening the prompt.
        logIn(main);
        // Empty when first shown; a follow made on Home fills it when the tab is shown again.
        Fragment followed = tab(main, R.id.tab_followed);
        // Shown before any follow, the feed is empty.
        waitFor(() -> followed.getView().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE ? true : null);
        tab(main, R.id.tab_home);
        String publisher = followFirstRow(main);
        // Shown again after the follow, it lists only that publisher's videos.
        tab(main, R.id.tab_followed);
        for (OVideo video : videos(rowsOf(followed))) {
            assertEquals(publisher, video.getPublisher().getId());
        }
    }

    @Test
    public void publisherPageShowsHeaderCountFollowAndVideos() {
        OSVideoActivity main = startMain();
        logIn(main);
        String publisher = followFirstRow(main);
        // Drops any disk copy of this publisher's page, so its content has to come from the
        // server.
        forget(publisher, "0x00fc0e0e");
        View name = rowsOf(main.getCurrentFragment()).getChildAt(0).findViewById(R.id.user_name);
        idleFor(600);
        // The page is built while the server is down: neither count nor videos arrive.
        withServerDown(() -> {
            name.performClick();
            idle();
            return null;
        });
        PublisherFragment page = (PublisherFragment) main.getCurrentFragment();
        View view = page.getView();
        waitFor(() -> view.findViewById(R.id.ll_try_again).getVisibility() == View.VISIBLE ? true : null);
        // Already followed: the button says so, and no follow is counted before the server's count.
        CircularProgressButton follow = view.findViewById(R.id.follow_layout_circular);
        // Progress 100 is the followed state, taken from FollowCache alone; followers_number stays
        // hidden until the server sends a count.
        assertEquals(100, follow.getProgress());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.followers_number).getVisibility());
        assertEquals(name.getContext().getString(R.string.detail_followed), follow.getText().toString());

        // The host is back, so try again loads the page's videos, all by this publisher.
        view.findViewById(R.id.button_try_again).performClick();
        for (OVideo video : videos(rowsOf(page))) {
            assertEquals(publisher, video.getPublisher().getId());
        }

        idleFor(600);
        // This tap unfollows; the wait ends once FollowCache no longer lists the publisher.
        follow.performClick();
        waitFor(() -> FollowCache.isFollowing(publisher) ? null : true);
        // A second of looper time lets the button's and page's timed steps run before reading
        // progress 0 and a follower text built with a count of 0.
        idleFor(1000);
        assertEquals(0, follow.getProgress());
        assertEquals(page.getString(R.string.followers_str, 0),
                ((TextView) view.findViewById(R.id.followers_number)).getText().toString());
    }

    @Test
    public void likeFromRowIsKeptAndListedAndUnlikeUndoesIt() {
        OSVideoActivity main = startMain();
        RecyclerView rows = rowsOf(main.getCurrentFragment());
        OVideo video = videoOf(rows, 0);
        OVideo more = videoOf(rows, 1);
        // LikeCache keeps likes across tests, so the video is unliked first if needed, making the
        // tap below a like.
        if (LikeCache.isLiked(video)) {
            LikeCache.removeLike(video);
        }
        TextView likes = rows.getChildAt(0).findViewById(R.id.video_view_likes);
        int count = Integer.parseInt(likes.getText().toString());
        // The like shows at once with no waiting: the cache holds the video and the row's count
        // goes up by one.
        likes.performClick();
        assertTrue(LikeCache.isLiked(video));
        assertEquals(String.valueOf(count + 1), likes.getText().toString());

        Fragment me = tab(main, R.id.tab_me);
        // Clears the click debounce before opening the liked list from the Me tab.
        idleFor(600);
        me.getView().findViewById(R.id.me_liked).performClick();
        idle();
        RecyclerView liked = rowsOf(main.getCurrentFragment());
        assertTrue(main.getCurrentFragment() instanceof LikeFragment);
        assertEquals(video.getContentId(), videoOf(liked, 0).getContentId());
        // Videos added without a reset go after those listed.
        LikeFragment likeList = (LikeFragment) main.getCurrentFragment();
        // Added with reset false, so the video goes after the one already listed, at position 1.
        likeList.addVideos(new ArrayList<>(List.of(more)), "", false);
        assertEquals(more, likeList.getVideoList().getAdapter().getItems().get(1));

        // Tapping like on the listed row unlikes the same video.
        liked.getChildAt(0).findViewById(R.id.video_view_likes).performClick();
        assertFalse(LikeCache.isLiked(video));
    }

    @Test
    public void followingListShowsFollowedPublisherAndOpensItsPage() {
        OSVideoActivity main = startMain();
        logIn(main);
        String publisher = followFirstRow(main);
        Fragment me = tab(main, R.id.tab_me);
        idleFor(600);
        me.getView().findViewById(R.id.me_following).performClick();
        idle();
        FollowerFragment following = (FollowerFragment) main.getCurrentFragment();
        RecyclerView rows = waitFor(() -> {
            RecyclerView r = ((RefreshRecyclerView) following.getView().findViewById(R.id.follower_list_view)).getRecyclerView();
            // More than one child before the first row is read, so the list has finished filling
            // rather than showing a lone cell.
            return r.getChildCount() > 1 ? r : null;
        });
        View row = rows.getChildAt(0);
        CircularProgressButton button = row.findViewById(R.id.follow_layout_circular);
        // Progress 100 marks the row's button as followed.
        assertEquals(100, button.getProgress());
        // The whole label fits the button.
        assertTrue(button.getHeight() - button.getPaddingTop() - button.getPaddingBottom() >= button.getTextSize());

        row.findViewById(R.id.follower_name).performClick();
        idle();
        // Tapping the name opens that publisher's page, checked through its publisherId field.
        assertEquals(publisher, ((PublisherFragment) main.getCurrentFragment()).publisherId);
    }

    @Test
    public void followFromRowWhenLoggedOutCompletesAfterLogin() {
        OSVideoActivity main = startMain();
        View row = rowsOf(main.getCurrentFragment()).getChildAt(0);
        String publisher = videoOf(rowsOf(main.getCurrentFragment()), 0).getPublisher().getId();
        idleFor(600);
        // Logged out, the follow tap opens the login prompt; finishLoginPrompt signs in, and the
        // pending follow then completes.
        row.findViewById(R.id.follow_layout).performClick();
        finishLoginPrompt(main);
        waitFor(() -> FollowCache.isFollowing(publisher) ? true : null);
        idle();
        View current = rowsOf(main.getCurrentFragment()).getChildAt(0);
        // After the follow, the row's followed_layout is shown.
        assertEquals(View.VISIBLE, current.findViewById(R.id.followed_layout).getVisibility());

        // A second tap unfollows.
        idleFor(600);
        current.findViewById(R.id.follow_layout).performClick();
        waitFor(() -> FollowCache.isFollowing(publisher) ? null : true);
    }

    @Test
    public void shareFromRowOffersTheVideoLink() {
        OSVideoActivity main = startMain();
        RecyclerView rows = rowsOf(main.getCurrentFragment());
        // Sharing starts a chooser wrapping a send intent whose text contains the video's original
        // URL.
        rows.getChildAt(0).findViewById(R.id.video_view_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(videoOf(rows, 0).getOriginalUrl()));
    }

    @Test
    public void commentCountOpensTheDetail() {
        OSVideoActivity main = startMain();
        RecyclerView rows = rowsOf(main.getCurrentFragment());
        rows.getChildAt(0).findViewById(R.id.video_view_comments).performClick();
        // The detail opens through timed steps, so a second of looper time passes before its state
        // and view are checked.
        idleFor(1000);
        assertTrue(main.getDetailController().isInDetailState());
        assertEquals(View.VISIBLE, main.getDetailController().getDetailView().getVisibility());
    }

    @Test
    public void refreshTipShowsAfterScrollingPastTheTenthRow() {
        OSVideoActivity main = startMain();
        RecyclerView rows = rowsOf(main.getCurrentFragment());
        View tip = main.findViewById(R.id.refresh_tip);
        assertNotEquals(View.VISIBLE, tip.getVisibility());
        // Loads a second page first, since the list needs more than ten rows to scroll past the
        // tenth.
        scrollToEnd(rows);
        waitFor(() -> count(main.getCurrentFragment()) > 10 ? true : null);
        rows.smoothScrollToPosition(11);
        // Two seconds of looper time let the smooth scroll finish and the tip show.
        idleFor(2000);
        assertEquals(View.VISIBLE, tip.getVisibility());
    }

    /** Follows the publisher of the home feed's first row from the row; returns its id. */
    private static String followFirstRow(OSVideoActivity main) {
        RecyclerView rows = rowsOf(main.getCurrentFragment());
        String publisher = videoOf(rows, 0).getPublisher().getId();
        // Waits out the click debounce so the follow tap is not dropped.
        idleFor(600);
        rows.getChildAt(0).findViewById(R.id.follow_layout).performClick();
        waitFor(() -> FollowCache.isFollowing(publisher) ? true : null);
        return publisher;
    }

    private static void logIn(OSVideoActivity main) {
        // Request code 0; the prompt this starts is then signed in by finishLoginPrompt.
        CmLoginControl.getInstance().startLoginPrompt(main, 0);
        finishLoginPrompt(main);
    }

    /** Signs in on the login prompt the main screen opened, with the sign-in stand-ins. */
    private static void finishLoginPrompt(OSVideoActivity main) {
        // Takes the oldest activity start not yet read from the main screen; it must be the
        // prompt, so a start queued before it would fail the check.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CmLoginPromptActivity.class.getName(), intent.getComponent().getClassName());
        CmLoginPromptActivity prompt = Robolectric.buildActivity(CmLoginPromptActivity.class, intent).setup().get();
        prompt.findViewById(R.id.login_prompt_login_btn).performClick();
        // The prompt finishes itself once the login, which runs on other threads, succeeds.
        waitFor(() -> prompt.isFinishing() ? true : null);
        assertTrue(CmLoginControl.getInstance().isLoggedIn());
    }

    /** Starts the main screen logged out and waits until the home feed shows its rows. */
    private static OSVideoActivity startMain() {
        OSVideoActivity main = launch();
        // The login control outlives a test, so an account an earlier test left is logged out here
        // with an empty callback.
        if (CmLoginControl.getInstance().isLoggedIn()) {
            CmLoginControl.getInstance().logOut(main, () -> { });
            idle();
        }
        rowsOf(main.getCurrentFragment());
        return main;
    }

    private static OSVideoActivity launch() {
        return Robolectric.buildActivity(OSVideoActivity.class).setup().get();
    }

    private static Fragment tab(OSVideoActivity main, int id) {
        main.findViewById(id).performClick();
        idle();
        return main.getCurrentFragment();
    }

    /** The list of a page once it shows video rows (the last child may be the footer). */
    private static RecyclerView rowsOf(final Fragment page) {
        return waitFor(() -> {
            // Null until the fragment has created its view.
            if (page.getView() == null) {
                return null;
            }
            RecyclerView rows = ((RefreshRecyclerView) page.getView().findViewById(R.id.recyclerView)).getRecyclerView();
            // Counts as loaded only when the first child has a video title, so a footer or other
            // cell alone does not end the wait.
            return rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.video_title) != null ? rows : null;
        });
    }

    private static OVideo videoOf(RecyclerView rows, int child) {
        // The row's video is kept as a tag on its title view under the title's id.
        return (OVideo) rows.getChildAt(child).findViewById(R.id.video_title).getTag(R.id.video_title);
    }

    /** The videos of the rows on screen, leaving out other cells and the footer. */
    private static List<OVideo> videos(RecyclerView rows) {
        List<OVideo> videos = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View title = rows.getChildAt(i).findViewById(R.id.video_title);
            if (title != null) {
                videos.add((OVideo) title.getTag(R.id.video_title));
            }
        }
        return videos;
    }

    private static int count(Fragment page) {
        // Counts adapter items, not children on screen, so rows loaded but not drawn are included.
        return ((VideoListFragment) page).getVideoList().getAdapter().getItemCount();
    }

    private static void scrollToEnd(RecyclerView rows) {
        // Jumps to the last adapter position, then gives 100 ms of looper time for the list to
        // reach its end and ask for more.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        idleFor(100);
    }

    /** Drops a list's disk copy. */
    private static void forget(String id, String scenario) {
        // Removes the DiskCache entry under the key RequestBuilder.cacheKey builds from this id
        // and scenario.
        DiskCache.getInstance().remove(RequestBuilder.cacheKey(id, scenario));
    }

    /** The app reads the home copy once per process; this starts that read again. */
    private static void restartPreload() throws Exception {
        // FileCachePreloader is built reflectively for the home key and put into
        // RequestDispatcher's static preloader field in place of the one used before.
        Constructor<?> make = Class.forName("com.cmcm.osvideo.loader.FileCachePreloader")
                .getDeclaredConstructor(String.class);
        make.setAccessible(true);
        setStatic(RequestDispatcher.class, "preloader", make.newInstance(RequestBuilder.cacheKey(null, HOME)));
        RequestDispatcher.startPreload();
        // The read runs on handler 1's looper and its result is handed over on the main looper, so
        // both are idled, in this order.
        shadowOf(ThreadUtils.getHandler(1).getLooper()).idle();
        idle();
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static String fetch(String path) throws Exception {
        // Reads the server's raw reply from the host ORequest.HOST_PROPERTY names, bypassing the
        // loader and its caches.
        try (InputStream in = new URL(System.getProperty(ORequest.HOST_PROPERTY) + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the step with the app's requests going to a port where nothing listens. */
    private static <T> T withServerDown(Callable<T> step) {
        String host = System.getProperty(ORequest.HOST_PROPERTY);
        // Port 0 lets the system pick a free port; the socket closes when this try ends, so
        // nothing listens there afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty(ORequest.HOST_PROPERTY, "http://127.0.0.1:" + socket.getLocalPort());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        try {
            return step.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            // The host is put back even when the step throws, so later steps reach the server
            // again.
            System.setProperty(ORequest.HOST_PROPERTY, host);
        }
    }

    /**
     * The loader, Volley and the stand-in run on their own threads; their answers and the pages'
     * timed steps run on the main looper as its clock moves.
     */
    private static <T> T waitFor(Callable<T> condition) {
        try {
            T value;
            // Each round moves the looper clock 50 ms and sleeps 10 ms; 400 rounds allow 20 s of
            // looper time and about 4 s of sleep before timing out.
            for (int i = 0; (value = condition.call()) == null; i++) {
                assertTrue("timed out", i < 400);
                idleFor(50);
                Thread.sleep(10);
            }
            return value;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        // Moves the main looper's clock ahead and runs the tasks that come due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
