package com.cmcm.osvideo.view;

/**
 * Whether the dimming mask and the player's info overlay are shown around the small player.
 */
public enum MaskType {
    MASK_AND_INFO_SHOW,
    MASK_AND_INFO_HIDE
}
