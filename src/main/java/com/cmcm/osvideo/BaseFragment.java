/*
 * Base for fragments that turns lifecycle callbacks (first resume, resume, pause and hidden
 * changes) into onVisibleToUser and onHideToUser events and forwards them to a page report helper.
 * The helper gets its source, scenario and log tag from the subclass's getHeader, getCategory and
 * tag. Subclasses supply the three strings, and bindTitle styles a title view with getTitle.
 */
package com.cmcm.osvideo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.cmcm.osvideo.report.PageReportHelper;
import com.cmcm.osvideo.utilities.FontUtils;
import com.cmcm.osvideo.utilities.Logger;

public abstract class BaseFragment extends Fragment {
    /**
     * Built from the runtime subclass's simple name, so each subclass logs under its own tag; it
     * is also handed to the report helper.
     */
    public final String tag;
    /**
     * Set on the first onResume; until then a resume counts as becoming visible even if isVisible
     * is still false.
     */
    private boolean hasBeenVisible;
    private PageReportHelper visibilityHelper;

    public BaseFragment() {
        this.tag = "BaseFragment_" + getClass().getSimpleName();
        this.hasBeenVisible = false;
        // The helper's source and scenario are read through getHeader and getCategory on each
        // request, so they follow the subclass's current values.
        this.visibilityHelper = new PageReportHelper() {
            @Override
            public final String getSource() {
                return BaseFragment.this.getHeader();
            }

            @Override
            public final String getScenario() {
                return BaseFragment.this.getCategory();
            }

            @Override
            public final String getLogTag() {
                return BaseFragment.this.tag;
            }
        };
    }

    // Hidden state of the fragment changed.
    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d(this.tag, "onHiddenChanged hidden:" + hidden);
        if (hidden) {
            // Lifecycle-driven events in this class pass null params; only a direct caller can
            // hand a Bundle to onHide.
            onHideToUser(null);
        } else {
            onVisibleToUser(null);
        }
    }

    // Fragment resumed; the first resume always counts as becoming visible.
    @Override
    public void onResume() {
        super.onResume();
        Logger.d(this.tag, "onResume isVisible:" + isVisibleToUser());
        if (!this.hasBeenVisible) {
            this.hasBeenVisible = true;
            onVisibleToUser(null);
        } else if (isVisibleToUser()) {
            onVisibleToUser(null);
        }
    }

    public boolean isVisibleToUser() {
        return isVisible();
    }

    // Fragment paused.
    @Override
    public final void onPause() {
        super.onPause();
        Logger.d(this.tag, "onPause isVisible:" + isVisibleToUser());
        // Hide is reported only for a visible fragment, so pausing a hidden fragment does not send
        // a second hide after onHiddenChanged.
        if (isVisibleToUser()) {
            onHideToUser(null);
        }
    }

    /**
     * Overrides that skip super keep the report helper from hearing about the show.
     */
    public void onVisibleToUser(Bundle params) {
        Logger.d(this.tag, "onVisibleToUser");
        this.visibilityHelper.onShow();
    }

    public void onHideToUser(Bundle params) {
        Logger.d(this.tag, "onHideToUser");
        this.visibilityHelper.onHide(params);
    }

    public final long getLoadTime() {
        return this.visibilityHelper.getStartTime();
    }

    public void bindTitle(TextView titleView) {
        FontUtils.resetTypeface(titleView);
        // setTextSize(float) uses scaled pixels, so this is 20 sp.
        titleView.setTextSize(20.0f);
        titleView.setTextColor(-1291845632);
        titleView.setText(getTitle());
    }

    public abstract String getCategory();

    public abstract String getHeader();

    public abstract String getTitle();
}
