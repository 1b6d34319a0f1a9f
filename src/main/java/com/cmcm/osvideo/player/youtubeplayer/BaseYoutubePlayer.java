package com.cmcm.osvideo.player.youtubeplayer;

import android.content.Context;
import android.widget.FrameLayout;

import com.cmcm.osvideo.player.base.BasePlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for players that drive the YouTube IFrame player inside the jsBridge web view. Subclasses
 * get bridge events through the abstract callbacks.
 */
public abstract class BaseYoutubePlayer extends BasePlayer {
    public FrameLayout container;

    public YoutubePlayerView jsBridge;

    protected BaseYoutubePlayer$playerErrorType errorType ;

    protected BaseYoutubePlayer$playerState playerState = BaseYoutubePlayer$playerState.PLAYER_STATE_UNSTARTED;

    public BaseYoutubePlayer(Context context) {
        super(context);
        BaseYoutubePlayer$playerQuality quality = BaseYoutubePlayer$playerQuality.PLAYER_QUALITY_DEFAULT;
    }

    /**
     * True from the start and set again on cue. The first PLAYING after that is reported as state
     * 6 (first frame).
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
     * Requires jsBridge to be set. playerVars use IFrame API names: controls=0 hides native
     * controls, iv_load_policy=3 hides annotations, and autoplay=1 starts playback once loaded.
     */
    protected final void loadVideo(String videoId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("videoId", videoId);

        Map<String, String> playerVars = new HashMap<String, String>();
        playerVars.put("controls", "0");
        playerVars.put("playsinline", "1");
        playerVars.put("autohide", "1");
        playerVars.put("showinfo", "0");
        playerVars.put("iv_load_policy", "3");
        playerVars.put("modestbranding", "1"); // 0-完全显示youtube的logo，1-不显示youtube的logo
        playerVars.put("autoplay", "1");
        params.put("playerVars", playerVars);

        jsBridge.loadPlayer(params);
    }

    /**
     * Does nothing while jsBridge is null, because onPlayRead can reach this early.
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

    protected abstract void onQualityChanged(String state);

    protected abstract BaseYoutubePlayer$playerState getPlayerState();

}
