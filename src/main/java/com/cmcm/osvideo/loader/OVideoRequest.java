/*
 * Fetches one video over Volley and keeps the last good copy in DiskCache under the request's
 * cacheKey. parseNetworkResponse turns a 2xx JSON body whose ret is 0 into an OVideo built from
 * the first element of "data", and writes that video to the cache. When no video comes back, it
 * reads the cached copy instead. deliverError also consults that cache, so a failed request still
 * reaches the listener's onSuccess when a cached OVideo exists; only without one does onError
 * fire.
 */
package com.cmcm.osvideo.loader;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cmcm.osvideo.loader.bean.OVideo;
import com.cmcm.osvideo.utilities.ThreadUtils;
import com.android.volley.NetworkResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for a single video, parsed from the first entry of the response data.
 * Falls back to the cached copy when the response holds no video.
 */
public final class OVideoRequest extends ORequest<OVideo> {

    public OVideoRequest(String url, String key, RequestType type) {
        super(Method.DEPRECATED_GET_OR_POST, url, null);
        // Lets Volley keep the HTTP response in its own cache. The cacheKey set next is a separate
        // key, used for DiskCache by both parseNetworkResponse and deliverError.
        setShouldCache(true);
        cacheKey = key;
        setRequestType(type);
    }

    @Override
    protected final Response<OVideo> parseNetworkResponse(NetworkResponse response) {
        if (response.statusCode < 200 || response.statusCode > 299) {
            return Response.error(new VolleyError("Error while request, statusCode " + response.statusCode));
        }

        // Decodes with the platform default charset; the empty check below catches a zero-length
        // body.
        String jsonString = new String(response.data);
        if (TextUtils.isEmpty(jsonString)) {
            return Response.error(new VolleyError("Error parsing result, jsonString is empty"));
        }

        OVideo result = null;

        try {
            JSONObject json = new JSONObject(jsonString);

            // A missing ret defaults to -1, so only an explicit 0 passes.
            int retCode = json.optInt("ret", -1);
            if (retCode != 0) {
                return Response.error(new VolleyError("Server data ret:" + retCode + " msg:%s" + json.optString("msg")));
            }

            JSONArray instances = json.optJSONArray("data");
            if (instances != null && instances.length() > 0) {
                result = OVideo.parse(instances.getJSONObject(0), null);
            }
            // The cache is overwritten only with a freshly parsed video. An empty or unparseable
            // data array leaves the old entry in place and falls back to it.
            if (result != null) {
                DiskCache.getInstance().write(cacheKey, result);
            } else {
                Object object = DiskCache.getInstance().read(cacheKey);
                if (object instanceof OVideo) {
                    result = (OVideo) object;
                }
            }
        } catch (JSONException je) {
            return Response.error(new VolleyError(je));
        }

        if (result == null) {
            return Response.error(new VolleyError("data is null"));
        } else {
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    @Override
    public final void deliverError(final VolleyError error) {
        Object object = DiskCache.getInstance().read(cacheKey);
        // Volley calls this for each error Response returned above as well as for network
        // failures, so a cached OVideo turns any of them into a success. With no listener set,
        // nothing is delivered.
        if (object != null && object instanceof OVideo) {
            if (listener != null) {
                ThreadUtils.post(0, new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(OVideoRequest.this, (OVideo) object);
                    }
                });
            }
        } else {
            if (listener != null) {
                ThreadUtils.post(0, new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(OVideoRequest.this, error);
                    }
                });
            }
        }
    }
}
