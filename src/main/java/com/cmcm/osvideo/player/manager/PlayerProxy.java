package com.cmcm.osvideo.player.manager;

/**
 * @Description: 将播放控制转发给PlayerCallback
 */
public final class PlayerProxy {
    private PlayerCallback callback;

    public final void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public final void removeCallback(PlayerCallback callback) {
        if (this.callback == callback) {
            this.callback = null;
        }
    }

    /**
     * start and isPlaying require a callback to be set. pause and seekTo are ignored without one.
     */
    public final void start() {
        callback.start();
    }

    public final void pause() {
        if (callback != null) {
            callback.pause();
        }
    }

    public final void seekTo(int seconds) {
        if (callback != null) {
            callback.seekTo(seconds);
        }
    }

    public final boolean isPlaying() {
        return callback.isPlaying();
    }
}
