/*
 * Holds one replaceable PlayerDelegate and forwards show and full-screen requests to it. Each
 * request is skipped while no delegate is set, so calls made before setDelegate do nothing.
 */
package com.cmcm.osvideo.player.manager;

/**
 * 将控制请求转发给PlayerDelegate
 */
public final class PlayerControl {
    private PlayerDelegate delegate;

    public final void setDelegate(PlayerDelegate delegate) {
        this.delegate = delegate;
    }

    public final PlayerDelegate getDelegate() {
        return delegate;
    }

    public final void show() {
        if (delegate != null) {
            delegate.show();
        }
    }

    public final void setFullScreen(boolean isFullScreen) {
        if (delegate != null) {
            delegate.setFullScreen(isFullScreen);
        }
    }
}
