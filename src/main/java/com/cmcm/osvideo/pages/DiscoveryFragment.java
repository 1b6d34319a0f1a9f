/*
 * Hosts the discovery page, whose content is driven by a DiscoveryPresenter built over the
 * inflated DiscoveryView. onCreateView creates the presenter. onActivityCreated shows the loading
 * view, hides the content and empty views, and registers a DiscoveryLayoutListener to position the
 * loading view once sizes are known. setTitle stores the header title and swaps the loading view
 * for the content. onVisibleToUser and onHideToUser resume and pause the presenter.
 */
package com.cmcm.osvideo.pages;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.osvideo.BaseFragment;
import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.R;
import com.cmcm.osvideo.discovery.DiscoveryPresenter;
import com.cmcm.osvideo.view.DiscoveryView;

public final class DiscoveryFragment extends BaseFragment {

    private String          title     = null;
    /**
     * Created in onCreateView. The visibility callbacks call it without a null check, so they
     * depend on the view having been created first.
     */
    private DiscoveryPresenter presenter = null;

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        final View loadingView = getView().findViewById(R.id.oloading_view);
        final View appbar = getView().findViewById(R.id.discovery_appbar_layout);
        loadingView.setVisibility(View.VISIBLE);

        // The listener removes itself after its first run with a view present, so the loading view
        // is positioned only once.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new DiscoveryLayoutListener(this, loadingView, appbar));
        // INVISIBLE keeps the content's space in the layout, while GONE takes the empty view out
        // of it.
        getView().findViewById(R.id.discovery_content).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.empty_view).setVisibility(View.GONE);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final DiscoveryView view = (DiscoveryView) inflater.inflate(R.layout.discovery_content, container, false);

        presenter = new DiscoveryPresenter(this, view);

        // The toolbar is set up only when getActivity() is non-null, and the cast requires it to be
        // an OSVideoActivity.
        if (getActivity() != null) {
            ((OSVideoActivity) getActivity()).setupToolbar(this, (Toolbar) view.findViewById(R.id.os_toolbar));
        }

        return view;
    }

    @Override
    public final void onVisibleToUser(Bundle params) {
        super.onVisibleToUser(params);
        presenter.resumeView();
    }

    @Override
    public final void onHideToUser(Bundle bundle) {
        super.onHideToUser(bundle);

        presenter.pauseView();
    }

    @Override
    public final String getCategory() {
        return "0x00000401";
    }

    @Override
    public final String getHeader() {
        // Null until setTitle has run while a view was attached.
        return title;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.discovery);
    }

    /**
     * When getView() is null this does nothing, not even store the title, so getHeader keeps
     * returning the old value.
     */
    public final void setTitle(String title) {
        if (getView() != null) {
            this.title = title;
            getView().findViewById(R.id.oloading_view).setVisibility(View.GONE);
            getView().findViewById(R.id.empty_view).setVisibility(View.GONE);
            getView().findViewById(R.id.discovery_content).setVisibility(View.VISIBLE);
        }
    }
}
