package com.cmcm.recyclelibrary;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cmcm.recyclelibrary.adapter.OnItemClickListener;
import com.cmcm.recyclelibrary.callback.OnRefreshLoadListener;
import com.cmcm.recyclelibrary.manager.RecyclerMode;
import com.cmcm.recyclelibrary.widget.BaseLoadingLayout;
import com.cmcm.recyclelibrary.widget.RefreshHeader;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Pull-to-refresh list: ultra-ptr's PtrFrameLayout with a RefreshHeader above an inner
 * RecyclerView. RecyclerManager sets it up. The mode decides whether a pull refreshes (TOP, BOTH)
 * and whether reaching the last row loads more (BOTTOM, BOTH), with the loading layout as a footer
 * row under the caller's rows.
 */
public class RefreshRecyclerView extends PtrFrameLayout {

    private final RecyclerView recyclerView;
    private RecyclerMode mode = RecyclerMode.NONE;
    private FooterAdapter footerAdapter;
    private BaseLoadingLayout footer;
    private OnRefreshLoadListener loadListener;
    private OnItemClickListener itemClickListener;
    private OnLoadMoreErrCallback loadMoreErrCallback;
    private OnHeaderPositionChangeListener headerPositionListener;

    private boolean loadingMore;
    private boolean loadMoreError;
    // The caller's row count when the running load-more started.
    private int countBeforeLoad;

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RefreshHeader header = new RefreshHeader(context);
        setHeaderView(header);
        addPtrUIHandler(header);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Set here rather than found in onFinishInflate, so that a list built in code pulls too.
        mContent = recyclerView;
        setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return canRefresh() && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (loadMoreError) {
                    loadMoreError = false;
                    footer.reset();
                }
                loadListener.onRefresh();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Also called with 0, 0 when a layout changed the visible rows. After an empty
                // load-more only a tap on the retry footer loads again.
                if (dy >= 0 && !loadMoreError && isLastRowShown()) {
                    loadMore();
                }
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Called by RecyclerManager on attach: the caller's adapter is wrapped so the footer can follow
     * its rows.
     */
    public void setUp(RecyclerView.Adapter adapter, RecyclerView.LayoutManager layoutManager,
                      OnRefreshLoadListener listener, OnItemClickListener clickListener) {
        loadListener = listener;
        itemClickListener = clickListener;
        footerAdapter = new FooterAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(footerAdapter);
    }

