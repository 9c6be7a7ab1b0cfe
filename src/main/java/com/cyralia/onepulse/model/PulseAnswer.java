/*
 * Models one answer to a pulse question, parsed from an {option_token, option:{...}} object and
 * sent back to the server through toJSONObject. In ranking (drag-and-drop) mode the answer is
 * submitted by its rank; otherwise it is submitted by its selected flag. parseList hands the
 * "answers" array to OnePulseApi.parseItemsList together with this class. Instances pass through a
 * Parcel, and writeToParcel and the Parcel constructor use the same field order.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyralia.onepulse.api.OnePulseApi;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PulseAnswer implements IParsable<PulseAnswer> {
    public transient static final String OPTION_TOKEN = "option_token";
    public transient static final String OPTION = "option";
    private String optionToken;
    private String text;
    private int sequence;
    private String imageUrl;
    private boolean isSelected;
    private boolean isPrequalified;
    //for submit ranking
    private int rank = -1;
    private boolean isComment;
    private boolean anchor;


    public PulseAnswer() {
    }

    protected PulseAnswer(Parcel in) {
        this.optionToken = in.readString();
        this.text = in.readString();
        this.sequence = in.readInt();
        this.imageUrl = in.readString();
        this.isSelected = in.readByte() != 0;
        this.isPrequalified = in.readByte() != 0;
        this.rank = in.readInt();
        this.anchor = in.readByte() != 0;
    }

    public String getOptionToken() {
        return optionToken;
    }

    public void setOptionToken(String optionToken) {
        this.optionToken = optionToken;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getImageUrl(int size) {
        // Appends a path separator and a square size to the stored base, so base "img" with size
        // 120 gives "img/120x120" on Android, where File.separator is "/". Nothing is checked
        // here, so a null base gives a string starting with "null"; hasImage tells whether there
        // is a base to build on.
        return imageUrl + File.separator + size+"x"+size;
    }

    public boolean hasImage() {
        // An empty string counts as no image. parse stores "" when the image key is absent, so
        // hasImage is false in that case.
        return this.imageUrl != null && !this.imageUrl.isEmpty();
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isPrequalified() {
        return isPrequalified;
    }

    public void setPrequalified(boolean prequalified) {
        isPrequalified = prequalified;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean isComment() {
        return isComment;
    }

    public void setComment(boolean comment) {
        isComment = comment;
    }

    public boolean anchor() {
        return anchor;
    }

    public void setAnchor(boolean anchor) {
        this.anchor = anchor;
    }

    public JSONObject toJSONObject(boolean dragAndDrop) throws JSONException {
        JSONObject result = new JSONObject();
        JSONObject option = new JSONObject();
        // Ranking mode sends only the rank and other modes send only selected; the token is sent
        // either way. For example, rank 2 with dragAndDrop gives {option_token:...,
        // option:{rank:2}}.
        if (dragAndDrop) {
            option.put("rank", rank);
        } else {
            option.put("selected", isSelected);
        }
        result.put("option_token", optionToken);
        result.put("option", option);

        return result;
    }

    @Override
    public PulseAnswer parse(JSONObject rootObject) {
        PulseAnswer instance = null;
        if (rootObject != null) {
            instance = new PulseAnswer();

            instance.setOptionToken(rootObject.optString(OPTION_TOKEN));
            JSONObject optionObject = rootObject.optJSONObject(OPTION);
            if (optionObject != null) {
                instance.setImageUrl(optionObject.optString("image"));
                instance.setSequence(optionObject.optInt("sequence"));
                instance.setSelected(optionObject.optBoolean("selected"));
                instance.setText(optionObject.optString("text"));
                instance.setPrequalified(optionObject.optBoolean("pre_qualified"));
                // rank is filled from the same sequence key as sequence, so a freshly parsed
                // answer has rank equal to sequence, or 0 if the key is absent. The -1 default
                // remains only when the option object is missing or the answer was not parsed.
                instance.setRank(optionObject.optInt("sequence"));
                // anchor arrives as a number, and any non-zero value means true.
                instance.setAnchor(optionObject.optInt("anchor") != 0);
            }
        }

        return instance;
    }

    @Override
    public ArrayList<PulseAnswer> parseList(JSONObject rootObject) {
        // Delegates to the shared list parser with the "answers" key and this class.
        return (ArrayList<PulseAnswer>) OnePulseApi.parseItemsList(rootObject, "answers", getClass());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.optionToken);
        dest.writeString(this.text);
        dest.writeInt(this.sequence);
        dest.writeString(this.imageUrl);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(isPrequalified ? (byte) 1 : (byte) 0);
        dest.writeInt(rank);
        // Uses the same encoding as the other flags, 1 for true. The Parcel constructor reads
        // these values back in exactly this order.
        dest.writeByte(!anchor ? (byte) 0 : (byte) 1);
    }

    public transient static final Parcelable.Creator<PulseAnswer> CREATOR = new Parcelable.Creator<PulseAnswer>() {
        @Override
        public PulseAnswer createFromParcel(Parcel source) {
            return new PulseAnswer(source);
        }

        @Override
        public PulseAnswer[] newArray(int size) {
            return new PulseAnswer[size];
        }
    };
}
