/*
 * Runs each dispatched ORequest as a RequestTask on a shared executor and decides whether a cached
 * reply can stand in for a network call. serveFromCache reads the request's cache key from
 * DiskCache and rejects empty or expired video and album data. It posts a usable cached object to
 * the listener on ThreadUtils queue 0. A preloader holds a one-shot read of the cached home feed,
 * which takePreloadedData hands over once.
 */
package com.cmcm.osvideo.loader;

import com.cmcm.osvideo.loader.bean.OAlbumData;
import com.cmcm.osvideo.loader.bean.OVideoData;
import com.cmcm.osvideo.utilities.Logger;
import com.cmcm.osvideo.utilities.ThreadUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestDispatcher {
    /**
     * With an unbounded queue, ThreadPoolExecutor adds threads beyond the core size only when the
     * queue is full. Tasks therefore run one at a time on a single thread.
     */
    private static ExecutorService executor = new ThreadPoolExecutor(
            1,   // corePoolSize
            2,       // maximumPoolSize
            0L, TimeUnit.MILLISECONDS, // keepAliveTime
            new LinkedBlockingQueue<Runnable>(), //workQueue
            new NamedThreadFactory(), // threadFactory
            new RejectedExecutionHandler() {
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                    // 被拒绝的任务直接丢弃
                }
            }
    );

    private static FileCachePreloader preloader = new FileCachePreloader(RequestBuilder.cacheKey(null, "0x001d0101"));

    /**
     * 分发请求
     */
    public static <T> void dispatch(ORequest<T> request) {
        executor.execute(new RequestTask(request));
    }

    /**
     * Returns true when the request needs no network call: either there is no listener to deliver
     * to, or a usable cached reply was posted to it. Returns false on a cache miss, on empty or
     * expired data, or on any exception while reading.
     */
    static <T> boolean serveFromCache(ORequest<T> request) {
        boolean consumed = false;
        ResponseListener<T> listener = request.getListener();
        if (listener == null) {
            return true;
        }

        try {
            Object responseData = DiskCache.getInstance().read(request.getCacheKey());
            if (responseData == null) {
                return false;
            }
            if (responseData instanceof OVideoData) {
                OVideoData videoData = (OVideoData) responseData;
                if (videoData.getVideoList() == null || videoData.getVideoList().size() == 0) {
                    return false;
                }

                if (isExpired(videoData)) {
                    return false;
                }

                // The cached data's last update time is added to the request, so a network fetch
                // that follows carries it.
                request.addExtraParam("lastupdatetime", videoData.getLastupdatetime());
            } else if (responseData instanceof OAlbumData) {
                final OAlbumData albumData = (OAlbumData) responseData;
                if (albumData.getData() == null || albumData.getData().size() == 0) {
                    return false;
                }
                //超过ttl则缓存无效
                if ((albumData.getSTime() + albumData.getTtl()) * 1000L < System.currentTimeMillis()) {
                    return false;
                }
            }

            // Cached types other than video and album data are delivered with no emptiness or age
            // check. The listener runs later on ThreadUtils queue 0, not on the executor thread.
            ThreadUtils.post(0, new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(request, (T) responseData);
                }
            });
            consumed = true;
        } catch (Exception e) {
            Logger.e(RequestDispatcher.class.getSimpleName(), "Exception", e);
        }
        return consumed;
    }

    /**
     * sTime and ttl are in seconds and compared in milliseconds: with sTime 100 and ttl 50, data
     * expires once the clock passes 150,000 ms.
     */
    private static boolean isExpired(OVideoData videoData) {
        return (videoData.getSTime() + videoData.getTtl()) * 1000L < System.currentTimeMillis();
    }

    /**
     * Applies the same tests as the video branch of serveFromCache, but anything that is not
     * OVideoData, including null, is invalid.
     */
    public static boolean isCacheValid(Object cache) {
        boolean result = false;
        if (cache != null && cache instanceof OVideoData) {
            OVideoData videoData = (OVideoData) cache;
            if (videoData.getVideoList() != null
                    && videoData.getVideoList().size() != 0
                    && !isExpired(videoData)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Starts the one-shot read of the cached home feed, which takePreloadedData hands over; the
     * application calls it at start-up.
     */
    public static void startPreload() {
        if (preloader != null) {
            preloader.startPreload();
        }
    }

    /**
     * The preloader is cleared after the first call, so later calls return null and startPreload
     * does nothing. consume's result is cast to OVideoData.
     */
    public static OVideoData takePreloadedData() {
        if(preloader == null) {
            return null;
        }
        OVideoData data = (OVideoData) preloader.consume();
        preloader = null;
        return data;
    }
}
