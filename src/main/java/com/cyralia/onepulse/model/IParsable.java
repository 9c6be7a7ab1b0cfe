package com.cyralia.onepulse.model;

import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A model that builds new instances of itself from server JSON and travels as a Parcelable.
 */
public interface IParsable<T> extends Parcelable {

    /**
     * A new instance, or null when json holds none.
     */
    T parse(JSONObject json);

    ArrayList<T> parseList(JSONObject json);
}
