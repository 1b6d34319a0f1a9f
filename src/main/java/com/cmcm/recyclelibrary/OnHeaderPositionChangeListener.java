package com.cmcm.recyclelibrary;

/**
 * Gets the pull header's current offset in pixels each time it moves.
 */
public interface OnHeaderPositionChangeListener {

    void onPositionChange(int offset);
}
