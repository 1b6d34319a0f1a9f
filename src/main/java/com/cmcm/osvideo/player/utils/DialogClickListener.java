package com.cmcm.osvideo.player.utils;

/**
 * @Description: 监听弹框的事件
 */
public interface DialogClickListener {
    /**
     * 点击确定按钮时回调
     */
    void onClick();
}
