/*
 * Keeps the videos the user has liked as a list of OVideo, saved whole under the like key in
 * DiskCache. likedVideos is shared under likeLock and loaded lazily, falling back to an empty
 * list. Each change posts a save to ThreadUtils queue 1, which writes the list and then drops it
 * from memory, so the next access reads it back from disk. Videos are matched by content id.
 */
package com.cmcm.osvideo.loader;

import com.cmcm.osvideo.loader.bean.OVideo;
import com.cmcm.osvideo.utilities.ThreadUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LikeCache {

    static List<OVideo> likedVideos = null;
    static Object likeLock = new Object();


    public static void preloadLikeCache() {
        ThreadUtils.post(1, new Runnable() {
            @Override
            public void run() {
                loadLikeCache();
            }
        });
    }

    private static void saveLikeCache() {
        ThreadUtils.post(1, new Runnable() {
            @Override
            public void run() {
                synchronized (likeLock) {
                    DiskCache.getInstance().write(DiskCache.KEY_LIKE_CACHE, likedVideos);
                    // Clearing the field forces the next call to reload the list just written.
                    likedVideos = null;
                }
            }
        });
    }

    static void loadLikeCache() {
        synchronized (likeLock) {
            if (likedVideos == null) {
                likedVideos = (List<OVideo>) DiskCache.getInstance().read(DiskCache.KEY_LIKE_CACHE);
            }

            if (likedVideos == null) {
                likedVideos = new ArrayList<>();
            }
        }
    }

    public static void addLike(OVideo video) {
        if (video != null) {
            synchronized (likeLock) {
                if (likedVideos == null) {
                    loadLikeCache();
                }
                // There is no check for an existing entry, so adding the same video twice stores
                // it twice.
                likedVideos.add(video);
            }
            saveLikeCache();
        }
    }

    public static void removeLike(OVideo video) {
        synchronized (likeLock) {
            if (likedVideos == null) {
                loadLikeCache();
            }

            Iterator<OVideo> iterator = likedVideos.iterator();
            while (iterator.hasNext()) {
                OVideo v = iterator.next();
                if (v != null && v.getContentId() != null && v.getContentId().equals(video.getContentId())) {
                    // Removes only the first match. The loop stops right after, before the
                    // iterator is used again on the changed list. Nothing is saved when no entry
                    // matches.
                    likedVideos.remove(v);
                    saveLikeCache();
                    break;
                }
            }
        }
    }

    public static List<OVideo> getLikes() {
        synchronized (likeLock) {
            if (likedVideos == null) {
                loadLikeCache();
            }
            // Returns the shared list itself, not a copy, so changes made by the caller alter the
            // cached likes.
            return likedVideos;
        }
    }

    public static boolean isLiked(OVideo video) {
        synchronized (likeLock) {
            if (likedVideos == null) {
                loadLikeCache();
            }
            for (OVideo item : likedVideos) {
                // Entries with a null content id never match.
                if (item.getContentId() != null && item.getContentId().equals(video.getContentId())) {
                    return true;
                }
            }
            return false;
        }
    }

}
