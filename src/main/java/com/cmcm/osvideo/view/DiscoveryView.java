/*
 * Builds the discovery screen: an auto-scrolling album pager with dot indicators above a grid of
 * video categories. A static block picks the category list once per process, by region or
 * language. onFinishInflate wires the pager, the indicator and the grid. showAlbums and
 * showAlbumError receive album results and toggle the border under the pager. A posted task and
 * the page-change listener together keep the pager moving through its pages.
 */
package com.cmcm.osvideo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.R;
import com.cmcm.osvideo.loader.ORequest;
import com.cmcm.osvideo.loader.bean.OAlbumData;
import com.cmcm.osvideo.userlog.UserBehaviorLogger;
import com.cmcm.osvideo.utilities.RegionUtil;
import com.cmcm.osvideo.utilities.ScreenUtils;
import com.cmcm.osvideo.utilities.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

public class DiscoveryView extends LinearLayout {
    /**
     * Maps a grid position to its icon, label and category id, with keys counting up from 0 and no
     * gaps.
     */
    static final Map<Integer, CategoryItem> categories = new HashMap<>();

    static {
        // The shorter list is used when the region is set, is not a primary region and is a
        // secondary one, or when no region is known and the language is "pt". Example: no region
        // and language "en" give the 16-entry list with keys 0 to 15. The short list has 10
        // entries with keys 0 to 9.
        boolean showSecondList = false;
        String localeRegion = RegionUtil.getRegion();
        if (!TextUtils.isEmpty(localeRegion)) {
            showSecondList = !RegionUtil.isPrimaryRegion(localeRegion) ? RegionUtil.isSecondaryRegion(localeRegion) : false;
        } else {
            String language = RegionUtil.getLanguage();
            if (!"en".equalsIgnoreCase(language)) {
                showSecondList = "pt".equalsIgnoreCase(language);

            }
        }

        if (showSecondList) {
            categories.put(0, new CategoryItem(R.drawable.c_music, R.string.category_music, "1000080"));
            categories.put(1, new CategoryItem(R.drawable.c_movies, R.string.category_movies, "1000076"));
            categories.put(2, new CategoryItem(R.drawable.c_games, R.string.category_games, "10000088"));
            categories.put(3, new CategoryItem(R.drawable.c_sports, R.string.category_sports, "1000001"));
            categories.put(4, new CategoryItem(R.drawable.c_beauty, R.string.category_beauty, "1000111"));
            categories.put(5, new CategoryItem(R.drawable.c_software, R.string.category_software, "1000979"));
            categories.put(6, new CategoryItem(R.drawable.c_health, R.string.category_health, "1000506"));
            categories.put(7, new CategoryItem(R.drawable.c_weight_loss, R.string.category_weight_loss, "1000426"));
            categories.put(8, new CategoryItem(R.drawable.c_food_cooking, R.string.category_food_cooking, "1000374"));
            categories.put(9, new CategoryItem(R.drawable.c_news, R.string.category_news, "6000007"));
        } else {
            categories.put(0, new CategoryItem(R.drawable.c_music, R.string.category_music, "1000080"));
            categories.put(1, new CategoryItem(R.drawable.c_movies, R.string.category_movies, "1000076"));
            categories.put(2, new CategoryItem(R.drawable.c_kids, R.string.category_kids, "1000271"));
            categories.put(3, new CategoryItem(R.drawable.c_funny, R.string.category_funny, "8000001"));
            categories.put(4, new CategoryItem(R.drawable.c_games, R.string.category_games, "10000088"));
            categories.put(5, new CategoryItem(R.drawable.c_shows, R.string.category_shows, "1000042"));
            categories.put(6, new CategoryItem(R.drawable.c_sports, R.string.category_sports, "1000001"));
            categories.put(7, new CategoryItem(R.drawable.c_beauty, R.string.category_beauty, "1000111"));
            categories.put(8, new CategoryItem(R.drawable.c_software, R.string.category_software, "1000979"));
            categories.put(9, new CategoryItem(R.drawable.c_fashion, R.string.category_fashion, "1000044"));
            categories.put(10, new CategoryItem(R.drawable.c_health, R.string.category_health, "1000506"));
            categories.put(11, new CategoryItem(R.drawable.c_weight_loss, R.string.category_weight_loss, "1000426"));
            categories.put(12, new CategoryItem(R.drawable.c_food_cooking, R.string.category_food_cooking, "1000374"));
            categories.put(13, new CategoryItem(R.drawable.c_travel, R.string.category_travel, "1001039"));
            categories.put(14, new CategoryItem(R.drawable.c_animals, R.string.category_animals, "1000644"));
            categories.put(15, new CategoryItem(R.drawable.c_news, R.string.category_news, "6000007"));
        }
    }

