package com.cmcm.recyclelibrary.manager;

/**
 * What a RefreshRecyclerView allows: pull to refresh (TOP), load more at the end (BOTTOM), both
 * or neither.
 */
public enum RecyclerMode {
    BOTH, TOP, BOTTOM, NONE
}
