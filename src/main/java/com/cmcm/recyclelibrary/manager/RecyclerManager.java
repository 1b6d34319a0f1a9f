/*
 * Setters store values and return this so calls can be chained; nothing reaches the view until
 * into or attach. into then hands the stored values to the view in a fixed order: the footer
 * first, then setUp, then the mode. After that, only setLoadingLayout still reaches the view; a
 * later setMode or listener setter changes only this object.
 */
package com.cmcm.recyclelibrary.manager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.cmcm.recyclelibrary.RefreshRecyclerView;
import com.cmcm.recyclelibrary.adapter.OnItemClickListener;
import com.cmcm.recyclelibrary.callback.OnLoadListener;
import com.cmcm.recyclelibrary.callback.OnRefreshLoadListener;
import com.cmcm.recyclelibrary.widget.BaseLoadingLayout;

/**
 * Collects a list's adapter, layout manager, mode, footer and listeners, and hands them to a
 * RefreshRecyclerView on into/attach. RecyclerViewManager is the same thing under the detail
 * page's names.
 */
public class RecyclerManager {

    private final RecyclerView.Adapter adapter;
    private final RecyclerView.LayoutManager layoutManager;
    private RecyclerMode mode = RecyclerMode.NONE;
    private BaseLoadingLayout loadingLayout;
    private OnRefreshLoadListener listener;
    private OnItemClickListener itemClickListener;
    // Set on attach, so that a footer given later reaches the view.
    private RefreshRecyclerView view;

    /**
     * Package-private, so RecyclerViewManager and the factory can build one; other code uses with
     * or create.
     */
    RecyclerManager(RecyclerView.Adapter adapter, RecyclerView.LayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    public static RecyclerManager with(RecyclerView.Adapter adapter, RecyclerView.LayoutManager layoutManager) {
        return new RecyclerManager(adapter, layoutManager);
    }

    public static RecyclerManager create(RecyclerView.Adapter adapter, RecyclerView.LayoutManager layoutManager) {
        return with(adapter, layoutManager);
    }

    public RecyclerManager setMode(RecyclerMode mode) {
        this.mode = mode;
        return this;
    }

    public RecyclerManager setLoadingLayout(BaseLoadingLayout loadingLayout) {
        this.loadingLayout = loadingLayout;
        // A footer given after into goes straight to the view, which refreshes its adapter so the
        // footer row can show.
        if (view != null) {
            view.setLoadingLayout(loadingLayout);
        }
        return this;
    }

    public RecyclerManager setOnRefreshLoadListener(OnRefreshLoadListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Wraps the OnLoadListener: isLoadingMore returns whatever isLoading returns, and
     * RefreshRecyclerView checks it before each load-more.
     */
    public RecyclerManager setLoadListener(final OnLoadListener loadListener) {
        return setOnRefreshLoadListener(new OnRefreshLoadListener() {
            @Override
            public void onRefresh() {
                loadListener.onRefresh();
            }

            @Override
            public void onLoadMore() {
                loadListener.onLoadMore();
            }

            @Override
            public boolean isLoadingMore() {
                return loadListener.isLoading();
            }
        });
    }

    public RecyclerManager setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    public void into(RefreshRecyclerView view, Context context) {
        this.view = view;
        // With no footer, the view never has a footer row, so it never loads more, even in BOTTOM
        // or BOTH mode.
        if (loadingLayout != null) {
            view.setLoadingLayout(loadingLayout);
        }
        // setUp wraps the adapter in a new footer adapter each time it is called.
        view.setUp(adapter, layoutManager, listener, itemClickListener);
        // Comes after setUp because the view's setMode only notifies an adapter that setUp has
        // already installed. It also clears any pending load-more and resets the footer, and the
        // footer row appears or goes with the mode.
        view.setMode(mode);
    }

    public void attach(RefreshRecyclerView view, Context context) {
        into(view, context);
    }
}
