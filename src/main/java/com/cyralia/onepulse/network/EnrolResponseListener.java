/*
 * Adapts a Volley JSON response into a User callback. onResponse first stores any access token,
 * then parses the nested "user" object. A null parse result goes to the error listener as a
 * VolleyError, and a JSON problem goes there as a ParseError. Otherwise the parsed user goes to
 * the user listener.
 */
package com.cyralia.onepulse.network;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrolResponseListener implements Response.Listener<JSONObject> {
    private Response.Listener<User> userListener;
    private Response.ErrorListener errorListener;

    public EnrolResponseListener(final Response.Listener<User> userListener,
                                 final Response.ErrorListener errorListener) {
        this.userListener = userListener;
        this.errorListener = errorListener;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // The token is saved before the user is parsed, so it stays stored even if parsing
            // then fails.
            if (response.has("access_token")) {
                String token = response.getString("access_token");
                PreferencesHelper.saveAccessToken(token);
            }
            User user = (User) OnePulseApi.parseItem(User.class,
                    response.getJSONObject("user"));
            // parseItem returning null is treated as a rejected structure rather than a parse
            // exception.
            if (user == null) {
                errorListener.onErrorResponse(new VolleyError("User structure not allowed"));
                return;
            }
            userListener.onResponse(user);
        } catch (JSONException e) {
            errorListener.onErrorResponse(new ParseError(e));
        }

    }
}
