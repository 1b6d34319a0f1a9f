package com.cmcm.osvideo.player.manager;

import com.cmcm.osvideo.loader.bean.OVideo;

/**
 * @Description: PlayerControl的回调接口
 */
public interface PlayerDelegate {
    /**
     * 是否正在显示
     * @return true/false
     */
    boolean isShowing();

    /**
     * 显示
     */
    void show();

    /**
     * 加载更多
     */
    void loadMore();

    /**
     * 设置全屏状态
     * @param isFullscreen 是否全屏
     */
    void setFullScreen(boolean isFullscreen);

    /**
     * 下一个视频
     * @param contentId 当前视频id
     * @return 视频
     */
    OVideo getNextVideo(String contentId);

    /**
     * 上一个视频
     * @param contentId 当前视频id
     * @return 视频
     */
    OVideo getPreviousVideo(String contentId);

    /**
     * PlayerControl forwards only show and setFullScreen; the other methods, this one included,
     * must be called through getDelegate().
     */
    void select(String k);
}
