package com.cmcm.osvideo.player.youtubeplayer;

import android.content.Context;

import com.cmcm.osvideo.player.base.ContextPlayer;

/**
 * Youtube的父类
 */
public abstract class BaseYoutubePlayer2 extends ContextPlayer {

    public BaseYoutubePlayer2(Context context) {
        super(context);
    }

}
