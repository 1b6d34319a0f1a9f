package com.cmcm.osvideo.player.base;

import android.content.Context;

/**
 * Base of the control overlays: whether the controls are shown, and the steps the player drives.
 */
public abstract class BasePanel extends ContextPlayer {
    /**
     * True while the controls are shown.
     */
    protected boolean visible;

    public BasePanel(Context context) {
        super(context);
    }

    protected abstract void onPanelShow();

    protected abstract void onPanelHide();

    protected abstract void onLoadStart();

    protected abstract void onLoadEnd();

    protected abstract void onRelease();
}
