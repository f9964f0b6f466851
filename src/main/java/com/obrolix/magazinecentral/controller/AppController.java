/*
 * Process-wide holder of one Volley RequestQueue. The queue is created on the first getInstance
 * call from the application context, so it does not keep the calling activity, and later calls
 * ignore their argument. addToRequestQueue tags each request before adding it, and the tests read
 * the queue through getRequestQueue.
 */
package com.obrolix.magazinecentral.controller;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class AppController {

    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    private AppController(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized AppController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AppController(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        mRequestQueue.add(req);
    }
}
