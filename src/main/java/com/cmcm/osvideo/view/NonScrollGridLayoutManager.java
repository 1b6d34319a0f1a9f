package com.cmcm.osvideo.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid layout manager that always refuses vertical scrolling.
 */
final class NonScrollGridLayoutManager extends GridLayoutManager {
    private boolean scrollEnabled = false;

    // Package-level entry point; always uses two columns.
    NonScrollGridLayoutManager(Context context, int spanCount, byte ignored) {
        this(context, 2);
    }

    private NonScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public final boolean canScrollVertically() {
        return false;
    }
}
