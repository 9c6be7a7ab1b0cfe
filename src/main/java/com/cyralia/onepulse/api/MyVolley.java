package com.cyralia.onepulse.api;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley queue every OnePulseApi request goes through.
 */
public class MyVolley {

    private static RequestQueue requestQueue;

    /**
     * A queue left from an earlier init is stopped, so its dispatcher threads end.
     */
    public static void init(Context context) {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
