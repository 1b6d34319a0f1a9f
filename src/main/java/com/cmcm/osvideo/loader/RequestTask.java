/*
 * Routes one request, by its type, between the disk cache and the Volley queue from
 * RequestManager.
 */
package com.cmcm.osvideo.loader;

import com.cmcm.osvideo.OApplication;
import com.cmcm.osvideo.utilities.RequestManager;

final class RequestTask implements Runnable {
    private ORequest request;

    RequestTask(ORequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        switch (request.getRequestType()) {
            case TYPE_INIT:
                // A cache hit, or a request with no listener, ends here without a network call.
                // Otherwise control falls through to the network cases.
                if (RequestDispatcher.serveFromCache(request)) {
                    return;
                }
                // 缓存不可用时继续请求网络
            case TYPE_PULL_NEW:
            case TYPE_PULL_MORE:
            case TYPE_PRELOAD:
                RequestManager.getInstance(OApplication.getInstance()).add(request);
                break;
            case TYPE_ALWAYS_REQUEST_NET_WORK:
                // Any cached reply is delivered and the network request still goes out, so the
                // listener can be called twice.
                RequestDispatcher.serveFromCache(request);
                RequestManager.getInstance(OApplication.getInstance()).add(request);
                break;
            case TYPE_NO_CACHE:
                RequestManager.getInstance(OApplication.getInstance()).add(request);
                break;
        }
    }
}
