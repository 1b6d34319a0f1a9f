/*
 * Shows one scenario's feed of videos and albums as a pull-to-refresh, load-more list, and keeps
 * an inline small player, a dimming mask and a back button lined up with the row that is playing.
 * Pages are fetched through RequestDispatcher. Replies arrive at onSuccess/onError or
 * albumCallback and pass to handleResult or handleError, which fill VideoListAdapter and switch
 * between the loading, empty, retry and list views. currentPlayId links the list to the shared
 * VideoDetailController: scroll, layout, app-bar and controller callbacks recompute the player's
 * vertical offset from that row, and close the player once the row leaves the screen. setScenario
 * must run before anything else, since it finds every view and installs every listener the other
 * methods rely on.
 */
package com.cmcm.osvideo.videolist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.R;
import com.cmcm.osvideo.cmlogin.CmLoginControl;
import com.cmcm.osvideo.cmlogin.LoginAccount;
import com.cmcm.osvideo.loader.AlbumRequest;
import com.cmcm.osvideo.loader.ORequest;
import com.cmcm.osvideo.loader.ORequest.RequestType;
import com.cmcm.osvideo.loader.RequestBuilder;
import com.cmcm.osvideo.loader.RequestDispatcher;
import com.cmcm.osvideo.loader.ResponseListener;
import com.cmcm.osvideo.loader.VideoRequest;
import com.cmcm.osvideo.loader.bean.OAlbum;
import com.cmcm.osvideo.loader.bean.OAlbumData;
import com.cmcm.osvideo.loader.bean.OVideo;
import com.cmcm.osvideo.loader.bean.OVideoData;
import com.cmcm.osvideo.pages.AlbumDetailFragment;
import com.cmcm.osvideo.player.PlayerSingleton;
import com.cmcm.osvideo.player.manager.PlayerDelegate;
import com.cmcm.osvideo.player.manager.VideoModeManager;
import com.cmcm.osvideo.player.manager.VideoModeManager.panelMode;
import com.cmcm.osvideo.player.session.PlaySession;
import com.cmcm.osvideo.player.utils.ConfirmDialog;
import com.cmcm.osvideo.player.utils.DialogClickListener;
import com.cmcm.osvideo.player.youtubeplayer.YoutubePlayer;
import com.cmcm.osvideo.report.ReportItem;
import com.cmcm.osvideo.report.V3Report;
import com.cmcm.osvideo.userlog.UserBehaviorLogger;
import com.cmcm.osvideo.utilities.ClickGuard;
import com.cmcm.osvideo.utilities.CommonUtils;
import com.cmcm.osvideo.utilities.ConnectivityMonitor;
import com.cmcm.osvideo.utilities.ConnectivityObserver;
import com.cmcm.osvideo.utilities.Logger;
import com.cmcm.osvideo.utilities.NetworkUtils;
import com.cmcm.osvideo.utilities.RefreshTipManager;
import com.cmcm.osvideo.utilities.ScreenUtils;
import com.cmcm.osvideo.utilities.ThreadUtils;
import com.cmcm.osvideo.view.MotionListener;
import com.cmcm.osvideo.view.OLoadingView;
import com.cmcm.osvideo.view.VideoDetailController;
import com.cmcm.osvideo.view.VideoDetailController.VideoDetailState;
import com.cmcm.osvideo.view.VideoMaskManager;
import com.cmcm.osvideo.view.ViewCallback;
import com.cmcm.recyclelibrary.OnHeaderPositionChangeListener;
import com.cmcm.recyclelibrary.OnLoadMoreErrCallback;
import com.cmcm.recyclelibrary.RefreshRecyclerView;
import com.cmcm.recyclelibrary.adapter.OnItemClickListener;
import com.cmcm.recyclelibrary.callback.OnRefreshLoadListener;
import com.cmcm.recyclelibrary.manager.RecyclerManager;
import com.cmcm.recyclelibrary.manager.RecyclerMode;
import com.cmcm.recyclelibrary.widget.ProgressLoadingLayout;
import com.cmcm.osvideo.videolist.holder.VideoViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * os video 视频列表
 */
public class VideoListView extends FrameLayout implements ResponseListener, ConnectivityObserver {
    /* 上一次请求列表的时间 */
    private long lastRequestTime;
    /**
     * Compared against fixed literal strings throughout to pick the request builder, separator
     * height, tip position, empty-view text and report behaviour; it is also handed to the adapter
     * and to every report call.
     */
    public String scenario;
    RefreshRecyclerView recyclerView;
    VideoListAdapter adapter;
    LinearLayoutManager layoutManager;
    AppBarLayout appBarLayout;
    /**
     * maskView, maskBottomBar, maskBackView and refreshTip are looked up on the activity rather
     * than inside this view, so every list in the same activity works on the same instances.
     */
    View maskView;
    View maskBottomBar;
    TextView refreshTip;
    ImageView maskBackView;
    //加载指示器
    OLoadingView loadingView;

    /**
     * Each fade animator is non-null only from creation until its own onAnimationEnd, or until the
     * opposite fade cancels it; the null check is what stops a second identical fade from
     * starting.
     */
    ValueAnimator maskAlphaInAnimator;
    ValueAnimator maskAlphaOutAnimator;
    ValueAnimator backAlphaInAnimator;
    ValueAnimator backAlphaOutAnimator;
    /**
     * Holds at most one list-scroll animation; animateScroll cancels the previous one through
     * cancelScrollAnimator before storing the new one.
     */
    private ValueAnimator scrollAnimator;
    /**
     * Must be set through setAlbum before refreshData runs for scenario "0x00ff0404", which reads
     * its content id; onHide also passes it to the dwell report.
     */
    private OAlbum album;
    /**
     * Sent only with the "0x00fd0d0d" fresh requests, from refreshData, loadNew and loadMore.
     */
    private String discoveryCategory;
    /**
     * When non-null and no earlier scenario branch matches, refreshData loads through
     * loadByPublisher; it is also sent with every plain list request and used as the page token.
     */
    private String publisherId;

    /**
     * Null until setScenario fetches it from the activity; most methods dereference it without a
     * check.
     */
    VideoDetailController detailController;

    //接口返回的uPack和severTime
    String uPack = null;
    /**
     * Taken from the last reply whose count was positive and passed to the impression report in
     * onHide.
     */
    long serverTime = 0;
    /**
     * Content id of the row the player is attached to, or null when nothing plays. selectContent,
     * onSelect and the delegate's select set it; resume and onHide clear it.
     */
    String currentPlayId = null;

    //是否正在加载中
    public boolean requesting = false;
    /**
     * Set by a pull-to-refresh and cleared by handleResult or handleError; while it is true,
     * selectContent ignores clicks.
     */
    boolean loadingNew;
    //是否正在加载更多
    boolean loadingMore;
    //当前状态是否为暂停
    private boolean paused = false;
    //列表当前是否对用户可见
    boolean visibleToUser = false;

    /**
     * Last offset reported by the refresh header. Every player-offset formula adds it, so the
     * player follows the rows while the header is pulled down.
     */
    int headerOffset = 0;

    /**
     * statusBarHeight is set at the end of setScenario. itemHeight, imageHeight and
     * separatorHeight are measured from the selected row in selectContent and onSelect, and stay 0
     * until a row is first selected.
     */
    int statusBarHeight;
    int itemHeight;
    int imageHeight;
    int separatorHeight;

    /**
     * Latest value from onScrollStateChanged; onScrolled closes the player only while this is not
     * idle.
     */
    int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    /**
     * Id for which showMask last ran; the next call compares against it to decide whether the
     * player must be reset.
     */
    private String lastPlayId = null;

    /**
     * Neither constructor prepares anything; setScenario has to be called once the layout is
     * inflated.
     */
    public VideoListView(Context context) {
        super(context);
    }

