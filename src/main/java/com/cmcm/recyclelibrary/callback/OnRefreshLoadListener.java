package com.cmcm.recyclelibrary.callback;

/**
 * A pull asks for onRefresh, the end of the list for onLoadMore unless isLoadingMore is true.
 */
public interface OnRefreshLoadListener {

    void onRefresh();

    void onLoadMore();

    boolean isLoadingMore();
}
