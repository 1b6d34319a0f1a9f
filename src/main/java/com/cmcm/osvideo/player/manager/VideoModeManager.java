package com.cmcm.osvideo.player.manager;

/**
 * @Description: 管理 Video 界面的模式包含详情小屏全屏三个模式 控制其中的切换
 */
public final class VideoModeManager {
    public VideoModeManager$panelMode currentMode = VideoModeManager$panelMode.SMALL_PANEL;
    public VideoModeManager$panelMode previousMode = VideoModeManager$panelMode.SMALL_PANEL;

    /**
     * Keeps one step of history: previousMode is whatever was current before this call, even when
     * both are equal.
     */
    public final void setPanelMode(VideoModeManager$panelMode mode) {
        previousMode = currentMode;
        currentMode = mode;
    }
}
