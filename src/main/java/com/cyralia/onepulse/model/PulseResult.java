/*
 * Holds the results for one question. parse reads the question id, text and format plus two lists:
 * the answers and the user's own responses. initCheckedAnswer then links the two lists by id to
 * pick which answer index counts as checked. That index can be overwritten with setCheckedAnswer
 * and travels through the Parcel with the other fields. clone gives a shallow copy.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyralia.onepulse.api.OnePulseApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PulseResult implements IParsable<PulseResult>, Cloneable {

    private String id;
    private String format;
    private String text;
    private List<ResultAnswer> answers;
    private List<ResultUserResponse> userResponses;
    private int checkedAnswer;
    @Override
    public PulseResult parse(JSONObject json) {
        if (json == null)
            return null;
        PulseResult pulseResult = new PulseResult();
        pulseResult.setFormat(json.optString("question_format"));
        pulseResult.setText(json.optString("question_text"));
        pulseResult.setId(json.optString("question_id"));
        pulseResult.setAnswers((List<ResultAnswer>) OnePulseApi.parseItemsList(json, ResultAnswer.class));
        pulseResult.setUserResponses((List<ResultUserResponse>) OnePulseApi.parseItemsList(json, ResultUserResponse.class));
        // Runs last because it reads both lists; calling it before setAnswers and setUserResponses
        // would find null lists.
        pulseResult.initCheckedAnswer();
        return pulseResult;
    }

    // Index of the first answer the user picked, or 0 if none matches
    public void initCheckedAnswer() {
        List<ResultAnswer> answers = getAnswers();
        List<ResultUserResponse> userResponses = getUserResponses();

        for (int i = 0; i < answers.size(); i++) {
            ResultAnswer answer = answers.get(i);
            for (ResultUserResponse userResponse : userResponses) {
                if (answer.getId().equals(userResponse.getId())) {
                    this.checkedAnswer = i;
                    return;
                }
            }
        }
        this.checkedAnswer = 0;
    }

    @Override
    public ArrayList<PulseResult> parseList(JSONObject json) {
        // Parses the "results" key through OnePulseApi.parseItemsList and casts the result to
        // ArrayList.
        return (ArrayList<PulseResult>) OnePulseApi.parseItemsList(json, "results", getClass());
    }

    public int getCheckedAnswer() {
        return checkedAnswer;
    }

    public void setCheckedAnswer(int checkedAnswer) {
        this.checkedAnswer = checkedAnswer;
    }

    public List<ResultUserResponse> getUserResponses() {
        return userResponses;
    }

    public void setUserResponses(List<ResultUserResponse> userResponses) {
        this.userResponses = userResponses;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<ResultAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<ResultAnswer> answers) {
        this.answers = answers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly.
        dest.writeString(this.id);
        dest.writeString(this.format);
        dest.writeString(this.text);
        dest.writeTypedList(this.answers);
        dest.writeTypedList(this.userResponses);
        dest.writeInt(this.checkedAnswer);
    }

    public PulseResult() {
    }

    protected PulseResult(Parcel in) {
        this.id = in.readString();
        this.format = in.readString();
        this.text = in.readString();
        this.answers = in.createTypedArrayList(ResultAnswer.CREATOR);
        this.userResponses = in.createTypedArrayList(ResultUserResponse.CREATOR);
        this.checkedAnswer = in.readInt();
    }

    public static final Parcelable.Creator<PulseResult> CREATOR = new Parcelable.Creator<PulseResult>() {
        @Override
        public PulseResult createFromParcel(Parcel source) {
            return new PulseResult(source);
        }

        @Override
        public PulseResult[] newArray(int size) {
            return new PulseResult[size];
        }
    };

    /**
     * Object.clone copies fields one by one, so the copy and the original share the same answers
     * and userResponses lists.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
