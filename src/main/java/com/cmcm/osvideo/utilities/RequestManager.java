/*
 * Lazily creates one Volley RequestQueue per process and hands every request to it.
 * Volley.newRequestQueue starts the queue's dispatcher threads when it is created.
 */
package com.cmcm.osvideo.utilities;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one started Volley queue that every request of the app goes through.
 */
public final class RequestManager {

    private static RequestManager instance;

    private final RequestQueue queue;

    private RequestManager(Context context) {
        // Keeps only the application context, so the queue never holds the activity that created
        // it first.
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public <T> Request<T> add(Request<T> request) {
        return queue.add(request);
    }
}
