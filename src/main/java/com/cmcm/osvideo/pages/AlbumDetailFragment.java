/*
 * Shows one album's videos as a VideoListFragment page. onCreate reads the upack string and the
 * serialized OAlbum from the arguments. onPrepareList hands the album to the shared videoList, and
 * onCreateView sets that list's recycler mode to NONE. The page names itself through getHeader and
 * getTitle, and it tags the Bundle it passes up when it is hidden.
 */
package com.cmcm.osvideo.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.osvideo.loader.bean.OAlbum;
import com.cmcm.recyclelibrary.manager.RecyclerMode;

public final class AlbumDetailFragment extends VideoListFragment {
    private String   upack;
    private OAlbum   album;

    /**
     * When getArguments() gives no Bundle, upack and album stay null, and getHeader and getTitle
     * then return null.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            upack = arguments.getString("KEY_UPACK");
            album = (OAlbum) arguments.getSerializable("KEY_ALBUM");
        }
    }

    @Override
    protected final void onPrepareList() {
        super.onPrepareList();
        videoList.setAlbum(album);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // This is set after super.onCreateView, so it overrides any mode chosen there.
        videoList.setRecyclerMode(RecyclerMode.NONE);
        return videoList;
    }

    @Override
    public final String getCategory() {
        return "0x00ff0404";
    }

    @Override
    public final String getHeader() {
        return upack;
    }

    @Override
    public final String getTitle() {
        return album != null ? album.getTitle() : null;
    }

    @Override
    public final void onHideToUser(Bundle arguments) {
        // A null Bundle is replaced, so the superclass always receives one with "from" set to
        // ALBUM_DETAIL. A Bundle passed in by the caller is changed in place.
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putString("from", "ALBUM_DETAIL");
        super.onHideToUser(arguments);
    }

}
