package com.cmcm.osvideo.player.manager;

/**
 * @Description: video 播放界面的显示模式
 */
public enum VideoModeManager$panelMode {
    /**
     * Both modes in VideoModeManager start at SMALL_PANEL.
     */
    SMALL_PANEL,  // 小屏
    DETAIL,
    FULL_SCREEN   // 全屏
}
