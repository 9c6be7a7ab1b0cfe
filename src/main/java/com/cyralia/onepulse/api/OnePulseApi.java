package com.cyralia.onepulse.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.cyralia.onepulse.model.IParsable;
import com.cyralia.onepulse.other.Constants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's REST API over Volley, against the region's base URL, and the reflective parsing the
 * models share. Parsing runs on background threads too, so these statics keep no state.
 */
public class OnePulseApi {

    private static volatile String apiUrl;

    /**
     * Set from OkHttp threads as well, hence the volatile field.
     */
    public static void setApiUrl(String url) {
        apiUrl = url;
    }

    /**
     * "" until a base URL is set. Every API path is relative to the region's base_url, so both
     * forms give that URL.
     */
    public static String getApiUri(boolean withApiPath) {
        return apiUrl == null ? "" : apiUrl;
    }

    /**
     * A new instance of clazz parses json; null when it returns null or cannot be instantiated.
     */
    public static Object parseItem(Class<? extends IParsable> clazz, JSONObject json) {
        try {
            return clazz.getDeclaredConstructor().newInstance().parse(json);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * Each object of the array under key, parsed as clazz. Other elements and null results are
     * skipped; a null json or a missing key give an empty list, never null.
     */
    public static ArrayList parseItemsList(JSONObject json, String key, Class<? extends IParsable> clazz) {
        ArrayList items = new ArrayList();
        JSONArray array = json == null ? null : json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            Object item = parseItem(clazz, array.optJSONObject(i));
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * The list clazz's own parseList reads from json (each model knows its key); empty instead of
     * null.
     */
    public static ArrayList parseItemsList(JSONObject json, Class<? extends IParsable> clazz) {
        ArrayList items = null;
        try {
            items = json == null ? null : clazz.getDeclaredConstructor().newInstance().parseList(json);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
        return items == null ? new ArrayList() : items;
    }

    /**
     * The realtime service's TokenRequest, signed by the server, as the Gson object the realtime
     * client reads.
     */
    public static void getAblyToken(String tag, final Response.Listener<JsonObject> listener, Response.ErrorListener errorListener) {
        Request<JsonObject> request = new Request<JsonObject>(Request.Method.GET, getApiUri(true) + "realtime/token", errorListener) {
            @Override
            protected Response<JsonObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    return Response.success(new JsonParser().parse(new String(response.data, "UTF-8")).getAsJsonObject(), null);
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(JsonObject response) {
                listener.onResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put(Constants.AUTHORIZATION, "Bearer " + PreferencesHelper.restoreAccessToken());
                return headers;
            }
        };
        request.setTag(tag);
        MyVolley.getRequestQueue().add(request);
    }
}
