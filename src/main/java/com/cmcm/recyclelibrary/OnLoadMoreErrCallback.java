package com.cmcm.recyclelibrary;

/**
 * Told when a load-more ended without adding rows, once the retry footer shows.
 */
public interface OnLoadMoreErrCallback {

    void onLoadMoreErr();
}
