/*
 * Glide target whose size is set by setOverrideSize instead of being measured from a view. getSize
 * passes the stored pair to Glide's callback, so setOverrideSize must be called before the load
 * asks for a size.
 */
package com.cmcm.osvideo.view;

import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.util.Util;

/**
 * Glide target that reports a size set by the caller instead of measuring a view.
 */
public abstract class OverrideSizeTarget<Z> extends BaseTarget<Z> {
    /**
     * Integer.MIN_VALUE marks a size that has not been set. It fails the validity check, so
     * getSize throws until real values are supplied.
     */
    private int overrideWidth = Integer.MIN_VALUE;
    private int overrideHeight = Integer.MIN_VALUE;

    public final void setOverrideSize(int width, int height) {
        this.overrideWidth = width;
        this.overrideHeight = height;
    }


    @Override
    public final void getSize(SizeReadyCallback cb) {
        // Each dimension must be positive or Glide's original-size marker. For example, 0 by 200
        // throws and 300 by 200 is passed through.
        if (!Util.isValidDimensions(this.overrideWidth, this.overrideHeight)) {
            throw new IllegalArgumentException("Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given width: " + this.overrideWidth + " and height: " + this.overrideHeight
                    + ", either provide dimensions in the constructor or call override()");
        } else {
            cb.onSizeReady(this.overrideWidth, this.overrideHeight);
        }
    }
}
