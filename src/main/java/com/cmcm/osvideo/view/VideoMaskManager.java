/*
 * Holds one lazily created instance with the current list mask mode and answers whether mask and
 * info are shown or hidden. The mode starts as hidden.
 */
package com.cmcm.osvideo.view;

public final class VideoMaskManager {
    private MaskType maskType = MaskType.MASK_AND_INFO_HIDE;
    private static VideoMaskManager instance;

    public static VideoMaskManager getInstance() {
        if (instance == null) {
            instance = new VideoMaskManager();
        }

        return instance;
    }

    public final boolean isMaskAndInfoShown() {
        return this.maskType == MaskType.MASK_AND_INFO_SHOW;
    }

    public final boolean isMaskAndInfoHidden() {
        return this.maskType == MaskType.MASK_AND_INFO_HIDE;
    }

}
