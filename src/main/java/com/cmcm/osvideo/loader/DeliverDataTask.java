/*
 * Runs on ThreadUtils queue 0 after ReadCacheTask has read the disk cache, and decides whether the
 * preloader keeps the data. The data is accepted only if RequestDispatcher.isCacheValid approves
 * it and consume() has not yet cleared acceptingData. Accepted data moves the preloader to
 * Finished and starts thumbnail loads for the first items.
 */
package com.cmcm.osvideo.loader;

import com.cmcm.osvideo.loader.bean.OAlbum;
import com.cmcm.osvideo.loader.bean.OVideo;
import com.cmcm.osvideo.loader.bean.OVideoData;
import com.cmcm.osvideo.utilities.Logger;
import com.cmcm.osvideo.utilities.ThreadUtils;

import java.io.Serializable;
import java.util.List;

final class DeliverDataTask implements Runnable {
    @Override
    public final void run() {
        // acceptingData is cleared by FileCachePreloader.consume(), so data read after the
        // consumer has asked is dropped.
        boolean isPreloadSucceeded = RequestDispatcher.isCacheValid(data) && preloader.acceptingData;
        if (isPreloadSucceeded) {
            //设置Data
            preloader.preloadedData = data;
            preloader.loadStatus = LoadStatus.Finished;

            List<Serializable> videoList = ((OVideoData)preloader.preloadedData).getVideoList();
            // At most two items get a thumbnail load: a list of 5 loads items 0 and 1, and a list
            // of 1 loads only item 0.
            for (int i = 0; i < Math.min(2, videoList.size()); i++) {
                // Get URL
                String url = null;
                Object o = videoList.get(i);
                // An OVideo uses its thumbnail, and an OAlbum uses its first image when the image
                // list is non-empty. Any other item type is skipped.
                if (o instanceof OVideo) {
                    url = ((OVideo)o).getThumbnail();
                } else if (o instanceof OAlbum
                        && ((OAlbum) o).getImageList() != null
                        && !((OAlbum) o).getImageList().isEmpty()) {
                    url = ((OAlbum) o).getImageList().get(0);
                }
                if (url != null) {
                    ThreadUtils.post(0, new LoadThumbnailTask(preloader, url));
                }
            }
        } else {

            // On this path preloadedData and loadStatus are left as they were.
            Logger.log(FileCachePreloader.TAG, "Drop preloaded data, finish too late");
        }
    }

    /**
     * Construct
     * */
    DeliverDataTask(FileCachePreloader preloader, Object data) {
        this.preloader = preloader;
        this.data = data;
    }

    /**
     * 预读成功的数据
     * */
    private Object data;

    /**
     * 所属的预读器
     * */
    private FileCachePreloader preloader;
}
