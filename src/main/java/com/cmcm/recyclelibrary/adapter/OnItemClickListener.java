package com.cmcm.recyclelibrary.adapter;

/**
 * Told the caller's adapter position of a tapped row; the footer row never reports.
 */
public interface OnItemClickListener {

    void onItemClick(int position);
}
