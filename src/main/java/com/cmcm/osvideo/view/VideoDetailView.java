/*
 * Shows one video's details and comments in a FrameLayout: a header with title, upload time and
 * like state, a list of hot and recent comments, and a bottom box for writing a comment or a
 * reply. bindVideo fills the header and starts two loads, up to three hot comments and a first
 * page of ten recent ones; the list footer then pages further back from the oldest loaded comment.
 * One adapter lays out the publisher row, then the hot section, then the recent section, and
 * getCommentAt maps list positions onto those two lists. Each load and the send keep a cancellable
 * callback, and resetState (run on every bind and when the view goes GONE) cancels them and
 * empties the lists, so replies meant for an earlier video are dropped. A send tapped while logged
 * out is remembered and repeated the next time the view is shown while logged in.
 */
package com.cmcm.osvideo.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.R;
import com.cmcm.osvideo.cmlogin.CmLoginControl;
import com.cmcm.osvideo.adapter.BaseViewHolder;
import com.cmcm.osvideo.adapter.FeedItem;
import com.cmcm.osvideo.adapter.FollowViewHolder;
import com.cmcm.osvideo.adapter.OnLikeChangedListener;
import com.cmcm.osvideo.adapter.PublisherItem;
import com.cmcm.osvideo.adapter.TitleItem;
import com.cmcm.osvideo.adapter.TitleViewHolder;
import com.cmcm.osvideo.adapter.VideoItem;
import com.cmcm.osvideo.adapter.VideoViewHolder;
import com.cmcm.osvideo.loader.CommentLoader;
import com.cmcm.osvideo.loader.LikeCache;
import com.cmcm.osvideo.loader.ListenerAdapter;
import com.cmcm.osvideo.loader.ORequest;
import com.cmcm.osvideo.loader.bean.OVideo;
import com.cmcm.osvideo.loader.bean.Publisher;
import com.cmcm.osvideo.loader.bean.UserProfile;
import com.cmcm.osvideo.pages.VideoListFragment;
import com.cmcm.osvideo.player.utils.InfocReporter;
import com.cmcm.osvideo.report.PageReportHelper;
import com.cmcm.osvideo.report.V3Report;
import com.cmcm.osvideo.userlog.UserBehaviorLogger;
import com.cmcm.osvideo.utilities.ClickGuard;
import com.cmcm.osvideo.utilities.CommonUtils;
import com.cmcm.osvideo.utilities.Logger;
import com.cmcm.osvideo.utilities.NetworkUtils;
import com.cmcm.osvideo.utilities.ShareUtils;
import com.cmcm.osvideo.utilities.ThreadUtils;
import com.cmcm.osvideo.videolist.VideoListView;
import com.cmcm.recyclelibrary.RefreshRecyclerView;
import com.cmcm.recyclelibrary.callback.OnLoadMoreListener;
import com.cmcm.recyclelibrary.listener.OnItemClickListener;
import com.cmcm.recyclelibrary.manager.RecyclerMode;
import com.cmcm.recyclelibrary.manager.RecyclerViewManager;
import com.cmcm.recyclelibrary.manager.RecyclerViewManagerFactory;
import com.cmcm.recyclelibrary.widget.ProgressLoadingLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The view fields are looked up only in onFinishInflate, so the layout must contain all the ids
 * used there, and bindVideo must run before the like, share, report or send buttons are used,
 * since those read the bound video.
 */
public class VideoDetailView extends FrameLayout implements View.OnClickListener, OnLikeChangedListener {

    /**
     * 缓存
     */
    // 评论id,回复数
    private static HashMap<String, Integer> replyCounts = new HashMap<>();
    // 最近评论
    ArrayList<FeedItem> recentComments = new ArrayList<>();
    // 热门评论
    ArrayList<FeedItem> hotComments = new ArrayList<>();
    // 分页加载已加载的评论
    ArrayList<UserProfile> loadedComments = new ArrayList<>();
    RefreshRecyclerView recyclerView;
    /**
     * Holds the FollowViewHolder last created for the publisher row. It stays null until the list
     * first creates that row, and hideCommentPanel uses it without a check.
     */
    FollowViewHolder helperViewHolder;

