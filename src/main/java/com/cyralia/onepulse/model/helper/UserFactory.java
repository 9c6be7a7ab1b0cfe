/*
 * Builds a User from JSON through OnePulseApi.parseItem. create expects a wrapper whose "user" key
 * holds the user object, and createFromUserProperty parses that object directly.
 */
package com.cyralia.onepulse.model.helper;

import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFactory {

    public static User create(String json) throws JSONException {

        JSONObject response = new JSONObject(json);
        // A missing or non-object "user" key throws JSONException here.
        return createFromUserProperty(response.getJSONObject("user").toString());
    }

    public static User createFromUserProperty(String json) throws JSONException {

        JSONObject object = new JSONObject(json);
		return (User) OnePulseApi.parseItem(User.class, object);
    }
}
