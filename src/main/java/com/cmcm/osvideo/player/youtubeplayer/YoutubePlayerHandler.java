/*
 * Carries out the player's timing and UI messages on the looper of the thread that created it (the
 * one calling attach), and reads and writes YoutubePlayer's package fields directly. Message 1 is
 * a self-rescheduling tick that detects loading timeouts and asks for more items near the end of a
 * video. Message 64 either advances to the next video in the small panel or stops playback and
 * shows the controls, then falls through to 4096. Most cases check isReady first, so messages
 * arriving after unbindView do nothing.
 */
package com.cmcm.osvideo.player.youtubeplayer;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.R;
import com.cmcm.osvideo.player.PlayerSingleton;
import com.cmcm.osvideo.player.manager.VideoModeManager;
import com.cmcm.osvideo.player.utils.OSPlayFrom;
import com.cmcm.osvideo.utilities.Logger;

/**
 * Message codes: 1 tick, 2 start loading, 4 end loading, 8 hide bar, 16 detail, 32 small panel,
 * 64 end handling, 512 show the bar, 2048 leave full screen, 4096 full progress bar.
 */
final class YoutubePlayerHandler extends Handler {
    /**
     * The one session this handler drives. attach creates a new handler for each attach.
     */
    private YoutubePlayer player;

    public YoutubePlayerHandler(final YoutubePlayer player) {
        this.player = player;
    }

    @Override
    public final void handleMessage(final Message message) {
        super.handleMessage(message);
        switch (message.what) {

            // The tick re-posts itself every 500 ms. It counts as a timeout when the panel is still
            // loading more than 30 s after loadStartTime.
            case 1: {
                //每隔0.5s检查是否需要刷新相关的ui
                if (player.youtubeController.isPanelLoading()
                        && System.currentTimeMillis() - player.loadStartTime > 30 * 1000L
                        && player.context != null) {//已经超时30s
                    // The timeout branch breaks before the re-post below, so ticking stops until
                    // handleStart or play restarts it.
                    player.outOfTime = true;
                    player.loading = true;
                    Toast.makeText(player.context, player.context.getString(R.string.loading_too_long), Toast.LENGTH_LONG).show();
                    // A small panel is closed through the activity's back press. Detail and
                    // full-screen modes are instead forced to the cued state, with the spinner
                    // ended and end handling queued.
                    if (player.youtubeController != null
                            && PlayerSingleton.getInstance().getVideoModeManager().currentMode == VideoModeManager.panelMode.SMALL_PANEL) {//小窗口下
                        //关闭界面。
                        ((OSVideoActivity) player.context).onBackPressed();
                    } else if (player.youtubeController != null
                            && (PlayerSingleton.getInstance().getVideoModeManager().currentMode == VideoModeManager.panelMode.DETAIL
                            || PlayerSingleton.getInstance().getVideoModeManager().currentMode == VideoModeManager.panelMode.FULL_SCREEN)) {//全屏,详情页
                        player.currentState = BaseYoutubePlayer.playerState.PLAYER_STATE_CUED;
                        if (player.youtubeController.isPanelLoading()) {
                            player.youtubeController.onLoadEnd(); //结束转圈圈。
                        }
                        removeMessages(8);
                        sendEmptyMessage(4096);
                        sendEmptyMessage(64);
                    }
                    if (Logger.level == 1) {
                        //测试环境输出 handler播放超时
                        Toast.makeText(player.context, "handler is more than 30 second", Toast.LENGTH_SHORT).show();
                    }
                    Logger.log("videoplayer", "handler is more than 30 second");
                    break;
                }
                // Fires when fewer than 5 s remain (duration 180, position 176 gives 4), only in
                // the small panel, not for album-detail or like sources, when no next video exists
                // and no request is already pending.
                if ((player.getDuration() - player.playPosition) < 5 && !player.loadingMore && player.videoData.from != OSPlayFrom.OVideoPlayFrom.ALBUM_DETAIL && player.videoData.from != OSPlayFrom.OVideoPlayFrom.LIKE && PlayerSingleton.getInstance().getVideoModeManager().currentMode == VideoModeManager.panelMode.SMALL_PANEL
                        && PlayerSingleton.getInstance().getPlayerControl().getDelegate().getNextVideo(player.videoData.video.getContentId()) == null) {
                    PlayerSingleton.getInstance().getPlayerControl().getDelegate().loadMore();
                    player.loadingMore = true;
                    Logger.log("videoplayer", "Auto Load More");
                }
                sendEmptyMessageDelayed(1, 500L);
                break;
            }

            case 2: {
                if (player.isReady()) {
                    player.youtubeController.onLoadStart();
                }
                break;
            }

            case 4: {
                if (player.isReady()) {
                    player.youtubeController.onLoadEnd();
                }
                break;
            }

            case 8: {
                if (player.isReady()) {
                    player.youtubeController.onPanelHide();
                }
                break;
            }

            case 16: {
                if (player.isReady()) {
                    player.youtubeController.enterDetailMode();
                }
                break;
            }

            case 32: {
                if (player.isReady()) {
                    player.youtubeController.enterSmallPanelMode();
                }
                break;
            }

            case 64: {
                // && binds tighter than ||, so this breaks either when the small panel
                // successfully starts the next video or when the player is not ready.
                // playNextVideo is called only in the small panel.
                if (PlayerSingleton.getInstance().getVideoModeManager().currentMode == VideoModeManager.panelMode.SMALL_PANEL && player.playNextVideo()
                        || !player.isReady()) {
                    break;
                }
                player.handlePause();
                player.youtubeController.reset();
                player.jsBridge.stop();
                // There is no break here, so end handling goes on to refresh the duration display
                // in case 4096.
                player.youtubeController.showControls();
                // 继续执行 4096
            }

            case 4096: {
                player.youtubeController.refreshDuration();
                break;
            }

            case 512: {
                if (player.isReady()) {
                    player.youtubeController.onPanelShow();
                }
                break;
            }

            case 2048: {
                // Unlike most cases this does not check isReady, so it relies on the controller
                // still being set.
                player.youtubeController.exitFullScreen(false);
                break;
            }

            default:
                break;
        }
    }
}
