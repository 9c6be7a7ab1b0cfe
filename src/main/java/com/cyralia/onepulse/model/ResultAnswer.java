/*
 * Holds the combined result for one answer option, parsed from JSON and carried between Android
 * components as a Parcelable. parse builds a new object from a single JSON object. parseList
 * passes the "answers" key and this class to OnePulseApi.parseItemsList. The parcel constructor
 * reads the seven fields back in the order writeToParcel writes them.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.other.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * How all respondents answered one option of a question:
 * {"id": option token, "text", "answer", "image", "percent", "score", "average"}.
 */
public class ResultAnswer implements IParsable<ResultAnswer> {

    private String id;
    private String text;
    private String answer;
    private String image;
    private double percent;
    private double score;
    private double average;

    public ResultAnswer() {
    }

    @Override
    public ResultAnswer parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        ResultAnswer item = new ResultAnswer();
        // A missing key yields "" for each string field, never null, since optString falls back to
        // an empty string.
        item.id = json.optString(Constants.ID);
        item.text = json.optString(Constants.TEXT);
        item.answer = json.optString("answer");
        item.image = json.optString(Constants.IMAGE);
        // The explicit default turns a missing or non-numeric percent, score or average into 0.
        // optDouble without a default would give NaN. As a result, a real 0 and an absent value
        // look the same.
        item.percent = json.optDouble("percent", 0);
        item.score = json.optDouble("score", 0);
        item.average = json.optDouble("average", 0);
        return item;
    }

    /**
     * The "answers" of a question's result.
     */
    @Override
    public ArrayList<ResultAnswer> parseList(JSONObject json) {
        // The cast is unchecked. The element type is whatever parseItemsList builds for
        // getClass(), so a subclass would pass its own class, not ResultAnswer.
        return (ArrayList<ResultAnswer>) OnePulseApi.parseItemsList(json, "answers", getClass());
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getAnswer() {
        return answer;
    }

    public String getImage() {
        return image;
    }

    public double getPercent() {
        return percent;
    }

    public double getScore() {
        return score;
    }

    public double getAverage() {
        return average;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(text);
        dest.writeString(answer);
        dest.writeString(image);
        dest.writeDouble(percent);
        dest.writeDouble(score);
        dest.writeDouble(average);
    }

    /**
     * Four strings and then three doubles, in the same order writeToParcel writes them. Any change
     * must be made on both sides at once.
     */
    protected ResultAnswer(Parcel in) {
        id = in.readString();
        text = in.readString();
        answer = in.readString();
        image = in.readString();
        percent = in.readDouble();
        score = in.readDouble();
        average = in.readDouble();
    }

    public static final Parcelable.Creator<ResultAnswer> CREATOR = new Parcelable.Creator<ResultAnswer>() {
        @Override
        public ResultAnswer createFromParcel(Parcel source) {
            return new ResultAnswer(source);
        }

        @Override
        public ResultAnswer[] newArray(int size) {
            return new ResultAnswer[size];
        }
    };
}
