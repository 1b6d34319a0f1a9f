package com.cmcm.recyclelibrary.callback;

/**
 * The same role as OnRefreshLoadListener, with isLoading guarding load-more.
 */
public interface OnLoadListener {

    void onRefresh();

    void onLoadMore();

    boolean isLoading();
}
