/*
 * Holds one survey question. parse builds it from a server JSON object: "data_token" sits at the
 * top level and the question fields sit in a nested "data" object. The UI then fills the response
 * fields (selected answers, comment, slider value, free text), and toJSONObject turns the reply
 * back into the same token-plus-data shape. The format string decides which response fields are
 * sent, and it is matched against the display names of the FORMAT enum. When shuffling is on,
 * parse reorders the answers once, so later code sees a fixed order for this object.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyralia.onepulse.api.OnePulseApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PulseQuestion implements IParsable<PulseQuestion> {


    /**
     * Key shared by parse and toJSONObject, so the reply sends the time under the same name it was
     * read from.
     */
    public static final String TIME_TO_RESPOND = "time_to_respond";
    private boolean isChecked;
    private String text;
    private String imageUrl;
    private String format;
    /**
     * Position of the question; parse falls back to 1000 when the server sends none.
     */
    private int sequence;
    private boolean isAllowComment;
    private long timeToRespond;
    private boolean isShuffleAnswers;
    /**
     * Branch this question belongs to; -1, the parse default, marks a question that fits every
     * branch.
     */
    private int branch;
    private int minAnswers;
    private int maxAnswers;
    private List<PulseAnswer> answers;
    private boolean isPreQualifying;
    private String comment;
    private int sliderValue;
    private int sliderMin;
    private int sliderMax;
    private int sliderStep;
    private String dataToken;
    private String linkType;
    private String linkUrl;
    private String openTextTextValue;
    private long openTextMaxLength;
    private long openTextTimeoutPause;

    /**
     * True when no format is set or the format is drag and drop. The comparison goes through
     * FORMAT.toString, so the stored string must equal "Drag & Drop" exactly.
     */
    public boolean showNext() {
        return getFormat() == null || getFormat().equals(FORMAT.DRAG_N_DROP.toString());
    }

    public void setOpenTextTextValue(String openTextTextValue) {
        this.openTextTextValue = openTextTextValue;
    }

    public String getOpenTextTextValue() {
        return openTextTextValue;
    }

    public long getOpenTextMaxLength() {
        return openTextMaxLength;
    }

    public void setOpenTextMaxLength(long openTextMaxLength) {
        this.openTextMaxLength = openTextMaxLength;
    }

    public long getOpenTextTimeoutPause() {
        return openTextTimeoutPause;
    }

    public void setOpenTextTimeoutPause(long openTextTimeoutPause) {
        this.openTextTimeoutPause = openTextTimeoutPause;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public String getDataToken() {
        return dataToken;
    }

    public void setDataToken(String dataToken) {
        this.dataToken = dataToken;
    }

    public int getSliderMin() {
        return sliderMin;
    }

    public void setSliderMin(int sliderMin) {
        this.sliderMin = sliderMin;
    }

    public int getSliderMax() {
        return sliderMax;
    }

    public void setSliderMax(int sliderMax) {
        this.sliderMax = sliderMax;
    }

    public int getSliderStep() {
        return sliderStep;
    }

    public void setSliderStep(int sliderStep) {
        this.sliderStep = sliderStep;
    }

    public int getSliderValue() {
        return sliderValue;
    }

    public void setSliderValue(int sliderValue) {
        this.sliderValue = sliderValue;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isPreQualifying() {
        return isPreQualifying;
    }

    public void setPreQualifying(boolean preQualifying) {
        isPreQualifying = preQualifying;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * Both format checks call equals on the stored format, so they need a non-null format. parse
     * always supplies one through optString.
     */
    public boolean isBranchFormat() {
        return this.getFormat().equals(FORMAT.BRANCHING.toString());
    }

    public boolean isOpenTextFormat() {
        return this.getFormat().equals(FORMAT.OPEN_TEXT.toString());
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public boolean isAllowComment() {
        return isAllowComment;
    }

    public void setAllowComment(boolean allowComment) {
        isAllowComment = allowComment;
    }

    public long getTimeToRespond() {
        return timeToRespond;
    }

    public void setTimeToRespond(long timeToRespond) {
        this.timeToRespond = timeToRespond;
    }

    public boolean isShuffleAnswers() {
        return isShuffleAnswers;
    }

    public void setShuffleAnswers(boolean shuffleAnswers) {
        isShuffleAnswers = shuffleAnswers;
    }

    public int getBranch() {
        return branch;
    }

    public void setBranch(int branch) {
        this.branch = branch;
    }

    /**
     * Returns true when the question is tied to a different branch. For branch 2, a selected
     * branch of 3 gives true and 2 gives false; branch -1 gives false for any selection.
     */
    public boolean isNonSuitableByBranch(int selectedBranch) {
        return branch != -1 && branch != selectedBranch;
    }

    public int getMinAnswers() {
        return minAnswers;
    }

    public void setMinAnswers(int minAnswers) {
        this.minAnswers = minAnswers;
    }

    public int getMaxAnswers() {
        return maxAnswers;
    }

    public void setMaxAnswers(int maxAnswers) {
        this.maxAnswers = maxAnswers;
    }

    public List<PulseAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<PulseAnswer> answers) {
        this.answers = answers;
    }

    @Override
    public ArrayList<PulseQuestion> parseList(JSONObject json) {
        // Hands the "data" key and this class to OnePulseApi.parseItemsList and casts the result
        // to ArrayList, so that helper must return an ArrayList here.
        return (ArrayList<PulseQuestion>) OnePulseApi.parseItemsList(json, "data", getClass());
    }

    /**
     * Builds {"data_token": ..., "data": {time_to_respond, comment, answers?, slider_value?,
     * text_value?}}. answers and format must be non-null, since both are dereferenced without
     * checks.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("data_token", dataToken);
        JSONObject questionJson = new JSONObject();
        questionJson.put(TIME_TO_RESPOND, timeToRespond);
        // A comment is sent only when comments are allowed and text was entered. Every other case
        // sends an empty string, so the key is always present.
        if (isAllowComment && comment != null && !comment.isEmpty()) {
            questionJson.put("comment", comment);
        } else {
            questionJson.put("comment", "");
        }
        // With no answers the "answers" key is left out entirely instead of being sent as an empty
        // array.
        if (!answers.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (PulseAnswer answer : answers) {
                // Drag and drop sends every answer in the current list order with the drag flag
                // set. Other formats send only the selected answers. Example: three answers with
                // the second one selected send one entry, or all three under drag and drop.
                boolean dragAndDrop = format.equals(FORMAT.DRAG_N_DROP.toString());
                if (dragAndDrop) {
                    jsonArray.put(answer.toJSONObject(dragAndDrop));
                } else {
                    if (answer.isSelected())
                        jsonArray.put(answer.toJSONObject(dragAndDrop));
                }
            }
            questionJson.put("answers", jsonArray);
        }
        // The slider value and the free-text value are each added only for their own format, so a
        // slider question never carries text_value.
        if (format.equals(FORMAT.SLIDER.toString())) {
            questionJson.put("slider_value", sliderValue);
        }
        if (format.equals(FORMAT.OPEN_TEXT.toString())) {
            questionJson.put("text_value", openTextTextValue);
        }
        jsonObject.put("data", questionJson);
        return jsonObject;
    }

    @Override
    public PulseQuestion parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        PulseQuestion pulseQuestion = new PulseQuestion();
        // The token is read from the outer object before json is replaced by its nested "data"
        // object; reading it afterwards would look in the wrong object.
        pulseQuestion.setDataToken(json.optString("data_token"));
        json = json.optJSONObject("data");
        if (json != null) {
            pulseQuestion.setText(json.optString("text"));
            // Response state starts clear: unchecked here, and the free-text value is set to an
            // empty string further down.
            pulseQuestion.setChecked(false);
            pulseQuestion.setAllowComment(json.optInt("is_allow_comment") != 0);
            // Defaults when keys are absent: branch -1, and one minimum and one maximum answer.
            pulseQuestion.setBranch(json.optInt("branch", -1));
            pulseQuestion.setFormat(json.optString("format"));
            pulseQuestion.setMinAnswers(json.optInt("min_answers", 1));
            pulseQuestion.setMaxAnswers(json.optInt("max_answers", 1));
            pulseQuestion.setShuffleAnswers(json.optInt("is_shuffle_answers") != 0);
            pulseQuestion.setTimeToRespond(json.optLong(TIME_TO_RESPOND));
            List<PulseAnswer> answers = (List<PulseAnswer>) OnePulseApi.parseItemsList(json, PulseAnswer.class);
            // Shuffling keeps anchored answers at position sequence - 1 and shuffles the remaining
            // answers around them.
            if (pulseQuestion.isShuffleAnswers()) {
                List<PulseAnswer> answersFixed = new ArrayList<>(); // anchored answers keep their position
                List<PulseAnswer> answersNotFixed = new ArrayList<>(); // answers that get shuffled
                for (PulseAnswer answer : answers) {
                    if (answer.anchor()) {
                        answersFixed.add(answer);
                    } else {
                        answersNotFixed.add(answer);
                    }
                }
                Collections.shuffle(answersNotFixed);
                for (PulseAnswer answer : answersFixed) {
                    // Anchors are inserted into the shuffled list in their list order, so each
                    // sequence - 1 must lie within the list size at that moment, or add throws
                    // IndexOutOfBoundsException. Example: A (anchor, sequence 1), B, C, D (anchor,
                    // sequence 4). B and C shuffle to C, B; inserting A at 0 gives A, C, B;
                    // inserting D at 3 gives A, C, B, D.
                    answersNotFixed.add(answer.getSequence() - 1, answer);
                }
                answers = answersNotFixed;
            }
            pulseQuestion.setAnswers(answers);
            pulseQuestion.setImageUrl(json.optString("image"));
            pulseQuestion.setPreQualifying(json.optBoolean("pre_qualifying"));
            // When absent, sequence defaults to 1000 and slider min, max and step each default to
            // 1.
            pulseQuestion.setSequence(json.optInt("sequence", 1000));
            pulseQuestion.setSliderValue(json.optInt("slider_value"));
            pulseQuestion.setSliderMin(json.optInt("slider_min", 1));
            pulseQuestion.setSliderMax(json.optInt("slider_max", 1));
            pulseQuestion.setSliderStep(json.optInt("slider_step", 1));
            pulseQuestion.setLinkType(json.optString("link_type"));
            pulseQuestion.setLinkUrl(json.optString("link_url"));
            pulseQuestion.setOpenTextTextValue("");
            pulseQuestion.setOpenTextMaxLength(json.optLong("max_length"));
            pulseQuestion.setOpenTextTimeoutPause(json.optLong("timout_pause"));
            return pulseQuestion;
        } else {
            return null;
        }
    }

    /**
     * Each constant's toString returns its display name, and that name, not the constant name, is
     * what format strings are compared against.
     */
    public enum FORMAT {
        DRAG_N_DROP("Drag & Drop"), BRANCHING("Branching"), SLIDER("Slider"), IMAGE("Image"), MULTIPLE("Multiple"), EXCLUSIVE("Exclusive"), YES_NO("Yes/No"), OPEN_TEXT("Free Text");
        public final String name;

        FORMAT(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as single bytes and the answers with writeTypedList. The Parcel
     * constructor reads the same fields in exactly this order, so a new field must be added at the
     * same spot in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
        dest.writeString(this.text);
        dest.writeString(this.imageUrl);
        dest.writeString(this.format);
        dest.writeInt(this.sequence);
        dest.writeByte(this.isAllowComment ? (byte) 1 : (byte) 0);
        dest.writeLong(this.timeToRespond);
        dest.writeByte(this.isShuffleAnswers ? (byte) 1 : (byte) 0);
        dest.writeInt(this.branch);
        dest.writeInt(this.minAnswers);
        dest.writeInt(this.maxAnswers);
        dest.writeTypedList(this.answers);
        dest.writeByte((byte) (this.isPreQualifying ? 1 : 0));
        dest.writeString(this.comment);
        dest.writeInt(this.sliderValue);
        dest.writeInt(this.sliderMin);
        dest.writeInt(this.sliderMax);
        dest.writeInt(this.sliderStep);
        dest.writeString(this.dataToken);
        dest.writeString(this.linkType);
        dest.writeString(this.linkUrl);
        dest.writeString(this.openTextTextValue);
        dest.writeLong(this.openTextMaxLength);
        dest.writeLong(this.openTextTimeoutPause);
    }

    public PulseQuestion() {
    }

    protected PulseQuestion(Parcel in) {
        this.isChecked = in.readByte() != 0;
        this.text = in.readString();
        this.imageUrl = in.readString();
        this.format = in.readString();
        this.sequence = in.readInt();
        this.isAllowComment = in.readByte() != 0;
        this.timeToRespond = in.readLong();
        this.isShuffleAnswers = in.readByte() != 0;
        this.branch = in.readInt();
        this.minAnswers = in.readInt();
        this.maxAnswers = in.readInt();
        // Answers are rebuilt through PulseAnswer.CREATOR, matching the writeTypedList call.
        this.answers = in.createTypedArrayList(PulseAnswer.CREATOR);
        this.isPreQualifying = in.readByte() != 0;
        this.comment = in.readString();
        this.sliderValue = in.readInt();
        this.sliderMin = in.readInt();
        this.sliderMax = in.readInt();
        this.sliderStep = in.readInt();
        this.dataToken = in.readString();
        this.linkType = in.readString();
        this.linkUrl = in.readString();
        this.openTextTextValue = in.readString();
        this.openTextMaxLength = in.readLong();
        this.openTextTimeoutPause = in.readLong();
    }

    public static final Parcelable.Creator<PulseQuestion> CREATOR = new Parcelable.Creator<PulseQuestion>() {
        @Override
        public PulseQuestion createFromParcel(Parcel source) {
            return new PulseQuestion(source);
        }

        @Override
        public PulseQuestion[] newArray(int size) {
            return new PulseQuestion[size];
        }
    };
}
