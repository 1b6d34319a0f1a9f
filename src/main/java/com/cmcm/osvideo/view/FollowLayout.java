/*
 * Switches a follow control between its followed and not-followed looks by showing exactly one of
 * two child views.
 */
package com.cmcm.osvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.cmcm.osvideo.R;

public class FollowLayout extends FrameLayout {
    public FollowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both ids must exist among the descendants, or findViewById returns null and the visibility
     * call throws.
     */
    public final void setFollowed(boolean isFollow) {
        if (isFollow) {
            findViewById(R.id.followed_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.add_follow).setVisibility(View.GONE);
        } else {
            findViewById(R.id.followed_layout).setVisibility(View.GONE);
            findViewById(R.id.add_follow).setVisibility(View.VISIBLE);
        }
    }
}
