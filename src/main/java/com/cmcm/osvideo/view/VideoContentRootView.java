/*
 * A LinearLayout with just the three standard view constructors and no behaviour of its own, so it
 * lays out its children exactly as LinearLayout does.
 */
package com.cmcm.osvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class VideoContentRootView extends LinearLayout {

    public VideoContentRootView(Context context) {
        super(context);
    }

    public VideoContentRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoContentRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
