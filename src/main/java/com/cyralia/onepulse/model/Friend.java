/*
 * Turns a friends response into Friend objects that hold a display name, experience points and an
 * avatar url. parseList walks the "friends" array and calls parse on each entry.
 */
package com.cyralia.onepulse.model;

import com.cyralia.onepulse.other.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A friend of the user: {"data_token", "display_name", "exp_points", "avatar": url}.
 */
public class Friend {

    /**
     * All three fields come from optString, so a missing key gives "" and never null; expPoints is
     * kept as text, not as a number.
     */
    private String name;
    private String expPoints;
    private String avatar;

    public Friend parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        Friend friend = new Friend();
        friend.name = json.optString(Constants.DISPLAY_NAME);
        friend.expPoints = json.optString(Constants.EXP_POINTS);
        friend.avatar = json.optString(Constants.AVATAR);
        return friend;
    }

    /**
     * The "friends" of a friends response; empty when there are none.
     */
    public ArrayList<Friend> parseList(JSONObject json) {
        // json itself must not be null, because optJSONArray is called on it directly.
        ArrayList<Friend> friends = new ArrayList<>();
        JSONArray array = json.optJSONArray(Constants.FRIENDS);
        for (int i = 0; array != null && i < array.length(); i++) {
            // optJSONObject returns null for an entry that is not an object; parse passes that
            // null back, and the entry is skipped.
            Friend friend = parse(array.optJSONObject(i));
            if (friend != null) {
                friends.add(friend);
            }
        }
        return friends;
    }

    public String getName() {
        return name;
    }

    public String getExpPoints() {
        return expPoints;
    }

    public String getAvatar() {
        return avatar;
    }
}
