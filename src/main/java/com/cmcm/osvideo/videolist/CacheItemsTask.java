package com.cmcm.osvideo.videolist;

import com.cmcm.osvideo.loader.DiskCache;
import com.cmcm.osvideo.loader.bean.OAlbumData;
import com.cmcm.osvideo.loader.bean.OVideoData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Writes a list's items back over its cached copy, after the list dropped items from what the
 * server sent (forced items of the home feed, repeated albums), so the cached copy shown at the
 * next start holds the same items.
 */
final class CacheItemsTask implements Runnable {
    private final String key;
    private final ArrayList<Serializable> items;

    CacheItemsTask(String key, ArrayList<Serializable> items) {
        this.key = key;
        this.items = items;
    }

    @Override
    public void run() {
        if (key == null) {
            return;
        }
        // The rest of the cached object (uPack, times) is kept; only its items change.
        Object cached = DiskCache.getInstance().read(key);
        if (key.startsWith("album_list_data")) {
            OAlbumData data = cached instanceof OAlbumData ? (OAlbumData) cached : new OAlbumData();
            data.setData(items);
            DiskCache.getInstance().write(key, data);
        } else {
            OVideoData data = cached instanceof OVideoData ? (OVideoData) cached : new OVideoData();
            data.setVideoList(items);
            DiskCache.getInstance().write(key, data);
        }
    }
}
