/*
 * Lazily creates one Volley queue for the whole process and hands every request to it, so all
 * screens share its threads and cache. cancelAll(tag) drops every pending request that carries
 * that tag, whichever screen added it.
 */
package com.lanberen.ni.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley RequestQueue.
 */
public class RequestQueueHolder {

    private static RequestQueueHolder instance;
    private RequestQueue requestQueue;

    private RequestQueueHolder(Context context) {
        // The application context is used because the queue outlives any screen, so it keeps no
        // activity alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so that two threads calling at once cannot each build their own queue.
     */
    public static synchronized RequestQueueHolder getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueHolder(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    public void cancelAll(Object tag) {
        requestQueue.cancelAll(tag);
    }
}
