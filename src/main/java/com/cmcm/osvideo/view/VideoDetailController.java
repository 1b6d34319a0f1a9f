/*
 * Switches the video panel between a small player over the list and a full detail page, and
 * records the current mode in a VideoDetailState. showSmallPlayer places the shared player layout
 * at a list item and attaches the single player to its container. enterDetailPlayer inflates the
 * detail view on first use and runs one animator that slides the player up while the detail page
 * fades in. handleBack runs that same animator in reverse toward the list item, or hides
 * everything. The animator carries the item Y and content id between the two runs, and listeners
 * registered per scene id are told about selection, dismissal and refresh.
 */
package com.cmcm.osvideo.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.R;
import com.cmcm.osvideo.loader.bean.OVideo;
import com.cmcm.osvideo.pages.VideoListFragment;
import com.cmcm.osvideo.player.PlayerSingleton;
import com.cmcm.osvideo.player.manager.VideoModeManager.panelMode;
import com.cmcm.osvideo.player.session.PlaySession;
import com.cmcm.osvideo.player.youtubeplayer.YoutubePlayer;
import com.cmcm.osvideo.utilities.CommonUtils;
import com.cmcm.osvideo.utilities.Logger;
import com.cmcm.osvideo.utilities.ScreenUtils;
import com.cmcm.osvideo.videolist.VideoListView;

import java.util.HashMap;

public final class VideoDetailController {
    /**
     * Player panel taken from the activity layout. Transitions move it by translationY rather than
     * by changing its layout.
     */
    PlayerLayout playerLayout;
    /**
     * Current mode. enterDetailPlayer and updateDetail check it so that repeated requests during a
     * transition are ignored.
     */
    VideoDetailState state;
    /**
     * Stays null until the first enterDetailPlayer inflates it from a ViewStub, which is why
     * updateDetail and handleBack check it.
     */
    VideoDetailView detailView;
    /**
     * Spacer at the top of the detail page. The transition shrinks its height on every frame,
     * reusing the params in detailLowerParams.
     */
    View detailLowerTop;
    LinearLayout.LayoutParams detailLowerParams;
    private FrameLayout playerContainer;
    private FrameLayout container;
    /**
     * Height of the strip above the video. -upperHeight is the player's final translationY in
     * detail mode, and showSmallPlayer sets it to 0 for one source code.
     */
    private int upperHeight = -1;
    /**
     * A new animator is made for each detail entry and dropped right after its reverse run starts.
     * Its itemY and contentId decide where the reverse run ends.
     */
    private AnimatorHolder transitionAnimator;
    /**
     * Keyed by scene id. Only the listener for the activity's current scene is notified.
     */
    HashMap<String, ViewCallback> stateListeners = new HashMap<>();

