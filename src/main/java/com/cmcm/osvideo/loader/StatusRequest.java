package com.cmcm.osvideo.loader;

import com.android.volley.VolleyError;
import com.facebook.share.model.AppInviteContent.Builder;

/**
 * A call counts as success only when the first check passes and the body's ret equals 0; every
 * other outcome becomes a VolleyError.
 */
public final class StatusRequest extends ORequest<ApiResponse> {

    StatusRequest(int method, String url, com.android.volley.j listener) {
        super(-1, url, null);
    }

    @Override
    protected com.android.volley.i<ApiResponse> a(Builder response) {
        com.android.volley.i ret;
        // Only values from 200 to 299 inclusive reach parsing; any other value is reported in the
        // error text.
        if (response.a >= 200 && response.a <= 299) {
            ApiResponse data = new ApiResponse(this, new String(response.b));
            // A ret other than 0, including -1 from unparseable JSON, is delivered as an error.
            if (data.returnCode == 0) {
                ret = com.android.volley.i.a(data, null);
            } else {
                ret = com.android.volley.i.a(new VolleyError("msg"));
            }
        } else {
            ret = com.android.volley.i.a(new VolleyError("Error while request, statusCode " + response.a));
        }
        return ret;
    }

}
