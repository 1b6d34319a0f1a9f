/*
 * Measures a match_parent scrolling view under an AppBarLayout so that it is tall enough to fill
 * the parent once the app bar has scrolled away. onMeasureChild finds the AppBarLayout among the
 * child's dependencies and measures the child at an exact height. Every other case returns false,
 * so CoordinatorLayout measures the child itself.
 */
package com.cmcm.osvideo.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class FixedScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {

    public FixedScrollingViewBehavior() {
    }

    public FixedScrollingViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        if (child.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
            List<View> dependencies = parent.getDependencies(child);
            if (dependencies.isEmpty()) {
                return false;
            }
            AppBarLayout appBarLayout = null;
            for (View view : dependencies) {
                if (view instanceof AppBarLayout) {
                    appBarLayout = (AppBarLayout) view;
                    break;
                }
            }
            // Waits until the app bar has been laid out, since its measured height and scroll
            // range are read below. Before that, the default measuring runs.
            if (appBarLayout != null && ViewCompat.isLaidOut(appBarLayout)) {
                // The child takes fitsSystemWindows from the app bar, so both apply the same
                // window insets.
                if (ViewCompat.getFitsSystemWindows(appBarLayout)) {
                    ViewCompat.setFitsSystemWindows(child, true);
                }
                int availableHeight = parent.getHeight() - appBarLayout.getMeasuredHeight();
                final int scrollRange = appBarLayout.getTotalScrollRange();

                // Extend the child by the app bar's scroll range, capped by the space left
                availableHeight += Math.min(scrollRange, parent.getHeight() - heightUsed);

                // Example: a 1000 px parent, an app bar 200 px tall with a 150 px scroll range and
                // heightUsed of 0 give 800 + min(150, 1000) = 950 px.
                final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(availableHeight, View.MeasureSpec.EXACTLY);
                parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed, heightMeasureSpec, heightUsed);
                return true;
            }
        }
        return false;
    }
}
