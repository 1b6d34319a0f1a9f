package com.cmcm.osvideo.player.manager;

/**
 * @Description: 管理 Video 界面的模式包含详情小屏全屏三个模式 控制其中的切换
 */
public final class VideoModeManager {
    public panelMode currentMode = panelMode.SMALL_PANEL;
    public panelMode previousMode = panelMode.SMALL_PANEL;

    /**
     * Keeps one step of history: previousMode is whatever was current before this call, even when
     * both are equal.
     */
    public final void setPanelMode(panelMode mode) {
        previousMode = currentMode;
        currentMode = mode;
    }

    /**
     * @Description: video 播放界面的显示模式
     */
    public enum panelMode {
        /**
         * Both modes in VideoModeManager start at SMALL_PANEL.
         */
        SMALL_PANEL,  // 小屏
        DETAIL,
        FULL_SCREEN   // 全屏
    }
}
