/*
 * Drives a RefreshRecyclerView with synthetic touch events, scrolls and clicks in a Robolectric
 * activity, over an adapter of 100 px text rows with a ProgressLoadingLayout footer. Each test
 * wires the list either through attach, which uses RecyclerManager, or directly through
 * RecyclerViewManagerFactory, and then checks the counters that the callbacks bump. The loading
 * flag stands for a page request in flight: onLoadMore sets it, and a test clears it before
 * calling onRefreshComplete to end that load. The attach, pull and scrollToEnd helpers all finish
 * by idling the main looper, so queued layout and header or footer changes have run before the
 * assertions read them.
 */
package com.cmcm.recyclelibrary;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.osvideo.R;
import com.cmcm.recyclelibrary.callback.OnLoadMoreListener;
import com.cmcm.recyclelibrary.callback.OnRefreshLoadListener;
import com.cmcm.recyclelibrary.manager.RecyclerManager;
import com.cmcm.recyclelibrary.manager.RecyclerMode;
import com.cmcm.recyclelibrary.manager.RecyclerViewManagerFactory;
import com.cmcm.recyclelibrary.widget.ProgressLoadingLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The list as VideoListView and the detail page set it up, in a plain activity with rows of 100 px.
 * The library needs nothing of the app but its resources, hence the plain Application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RefreshRecyclerViewTest {

    private Activity activity;
    private RefreshRecyclerView list;
    private ProgressLoadingLayout footer;
    private final Rows rows = new Rows();
    private int refreshes;
    private int loads;
    private int loadErrors;
    /**
     * Returned by isLoadingMore, so while it is true the list treats a load as still pending and
     * must not request another page.
     */
    private boolean loading;
    private final List<Integer> taps = new ArrayList<>();

    private final OnRefreshLoadListener listener = new OnRefreshLoadListener() {
        @Override
        public void onRefresh() {
            refreshes++;
        }

        @Override
        public void onLoadMore() {
            loads++;
            // Setting the flag here is what keeps a second arrival at the end from calling
            // onLoadMore again.
            loading = true;
        }

        @Override
        public boolean isLoadingMore() {
            return loading;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RefreshRecyclerView(activity, null);
        // The -1 values are MATCH_PARENT, so the list fills the activity and lays out real rows
        // instead of measuring to nothing.
        activity.setContentView(list, new ViewGroup.LayoutParams(-1, -1));
        footer = new ProgressLoadingLayout(activity, RecyclerMode.BOTTOM);
        list.setOnLoadMoreErrCallback(new OnLoadMoreErrCallback() {
            @Override
            public void onLoadMoreErr() {
                loadErrors++;
            }
        });
        // Reset for each test; endOfListLoadsMoreOnceWhileLoading raises it to 30 to stand for a
        // page that arrived.
        rows.count = 20;
    }

    private void attach(RecyclerMode mode) {
        RecyclerManager.with(rows, new LinearLayoutManager(activity)).setMode(mode).setLoadingLayout(footer)
                .setOnRefreshLoadListener(listener).into(list, activity);
        // Lets the first layout pass run, so view holders exist before a test looks them up by
        // adapter position.
        idle();
    }

    @Test
    public void pullReachesOnRefresh() {
        // A one-element array so the anonymous listener can write to it; it keeps the largest
        // header offset reported, which proves the header moved during the pull.
        final int[] offset = {0};
        list.setOnHeaderViewonPositionChange(new OnHeaderPositionChangeListener() {
            @Override
            public void onPositionChange(int y) {
                offset[0] = Math.max(offset[0], y);
            }
        });
        attach(RecyclerMode.BOTH);

        pull();
        assertEquals(1, refreshes);
        assertTrue(list.isRefreshing());
        assertTrue(offset[0] > 0);

        // Ends the refresh; the idle that follows lets the header settle back before isRefreshing
        // is checked.
        list.onRefreshComplete();
        idle();
        assertFalse(list.isRefreshing());
    }

    @Test
    public void endOfListLoadsMoreOnceWhileLoading() {
        attach(RecyclerMode.BOTH);
        scrollToEnd();
        assertEquals(1, loads);
        assertEquals(View.VISIBLE, footer.getVisibility());

        // Moving up 50 px and back to the end reaches the end a second time while loading is still
        // true, and loads must stay at 1.
        list.getRecyclerView().scrollBy(0, -50);
        scrollToEnd();
        assertEquals(1, loads);

        // A page with rows ends the load without an error.
        rows.count = 30;
        rows.notifyDataSetChanged();
        // Cleared before onRefreshComplete to mirror a page request finishing, as the listener's
        // caller would.
        loading = false;
        list.onRefreshComplete();
        idle();
        assertFalse(list.hasLoadMoreError());
        assertEquals(View.GONE, footer.getVisibility());
        assertEquals(0, loadErrors);
    }

    @Test
    public void emptyLoadMoreShowsRetryAndTapLoadsAgain() {
        attach(RecyclerMode.BOTTOM);
        scrollToEnd();
        // The count stays at 20, so this load brought no rows; the list flags a load-more error,
        // calls the error callback once and shows the retry text.
        loading = false;
        list.onRefreshComplete();
        idle();

        assertTrue(list.hasLoadMoreError());
        assertEquals(1, loadErrors);
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals(activity.getString(R.string.recycle_load_more_retry),
                ((TextView) footer.findViewById(R.id.recycle_loading_status)).getText().toString());
        // Scrolling alone does not retry.
        list.getRecyclerView().scrollBy(0, -50);
        scrollToEnd();
        assertEquals(1, loads);

        // Only a tap on the footer retries: it counts a second load and clears the error.
        footer.performClick();
        assertEquals(2, loads);
        assertFalse(list.hasLoadMoreError());
    }

    @Test
    public void tapGivesCallersPositionNeverTheFooter() {
        RecyclerViewManagerFactory.create(rows, new LinearLayoutManager(activity)).setMode(RecyclerMode.BOTTOM)
                .setFooterView(footer).setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        loads++;
                    }

                    @Override
                    public boolean isLoading() {
                        return false;
                    }
                }).setOnItemClickListener(new com.cmcm.recyclelibrary.listener.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        taps.add(position);
                    }
                }).attach(list, activity);
        idle();
        RecyclerView recycler = list.getRecyclerView();
        ((Rows.Holder) recycler.findViewHolderForAdapterPosition(3)).itemView.performClick();

        // The footer row has no height until the load shows it, so the second scroll brings it in.
        scrollToEnd();
        scrollToEnd();
        // Position 20 is the footer row, just after the 20 data rows. Neither a click on it nor a
        // click on the footer reaches onItemClick, so taps holds only 3. With no error pending,
        // the footer click adds no load.
        recycler.findViewHolderForAdapterPosition(20).itemView.performClick();
        footer.performClick();
        assertEquals(List.of(3), taps);
        assertEquals(1, loads);
    }

    @Test
    public void modeNoneNeitherRefreshesNorLoadsMore() {
        attach(RecyclerMode.NONE);
        pull();
        list.autoRefresh();
        scrollToEnd();

        assertEquals(0, refreshes);
        assertEquals(0, loads);
        // Still 20 items means that in this mode the adapter the RecyclerView shows adds no header
        // or footer row.
        assertEquals(20, list.getRecyclerView().getAdapter().getItemCount());
    }

    private void pull() {
        long t = SystemClock.uptimeMillis();
        // Down at y=20, then 40 moves in 10 px steps to y=420, a 400 px downward drag; all events
        // share one timestamp.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 30; y <= 420; y += 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 420, 0));
        idle();
    }

    private void scrollToEnd() {
        // Targets rows.count, one past the last data row, which is the footer's position when the
        // manager adds one.
        list.getRecyclerView().scrollToPosition(rows.count);
        idle();
    }

    private static void idle() {
        // Advances two seconds of looper time, so delayed posts such as header or footer
        // animations also run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static final class Rows extends RecyclerView.Adapter<Rows.Holder> {
        int count;

        static final class Holder extends RecyclerView.ViewHolder {
            Holder(View view) {
                super(view);
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            // Full width and a fixed 100 px height, so the scroll distances the tests use map to a
            // known number of rows.
            row.setLayoutParams(new RecyclerView.LayoutParams(-1, 100));
            return new Holder(row);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            ((TextView) holder.itemView).setText("row " + position);
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }
}
