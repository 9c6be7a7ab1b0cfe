/*
 * Holds one answer option of a question: its text, image URL, selected flag and the token that
 * identifies it. parse reads an object shaped {option_token, option:{text, image_url, selected}},
 * and parseList applies parse to each element of an "options" array. getInJSON writes the same
 * shape back, but with only text and selected inside, so the image URL is left out. The object
 * also travels through a Parcel, where writeToParcel and the Parcel constructor must keep one
 * field order, and clone yields an independent copy.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Option implements IParsable<Option>, Cloneable{

    private static final String TAG = Option.class.getSimpleName();

    private String text;
    private String imageUrl;
    private boolean selected;
    private String optionToken;

    public Option() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getOptionToken() {
        return optionToken;
    }

    public void setOptionToken(String optionToken) {
        this.optionToken = optionToken;
    }

    @Override
    public Option parse(JSONObject rootObject) {
        // Stays null only when rootObject is null; any non-null input yields an Option.
        Option instance = null;
        if (rootObject != null) {
            instance = new Option();
            // Missing keys come back as empty strings or false from optString and optBoolean. If
            // the nested option object is absent, text and imageUrl stay null and selected stays
            // false.
            instance.setOptionToken(rootObject.optString("option_token"));

            JSONObject dataObject = rootObject.optJSONObject("option");
            if (dataObject != null) {
                instance.setText(dataObject.optString("text"));
                instance.setImageUrl(dataObject.optString("image_url"));
                instance.setSelected(dataObject.optBoolean("selected"));
            }
        }

        return instance;
    }
    @Override
    public ArrayList<Option> parseList(JSONObject rootObject) {
        ArrayList<Option> items = new ArrayList<>();
        // Returns null rather than an empty list when the options array is missing or empty, so
        // callers must check for null. An element that is not a JSON object makes getJSONObject
        // throw; it is skipped after its stack trace is printed, so [obj, 5, obj] yields two
        // Options.
        JSONArray array = rootObject.optJSONArray("options");
        if (array != null && array.length() > 0) {
            Log.d(TAG, "Options count: " + array.length());
            for (int i = 0; i < array.length(); i++) {

                try {
                    final JSONObject item = array.getJSONObject(i);
                    items.add(parse(item));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            items = null;
        }

        return items;
    }

    public JSONObject getInJSON() throws JSONException {
        JSONObject root = new JSONObject();
        JSONObject option = new JSONObject();
        // JSONObject.put with a null value removes the key instead of storing it, so a null text
        // or token is simply absent from the output.
        option.put("text",getText());
        option.put("selected",isSelected());
        root.put("option",option);
        root.put("option_token",getOptionToken());


        return root;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeString(this.imageUrl);
        // Writes must match the order of reads in the Parcel constructor; the boolean travels as
        // one byte, 1 or 0.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.optionToken);
    }

    protected Option(Parcel in) {
        this.text = in.readString();
        this.imageUrl = in.readString();
        this.selected = in.readByte() != 0;
        this.optionToken = in.readString();
    }
    public static final Parcelable.Creator<Option> CREATOR = new Parcelable.Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel source) {
            return new Option(source);
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };

    @Override
    public String toString() {
        return "Option{" +
                "text='" + text + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", selected=" + selected +
                ", optionToken='" + optionToken + '\'' +
                '}';
    }

    @Override
    public Option clone() {
        Option result = null;
        try {
            // Object.clone copies every field, and all are Strings or a boolean, so changing the
            // copy through setters never touches the original. The exception cannot occur here
            // because the class implements Cloneable.
            result = (Option) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
        return result;
    }
}
