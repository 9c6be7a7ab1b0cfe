/*
 * Holds one of the user's own responses, parsed from JSON and carried as a Parcelable. parse reads
 * a single object into a new instance. parseList passes the "user_responses" key and this class to
 * OnePulseApi.parseItemsList. The parcel constructor reads the fields in writeToParcel's order.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.other.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One of the user's own answers to a question: {"id": option token, "text", "value"}.
 */
public class ResultUserResponse implements IParsable<ResultUserResponse> {

    private String id;
    private String text;
    private double value;

    public ResultUserResponse() {
    }

    @Override
    public ResultUserResponse parse(JSONObject json) {
        // A null object gives null, so callers must check the result before using it.
        if (json == null) {
            return null;
        }
        ResultUserResponse item = new ResultUserResponse();
        item.id = json.optString(Constants.ID);
        item.text = json.optString(Constants.TEXT);
        // A missing or non-numeric value becomes 0 instead of NaN, so a response scored 0 cannot
        // be told apart from one with no value.
        item.value = json.optDouble(Constants.VALUE, 0);
        return item;
    }

    /**
     * The "user_responses" of a question's result.
     */
    @Override
    public ArrayList<ResultUserResponse> parseList(JSONObject json) {
        // The list cast is unchecked. Its element type comes from getClass(), which is the runtime
        // class of this parser instance.
        return (ArrayList<ResultUserResponse>) OnePulseApi.parseItemsList(json, "user_responses", getClass());
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public double getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(text);
        dest.writeDouble(value);
    }

    /**
     * The order is string, string, double, matching writeToParcel. Swapping any pair corrupts the
     * read.
     */
    protected ResultUserResponse(Parcel in) {
        id = in.readString();
        text = in.readString();
        value = in.readDouble();
    }

    public static final Parcelable.Creator<ResultUserResponse> CREATOR = new Parcelable.Creator<ResultUserResponse>() {
        @Override
        public ResultUserResponse createFromParcel(Parcel source) {
            return new ResultUserResponse(source);
        }

        @Override
        public ResultUserResponse[] newArray(int size) {
            return new ResultUserResponse[size];
        }
    };
}
