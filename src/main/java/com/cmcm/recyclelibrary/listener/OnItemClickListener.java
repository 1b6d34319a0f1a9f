package com.cmcm.recyclelibrary.listener;

/**
 * The RecyclerViewManager spelling of adapter.OnItemClickListener.
 */
public interface OnItemClickListener {

    void onItemClick(int position);
}
