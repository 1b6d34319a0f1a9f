/*
 * Parses album-list responses into OAlbumData and keeps a disk copy under the request's cache key,
 * merging each response into that copy according to the request type. parseNetworkResponse runs
 * first: a 2xx body with ret 0 updates DiskCache and becomes a success carrying the response's
 * cache headers, and anything else becomes a VolleyError. deliverError then lets initial and
 * always-network loads fall back to the disk copy, so the listener sees onSuccess with stored data
 * instead of onError when a copy exists.
 */
package com.cmcm.osvideo.loader;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cmcm.osvideo.loader.bean.OAlbumData;
import com.cmcm.osvideo.utilities.ThreadUtils;
import com.android.volley.NetworkResponse;

import java.util.ArrayList;

public final class AlbumRequest extends ORequest<OAlbumData> {
    /**
     * The key comes from RequestBuilder.cacheKey and names the DiskCache entry that every branch
     * below reads and writes; the request type picks the merge rule.
     */
    AlbumRequest(String url, String key, ORequest.RequestType requestType) {
        super(Method.DEPRECATED_GET_OR_POST, url, null);
        setShouldCache(true);
        setRequestType(requestType);
        cacheKey = key;
    }

    @Override
    protected final Response<OAlbumData> parseNetworkResponse(NetworkResponse response) {
        Response<OAlbumData> result;
        if (response.statusCode >= 200 && response.statusCode <= 299) {
            // The body is decoded with the platform default charset.
            String jsonString = new String(response.data);
            if (TextUtils.isEmpty(jsonString))
                result = Response.error(new VolleyError("Error parsing result, jsonString is empty"));
            else {
                OAlbumData albumData = OAlbumData.parse(jsonString);
                if (albumData == null || albumData.getRet() != 0)
                    result = Response.error(new VolleyError("Server data msg " + (albumData == null ? "result is NULL" : albumData.getMsg())));
                else {
                    // A reset drops the stored copy before the switch, so a pull-new with reset
                    // starts from an empty list and ends up holding only this response's items.
                    if (albumData.getReset() == 1)
                        DiskCache.getInstance().remove(cacheKey);

                    if (albumData != null) {
                        switch (getRequestType()) {
                            case TYPE_INIT:
                                DiskCache.getInstance().write(cacheKey, albumData);
                                break;
                            case TYPE_PULL_NEW:
                                // New items go in front of the cached list; for example 10 cached
                                // items plus a count of 5 store 15 items with the new 5 first. A
                                // count of 0 writes nothing, and sTime, ttl and uPack are taken
                                // from the newest response only.
                                OAlbumData cachedData = (OAlbumData) DiskCache.getInstance().read(cacheKey);
                                if (cachedData == null)
                                    cachedData = new OAlbumData();
                                if (cachedData.getData() == null)
                                    cachedData.setData(new ArrayList<>());
                                if (albumData.getCount() > 0) {
                                    cachedData.getData().addAll(0, albumData.getData());

                                    cachedData.setSTime(albumData.getSTime());
                                    cachedData.setTtl(albumData.getTtl());
                                    cachedData.setUPack(albumData.getUPack());
                                    DiskCache.getInstance().write(cacheKey, cachedData);
                                }
                                break;
                            case TYPE_PULL_MORE:
                                // Older items are appended at the end and written even when the
                                // page is empty; sTime, ttl and uPack of the stored copy stay as
                                // they were.
                                OAlbumData cachedMoreData = (OAlbumData) DiskCache.getInstance().read(cacheKey);
                                if (cachedMoreData == null)
                                    cachedMoreData = new OAlbumData();
                                if (cachedMoreData.getData() == null)
                                    cachedMoreData.setData(new ArrayList<>());
                                cachedMoreData.getData().addAll(albumData.getData());
                                DiskCache.getInstance().write(cacheKey, cachedMoreData);
                                break;
                            case TYPE_PRELOAD:
                                DiskCache.getInstance().write(cacheKey, albumData);
                                break;
                            case TYPE_ALWAYS_REQUEST_NET_WORK:
                                DiskCache.getInstance().write(cacheKey, albumData);
                                break;
                        }
                    }

                    // The listener receives only this response's page, not the merged cache.
                    result = Response.success(albumData, HttpHeaderParser.parseCacheHeaders(response));
                }
            }
        } else
            result = Response.error(new VolleyError("Error while request, statusCode " + response.statusCode));
        return result;
    }

    @Override
    public final void deliverError(final VolleyError error) {
        // on a failed first load, fall back to the cached album data if present
        if (requestType == ORequest.RequestType.TYPE_INIT || requestType == ORequest.RequestType.TYPE_ALWAYS_REQUEST_NET_WORK) {
            // Only these two types fall back; a failed pull or preload goes straight to onError.
            final Object object = DiskCache.getInstance().read(cacheKey);
            if (object != null && object instanceof OAlbumData) {
                if (listener != null)
                    ThreadUtils.post(0, new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(AlbumRequest.this, (OAlbumData) object);
                        }
                    });
                // Returning here means the error is never reported when cached data was found.
                return;
            }
        }

        if (listener != null)
            ThreadUtils.post(0, new Runnable() {
                @Override
                public void run() {
                    listener.onError(AlbumRequest.this, error);
                }
            });
    }
}
