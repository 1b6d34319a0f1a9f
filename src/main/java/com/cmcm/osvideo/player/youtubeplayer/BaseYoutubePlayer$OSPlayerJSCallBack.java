package com.cmcm.osvideo.player.youtubeplayer;

import android.webkit.JavascriptInterface;

import com.cmcm.osvideo.utilities.Logger;
import com.cmcm.osvideo.utilities.NetworkUtils;
import com.cmcm.osvideo.utilities.ThreadUtils;

public class BaseYoutubePlayer$OSPlayerJSCallBack {
    final BaseYoutubePlayer player;

    protected BaseYoutubePlayer$OSPlayerJSCallBack(BaseYoutubePlayer baseYoutubePlayer) {
        super();
        this.player = baseYoutubePlayer;
    }

    @JavascriptInterface
    public void onPlayRead() {
        // The page's ready event starts playback right away.
        ThreadUtils.post(0, new Runnable() {
            @Override
            public final void run() {
                Logger.log("tianhaoplayer", "\u51c6\u5907");
                BaseYoutubePlayer$OSPlayerJSCallBack.this.player.play();
            }
        });
    }

    @JavascriptInterface
    public void onPlayerStateChange(int newState) {
        // Codes -1 to 5 are IFrame API states. Codes not listed here, such as 4, leave playerState
        // unchanged but are still forwarded. playerState is written here on the bridge thread,
        // before the posted onStateChanged runs.
        switch (newState) {
            case -1: {
                this.player.playerState = BaseYoutubePlayer$playerState.PLAYER_STATE_UNSTARTED;
                break;
            }
            case 0: {
                this.player.playerState = BaseYoutubePlayer$playerState.PLAYER_STATE_ENDED;
                break;
            }
            case 1: {
                this.player.playerState = BaseYoutubePlayer$playerState.PLAYER_STATE_PLAYING;
                // first PLAYING after a cue is reported as first frame (6)
                if (!this.player.pendingFirstFrame) break;
                this.player.pendingFirstFrame = false;
                newState = 6;
                break;
            }
            case 2: {
                this.player.playerState = BaseYoutubePlayer$playerState.PLAYER_STATE_PAUSED;
                break;
            }
            case 3: {
                this.player.playerState = BaseYoutubePlayer$playerState.PLAYER_STATE_BUFFERING;
                break;
            }
            case 5: {
                // cued: wait for the next first frame
                this.player.playerState = BaseYoutubePlayer$playerState.PLAYER_STATE_CUED;
                this.player.pendingFirstFrame = true;
            }
        }
        // This copy is captured by the Runnable. It holds 6 instead of 1 for the first PLAYING
        // after start or cue.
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
        // Names are matched without regard to case. A name outside the six listed is only logged.
        if (qualityName.equalsIgnoreCase("small")) {
            BaseYoutubePlayer$playerQuality quality = BaseYoutubePlayer$playerQuality.PLAYER_QUALITY_SMALL;
        } else if (qualityName.equalsIgnoreCase("medium")) {
            BaseYoutubePlayer$playerQuality quality = BaseYoutubePlayer$playerQuality.PLAYER_QUALITY_MEDIUM;
        } else if (qualityName.equalsIgnoreCase("large")) {
            BaseYoutubePlayer$playerQuality quality = BaseYoutubePlayer$playerQuality.PLAYER_QUALITY_LARGE;
        } else if (qualityName.equalsIgnoreCase("hd720")) {
            BaseYoutubePlayer$playerQuality quality = BaseYoutubePlayer$playerQuality.PLAYER_QUALITY_HD720;
        } else if (qualityName.equalsIgnoreCase("hd1080")) {
            BaseYoutubePlayer$playerQuality quality = BaseYoutubePlayer$playerQuality.PLAYER_QUALITY_HD1080;
        } else if (qualityName.equalsIgnoreCase("highres")) {
            BaseYoutubePlayer$playerQuality quality = BaseYoutubePlayer$playerQuality.PLAYER_QUALITY_HIGHRES;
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
        // 2, 100, 101 and 150 are IFrame API error codes. Any other errid leaves errorType at
        // whatever it held before.
        switch (errid) {
            case 2: {
                this.player.errorType = BaseYoutubePlayer$playerErrorType.PLAYER_ERROR_INVALID;
                break;
            }
            case 100: {
                this.player.errorType = BaseYoutubePlayer$playerErrorType.PLAYER_ERROR_NOTFIND;
                break;
            }
            case 101: {
                this.player.errorType = BaseYoutubePlayer$playerErrorType.PLAYER_ERROR_NOTALLOW;
                break;
            }
            case 150: {
                this.player.errorType = BaseYoutubePlayer$playerErrorType.PLAYER_ERROR_LIKENOTALLOW;
            }
        }
        // When getNetworkType returns 5, the error is reported as PLAYER_ERROR_NONETWORK (200).
        // This overrides whatever errid mapped to.
        if (NetworkUtils.getNetworkType(this.player.context) == 5) {
            this.player.errorType = BaseYoutubePlayer$playerErrorType.PLAYER_ERROR_NONETWORK;
        }
        ThreadUtils.post(0, new Runnable() {
            @Override
            public final void run() {
                Logger.log("tianhaoplayer", "errortype = " + player.errorType.error);
                player.onError(player.errorType.error);
            }
        });
    }

    @JavascriptInterface
    public void onExtra(final String extra) {
        ThreadUtils.post(0, new Runnable() {
            @Override
            public final void run() {
                Logger.log("tianhaoplayer", "extra = " + extra);
            }
        });
    }

    @JavascriptInterface
    public void onReceiveDuration(final float duration) {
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
                BaseYoutubePlayer$OSPlayerJSCallBack.this.player.onCurrentTime(time);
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
                // A muted player is reported through onError with code 201, not as a state change.
                // When not muted, the value is only logged.
                if (mute) {
                    BaseYoutubePlayer$OSPlayerJSCallBack.this.player.onError(BaseYoutubePlayer$playerErrorType.PLayer_eooro_VidoeMuted.error);
                }
                Logger.log("tianhaoplayer", "isMute  ====== " + mute);
            }
        });
    }
}
