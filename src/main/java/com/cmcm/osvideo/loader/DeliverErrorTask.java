/*
 * Hands a Volley error to the request's ResponseListener, run from the ThreadUtils queue 0 task
 * that ORequest.deliverError posts.
 */
package com.cmcm.osvideo.loader;

import com.android.volley.VolleyError;

final class DeliverErrorTask implements Runnable {
    @Override
    public final void run() {
        // No null check is made here because ORequest only posts this task when its listener is
        // non-null.
        request.getListener().onError(request, error);
    }

    DeliverErrorTask(ORequest request, VolleyError error) {
        this.request = request;
        this.error = error;
    }

    /**
     * 返回的error
     */
    private VolleyError error;

    /**
     * 关联的请求
     * */
    private ORequest request;
}
