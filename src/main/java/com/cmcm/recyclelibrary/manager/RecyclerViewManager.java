/*
 * Each setter calls RecyclerManager's setter and returns this type, so a chain of setters stays
 * typed as RecyclerViewManager; into comes unchanged from RecyclerManager.
 */
package com.cmcm.recyclelibrary.manager;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.recyclelibrary.callback.OnLoadMoreListener;
import com.cmcm.recyclelibrary.callback.OnRefreshLoadListener;
import com.cmcm.recyclelibrary.listener.OnItemClickListener;
import com.cmcm.recyclelibrary.widget.BaseLoadingLayout;

/**
 * RecyclerManager under the names the detail page uses; the setters return this type so its chain
 * can be kept.
 */
public class RecyclerViewManager extends RecyclerManager {

    RecyclerViewManager(RecyclerView.Adapter adapter, RecyclerView.LayoutManager layoutManager) {
        super(adapter, layoutManager);
    }

    /**
     * Overrides setMode with a narrower return type; the stored value is the same.
     */
    @Override
    public RecyclerViewManager setMode(RecyclerMode mode) {
        super.setMode(mode);
        return this;
    }

    /**
     * The footer must be a BaseLoadingLayout.
     */
    public RecyclerViewManager setFooterView(View footer) {
        // A view of any other type throws ClassCastException here, before anything is stored.
        setLoadingLayout((BaseLoadingLayout) footer);
        return this;
    }

    /**
     * Load-more only, so a pull has nothing to do.
     */
    public RecyclerViewManager setOnLoadMoreListener(final OnLoadMoreListener loadMoreListener) {
        // onRefresh does nothing; in TOP or BOTH mode a pull still starts the header, which stays
        // until onRefreshComplete.
        setOnRefreshLoadListener(new OnRefreshLoadListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loadMoreListener.onLoadMore();
            }

            @Override
            public boolean isLoadingMore() {
                return loadMoreListener.isLoading();
            }
        });
        return this;
    }

    /**
     * An overload, not an override: the parameter type comes from the listener package. The call
     * below passes an adapter-package listener, so it resolves to RecyclerManager's setter, not
     * back to this method.
     */
    public RecyclerViewManager setOnItemClickListener(final OnItemClickListener itemClickListener) {
        setOnItemClickListener(new com.cmcm.recyclelibrary.adapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                itemClickListener.onItemClick(position);
            }
        });
        return this;
    }
}
