/*
 * Contract for a player view that plays OVideo items and controls playback and seeking. It also
 * exposes its layout container, its underlying YoutubePlayerView, the PlaySession describing the
 * current play, and its player state.
 */
package com.cmcm.osvideo.player.base;

import android.widget.FrameLayout;

import com.cmcm.osvideo.loader.bean.OVideo;
import com.cmcm.osvideo.player.session.PlaySession;
import com.cmcm.osvideo.player.youtubeplayer.BaseYoutubePlayer.playerState;
import com.cmcm.osvideo.player.youtubeplayer.YoutubePlayerView;

/**
 * @Description: IPlayer
 */
public interface PlayerView {

    void playVideo(OVideo video);

    void setVideo(final OVideo video);

    void start();

    void pause();

    void stop();

    /**
     * Position is in seconds.
     */
    void seekTo(int seconds);
    
    void seekAndPlay(float seconds);

    FrameLayout getContainer();

    YoutubePlayerView getYoutubePlayer();

    PlaySession getPlaySession();
    
    playerState getState();
}
