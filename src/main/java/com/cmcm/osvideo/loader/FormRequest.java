package com.cmcm.osvideo.loader;

import com.cmcm.osvideo.OApplication;
import com.cmcm.osvideo.utilities.RequestManager;
import com.facebook.share.model.AppInviteContent;

import java.util.Map;

/**
 * Form request whose headers and body parameters are the maps passed in, returned as the same
 * instances.
 */
public final class FormRequest extends com.android.volley.toolbox.l {
    private Map<String, String> headers;
    private Map<String, String> params;

    @Override
    protected final com.android.volley.i<String> a(AppInviteContent.Builder builder) {
        return super.a(builder);
    }

    @Override
    public final Map<String, String> g() {
        return headers;
    }

    @Override
    protected final Map<String, String> j() {
        return params;
    }

    public FormRequest(boolean useGetMethod, String url, Map<String, String> header,
                       Map<String, String> params, com.android.volley.k<String> listener,
                       com.android.volley.j errorListener) {
        super(1, url, listener, errorListener);

        this.headers = header;
        this.params = params;
    }

    /**
     * Accepts any request of the base type, not only FormRequest. Both settings are applied before
     * the request is added to the shared queue.
     */
    public static void enqueue(com.android.volley.toolbox.l request) {
        request.a(false);
        request.a(new com.android.volley.c(15000, 1, 1f));
        RequestManager.getInstance(OApplication.getInstance()).add(request);
    }
}
