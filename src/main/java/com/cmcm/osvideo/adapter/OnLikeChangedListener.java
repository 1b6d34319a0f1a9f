/*
 * Callback after a like toggle; VideoViewHolder passes the comment id and new state.
 */
package com.cmcm.osvideo.adapter;

public interface OnLikeChangedListener {
    void onLikeChanged(String userId, boolean liked);
}
