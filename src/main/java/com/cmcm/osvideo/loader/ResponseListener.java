/*
 * Callback pair that receives a request's parsed result or its VolleyError.
 */
package com.cmcm.osvideo.loader;

import com.android.volley.VolleyError;

public interface ResponseListener<T> {
    void onSuccess(ORequest request, T response);

    void onError(ORequest request, VolleyError error);
}
