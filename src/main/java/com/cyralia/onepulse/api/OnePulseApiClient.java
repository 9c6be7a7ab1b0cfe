package com.cyralia.onepulse.api;

import android.text.TextUtils;
import android.util.Log;

import com.cyralia.onepulse.BuildConfig;
import com.cyralia.onepulse.other.Constants;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The calls the app makes with OkHttp callbacks rather than Volley listeners. Callbacks run on
 * OkHttp's threads and get the raw answer; the callers read its body themselves.
 */
public class OnePulseApiClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient client;

    public OnePulseApiClient(OkHttpClient client) {
        this.client = client;
    }

    /**
     * A call to url tagged with tag, with the stored access token when authorised; body is JSON,
     * or null for a GET.
     */
    private void call(String tag, String method, String url, String body, boolean authorised, Callback callback) {
        Request.Builder request = new Request.Builder().url(url).tag(tag)
                .method(method, body == null ? null : RequestBody.create(JSON, body));
        String token = PreferencesHelper.restoreAccessToken();
        if (authorised && !TextUtils.isEmpty(token)) {
            request.header(Constants.AUTHORIZATION, "Bearer " + token);
        }
        client.newCall(request.build()).enqueue(callback);
    }

    /** An authorised call to a path under the API base URL. */
    private void api(String tag, String method, String path, String body, Callback callback) {
        call(tag, method, OnePulseApi.getApiUri(true) + path, body, true, callback);
    }

    /** The region object itself, whose base_url every other call uses. */
    public void getRegion(String tag, Callback callback) {
        call(tag, "GET", BuildConfig.REGION_URL, null, false, callback);
    }

    /** {"user"}; with no base URL yet the region comes instead. */
    public void getUser(String tag, Callback callback) {
        if (TextUtils.isEmpty(OnePulseApi.getApiUri(true))) {
            getRegion(tag, callback);
        } else {
            api(tag, "GET", "user", null, callback);
        }
    }

    /** json: the changed fields, e.g. {"push_token":{"value":"..."}}; answers {"user"}. */
    public void updateUser(String tag, String json, String userDataToken, Callback callback) {
        api(tag, "PUT", "users/" + userDataToken, json, callback);
    }

    /** Sent with the expired token; answers {"status_code","message","access_token"}. */
    public void refreshAccessToken(String tag, String errorMessage, Callback callback) {
        api(tag, "POST", "auth/refresh", OnePulseApi.body("error", errorMessage), callback);
    }

    /** account: "paypal" or "mobile"; answers {"status_code":202,"amount"} when paid out. */
    public void withdrawCash(String tag, String account, String userDataToken, Callback callback) {
        api(tag, "POST", "users/" + userDataToken + "/withdrawals/" + account, "{}", callback);
    }

    /** {"rates":{"<code>":"<rate to one US dollar>"}}. */
    public void getXeConversionRate(String tag, String isoCurrencyCode, Callback callback) {
        api(tag, "GET", "fx/rates?base=USD&symbols=" + isoCurrencyCode, null, callback);
    }

    /**
     * Diagnostics to the server's hook, beside the region service; fire and forget, never throws.
     */
    public void hook(String message) {
        try {
            call(null, "POST", HttpUrl.get(BuildConfig.REGION_URL).resolve("hook").toString(),
                    OnePulseApi.body("text", message), false, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.w("OnePulseApiClient", "hook not delivered", e);
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            response.close();
                        }
                    });
        } catch (RuntimeException e) {
            Log.w("OnePulseApiClient", "hook not sent", e);
        }
    }
}
