package com.cyralia.onepulse.model;

import com.cyralia.onepulse.other.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One message of the activity feed, in four parts: "meta" (type, time), "header" (text, image,
 * header, reward, level, queue_position), "body" (text, image, header, question_text,
 * question_type, question_fact, answer_text) and "action" (data_token). A part missing from the
 * message is null.
 */
public class ActivityModel {

    private Part meta;
    private Part header;
    private Part body;
    private Part action;

    /**
     * The "messages" of an activity feed response; empty when there are none.
     */
    public List<ActivityModel> parseList(JSONObject json) {
        List<ActivityModel> items = new ArrayList<>();
        JSONArray array = json.optJSONArray(Constants.MESSAGES);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                ActivityModel model = new ActivityModel();
                model.meta = Part.of(item.optJSONObject(Constants.META));
                model.header = Part.of(item.optJSONObject(Constants.HEADER));
                model.body = Part.of(item.optJSONObject(Constants.BODY));
                model.action = Part.of(item.optJSONObject(Constants.ACTION));
                items.add(model);
            }
        }
        return items;
    }

    public Part getMeta() {
        return meta;
    }

    public Part getHeader() {
        return header;
    }

    public Part getBody() {
        return body;
    }

    public Part getAction() {
        return action;
    }

    /**
     * One part of a message; a key it lacks reads as "" (0 for question_fact). The type is one of
     * Constants' *_MESSAGE values, the time "yyyy-MM-dd'T'HH:mm:ssZ", question_fact the share of
     * respondents (percent) who gave answer_text, and data_token what the message's button works on
     * (a questions token for results, an invite token for a friend request).
     */
    public static class Part {
        private final JSONObject json;

        private Part(JSONObject json) {
            this.json = json;
        }

        static Part of(JSONObject json) {
            return json == null ? null : new Part(json);
        }

        public String getType() {
            return json.optString(Constants.TYPE);
        }

        public String getTime() {
            return json.optString(Constants.TIME);
        }

        public String getText() {
            return json.optString(Constants.TEXT);
        }

        public String getImage() {
            return json.optString(Constants.IMAGE);
        }

        public String getHeader() {
            return json.optString(Constants.HEADER);
        }

        public String getReward() {
            return json.optString(Constants.REWARD);
        }

        public String getLevel() {
            return json.optString(Constants.LEVEL);
        }

        public String getQueuePosition() {
            return json.optString(Constants.QUEUE_POSITION);
        }

        public String getQuestionText() {
            return json.optString(Constants.QUESTION_TEXT);
        }

        public String getQuestionType() {
            return json.optString(Constants.QUESTION_TYPE);
        }

        public double getQuestionFact() {
            return json.optDouble(Constants.QUESTION_FACT, 0);
        }

        public String getAnswerText() {
            return json.optString(Constants.ANSWER_TEXT);
        }

        public String getDataToken() {
            return json.optString(Constants.DATA_TOKEN);
        }
    }
}
