/*
 * Turns a leaderboard response into rows of rank, display name, avatar url, experience and
 * earnings, kept in the server's order. The server's values are stored as they arrive, with
 * experience and earnings left as text.
 */
package com.cyralia.onepulse.model;

import com.cyralia.onepulse.other.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row of a leaderboard: {"rank", "display_name", "avatar": url, "experience", "earnings"}.
 */
public class LeaderBoard {

    /**
     * optInt makes a missing rank 0; rank is taken from the row itself and is never the row's
     * place in the list.
     */
    private int rank;
    private String displayName;
    private String avatar;
    private String experience;
    private String earnings;

    /**
     * The rows under "leaderboard", in the server's order; empty when there are none.
     */
    public ArrayList<LeaderBoard> parseList(JSONObject json) {
        ArrayList<LeaderBoard> rows = new ArrayList<>();
        // json must not be null, because optJSONArray is called on it directly.
        JSONArray array = json.optJSONArray(Constants.LEADERBOARD);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Entries that are not objects are skipped, so the list can be shorter than the array.
            if (item != null) {
                LeaderBoard row = new LeaderBoard();
                row.rank = item.optInt(Constants.RANK);
                row.displayName = item.optString(Constants.DISPLAY_NAME);
                row.avatar = item.optString(Constants.AVATAR);
                row.experience = item.optString(Constants.EXPERIENCE);
                row.earnings = item.optString(Constants.EARNINGS);
                rows.add(row);
            }
        }
        return rows;
    }

    public int getRank() {
        return rank;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getExperience() {
        return experience;
    }

    public String getEarnings() {
        return earnings;
    }
}
