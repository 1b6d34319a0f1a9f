/*
 * Declares the package-private operations a player view supports: setting up its WebView, loading
 * the player page, controlling playback and registering a JavaScript callback object. Subclasses
 * such as YoutubePlayWebView supply the WebView and implement each operation.
 */
package com.cmcm.osvideo.player.youtubeplayer;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.Map;

public abstract class YoutubePlayerView extends FrameLayout {
    public YoutubePlayerView(Context context) {
        super(context);
    }

    abstract void configure();

    abstract void loadPlayer(Map<String, ?> params);

    abstract WebView getYoutubeWebView();

    abstract void play();

    abstract void pause();

    abstract void stop();

    abstract void clearVideo();

    abstract void seekTo(float seconds);

    abstract void cueVideo(String videoId, float startSeconds);

    abstract void setPlayerNetworkAvailable(boolean available);

    abstract void addJavascriptInterface(BaseYoutubePlayer.OSPlayerJSCallBack interfaceObj, String interfaceName);

    abstract void unMute();
}
