/*
 * Holds the server's reply to enrolling in a pulse: queue status and position, a presence channel
 * with its auth endpoint and headers, two question lists, reward cards, experience and bonus
 * points, and a timeout. parse builds the reply from one JSON object, sorts questions and reward
 * cards by descending sequence, and copies the first rating it finds onto every reward card. parse
 * does not set pulseFeedItem or pulseTitle; these are filled only through their setters or a
 * Parcel. The Parcelable code writes and reads all fields in one fixed order and stores the auth
 * headers as JSON text.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyralia.onepulse.api.OnePulseApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PulseEnrol implements IParsable<PulseEnrol>{
    /**
     * These are the expected queueStatus values. parse stores the queue_status string as received
     * and does not check it against them.
     */
    public static final String QUEUE_STATUS_ENROLED = "enroled";
    public static final String QUEUE_STATUS_QUEUED = "queued";
    public static final String QUEUE_STATUS_UNSUBSCRIBE = "unsubscribe";
    private String queueStatus;
    private int queuePosition;
    private int timeoutSeconds;
    private String presenceChannel;
    private String authEndPoint;
    private JSONObject authHeaders;
    private List<PulseQuestion> questions;
    private List<PulseQuestion> preQualifyingQuestions;
    private String questionsDataToken;
    private List<RewardCard> rewardCards;
    private int expPoints;
    private boolean hasBonus;
    private int bonusPoints;
    private String bonusMessage;
    private PulseFeedItem pulseFeedItem;
    private String pulseTitle;

    @Override
    public PulseEnrol parse(JSONObject rootObject) {
        if (rootObject != null) {
            PulseEnrol pulseEnrol = new PulseEnrol();

            pulseEnrol.setQueueStatus(rootObject.optString("queue_status"));
            pulseEnrol.setQueuePosition(rootObject.optInt("queue_position"));
            pulseEnrol.setPresenceChannel(rootObject.optString("ably_presence_channel"));
            pulseEnrol.setExpPoints(rootObject.optInt("exp_points"));
            // has_bonus is numeric, and any positive value means true, so 0, a negative number or
            // a missing key all give false.
            pulseEnrol.setHasBonus(rootObject.optInt("has_bonus") > 0);
            pulseEnrol.setBonusPoints(rootObject.optInt("bonus_points"));
            pulseEnrol.setBonusMessage(rootObject.optString("bonus_message"));

            // If channel_auth is absent, the endpoint and headers both stay null. A missing
            // authEndpoint inside it gives an empty string, and headers stay null unless
            // auth.headers is an object.
            JSONObject authObject = rootObject.optJSONObject("channel_auth");
            if (authObject != null) {
                pulseEnrol.setAuthEndPoint(authObject.optString("authEndpoint"));
                JSONObject item = authObject.optJSONObject("auth");
                if (item != null) {
                    JSONObject headers = item.optJSONObject("headers");
                    if (headers != null) {
                        pulseEnrol.setAuthHeaders(headers);
                    }
                }
            }

            // When the questions object is absent, both questions and questionsDataToken stay
            // null.
            JSONObject questionsObject = rootObject.optJSONObject("questions");
            if (questionsObject != null) {
                pulseEnrol.setQuestionsDataToken(questionsObject.optString("data_token"));
                List<PulseQuestion> tmp = OnePulseApi.parseItemsList(questionsObject, PulseQuestion.class);
                // Orders by descending sequence: it returns 1 when lhs is smaller, so sequences 1,
                // 3, 2 sort to 3, 2, 1. Collections.sort is stable, so questions with equal
                // sequences keep their parsed order.
                Comparator<PulseQuestion> questionsComparator =
                        new Comparator<PulseQuestion>() {
                            @Override
                            public int compare(PulseQuestion lhs, PulseQuestion rhs) {
                                return lhs.getSequence() < rhs.getSequence() ? 1 :
                                        lhs.getSequence() == rhs.getSequence() ? 0 : -1;
                            }
                        };
                Collections.sort(tmp, questionsComparator);
                pulseEnrol.setQuestions(tmp);
            }
            // Pre-qualifying questions are read from the top-level object, not from the questions
            // object, and are not sorted, so they keep the order received.
            List<PulseQuestion> preQualifyingQuestions = OnePulseApi.parseItemsList(rootObject, "pre_qualifying_questions", PulseQuestion.class);
            pulseEnrol.setPreQualifyingQuestions(preQualifyingQuestions);

            List<RewardCard> rewardCards = OnePulseApi.parseItemsList(rootObject, RewardCard.class);
            // the first rating found is shared by all cards
            for (RewardCard card : rewardCards) {
                // The outer loop stops at the first card with a non-null rating and copies that
                // rating onto every card, overwriting any ratings the others had. If no card has a
                // rating, all ratings stay null.
                if (card.getRating() != null) {
                    for (RewardCard tmpCard : rewardCards) {
                        tmpCard.setRating(card.getRating());
                    }
                    break;
                }
            }

            // Uses the same descending order as the questions. The rating pass runs before this
            // sort, so which rating wins depends on the parsed order, not the sorted one.
            Collections.sort(rewardCards, new Comparator<RewardCard>() {
                @Override
                public int compare(RewardCard lhs, RewardCard rhs) {
                    return lhs.getSequence() < rhs.getSequence() ? 1 :
                            lhs.getSequence() == rhs.getSequence() ? 0 : -1;
                }
            });

            pulseEnrol.setRewardCards(rewardCards);
            pulseEnrol.setTimeoutSeconds(rootObject.optInt("timeout_seconds"));

            return pulseEnrol;
        }
        return null;
    }

    @Override
    public ArrayList<PulseEnrol> parseList(JSONObject rootObject) {
        // Enrol replies are not parsed as lists; this always returns null.
        return null;
    }

    public List<PulseQuestion> getPreQualifyingQuestions() {
        return preQualifyingQuestions;
    }

    public void setPreQualifyingQuestions(List<PulseQuestion> preQualifyingQuestions) {
        this.preQualifyingQuestions = preQualifyingQuestions;
    }

    public int getExpPoints() {
        return expPoints;
    }

    public void setExpPoints(int expPoints) {
        this.expPoints = expPoints;
    }

    public boolean isHasBonus() {
        return hasBonus;
    }

    public void setHasBonus(boolean hasBonus) {
        this.hasBonus = hasBonus;
    }

    public int getBonusPoints() {
        return bonusPoints;
    }

    public void setBonusPoints(int bonusPoints) {
        this.bonusPoints = bonusPoints;
    }

    public String getBonusMessage() {
        return bonusMessage;
    }

    public void setBonusMessage(String bonusMessage) {
        this.bonusMessage = bonusMessage;
    }

    public List<RewardCard> getRewardCards() {
        return rewardCards;
    }

    public void setRewardCards(List<RewardCard> rewardCards) {
        this.rewardCards = rewardCards;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public String getQuestionsDataToken() {
        return questionsDataToken;
    }

    public void setQuestionsDataToken(String questionsDataToken) {
        this.questionsDataToken = questionsDataToken;
    }

    public String getQueueStatus() {
        return queueStatus;
    }

    public void setQueueStatus(String queueStatus) {
        this.queueStatus = queueStatus;
    }

    public int getQueuePosition() {
        return queuePosition;
    }

    public void setQueuePosition(int queuePosition) {
        this.queuePosition = queuePosition;
    }

    public String getPresenceChannel() {
        return presenceChannel;
    }

    public void setPresenceChannel(String presenceChannel) {
        this.presenceChannel = presenceChannel;
    }

    public String getAuthEndPoint() {
        return authEndPoint;
    }

    public void setAuthEndPoint(String authEndPoint) {
        this.authEndPoint = authEndPoint;
    }

    public JSONObject getAuthHeaders() {
        return authHeaders;
    }

    public void setAuthHeaders(JSONObject authHeaders) {
        this.authHeaders = authHeaders;
    }

    public List<PulseQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(List<PulseQuestion> questions) {
        this.questions = questions;
    }

    public PulseFeedItem getPulseFeedItem() {
        return pulseFeedItem;
    }

    public void setPulseFeedItem(PulseFeedItem pulseFeedItem) {
        this.pulseFeedItem = pulseFeedItem;
    }

    public String getPulseTitle() {
        return pulseTitle;
    }

    public void setPulseTitle(String pulseTitle) {
        this.pulseTitle = pulseTitle;
    }

    public PulseEnrol() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.queueStatus);
        dest.writeInt(this.queuePosition);
        dest.writeInt(this.timeoutSeconds);
        dest.writeString(this.presenceChannel);
        dest.writeString(this.authEndPoint);
        // A null authHeaders is written as "{}", so after a Parcel round trip the field holds an
        // empty JSONObject instead of null.
        if (authHeaders != null) {
            dest.writeString(this.authHeaders.toString());
        } else {
            dest.writeString("{}");
        }
        // writeTypedList records a null list as length -1, and createTypedArrayList turns that
        // back into null, so null lists stay null across the trip.
        dest.writeTypedList(this.questions);
        dest.writeTypedList(this.preQualifyingQuestions);
        dest.writeString(this.questionsDataToken);
        dest.writeTypedList(this.rewardCards);
        dest.writeInt(expPoints);
        dest.writeByte(hasBonus ? (byte) 1 : (byte) 0);
        dest.writeInt(bonusPoints);
        dest.writeString(bonusMessage);
        // writeParcelable stores the item's class name with it, which is why the reader passes
        // PulseFeedItem's class loader.
        dest.writeParcelable(this.pulseFeedItem, flags);
        dest.writeString(this.pulseTitle);
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them. A new field has to be added
     * to both at the same position, or every later value shifts.
     */
    protected PulseEnrol(Parcel in) {
        this.queueStatus = in.readString();
        this.queuePosition = in.readInt();
        this.timeoutSeconds = in.readInt();
        this.presenceChannel = in.readString();
        this.authEndPoint = in.readString();

        // The string was produced by JSONObject.toString or is "{}", so it parses in normal use.
        // If parsing fails, authHeaders stays null and reading continues with the next field.
        try {
            this.authHeaders = new JSONObject(in.readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.questions = in.createTypedArrayList(PulseQuestion.CREATOR);
        this.preQualifyingQuestions = in.createTypedArrayList(PulseQuestion.CREATOR);
        this.questionsDataToken = in.readString();
        this.rewardCards = in.createTypedArrayList(RewardCard.CREATOR);
        expPoints = in.readInt();
        hasBonus = in.readByte() != 0;
        bonusPoints = in.readInt();
        bonusMessage = in.readString();
        this.pulseFeedItem = in.readParcelable(PulseFeedItem.class.getClassLoader());
        this.pulseTitle = in.readString();
    }

    public static final Parcelable.Creator<PulseEnrol> CREATOR = new Parcelable.Creator<PulseEnrol>() {
        @Override
        public PulseEnrol createFromParcel(Parcel source) {
            return new PulseEnrol(source);
        }

        @Override
        public PulseEnrol[] newArray(int size) {
            return new PulseEnrol[size];
        }
    };
}
