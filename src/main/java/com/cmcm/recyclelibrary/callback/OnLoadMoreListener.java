package com.cmcm.recyclelibrary.callback;

/**
 * Load-more only: onLoadMore at the end of the list unless isLoading is true.
 */
public interface OnLoadMoreListener {

    void onLoadMore();

    boolean isLoading();
}
