package com.cmcm.osvideo.view;

import static com.cmcm.osvideo.cmlogin.AppRun.idle;
import static com.cmcm.osvideo.cmlogin.AppRun.idleFor;
import static com.cmcm.osvideo.cmlogin.AppRun.tap;
import static com.cmcm.osvideo.cmlogin.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.R;
import com.cmcm.osvideo.StaticState;
import com.cmcm.osvideo.discovery.DiscoveryPresenter;
import com.cmcm.osvideo.host.youtube.ShadowYouTubeWebView;
import com.cmcm.osvideo.loader.DiskCache;
import com.cmcm.osvideo.loader.ORequest;
import com.cmcm.osvideo.loader.RequestBuilder;
import com.cmcm.osvideo.loader.bean.OAlbum;
import com.cmcm.osvideo.pages.AlbumDetailFragment;
import com.cmcm.osvideo.pages.CategoryFragment;
import com.cmcm.osvideo.pages.DiscoveryFragment;
import com.cmcm.osvideo.stubs.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.ServerSocket;

/**
 * The Discovery tab, opened from the main screen against the content server stand-in: the album
 * carousel with its dots and auto-scroll, the category grid, what a tap opens, and a failed load.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowYouTubeWebView.class)
public class DiscoveryTest {

    @Before
    public void setUp() {
        StaticState.reset();
        ContentServer.start();
        // A disk copy of the albums outlives a test in this process; each test loads afresh.
        DiskCache.getInstance().remove(RequestBuilder.cacheKey(null, "0x00000401"));
    }

    @After
    public void tearDown() {
        ContentServer.stop();
    }

    @Test
    public void tabShowsAlbumsWithDotsAboveCategoryGrid() {
        OSVideoActivity main = launch();
        // Home is tapped before the albums arrive: they come in while Discovery is hidden, and
        // show in full when it comes back.
        main.findViewById(R.id.tab_discovery).performClick();
        main.findViewById(R.id.tab_home).performClick();
        idle();
        DiscoveryFragment discovery = discoveryOf(main);
        assertTrue(discovery.isHidden());
        View page = discovery.getView();
        DiscoveryAlbumViewPager pager = albumsOf(discovery);
        // While hidden the carousel does not move.
        idleFor(3500);
        assertEquals(0, pager.getCurrentItem());
        main.findViewById(R.id.tab_discovery).performClick();
        idle();

        // content.json holds three albums; each page shows its cover, title and video count.
        assertEquals(3, pager.getAdapter().getCount());
        View first = waitFor(() -> albumPage(pager, 0));
        OAlbum album = (OAlbum) first.getTag();
        assertEquals("a1", album.getContentId());
        TextView line1 = first.findViewById(R.id.title_line1);
        TextView line2 = first.findViewById(R.id.title_line2);
        assertEquals(album.getTitle(), line1.getText() + " " + line2.getText());
        assertEquals("3 videos", ((TextView) first.findViewById(R.id.total_video)).getText().toString());
        CustomIndicatorLayout dots = page.findViewById(R.id.indicator_layout);
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isEnabled());
        assertFalse(dots.getChildAt(1).isEnabled());

        // The loading view gives way to the content, headed by the list's upack.
        waitFor(() -> "Discovery".equals(discovery.getHeader()) ? true : null);
        assertEquals(View.GONE, page.findViewById(R.id.oloading_view).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.discovery_content).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.category_border).getVisibility());
        // One title: the page's own.
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.os_toolbar)).getChildCount());

        // Without a Portuguese region or language the grid has the full list of 16.
        RecyclerView grid = page.findViewById(R.id.discovery_category);
        assertEquals(16, grid.getAdapter().getItemCount());
        assertEquals("#Music", ((TextView) grid.getChildAt(0).findViewById(R.id.category_tv)).getText().toString());
        assertEquals("#Movies", ((TextView) grid.getChildAt(1).findViewById(R.id.category_tv)).getText().toString());
    }

    @Test
    public void carouselMovesOnEveryThreeSecondsWrapsAndStopsWhenHidden() throws Exception {
        OSVideoActivity main = launch();
        DiscoveryFragment discovery = openDiscovery(main);
        DiscoveryAlbumViewPager pager = albumsOf(discovery);
        CustomIndicatorLayout dots = discovery.getView().findViewById(R.id.indicator_layout);
        assertEquals(0, pager.getCurrentItem());

        idleFor(3000);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(dots.getChildAt(1).isEnabled());
        assertFalse(dots.getChildAt(0).isEnabled());
        // The next period starts once the page has settled.
        settle(pager);
        idleFor(3000);
        assertEquals(2, pager.getCurrentItem());
        settle(pager);
        // From the last album it goes back to the first.
        idleFor(3000);
        assertEquals(0, pager.getCurrentItem());
        settle(pager);
        // Shown again mid-period (as on a resume), the period starts over: the pending move is
        // replaced, not doubled.
        idleFor(1500);
        discovery.onVisibleToUser(null);
        idleFor(1500);
        assertEquals(0, pager.getCurrentItem());
        idleFor(1500);
        assertEquals(1, pager.getCurrentItem());
        settle(pager);

        // Another tab hides Discovery: the carousel stays where it is until it shows again.
        main.findViewById(R.id.tab_home).performClick();
        idle();
        idleFor(9000);
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.tab_discovery).performClick();
        idle();
        idleFor(3000);
        assertEquals(2, pager.getCurrentItem());
        settle(pager);

        // Paused, the carousel holds still; resumed, it moves on again.
        Field field = DiscoveryFragment.class.getDeclaredField("presenter");
        field.setAccessible(true);
        DiscoveryPresenter presenter = (DiscoveryPresenter) field.get(discovery);
        presenter.pauseView();
        idleFor(6000);
        assertEquals(2, pager.getCurrentItem());
        presenter.resumeView();
        idleFor(3000);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void albumOpensItsDetailAndCategoryItsFeed() {
        OSVideoActivity main = launch();
        DiscoveryFragment discovery = openDiscovery(main);
        DiscoveryAlbumViewPager pager = albumsOf(discovery);

        tap(waitFor(() -> albumPage(pager, 0)));
        Fragment album = main.getCurrentFragment();
        assertTrue(album instanceof AlbumDetailFragment);
        Bundle args = album.getArguments();
        assertEquals("a1", ((OAlbum) args.getSerializable("KEY_ALBUM")).getContentId());
        assertEquals("Discovery", args.getString("KEY_UPACK"));
        assertTrue(discovery.isHidden());

        main.onBackPressed();
        idleFor(600);
        RecyclerView grid = discovery.getView().findViewById(R.id.discovery_category);
        // The third cell of the full list is Kids, tag 1000271.
        tap(grid.getChildAt(2));
        Fragment category = main.getCurrentFragment();
        assertTrue(category instanceof CategoryFragment);
        assertEquals("Kids", category.getArguments().getString("KEY_CATEGORY_TITLE"));
        assertEquals("1000271", category.getArguments().getString("KEY_CATEGORY_TAGS"));
    }

    @Test
    public void failedLoadWithNothingShownHidesCarousel() throws Exception {
        OSVideoActivity main = launch();
        DiscoveryFragment discovery;
        String host = System.getProperty(ORequest.HOST_PROPERTY);
        try (ServerSocket closed = new ServerSocket(0)) {
            // A port where nothing answers once the socket is closed.
            System.setProperty(ORequest.HOST_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            discovery = openDiscovery(main);
            View container = discovery.getView().findViewById(R.id.discovery_container);
            waitFor(() -> container.getVisibility() == View.GONE ? true : null);
        } finally {
            System.setProperty(ORequest.HOST_PROPERTY, host);
        }
        View page = discovery.getView();
        assertEquals(View.GONE, page.findViewById(R.id.category_border).getVisibility());
        // The page still leaves the loading state, and the categories stay usable.
        waitFor(() -> page.findViewById(R.id.oloading_view).getVisibility() == View.GONE ? true : null);
        assertNull(discovery.getHeader());
        assertEquals(View.VISIBLE, page.findViewById(R.id.discovery_content).getVisibility());
        assertTrue(((RecyclerView) page.findViewById(R.id.discovery_category)).getChildCount() > 0);
    }

    private static OSVideoActivity launch() {
        return Robolectric.buildActivity(OSVideoActivity.class).setup().get();
    }

    private static DiscoveryFragment openDiscovery(OSVideoActivity main) {
        main.findViewById(R.id.tab_discovery).performClick();
        idle();
        return (DiscoveryFragment) main.getCurrentFragment();
    }

    private static DiscoveryFragment discoveryOf(OSVideoActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DiscoveryFragment) {
                return (DiscoveryFragment) f;
            }
        }
        throw new AssertionError("no Discovery page");
    }

    /** The carousel once its albums have arrived. */
    private static DiscoveryAlbumViewPager albumsOf(DiscoveryFragment discovery) {
        final DiscoveryAlbumViewPager pager = discovery.getView().findViewById(R.id.discovery_album);
        waitFor(() -> pager.getAdapter().getCount() > 0 ? true : null);
        return pager;
    }

    /** The page view that shows the album at the given position, or null. */
    private static View albumPage(DiscoveryAlbumViewPager pager, int position) {
        Object album = pager.items.get(position);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getTag() == album) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Robolectric draws no frames of its own, and a pager's smooth scroll only advances and ends
     * (going idle) as it is drawn: this draws it as the frames of its settle time would.
     */
    private static void settle(View pager) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 4; i++) {
            idleFor(200);
            // computeScroll runs when the parent draws the pager, as in a frame.
            ((View) pager.getParent()).draw(canvas);
        }
        idle();
    }
}
