/*
 * A Volley StringRequest whose headers and form params come straight from the caller, sent as GET
 * or POST. enqueue disables Volley caching and sets a 15-second retry policy before adding any
 * StringRequest to the shared queue.
 */
package com.cmcm.osvideo.loader;

import com.cmcm.osvideo.OApplication;
import com.cmcm.osvideo.utilities.RequestManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public final class FormRequest extends StringRequest {
    private Map<String, String> headers;
    private Map<String, String> params;

    @Override
    protected final Response<String> parseNetworkResponse(NetworkResponse response) {
        return super.parseNetworkResponse(response);
    }

    @Override
    public final Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected final Map<String, String> getParams() {
        // Volley builds a body from getParams only for methods that carry one, so with GET these
        // params are not sent.
        return params;
    }

    public FormRequest(boolean useGetMethod, String url, Map<String, String> header,
                       Map<String, String> params, Response.Listener<String> listener,
                       Response.ErrorListener errorListener) {
        super(useGetMethod ? Method.GET : Method.POST, url, listener, errorListener);

        this.headers = header;
        this.params = params;
    }

    public static void enqueue(StringRequest request) {
        request.setShouldCache(false);
        // With DefaultRetryPolicy(15000, 1, 1f) a request gets at most two attempts. The second
        // timeout grows by 15000 × 1, to 30000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1f));
        RequestManager.getInstance(OApplication.getInstance()).add(request);
    }
}