    /**
     * 评论按钮
     */
    private long lastSendTime = 0;
    /**
     * Built in onFinishInflate around the adapter; bindVideo puts the footer view back on it for
     * each new video.
     */
    private RecyclerViewManager refreshManager;

    /**
     * 加载控制
     */
    // 正在加载更多评论
    boolean isLoadingMore = false;
    // loadinghot;
    boolean isLoadingHot = false;

    // 默认登录后发送评论flag
    private boolean pendingSend = false;

    /**
     * 评论数据
     */
    static String pageSource;
    /**
     * Set from the uPack argument of bindVideo and passed to the share, report and play/exit
     * reports and to statsHelper as its source.
     */
    String videoSourceId;
    /**
     * The currently bound video; it is replaced on each bindVideo, which is why the send callback
     * copies it into a local.
     */
    private OVideo video;

    /**
     * 入口回复对象
     */
    // 针对视频的回复默认为null
    String replyCommentId;
    // 针对视频回复默认为null
    String replyPrefix;

    /**
     * topview 控件
     */
    // topview
    private TextView titleView;
    private TextView uploadTimeView;
    private ImageView likeImage;
    private TextView likeCountView;
    private ImageView reportButton;
    private ImageView shareButton;
    /**
     * Shared by reply selection, hint resets and sending. It is disabled while a send is in flight
     * and enabled again by that send's callback or by resetState.
     */
    EditText commentEdit;
    /**
     * Data for row 0 of the list; bindVideo rebuilds it from the video's publisher.
     */
    PublisherItem publisherItem;

    /**
     * 底部评论banner 控件
     */
    // 底部输入框
    private View commentEditLayout;
    // 底部layoutparams
    private FrameLayout.LayoutParams commentEditParams;
    private View bottomFooter;
    private RotateAnimation loadingAnimation;
    /**
     * Spinner shown by showLoading. Each load callback hides it and clears its animation when it
     * finishes.
     */
    View commentLoadingView;
    String contentId;
    /**
     * Passed with contentId to every CommentLoader call and to each VideoItem; bindVideo falls
     * back to "br" when the video has none.
     */
    String country;
    private TextView emptyCommentView;
    /**
     * The hint from the layout, captured on the first bind before any reply hint replaces it, so
     * resetReply can restore it.
     */
    private CharSequence defaultHint;

    public VideoDetailView(Context context) {
        super(context);
    }

    public VideoDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The hot section counts only when hotComments holds exactly a title plus three comments. For
     * example, a hot reply with two comments gives a list of size 3, so this returns 0 and those
     * rows are not shown.
     */
    public int getHotCommentCount() {
        return hotComments.size() != 4 ? 0 : 4;
    }

