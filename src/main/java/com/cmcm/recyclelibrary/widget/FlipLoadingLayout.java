/*
 * Frame layout registered as a pull-to-refresh UI handler. All five handler callbacks have empty
 * bodies and are final, so it shows no reaction to any refresh stage, and a subclass cannot add
 * one by overriding them.
 */
package com.cmcm.recyclelibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class FlipLoadingLayout extends FrameLayout implements PtrUIHandler {

    /**
     * Only the three-argument constructor exists, so the layout is built with an explicit style
     * argument.
     */
    public FlipLoadingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void onUIReset(PtrFrameLayout frame) {

    }

    @Override
    public final void onUIRefreshPrepare(PtrFrameLayout frame) {

    }

    @Override
    public final void onUIRefreshBegin(PtrFrameLayout frame) {

    }

    @Override
    public final void onUIRefreshComplete(PtrFrameLayout frame) {

    }

    @Override
    public final void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

    }
}
