package com.cyralia.onepulse.api;

import okhttp3.OkHttpClient;

/**
 * The calls the app makes with OkHttp callbacks rather than Volley listeners.
 */
public class OnePulseApiClient {

    private final OkHttpClient client;

    public OnePulseApiClient(OkHttpClient client) {
        this.client = client;
    }
}
