/*
 * Turns one JSON rating object into a parcelable holder whose value the user can change before it
 * is sent back. parse builds a new instance instead of filling this one, so any instance can act
 * as the parser. parseList returns null rather than a list. The parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyralia.onepulse.other.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The star rating a pulse asks for: {"data_token", "max", "value"}. The token names the rating
 * when it is sent back.
 */
public class PulseRating implements IParsable<PulseRating> {

    private String dataToken;
    private int max;
    private int value;

    public PulseRating() {
    }

    @Override
    public PulseRating parse(JSONObject json) {
        // A null object yields null, not an empty rating, so callers must check the result.
        if (json == null) {
            return null;
        }
        PulseRating rating = new PulseRating();
        // Missing keys give "" for the token and 0 for max and value, because optString and optInt
        // fall back to those.
        rating.dataToken = json.optString(Constants.DATA_TOKEN);
        rating.max = json.optInt("max");
        rating.value = json.optInt(Constants.VALUE);
        return rating;
    }

    @Override
    public ArrayList<PulseRating> parseList(JSONObject json) {
        return null;
    }

    public String getDataToken() {
        return dataToken;
    }

    public int getMax() {
        return max;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dataToken);
        dest.writeInt(max);
        dest.writeInt(value);
    }

    protected PulseRating(Parcel in) {
        // Reads string, int, int in exactly the order writeToParcel wrote them; reordering either
        // side shifts every field into the wrong slot.
        dataToken = in.readString();
        max = in.readInt();
        value = in.readInt();
    }

    public static final Parcelable.Creator<PulseRating> CREATOR = new Parcelable.Creator<PulseRating>() {
        @Override
        public PulseRating createFromParcel(Parcel source) {
            return new PulseRating(source);
        }

        @Override
        public PulseRating[] newArray(int size) {
            return new PulseRating[size];
        }
    };
}
