package com.cmcm.osvideo.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A GridLayoutManager that always refuses vertical scrolling, so the RecyclerView it lays out
 * never scrolls vertically by itself; scrollEnabled is never read.
 */
final class NonScrollGridLayoutManager extends GridLayoutManager {
    private boolean scrollEnabled = false;

    NonScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public final boolean canScrollVertically() {
        return false;
    }
}
