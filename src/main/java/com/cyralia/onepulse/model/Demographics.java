/*
 * Parses questions about the user and their answer options from server JSON and carries them
 * through a Parcel. parse builds one entry, and takes its options either from a nested "values"
 * object or from the entry itself. parseList hands the "data" array inside "demographics" to
 * OnePulseApi.parseItemsList together with this class. text and values can be changed afterwards
 * through their setters.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.other.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A question about the user with its options: a demographics entry
 * {"text", "min", "max", "values": {"options": [...]}}, or a user field such as language, whose
 * options sit directly in the object.
 */
public class Demographics implements IParsable<Demographics> {

    private String text;
    private int min;
    private int max;
    private ArrayList<Option> values;

    /**
     * A no-arg instance serves as the parser; parseList passes getClass() so the shared list
     * parser can build more of this class.
     */
    public Demographics() {
    }

    @Override
    public Demographics parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        Demographics demographics = new Demographics();
        demographics.text = json.optString(Constants.TEXT);
        // optInt yields 0 for a missing or non-numeric "min" or "max", so an entry without bounds
        // reads as 0 and 0.
        demographics.min = json.optInt("min");
        demographics.max = json.optInt("max");
        JSONObject values = json.optJSONObject(Constants.VALUES);
        // With no "values" object the whole json goes to Option.parseList, which is how a language
        // field with its options at the top level still gets its choices.
        demographics.values = new Option().parseList(values != null ? values : json);
        return demographics;
    }

    /**
     * The entries of {"demographics": {"data_token", "data": [...]}}.
     */
    @Override
    public ArrayList<Demographics> parseList(JSONObject json) {
        // json must not be null, because optJSONObject is called on it directly; the result is
        // cast unchecked to a list of Demographics.
        return (ArrayList<Demographics>) OnePulseApi.parseItemsList(json.optJSONObject(Constants.DEMOGRAPHICS), Constants.DATA, getClass());
    }

    public ArrayList<Option> getValues() {
        return values;
    }

    public void setValues(ArrayList<Option> values) {
        this.values = values;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(min);
        dest.writeInt(max);
        dest.writeTypedList(values);
    }

    /**
     * Reads text, min, max and the options in exactly the order writeToParcel wrote them.
     */
    protected Demographics(Parcel in) {
        text = in.readString();
        min = in.readInt();
        max = in.readInt();
        values = in.createTypedArrayList(Option.CREATOR);
    }

    public static final Parcelable.Creator<Demographics> CREATOR = new Parcelable.Creator<Demographics>() {
        @Override
        public Demographics createFromParcel(Parcel source) {
            return new Demographics(source);
        }

        @Override
        public Demographics[] newArray(int size) {
            return new Demographics[size];
        }
    };
}
