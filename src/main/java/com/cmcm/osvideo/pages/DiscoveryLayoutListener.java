/*
 * Positions the discovery loading view once, after the fragment's view has been laid out and has
 * real sizes, by translating it within the space below the app bar.
 */
package com.cmcm.osvideo.pages;

import android.view.View;
import android.view.ViewTreeObserver;

import com.cmcm.osvideo.utilities.CommonUtils;

final class DiscoveryLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private DiscoveryFragment discovery;
    private View                        loadingView;
    private View                        appBarLayout;

    DiscoveryLayoutListener(final DiscoveryFragment discovery, final View loadingView, final View appBar) {
        super();
        this.discovery = discovery;
        this.loadingView = loadingView;
        this.appBarLayout = appBar;
    }

    @Override
    public final void onGlobalLayout() {
        // While the fragment's view is null, the listener stays registered and tries again on the
        // next layout pass.
        if (discovery.getView() != null) {
            CommonUtils.removeGlobalLayoutListener(discovery.getView(), this);
            // This uses integer division. For example, a root 1080 px wide and a loading view 200
            // px wide give translationX (1080 - 200) / 2 = 440.
            loadingView.setTranslationX((discovery.getView().getWidth() - loadingView.getWidth()) / 2);
            loadingView.setTranslationY((discovery.getView().getHeight() + appBarLayout.getBottom() - loadingView.getHeight())/ 2);
        }
    }
};
