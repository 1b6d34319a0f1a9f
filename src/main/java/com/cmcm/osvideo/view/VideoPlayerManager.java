package com.cmcm.osvideo.view;

/**
 * Holds whether the list's shared player is active; a list deactivates it before it opens the
 * detail page.
 */
public final class VideoPlayerManager {
    private boolean active = true;

    public final void setActive(boolean active) {
        this.active = active;
    }
}
