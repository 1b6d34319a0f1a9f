package com.cmcm.osvideo.player.manager;

/**
 * @Description: PlayerProxy的回调接口
 */
public interface PlayerCallback {

    /**
     * 正在播放
     */
    boolean isInfoVisible();

    void showInfo();

    /**
     * visibility arrives unchanged from PlayerProxy.setInfoVisibility.
     */
    void setInfoVisibility(int visibility);

    void hideInfo();
}
