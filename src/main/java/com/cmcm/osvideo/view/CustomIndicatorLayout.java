/*
 * Draws a row of small indicator dots, one per page, in which only the dot at the focused index is
 * enabled. setCount rebuilds the dots and focuses the first one. setFocus then moves the single
 * enabled dot and records it in currentIndex.
 */
package com.cmcm.osvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cmcm.osvideo.R;

public class CustomIndicatorLayout extends LinearLayout {
    private int itemSize = 0;
    private int itemMargin = 0;
    private int currentIndex = -1;

    public CustomIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes come from dp values scaled by density. At density 3.0 a dot is 15 px and each side
        // margin is 7 px, since 7.5 is truncated.
        float density = context.getResources().getDisplayMetrics().density;
        itemSize = (int) (5 * density);
        itemMargin = (int) (2.5 * density);
    }

    public void setCount(int count) {
        // Reset to -1 so that the setFocus(0) at the end always enables the first new dot. With a
        // count of 0 no dot exists, and currentIndex still becomes 0.
        currentIndex = -1;
        removeAllViews();
        LayoutParams params;
        for (int i = 0; i < count; i++) {
            params = new LayoutParams(itemSize, itemSize);
            params.leftMargin = itemMargin;
            params.rightMargin = itemMargin;
            ImageView imageView = new ImageView(getContext());
            imageView.setEnabled(false);
            imageView.setImageResource(R.drawable.indicator_selector);
            addView(imageView, params);
        }
        setFocus(0);
    }

    public void setFocus(int position) {
        // A repeat call for the current index does nothing. An index with no child disables the
        // old dot and still records the new index.
        if (currentIndex != position) {
            if (currentIndex >= 0) {
                View viewUnSelected = getChildAt(currentIndex);
                if (viewUnSelected != null) {
                    viewUnSelected.setEnabled(false);
                }
            }

            View viewSelected = getChildAt(position);
            if (viewSelected != null) {
                viewSelected.setEnabled(true);
            }

            currentIndex = position;
        }
    }
}
