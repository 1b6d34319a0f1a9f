/*
 * Lets code outside the package get a RecyclerViewManager, whose constructor is package-private;
 * each call returns a new manager.
 */
package com.cmcm.recyclelibrary.manager;

import android.support.v7.widget.RecyclerView;

/**
 * The detail page's spelling of RecyclerManager.create.
 */
public final class RecyclerViewManagerFactory {

    private RecyclerViewManagerFactory() {
    }

    public static RecyclerViewManager create(RecyclerView.Adapter adapter, RecyclerView.LayoutManager layoutManager) {
        return new RecyclerViewManager(adapter, layoutManager);
    }
}
