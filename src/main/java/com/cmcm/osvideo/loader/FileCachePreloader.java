/*
 * Preloads the root data from a disk cache file once. startPreload posts ReadCacheTask on queue 1,
 * which reads the file and posts DeliverDataTask on queue 0, which stores the data and sets
 * Finished. consume() takes the data at most once and stops accepting later deliveries. loadStatus
 * moves NotStart → Loading → Finished → Consumed.
 */
package com.cmcm.osvideo.loader;

import com.cmcm.osvideo.utilities.Logger;
import com.cmcm.osvideo.utilities.ThreadUtils;

class FileCachePreloader {
    /**
     * 预读成功的数据
     */
    Object preloadedData;

    /**
     * 是否允许数据被接收
     */
    boolean acceptingData = true;
    /**
     * 预读根数据的缓存文件路径
     */
    String cachePath;
    /**
     * 当前预读状态
     * */
    LoadStatus loadStatus;



    public FileCachePreloader(String cachePath) {
        this.cachePath = cachePath;
        loadStatus = LoadStatus.NotStart;
    }

    /**
     * Returns null if nothing has arrived yet, and returns null again on a second call because the
     * field is cleared.
     */
    public final Object consume() {
        Object data = preloadedData;
        if (preloadedData != null) {
            preloadedData = null;
            loadStatus = LoadStatus.Consumed;

            Logger.log(TAG, "Use preloaded file cache data");
        } else {
            Logger.log(TAG, "Fail to use preloaded file cache data");
        }
        // This is cleared even when nothing was returned, so a read that finishes afterwards is
        // dropped instead of being stored.
        acceptingData = false;
        return data;
    }

    public final boolean startPreload() {
        // A preload runs only from NotStart with a non-null path. A second call finds Loading and
        // returns false without posting.
        boolean isNeedPre = LoadStatus.NotStart == loadStatus && cachePath != null;
        if (isNeedPre) {
            loadStatus = LoadStatus.Loading;
            
            ThreadUtils.post(1, new ReadCacheTask(this));
        }
        return isNeedPre;
    }



    static final String TAG = FileCachePreloader.class.getSimpleName();
}
