/*
 * Parses video-list responses into OVideoData and keeps a disk copy under the request's cache key,
 * merging each page into it by request type. parseNetworkResponse checks the status, the body and
 * the server's ret, then may clear the cache, updates it and picks what the listener gets. That is
 * usually the fresh page, but a short initial page is delivered already merged with the stored
 * list. deliverError lets initial and always-network loads answer from the disk copy when the
 * network fails.
 */
package com.cmcm.osvideo.loader;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cmcm.osvideo.loader.bean.OVideoData;
import com.cmcm.osvideo.utilities.ThreadUtils;
import com.android.volley.NetworkResponse;

import java.util.ArrayList;

import org.json.JSONException;

public final class VideoRequest extends ORequest<OVideoData> {
    /**
     * Set by RequestBuilder for album requests; it is passed to OVideoData.parse and, when
     * non-empty, makes an initial load replace the cache instead of merging.
     */
    private String contentId;

    /**
     * Read only in the initial-load test below, where a non-empty value also forces replacement.
     */
    private String pageToken;

    VideoRequest(String url, String key, ORequest.RequestType requestType) {
        super(Method.DEPRECATED_GET_OR_POST, url, null);
        setShouldCache(true);
        setRequestType(requestType);
        cacheKey = key;
    }

    public final void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public final void setPageToken(String pageToken) {
        this.pageToken = pageToken;
    }

    @Override
    protected final Response<OVideoData> parseNetworkResponse(NetworkResponse response) {
        Response<OVideoData> result;
        if (response.statusCode >= 200 && response.statusCode <= 299) {
            // The body is decoded with the platform default charset.
            String jsonString = new String(response.data);
            if (TextUtils.isEmpty(jsonString))
                result = Response.error(new VolleyError("Error parsing result, jsonString is empty"));
            else {
                OVideoData videoData;
                try {
                    videoData = OVideoData.parse(jsonString, contentId);
                    if (videoData == null || videoData.getRet() != 0)
                        return Response.error(new VolleyError("Server data msg " + (videoData == null ? "result is NULL" : videoData.getMsg())));
                } catch (JSONException exception) {
                    return Response.error(new VolleyError(exception));
                }

                // The cache is cleared only when reset is set and a full page of at least 10 came
                // back; a reset with a shorter page keeps the old list.
                if (videoData.getReset() == 1 && videoData.getCount() >= 10)
                    DiskCache.getInstance().remove(cacheKey);
                OVideoData resultData = videoData;
                if (videoData != null) {
                    switch (getRequestType()) {
                        case TYPE_ALWAYS_REQUEST_NET_WORK:
                        case TYPE_INIT:
                            // Example: an initial load with no content id or page token and a
                            // count of 10 overwrites the cache, while an empty page with a content
                            // id writes nothing but still delivers the empty page.
                            if (!TextUtils.isEmpty(contentId) || !TextUtils.isEmpty(pageToken) || videoData.getCount() >= 10) {
                                if (videoData.getCount() > 0) {
                                    DiskCache.getInstance().write(cacheKey, videoData);
                                }
                                break;
                            }
                            // a short first page is merged in front of the cached list, which is delivered instead
                            OVideoData videoDataRs = (OVideoData) DiskCache.getInstance().read(cacheKey);
                            if (videoDataRs == null)
                                videoDataRs = new OVideoData();
                            if (videoDataRs.getVideoList() == null)
                                videoDataRs.setVideoList(new ArrayList<>());
                            if (videoData.getCount() > 0) {
                                videoDataRs.getVideoList().addAll(0, videoData.getVideoList());

                                videoDataRs.setSTime(videoData.getSTime());
                                videoDataRs.setTtl(videoData.getTtl());
                                videoDataRs.setUPack(videoData.getUPack());
                                DiskCache.getInstance().write(cacheKey, videoDataRs);
                            }
                            resultData = videoDataRs;
                            break;
                        case TYPE_PULL_NEW:
                            // Prepends the same way as the short initial case, but the listener
                            // still gets only the new page.
                            OVideoData cachedData = (OVideoData) DiskCache.getInstance().read(cacheKey);
                            if (cachedData == null)
                                cachedData = new OVideoData();
                            if (cachedData.getVideoList() == null)
                                cachedData.setVideoList(new ArrayList<>());
                            if (videoData.getCount() > 0) {
                                cachedData.getVideoList().addAll(0, videoData.getVideoList());

                                cachedData.setSTime(videoData.getSTime());
                                cachedData.setTtl(videoData.getTtl());
                                cachedData.setUPack(videoData.getUPack());
                                DiskCache.getInstance().write(cacheKey, cachedData);
                            }
                            break;
                        case TYPE_PULL_MORE:
                            OVideoData cachedMoreData = (OVideoData) DiskCache.getInstance().read(cacheKey);
                            if (cachedMoreData == null)
                                cachedMoreData = new OVideoData();
                            if (cachedMoreData.getVideoList() == null)
                                cachedMoreData.setVideoList(new ArrayList<>());
                            // Appended and written even when the page is empty, without touching
                            // sTime, ttl or uPack.
                            cachedMoreData.getVideoList().addAll(videoData.getVideoList());
                            DiskCache.getInstance().write(cacheKey, cachedMoreData);
                            break;
                        case TYPE_PRELOAD:
                            DiskCache.getInstance().write(cacheKey, videoData);
                            break;
                    }
                }

                // The response's cache headers go with the success so Volley can store the entry.
                result = Response.success(resultData, HttpHeaderParser.parseCacheHeaders(response));
            }
        } else
            result = Response.error(new VolleyError("Error while request, statusCode " + response.statusCode));
        return result;
    }

    @Override
    public final void deliverError(final VolleyError error) {
        // on a failed first load, fall back to the cached video data if present
        if (requestType == ORequest.RequestType.TYPE_INIT || requestType == ORequest.RequestType.TYPE_ALWAYS_REQUEST_NET_WORK) {
            // A cache hit of the right type becomes onSuccess and the original error is dropped.
            final Object object = DiskCache.getInstance().read(cacheKey);
            if (object != null && object instanceof OVideoData) {
                if (listener != null)
                    ThreadUtils.post(0, new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(VideoRequest.this, (OVideoData) object);
                        }
                    });
                return;
            }
        }

        if (listener != null)
            ThreadUtils.post(0, new Runnable() {
                @Override
                public void run() {
                    listener.onError(VideoRequest.this, error);
                }
            });
    }
}