    public void setLoadingLayout(BaseLoadingLayout loadingLayout) {
        footer = loadingLayout;
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadMoreError) {
                    loadMore();
                }
            }
        });
        if (footerAdapter != null) {
            footerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Also drops any pending load-more and its error: the detail page sets the mode again for each
     * video, and the previous video's load may never end.
     */
    public void setMode(RecyclerMode mode) {
        this.mode = mode;
        loadingMore = false;
        loadMoreError = false;
        if (footer != null) {
            footer.reset();
        }
        if (footerAdapter != null) {
            footerAdapter.notifyDataSetChanged();
        }
    }

    public void setNestedScroll(boolean enabled) {
        recyclerView.setNestedScrollingEnabled(enabled);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    public void setOnLoadMoreErrCallback(OnLoadMoreErrCallback callback) {
        loadMoreErrCallback = callback;
    }

    public void setOnHeaderViewonPositionChange(OnHeaderPositionChangeListener listener) {
        headerPositionListener = listener;
    }

    /**
     * Shows the header and calls onRefresh at once, only in a mode that refreshes.
     */
    @Override
    public void autoRefresh() {
        if (canRefresh()) {
            super.autoRefresh();
        }
    }

    /**
     * Ends the running refresh and the running load-more. A load-more that added no rows leaves
     * the retry footer and tells the OnLoadMoreErrCallback.
     */
    public void onRefreshComplete() {
        if (isRefreshing()) {
            refreshComplete();
        }
        if (loadingMore) {
            // Callers add the new rows just before or just after ending the load, so the rows are
            // counted once they are done.
            super.post(loadMoreResult);
        }
    }

    public void onLoadComplete() {
        onRefreshComplete();
    }

    public void completeLoadMore() {
        onRefreshComplete();
    }

    public boolean hasLoadMoreError() {
        return loadMoreError;
    }

    /**
     * Only ultra-ptr's header scroller posts through this view: it reposts itself until its time
     * is up. Stepping it on animation frames keeps the steps a frame apart, so a looper that
     * drains the tasks due now without moving its clock (Robolectric's) is not held for ever.
     */
    @Override
    public boolean post(Runnable action) {
        postOnAnimation(action);
        return true;
    }

    @Override
    protected void onPositionChange(boolean isInTouching, byte status, PtrIndicator indicator) {
        super.onPositionChange(isInTouching, status, indicator);
        if (headerPositionListener != null) {
            headerPositionListener.onPositionChange(indicator.getCurrentPosY());
        }
    }

    private boolean canRefresh() {
        return loadListener != null && (mode == RecyclerMode.TOP || mode == RecyclerMode.BOTH);
    }

    private boolean hasFooter() {
        return footer != null && (mode == RecyclerMode.BOTTOM || mode == RecyclerMode.BOTH);
    }

    /**
     * True when the caller's last row is on screen. An empty list has nothing to continue from.
     */
    private boolean isLastRowShown() {
        if (footerAdapter == null || recyclerView.getChildCount() == 0) {
            return false;
        }
        int count = footerAdapter.inner.getItemCount();
        View last = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
        return count > 0 && recyclerView.getChildAdapterPosition(last) >= count - 1;
    }

    private void loadMore() {
        if (!hasFooter() || loadListener == null || loadingMore || loadListener.isLoadingMore()) {
            return;
        }
        loadingMore = true;
        loadMoreError = false;
        countBeforeLoad = footerAdapter.inner.getItemCount();
        footer.show();
        loadListener.onLoadMore();
    }

    private final Runnable loadMoreResult = new Runnable() {
        @Override
        public void run() {
            // Skipped when setMode dropped the load, or when a second completion already ran.
            if (!loadingMore) {
                return;
            }
            loadingMore = false;
            if (footerAdapter.inner.getItemCount() > countBeforeLoad) {
                footer.reset();
            } else {
                loadMoreError = true;
                footer.showRetry();
                if (loadMoreErrCallback != null) {
                    loadMoreErrCallback.onLoadMoreErr();
                }
            }
        }
    };

    /**
     * The caller's adapter plus the footer as the last row. Positions below the footer are the
     * caller's own, and so are its ViewHolders.
     */
    private final class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        // A view type no caller uses.
        private static final int TYPE_FOOTER = Integer.MIN_VALUE;

        final RecyclerView.Adapter inner;

        FooterAdapter(RecyclerView.Adapter inner) {
            this.inner = inner;
            // Callers notify only their own adapter.
            inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + (hasFooter() ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return position == inner.getItemCount() ? TYPE_FOOTER : inner.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                // The footer view moves into whichever footer holder is bound, as the list may
                // briefly keep two.
                FrameLayout box = new FrameLayout(parent.getContext());
                box.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(box) {
                };
            }
            final RecyclerView.ViewHolder holder = inner.onCreateViewHolder(parent, viewType);
            if (itemClickListener != null) {
                // Set after the caller's adapter made the row, so a row tap reaches the manager's
                // listener; the row's own buttons keep theirs.
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            itemClickListener.onItemClick(position);
                        }
                    }
                });
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) != TYPE_FOOTER) {
                inner.onBindViewHolder(holder, position);
                return;
            }
            ViewGroup box = (ViewGroup) holder.itemView;
            if (footer.getParent() != box) {
                if (footer.getParent() != null) {
                    ((ViewGroup) footer.getParent()).removeView(footer);
                }
                box.addView(footer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
        }
    }
}
