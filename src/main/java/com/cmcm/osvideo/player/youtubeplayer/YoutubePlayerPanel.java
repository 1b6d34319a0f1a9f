/*
 * Runs the control overlay for an embedded video player view: it inflates a panel layout, wires
 * its buttons and seek bar, and fades groups of views in and out with alpha animators. bind must
 * be called first, because it creates every view and animator the other methods touch. Load start,
 * load end, panel show, panel hide and release arrive through the BasePanel callbacks, and the
 * loading flag together with the VideoModeManager's current mode decides which views appear.
 * Progress and duration feed the seek bar, the thin progress bar and the time texts. Full screen
 * moves the player view and the panel from the player's container into the activity's decor view,
 * and exitFullScreen moves them back.
 */
package com.cmcm.osvideo.player.youtubeplayer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.R;
import com.cmcm.osvideo.loader.LikeCache;
import com.cmcm.osvideo.loader.bean.OVideo;
import com.cmcm.osvideo.player.PlayerSingleton;
import com.cmcm.osvideo.player.base.BasePanel;
import com.cmcm.osvideo.player.base.PlayerView;
import com.cmcm.osvideo.player.manager.VideoModeManager;
import com.cmcm.osvideo.player.utils.InfocReporter;
import com.cmcm.osvideo.report.V3Report;
import com.cmcm.osvideo.utilities.ClickGuard;
import com.cmcm.osvideo.utilities.CommonUtils;
import com.cmcm.osvideo.utilities.Logger;
import com.cmcm.osvideo.utilities.ShareUtils;
import com.cmcm.osvideo.utilities.ThreadUtils;
import com.cmcm.osvideo.view.AsyncImageView;
import com.cmcm.osvideo.view.VideoMaskManager;

