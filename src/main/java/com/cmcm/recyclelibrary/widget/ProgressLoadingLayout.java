/*
 * Loading indicator with a spinning arrow, a status line and an optional last-time line, used as a
 * header or footer depending on mode. Views and strings are built once in initViews, called from
 * the base constructor. After that, onShow, onReset and onShowRetry only swap text, visibility and
 * the spin. setHeight and setWidth resize the inner content block through its cached layout
 * params.
 */
package com.cmcm.recyclelibrary.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.osvideo.R;
import com.cmcm.recyclelibrary.manager.RecyclerMode;

public final class ProgressLoadingLayout extends BaseLoadingLayout {

    private RelativeLayout contentLayout;
    private TextView statusText;
    private TextView lastTimeView;
    private ImageView arrowImage;
    private Drawable arrowDrawable;
    private String pullDownText;
    private String loadMoreText;
    private String idleText;
    private String retryText;
    private RotateAnimation spinAnimation;

    private String lastTimeValue;

    private FrameLayout.LayoutParams contentLayoutParams;

    public ProgressLoadingLayout(Context context, RecyclerMode mode) {
        super(context, mode);
    }

    @Override
    protected final void initViews() {
        // Inflated with this as parent only to get FrameLayout params for the root, then attached
        // by the addView at the end of initViews.
        View view = LayoutInflater.from(context).inflate(R.layout.recycle_loading_layout, this, false);
        contentLayout = (RelativeLayout) view.findViewById(R.id.recycle_loading_content);
        statusText = (TextView) view.findViewById(R.id.recycle_loading_status);
        lastTimeView = (TextView) view.findViewById(R.id.recycle_loading_last_time);
        arrowImage = (ImageView) view.findViewById(R.id.recycle_loading_arrow);
        // The cast holds only if contentLayout's parent in the inflated layout gives it
        // FrameLayout params. setHeight and setWidth mutate this same object.
        contentLayoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();

        pullDownText = context.getResources().getString(R.string.recycle_pull_down);
        loadMoreText = context.getResources().getString(R.string.recycle_load_more);
        idleText = context.getResources().getString(R.string.recycle_idle);
        retryText = context.getResources().getString(R.string.recycle_load_more_retry);
        // The time text is set only when non-empty. onShow later shows or hides lastTimeView from
        // this same value.
        lastTimeValue = getLastTime();
        if (!TextUtils.isEmpty(lastTimeValue)) {
            lastTimeView.setText(lastTimeValue);
        }

        arrowDrawable = context.getResources().getDrawable(R.drawable.recycle_arrow);

        // Two full turns about the arrow's centre every 1200 ms, which is 600 ms per turn. It
        // restarts from 0 forever until cleared.
        spinAnimation = new RotateAnimation(0, 720, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setInterpolator(linearInterpolator);
        spinAnimation.setDuration(1200);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setRepeatMode(Animation.RESTART);

        addView(view);
    }

    @Override
    protected final void onShow() {
        setVisibility(VISIBLE);
        arrowImage.setImageDrawable(arrowDrawable);

        // Clearing first means a repeated show call restarts the spin from 0 instead of leaving an
        // older animation attached.
        if (arrowImage.getAnimation() != null) {
            arrowImage.clearAnimation();
        }

        arrowImage.startAnimation(spinAnimation);

        // Header modes (TOP or BOTH) get the pull text and decide the last-time line. Any other
        // mode gets the load-more text and leaves lastTimeView as onReset left it, which is GONE.
        if (RecyclerMode.BOTH == mode || RecyclerMode.TOP == mode){
            if (statusText != null) {
                statusText.setText(pullDownText);
            }
            if (lastTimeView != null) {
                if (TextUtils.isEmpty(lastTimeValue)) {
                    lastTimeView.setVisibility(GONE);
                } else {
                    lastTimeView.setVisibility(VISIBLE);
                }
            }

        } else {
            if (statusText != null) {
                statusText.setText(loadMoreText);
            }
        }

    }

    @Override
    protected final void onReset() {
        if (statusText != null) {
            statusText.setText(idleText);
        }
        // The drawable is reloaded from resources here rather than reusing the cached
        // arrowDrawable that onShow sets.
        arrowImage.setImageDrawable(getResources().getDrawable(R.drawable.recycle_arrow));
        arrowImage.setVisibility(VISIBLE);
        arrowImage.clearAnimation();
        lastTimeView.setVisibility(GONE);
        // Hides the whole layout. Because the base constructor calls reset, every new instance
        // starts GONE until show or showRetry is called.
        setVisibility(GONE);
    }

    @Override
    protected final void onShowRetry() {
        setVisibility(VISIBLE);
        // The arrow stands still while the footer waits for the tap; onShow spins it again.
        arrowImage.clearAnimation();
        lastTimeView.setVisibility(GONE);
        statusText.setText(retryText);
    }

    /**
     * Resizes only the inner content block, not this layout. requestLayout makes the change take
     * effect in the next measure pass.
     */
    public final void setHeight(int height) {
        contentLayoutParams.height = height;
        requestLayout();
    }

    public final void setWidth(int width) {
        contentLayoutParams.width = width;
        requestLayout();
    }

    /**
     * Returns the content block's laid-out height, which is 0 until the first layout pass has run.
     */
    public final int getContentSize() {
        return contentLayout.getHeight();
    }

    private String getLastTime() {
        return "";
    }
}
