/*
 * Adapts a YoutubePlayer and a YoutubePlayerPanel to the PlayerView interface. Playback requests
 * (start, pause, seek, play, set video) go to the player, and display requests (progress,
 * duration, loading, poster, visibility) go to the panel. initialize must run before anything
 * else: it casts the given ContextPlayer, then builds the panel, binds it back to this wrapper and
 * puts it into the loading state. release drops both references. The two mode-entry methods hide
 * the controls, switch the shared panel mode, show them again and re-arm the auto-hide only while
 * video is running.
 */
package com.cmcm.osvideo.player.youtubeplayer;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.cmcm.osvideo.loader.bean.OVideo;
import com.cmcm.osvideo.player.PlayerSingleton;
import com.cmcm.osvideo.player.base.ContextPlayer;
import com.cmcm.osvideo.player.base.PlayerView;
import com.cmcm.osvideo.player.manager.VideoModeManager.panelMode;
import com.cmcm.osvideo.player.session.PlaySession;
import com.cmcm.osvideo.player.youtubeplayer.BaseYoutubePlayer.playerState;

public final class YoutubePlayerWrapper extends BaseYoutubePlayerWrapper implements PlayerView {

    /**
     * Set by initialize and cleared by release, so every delegating method except getState needs
     * an initialized wrapper.
     */
    private YoutubePlayer player;
    /**
     * Created fresh on each initialize; getProgressPercent treats null as released.
     */
    private YoutubePlayerPanel controls;

    public YoutubePlayerWrapper(Context context) {
        super(context);
    }

    public final void updateProgress(float seconds) {
        this.controls.updateProgress(seconds);
    }

    public final void setDuration(float duration) {
        this.controls.setDuration(duration);
    }

    public final YoutubePlayerPanel getControls() {
        return this.controls;
    }

    /**
     * Hiding before the mode switch and showing after it means the controls are redrawn in the new
     * mode's layout rather than staying visible through the change.
     */
    public final void enterDetailMode() {
        this.controls.setControlsVisible(false);
        applyPanelMode(panelMode.DETAIL);
        this.controls.setControlsVisible(true);
        if (this.player.isPlaying() || this.player.isLoading()) {
            this.controls.showControls();
            // Drops any queued message with code 8 from the player's shared handler before the
            // hide below may be scheduled again, so an earlier request is not left pending.
            YoutubePlayer.getHandler().removeMessages(8);
            // scheduleHideControls is queued only while playback is actually running, meaning it is
            // neither loading nor paused.
            if (!this.player.isLoading() && getState() != playerState.PLAYER_STATE_PAUSED) {
                YoutubePlayer.scheduleHideControls();
            }
        }
    }

    /**
     * Same sequence as enterDetailMode, plus a refresh of the panel's info before the controls are
     * shown.
     */
    public final void enterSmallPanelMode() {
        this.controls.setControlsVisible(false);
        applyPanelMode(panelMode.SMALL_PANEL);
        this.controls.setControlsVisible(true);
        this.controls.refreshInfo();
        if (this.player.isPlaying() || this.player.isLoading()) {
            this.controls.showControls();
            YoutubePlayer.getHandler().removeMessages(8);
            if (!this.player.isLoading() && getState() != playerState.PLAYER_STATE_PAUSED) {
                YoutubePlayer.scheduleHideControls();
            }
        }
    }

    /**
     * The mode is stored in the VideoModeManager of the process-wide PlayerSingleton, so it is
     * shared state and not per wrapper.
     */
    private static void applyPanelMode(panelMode mode) {
        PlayerSingleton.getInstance().getVideoModeManager().setPanelMode(mode);
    }

    public final void showControls() {
        this.controls.showControls();
    }

    public final boolean isPanelLoading() {
        return this.controls.isLoading();
    }

    public final void refreshDuration() {
        this.controls.refreshDuration();
    }

    /**
     * Throws ClassCastException if contextPlayer is not a YoutubePlayer. Calling onLoadStart here
     * means a new panel starts out showing its loading state until onLoadEnd.
     */
    public final void initialize(ContextPlayer contextPlayer) {
        this.player = (YoutubePlayer) contextPlayer;
        this.controls = new YoutubePlayerPanel(this.context);
        this.controls.bind(this);
        this.controls.onLoadStart();
    }

    /**
     * Forces the controls visible and draws the paused state, whatever the player's actual state
     * is.
     */
    public final void showPausedState() {
        this.controls.showControls();
        this.controls.updatePlayState(playerState.PLAYER_STATE_PAUSED);
    }

    public final void onPanelShow() {
        this.controls.onPanelShow();
    }

    public final void onPanelHide() {
        this.controls.onPanelHide();
    }

    /**
     * Afterwards getState returns null and getProgressPercent returns -1. The other methods throw
     * NullPointerException until initialize runs again.
     */
    public final void release() {
        this.controls.onRelease();
        this.controls = null;
        this.player = null;
    }

    public final void reset() {
        // A null state clears the panel's play-state display before it falls back to the poster.
        this.controls.updatePlayState(null);
        this.controls.showPoster();
    }

    public final View getPlayerView() {
        return this.controls.getView();
    }

    public final void onLoadStart() {
        this.controls.onLoadStart();
    }

    public final void onLoadEnd() {
        this.controls.onLoadEnd();
    }

    @Override
    public final void start() {
        // playAfterTimeout is called before play on every start.
        this.player.playAfterTimeout();
        this.player.play();
    }

    @Override
    public final void pause() {
        this.player.pause();
    }

    @Override
    public final void stop() {
        this.player.showNetworkDialog();
    }

    @Override
    public final void seekTo(int position) {
        this.player.seekTo(position);
    }

    @Override
    public final PlaySession getPlaySession() {
        // Throws ClassCastException if the player's video data is not a PlaySession.
        return (PlaySession) this.player.getVideoData();
    }

    @Override
    public final YoutubePlayerView getYoutubePlayer() {
        return this.player.jsBridge;
    }

    @Override
    public final FrameLayout getContainer() {
        return this.player.container;
    }

    @Override
    public final void playVideo(OVideo video) {
        this.player.playVideo(video);
    }

    public final void refreshVideo() {
        this.controls.refreshVideo();
    }

    @Override
    public final playerState getState() {
        // Null-checks the player so it can be asked after release, returning null in that case.
        return this.player != null ? this.player.getPlayerState() : null;
    }

    public final int getProgressPercent() {
        // Returns -1 as the "no panel" value, for example after release.
        return this.controls == null ? -1 : this.controls.getProgressPercent();
    }

    public final void exitFullScreen(boolean delayed) {
        this.controls.exitFullScreen(delayed);
    }

    public final void removeFromWindow() {
        this.controls.removeFromWindow();
    }

    @Override
    public final void setVideo(OVideo video) {
        this.player.setVideo(video);
    }

    @Override
    public final void seekAndPlay(float seconds) {
        this.player.seekAndPlay(seconds);
    }
}