    /**
     * Maps an adapter position onto the two lists. Position 0 is the publisher row, so null is
     * returned. With 4 hot rows, position 6 gives commentPosition 5, which is past the hot section
     * and reads recentComments index 1, the first recent comment after its title.
     */
    public final FeedItem getCommentAt(int position) {
        if (position == 0) {
            return null;
        }

        final int commentPosition = position - 1;
        final int hotCommentCount = getHotCommentCount();
        if (commentPosition < hotCommentCount) {
            return hotComments.get(commentPosition);
        }

        // An index past the end of recentComments is rethrown with the list sizes and whether the
        // call ran on the queue thread, to show how the adapter count and the lists fell out of
        // step.
        try {
            return recentComments.get(commentPosition - hotCommentCount);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage() + " info:commentPosition:" + commentPosition + " hotCommentCount:"
                    + hotCommentCount + " count:" + adapter.getItemCount() + " hotCount:" + hotComments.size()
                    + " recentCount:" + recentComments.size() + " uiThread:" + ThreadUtils.isQueueThread(0));
        }
    }

    /**
     * View types: 0 is a comment (VideoItem), 1 is the publisher/follow row, 2 is a section title.
     * onCreateViewHolder returns null for any other type, so getItemViewType must return only
     * these three values.
     */
    RecyclerView.Adapter<BaseViewHolder> adapter = new RecyclerView.Adapter<BaseViewHolder>() {

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            if (position == 0) {
                // Row 0 is bound from publisherItem rather than from getCommentAt, which returns
                // null for it.
                holder.bind(publisherItem);
            } else {
                holder.bind(getCommentAt(position));
            }
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder vh = null;
            if (viewType == 0) {
                Context context = parent.getContext();
                // Comment holders report like taps back to this view through onLikeChanged.
                vh = new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_comment, parent, false));
                ((VideoViewHolder) vh).setOnLikeListener(VideoDetailView.this);
            } else if (viewType == 1) {
                vh = new FollowViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comment_helper1, parent, false));
                // The follow holder is remembered so hideCommentPanel can resume a pending follow
                // on it.
                helperViewHolder = (FollowViewHolder) vh;
            } else if (viewType == 2) {
                vh = new TitleViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comment_helper2, parent, false));
            }
            return vh;
        }

        @Override
        public int getItemCount() {
            // One publisher row plus the hot section (0 or 4) plus every recent entry including
            // its title. For example, 4 hot rows and a title with 10 recent comments give 1 + 4 +
            // 11 = 16 rows.
            return 1 + getHotCommentCount() + recentComments.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                // Position 0 always uses the follow layout, whatever it holds.
                return 1;
            }

            FeedItem item = getCommentAt(position);
            if (item instanceof VideoItem) {
                return 0;
            } else if (item instanceof PublisherItem) {
                return 1;
            }
            // Anything that is neither a comment nor a publisher, which means a TitleItem, uses
            // the title layout.
            return 2;
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        recyclerView = (RefreshRecyclerView) findViewById(R.id.recyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // 自定义底部Footer布局
        bottomFooter = new ProgressLoadingLayout(getContext(), RecyclerMode.BOTTOM);
        // The footer triggers load-more. onLoadMore pages from the oldest recent comment, and
        // isLoading reports isLoadingMore so the footer does not ask for another page while one is
        // in flight.
        refreshManager = RecyclerViewManagerFactory.create(adapter, layoutManager).setMode(RecyclerMode.BOTTOM).setFooterView(bottomFooter).setOnLoadMoreListener(
                new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        String[] oldestId = getOldestId();
                        loadComment(oldestId[0], oldestId[1], true);
                    }

                    @Override
                    public boolean isLoading() {
                        return isLoadingMore;
                    }
                }).setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping the publisher row, or any non-comment row, drops a reply target and goes
                // back to commenting on the video.
                if (position == 0) {
                    resetReply();
                } else {
                    FeedItem item = getCommentAt(position);

                    if (item instanceof VideoItem) {
                        Log.w("VideoDetailLowerView",
                                "onItemClick position:" + position + " nickeName:" + ((VideoItem) item).info.getNickname());
                        replyCommentId = ((VideoItem) item).info.getCommentId();
                        // The nickname prefix becomes the hint and is later placed before the sent
                        // text. replyCommentId takes the comment's id.
                        replyPrefix = "@" + ((VideoItem) item).info.getNickname() + " ";
                        setEditTextHint(replyPrefix);
                        commentEdit.requestFocus();
                        showKeyboard();
                    } else {
                        resetReply();
                        Log.w("VideoDetailLowerView", "onItemClick position:" + position + " class:" + item);
                    }
                }

            }
        });
        refreshManager.attach(recyclerView, getContext());
        findViewById(R.id.comment_title_layout).setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.title);

        uploadTimeView = (TextView) findViewById(R.id.upload_time);
        likeImage = (ImageView) findViewById(R.id.like_img);

        findViewById(R.id.like_layout).setOnClickListener(this);
        likeCountView = (TextView) findViewById(R.id.like_count);

        reportButton = (ImageView) findViewById(R.id.report);
        reportButton.setOnClickListener(this);

        shareButton = (ImageView) findViewById(R.id.share);
        shareButton.setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);
        commentEdit = (EditText) findViewById(R.id.comment_edit);

        commentEditLayout = findViewById(R.id.comment_edit_layout);
        commentEditParams = (FrameLayout.LayoutParams) commentEditLayout.getLayoutParams();
        commentLoadingView = findViewById(R.id.comment_loading_view);
        // The spinner turns once around its centre every 500 ms and repeats until a load callback
        // clears it.
        loadingAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                0.5f);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setDuration(500);
        loadingAnimation.setFillAfter(true);
        loadingAnimation.setRepeatCount(RotateAnimation.INFINITE);
        loadingAnimation.setRepeatMode(RotateAnimation.RESTART);
        emptyCommentView = (TextView) findViewById(R.id.comment_default_view);
    }

    /**
     * 返回已加载的最近评论中最旧一条的 id 和时间。
     */
    final String[] getOldestId() {
        // Both entries stay null when no comment is loaded, which is the same cursor bindVideo
        // passes for the first page.
        String[] id = new String[2];

        if (recentComments == null) {
            return id;
        }

        // Walks backwards so the title row and any other non-comment entries are skipped. The last
        // VideoItem is taken as the oldest. id[1] holds its send time as text.
        for (int i = recentComments.size() - 1; i >= 0; i--) {
            final FeedItem feedItem = recentComments.get(i);
            if (feedItem instanceof VideoItem) {
                id[0] = ((VideoItem) feedItem).info.getCommentId();
                id[1] = "" + ((VideoItem) feedItem).info.getSendTime();
                Logger.log("VideoDetailLowerView", "getOldestId content:" + ((VideoItem) feedItem).info.getContent());
                return id;
            }
        }

        return id;
    }

    /**
     * Must be called after inflation, since it writes into the header views. It sets up the header
     * and like state, then starts the hot comment request (three comments) and the first page of
     * recent comments (ten).
     */
    public final void bindVideo(String source, String uPack, OVideo video) {
        // Clears lists and cancels the hot, comment and send callbacks of the previous video, so
        // late replies cannot fill this one.
        resetState();
        refreshManager.setFooterView(bottomFooter);
        recyclerView.setMode(RecyclerMode.BOTTOM);
        pageSource = source;
        videoSourceId = uPack;
        this.video = video;

        Publisher publisher = video.getPublisher();
        publisherItem = new PublisherItem(publisher, this.video);
        contentId = video.getContentId();

        country = video.getCountry();
        if (TextUtils.isEmpty(country)) {
            country = "br";
        }

        titleView.setText(video.getTitle());
        // The publish time is multiplied by 1000 to turn seconds into the milliseconds that
        // formatRelativeTime is given.
        uploadTimeView.setText(CommonUtils.formatRelativeTime(getContext(), video.getPubTime() * 1000L));
        // The like icon and count come from LikeCache rather than the video's own data, so they
        // match any like toggled elsewhere in the app.
        boolean isLike = LikeCache.isLiked(video);
        likeImage.setImageResource(isLike ? R.drawable.ic_like2 : R.drawable.ic_like3);
        likeCountView.setText(video.getLikeCountText(isLike));
        Logger.log("VideoDetailLowerView", "init getLikeCountText:" + video.getLikeCountText(isLike));

        if (defaultHint == null) {
            defaultHint = commentEdit.getHint();
        }

        // 加载热门评论
        Logger.log("VideoDetailLowerView", "loadHotComment");
        // resetState has just cleared isLoadingHot, so this guard passes on every bind. Any
        // earlier hot callback is cancelled so that only the newest one can write hotComments.
        if (!isLoadingHot) {
            showLoading();
            isLoadingHot = true;
            if (hotCallback != null) {
                hotCallback.setCancelled(true);
            }

            hotCallback = new ListenerAdapter<List<UserProfile>>() {
                @Override
                public void onSuccess(ORequest request, List<UserProfile> response) {
                    // A reply for a video that is no longer bound must not fill this one's list;
                    // resetState has already cleared the loading flag.
                    if (isCancelled()) {
                        return;
                    }
                    isLoadingHot = false;

                    // The hot list is built as a title followed by at most three comments, which
                    // is the four-entry shape getHotCommentCount needs to show the section.
                    if (response != null && !response.isEmpty()) {
                        ArrayList<FeedItem> itemList = new ArrayList<FeedItem>();
                        itemList.add(new TitleItem(getContext().getString(R.string.comment_top)));
                        int count = 0;
                        for (UserProfile userProfile : response) {
                            itemList.add(new VideoItem(userProfile, country, contentId));
                            count++;

                            if (count >= 3) {
                                break;
                            }
                        }
                        hotComments = itemList;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        commentLoadingView.clearAnimation();
                        commentLoadingView.setVisibility(GONE);
                        updateEmptyView();
                        return;
                    }
                }

                @Override
                public void onError(ORequest request, VolleyError error) {
                    if (isCancelled()) {
                        return;
                    }
                    commentLoadingView.clearAnimation();
                    commentLoadingView.setVisibility(GONE);
                    updateEmptyView();
                    isLoadingHot = false;
                }
            };
            // Asks for three comments with the final flag true, which marks this as the
            // hot-comment request.
            CommentLoader.loadComments(hotCallback, country, contentId, 3, null, null, true);
        }

        // The first page of recent comments is requested with a null cursor and with the centre
        // spinner shown.
        loadComment(null, null, false);
    }


    /**
     * 加载评论
     */
    private void loadComment(String lastCid, String lastCreatedAt, final boolean removeLoading) {
        Logger.log("VideoDetailLowerView", "loadComment last_cid:" + lastCid);
        if (!isLoadingMore) {
            if (!removeLoading) {
                showLoading();
            }
            isLoadingMore = true;
            // Replacing the callback cancels the previous one, so at most one page can land in the
            // list.
            if (commentsCallback != null) {
                commentsCallback.setCancelled(true);
            }

            commentsCallback = new ListenerAdapter<List<UserProfile>>() {
                @Override
                public void onSuccess(ORequest request, List<UserProfile> response) {
                    // A page asked for a previous video is dropped (see hotCallback).
                    if (isCancelled()) {
                        return;
                    }
                    isLoadingMore = false;
                    recyclerView.completeLoadMore();
                    // Pages accumulate in loadedComments, and recentComments is rebuilt from all
                    // of them with a single title on top. For example, two pages of ten become one
                    // title plus twenty comments.
                    loadedComments.addAll(response);
                    ArrayList<UserProfile> users = new ArrayList<UserProfile>();
                    users.addAll(loadedComments);

                    if (users != null && !users.isEmpty()) {
                        ArrayList<FeedItem> itemList = new ArrayList<FeedItem>();
                        itemList.add(new TitleItem(getContext().getString(R.string.comment_recent)));
                        for (UserProfile user : users) {
                            itemList.add(new VideoItem(user, country, contentId));
                        }
                        recentComments = itemList;

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        // An empty result leaves the recent section with no title row, so
                        // updateEmptyView can show the empty text if there are no hot comments
                        // either.
                        recentComments.clear();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    commentLoadingView.clearAnimation();
                    commentLoadingView.setVisibility(GONE);
                    updateEmptyView();
                }

                @Override
                public void onError(ORequest request, VolleyError error) {
                    if (isCancelled()) {
                        return;
                    }
                    commentLoadingView.clearAnimation();
                    commentLoadingView.setVisibility(GONE);
                    updateEmptyView();
                    isLoadingMore = false;
                    recyclerView.completeLoadMore();
                }
            };
            // Asks for ten comments before the given cursor with the hot flag false.
            CommentLoader.loadComments(commentsCallback, country, contentId, 10, lastCid, lastCreatedAt, false);
        } else {
            recyclerView.completeLoadMore();
        }
    }

    @Override
    public void onLikeChanged(String id, boolean isLiked) {

        // A null id cannot match any comment, so nothing is changed or redrawn.
        if (id == null) {
            return;
        }

        if (hotComments != null) {
            // Matches by comment id in both sections, since the same comment can appear as hot and as
            // recent.
            for (FeedItem item : hotComments) {
                if (item instanceof VideoItem) {
                    if (id.equals(((VideoItem) item).info.getCommentId())) {
                        ((VideoItem) item).info.setHaveLiked(isLiked);
                    }
                }

            }
        }

        if (recentComments != null) {
            for (FeedItem item : recentComments) {
                if (item instanceof VideoItem) {
                    if (id.equals(((VideoItem) item).info.getCommentId())) {
                        ((VideoItem) item).info.setHaveLiked(isLiked);
                    }
                }

            }
        }

        // The whole list is redrawn because the changed comment may sit in either section.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {

        // Rapid repeated taps on any button in this view are dropped by the shared ClickGuard
        // check.
        if (ClickGuard.isFastClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.like_layout:
                // Toggles the video's like in LikeCache. Only a new like is reported to
                // InfocReporter, then the icon and count are redrawn from the new state.
                boolean isPostLike = LikeCache.isLiked(video);

                if (isPostLike) {
                    LikeCache.removeLike(video);
                } else {
                    LikeCache.addLike(video);
                    InfocReporter.reportLike(video, "5");
                }

                isPostLike = !isPostLike;
                likeImage.setImageResource(isPostLike ? R.drawable.ic_like2 : R.drawable.ic_like3);
                likeCountView.setText(video.getLikeCountText(isPostLike));

                Context context = getContext();
                // When this view sits inside OSVideoActivity and the current page is a video list,
                // that list is refreshed so its card shows the same like state.
                if (context instanceof OSVideoActivity) {
                    Logger.log("VideoDetailLowerView", "refreshListView");
                    Fragment pageFragment = ((OSVideoActivity) context).getCurrentFragment();
                    if (pageFragment instanceof VideoListFragment) {
                        VideoListView listView = ((VideoListFragment) pageFragment).getVideoList();
                        if (listView != null) {
                            listView.refreshAdapter();
                        }
                    }
                }
                V3Report.reportVideoPlay(pageSource, videoSourceId, video);
                break;
            case R.id.share:
                // Sharing needs an Activity context and a network connection; without a connection
                // only a toast is shown.
                if (getContext() instanceof Activity) {
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        Toast.makeText(getContext(), R.string.net_no_connection, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    ShareUtils.shareVideo((Activity) getContext(), pageSource, videoSourceId, video, "DETAIL");
                }
                break;
            case R.id.report:
                new ReportDialog(getContext(), videoSourceId, video, pageSource).show();

                break;
            case R.id.send:

                // Sends are limited to one per second measured with nanoTime. For example, a tap
                // 0.5 s after the last one gives 500,000,000 ns, which is below 1,000,000,000, so
                // it is ignored. The time is stored before the network and empty-text checks, so a
                // rejected tap also starts the one-second window.
                if (System.nanoTime() - lastSendTime < 1000000000) {
                    return;
                }

                lastSendTime = System.nanoTime();

                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    Toast.makeText(getContext(), R.string.net_no_connection, Toast.LENGTH_SHORT).show();
                    return;
                }

                EditText text = (EditText) findViewById(R.id.comment_edit);
                String commentText = text.getText().toString().trim();
                if (commentText.isEmpty()) {
                    Toast.makeText(getContext(), R.string.no_comment, Toast.LENGTH_SHORT).show();
                    break;
                }

                // A logged-out user gets the login prompt, and pendingSend makes onShown repeat
                // this click once the user is logged in. The repeat goes through the same guards
                // as a normal tap.
                if (!CmLoginControl.getInstance().isLoggedIn()) {
                    CmLoginControl.getInstance().startLoginPrompt((Activity) view.getContext(), 0);
                    pendingSend = true;
                    return;
                }

                Logger.log("VideoDetailLowerView", String.format("sendComment stack:%s", Log.getStackTraceString(new Exception("test"))));
                // The reply target is copied before resetReply clears it. The text was already
                // read, so resetReply clearing the edit box does not lose it.
                String prefix = replyPrefix == null ? "" : replyPrefix;
                final String replyId = replyCommentId;
                resetReply();

                // The box stays disabled until the send callback runs or resetState enables it
                // again.
                commentEdit.setEnabled(false);
                String poster = CmLoginControl.getInstance().getLoginInfo().getUserId();

                // 重复提交的回调关闭
                if (sendCallback != null) {
                    sendCallback.setCancelled(true);
                }
                // The callback uses this local copy so that its logging and CommentLoader.addVideo
                // refer to the commented video even if another video is bound before the reply
                // arrives.
                final OVideo video = this.video;
                sendCallback = new ListenerAdapter<UserProfile>() {
                    @Override
                    public void onSuccess(ORequest request, UserProfile response) {
                        // A null reply is handled as a failure: the box is enabled again and the
                        // no-connection toast is shown.
                        if (response == null) {
                            onError(request, null);
                        } else {

                            // Only a send that is still current touches the list. The new comment
                            // goes to the front of loadedComments and right after the recent
                            // title, adding that title first when the section is empty, so later
                            // pages rebuilt from loadedComments keep it on top.
                            if (!isCancelled()) {
                                commentEdit.setEnabled(true);
                                loadedComments.add(0, response);
                                if (recentComments.isEmpty()) {
                                    recentComments.add(new TitleItem(getContext().getString(R.string.comment_recent)));
                                }
                                recentComments.add(1, new VideoItem(response, country, contentId));
                                adapter.notifyDataSetChanged();
                                updateEmptyView();
                            }

                            // These steps run even for a cancelled callback, so a comment that
                            // reached the server is still recorded, announced and logged.
                            CommentLoader.addVideo(video);
                            Toast.makeText(getContext(), R.string.comment_comment_success, Toast.LENGTH_SHORT).show();
                            UserBehaviorLogger.onClick(false, "videogb_comment", "catid", video.getCategories() == null
                                            || video.getCategories().isEmpty() ? "0" : video.getCategories().get(0), "cmsid",
                                    video.getContentId(), "videoid", video.getVideoId(), "source", "0");
                        }
                    }

                    @Override
                    public void onError(ORequest request, VolleyError error) {
                        if (!isCancelled()) {
                            commentEdit.setEnabled(true);
                        }

                        // The failure toast is shown even when the callback was cancelled.
                        Toast.makeText(getContext(), R.string.net_no_connection, Toast.LENGTH_SHORT).show();
                    }
                };
                // The posted text is the reply prefix, if any, followed by the trimmed comment,
                // and the current nanoTime is sent as text in the last argument.
                CommentLoader.sendComment(sendCallback, country, poster, contentId, prefix + commentText, replyId, "" + System.nanoTime());
                V3Report.reportVideoExit(pageSource, videoSourceId, video);
                break;
            case R.id.comment_title_layout:
                resetReply();
                break;
        }
    }

    /**
     * Setting the hint also clears any typed text.
     */
    final void setEditTextHint(CharSequence hint) {
        commentEdit.setHint(hint);
        commentEdit.setText(null);
    }

    public final void hideKeyboard() {
        // Uses this view's window token, so it works whichever child has focus.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public final void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentEdit, 0);
    }

    /**
     * Returns the input to commenting on the video: it drops the reply target, restores the
     * captured hint, hides the keyboard and takes focus from the box.
     */
    final void resetReply() {
        replyCommentId = null;
        replyPrefix = null;
        if (defaultHint != null) {
            setEditTextHint(defaultHint);
        }
        hideKeyboard();
        commentEdit.clearFocus();
    }

    private void resetState() {
        pendingSend = false;
        resetReply();
        // replyCounts is static, so this clears the reply counts for every instance of this view,
        // not only this one.
        replyCounts.clear();
        recentComments.clear();
        hotComments.clear();
        loadedComments.clear();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        commentEdit.setEnabled(true);
        // Loads still in flight belong to the previous video: they are cancelled and their flags
        // cleared, so the next bind asks for its own hot comments and first page.
        isLoadingMore = false;
        isLoadingHot = false;
        if (commentsCallback != null) {
            commentsCallback.setCancelled(true);
        }
        if (hotCallback != null) {
            hotCallback.setCancelled(true);
        }
        if (sendCallback != null) {
            sendCallback.setCancelled(true);
        }
    }

    /**
     * The three in-flight callbacks. Each is replaced on a new request and cancelled by
     * resetState; their cancelled flag is how late replies are ignored.
     */
    private ListenerAdapter<UserProfile> sendCallback = null;
    private ListenerAdapter<List<UserProfile>> commentsCallback = null;
    private ListenerAdapter<List<UserProfile>> hotCallback = null;

    /**
     * GONE reports the page as hidden and resets all comment state; any other visibility,
     * INVISIBLE included, counts as shown and can replay a pending send.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == GONE) {
            onHidden(null);
            resetState();
        } else {
            onShown(null);
        }
    }

    public View getCommentEditLayout() {
        return commentEditLayout;
    }

    public final void setCommentEditHeight(int height) {
        // The layout params are applied again only when the height changes, which avoids a new
        // layout pass when it stays the same.
        if (commentEditParams.height != height) {
            commentEditParams.height = height;
            commentEditLayout.setLayoutParams(commentEditParams);
        }
    }

    /**
     * Treats closing the panel as the page being shown again, then lets the follow row finish a
     * follow it was holding. helperViewHolder must already exist by then.
     */
    public final void hideCommentPanel() {
        onShown(null);

        helperViewHolder.resumePendingFollow();
    }

    /**
     * 页面统计上报
     */
    private PageReportHelper statsHelper = new PageReportHelper() {
        @Override
        protected String getLogTag() {
            return "VideoDetailLowerView";
        }

        @Override
        protected String getScenario() {
            return pageSource;
        }

        @Override
        protected String getSource() {
            return videoSourceId;
        }
    };

    /**
     * The argument is replaced by a new bundle. The shown event is reported first, then a send
     * that was waiting for login is replayed and its flag cleared, so it runs at most once.
     */
    private void onShown(Bundle initData) {
        initData = new Bundle();
        initData.putString("from", "DETAIL");
        statsHelper.onShow();

        if (CmLoginControl.getInstance().isLoggedIn() && pendingSend) {
            pendingSend = false;
            findViewById(R.id.send).callOnClick();
        }
    }

    /**
     * Any bundle passed in is replaced by one with "from" set to "DETAIL" before it is handed to
     * the hide report.
     */
    public final void onHidden(Bundle initData) {
        initData = new Bundle();
        initData.putString("from", "DETAIL");
        statsHelper.onHide(initData);
    }

    /**
     * The empty text is hidden while a load runs so it does not show beside the spinner.
     */
    private void showLoading() {
        emptyCommentView.setVisibility(GONE);
        commentLoadingView.setVisibility(VISIBLE);
        commentLoadingView.startAnimation(loadingAnimation);
    }

    final void updateEmptyView() {
        // The empty text shows only when both comment lists have no entries at all, titles
        // included.
        boolean visible = (recentComments == null || recentComments.isEmpty()) && (hotComments == null || hotComments.isEmpty());

        if (visible) {
            emptyCommentView.setVisibility(VISIBLE);
        } else {
            emptyCommentView.setVisibility(GONE);
        }
    }

    /**
     * Get comment reply count.
     */
    public static int getReplyCount(String commentId) {
        Integer value = replyCounts.get(commentId);
        return value == null ? 0 : value;
    }

    public static void setReplyCount(String commentId, int replyCount) {
        replyCounts.put(commentId, replyCount);
    }

    /**
     * 刷新点赞状态
     */
    public final void refreshLikeState() {
        boolean isLike = LikeCache.isLiked(video);
        likeImage.setImageResource(isLike ? R.drawable.ic_like2 : R.drawable.ic_like3);
        likeCountView.setText(video.getLikeCountText(isLike));
    }
}
