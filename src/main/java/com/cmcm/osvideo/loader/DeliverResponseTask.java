/*
 * Hands a parsed response to the request's ResponseListener from ThreadUtils queue 0, turning a
 * null response into an error.
 */
package com.cmcm.osvideo.loader;

import com.android.volley.VolleyError;

final class DeliverResponseTask implements Runnable {
    @Override
    public final void run() {
        // A null parse result is reported through onError with a fixed message, so onSuccess never
        // receives null.
        if (response == null) {
            request.getListener().onError(request, new VolleyError("deliverResponse data is null"));
        }
        else {
            request.getListener().onSuccess(request, response);
        }
    }

    DeliverResponseTask(ORequest request, Object response) {
        this.request = request;
        this.response = response;
    }
    /**
     * 请求
     * */
    private ORequest request;

    /**
     * 返回的结果
     * */
    private Object response;
}
