/*
 * A VideoListFragment page whose header is the upack string reported by videoList, and whose title
 * comes from the followed string resource.
 */
package com.cmcm.osvideo.pages;

import com.cmcm.osvideo.R;
import com.cmcm.osvideo.videolist.VideoListAdapter;

public final class FollowedFragment extends VideoListFragment {

    @Override
    public final String getCategory() {
        return "0x00141414";
    }

    @Override
    public final String getHeader() {
        return videoList != null ? videoList.getUPack() : null;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.followed);
    }

    public final void refreshIfEmpty() {
        final VideoListAdapter adapter = videoList.getAdapter();
        // Refreshes only when an adapter exists and holds a non-null, empty item list. A null
        // adapter or a null item list does nothing.
        if (adapter != null && adapter.getItems() != null && adapter.getItems().size() == 0) {
            videoList.refreshData();
        }
    }

}
