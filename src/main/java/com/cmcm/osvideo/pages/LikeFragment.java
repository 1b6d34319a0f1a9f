/*
 * Shows the liked videos as a VideoListFragment page with recycler mode NONE. After the activity
 * is created, likes are read from LikeCache in one posted task and handed to a second posted task.
 * That task either adds them to the list or shows a centred empty message. The header is
 * videoList's upack string.
 */
package com.cmcm.osvideo.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.cmcm.osvideo.R;
import com.cmcm.osvideo.loader.LikeCache;
import com.cmcm.osvideo.utilities.CommonUtils;
import com.cmcm.osvideo.utilities.ThreadUtils;
import com.cmcm.recyclelibrary.manager.RecyclerMode;

import java.util.ArrayList;
import java.util.List;

public final class LikeFragment extends VideoListFragment {

    @Override
    public final String getCategory() {
        return "0x00ff0301";
    }

    @Override
    public final String getHeader() {
        return videoList != null ? videoList.getUPack() : null;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.like);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // This is set after super.onCreateView, so it overrides any mode chosen there.
        videoList.setRecyclerMode(RecyclerMode.NONE);
        return videoList;
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // LikeCache.getLikes runs in the task posted with 1. All view work happens in the task
        // posted with 0, which gets the list through the captured favorites.
        ThreadUtils.post(1, new Runnable() {
            @Override
            public void run() {
                final List favorites = LikeCache.getLikes();
                ThreadUtils.post(0, new Runnable() {
                    @Override
                    public void run() {
                        if (favorites != null && favorites.size() > 0) {
                            // Non-empty likes fill the list. The raw cast expects getLikes to
                            // return an ArrayList.
                            addVideos((ArrayList) favorites, "", true);
                        } else {
                            final TextView emptyView = (TextView) getView().findViewById(R.id.empty_view);
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText(R.string.like_no_like);
                            // The recycler view is hidden so that only the message shows on the
                            // page.
                            getView().findViewById(R.id.recyclerView).setVisibility(View.GONE);
                            emptyView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public final void onGlobalLayout() {
                                    // Removed on the first layout, so the message is positioned
                                    // only once.
                                    CommonUtils.removeGlobalLayoutListener(emptyView, this);
                                    final View appbar = getView().findViewById(R.id.os_appbar);
                                    emptyView.setTranslationX((getView().getWidth() - emptyView.getWidth()) / 2);
                                    // Same formula as DiscoveryLayoutListener, with integer
                                    // division. For example, a height of 1920, an app bar bottom
                                    // of 160 and a message height of 100 give (1920 + 160 - 100) /
                                    // 2 = 990.
                                    emptyView.setTranslationY((getView().getHeight() + appbar.getBottom() - emptyView.getHeight()) / 2);
                                }
                            });
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }
        });
    }
}
