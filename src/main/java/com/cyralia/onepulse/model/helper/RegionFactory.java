/*
 * Parses a JSON string into a Region through OnePulseApi.parseItem. Unlike UserFactory, create
 * does not unwrap a nested property: it hands the whole object on.
 */
package com.cyralia.onepulse.model.helper;

import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.model.Region;

import org.json.JSONException;
import org.json.JSONObject;

public class RegionFactory {
	
    public static Region create(String json) throws JSONException {
        JSONObject response = new JSONObject(json);
        // The object is re-serialised and parsed again, so the top-level object itself is mapped
        // to Region.
        return createFromRegionProperty(response.toString());
    }

    public static Region createFromRegionProperty(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        return (Region) OnePulseApi.parseItem(Region.class, object);
    }
}