    /**
     * Shown only while the album container is visible, as set by showAlbums and showAlbumError.
     */
    private View categoryBorder = null;
    /**
     * Found in onFinishInflate. showAlbums and showAlbumError use it without a null check, so they
     * must run after inflation.
     */
    DiscoveryAlbumViewPager albumPager = null;

    public DiscoveryView(Context context) {
        super(context);
    }

    public DiscoveryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoveryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.discovery_content_sv);
        categoryBorder = findViewById(R.id.category_border);
        View discoveryAlbumContainerView = findViewById(R.id.discovery_container);
        ViewGroup.LayoutParams layoutParams = discoveryAlbumContainerView.getLayoutParams();
        // The album area is as tall as the screen width divided by 1.78. On a 1080 px wide screen
        // that is 606 px, after truncation.
        layoutParams.height = (int) (ScreenUtils.getScreenWidth() / 1.78f);
        discoveryAlbumContainerView.setLayoutParams(layoutParams);
        albumPager = (DiscoveryAlbumViewPager) findViewById(R.id.discovery_album);
        albumPager.setIndicatorLayout((CustomIndicatorLayout) findViewById(R.id.indicator_layout));
        albumPager.addOnPageChangeListener(pageChangeListener);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.discovery_category);
        recyclerView.setLayoutManager(new NonScrollGridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(new CategoryAdapter(this));
        // Turning off nested scrolling keeps the grid out of nested scrolls with its parents.
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Dragging cancels the pending auto-scroll step. Reaching idle, whether after a drag or after
     * scrollToNextPage's own smooth scroll, posts the next step, and that is how auto-scroll keeps
     * repeating.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    stopAutoScroll();
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    startAutoScroll();
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
        }

        // Keeps the indicator's enabled dot on the page now selected, whether the change came from
        // a drag or from auto-scroll.
        @Override
        public void onPageSelected(int position) {
            albumPager.setIndicatorFocus(position);
        }
    };

    public final void scrollToNextPage() {
        if (albumPager != null && albumPager.getAdapter() != null) {
            // Wraps to the first page once next reaches albumPager.getAdapter().getCount(). For
            // example, with 3, page 2 goes to 0.
            int next = albumPager.getCurrentItem() + 1;
            if (next >= albumPager.getAdapter().getCount()) {
                next = 0;
            }
            albumPager.setCurrentItem(next, true);
        }
    }

    /**
     * Runs one step only. The next step is posted not here but by the listener when the pager
     * reaches idle.
     */
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            scrollToNextPage();
        }
    };

    /**
     * Posts nothing when the pager has no adapter or getCount() is 0, so auto-scroll stays off
     * until albums arrive. A pending task is dropped first: this runs from showAlbums, on showing
     * and on every idle, and two pending tasks would jump two pages.
     */
    public final void startAutoScroll() {
        if (albumPager != null && albumPager.getAdapter() != null && albumPager.getAdapter().getCount() != 0) {
            stopAutoScroll();
            ThreadUtils.postDelayed(0, autoScrollTask, 3000);
        }
    }

    /**
     * Removes only the pending runs of autoScrollTask on handler 0, where startAutoScroll posts
     * them. A step that is already running still completes.
     */
    public final void stopAutoScroll() {
        ThreadUtils.getHandler(0).removeCallbacks(autoScrollTask);
    }

    public final void showAlbums(ORequest request, OAlbumData data) {
        // Loads first so that startAutoScroll sees the new data. The container's own visibility
        // tells whether loadAlbums hid it; isShown() would also be false while the tab is hidden.
        albumPager.loadAlbums(request, data);
        // Albums that arrive while the tab is hidden wait: showing the tab starts the scroll.
        if (isShown()) {
            startAutoScroll();
        }
        if (((View) albumPager.getParent()).getVisibility() != VISIBLE) {
            categoryBorder.setVisibility(GONE);
        } else {
            categoryBorder.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the border on any error, but hides the album container only when the adapter has no
     * pages, so albums loaded before the error stay visible.
     */
    public final void showAlbumError(ORequest request, VolleyError error) {
        categoryBorder.setVisibility(GONE);
        albumPager.hideIfEmpty();
    }

    /**
     * rank is 0-based and is logged 1-based as a string: rank 0 is sent as "1".
     */
    public static void onCategoryClick(String category, int rank) {
        UserBehaviorLogger.onClick(false, "videogb_categorey_enter", "name", category, "rank", String.valueOf(rank + 1));
    }
}
