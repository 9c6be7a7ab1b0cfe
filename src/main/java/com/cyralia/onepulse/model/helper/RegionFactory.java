package com.cyralia.onepulse.model.helper;

import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.model.Region;

import org.json.JSONException;
import org.json.JSONObject;

public class RegionFactory {
	
    /**
     * The whole response is the region object, with no wrapper key.
     */
    public static Region create(String json) throws JSONException {
        JSONObject response = new JSONObject(json);
        Region item = createFromRegionProperty(response.toString());
        return item;
    }

    public static Region createFromRegionProperty(String json) throws JSONException {
        Class<Region> type = Region.class;
        JSONObject object = new JSONObject(json);
        // The cast relies on parseItem returning an instance of the given type.
        Region newItem = (Region) OnePulseApi.parseItem(type, object);
        return newItem;
    }
}
