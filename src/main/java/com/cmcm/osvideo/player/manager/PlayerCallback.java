package com.cmcm.osvideo.player.manager;

/**
 * @Description: PlayerProxy的回调接口
 */
public interface PlayerCallback {

    /**
     * 正在播放
     */
    boolean isPlaying();

    void start();

    /**
     * seconds arrives unchanged from PlayerProxy.seekTo.
     */
    void seekTo(int seconds);

    void pause();
}
