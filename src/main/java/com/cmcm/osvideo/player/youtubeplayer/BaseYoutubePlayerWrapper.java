/*
 * An abstract ContextPlayer subclass whose only member is a constructor that hands the context to
 * its parent.
 */
package com.cmcm.osvideo.player.youtubeplayer;

import android.content.Context;

import com.cmcm.osvideo.player.base.ContextPlayer;

/**
 * Youtube的父类
 */
public abstract class BaseYoutubePlayerWrapper extends ContextPlayer {

    public BaseYoutubePlayerWrapper(Context context) {
        super(context);
    }

}