    public VideoDetailController(FrameLayout container) {
        this.container = container;
        this.playerLayout = null;
        this.detailView = null;
        this.state = VideoDetailState.GONE;
        // Default upper strip height. showSmallPlayer recomputes it for each session.
        this.upperHeight = this.container.getContext().getResources().getDimensionPixelSize(
                R.dimen.video_upper_height);
        if (this.playerLayout == null) {
            this.playerLayout = (PlayerLayout) ((Activity) this.container.getContext()).findViewById(R
                    .id.player_layout);
            this.playerContainer = (FrameLayout) this.playerLayout.findViewById(R.id
                    .video_player_container);
            ViewGroup.LayoutParams layoutParams = this.playerLayout.getLayoutParams();
            int width = ScreenUtils.getScreenWidth();
            // The video area keeps a 1.78 aspect ratio. For a 1080-pixel-wide screen, 1080 / 1.78
            // = 606.7, which rounds to 607.
            int height = Math.round((float) width / 1.78F);
            int heightOut = this.playerLayout.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.player_bottom_height);
            layoutParams.width = width;
            // The whole panel stacks the upper strip, the video and the bottom bar.
            layoutParams.height = heightOut + height + this.upperHeight;
            this.playerLayout.setLayoutParams(layoutParams);
            layoutParams = this.playerContainer.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            this.playerContainer.setLayoutParams(layoutParams);
        }

    }

    public final void resetPlayer() {
        this.playerLayout.fadeIn();
    }

    public final boolean isPlayerVisible() {
        return this.playerLayout.isPanelVisible();
    }

    public final void hidePlayer() {
        this.playerLayout.fadeOut();
    }

    public final void destroyPlayer() {
        this.playerLayout.refreshCounts();
    }

    public final void showSmallPlayer(int playerOffsetY, PlaySession playSession) {
        // playerOffsetY includes the status bar, so that height is subtracted to get the layout
        // translation. For example, an offset of 600 with a 60-pixel status bar gives 540.
        this.playerLayout.setTranslationY((float) (playerOffsetY - CommonUtils.getStatusBarHeight((Activity) this.playerLayout.getContext())));
        this.playerLayout.setVisibility(View.VISIBLE);
        if (VideoMaskManager.getInstance().isMaskAndInfoShown()) {
            // Video info is bound only while the list mask and info are shown.
            this.playerLayout.bindVideo(playerOffsetY, playSession.getSourceCode(), playSession.getLocation(), playSession.video);
        }

        // For this one source code the upper strip is removed and upperHeight becomes 0, so the
        // detail transition ends at Y 0. Otherwise the strip keeps its space but stays invisible.
        if ("0x00fc0e0e".equals(playSession.getSourceCode())) {
            this.upperHeight = 0;
            this.playerLayout.findViewById(R.id.youtube_up_view).setVisibility(View.GONE);
        } else {
            this.upperHeight = this.container.getContext().getResources().getDimensionPixelSize(R.dimen
                    .video_upper_height);
            this.playerLayout.findViewById(R.id.youtube_up_view).setVisibility(View.INVISIBLE);
        }

        this.state = VideoDetailState.SMALL_PLAYER;
        FrameLayout targetContainer = this.playerContainer;
        // Release any previous playback before attaching the player to the small container.
        try {
            YoutubePlayer.getInstance(this.container.getContext()).release();
        } catch (Exception ex) {
        }

        YoutubePlayer.getInstance(this.container.getContext()).attach(targetContainer, playSession);
        // Only the current scene's listener gets the selected content id. If no listener matches,
        // nothing is notified.
        if (!this.stateListeners.isEmpty()) {
            ViewCallback listener = this.stateListeners.get(OSVideoActivity.getInstance().getCurrentSceneId());
            if (listener != null) {
                listener.onSelect(playSession.video.getContentId());
            }

        }
    }

    /**
     * Runs in any state other than the two small-player states, once the detail view exists.
     * Updating the content id makes the reverse transition return to the new item.
     */
    public final void updateDetail(String scenario, String uPack, OVideo video) {
        if (this.state != VideoDetailState.SMALL_PLAYER && this.state != VideoDetailState.SMALL_PLAYER_ENTER && this.detailView != null) {
            // The player jumps straight to its detail position with no animation.
            int startY = -this.upperHeight;
            String targetId = video.getContentId();
            this.playerLayout.setTranslationY((float) startY);
            if (this.transitionAnimator != null) {
                this.transitionAnimator.contentId = targetId;
            }
            this.detailView.bindVideo(scenario, uPack, video);
        }
    }

    /**
     * Follows list scrolling. The player moves only in SMALL_PLAYER, but any existing animator
     * gets the new itemY, so frames computed afterwards, including a later reverse, start from it.
     */
    public final void setPlayerOffsetY(int y) {
        if (this.state == VideoDetailState.SMALL_PLAYER && this.playerLayout != null) {
            this.playerLayout.setTranslationY((float) y);
        }

        if (this.transitionAnimator != null) {
            this.transitionAnimator.itemY = y;
        }

    }

    /**
     * Fills in only top and bottom, measured below the status bar; left and right are left as they
     * were. In any other state both are -1, which callers can test for.
     */
    public final void fillSmallPlayerRect(Rect rect) {
        if (this.state == VideoDetailState.SMALL_PLAYER) {
            rect.top = CommonUtils.getViewScreenY(this.playerContainer) - CommonUtils.getStatusBarHeight(OSVideoActivity.getInstance());
            rect.bottom = rect.top + this.playerContainer.getHeight();
        } else {
            rect.top = -1;
            rect.bottom = -1;
        }

    }

    public final void enterDetailPlayer(boolean fromPosition, int itemY, String scenario, String uPack, OVideo video) {
        // Ignored while detail mode is entering or active, and when video is null.
        if (this.state != VideoDetailState.DETAIL_PLAYER_ENTER && this.state != VideoDetailState.DETAIL_PLAYER && video != null) {
            final OSVideoActivity context = OSVideoActivity.getInstance();
            if (context != null) {
                VideoListView videoListView = findVideoListView(context);
                String currentPlayId = null;
                if (videoListView != null) {
                    currentPlayId = videoListView.getCurrentPlayId();
                }

                // && binds before ||, so a new session starts when nothing is playing, or when the
                // call is not from a position and the list plays a different item. For example,
                // fromPosition true with another item playing keeps the current playback.
                if (!fromPosition && currentPlayId != null && !currentPlayId.equals(video.getContentId()) || currentPlayId == null) {
                    PlaySession session = PlaySession.fromDetail(scenario, uPack, video);
                    this.showSmallPlayer(itemY, session);
                }

                if (videoListView != null) {
                    // The list mask appears at once, with no delay.
                    videoListView.setMaskVisible(true, 0L);
                }

                final int startY = -this.upperHeight;
                String targetId = video.getContentId();
                // While the previous animator still runs, only the content is rebound, and that
                // transition keeps its own start and end.
                if (this.transitionAnimator != null && this.transitionAnimator.isRunning()) {
                    this.detailView.bindVideo(scenario, uPack, video);

                } else {
                    this.state = VideoDetailState.DETAIL_PLAYER_ENTER;
                    // A ViewStub can inflate only once, so the inflated view is kept in detailView
                    // and reused on later entries.
                    if (this.detailView == null) {
                        ViewStub stub = (ViewStub) this.container.findViewById(R.id.video_detail_stub);
                        this.detailView = (VideoDetailView) stub.inflate();
                        this.detailLowerTop = this.detailView.findViewById(R.id.detail_lower_top);
                        this.detailLowerParams = (LinearLayout.LayoutParams) this.detailLowerTop
                                .getLayoutParams();
                    }

                    this.detailView.setVisibility(View.VISIBLE);
                    final Activity activity = OSVideoActivity.getInstance();
                    int statusBarHeight = CommonUtils.getStatusBarHeight(activity);
                    final int screenWidth = ScreenUtils.getScreenWidth();
                    // Heights here exclude the status bar, matching itemY, which has it subtracted
                    // too.
                    final int screenHeight = ScreenUtils.getScreenHeight() - statusBarHeight;
                    // Full player height is the video at 1.78 aspect plus the upper strip. For
                    // example, 1080 / 1.78 = 606.7, plus a 100 strip, truncates to 706.
                    final int videoPlayerHeight = (int) ((float) screenWidth / 1.78F
                            + (float) this.upperHeight);
                    final int commentEditHeight = activity.getResources().getDimensionPixelSize(R.dimen
                            .comment_edit_height);
                    activity.getResources().getDimensionPixelSize(R.dimen.os_video_tab_and_line_height);
                    // The listeners read itemY from the animation argument on every frame, so
                    // changes made by setPlayerOffsetY or handleBack take effect in mid-run or
                    // before a reverse.
                    this.transitionAnimator = new AnimatorHolder();
                    this.transitionAnimator.setFloatValues(0.0F, 1.0F);
                    // itemY is the player's start Y and contentId the item's content id. Both are
                    // read back during and after the transition.
                    this.transitionAnimator.itemY = itemY - statusBarHeight;
                    this.transitionAnimator.contentId = targetId;
                    this.transitionAnimator.setInterpolator(new DecelerateInterpolator());
                    this.transitionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float progress = (Float) animation.getAnimatedValue();
                            // Moves from itemY at progress 0 to startY at progress 1. For example,
                            // itemY 500 and startY -100 give 200 at progress 0.5.
                            playerLayout.setTranslationY((startY - ((AnimatorHolder) animation).itemY) *
                                    progress + ((AnimatorHolder) animation).itemY);
                            // The detail view starts offset by itemY + videoPlayerHeight -
                            // screenHeight and reaches 0 at the end. For example, 500 + 706 - 1800
                            // = -594.
                            int toY = -(screenHeight - (((AnimatorHolder) animation).itemY + videoPlayerHeight));
                            detailView.setTranslationY((float) toY * (1.0F - progress));
                            // The spacer shrinks linearly from screenHeight at progress 0 to
                            // videoPlayerHeight + startY at progress 1. With 1800, 706 and -100 it
                            // goes from 1800 to 606, and is 1203 at progress 0.5.
                            VideoDetailController.this.detailLowerParams.height = (int) ((float) screenHeight +
                                    (float) (videoPlayerHeight + startY - screenHeight) * progress);
                            detailLowerTop.setLayoutParams(VideoDetailController.this.detailLowerParams);
                            // The comment bar gets the space below the spacer, capped at
                            // commentEditHeight. It is 0 at progress 0; with a 150 cap it is 120
                            // at progress 0.1 and 150 from then on.
                            int commentEditLayoutHeight = screenHeight - VideoDetailController.this.detailLowerParams.height;
                            if(commentEditLayoutHeight > commentEditHeight) {
                                commentEditLayoutHeight = commentEditHeight;
                            }

                            Logger.d("VideoDetailController", "commentEditLayoutHeight:" + commentEditLayoutHeight);
                            detailView.setCommentEditHeight(commentEditLayoutHeight);
                            detailView.setAlpha(progress);
                        }
                    });
                    this.transitionAnimator.setDuration(300L);
                    this.transitionAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Marks entry finished. Until then the state stays DETAIL_PLAYER_ENTER
                            // and repeated enter calls are ignored.
                            state = VideoDetailState.DETAIL_PLAYER;
                            if (!stateListeners.isEmpty() && OSVideoActivity.getInstance() != null) {
                                ViewCallback listener = stateListeners.get(OSVideoActivity.getInstance().getCurrentSceneId());
                            }

                        }
                    });
                    this.transitionAnimator.start();
                    Context detailContext = this.detailView.getContext();
                    if (detailContext instanceof OSVideoActivity) {
                        Logger.d("VideoDetailController", "cancelListViewScroll");
                        // Stops any list scroll animation so the list does not move under the
                        // transition.
                        VideoListView scrollingListView = findVideoListView(detailContext);
                        if (scrollingListView != null) {
                            scrollingListView.cancelListAnimator();
                            VideoMaskManager.getInstance().isMaskAndInfoShown();
                        }
                    }
                    detailView.bindVideo(scenario, uPack, video);
                }

                // Replaces any pending message 16 with one sent 200 ms later, so quick repeated
                // entries leave only one queued.
                if (YoutubePlayer.getHandler() != null) {
                    YoutubePlayer.getHandler().removeMessages(16);
                    YoutubePlayer.sendDelayedMessage(16, 200L);
                }

                // Tells the list fragment it is hidden. handleBack makes the matching visible call
                // when it leaves detail mode.
                Context viewContext = this.detailView.getContext();
                if (viewContext instanceof OSVideoActivity) {
                    Fragment fragment = ((OSVideoActivity) viewContext).getCurrentFragment();
                    if (fragment instanceof VideoListFragment) {
                        ((VideoListFragment) fragment).onHideToUser(null);
                    }
                }
            }
        }
    }

    /**
     * Also releases the player and resets the state to GONE. context must be an OSVideoActivity,
     * because findVideoListView casts it.
     */
    public final void hideAll(Context context) {
        if (this.playerLayout != null) {
            this.playerLayout.setVisibility(View.GONE);
        }

        if (this.detailView != null && this.detailView.getVisibility() != View.GONE) {
            this.detailView.setVisibility(View.GONE);
        }

        YoutubePlayer.getInstance(this.container.getContext()).release();
        this.state = VideoDetailState.GONE;
        VideoListView videoListView = findVideoListView(context);
        if (videoListView != null) {
            videoListView.resume();
        }

    }

    /**
     * Returns true whenever the player panel is not GONE, even in SMALL_PLAYER_ENTER or
     * DETAIL_PLAYER_ENTER, which have no case below and so change nothing.
     */
    public final boolean handleBack(final Context context) {
        boolean handled = false;
        if (this.playerLayout != null && this.playerLayout.getVisibility() != View.GONE) {
            handled = true;
            // In full screen, back becomes message 2048 to the player handler. It is handled at
            // once in detail states and queued otherwise.
            if (PlayerSingleton.getInstance().getVideoModeManager().currentMode == panelMode.FULL_SCREEN) {
                Handler playerHandler = YoutubePlayer.getHandler();
                if (playerHandler != null) {
                    if (this.isInDetailState()) {
                        playerHandler.handleMessage(playerHandler.obtainMessage(2048));
                    } else {
                        playerHandler.sendEmptyMessage(2048);
                    }
                }

            } else {

                switch (this.state) {
                    case SMALL_PLAYER:
                        this.hideAll(context);
                        break;
                    case DETAIL_PLAYER:
                        // Set before the reverse run. The end listener added below moves it to
                        // SMALL_PLAYER.
                        this.state = VideoDetailState.SMALL_PLAYER_ENTER;
                        if (this.detailView != null) {
                            if (this.playerLayout != null) {
                                this.playerLayout.refreshCounts();
                            }

                            ViewCallback  listener;
                            // Any exception from this lookup, such as a null activity, is rethrown
                            // with the listener map and the activity in its message.
                            try {
                                listener = this.stateListeners.get(OSVideoActivity.getInstance().getCurrentSceneId());
                            } catch (Exception ex) {
                                throw new RuntimeException("mStateChangeListenerMap = " + this.stateListeners + "OSVideoActivity.getInstance() = " + OSVideoActivity.getInstance() + "OSVideoActivity.getInstance().getCurrentScenario() = " + (OSVideoActivity.getInstance() != null ? OSVideoActivity.getInstance().getCurrentScenario() : "OSVideo is null"));
                            }

                            if (listener != null) {
                                listener.onDismiss();
                            } else {
                                Logger.e("VideoDetailController", "mStateChangeListenerMap = " + this.stateListeners + "OSVideoActivity.getInstance() = " + OSVideoActivity.getInstance() + "OSVideoActivity.getInstance().getCurrentScenario() = " + (OSVideoActivity.getInstance() != null ? OSVideoActivity.getInstance().getCurrentScenario() : "OSVideo is null"));
                            }

                            this.detailView.hideKeyboard();
                            if (this.transitionAnimator != null) {
                                // Drops the forward end listener, which would set DETAIL_PLAYER,
                                // before adding one that sets SMALL_PLAYER and refreshes the
                                // current scene's listener.
                                this.transitionAnimator.removeAllListeners();
                                this.transitionAnimator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        state = VideoDetailState.SMALL_PLAYER;
                                        if (!stateListeners.isEmpty()) {
                                            OSVideoActivity activity = OSVideoActivity.getInstance();
                                            if (activity != null) {
                                                ViewCallback listener = stateListeners.get(activity.getCurrentSceneId());
                                                if (listener != null) {
                                                    listener.onRefresh();
                                                }
                                            }
                                        }

                                    }
                                });
                                Context detailContext = this.detailView.getContext();
                                String targetId = this.transitionAnimator.contentId;
                                // Screen Y of the list item the player returns to, or -1 if it is not found.
                                int toY = -1;
                                if (detailContext instanceof OSVideoActivity) {
                                    Logger.d("VideoDetailController", "refreshListView");
                                    VideoListView itemListView = findVideoListView(detailContext);
                                    if (itemListView != null) {
                                        View itemView = itemListView.findItemView(targetId);
                                        if (itemView != null) {
                                            int[] location = new int[2];
                                            itemView.getLocationOnScreen(location);
                                            toY = location[1];
                                        }
                                    }
                                }
                                int statusBarHeight = CommonUtils.getStatusBarHeight((Activity) this.detailView.getContext());
                                // The target must be set before reverse, because reverse runs
                                // progress from 1 to 0 and the player ends at itemY. If no item is
                                // found, itemY becomes -1 minus the status bar height.
                                this.transitionAnimator.itemY = toY - statusBarHeight;
                                this.transitionAnimator.reverse();
                                // The reference is dropped as soon as the reverse run starts. A
                                // later setPlayerOffsetY no longer changes this run, and the next
                                // enterDetailPlayer builds a new animator.
                                this.transitionAnimator = null;
                            }

                            // Pairs with the onHideToUser call in enterDetailPlayer.
                            Context viewContext = this.detailView.getContext();
                            if (viewContext instanceof OSVideoActivity) {
                                Fragment fragment = ((OSVideoActivity) viewContext).getCurrentFragment();
                                if (fragment instanceof VideoListFragment) {
                                    ((VideoListFragment) fragment).onVisibleToUser(null);
                                }
                            }
                        }

                        // Scrolls the list back to its playing item over 1000 ms, but only while
                        // the mask and info are shown.
                        VideoListView videoListView = findVideoListView(context);
                        if (videoListView != null) {
                            String targetId = videoListView.getCurrentPlayId();
                            if (VideoMaskManager.getInstance().isMaskAndInfoShown()) {
                                videoListView.smoothScrollTo(targetId, 1000L);
                            }
                        }

                        Handler playerHandler = YoutubePlayer.getHandler();
                        if (playerHandler != null) {
                            // Message 32 is handled right away on this thread rather than queued.
                            playerHandler.handleMessage(playerHandler.obtainMessage(32));
                        }

                        if (OSVideoActivity.getInstance() != null) {
                            OSVideoActivity.getInstance().getNavigationBar().animateShow(true);
                        }
                }

            }
        }
        return handled;
    }

    public final VideoDetailState getState() {
        return state;
    }

    public final boolean isInDetailState() {
        return this.state == VideoDetailState.DETAIL_PLAYER_ENTER || this.state == VideoDetailState.DETAIL_PLAYER;
    }

    public final VideoDetailView getDetailView() {
        return detailView;
    }

    /**
     * context must be an OSVideoActivity, since the cast is unchecked. Returns null when the
     * current fragment is not a VideoListFragment.
     */
    private static VideoListView findVideoListView(Context context) {
        Fragment fragment = ((OSVideoActivity) context).getCurrentFragment();
        return !(fragment instanceof VideoListFragment) ? null : ((VideoListFragment) fragment).getVideoList();
    }

    public final void removeStateListener(String sceneId) {
        this.stateListeners.remove(sceneId);
    }

    /**
     * Replaces any listener already stored for the same scene id.
     */
    public final void addStateListener(String sceneId, ViewCallback listener) {
        this.stateListeners.put(sceneId, listener);
    }

    /**
     * SMALL_PLAYER_ENTER is set during the reverse run and DETAIL_PLAYER_ENTER during the forward
     * run. GONE is the initial state and the state after hideAll.
     */
    public enum VideoDetailState {
        SMALL_PLAYER,
        SMALL_PLAYER_ENTER,
        DETAIL_PLAYER,
        DETAIL_PLAYER_ENTER,
        GONE;

    }
}
