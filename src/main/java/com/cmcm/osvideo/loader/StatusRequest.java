/*
 * Checks a reply only for success: a 2xx body is parsed into ApiResponse and passed on only when
 * its ret is 0.
 */
package com.cmcm.osvideo.loader;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class StatusRequest extends ORequest<ApiResponse> {

    StatusRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
    }

    @Override
    protected Response<ApiResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ApiResponse> ret;
        if (response.statusCode >= 200 && response.statusCode <= 299) {
            ApiResponse data = new ApiResponse(this, new String(response.data));
            if (data.returnCode == 0) {
                // No cache entry is given, so Volley stores nothing. A nonzero ret, including -1
                // for a body that is not valid JSON, becomes an error.
                ret = Response.success(data, null);
            } else {
                ret = Response.error(new VolleyError("msg"));
            }
        } else {
            ret = Response.error(new VolleyError("Error while request, statusCode " + response.statusCode));
        }
        return ret;
    }

}
