/*
 * ViewPager for discovery albums that owns its AlbumPagerAdapter, created when inflation finishes,
 * and keeps a CustomIndicatorLayout in step with it. loadAlbums passes new album data to the
 * adapter for initial or network requests, resizes the indicator and refreshes the pager. When
 * there is nothing to show, it hides the parent container instead.
 */
package com.cmcm.osvideo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.osvideo.loader.ORequest;
import com.cmcm.osvideo.loader.bean.OAlbumData;
import com.cmcm.osvideo.utilities.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DiscoveryAlbumViewPager extends ViewPager {

    AlbumPagerAdapter adapter;
    CustomIndicatorLayout indicatorLayout;
    String uPack;

    String moduleId = "0x00000401";
    ArrayList<Serializable> items = new ArrayList<>();

    public DiscoveryAlbumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The adapter exists only after inflation, so loadAlbums and hideIfEmpty must not run
        // before this.
        adapter = new AlbumPagerAdapter(this);
        setAdapter(adapter);
    }

    public void setIndicatorLayout(CustomIndicatorLayout indicatorLayout) {
        this.indicatorLayout = indicatorLayout;
    }

    public final void loadAlbums(final ORequest request, OAlbumData data) {
        uPack = data.getUPack();
        final List<Serializable> albums = data.getData();
        // Empty or missing data leaves the adapter as it was. The container is hidden only if the
        // adapter also has no pages, so albums shown earlier stay on screen.
        if (albums == null || albums.size() == 0) {
            hideIfEmpty();
            return;
        }
        // The Runnable is run directly, so its body executes on the calling thread before
        // loadAlbums returns.
        new Runnable() {
            @Override
            public void run() {
                Logger.log("DiscoveryAlbumViewPager", "videos.size = " + albums.size());
                // Only the two listed request types replace the adapter's albums. For any other
                // type, the indicator count and the refresh still run on the existing data.
                switch (request.getRequestType()) {
                    case TYPE_ALWAYS_REQUEST_NET_WORK:
                    case TYPE_INIT:
                        adapter.refreshAlbums((ArrayList<Serializable>) albums, uPack, true, request);
                        break;
                }
                if (indicatorLayout != null) {
                    indicatorLayout.setCount(adapter.getCount());
                }

                adapter.notifyDataSetChanged();
            }
        }.run();
    }

    public final void hideIfEmpty() {
        if (adapter.getCount() == 0) {
            ((View) getParent()).setVisibility(GONE);
        }
    }

    public final void setIndicatorFocus(int position) {
        if (indicatorLayout != null) {
            indicatorLayout.setFocus(position);
        }
    }

}
