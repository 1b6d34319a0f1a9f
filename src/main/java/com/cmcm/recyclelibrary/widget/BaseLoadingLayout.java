/*
 * Abstract base for loading views that a recycler attaches per RecyclerMode. The constructor
 * stores the context and mode, then has the subclass build its views and puts it straight into its
 * reset state. The public final show, reset and showRetry calls each forward to one abstract hook.
 */
package com.cmcm.recyclelibrary.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.cmcm.recyclelibrary.manager.RecyclerMode;

public abstract class BaseLoadingLayout extends FrameLayout {

    protected Context context;
    protected RecyclerMode mode;

    public BaseLoadingLayout(Context context, RecyclerMode mode) {
        super(context);
        this.context = context;
        this.mode = mode;
        // These calls run inside the superclass constructor, before subclass field initializers. A
        // field assigned in initViews or onReset must therefore have no initializer of its own, or
        // that initializer would overwrite it afterwards.
        initViews();
        reset();
    }

    protected void initViews() {
    }

    public final void show() {
        onShow();
    }

    public final void reset() {
        onReset();
    }

    /**
     * Shown when a load-more added no rows: the footer stays up and offers a retry.
     */
    public final void showRetry() {
        onShowRetry();
    }


    protected abstract void onShow();

    protected abstract void onReset();

    protected abstract void onShowRetry();

    /**
     * One stateless interpolator shared by every subclass instance, used for constant-speed
     * spinning.
     */
    static final Interpolator linearInterpolator = new LinearInterpolator();
}
