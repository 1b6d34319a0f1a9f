/*
 * Home feed page: a VideoListFragment that first tries data preloaded by RequestDispatcher and
 * otherwise lets the base class fetch the list. Its title is styled with the app font and main
 * color.
 */
package com.cmcm.osvideo.pages;

import android.widget.TextView;

import com.cmcm.osvideo.R;
import com.cmcm.osvideo.loader.bean.OVideoData;
import com.cmcm.osvideo.loader.RequestDispatcher;
import com.cmcm.osvideo.utilities.FontUtils;

import java.util.ArrayList;

public final class HomeFragment extends VideoListFragment
{
    public static boolean dataLoaded = false;

    @Override
    protected final boolean loadLocalData()
    {
        // Use preloaded data when it is available.
        final OVideoData preloadedData = RequestDispatcher.takePreloadedData();
        // Returning true makes loadData in the base class skip onPrepareList and the network
        // refresh. The true passed to addItems is the reset flag, so the list starts from the
        // preloaded items.
        if (preloadedData != null)
        {
            videoList.addItems((ArrayList) preloadedData.getVideoList(),
                    preloadedData.getUPack(), true);
            videoList.updateToolbarLayout();
            return true;
        }
        return false;
    }

    @Override
    public final String getCategory()
    {
        return "0x001d0101";
    }

    @Override
    public final String getHeader()
    {
        return videoList != null ? videoList.getUPack() : null;
    }

    @Override
    public final String getTitle()
    {
        return getString(R.string.app_name);
    }

    @Override
    public final void bindTitle(final TextView title)
    {
        FontUtils.applyTypeface(title);
        title.setTextSize(29F);
        title.setTextColor(getResources().getColor(R.color.main_color));
        title.setText(R.string.app_name);
    }
}
