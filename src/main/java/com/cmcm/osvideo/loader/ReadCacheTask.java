/*
 * Runs on ThreadUtils queue 1, reads the preloader's cache file through DiskCache, and passes the
 * result, or null, to DeliverDataTask on queue 0.
 */
package com.cmcm.osvideo.loader;

import com.cmcm.osvideo.loader.bean.OVideoData;
import com.cmcm.osvideo.utilities.ThreadUtils;

final class ReadCacheTask implements Runnable {
    /** 预读FileCache */
    @Override
    public final void run() {
        Object data = DiskCache.getInstance().read(preloader.cachePath);
        // Anything that is not an OVideoData, including a null read, is passed on as null.
        data = data instanceof OVideoData ? data : null;

        ThreadUtils.post(0, new DeliverDataTask(preloader, data));
    }

    /**
     * Construct
     *
     */
    ReadCacheTask(FileCachePreloader preloader) {
        this.preloader = preloader;
    }

    /**
     * preloader
     * */
    private FileCachePreloader preloader;
}
