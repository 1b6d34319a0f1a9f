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
     * 隐藏
     */
    void hide();

    /**
     * 设置全屏状态
     * @param isFullscreen 是否全屏
     */
    void setFullScreen(boolean isFullscreen);

    /**
     * 查找视频
     * @param k 定位参数
     * @return 视频
     */
    OVideo findVideo(String k);

    /**
     * 获取Video
     * @param videoId 视频id
     * @return 视频
     */
    OVideo getVideo(String videoId);

    /**
     * PlayerControl forwards only show and setFullScreen; the other methods, this one included,
     * must be called through getDelegate().
     */
    void select(String k);
}
