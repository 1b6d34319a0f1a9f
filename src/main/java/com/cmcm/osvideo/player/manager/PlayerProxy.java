/*
 * Keeps at most one PlayerCallback and forwards info-panel requests to it. Setting a new callback
 * replaces the old one, so requests reach whichever callback registered last.
 */
package com.cmcm.osvideo.player.manager;

/**
 * @Description: 将播放控制转发给PlayerCallback
 */
public final class PlayerProxy {
    private PlayerCallback callback;

    public final void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * Clears the field only when the given callback is the one currently registered. This way, an
     * earlier owner removing itself can't drop a newer callback.
     */
    public final void removeCallback(PlayerCallback callback) {
        if (this.callback == callback) {
            this.callback = null;
        }
    }

    /**
     * showInfo and isInfoVisible require a callback to be set. hideInfo and setInfoVisibility are
     * ignored without one.
     */
    public final void showInfo() {
        callback.showInfo();
    }

    public final void hideInfo() {
        if (callback != null) {
            callback.hideInfo();
        }
    }

    public final void setInfoVisibility(int visibility) {
        if (callback != null) {
            callback.setInfoVisibility(visibility);
        }
    }

    public final boolean isInfoVisible() {
        return callback.isInfoVisible();
    }
}