public final class YoutubePlayerPanel extends BasePanel
    implements View.OnClickListener {

  /**
   * The player view this panel controls; set in bind and cleared in onRelease.
   */
  PlayerView playItem;
  Context context;
  RelativeLayout panelView;
  /**
   * Length passed to setDuration, used as the max of both bars and the seek clamp; 0 means not yet
   * known, and getProgressPercent then returns -1.
   */
  float duration = 0;

  FrameLayout fullScreenContainer;
  RelativeLayout playerLayout;
  SeekBar seekBar;
  ProgressBar progressBar;
  TextView playTimeText;
  ImageView backButton;
  private RelativeLayout screenChangeLayout;
  private AsyncImageView posterView;
  private TextView durationText;
  private FrameLayout touchLayer;
  private LinearLayout loadingView;
  private ImageView nextButton, previousButton, bottomShadow;
  private ImageView playPauseButton;
  private RelativeLayout fullTopLayout;
  private TextView fullTitleText;
  private ImageView fullBackButton;
  private ImageView fullShareButton;
  private ImageView fullLikeButton;
  private ImageView fullScreenButton;
  private ImageView smallScreenButton;
  /**
   * True between onLoadStart and onLoadEnd; while set, taps on the touch layer do nothing and the
   * play/pause/next layout is not shown.
   */
  private boolean loading = false;
  /**
   * Wall-clock milliseconds taken at onLoadStart; the load time is reported in whole seconds from
   * it.
   */
  private long startTime = 0;
  LinearLayout controlLayout;
  /**
   * Last value given to updateProgress, in the same units as duration.
   */
  float progress = 0;

  /**
   * Eight 500 ms alpha animators built in bind: show ones fade 0 to 1, hide ones fade 1 to 0, and
   * all share animatorListener, which tells them apart by reference.
   */
  ObjectAnimator showPanelAnim;
  ObjectAnimator showControlsAnim;
  ObjectAnimator showBackAnim;
  ObjectAnimator showProgressAnim;
  ObjectAnimator hidePanelAnim;
  ObjectAnimator hideControlsAnim;
  ObjectAnimator hideBackAnim;
  ObjectAnimator hideProgressAnim;

  /**
   * Visibility changes at the edges of a fade: a view becomes visible and enabled when its show
   * fade starts, so the fade-in can be seen, and becomes invisible and disabled only when its hide
   * fade ends. Cancel does nothing, so a cancelled hide leaves its view visible.
   */
  private Animator.AnimatorListener animatorListener =
      new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
          if (animation == showPanelAnim) {
            setViewVisible(playerLayout, true);
          } else if (animation == showControlsAnim) {
            setViewVisible(controlLayout, true);
          } else if (animation == showBackAnim) {
            setViewVisible(backButton, true);
            // The back button stays disabled for its whole fade-in; the youtube_back click checks
            // isEnabled, so taps in those 500 ms are dropped until the end handler below enables
            // it.
            backButton.setEnabled(false);
          } else if (animation == showProgressAnim) {
            setViewVisible(progressBar, true);
          }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          if (animation == hidePanelAnim) {
            setViewVisible(playerLayout, false);
          } else if (animation == hideControlsAnim) {
            setViewVisible(controlLayout, false);
          } else if (animation == hideBackAnim) {
            setViewVisible(backButton, false);
          } else if (animation == hideProgressAnim) {
            setViewVisible(progressBar, false);
          } else if (animation == showBackAnim) {
            setViewVisible(backButton, true);
          }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
      };
  private SeekBar.OnSeekBarChangeListener seekBarListener =
      new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
          // Clears pending message 8 from the player's handler, the same message onPanelHide and
          // pause clear, so it cannot fire while the thumb is dragged.
          YoutubePlayer.getHandler().removeMessages(8);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
          // Clamps the target one unit before the end: with duration 120 and the thumb at 120, the
          // seek goes to 119.
          float progress =
              Math.min(seekBar.getProgress(), duration - 1);
          playItem.seekTo((int) progress);
          // After the end the int seek is dropped (the bridge is stopped); this cues the video
          // there instead.
          playItem.seekAndPlay(progress);
          YoutubePlayer.getInstance(context)
              .onStateChanged(1);
        }
      };

  public YoutubePlayerPanel(Context context) {
    super(context);
    this.context = context;
  }

  /**
   * INVISIBLE rather than GONE keeps the view's space in the layout, and disabling it stops it
   * from taking clicks while hidden.
   */
  static void setViewVisible(View view, boolean visible) {
    view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    view.setEnabled(visible);
  }

  /**
   * Inflates the panel with no parent, so the caller must add getView() to a container, then looks
   * up every child view, routes all clicks to onClick and builds the fade animators. It hides the
   * player proxy's info first, sets playItem before loadPoster reads its play session, and ends by
   * showing the controls for the current mode.
   */
  public void bind(PlayerView playerView) {

    PlayerSingleton.getInstance().getPlayerProxy().setInfoVisibility(View.INVISIBLE);
    playItem = playerView;
    panelView =
        (RelativeLayout) LayoutInflater.from(context)
            .inflate(R.layout.youtube_player_panel, null);
    touchLayer = (FrameLayout) panelView.findViewById(R.id.youtube_touch);
    playerLayout =
        (RelativeLayout) panelView.findViewById(R.id.youtube_player_layout);
    posterView =
        (AsyncImageView) panelView.findViewById(R.id.youtube_poster);
    durationText =
        (TextView) panelView.findViewById(R.id.youtube_duration);
    playTimeText =
        (TextView) panelView.findViewById(R.id.youtube_playtime);
    seekBar = (SeekBar) panelView.findViewById(R.id.youtube_seekbar);
    progressBar =
        (ProgressBar) panelView.findViewById(R.id.youtube_progressbar);
    loadingView =
        (LinearLayout) panelView.findViewById(R.id.youtube_loading_view);
    screenChangeLayout =
        (RelativeLayout) panelView.findViewById(
            R.id.youtube_screen_change_layout);
    fullScreenButton =
        (ImageView) panelView.findViewById(R.id.youtube_full_screen_button);
    smallScreenButton =
        (ImageView) panelView.findViewById(R.id.youtube_small_screen_button);
    controlLayout =
        (LinearLayout) panelView.findViewById(R.id.pause_play_next_layout);
    playPauseButton =
        (ImageView) panelView.findViewById(R.id.play_and_pause_button);
    nextButton =
        (ImageView) panelView.findViewById(R.id.youtube_next_button);
    previousButton =
        (ImageView) panelView.findViewById(R.id.youtube_previous_button);
    bottomShadow =
        (ImageView) panelView.findViewById(R.id.youtube_bottom_shadow);
    fullTopLayout =
        (RelativeLayout) panelView.findViewById(R.id.youtube_full_top_layout);
    fullBackButton =
        (ImageView) panelView.findViewById(R.id.youtube_full_back);
    fullTitleText =
        (TextView) panelView.findViewById(R.id.youtube_full_title);
    fullLikeButton =
        (ImageView) panelView.findViewById(R.id.youtube_full_like);
    fullShareButton =
        (ImageView) panelView.findViewById(R.id.youtube_full_share);
    backButton =
        (ImageView) panelView.findViewById(R.id.youtube_back);
    touchLayer.setOnClickListener(this);
    progressBar.setOnClickListener(this);
    backButton.setOnClickListener(this);
    screenChangeLayout.setOnClickListener(this);
    playPauseButton.setOnClickListener(this);
    nextButton.setOnClickListener(this);
    previousButton.setOnClickListener(this);
    fullBackButton.setOnClickListener(this);
    fullLikeButton.setOnClickListener(this);
    fullShareButton.setOnClickListener(this);
    seekBar.setOnSeekBarChangeListener(seekBarListener);

    // Each animator targets one view's alpha and shares animatorListener, which switches
    // visibility at the start or end of the fade.
    showPanelAnim = ObjectAnimator.ofFloat(playerLayout, "alpha", 0f, 1f);
    showPanelAnim.setDuration(500);
    showPanelAnim.addListener(animatorListener);
    showControlsAnim =
        ObjectAnimator.ofFloat(controlLayout, "alpha", 0f, 1f);
    showControlsAnim.setDuration(500);
    showControlsAnim.addListener(animatorListener);
    showBackAnim = ObjectAnimator.ofFloat(backButton, "alpha", 0f, 1f);
    showBackAnim.setDuration(500);
    showBackAnim.addListener(animatorListener);
    showProgressAnim =
        ObjectAnimator.ofFloat(progressBar, "alpha", 0f, 1f);
    showProgressAnim.setDuration(500);
    showProgressAnim.addListener(animatorListener);

    hidePanelAnim = ObjectAnimator.ofFloat(playerLayout, "alpha", 1f, 0f);
    hidePanelAnim.setDuration(500);
    hidePanelAnim.addListener(animatorListener);
    hideControlsAnim =
        ObjectAnimator.ofFloat(controlLayout, "alpha", 1f, 0f);
    hideControlsAnim.setDuration(500);
    hideControlsAnim.addListener(animatorListener);
    hideBackAnim = ObjectAnimator.ofFloat(backButton, "alpha", 1f, 0f);
    hideBackAnim.setDuration(500);
    hideBackAnim.addListener(animatorListener);
    hideProgressAnim =
        ObjectAnimator.ofFloat(progressBar, "alpha", 1f, 0f);
    hideProgressAnim.setDuration(500);
    hideProgressAnim.addListener(animatorListener);

    loadPoster();
    setControlsVisible(true);
  }

  /**
   * Shows the thumbnail at once and runs refreshInfo 2000 ms later, which loads the thumbnail
   * again and fills in the duration text.
   */
  private void loadPoster() {
    posterView.setVisibility(View.VISIBLE);
    posterView.loadImageAnimated(
        playItem.getPlaySession().video.getThumbnail(),
        android.R.color.black, false);
    ThreadUtils.postDelayed(0, new Runnable() {
      @Override
      public void run() {
        refreshInfo();
      }
    }, 2000);
  }

  /**
   * Checks playItem because it runs from a delayed post, and onRelease may have cleared playItem
   * by then.
   */
  public void refreshInfo() {
    if (playItem != null) {
      durationText.setText(
          CommonUtils.formatDuration(playItem.getPlaySession().video.getDuration()));
      posterView.loadImageAnimated(playItem.getPlaySession().video.getThumbnail(), android.R.color.black,
          false);
    }
  }

  /**
   * Only the current mode's views are changed: the back button in DETAIL mode, and the top bar
   * plus next and previous buttons in FULL_SCREEN mode.
   */
  public void setControlsVisible(boolean visible) {
    if (VideoModeManager.panelMode.DETAIL ==
        PlayerSingleton.getInstance().getVideoModeManager()
            .currentMode) {
      setViewVisible(backButton, visible);
    }
    if (VideoModeManager.panelMode.FULL_SCREEN ==
        PlayerSingleton.getInstance().getVideoModeManager()
            .currentMode) {
      setViewVisible(fullTopLayout, visible);
      setViewVisible(nextButton, visible);
      setViewVisible(previousButton, visible);
    }
    // Equal to "not loading or hiding": while loading this group can be hidden but never shown.
    // The thin progress bar always takes the opposite state, so it appears exactly when the seek
    // bar group hides.
    if ((loading && !visible) || !loading) {
      setViewVisible(seekBar, visible);
      setViewVisible(playTimeText, visible);
      setViewVisible(durationText, visible);
      setViewVisible(screenChangeLayout, visible);
      setViewVisible(progressBar, !visible);
    }
    // The play/pause/next layout is changed only while playing or paused and not loading, so in
    // any other state it keeps its last visibility.
    if (playItem != null && playItem.getState() != null &&
        (playItem.getState() == BaseYoutubePlayer.playerState.PLAYER_STATE_PLAYING ||
            playItem.getState() == BaseYoutubePlayer.playerState.PLAYER_STATE_PAUSED)
        && !loading) {
      setViewVisible(controlLayout, visible);
    }
  }

  public View getView() {
    return panelView;
  }

  /**
   * Shows the controls only if the visible flag is clear, so repeated calls do not restart the
   * fades.
   */
  @Override
  protected void onPanelShow() {
    if (!visible) {
      showControls();
    }
    // Hiding is scheduled only when neither this panel nor the player is loading and
    // playback is not paused.
    if (!loading && !
        YoutubePlayer.getInstance(context)
            .isLoading() && playItem.getState() !=
        BaseYoutubePlayer.playerState.PLAYER_STATE_PAUSED) {
      YoutubePlayer.scheduleHideControls();
    }
  }

  /**
   * Fades the panel in and the thin progress bar out; the control layout fades in only when not
   * loading, and the back button only in DETAIL mode.
   */
  public void showControls() {
    showPanelAnim.start();
    hideProgressAnim.start();
    if (VideoMaskManager.getInstance().isMaskAndInfoShown() &&
        !PlayerSingleton.getInstance().getPlayerProxy()
            .isInfoVisible()) {
      PlayerSingleton.getInstance().getPlayerProxy().hideInfo();
    }
    PlayerSingleton.getInstance().getPlayerControl()
        .setFullScreen(true);
    if (!loading) {
      showControlsAnim.start();
    }
    if (VideoModeManager.panelMode.DETAIL ==
        PlayerSingleton.getInstance().getVideoModeManager()
            .currentMode) {
      showBackAnim.start();
    }
    // The flag is set at once while the fades still run; onClick checks isRunning so a tap during
    // this fade cannot start the opposite one.
    visible = true;
  }

  @Override
  protected void onPanelHide() {
    // Mirrors showControls: the panel fades out while the thin progress bar fades in, and the
    // proxy's info is shown again when the mask and info are on.
    if (visible) {
      hidePanelAnim.start();
      showProgressAnim.start();
      if (VideoMaskManager.getInstance().isMaskAndInfoShown()) {
        PlayerSingleton.getInstance().getPlayerProxy().showInfo();
      }
      PlayerSingleton.getInstance().getPlayerControl()
          .setFullScreen(false);
      if (!loading) {
        hideControlsAnim.start();
      }
      if (VideoModeManager.panelMode.DETAIL ==
          PlayerSingleton.getInstance().getVideoModeManager()
              .currentMode) {
        hideBackAnim.start();
      }
      visible = false;
    }
    // Runs even when the panel was already hidden, so a pending message 8 is always cleared.
    YoutubePlayer.getHandler().removeMessages(8);
  }

  /**
   * Records the start time, shows the loading view and hides the full-screen chrome, the controls,
   * the small-screen button and the shadow.
   */
  @Override
  protected void onLoadStart() {
    loading = true;
    startTime = System.currentTimeMillis();
    loadingView.setVisibility(View.VISIBLE);
    fullTopLayout.setVisibility(View.INVISIBLE);
    nextButton.setVisibility(View.INVISIBLE);
    previousButton.setVisibility(View.INVISIBLE);
    controlLayout.setVisibility(View.INVISIBLE);
    smallScreenButton.setVisibility(View.INVISIBLE);
    bottomShadow.setVisibility(View.INVISIBLE);
    // Passes true only in DETAIL mode. Since loading is already set, that path shows just the back
    // button and skips the seek bar group; in other modes it hides the seek bar group, and the
    // next line then hides the thin progress bar too.
    setControlsVisible(VideoModeManager.panelMode.DETAIL ==
        PlayerSingleton.getInstance().getVideoModeManager()
            .currentMode);
    progressBar.setVisibility(View.INVISIBLE);
  }

  @Override
  protected void onLoadEnd() {
    // Cleared first so that setControlsVisible and onPanelShow below see loading as over and show
    // the seek bar group and play controls.
    loading = false;
    posterView.setVisibility(View.INVISIBLE);
    loadingView.setVisibility(View.INVISIBLE);
    bottomShadow.setVisibility(View.VISIBLE);
    setControlsVisible(true);
    updateScreenButtons();
    onPanelShow();
    updatePlayState(null);
    if (VideoMaskManager.getInstance().isMaskAndInfoShown()) {
      PlayerSingleton.getInstance().getPlayerProxy().setInfoVisibility(View.VISIBLE);
    }
    // The load time is truncated to whole seconds: 2600 ms is reported as 2.
    if (playItem != null) {
      long delta = System.currentTimeMillis() - startTime;
      InfocReporter.reportLoading(playItem, (int) (delta / 1000));
    }
  }

  /**
   * A release during loading still reports the time spent so far, then progress, duration, the
   * player view and the context are cleared.
   */
  @Override
  protected void onRelease() {
    if (loading && playItem != null) {
      long delta = System.currentTimeMillis() - startTime;
      InfocReporter.reportLoading(playItem, (int) (delta / 1000));
    }
    progress = 0;
    duration = 0;
    playItem = null;
    context = null;
  }

  @Override
  public void onClick(View view) {
    // Repeated taps within the click guard's window are dropped before any button is handled.
    if (ClickGuard.isFastClick()) {
      return;
    }
    // Hides any open soft keyboard on every accepted tap.
    if (panelView != null) {
      InputMethodManager imm =
          (InputMethodManager) panelView.getContext().getSystemService(
              Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(panelView.getWindowToken(), 0);
    }
    switch ((view.getId())) {
      // Toggles the panel, but ignores the tap while loading or while a fade in the opposite
      // direction is running, so the visible flag and the fade stay in step.
      case R.id.youtube_touch:
        if (!loading) {
          if (visible) {
            if (showPanelAnim != null && showPanelAnim.isRunning()) {
              return;
            }
            onPanelHide();
          } else {
            if (hidePanelAnim != null && hidePanelAnim.isRunning()) {
              return;
            }
            onPanelShow();
          }
        }
        break;
      case R.id.youtube_back:
        // The button is enabled only once its fade-in ends, so early taps do nothing.
        if (backButton.isEnabled()) {
          playItem.stop();
          // Hiding before the mode change and showing after it are needed because
          // setControlsVisible only changes the current mode's views: the first call hides the old
          // mode's views, the second shows the new mode's.
          setControlsVisible(false);
          PlayerSingleton.getInstance().getVideoModeManager()
              .setPanelMode(VideoModeManager.panelMode.SMALL_PANEL);
          setControlsVisible(true);
        }
        break;
      case R.id.youtube_full_back:
        exitFullScreen(false);
        break;
      case R.id.youtube_next_button:
        OVideo nextVideo = PlayerSingleton.getInstance()
            .getPlayerControl().getDelegate()
            .getNextVideo(
                playItem.getPlaySession().video.getContentId());
        // With no next video the button gets its alternate icon and nothing is played.
        if (nextVideo == null) {
          // ic_full_next2 is the icon used when there is no next video, the same one
          // updateNextPrevButtons picks.
          nextButton.setBackgroundResource(R.drawable.ic_full_next2);
          YoutubePlayer.sendMessage(512);
        } else {
          playItem.playVideo(nextVideo);
          playItem.setVideo(nextVideo);
          // These read the play session, so they run after playVideo and setVideo.
          updateLikeButton();
          fullTitleText.setText(
              playItem.getPlaySession().video.getTitle());
          PlayerSingleton.getInstance().getPlayerControl()
              .getDelegate()
              .select(nextVideo.getContentId());
          updateNextPrevButtons();
          loadPoster();
          YoutubePlayer.sendMessage(2);
        }

        break;
      case R.id.youtube_previous_button:
        OVideo previousVideo = PlayerSingleton.getInstance()
            .getPlayerControl().getDelegate()
            .getPreviousVideo(
                playItem.getPlaySession().video.getContentId());
        // Same flow as the next button, but in the other direction through the delegate's list.
        if (previousVideo == null) {
          previousButton.setBackgroundResource(R.drawable.ic_full_previous2);
          YoutubePlayer.sendMessage(512);
        } else {
          playItem.playVideo(previousVideo);
          playItem.setVideo(previousVideo);
          updateLikeButton();
          fullTitleText.setText(
              playItem.getPlaySession().video.getTitle());
          PlayerSingleton.getInstance().getPlayerControl()
              .getDelegate()
              .select(previousVideo.getContentId());
          updateNextPrevButtons();
          loadPoster();
          YoutubePlayer.sendMessage(2);
        }

        break;
      case R.id.youtube_screen_change_layout:
        if (PlayerSingleton.getInstance().getVideoModeManager()
            .currentMode == VideoModeManager.panelMode.FULL_SCREEN) {
          exitFullScreen(false);
        } else {
          if (VideoMaskManager.getInstance().isMaskAndInfoShown()) {
            PlayerSingleton.getInstance().getPlayerProxy().setInfoVisibility(View.INVISIBLE);
          }
          // Full screen is entered only when a list has registered its delegate, which gives
          // the next and previous videos.
          if (PlayerSingleton.getInstance().getPlayerControl()
              .getDelegate() != null) {
            // Same hide-switch-show sequence as the back button, so the detail back button is
            // hidden and the full-screen bar, next and previous buttons appear.
            setControlsVisible(false);
            PlayerSingleton.getInstance().getVideoModeManager()
                .setPanelMode(
                    VideoModeManager.panelMode.FULL_SCREEN);
            setControlsVisible(true);
            updateNextPrevButtons();
            updateScreenButtons();
            updateLikeButton();
            onPanelShow();
            fullTitleText.setText(
                playItem.getPlaySession().video.getTitle());
            if (OSVideoActivity.getCurrentActivity() != null) {
              OSVideoActivity.getCurrentActivity().getWindow()
                  .addFlags(
                      WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            // The activity's decor view is kept so that exitFullScreen and removeFromWindow can
            // later detach the views from it.
            fullScreenContainer =
                (FrameLayout) ((OSVideoActivity) context).getWindow()
                    .getDecorView();
            // Both views are detached from their container first because Android throws if a view
            // that still has a parent is added to another one.
            playItem.getContainer().removeView(
                playItem.getYoutubePlayer());
            playItem.getContainer().removeView(panelView);
            ((OSVideoActivity) context).setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // The player view is added before the panel, so the panel is drawn on top of it.
            fullScreenContainer.addView(playItem.getYoutubePlayer());
            fullScreenContainer.addView(panelView);
          }
        }
        break;
      case R.id.play_and_pause_button:
        if (playItem != null) {
          // Paused or cued video starts; playing video pauses and clears pending message 8; in any
          // other state the tap does nothing.
          if (playItem.getState() ==
              BaseYoutubePlayer.playerState.PLAYER_STATE_PAUSED ||
              playItem.getState() ==
                  BaseYoutubePlayer.playerState.PLAYER_STATE_CUED) {
            playPauseButton.setBackgroundResource(R.drawable.bn_pause);
            playItem.start();
          } else if (playItem.getState() ==
              BaseYoutubePlayer.playerState.PLAYER_STATE_PLAYING) {
            playPauseButton.setBackgroundResource(R.drawable.bn_play);
            playItem.pause();
            YoutubePlayer.getHandler()
                .removeMessages(8);
          }
        }
        break;
      case R.id.youtube_full_like:
        // Toggles the like in LikeCache; a like event is reported only when a like is added, not
        // when it is removed.
        boolean like =
            LikeCache.isLiked(playItem.getPlaySession().video);
        if (like) {
          LikeCache.removeLike(playItem.getPlaySession().video);
        } else {
          LikeCache.addLike(playItem.getPlaySession().video);
          InfocReporter.reportLike(
              playItem.getPlaySession().video,
              CommonUtils.getReportLocation(
                  playItem.getPlaySession().getSourceCode(), null));
        }
        // The icon follows the new state: ic_like2 when the video is now liked, the same choice
        // updateLikeButton makes.
        fullLikeButton.setImageDrawable(context.getResources()
            .getDrawable(
                !like ? R.drawable.ic_like2
                    : R.drawable.ic_full_like));
        // V3Report.reportVideoPlay is called after every toggle, whichever way it went.
        V3Report.reportVideoPlay(playItem.getPlaySession()
                .getSourceCode(),
            playItem.getPlaySession().getLocation(),
            playItem.getPlaySession().video);
        break;
      case R.id.youtube_full_share:
        // Shares the current video through the activity, using the play session's source code and
        // location.
        ShareUtils.shareVideo(
            (OSVideoActivity) context,
            playItem.getPlaySession().getSourceCode(),
            playItem.getPlaySession().getLocation(),
            playItem.getPlaySession().video,
            null);
        break;
    }
  }

  /**
   * Restores previousMode, leaves FLAG_FULLSCREEN and returns to portrait. Views go back into the
   * player container now, or after 500 ms when delayed is true.
   */
  public void exitFullScreen(boolean delayed) {
    // Same hide-switch-show sequence as entering full screen, so the full-screen views are hidden
    // before previousMode is restored.
    setControlsVisible(false);
    PlayerSingleton.getInstance().getVideoModeManager()
        .setPanelMode(
            PlayerSingleton.getInstance().getVideoModeManager()
                .previousMode);
    setControlsVisible(true);
    if (OSVideoActivity.getCurrentActivity() != null) {
      OSVideoActivity.getCurrentActivity().getWindow()
          .clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    onPanelShow();
    updateScreenButtons();
    PlayerSingleton.getInstance().getPlayerControl()
        .show();
    ((OSVideoActivity) context)
        .setRequestedOrientation(
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    // Checks fullScreenContainer because full screen may never have been entered, and checks
    // playItem because it may be cleared by onRelease before a delayed run.
    Runnable run = new Runnable() {
      @Override
      public void run() {
        if (fullScreenContainer != null) {
          if (playItem != null) {
            fullScreenContainer.removeView(
                playItem.getYoutubePlayer());
          }
          fullScreenContainer.removeView(panelView);
        }
        if (playItem != null) {
          playItem.getContainer().addView(
              playItem.getYoutubePlayer());
          playItem.getContainer().addView(panelView);
        }
      }
    };
    if (delayed) {
      ThreadUtils.postDelayed(0, run, 500);
    } else {
      run.run();
    }
    if (VideoMaskManager.getInstance().isMaskAndInfoShown()) {
      PlayerSingleton.getInstance().getPlayerProxy().setInfoVisibility(View.VISIBLE);
    }
  }

  /**
   * Sets ic_like2 when the current video is liked and ic_full_like otherwise.
   */
  private void updateLikeButton() {
    boolean like =
        LikeCache.isLiked(playItem.getPlaySession().video);
    fullLikeButton.setImageDrawable(context.getResources().getDrawable(
        like ? R.drawable.ic_like2 : R.drawable.ic_full_like));
  }

  /**
   * Requires a registered delegate; each button gets its "2" icon when the delegate has no
   * neighbor in that direction.
   */
  private void updateNextPrevButtons() {
    if (PlayerSingleton.getInstance().getPlayerControl()
        .getDelegate()
        .getNextVideo(playItem.getPlaySession().video.getContentId())
        == null) {
      nextButton.setBackgroundResource(R.drawable.ic_full_next2);
    } else {
      nextButton.setBackgroundResource(R.drawable.ic_full_next);
    }
    if (PlayerSingleton.getInstance().getPlayerControl()
        .getDelegate().getPreviousVideo(
            playItem.getPlaySession().video.getContentId())
        == null) {
      previousButton.setBackgroundResource(
          R.drawable.ic_full_previous2);
    } else {
      previousButton.setBackgroundResource(
          R.drawable.ic_full_previous);
    }
  }

  /**
   * Exactly one of the two screen buttons is visible and enabled: small-screen in FULL_SCREEN
   * mode, full-screen in any other mode.
   */
  private void updateScreenButtons() {
    if (PlayerSingleton.getInstance().getVideoModeManager()
        .currentMode == VideoModeManager.panelMode.FULL_SCREEN) {
      setViewVisible(fullScreenButton, false);
      setViewVisible(smallScreenButton, true);
    } else {
      setViewVisible(fullScreenButton, true);
      setViewVisible(smallScreenButton, false);
    }
  }

  /**
   * A null argument means the player's current state is read instead. Playing shows the pause
   * icon; paused, cued and ended show the play icon; other states leave the icon as it is.
   */
  public void updatePlayState(final BaseYoutubePlayer.playerState state) {
    BaseYoutubePlayer.playerState currentState =
        state == null ? playItem.getState() : state;
    switch (currentState) {
      case PLAYER_STATE_PLAYING:
        playPauseButton.setBackgroundResource(R.drawable.bn_pause);
        break;
      case PLAYER_STATE_PAUSED:
      case PLAYER_STATE_CUED:
      case PLAYER_STATE_ENDED:
        playPauseButton.setBackgroundResource(R.drawable.bn_play);
        break;
    }
  }

  /**
   * The update is posted through ThreadUtils, so this may be called from another thread. The value
   * is truncated for the bars and the text: 37.8 becomes 37.
   */
  public void updateProgress(final float value) {
    ThreadUtils.post(0, new Runnable() {
      @Override
      public void run() {
        progress = value;
        seekBar.setProgress((int) progress);
        progressBar.setProgress((int) progress);
        playTimeText.setText(CommonUtils.formatDuration((int)
            progress));
      }
    });
  }

  /**
   * Unlike updateProgress, this runs directly on the caller's thread and sets the max of both
   * bars.
   */
  public void setDuration(final float value) {
    duration = value;
    seekBar.setMax((int) duration);
    progressBar.setMax((int) duration);
    Logger.log("jdoeSmallPanel", duration + "setduration");
  }

  public int getDuration() {
    return (int) duration;
  }

  public String getSourceCode() {
    return playItem.getPlaySession().getSourceCode();
  }

  /**
   * Integer percent of progress over duration: progress 30 with duration 120 gives 25; -1 when the
   * duration is 0.
   */
  public int getProgressPercent() {
    return duration == 0 ? -1 : (int) (progress * 100 / duration);
  }

  public void showPoster() {
    setViewVisible(posterView, true);
  }

  public boolean isLoading() {
    return loading;
  }

  /**
   * Sets both bar maxima to the video's duration and moves progress to that same value, which
   * fills both bars. The duration field is left unchanged, so the seek clamp and
   * getProgressPercent still use the value from setDuration.
   */
  public void refreshDuration() {
    seekBar.setMax(playItem.getPlaySession().video.getDuration());
    progressBar.setMax(playItem.getPlaySession().video.getDuration());
    updateProgress(playItem.getPlaySession().video.getDuration());
  }

  /**
   * Re-reads the like state, title and thumbnail from the current play session and hides the
   * proxy's info when the mask and info are on.
   */
  public void refreshVideo() {
    updateLikeButton();
    fullTitleText.setText(
        playItem.getPlaySession().video.getTitle());
    if (VideoMaskManager.getInstance().isMaskAndInfoShown()) {
      PlayerSingleton.getInstance().getPlayerProxy().hideInfo();
    }
    loadPoster();
  }

  /**
   * Only detaches the player view and the panel from the decor view; unlike exitFullScreen, it
   * does not add them back to the player's container.
   */
  public void removeFromWindow() {
    if (fullScreenContainer != null) {
      if (playItem != null) {
        fullScreenContainer.removeView(
            playItem.getYoutubePlayer());
      }
      fullScreenContainer.removeView(panelView);
    }
  }
}
