/*
 * Reads the user's picture from server JSON into a url and an upload limit in MB, builds sized
 * picture urls from that url, and carries both values through a Parcel. parse returns a new Avatar
 * and leaves its receiver untouched, so callers use a throwaway instance as the parser.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyralia.onepulse.other.Constants;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The user's picture: {"value": image path, "image_url": url, "max_size": upload limit in MB}.
 */
public class Avatar implements IParsable<Avatar> {

    /**
     * Read from "image_url"; optString makes it "" when the key is missing, so getUrl(64) would
     * then give "/64x64".
     */
    private String url;
    private float maxSizeInMBytes;

    public Avatar() {
    }

    /**
     * Without "max_size" the limit is MAX_PIC_SIZE kilobytes.
     */
    @Override
    public Avatar parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        Avatar avatar = new Avatar();
        avatar.url = json.optString(Constants.IMAGE_URL);
        // The 1024.0 forces double division, so a default of 1536 KB becomes 1.5 MB and is not cut
        // down to 1.
        avatar.maxSizeInMBytes = (float) json.optDouble("max_size", Constants.MAX_PIC_SIZE / 1024.0);
        return avatar;
    }

    @Override
    public ArrayList<Avatar> parseList(JSONObject json) {
        return null;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The picture scaled to a square, e.g. "a/img" with 64 gives "a/img/64x64".
     */
    public String getUrl(int size) {
        return url + File.separator + size + "x" + size;
    }

    public float getMaxSizeInMBytes() {
        return maxSizeInMBytes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel order is url, then the limit; the Parcel constructor must read them back in this
        // same order.
        dest.writeString(url);
        dest.writeFloat(maxSizeInMBytes);
    }

    protected Avatar(Parcel in) {
        url = in.readString();
        maxSizeInMBytes = in.readFloat();
    }

    public static final Parcelable.Creator<Avatar> CREATOR = new Parcelable.Creator<Avatar>() {
        @Override
        public Avatar createFromParcel(Parcel source) {
            return new Avatar(source);
        }

        @Override
        public Avatar[] newArray(int size) {
            return new Avatar[size];
        }
    };
}
