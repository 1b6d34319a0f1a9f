/*
 * Drives a video player that runs inside a web page: loadVideo packs a video id and fixed player
 * options into a map for jsBridge.loadPlayer, and play and pause forward to the same bridge. The
 * page reports back through the nested OSPlayerJSCallBack. It maps raw state and error codes onto
 * currentState, errorType and pendingFirstFrame on the calling thread. It then posts the abstract
 * hooks onStateChanged, onError, onDuration and onCurrentTime through ThreadUtils, where
 * subclasses handle them. pendingFirstFrame ties the two sides together: it starts true, is
 * cleared by the first PLAYING report and is set again by CUED.
 */
package com.cmcm.osvideo.player.youtubeplayer;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.cmcm.osvideo.player.base.BasePlayer;
import com.cmcm.osvideo.utilities.Logger;
import com.cmcm.osvideo.utilities.NetworkUtils;
import com.cmcm.osvideo.utilities.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseYoutubePlayer extends BasePlayer {
    public FrameLayout container;

    /**
     * Must be assigned before loadVideo or pause is called; of the three bridge callers only play
     * checks it for null.
     */
    public YoutubePlayerView jsBridge;

    /**
     * Written only by onPlayerError; it stays null when the last code had no type of its own and a
     * network was available.
     */
    protected playerErrorType errorType ;

    /**
     * Updated only for the codes -1, 0, 1, 2, 3 and 5, so any other code from the page, such as 6,
     * leaves the previous state in place.
     */
    protected playerState currentState = playerState.PLAYER_STATE_UNSTARTED;

    public BaseYoutubePlayer(Context context) {
        super(context);
        playerQuality quality = playerQuality.PLAYER_QUALITY_DEFAULT;
    }

    /**
     * Starting true means the first PLAYING after construction is also reported as first frame,
     * not only the first one after a cue.
     */
    boolean pendingFirstFrame = true ;

    /**
     * change state ， 缓存 ，开始，结束，结束原因
     */

    abstract void onStateChanged(int state);

    /**
     * 播放错误
     */
    abstract void onError(int errid);

    /**
     * 视频时长
     */
    abstract void onDuration(float duration);

    /**
     * 视频当前播放进度
     */
    abstract void onCurrentTime(float time);


    /**
     * The result has the shape {videoId: id, playerVars: {...}}, with every option as a string;
     * autoplay 1 lets playback start without a separate play call, and controls 0 hides the page's
     * own controls so the app drives playback.
     */
    protected final void loadVideo(String videoId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("videoId", videoId);

        Map<String, String> playerVars = new HashMap<String, String>();
        playerVars.put("controls", "0");
        playerVars.put("playsinline", "1");
        playerVars.put("autohide", "1");
        playerVars.put("showinfo", "0");
        // 3 is the IFrame API value that hides video annotations.
        playerVars.put("iv_load_policy", "3");
        playerVars.put("modestbranding", "1"); // 0-完全显示youtube的logo，1-不显示youtube的logo
        playerVars.put("autoplay", "1");
        params.put("playerVars", playerVars);

        jsBridge.loadPlayer(params);
    }

    /**
     * Returning quietly covers a play request, for example from onPlayRead, that arrives before
     * jsBridge has been set.
     */
    protected void play() {
        if(this.jsBridge==null){
            return;
        }
        this.jsBridge.play();
    }

    protected void pause() {
        this.jsBridge.pause();
    }

    protected abstract void openVideo(String videoId);

    protected abstract playerState getPlayerState();


    /**
     * Codes -1 to 5 follow the IFrame API player states, with 4 absent; 6 is a local code that
     * onPlayerStateChange sends instead of the first PLAYING.
     */
    public enum playerState {

        PLAYER_STATE_UNSTARTED(-1),
        PLAYER_STATE_ENDED(0),
        PLAYER_STATE_PLAYING(1),
        PLAYER_STATE_PAUSED(2),
        PLAYER_STATE_BUFFERING(3),
        PLAYER_STATE_CUED(5),
        PLAYER_STATE_FIRSTFRAME(6);

        int state ;

        playerState(int state ){
            this.state = state ;
        }
    }

    /**
     * 2, 100, 101 and 150 follow the IFrame API error codes; 200 and 201 are local codes for no
     * network and a muted video.
     */
    public enum playerErrorType {
        PLAYER_ERROR_INVALID(2),
        PLAYER_ERROR_NOTFIND(100),
        PLAYER_ERROR_NOTALLOW(101),
        PLAYER_ERROR_LIKENOTALLOW(150),
        PLAYER_ERROR_NONETWORK(200),
        PLayer_eooro_VidoeMuted(201);

        int error;

        playerErrorType(int error){
            this.error = error ;
        }
    }

    /**
     * The strings match the quality names the page passes to onPlaybackQualityChange.
     */
    public enum playerQuality {

        PLAYER_QUALITY_SMALL("small"),
        PLAYER_QUALITY_MEDIUM("medium"),
        PLAYER_QUALITY_LARGE("large"),
        PLAYER_QUALITY_HD720("hd720"),
        PLAYER_QUALITY_HD1080("hd1080"),
        PLAYER_QUALITY_HIGHRES("highres"),

        PLAYER_QUALITY_DEFAULT("default");

        String quality ;

        playerQuality(String quality ){
            this.quality = quality ;
        }

    }

    /**
     * The bridge the page calls as window.OSPlayerInter; each call is handed to the UI thread.
     */
    public static class OSPlayerJSCallBack {
        /**
         * Callbacks write this player's fields directly and call its abstract hooks from posted
         * runnables.
         */
        final BaseYoutubePlayer player;

        protected OSPlayerJSCallBack(BaseYoutubePlayer baseYoutubePlayer) {
            super();
            this.player = baseYoutubePlayer;
        }

        @JavascriptInterface
        public void onPlayRead() {
            // play runs from the posted runnable and not on the bridge thread that received the
            // call.
            ThreadUtils.post(0, new Runnable() {
                @Override
                public final void run() {
                    Logger.log("tianhaoplayer", "\u51c6\u5907");
                    player.play();
                }
            });
        }

        @JavascriptInterface
        public void onPlayerStateChange(int newState) {
            // The mapping runs on the thread that received the call, so currentState changes at
            // once, while onStateChanged runs later from the posted runnable.
            switch (newState) {
                case -1: {
                    this.player.currentState = playerState.PLAYER_STATE_UNSTARTED;
                    break;
                }
                case 0: {
                    this.player.currentState = playerState.PLAYER_STATE_ENDED;
                    break;
                }
                case 1: {
                    this.player.currentState = playerState.PLAYER_STATE_PLAYING;
                    // first PLAYING after a cue is reported as first frame (6)
                    if (!this.player.pendingFirstFrame) break;
                    this.player.pendingFirstFrame = false;
                    // Traced: page codes 5, 3, 1, 2, 1 reach onStateChanged as 5, 3, 6, 2, 1,
                    // because only the first PLAYING after the cue finds the flag set.
                    newState = 6;
                    break;
                }
                case 2: {
                    this.player.currentState = playerState.PLAYER_STATE_PAUSED;
                    break;
                }
                case 3: {
                    this.player.currentState = playerState.PLAYER_STATE_BUFFERING;
                    break;
                }
                case 5: {
                    // cued: wait for the next first frame
                    this.player.currentState = playerState.PLAYER_STATE_CUED;
                    this.player.pendingFirstFrame = true;
                }
            }
            // newState may have been reassigned above, so a final copy is needed for the anonymous
            // Runnable to capture it.
            final int finalState = newState;
            ThreadUtils.post(0, new Runnable() {
                @Override
                public final void run() {
                    Logger.log("tianhaoplayer", "\u72b6\u6001\u6539\u53d8 = " + finalState);
                    player.onStateChanged(finalState);
                }
            });
        }

        @JavascriptInterface
        public void onPlaybackQualityChange(final String qualityName) {
            // Matching ignores case, and a null qualityName throws here before anything is posted.
            if (qualityName.equalsIgnoreCase("small")) {
                playerQuality quality = playerQuality.PLAYER_QUALITY_SMALL;
            } else if (qualityName.equalsIgnoreCase("medium")) {
                playerQuality quality = playerQuality.PLAYER_QUALITY_MEDIUM;
            } else if (qualityName.equalsIgnoreCase("large")) {
                playerQuality quality = playerQuality.PLAYER_QUALITY_LARGE;
            } else if (qualityName.equalsIgnoreCase("hd720")) {
                playerQuality quality = playerQuality.PLAYER_QUALITY_HD720;
            } else if (qualityName.equalsIgnoreCase("hd1080")) {
                playerQuality quality = playerQuality.PLAYER_QUALITY_HD1080;
            } else if (qualityName.equalsIgnoreCase("highres")) {
                playerQuality quality = playerQuality.PLAYER_QUALITY_HIGHRES;
            }
            ThreadUtils.post(0, new Runnable() {
                @Override
                public final void run() {
                    Logger.log("tianhaoplayer", "\u6e05\u6670\u5ea6\u6539\u53d8" + qualityName);
                }
            });
        }

        @JavascriptInterface
        public void onPlayerError(int errid) {
            // 2, 100, 101 and 150 are IFrame API error codes with a type of their own. Any other
            // code (5 HTML5 error, 153 missing referrer, ...) clears errorType and is reported raw.
            switch (errid) {
                case 2: {
                    this.player.errorType = playerErrorType.PLAYER_ERROR_INVALID;
                    break;
                }
                case 100: {
                    this.player.errorType = playerErrorType.PLAYER_ERROR_NOTFIND;
                    break;
                }
                case 101: {
                    this.player.errorType = playerErrorType.PLAYER_ERROR_NOTALLOW;
                    break;
                }
                case 150: {
                    this.player.errorType = playerErrorType.PLAYER_ERROR_LIKENOTALLOW;
                    break;
                }
                default: {
                    this.player.errorType = null;
                }
            }
            // A missing network overrides any mapped type, so code 100 received while offline is
            // reported as 200.
            if (NetworkUtils.getNetworkType(this.player.context) == NetworkUtils.TYPE_NONE) {
                this.player.errorType = playerErrorType.PLAYER_ERROR_NONETWORK;
            }
            // Traced: errid 5 online leaves errorType null and reports 5; errid 101 online reports
            // 101; any errid offline reports 200.
            final int error = this.player.errorType != null ? this.player.errorType.error : errid;
            ThreadUtils.post(0, new Runnable() {
                @Override
                public final void run() {
                    Logger.log("tianhaoplayer", "errortype = " + error);
                    player.onError(error);
                }
            });
        }

        @JavascriptInterface
        public void onExtra(final String extra) {
            // The extra text is only logged and never reaches the player.
            ThreadUtils.post(0, new Runnable() {
                @Override
                public final void run() {
                    Logger.log("tianhaoplayer", "extra = " + extra);
                }
            });
        }

        @JavascriptInterface
        public void onReceiveDuration(final float duration) {
            // The value is passed through unchanged in whatever unit the page sends.
            ThreadUtils.post(0, new Runnable() {
                @Override
                public final void run() {
                    Logger.log("tianhaoplayer", "duration = " + duration);
                    player.onDuration(duration);
                }
            });
        }

        @JavascriptInterface
        public void currentPlayTime(final float time) {
            ThreadUtils.post(0, new Runnable() {
                @Override
                public final void run() {
                    // Unlike the other callbacks, this one forwards without logging anything.
                    player.onCurrentTime(time);
                }
            });
        }

        @JavascriptInterface
        public void currentLoadedFraction(final float fraction) {
            ThreadUtils.post(0, new Runnable() {
                @Override
                public final void run() {
                }
            });
        }

        @JavascriptInterface
        public void showSource(final String text) {
            // Whatever text the page sends is written to the log as it stands.
            ThreadUtils.post(0, new Runnable() {
                @Override
                public final void run() {
                    Logger.log("tianhaoplayer", text);
                }
            });
        }

        @JavascriptInterface
        public void onReceiveisMute(final boolean mute) {
            ThreadUtils.post(0, new Runnable() {
                @Override
                public final void run() {
                    // A muted report travels the error path with code 201, so subclasses see it
                    // through onError; an unmuted report is only logged.
                    if (mute) {
                        player.onError(playerErrorType.PLayer_eooro_VidoeMuted.error);
                    }
                    Logger.log("tianhaoplayer", "isMute  ====== " + mute);
                }
            });
        }
    }
}
