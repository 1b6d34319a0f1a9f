/*
 * Base class that stores the Context given at construction for subclasses to use.
 */
package com.cmcm.osvideo.player.base;

import android.content.Context;

/**
 * 持有Context的基类
 */
public abstract class ContextPlayer {
    protected Context context;

    public ContextPlayer(Context context) {
        this.context = context;
    }
}
