/*
 * Base for pages that show a VideoListView. onCreateView inflates the list with the common header,
 * sets its tag and scenario from getCategory, then loads data: subclasses either supply local data
 * through loadLocalData or prepare the list in onPrepareList before a refresh. Visibility
 * callbacks forward show and hide to the list, and isVisibleToUser reports false while the player
 * is full screen.
 */
package com.cmcm.osvideo.pages;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.cmcm.osvideo.BaseFragment;
import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.R;
import com.cmcm.osvideo.videolist.VideoListView;
import com.cmcm.recyclelibrary.RefreshRecyclerView;

import java.util.ArrayList;

public abstract class VideoListFragment extends BaseFragment
{
    /**
     * Null until onCreateView, so the lifecycle methods that use it assume the view exists.
     */
    protected VideoListView videoList = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        videoList = (VideoListView) inflater.inflate(R.layout.video_list, container, false);
        ((ViewStub) videoList.findViewById(R.id.common_coordinator_stub)).inflate();

        configureList();
        loadData();

        if (getActivity() != null)
        {
            ((OSVideoActivity) getActivity()).setupToolbar(
                    this,
                    (Toolbar) videoList.findViewById(R.id.os_toolbar));
        }

        return videoList;
    }

    final protected void configureList()
    {
        videoList.setFragmentTag(tag);
        videoList.setScenario(getCategory());
    }

    final protected void loadData()
    {
        // When local data was loaded, the network refresh is skipped entirely and onPrepareList is
        // not called.
        if (!loadLocalData())
        {
            onPrepareList();
            videoList.refreshData();
        }
    }

    protected void onPrepareList()
    {

    }

    protected boolean loadLocalData()
    {
        return false;
    }

    final public void refreshList()
    {
        ((RefreshRecyclerView) videoList.findViewById(R.id.recyclerView)).onRefreshComplete();
    }

    @Override
    public void onVisibleToUser(Bundle trackingInfo)
    {
        super.onVisibleToUser(trackingInfo);
        videoList.onShow();
    }

    @Override
    public void onHideToUser(Bundle trackingInfo)
    {
        super.onHideToUser(trackingInfo);
        ((OSVideoActivity) getActivity()).getPlayerController().onPageHidden(getContext());
        // The list gets whole seconds since getLoadTime: 90500 ms elapsed becomes 90 after integer
        // division.
        videoList.onHide((int) ((System.currentTimeMillis() - getLoadTime()) / 1000L));
    }

    @Override
    final public void onResume()
    {
        super.onResume();
        // Every row is rebound on each resume.
        videoList.getAdapter().notifyDataSetChanged();
    }

    public static boolean isCacheable()
    {
        return true;
    }

    // //////////////////////////////////////////////////////////////////////////////////
    //  Exposing methods
    // //////////////////////////////////////////////////////////////////////////////////

    final protected void addVideos(final ArrayList videos, final String uPack, final boolean resetData)
    {
        videoList.addItems(videos, uPack, resetData);
    }

    final public VideoListView getVideoList()
    {
        return videoList;
    }

    @Override
    final public boolean isVisibleToUser()
    {
        // While the player controller is full screen the page counts as not visible, whatever the
        // base class reports.
        if (getContext() instanceof OSVideoActivity
                && ((OSVideoActivity) getContext()).getPlayerController().isFullScreen())
        {
            return false;
        }
        else
        {
            return super.isVisibleToUser();
        }
    }
}