    public VideoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run once, after inflation and before any other method. It finds the views, builds the
     * adapter and layout manager, and installs the refresh, click, header, scroll and app-bar
     * listeners. A second call would add another app-bar and scroll listener on top of the first.
     */
    public void setScenario(String scenario) {
        this.scenario = scenario;
        // This requires OSVideoActivity.getInstance() to be non-null here, whereas
        // onAttachedToWindow checks it first.
        detailController = OSVideoActivity.getInstance().getDetailController();
        appBarLayout = (AppBarLayout) findViewById(R.id.os_appbar);
        appBarLayout.addOnOffsetChangedListener(appBarOffsetListener);
        // The progress layout is handed to RecyclerManager below as the loading footer shown at
        // the bottom of the list.
        ProgressLoadingLayout loadingLayout = new ProgressLoadingLayout(getContext(), RecyclerMode.BOTTOM);
        recyclerView = (RefreshRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setNestedScroll(true);
        // When the footer reports a failed load-more, onLoadMoreError scrolls the last row into
        // view and clears loadingMore.
        recyclerView.setOnLoadMoreErrCallback(new OnLoadMoreErrCallback() {
            @Override
            public void onLoadMoreErr() {
                VideoListView.this.onLoadMoreError(getContext(), adapter);
            }
        });

        // 遮罩
        maskView = OSVideoActivity.getInstance().findViewById(R.id.mask_view);
        maskBottomBar = OSVideoActivity.getInstance().findViewById(R.id.mask_view_bottom_bar);
        // 拦截底部栏的点击
        maskBottomBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // 返回按钮遮罩
        maskBackView = (ImageView) OSVideoActivity.getInstance().findViewById(R.id.mask_view_back);
        // Back over the mask closes the player the same way a pull-to-refresh does.
        maskBackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                detailController.handleBack(VideoListView.this.getContext());
            }
        });

        // Stays hidden until showLoading makes it visible; handleResult and handleError hide it
        // again.
        loadingView = (OLoadingView) findViewById(R.id.oloading_view);
        loadingView.setVisibility(View.INVISIBLE);
        refreshTip = (TextView) OSVideoActivity.getInstance().findViewById(R.id.refresh_tip);
        // The adapter takes the scenario, which is why the field is assigned before this point.
        adapter = new VideoListAdapter(getContext(), this.scenario);
        layoutManager = new LinearLayoutManager(getContext());
        RecyclerManager manager = RecyclerManager.with(adapter, layoutManager);
        // BOTH enables pull-to-refresh at the top and load-more at the bottom.
        manager.setMode(RecyclerMode.BOTH).setLoadingLayout(loadingLayout).setOnRefreshLoadListener(new OnRefreshLoadListener() {
            @Override
            public void onRefresh() {
                // The flag is set before loadNew so that clicks arriving while the new page is
                // fetched do not start a player on rows about to change; the open player is then
                // closed.
                loadingNew = true;
                loadNew();
                detailController.handleBack(VideoListView.this.getContext());
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }

            // Lets the library skip another load-more trigger while a request is still in flight.
            @Override
            public boolean isLoadingMore() {
                return loadingMore;
            }

        }).setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Taps that follow each other too quickly are dropped, so one row cannot be
                // selected twice in a row.
                if (ClickGuard.isFastClick()) {
                    return;
                }
                // The position indexes adapter.getItems(). Only OVideo and OAlbum items react; any
                // other item type is ignored.
                Serializable serializable = adapter.getItems().get(position);
                if (serializable instanceof OVideo) {
                    final OVideo video = (OVideo) serializable;
                    // On a mobile network, while the static needNetworkTip flag is true, a YES/NO
                    // dialog asks first. Confirming clears the flag, so later clicks go straight
                    // to selectContent; choosing NO leaves it set.
                    if (OSVideoActivity.needNetworkTip && NetworkUtils.isMobileNetwork(getContext())) {
                        new ConfirmDialog(getContext());
                        ConfirmDialog dialog = ConfirmDialog.create(getContext(), getResources().getString(R.string.currently_network_tip), "YES", "NO");
                        dialog.setListener(new DialogClickListener() {
                            @Override
                            public void onClick() {
                                OSVideoActivity.needNetworkTip = false;
                                // A click on the row that is already playing does nothing.
                                if (currentPlayId == null || !currentPlayId.equals(video.getContentId())) {
                                    selectContent(video.getContentId());
                                }
                            }
                        });
                        dialog.show();
                    } else {
                        if (currentPlayId == null || !currentPlayId.equals(video.getContentId())) {
                            selectContent(video.getContentId());
                        }
                    }
                } else if (serializable instanceof OAlbum) {
                    // The refresh tip is hidden before the album page opens over the list.
                    refreshTip.setVisibility(INVISIBLE);
                    if (VideoListView.this.getContext() instanceof OSVideoActivity) {
                        OAlbum album = (OAlbum) serializable;
                        AlbumDetailFragment fragment = new AlbumDetailFragment();
                        // The album page gets the current uPack and the album object under the two
                        // keys; a click report and a behaviour log are sent alongside.
                        Bundle bundle = new Bundle();
                        bundle.putString("KEY_UPACK", uPack);
                        bundle.putSerializable("KEY_ALBUM", album);
                        fragment.setArguments(bundle);
                        V3Report.reportClick(scenario, uPack, album);
                        ((OSVideoActivity) VideoListView.this.getContext()).showFragment(fragment, album.getContentId());
                        String location = CommonUtils.getReportLocation(scenario, null);
                        UserBehaviorLogger.onClick(false, "videogb_click_subject", "contentid", album.getContentId(), "location", location);
                    }
                }
            }

        }).into(recyclerView, getContext());
        // Fires when the pull-to-refresh header moves the rows. The player's Y is the row top plus
        // headerOffset plus the app bar's bottom, plus separatorHeight for "0x00fc0e0e". For
        // example, top 120, header 40 and app bar bottom 168 give 328.
        recyclerView.setOnHeaderViewonPositionChange(new OnHeaderPositionChangeListener() {
            @Override
            public void onPositionChange(int offset) {
                headerOffset = offset;
                // If the playing row is not among the attached children, the player is left where
                // it is.
                if (hasCurrentItem()) {
                    int offsetY = 0;
                    if (!hasCurrentItem()) {
                        offsetY = 0;
                    } else {
                        offsetY = getCurrentItemView().getTop() + headerOffset + appBarLayout.getBottom();
                        if (equalsFast(VideoListView.this.scenario, "0x00fc0e0e")) {
                            offsetY += separatorHeight;
                        }
                    }
                    detailController.setPlayerOffsetY(offsetY);
                }
            }
        });
        // Idle runs watched-marking, the refresh tip and resumeFromPause; dragging pauses the mask
        // and the player controls.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateWatchedData(recyclerView);
                    // The tip needs RefreshTipManager to allow it and the user to have scrolled
                    // far enough that position 10 or later is the last one visible.
                    if (RefreshTipManager.getInstance().isTipEnabled() && RefreshTipManager.getInstance().canShowTip() && layoutManager.findLastVisibleItemPosition() >= 10) {  //提示用户刷新
                        // Only three scenarios show the tip. Each picks a column index that places
                        // the tip horizontally; the others leave isShow false.
                        int index = 0;
                        boolean isShow = false;
                        if ("0x001d0101".equals(scenario)) {
                            index = 1;
                            isShow = true;
                        } else if ("0x00000401".equals(scenario)) {
                            index = 3;
                            isShow = true;
                        } else if ("0x00141414".equals(scenario)) {
                            index = 5;
                            isShow = true;
                        }
                        if (isShow) {
                            RefreshTipManager.getInstance().onTipShown();

                            refreshTip.setVisibility(VISIBLE);
                            // The screen is split into eight equal columns. For example, 1080 px
                            // wide gives 135 per column, so index 3 puts the left margin at 405 px
                            // minus 29 dp.
                            int width = ScreenUtils.getScreenWidth() / 8;
                            int rightMargin = 0;
                            int leftMargin = index * width - ScreenUtils.dpToPx(29f);
                            // The bottom margin is the tab-and-line dimension minus 2 dp.
                            int bottomMargin = (int) getResources().getDimension(R.dimen.os_video_tab_and_line_height) - ScreenUtils.dpToPx(2f);
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) refreshTip.getLayoutParams();
                            lp.setMargins(leftMargin, 0, rightMargin, bottomMargin);
                            refreshTip.setLayoutParams(lp);

                            // The tip fades in over 500 ms; hideTipRunnable fades it back out.
                            ObjectAnimator showAlpha = ObjectAnimator.ofFloat(refreshTip, "alpha", new float[]{0.0f, 1.0f});
                            showAlpha.setDuration(500);
                            showAlpha.start();

                        }
                        // The fade-out is posted 3 s later whether or not the tip was shown in
                        // this pass.
                        ThreadUtils.postDelayed(0, hideTipRunnable, 3000);
                    }
                    // A finished scroll restores the mask and recentres the playing row; pause()
                    // on dragging undoes both.
                    resumeFromPause();
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    pause();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (currentPlayId != null) {
                    if (hasCurrentItem()) {
                        if (PlayerSingleton.getInstance().getVideoModeManager().currentMode == panelMode.SMALL_PANEL) {
                            int offsetY = 0;
                            if (!hasCurrentItem()) {
                                offsetY = 0;
                            } else {
                                offsetY = getCurrentItemView().getTop() + headerOffset + appBarLayout.getBottom();
                                if (equalsFast(scenario, "0x00fc0e0e")) {
                                    offsetY += separatorHeight;
                                }
                            }
                            // Closes the player while the list is moving once the row passes
                            // either bound. Lower bound: display height plus status bar minus
                            // (separator plus app-bar bottom). Upper bound: minus (image height
                            // plus separator minus app-bar bottom). With display 1920, status bar
                            // 72, separator 8, app bar 168 and image 600, the player follows
                            // between −440 and 1816.
                            if (scrollState != RecyclerView.SCROLL_STATE_IDLE &&
                                    ((offsetY >= ScreenUtils.getDisplayHeight() + statusBarHeight - (separatorHeight + appBarLayout.getBottom()))
                                            || offsetY <= -(imageHeight + separatorHeight - appBarLayout.getBottom()))) {
                                detailController.handleBack(VideoListView.this.getContext());
                            } else {
                                detailController.setPlayerOffsetY(offsetY);
                            }
                        }
                    } else {
                        // The playing row has scrolled off the attached children, so the player is
                        // closed.
                        detailController.handleBack(VideoListView.this.getContext());
                    }
                }
            }
        });
        // Added to the display height in the lower dismissal bound.
        statusBarHeight = CommonUtils.getStatusBarHeight(getContext());
    }

    /**
     * Attaches the small player to the clicked row. It needs the list to be visible and no
     * pull-to-refresh running. The row must be attached, because its height, image height and
     * on-screen image Y position the player.
     */
    private void selectContent(String currentId) {
        if (visibleToUser && !loadingNew) {
            View curItem = findItemView(currentId);
            if (curItem != null) {
                // These measurements feed every later offset and dismissal formula, so they must
                // be taken before the player appears.
                itemHeight = curItem.getHeight();
                View imageView = curItem.findViewById(R.id.video_image);
                imageHeight = imageView.getHeight();
                if (scenario.equals("0x00fc0e0e")) {
                    separatorHeight = getContext().getResources().getDimensionPixelSize(R.dimen.item_separator_height);
                } else {
                    separatorHeight = getContext().getResources().getDimensionPixelSize(R.dimen.video_upper_height);
                }
                // The player starts at the image's screen Y minus the separator height.
                int imageTop = CommonUtils.getViewScreenY(imageView);
                PlaySession session = PlaySession.fromView(uPack, curItem, scenario);
                detailController.showSmallPlayer(imageTop - separatorHeight, session);
                // When offline, the player is still shown but currentPlayId is not updated, so no
                // row tracking or mask follows.
                if (NetworkUtils.isNetworkConnected(getContext())) {
                    currentPlayId = currentId;
                    if (VideoMaskManager.getInstance().isMaskAndInfoShown()) {
                        // With the mask shown, the row is centred after 300 ms and the mask fades
                        // in after 1.8 s.
                        smoothScrollTo(currentId, 300L);
                    }
                    setMaskVisible(true, 1800L);
                }
            }
        }
    }

    /**
     * Key for this view's listener on the detail controller. For "0x00ff0404" the hash code is
     * appended, so several views with that scenario each get their own key. The same value must
     * come back on detach, so changing scenario while attached would leave the old listener
     * registered.
     */
    public String getStateChangeKey() {
        return scenario + ("0x00ff0404".equals(scenario) ? hashCode() : "");
    }

    /**
     * Hiding the toolbar also hides its separator; showing it does not bring the separator back.
     */
    public void setTitleVisibility(boolean visibility) {
        if (visibility) {
            appBarLayout.findViewById(R.id.os_toolbar).setVisibility(VISIBLE);
        } else {
            appBarLayout.findViewById(R.id.os_toolbar).setVisibility(GONE);
            appBarLayout.findViewById(R.id.toolbar_separator).setVisibility(GONE);
        }
    }

    /**
     * Registers the mask listener under the state key and watches connectivity changes;
     * onDetachedFromWindow removes both with the same key and action.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (OSVideoActivity.getInstance() != null && OSVideoActivity.getInstance().getDetailController() != null) {
            OSVideoActivity.getInstance().getDetailController().addStateListener(getStateChangeKey(), maskListener);
        }
        ConnectivityMonitor.getInstance().addObserver("android.net.conn.CONNECTIVITY_CHANGE", this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (OSVideoActivity.getInstance() != null && OSVideoActivity.getInstance().getDetailController() != null) {
            OSVideoActivity.getInstance().getDetailController().removeStateListener(getStateChangeKey());
        }
        ConnectivityMonitor.getInstance().removeObserver("android.net.conn.CONNECTIVITY_CHANGE", this);
    }

    // 将当前可见的item标记为已看过
    private void updateWatchedData(RecyclerView recyclerView) {
        // Reads the tag_video_pos tag of each attached child as an index into the adapter items.
        // Children without an Integer tag are skipped, and partly visible rows count as watched.
        Logger.log("VideoListView", "updateWatchedData");
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View item = recyclerView.getChildAt(i);
            Object tag = item.getTag(R.id.tag_video_pos);
            if (tag instanceof Integer) {
                Serializable model = adapter.getItems().get(((Integer) tag).intValue());
                if (model instanceof ReportItem) {
                    ((ReportItem) model).setWatched(true);
                }
            }
        }
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public void setFragmentTag(String tag) {

    }

    public void setAlbum(OAlbum album) {
        this.album = album;
    }

    public void setDiscoveryCategory(String discoveryCategory) {
        this.discoveryCategory = discoveryCategory;
    }

    /**
     * Returns false if either value is null and true for the same reference. Otherwise it returns
     * true when the lengths and hash codes match: for example "abc" and "abd" have equal length
     * but different hashes, so false.
     */
    private final static boolean equalsFast(String first, String second) {
        if (first == null || second == null) {
            return false;
        }
        if (first != second) {
            if (first.length() != second.length()) {
                return false;
            }
            return first.hashCode() == second.hashCode();
        }
        return true;
    }

    /**
     * Non-null only during the one-second window that resumeFromPause posts; its run() sets the
     * field back to null.
     */
    Runnable pendingRunnable;

    /**
     * Removes the pending runnable from the handler that ThreadUtils.postDelayed(0, ...) posts to.
     */
    private void removeHideRunnable() {
        if (pendingRunnable != null) {
            ThreadUtils.getHandler(0).removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
    }

    /**
     * Listeners are removed before cancel() so the cancelled animation triggers no further scroll
     * or onAnimationStart callbacks.
     */
    final void cancelScrollAnimator() {
        if (scrollAnimator != null) {
            scrollAnimator.removeAllListeners();
            scrollAnimator.removeAllUpdateListeners();
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
    }

    /**
     * Builds a TYPE_PULL_NEW request from the offset of the first OVideo or OAlbum in the list, or
     * "" when there is none. The scenario picks the request: an album list answered by
     * albumCallback, fresh videos, fresh videos with discoveryCategory, or else a publisher list
     * with the login token.
     */
    protected final void loadNew() {
        Logger.log("VideoListView", "loadNew:" + this.scenario);
        String offset = "";
        if (adapter.getItems() != null && !adapter.getItems().isEmpty()) {
            List<Serializable> items = adapter.getItems();
            if (items != null) {
                Iterator iterator = items.iterator();
                while (iterator.hasNext()) {
                    Object object = iterator.next();
                    if (object instanceof OVideo) {
                        offset = ((OVideo) object).getOffset();
                        break;
                    } else if (object instanceof OAlbum) {
                        offset = ((OAlbum) object).getOffset();
                        break;
                    }
                }
            }
        }
        // Unlike refreshData, this path neither sets requesting nor shows the loading view.
        if ("0x00000401".equals(this.scenario)) {
            AlbumRequest rs = RequestBuilder.createAlbumListRequest(RequestType.TYPE_PULL_NEW, offset, scenario);
            rs.setListener(this.albumCallback);
            RequestDispatcher.dispatch(rs);
        } else if ("0x001d0101".equals(this.scenario)) {
            VideoRequest rs = RequestBuilder.createFreshVideoRequest(RequestType.TYPE_PULL_NEW, offset, scenario);
            rs.setListener(this);
            RequestDispatcher.dispatch(rs);
        } else if ("0x00fd0d0d".equals(this.scenario)) {
            VideoRequest rs = RequestBuilder.createFreshRequest(RequestType.TYPE_PULL_NEW, offset, discoveryCategory, scenario);
            rs.setListener(this);
            RequestDispatcher.dispatch(rs);
        } else {
            // Without a logged-in account the token sent is the empty string.
            LoginAccount account = CmLoginControl.getInstance().getLoginInfo();
            String token = account == null ? "" : account.getToken();
            VideoRequest rs = RequestBuilder.createVideoListRequest(RequestType.TYPE_PULL_NEW, offset, publisherId, token, scenario);
            rs.setListener(this);
            RequestDispatcher.dispatch(rs);
        }
    }

    /**
     * Same routing as loadNew but with TYPE_PULL_MORE and the offset of the last OVideo or OAlbum.
     * The loadingMore flag drops repeat calls until handleResult, handleError or onLoadMoreError
     * clears it.
     */
    protected final void loadMore() {
        Logger.log("VideoListView", "loadMore:" + this.scenario);
        if (loadingMore) {
            return;
        }
        Logger.log("VideoListView", "loadMore:" + scenario + " ========== ");
        loadingMore = true;
        String offset = "";
        if (adapter.getItems() != null && !adapter.getItems().isEmpty()) {
            List<Serializable> items = adapter.getItems();
            if (items != null) {
                // The scan runs backwards so that trailing items of other types are skipped.
                for (int i = items.size() - 1; i >= 0; i--) {
                    Object item = items.get(i);
                    if (item instanceof OVideo) {
                        offset = ((OVideo) item).getOffset();
                        break;
                    } else if (item instanceof OAlbum) {
                        offset = ((OAlbum) item).getOffset();
                        break;
                    }
                }
            }
        }
        if ("0x00000401".equals(this.scenario)) {
            AlbumRequest rs = RequestBuilder.createAlbumListRequest(RequestType.TYPE_PULL_MORE, offset, scenario);
            rs.setListener(this.albumCallback);
            RequestDispatcher.dispatch(rs);
        } else if ("0x001d0101".equals(this.scenario)) {
            VideoRequest rs = RequestBuilder.createFreshVideoRequest(RequestType.TYPE_PULL_MORE, offset, scenario);
            rs.setListener(this);
            RequestDispatcher.dispatch(rs);
        } else if ("0x00fd0d0d".equals(this.scenario)) {
            VideoRequest rs = RequestBuilder.createFreshRequest(RequestType.TYPE_PULL_MORE, offset, discoveryCategory, scenario);
            rs.setListener(this);
            RequestDispatcher.dispatch(rs);
        } else {
            LoginAccount account = CmLoginControl.getInstance().getLoginInfo();
            String token = account == null ? "" : account.getToken();
            VideoRequest rs = RequestBuilder.createVideoListRequest(RequestType.TYPE_PULL_MORE, offset, publisherId, token, scenario);
            rs.setListener(this);
            RequestDispatcher.dispatch(rs);
        }
    }

    /**
     * True only when currentPlayId is non-null and its row is currently attached.
     */
    public final boolean hasCurrentItem() {
        return getCurrentItemView() != null;
    }

    public View getCurrentItemView() {
        return findItemView(currentPlayId);
    }

    public String getCurrentPlayId() {
        return currentPlayId;
    }


    /**
     * Animates the row for contentId so that its top moves to (screen height minus itemHeight) /
     * 2, centring the row. For example, a 1920 px screen and a 700 px row give 610. Nothing
     * happens if the row is detached or has no Integer position tag.
     */
    public final void smoothScrollTo(String contentId, final long startDelay) {
        VideoViewHolder viewHolder = null;
        View view = findItemView(contentId);
        // The holder is cast to VideoViewHolder, so the row for contentId must be bound by that
        // holder type.
        if (view != null && recyclerView.getRecyclerView().getChildViewHolder(view) != null) {
            viewHolder = (VideoViewHolder) recyclerView.getRecyclerView().getChildViewHolder(view);
            if (viewHolder == null) {
                return;
            }
        }
        if (viewHolder != null) {
            View itemView = viewHolder.itemView;
            final int toY = (ScreenUtils.getScreenHeight() - itemHeight) / 2;
            int fromY = itemView.getTop();
            Logger.log("VideoListView", "startSmoothScroll itemView top:" + fromY);
            final Object posTag = view.getTag(R.id.tag_video_pos);
            if (posTag instanceof Integer) {
                animateScroll(((Integer) posTag).intValue(), fromY, toY, startDelay);
            }
        }
    }


    /**
     * While the controller is in detail state, every touch is intercepted, so the rows get no
     * clicks or drags.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (detailController.isInDetailState()) {
            Logger.log("VideoListView", "onInterceptTouchEvent disable video list view");
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }


    /**
     * Returns the attached child whose tag_video_id equals contentId. It returns null for a null
     * id, before setScenario, when the row is detached, or after an exception, which is printed.
     */
    public final View findItemView(String contentId) {
        if (contentId != null && recyclerView != null) {
            try {
                for (int index = 0; index < recyclerView.getRecyclerView().getChildCount(); index++) {
                    View item = recyclerView.getRecyclerView().getChildAt(index);
                    Object contentIdTag = item.getTag(R.id.tag_video_id);
                    if (contentIdTag instanceof String && contentId.equals(contentIdTag)) {
                        return recyclerView.getRecyclerView().getChildAt(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private View findItemViewByPos(int pos) {
        try {
            for (int index = 0; index < recyclerView.getRecyclerView().getChildCount(); index++) {
                View item = recyclerView.getRecyclerView().getChildAt(index);
                Object position = item.getTag(R.id.tag_video_pos);
                // The int is boxed to Integer for equals, so it matches the Integer position tag.
                if (position != null && position.equals(pos)) {
                    return recyclerView.getRecyclerView().getChildAt(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Resets rather than resumes: it stops the layout tracking, forgets the playing id and fades
     * the mask out immediately.
     */
    public final void resume() {
        CommonUtils.removeGlobalLayoutListener(this, globalLayoutListener);
        currentPlayId = null;
        setMaskVisible(false, 0L);
        // The player's controls show the back button whatever the mask does; it goes with them.
        hideBack(0L);
    }

    /**
     * The paused flag makes repeated calls cheap; resumeFromPause clears it. It cancels the
     * pending window and any list scroll, fades the mask, and hides the player controls.
     */
    public final void pause() {
        if (paused) {
            return;
        }
        paused = true;
        removeHideRunnable();
        cancelScrollAnimator();
        setMaskVisible(false, 0L);
        // The player instance is fetched with this context before the static hideControls call.
        YoutubePlayer.getInstance(getContext());
        YoutubePlayer.hideControls();
    }

    /**
     * The mask is cleared at once, and resumeFromPause runs 500 ms later to bring it back if the
     * row is still attached.
     */
    public final void onDetailClosed() {
        cancelScrollAnimator();
        setMaskVisible(false, 0L);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                resumeFromPause();
            }
        }, 500);
    }

    /**
     * Clears paused. If the playing row is attached and the mask-and-info mode is on, it recentres
     * the row and fades the mask in after 1 s, marking that window with pendingRunnable.
     */
    public final void resumeFromPause() {
        paused = false;
        if (hasCurrentItem()) {
            removeHideRunnable();
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    pendingRunnable = null;
                }
            };
            if (VideoMaskManager.getInstance().isMaskAndInfoShown()) {
                ThreadUtils.postDelayed(0, pendingRunnable, 1000L);
                smoothScrollTo(currentPlayId, 1000L);
                setMaskVisible(true, 1000L);
            }
        }
    }

    /**
     * Initial load. lastRequestTime is stored so the loading view stays up at least one second
     * (see handleResult). Scenario "0x00ff0301" only hides the error and empty views and loads
     * nothing.
     */
    public final void refreshData() {

        lastRequestTime = System.currentTimeMillis();
        findViewById(R.id.ll_try_again).setVisibility(GONE);
        findViewById(R.id.empty_view).setVisibility(GONE);
        if ("0x00ff0301".equals(this.scenario)) {
            return;
        }
        // Loading is shown before dispatch; every branch below sets requesting so
        // onConnectivityChanged will not start a second load.
        showLoading();
        if ("0x00000401".equals(this.scenario)) {
            requesting = true;
            AlbumRequest rs = RequestBuilder.createAlbumListRequest(RequestType.TYPE_INIT, "", scenario);
            rs.setListener(this.albumCallback);
            RequestDispatcher.dispatch(rs);
        } else if ("0x00ff0404".equals(this.scenario)) {
            // Requires setAlbum to have been called; a null album fails on getContentId here.
            final OAlbum currentAlbum = this.album;
            requesting = true;

            VideoRequest rs = RequestBuilder.createAlbumRequest(RequestType.TYPE_ALWAYS_REQUEST_NET_WORK, currentAlbum.getContentId(), scenario);
            rs.setListener(new ResponseListener() {
                @Override
                public void onSuccess(ORequest request, Object result) {
                    OVideoData data = (OVideoData) result;
                    // uPack and serverTime change only for a non-empty reply, so an empty one
                    // keeps the previous values.
                    if (data.getCount() > 0) {
                        uPack = data.getUPack();
                        serverTime = data.getSTime();
                        data.getTtl();
                    }
                    handleResult(request, data.getVideoList());
                }

                @Override
                public void onError(ORequest request, VolleyError ex) {
                    handleError(request, ex);
                }
            });
            RequestDispatcher.dispatch(rs);
        } else if ("0x00141414".equals(this.scenario)) {
            // "0x00141414" is matched before the publisherId check and always loads with a null
            // publisher argument.
            loadByPublisher(null);
        } else if (this.publisherId != null) {
            loadByPublisher(publisherId);
        } else if ("0x00fd0d0d".equals(this.scenario)) {
            requesting = true;
            VideoRequest rs = RequestBuilder.createFreshRequest(RequestType.TYPE_INIT, "", discoveryCategory, scenario);
            rs.setListener(this);
            RequestDispatcher.dispatch(rs);
        } else {
            requesting = true;

            VideoRequest rs = RequestBuilder.createFreshVideoRequest(RequestType.TYPE_INIT, "", scenario);
            rs.setListener(this);
            RequestDispatcher.dispatch(rs);
        }
    }


    /**
     * Hides the list, shows the spinner and centres it once layout gives both views a width. The
     * one-shot listener removes itself on the first such layout. For example, 1080 × 1800 with a
     * 168 px app bar and a 120 px spinner give translations 480 and 924.
     */
    final void showLoading() {
        recyclerView.setVisibility(INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getWidth() != 0 && loadingView.getWidth() != 0) {
                    CommonUtils.removeGlobalLayoutListener(VideoListView.this, this);
                    // 居中显示
                    loadingView.setTranslationX((getWidth() - loadingView.getWidth()) / 2);
                    loadingView.setTranslationY((getHeight() + appBarLayout.getBottom() - loadingView.getHeight()) / 2);
                }
            }
        });
    }

    /**
     * The builder gets the publisherId argument, but the page token always comes from the field,
     * so for "0x00141414" the two can differ.
     */
    private void loadByPublisher(String publisherId) {
        requesting = true;
        LoginAccount account = CmLoginControl.getInstance().getLoginInfo();
        String token = account == null ? "" : account.getToken();
        VideoRequest rs = RequestBuilder.createVideoListRequest(RequestType.TYPE_INIT, "", publisherId, token, scenario);
        rs.setPageToken(this.publisherId);
        rs.setListener(this);
        RequestDispatcher.dispatch(rs);
    }

    /**
     * Does nothing on an empty list. Otherwise it turns the refresh tip off, expands the app bar,
     * jumps to the first row and starts the library's refresh.
     */
    public final void scrollToTop() {
        if (getAdapter() == null || getAdapter().getItemCount() == 0) {
            return;
        }
        if (RefreshTipManager.getInstance().isTipEnabled()) {
            RefreshTipManager.getInstance().disableTip();
        }
        appBarLayout.setExpanded(true, true);
        recyclerView.getRecyclerView().scrollToPosition(0);
        recyclerView.autoRefresh();
    }

    /**
     * Animates the offset passed to scrollToPositionWithOffset, so the row at position is pinned
     * at each value from fromY to toY. The duration in ms equals the distance in pixels: a move of
     * 300 px takes 300 ms.
     */
    final void animateScroll(final int position, final int fromY, final int toY, final long startDelay) {
        ValueAnimator animator = ValueAnimator.ofFloat(fromY, toY);
        animator.setDuration(Math.abs(toY - fromY) * 1000 / 1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float offset = (Float) animation.getAnimatedValue();
                layoutManager.scrollToPositionWithOffset(position, offset.intValue());
            }
        });
        animator.setStartDelay(startDelay);
        // The old animator is cancelled before the new one is stored. The layout listener is added
        // so the player follows every frame of the scroll.
        cancelScrollAnimator();
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        scrollAnimator = animator;
        scrollAnimator.addListener(new AnimatorListenerAdapter() {

            // After the start delay, if the controller has left SMALL_PLAYER, the scroll cancels
            // itself so it cannot move a closed player's row.
            @Override
            public void onAnimationStart(Animator animation) {
                if (detailController.getState() != VideoDetailState.SMALL_PLAYER) {
                    cancelScrollAnimator();
                }
            }
        });
        scrollAnimator.start();
    }

    /**
     * No-op when VideoMaskManager has mask and info hidden. Hiding cancels any fade-in and starts
     * a 500 ms fade-out. Showing needs the controller in SMALL_PLAYER or SMALL_PLAYER_ENTER; in
     * any other state it calls resume(), which clears the playing id.
     */
    public final void setMaskVisible(boolean show, long startDelay) {
        if (VideoMaskManager.getInstance().isMaskAndInfoHidden()) {
            return;
        }
        if (!show) {
            if (maskView.getVisibility() != GONE) {
                if (maskAlphaInAnimator != null) {
                    maskAlphaInAnimator.removeAllUpdateListeners();
                    maskAlphaInAnimator.removeAllListeners();
                    maskAlphaInAnimator.cancel();
                    maskAlphaInAnimator = null;
                }
                // If a fade-out is already running it is left alone, and this call's startDelay is
                // ignored.
                if (maskAlphaOutAnimator == null) {
                    // Fading from the current alpha lets a fade-in interrupted halfway continue
                    // smoothly downwards.
                    maskAlphaOutAnimator = ValueAnimator.ofFloat(maskView.getAlpha(), 0);
                    maskAlphaOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float alpha = (Float) animation.getAnimatedValue();
                            maskView.setAlpha(alpha);
                            maskBottomBar.setAlpha(alpha);
                        }
                    });
                    maskAlphaOutAnimator.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The player is hidden when the fade begins; the views go GONE only at
                            // the end.
                            detailController.hidePlayer();
                        }

                        @Override
                        public void onAnimationEnd(final Animator animation) {
                            maskAlphaOutAnimator = null;
                            maskView.setVisibility(GONE);
                            maskBottomBar.setVisibility(GONE);
                        }
                    });
                    maskAlphaOutAnimator.setDuration(500);
                    maskAlphaOutAnimator.setStartDelay(startDelay);
                    maskAlphaOutAnimator.start();
                }
            }
            // The back button goes out with the mask, without delay.
            hideBack(0L);
        } else if (!(detailController.getState() == VideoDetailState.SMALL_PLAYER
                || detailController.getState() == VideoDetailState.SMALL_PLAYER_ENTER)) {
            // Outside the small-player states there is nothing to dim, so the mask and back button
            // are cleared and currentPlayId is reset.
            resume();
        } else {
            showMask(startDelay);
            showBack(0L);
        }
    }

    /**
     * Fades the mask and bottom bar to 0.9 over 500 ms from their current alpha. If the mask is
     * already fully shown, only a switch to a different id with the player hidden resets the
     * player. currentPlayId must be non-null here.
     */
    private void showMask(long startDelay) {
        if (maskView.getVisibility() == VISIBLE && maskView.getAlpha() == 0.9f) {
            if (detailController.isPlayerVisible() || currentPlayId.equals(lastPlayId)) {
                lastPlayId = currentPlayId;
            } else {
                lastPlayId = currentPlayId;
                detailController.resetPlayer();
            }
            return;
        }
        // lastPlayId is updated before the fade so the next call can tell whether the id changed.
        lastPlayId = currentPlayId;
        this.maskView.setVisibility(VISIBLE);
        this.maskBottomBar.setVisibility(VISIBLE);
        // A fade-out in progress is cancelled with its listeners removed, so its end callback
        // cannot set the views GONE after this fade-in.
        if (maskAlphaOutAnimator != null) {
            maskAlphaOutAnimator.removeAllUpdateListeners();
            maskAlphaOutAnimator.removeAllListeners();
            maskAlphaOutAnimator.cancel();
            maskAlphaOutAnimator = null;
        }
        if (maskAlphaInAnimator == null) {
            maskAlphaInAnimator = ValueAnimator.ofFloat(maskView.getAlpha(), 0.9f);
            maskAlphaInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    maskView.setAlpha((Float) animation.getAnimatedValue());
                    maskBottomBar.setAlpha((Float) animation.getAnimatedValue());
                }
            });
            maskAlphaInAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // When the fade begins, the player is reset and, if the player is playing,
                    // message 512 is sent to YoutubePlayer.
                    detailController.resetPlayer();
                    if (YoutubePlayer.getInstance(getContext()).isPlaying()) {
                        YoutubePlayer.sendMessage(512);
                    }
                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    maskAlphaInAnimator = null;
                }
            });
            maskAlphaInAnimator.setDuration(500);
            maskAlphaInAnimator.setStartDelay(startDelay);
            maskAlphaInAnimator.start();
        }
    }

    /**
     * Same pattern for the back arrow: returns if it is already fully shown, cancels a fade-out,
     * and fades to 0.9 from the current alpha over 500 ms.
     */
    private void showBack(long startDelay) {
        if (maskBackView.getVisibility() == VISIBLE && maskBackView.getAlpha() == 0.9f) {
            return;
        }
        if (backAlphaOutAnimator != null) {
            backAlphaOutAnimator.removeAllUpdateListeners();
            backAlphaOutAnimator.removeAllListeners();
            backAlphaOutAnimator.cancel();
            backAlphaOutAnimator = null;
        }
        this.maskBackView.setVisibility(View.VISIBLE);
        if (backAlphaInAnimator == null) {
            backAlphaInAnimator = ValueAnimator.ofFloat(maskBackView.getAlpha(), 0.9f);
            backAlphaInAnimator.setDuration(500);
            backAlphaInAnimator.setStartDelay(startDelay);
            backAlphaInAnimator.start();
            backAlphaInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = ((Float) animation.getAnimatedValue()).floatValue();
                    maskBackView.setAlpha(alpha);
                }
            });
            backAlphaInAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    backAlphaInAnimator = null;
                }
            });
        }
    }


    /**
     * Returns at once if the arrow is GONE. Otherwise it cancels a fade-in and fades to 0 over 500
     * ms, setting it GONE at the end.
     */
    final void hideBack(long startDelay) {
        if (maskBackView.getVisibility() == GONE) {
            return;
        }
        if (backAlphaInAnimator != null) {
            backAlphaInAnimator.removeAllUpdateListeners();
            backAlphaInAnimator.removeAllListeners();
            backAlphaInAnimator.cancel();
            backAlphaInAnimator = null;
        }
        if (backAlphaOutAnimator == null) {
            backAlphaOutAnimator = ValueAnimator.ofFloat(maskBackView.getAlpha(), 0);
            backAlphaOutAnimator.setDuration(500);
            backAlphaOutAnimator.setStartDelay(startDelay);
            backAlphaOutAnimator.start();
            backAlphaOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (Float) animation.getAnimatedValue();
                    maskBackView.setAlpha(alpha);
                }
            });
            backAlphaOutAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    backAlphaOutAnimator = null;
                    maskBackView.setVisibility(GONE);
                }
            });
        }
    }


    /**
     * Installed on the shared player control in onShow, so the player asks the list that is
     * showing for next or previous videos and for selection changes.
     */
    private PlayerDelegate panelListener = new PlayerDelegate() {
        // The back arrow is shown in full screen and hidden otherwise.
        public void setFullScreen(boolean fullScreen) {
            if (fullScreen) {
                showBack(0L);
            } else {
                hideBack(0L);
            }
        }

        // Next and previous lookups are answered by the adapter from its own item order.
        public OVideo getNextVideo(String contentId) {
            return adapter.getNextVideo(contentId);
        }

        public OVideo getPreviousVideo(String contentId) {
            return adapter.getPreviousVideo(contentId);
        }

        // Called when the player switches to another video. It restores the mask if that mode is
        // on, then moves the list so the new row ends up centred, animated in SMALL_PANEL and
        // instantly otherwise.
        public void select(String contentId) {
            if (VideoMaskManager.getInstance().isMaskAndInfoShown()) {
                showMask(0);
                showBack(0);
            }
            PlayerSingleton instance = PlayerSingleton.getInstance();
            if (instance.getVideoModeManager().currentMode == panelMode.SMALL_PANEL) {
                // For "0x00fc0e0e" the app bar collapses, animated here and instantly in the other
                // branch.
                if (equalsFast(scenario, "0x00fc0e0e")) {
                    appBarLayout.setExpanded(false, true);
                }
                // If the new row is not attached, the list animates so that the row after the
                // current one slides from the current row's bottom to the centre.
                if (findItemView(contentId) == null) {
                    View curItem = findItemView(currentPlayId);
                    currentPlayId = contentId;
                    if (curItem != null) {
                        Object tag = curItem.getTag(R.id.tag_video_pos);
                        if (tag instanceof Integer) {
                            // For example, a display height of 1920 and an itemHeight of 700 give
                            // a target top of 610.
                            final int toY = (ScreenUtils.getDisplayHeight() - itemHeight) / 2;
                            animateScroll(((Integer) tag).intValue() + 1, curItem.getBottom(), toY, 0L);
                            // The player is parked at display height, below the visible area,
                            // until the layout listener places it on the row.
                            detailController.setPlayerOffsetY(ScreenUtils.getDisplayHeight());
                        }
                    }
                } else {
                    // The row is attached, so it is centred after 300 ms.
                    currentPlayId = contentId;
                    smoothScrollTo(contentId, 300L);
                }
            } else {
                if (equalsFast(scenario, "0x00fc0e0e")) {
                    appBarLayout.setExpanded(false, false);
                }
                // Outside the small panel there is no visible player to follow, so the list jumps
                // without animation, using the same centring offset.
                currentPlayId = contentId;
                int position = adapter.indexOfContentId(contentId);
                int offset = (ScreenUtils.getDisplayHeight() - itemHeight) / 2;
                layoutManager.scrollToPositionWithOffset(position, offset);
            }
        }

        public void show() {
            // In detail mode the detail view re-reads its like state; otherwise the player is
            // destroyed and the list rebound.
            if (PlayerSingleton.getInstance().getVideoModeManager().currentMode == panelMode.DETAIL && detailController.getDetailView() != null) {
                detailController.getDetailView().refreshLikeState();
            } else {
                detailController.destroyPlayer();
                refreshAdapter();
            }
        }

        // True only in DETAIL_PLAYER_ENTER.
        public boolean isShowing() {
            return detailController.getState() == VideoDetailState.DETAIL_PLAYER_ENTER;
        }

        public void loadMore() {
            // VideoListView's loadMore ignores the call while a load is in flight.
            VideoListView.this.loadMore();
        }
    };

    /**
     * Forwards motion events from the activity into this view's own dispatch. onShow and onSelect
     * install it, and onHideView and onHide remove it.
     */
    MotionListener touchListener = new MotionListener() {
        public void onMotionEvent(MotionEvent ev) {
            dispatchTouchEvent(ev);
        }
    };

    /**
     * Callbacks from the detail controller, registered under getStateChangeKey while attached.
     */
    private ViewCallback maskListener = new ViewCallback() {
        @Override
        public void onRefresh() {
            if (VideoListView.this.currentPlayId != null) {
                if (hasCurrentItem()) {
                    int offsetY = 0;
                    if (!hasCurrentItem()) {
                        offsetY = 0;
                    } else {
                        offsetY = getCurrentItemView().getTop() + headerOffset + appBarLayout.getBottom();
                        if (equalsFast(scenario, "0x00fc0e0e")) {
                            offsetY += separatorHeight;
                        }
                    }

                    if (offsetY >= ScreenUtils.getDisplayHeight() + statusBarHeight - (separatorHeight + appBarLayout.getBottom()) || offsetY <= -(imageHeight + separatorHeight - appBarLayout.getBottom())) {
                        detailController.handleBack(VideoListView.this.getContext());
                    }
                } else {
                    detailController.handleBack(VideoListView.this.getContext());
                }
            }
        }

        @Override
        public void onSelect(String contentId) {
            // Offset tracking starts with the selection.
            getViewTreeObserver().addOnGlobalLayoutListener(VideoListView.this.globalLayoutListener);
            View curItem = VideoListView.this.findItemView(contentId);
            if (curItem != null) {
                // The measurements are refreshed only when the row is attached; otherwise the
                // previous values stay.
                VideoListView.this.itemHeight = curItem.getHeight();
                View itemView = curItem.findViewById(R.id.video_image);
                VideoListView.this.imageHeight = itemView.getHeight();
                if (scenario.equals("0x00fc0e0e")) {
                    separatorHeight = getContext().getResources().getDimensionPixelSize(R.dimen.item_separator_height);
                } else {
                    separatorHeight = getContext().getResources().getDimensionPixelSize(R.dimen.video_upper_height);
                }
            }
            // The id is recorded even if the row is not attached, so hasCurrentItem stays false
            // until it scrolls in.
            currentPlayId = contentId;
            if (OSVideoActivity.getInstance() != null) {
                OSVideoActivity.getInstance().setMotionListener(touchListener);
            }
        }

        @Override
        public void onDismiss() {
            // Rebinding the rows after the player is dismissed.
            refreshAdapter();
        }

    };

    /**
     * Album-list replies carry OAlbumData; uPack and serverTime are kept the same way as in
     * onSuccess.
     */
    private ResponseListener albumCallback = new ResponseListener() {
        public void onSuccess(ORequest request, Object result) {
            OAlbumData data = (OAlbumData) result;
            if (data.getCount() > 0) {
                uPack = data.getUPack();
                serverTime = data.getSTime();
                data.getTtl();
            }
            handleResult(request, data.getData());
        }

        public void onError(ORequest request, VolleyError ex) {
            handleError(request, ex);
        }
    };

    /**
     * Runs on each layout and app-bar move. In SMALL_PANEL it puts the player on the playing row.
     * In DETAIL, or just after leaving it, it updates the detail view once per new content id.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Per-listener memory of the id last sent to updateDetail, so repeated layouts do not
        // resend the same video.
        private String lastContentId = null;

        public void onGlobalLayout() {
            int offsetY = 0;
            if (currentPlayId != null && hasCurrentItem() && detailController != null) {
                VideoModeManager videoModeManager = PlayerSingleton.getInstance().getVideoModeManager();
                if (videoModeManager.currentMode == panelMode.SMALL_PANEL) {
                    if (!hasCurrentItem()) {
                        offsetY = 0;
                    } else {
                        offsetY = getCurrentItemView().getTop() + headerOffset + appBarLayout.getBottom();
                        if (equalsFast(scenario, "0x00fc0e0e")) {
                            offsetY += separatorHeight;
                        }
                    }
                    detailController.setPlayerOffsetY(offsetY);
                } else if ((videoModeManager.currentMode == panelMode.DETAIL || videoModeManager.previousMode == panelMode.DETAIL)
                        && !equalsFast(lastContentId, currentPlayId)) {
                    lastContentId = currentPlayId;
                    View curItem = findItemView(currentPlayId);
                    // curItem cannot be null here because hasCurrentItem was checked above. The
                    // OVideo comes from a tag on the row's user image, or null when that view is
                    // absent.
                    View userImage = curItem.findViewById(R.id.user_image);
                    detailController.updateDetail(scenario, uPack, userImage == null ? null : (OVideo) userImage.getTag(R.id.user_image));
                }

            }
        }
    };

    /**
     * Changes only alpha: the tip stays VISIBLE at alpha 0 until something sets its visibility
     * again.
     */
    Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            ObjectAnimator hideAlpha = ObjectAnimator.ofFloat(refreshTip, "alpha", new float[]{1.0f, 0.0f});
            hideAlpha.setDuration(500);
            hideAlpha.start();
        }
    };

    /**
     * The app bar can move without a layout pass, so the placement logic is run directly on every
     * offset change.
     */
    private AppBarLayout.OnOffsetChangedListener appBarOffsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            globalLayoutListener.onGlobalLayout();
        }
    };

    /**
     * Posted one second after the try-again button is tapped.
     */
    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            refreshData();
        }
    };

    public String getUPack() {
        return this.uPack;
    }

    public VideoListAdapter getAdapter() {
        return adapter;
    }

    /**
     * The result must be an OVideoData; uPack and serverTime change only when the count is
     * positive.
     */
    @Override
    public final void onSuccess(final ORequest request, Object result) {

        OVideoData data = (OVideoData) result;
        if (data.getCount() > 0) {
            uPack = data.getUPack();
            serverTime = data.getSTime();
            data.getTtl();
        }

        handleResult(request, data.getVideoList());
    }

    @Override
    public final void onError(ORequest request, VolleyError ex) {

        handleError(request, ex);
    }

    @Override
    public final void onConnectivityChanged(Context context) {

        // Loads automatically when the network returns, but only if no request is in flight and
        // the list is still empty.
        if (!requesting && (adapter.getItems() == null || adapter.getItems().size() == 0) && NetworkUtils.isNetworkConnected(context)) {
            refreshData();
        }
    }

    /**
     * Installs the touch forwarding only when the playing row is attached, makes the list the
     * player's delegate, and rebinds the rows.
     */
    public final void onShow() {

        if (OSVideoActivity.getInstance() != null && hasCurrentItem()) {
            OSVideoActivity.getInstance().setMotionListener(touchListener);
        }
        visibleToUser = true;
        PlayerSingleton.getInstance().getPlayerControl().setDelegate(panelListener);
        refreshAdapter();
    }

    /**
     * Unlike onHide, this sends no reports and leaves the player and mask as they are.
     */
    public final void onHideView() {
        if (OSVideoActivity.getInstance() != null) {
            OSVideoActivity.getInstance().setMotionListener(null);
        }
        visibleToUser = false;
    }


    /**
     * 收集数据后上报
     */
    public final void onHide(int lastPosition) {
        // The watched flags are refreshed first so the rows on screen at exit count toward the
        // report.
        visibleToUser = false;
        if (recyclerView != null) {
            updateWatchedData(recyclerView.getRecyclerView());
            if (recyclerView.getRecyclerView() != null) {
                Logger.log("VideoListView", "reportVisibleItem");
                try {
                    List<ReportItem> items = new ArrayList<ReportItem>();
                    // Collects every ReportItem flagged as watched, in adapter order.
                    Iterator iterator = adapter.getItems().iterator();
                    while (iterator.hasNext()) {
                        Object item = iterator.next();
                        if (item instanceof ReportItem && ((ReportItem) item).watched()) {
                            items.add((ReportItem) item);
                        }
                    }
                    // Completeness is watched items times 100 over the item count: 6 of 20 gives
                    // 30. A zero count throws inside the try, which is caught and skips both
                    // reports.
                    if ("0x00ff0404".equals(scenario) && lastPosition > 0) {
                        V3Report.reportDwellAndCompleteness(uPack, album, lastPosition, items.size() * 100 / adapter.getItemCount(), scenario);
                    }
                    V3Report.reportListImpression(this.scenario, this.uPack, items, this.serverTime, null, true);
                } catch (Exception ex) {
                }
            }
        }

        // Skipped in detail state so that an open detail view keeps its player. Otherwise the
        // player, mask, touch forwarding, scroll animation and pending window are all torn down.
        if (!detailController.isInDetailState()) {

            if (OSVideoActivity.getInstance() != null) {
                OSVideoActivity.getInstance().setMotionListener(null);
            }
            detailController.hideAll(getContext());
            currentPlayId = null;
            maskView.setVisibility(GONE);
            maskBottomBar.setVisibility(GONE);
            if (maskAlphaOutAnimator != null) {
                maskAlphaOutAnimator.removeAllUpdateListeners();
                maskAlphaOutAnimator.removeAllListeners();
                maskAlphaOutAnimator.cancel();
                maskAlphaOutAnimator = null;
            }
            if (maskAlphaInAnimator != null) {
                maskAlphaInAnimator.removeAllUpdateListeners();
                maskAlphaInAnimator.removeAllListeners();
                maskAlphaInAnimator.cancel();
                maskAlphaInAnimator = null;
            }

            cancelScrollAnimator();
            removeHideRunnable();
        }
    }

    /**
     * Appends preloaded items through the adapter with the given init flag, then rebinds.
     */
    public final void addItems(ArrayList<Serializable> oVideos, String pack, boolean init) {
        // Items given without a request (the preloaded home feed) bring their own uPack, which the
        // reports, play sessions and album pages read from here.
        uPack = pack;
        adapter.appendItems(oVideos, pack, init, null);
        refreshAdapter();
    }

    public void setRecyclerMode(RecyclerMode mode) {
        recyclerView.setMode(mode);
    }

    /**
     * Rebinds every row, then marks the attached rows watched 200 ms later, after the rebinding
     * has set their position tags.
     */
    public final void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        ThreadUtils.postDelayed(0, new Runnable() {
            @Override
            public void run() {
                updateWatchedData(recyclerView.getRecyclerView());
            }
        }, 200);
    }

    /**
     * Same steps as cancelScrollAnimator, available to outside callers.
     */
    public final void cancelListAnimator() {
        if (scrollAnimator != null) {
            scrollAnimator.removeAllUpdateListeners();
            scrollAnimator.removeAllListeners();
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
    }

    /**
     * A null list goes down the error path. Otherwise the list is applied on the main handler,
     * delayed so the loading view stays at least one second after lastRequestTime: a reply after
     * 300 ms waits another 700 ms.
     */
    private void handleResult(final ORequest request, final List<Serializable> list) {

        if (null == list) {
            this.handleError(request, null);
        } else {
            Runnable runnable = new Runnable() {
                    public void run() {
                        VideoListView.this.requesting = false;
                        VideoListView.this.loadingView.setVisibility(View.INVISIBLE);
                        Logger.log("VideoListView", "videos.size = " + list.size());
                        switch (request.getRequestType()) {
                            case TYPE_ALWAYS_REQUEST_NET_WORK:
                            case TYPE_INIT:
                                // Precedence reads as (non-empty and one of three scenarios) or at
                                // least 10 items. So 12 items in the default scenario replace the
                                // list, while 4 items are appended to whatever is there.
                                if (list.size() > 0 && ("0x00000401".equals(scenario) || "0x00ff0404".equals(scenario) || "0x00fc0e0e".equals(scenario)) || list.size() >= 10) {
                                    adapter.clearItems();
                                }
                                // Pull-new results are added with init set to true, and load-more
                                // results with false.
                                adapter.appendItems((ArrayList)(list), uPack, true, request);
                                break;
                            case TYPE_PULL_NEW:
                                adapter.appendItems((ArrayList)(list), uPack, true, request);
                                break;
                            case TYPE_PULL_MORE:
                                adapter.appendItems((ArrayList)(list), uPack, false, request);
                                break;
                            default:
                                break;
                        }

                        recyclerView.onRefreshComplete();
                        // An empty load-more page keeps loadingMore set while the library reports
                        // a load-more error; onLoadMoreError clears it in that case.
                        if (request.getRequestType() == RequestType.TYPE_PULL_MORE) {
                            if (!list.isEmpty()) {
                                loadingMore = false;
                            } else {
                                if (!recyclerView.hasLoadMoreError()) {
                                    loadingMore = false;
                                }
                            }
                        }
                        refreshAdapter();
                        // Only initial loads switch views: rows bring back the list and apply the
                        // toolbar scroll flags, and no rows show a centred empty message.
                        if (request.getRequestType() == RequestType.TYPE_INIT || request.getRequestType() == RequestType.TYPE_ALWAYS_REQUEST_NET_WORK) {
                            if (adapter.getItemCount() > 0) {
                                findViewById(R.id.empty_view).setVisibility(View.GONE);
                                findViewById(R.id.ll_try_again).setVisibility(View.GONE);

                                recyclerView.setVisibility(VISIBLE);
                                updateToolbarLayout();
                            } else {
                                final View emptyView = findViewById(R.id.empty_view);
                                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        if (getWidth() != 0 && emptyView.getWidth() != 0) {
                                            CommonUtils.removeGlobalLayoutListener(VideoListView.this, this);
                                            // 居中显示
                                            emptyView.setTranslationX((getWidth() - emptyView.getWidth()) / 2);
                                            emptyView.setTranslationY((getHeight() + appBarLayout.getBottom() - emptyView.getHeight()) / 2);
                                        }
                                    }
                                });
                                emptyView.setVisibility(View.VISIBLE);
                                // The empty text depends on the scenario: a follow hint, no more
                                // albums, or no more videos.
                                if ("0x00141414".equals(scenario)) {
                                    ((TextView) findViewById(R.id.empty_view)).setText(R.string.follow_hint);
                                } else {
                                    if ("0x00000401".equals(scenario)) {
                                        ((TextView) findViewById(R.id.empty_view)).setText(R.string.no_more_album);
                                    } else {
                                        ((TextView) findViewById(R.id.empty_view)).setText(R.string.no_more_video);
                                    }
                                }
                                recyclerView.setVisibility(INVISIBLE);
                                findViewById(R.id.ll_try_again).setVisibility(View.GONE);
                            }
                        } else {
                            // Refreshing or loading more into an existing list reports an empty
                            // page with a toast instead of the empty view.
                            if (list.size() == 0) {
                                if ("0x00000401".equals(scenario)) {
                                    Toast.makeText(getContext(), R.string.no_more_album, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getContext(), R.string.no_more_video, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        // Clearing loadingNew lets clicks select rows again.
                        loadingNew = false;
                    }
                };
            if (loadingView.getVisibility() == View.VISIBLE && (System.currentTimeMillis() - lastRequestTime) < 1000) {
                ThreadUtils.postDelayed(0, runnable, Math.max(0, 1000 - System.currentTimeMillis() + lastRequestTime));
            } else {
                runnable.run();
            }
        }
    }

    /**
     * Uses the same minimum loading time as handleResult. An initial load that fails on an empty
     * list shows a centred try-again panel; any other failure shows a toast.
     */
    final void handleError(final ORequest request, final VolleyError e) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                VideoListView.this.requesting = false;
                VideoListView.this.loadingView.setVisibility(View.INVISIBLE);
                Logger.log("VideoListView", "onError volleyError = " + e);
                recyclerView.onRefreshComplete();
                // A load-more failure keeps loadingMore set while the library shows its own error
                // row.
                if (request.getRequestType() == RequestType.TYPE_PULL_MORE) {
                    if (!recyclerView.hasLoadMoreError()) {
                        loadingMore = false;
                    }
                }
                if ((getAdapter() == null || getAdapter().getItemCount() == 0) && (request.getRequestType() == RequestType.TYPE_INIT || request.getRequestType() == RequestType.TYPE_ALWAYS_REQUEST_NET_WORK)) {

                    final View tryAgain = findViewById(R.id.ll_try_again);
                    tryAgain.setVisibility(VISIBLE);

                    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (getWidth() != 0 && tryAgain.getWidth() != 0) {
                                CommonUtils.removeGlobalLayoutListener(VideoListView.this, this);
                                // 居中显示
                                tryAgain.setTranslationX((getWidth() - tryAgain.getWidth()) / 2);
                                tryAgain.setTranslationY((getHeight() + appBarLayout.getBottom() - tryAgain.getHeight()) / 2);
                            }
                        }
                    });

                    // The click listener is set again on every error. A tap hides the panel, shows
                    // loading and calls refreshData one second later.
                    findViewById(R.id.button_try_again).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            findViewById(R.id.ll_try_again).setVisibility(View.GONE);
                            showLoading();
                            ThreadUtils.postDelayed(0, retryRunnable, 1000);
                        }
                    });
                    // The list is GONE here, not INVISIBLE, while the try-again panel is up.
                    recyclerView.setVisibility(GONE);
                    findViewById(R.id.empty_view).setVisibility(View.GONE);
                } else {
                    Toast.makeText(getContext(), R.string.net_no_connection, Toast.LENGTH_SHORT).show();
                }
                loadingNew = false;
            }
        };
        if (loadingView.getVisibility() == View.VISIBLE && (System.currentTimeMillis() - lastRequestTime) < 1000) {
            ThreadUtils.postDelayed(0, runnable, Math.max(0, 1000 - System.currentTimeMillis() + lastRequestTime));
        } else {
            runnable.run();
        }

    }


    /**
     * list底部加载更多失败时自动滑到底部以显示retry view
     */
    public final void onLoadMoreError(Context context, RecyclerView.Adapter adapter) {
        // Only runs the scroll when the context is an Activity and the last row is attached.
        // loadingMore is cleared in every case.
        Logger.log("VideoListView", "onLoadMoreErr");
        if (context instanceof Activity) {
            final int index = adapter.getItemCount() - 1;
            View item = findItemViewByPos(index);
            if (item != null) {
                int from = item.getTop();
                // Target top is this view's bottom minus the row height minus the app bar bottom.
                // For example, 1800 − 150 − 168 gives 1482, and the scroll takes as many ms as
                // pixels moved.
                final int to = getBottom() - item.getHeight() - appBarLayout.getBottom();
                ValueAnimator animator = ValueAnimator.ofFloat(from, to);
                animator.setDuration(Math.abs(to - from) * 1000 / 1000);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float offset = (Float) animation.getAnimatedValue();
                        layoutManager.scrollToPositionWithOffset(index, offset.intValue());
                    }
                });
                // Registered so the player follows the list while this scroll runs.
                getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
                animator.start();
            }
        }
        loadingMore = false;

    }

    /**
     * Sets the app-bar child's scroll flags: for "0x00fc0e0e" the collapsing toolbar exits until
     * collapsed and snaps, and other scenarios use the plain toolbar.
     */
    public final void updateToolbarLayout() {
        View toolbar = null;
        if ("0x00fc0e0e".equals(scenario)) {
            toolbar = appBarLayout.findViewById(R.id.collapse_toolbar);
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        } else {
            toolbar = appBarLayout.findViewById(R.id.os_toolbar);
            if (((Toolbar) toolbar).getNavigationIcon() == null) {
                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
                // Applied only when the toolbar has no navigation icon; otherwise the existing
                // flags stay.
                params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                        | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                        | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
            }
        }
        // requestLayout makes the new flags take effect.
        toolbar.requestLayout();
    }
}
