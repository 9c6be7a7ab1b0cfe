/*
 * Holds one reward card described by the server, such as points earned, level progress, bonus and
 * cash figures, and an optional rating. parse turns one JSON object into a new card, and parseList
 * hands the JSON, the key "cards" and this class to OnePulseApi. The same fields travel between
 * Android components through a Parcel, where writeToParcel and the Parcel constructor share one
 * field order. The type string decides the kind of card, which isThankCard and isLevelUpCard
 * check.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyralia.onepulse.api.OnePulseApi;

import java.util.ArrayList;

import org.json.JSONObject;

public class RewardCard implements IParsable<RewardCard> {
	/**
	 * Values that the type field is compared against; parse copies the server's type string
	 * unchanged, so only exact matches count.
	 */
	public static final String TYPE_POINTS = "points_card";
	public static final String TYPE_LEVEL_UP = "level_up_card";
	public static final String TYPE_REWARD = "reward_card";
	public static final String TYPE_THANKS = "thanks_card";

	/**
	 * After parse, a missing JSON key leaves a string empty, an int 0 and a double NaN, not the
	 * Java defaults of null and 0.0.
	 */
	String type;
	int sequence;
	String title;
	String message;
	int points;
	int expPoints;
	int currentLevel;
	int nextLevel;
	double nextLevelReward;
	double currentLevelReward;
	int pointsToNextLevel;
	boolean hasBonus;
	String bonusBadge;
	String bonusMessage;
	int bonusPoints;
	String info;
	String reward;
	String header;
	String messageUrl;
	boolean isLinked;
	PulseRating rating;
	int previousLevel;
	double cashReward;
	double cashBalance;
	double cashMinimum;
	double cashRemaining;
	boolean isMessage;

	public boolean isMessage() {
		return isMessage;
	}

	public void setIsMessage(boolean isMessage) {
		this.isMessage = isMessage;
	}

	public double getCashReward() {
		return cashReward;
	}

	public void setCashReward(double cashReward) {
		this.cashReward = cashReward;
	}

	public double getCashBalance() {
		return cashBalance;
	}

	public void setCashBalance(double cashBalance) {
		this.cashBalance = cashBalance;
	}

	public double getCashMinimum() {
		return cashMinimum;
	}

	public void setCashMinimum(double cashMinimum) {
		this.cashMinimum = cashMinimum;
	}

	public double getCashRemaining() {
		return cashRemaining;
	}

	public void setCashRemaining(double cashRemaining) {
		this.cashRemaining = cashRemaining;
	}

	public int getPreviousLevel() {
		return previousLevel;
	}

	public void setPreviousLevel(int previousLevel) {
		this.previousLevel = previousLevel;
	}

	public double getNextLevelReward() {
		return nextLevelReward;
	}

	public void setNextLevelReward(double nextLevelReward) {
		this.nextLevelReward = nextLevelReward;
	}

	public PulseRating getRating() {
		return rating;
	}

	public void setRating(PulseRating rating) {
		this.rating = rating;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * False for both null and empty text; after parse a missing "message" key yields an empty
	 * string, so this returns false there too.
	 */
	public boolean hasMessage() {
		return message != null && !message.isEmpty();
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getExpPoints() {
		return expPoints;
	}

	public void setExpPoints(int expPoints) {
		this.expPoints = expPoints;
	}

	public int getPointsToNextLevel() {
		return pointsToNextLevel;
	}

	public void setPointsToNextLevel(int pointsToNextLevel) {
		this.pointsToNextLevel = pointsToNextLevel;
	}

	public boolean isHasBonus() {
		return hasBonus;
	}

	public void setHasBonus(boolean hasBonus) {
		this.hasBonus = hasBonus;
	}

	public String getBonusBadge() {
		return bonusBadge;
	}

	public void setBonusBadge(String bonusBadge) {
		this.bonusBadge = bonusBadge;
	}

	public String getBonusMessage() {
		return bonusMessage;
	}

	public void setBonusMessage(String bonusMessage) {
		this.bonusMessage = bonusMessage;
	}

	public int getBonusPoints() {
		return bonusPoints;
	}

	public void setBonusPoints(int bonusPoints) {
		this.bonusPoints = bonusPoints;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getReward() {
		return reward;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getMessageUrl() {
		return messageUrl;
	}

	public void setMessageUrl(String messageUrl) {
		this.messageUrl = messageUrl;
	}

	public boolean isLinked() {
		return isLinked;
	}

	public void setLinked(boolean linked) {
		isLinked = linked;
	}

	/**
	 * Builds and returns a fresh card rather than filling this one, so any instance, even one made
	 * with the no-argument constructor, can act as the parser.
	 */
	@Override
	public RewardCard parse(JSONObject jsonObject) {

		// A null object gives a null card, so callers must check the result.
		if (jsonObject == null)
			return null;

		RewardCard item = new RewardCard();

		item.setType(jsonObject.optString("type"));
		// A missing sequence defaults to 100, not 0; for example {"type":"points_card"} yields
		// sequence 100 and points 0.
		item.setSequence(jsonObject.optInt("sequence", 100));
		item.setTitle(jsonObject.optString("title"));
		item.setMessage(jsonObject.optString("message"));
		item.setPoints(jsonObject.optInt("points"));
		item.setExpPoints(jsonObject.optInt("exp_points"));
		item.setCurrentLevel(jsonObject.optInt("current_level"));
		item.setNextLevel(jsonObject.optInt("next_level"));
		// optDouble returns NaN, not 0, when the key is missing or not numeric, so the reward and
		// cash doubles can be NaN, and any comparison with them is then false.
		item.setNextLevelReward(jsonObject.optDouble("next_level_reward"));
		item.setCurrentLevelReward(jsonObject.optDouble("current_level_reward"));
		item.setPointsToNextLevel(jsonObject.optInt("points_to_next_level"));
		// Any positive number counts as true here, so has_bonus 2 gives true, while 0, a negative
		// value or a missing key gives false.
		item.setHasBonus(jsonObject.optInt("has_bonus") > 0);

		item.setBonusBadge(jsonObject.optString("bonus_badge"));
		item.setBonusMessage(jsonObject.optString("bonus_message"));
		item.setBonusPoints(jsonObject.optInt("bonus_points", 0));
		item.setInfo(jsonObject.optString("info"));
		item.setReward(jsonObject.optString("reward"));
		item.setHeader(jsonObject.optString("header"));
		item.setMessageUrl(jsonObject.optString("message_url"));
		// Unlike has_bonus and is_message, only exactly 1 sets linked; a value of 2 leaves it
		// false.
		item.setLinked(jsonObject.optInt("is_linked") == 1);
		item.setPreviousLevel(jsonObject.optInt("previous_level"));
		item.setCashReward(jsonObject.optDouble("cash_reward"));
		item.setCashBalance(jsonObject.optDouble("cash_balance"));
		item.setCashMinimum(jsonObject.optDouble("cash_minimum"));
		item.setCashRemaining(jsonObject.optDouble("cash_remaining"));

		item.setIsMessage(jsonObject.optInt("is_message") > 0);

		// The rating stays null unless the JSON holds an object under "rating"; optJSONObject
		// returns null for a string or array there, so those are ignored.
		JSONObject ratingJsonObject = jsonObject.optJSONObject("rating");
		if (ratingJsonObject != null) {
			PulseRating rating = (PulseRating) OnePulseApi.parseItem(PulseRating.class, ratingJsonObject);
			item.setRating(rating);
		}

		return item;
	}

	/**
	 * The cast is unchecked, so the element type of the returned list rests on what OnePulseApi
	 * builds for the "cards" key and this runtime class.
	 */
	@Override
	public ArrayList<RewardCard> parseList(JSONObject jsonObject) {
		return (ArrayList<RewardCard>) OnePulseApi.parseItemsList(jsonObject, "cards", getClass());
	}

	/**
	 * Exact, case-sensitive match; type must be non-null, which parse ensures because optString
	 * falls back to an empty string.
	 */
	public boolean isThankCard() {
		return type.equals(TYPE_THANKS);
	}

	public boolean isLevelUpCard() {
		return type.equals(TYPE_LEVEL_UP);
	}

	public int getCurrentLevel() {
		return currentLevel;
	}

	public void setCurrentLevel(int currentLevel) {
		this.currentLevel = currentLevel;
	}

	public int getNextLevel() {
		return nextLevel;
	}

	public void setNextLevel(int nextLevel) {
		this.nextLevel = nextLevel;
	}

	@Override
	public String toString() {
		return "RewardCard{" +
				"type='" + type + '\'' +
				", sequence=" + sequence +
				", title='" + title + '\'' +
				", message='" + message + '\'' +
				", points=" + points +
				", expPoints=" + expPoints +
				", currentLevel=" + currentLevel +
				", nextLevel=" + nextLevel +
				", nextLevelReward=" + nextLevelReward +
				", currentLevelReward=" + currentLevelReward +
				", pointsToNextLevel=" + pointsToNextLevel +
				", hasBonus=" + hasBonus +
				", bonusBadge='" + bonusBadge + '\'' +
				", bonusMessage='" + bonusMessage + '\'' +
				", bonusPoints=" + bonusPoints +
				", info='" + info + '\'' +
				", reward='" + reward + '\'' +
				", header='" + header + '\'' +
				", messageUrl='" + messageUrl + '\'' +
				", isLinked=" + isLinked +
				", rating=" + rating +
				", previousLevel=" + previousLevel +
				", cashReward=" + cashReward +
				", cashBalance=" + cashBalance +
				", cashMinimum=" + cashMinimum +
				", cashRemaining=" + cashRemaining +
				", isMessage=" + isMessage +
				'}';
	}

	public double getCurrentLevelReward() {
		return currentLevelReward;
	}

	public void setCurrentLevelReward(double currentLevelReward) {
		this.currentLevelReward = currentLevelReward;
	}

	public RewardCard() {
	}

	/**
	 * Zero means the parceled data carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order is a contract: the Parcel constructor reads the same fields in the same
	 * sequence, so any field added, removed or moved must change in both places, or later values
	 * land in the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.type);
		dest.writeInt(this.sequence);
		dest.writeString(this.title);
		dest.writeString(this.message);
		dest.writeInt(this.points);
		dest.writeInt(this.expPoints);
		dest.writeInt(this.currentLevel);
		dest.writeInt(this.nextLevel);
		dest.writeDouble(this.nextLevelReward);
		dest.writeDouble(this.currentLevelReward);
		dest.writeInt(this.pointsToNextLevel);
		// Booleans go out as one byte, 1 for true and 0 for false; the reader treats any nonzero
		// byte as true.
		dest.writeByte(this.hasBonus ? (byte) 1 : (byte) 0);
		dest.writeString(this.bonusBadge);
		dest.writeString(this.bonusMessage);
		dest.writeInt(this.bonusPoints);
		dest.writeString(this.info);
		dest.writeString(this.reward);
		dest.writeString(this.header);
		dest.writeString(this.messageUrl);
		dest.writeByte(this.isLinked ? (byte) 1 : (byte) 0);
		// A null rating is allowed; writeParcelable records the null and readParcelable gives it
		// back as null.
		dest.writeParcelable(this.rating, flags);
		dest.writeInt(this.previousLevel);
		dest.writeDouble(this.cashReward);
		dest.writeDouble(this.cashBalance);
		dest.writeDouble(this.cashMinimum);
		dest.writeDouble(this.cashRemaining);
		dest.writeByte(this.isMessage ? (byte) 1 : (byte) 0);
	}

	/**
	 * Mirrors writeToParcel field by field; CREATOR calls it when Android rebuilds a card from a
	 * Parcel.
	 */
	protected RewardCard(Parcel in) {
		this.type = in.readString();
		this.sequence = in.readInt();
		this.title = in.readString();
		this.message = in.readString();
		this.points = in.readInt();
		this.expPoints = in.readInt();
		this.currentLevel = in.readInt();
		this.nextLevel = in.readInt();
		this.nextLevelReward = in.readDouble();
		this.currentLevelReward = in.readDouble();
		this.pointsToNextLevel = in.readInt();
		this.hasBonus = in.readByte() != 0;
		this.bonusBadge = in.readString();
		this.bonusMessage = in.readString();
		this.bonusPoints = in.readInt();
		this.info = in.readString();
		this.reward = in.readString();
		this.header = in.readString();
		this.messageUrl = in.readString();
		this.isLinked = in.readByte() != 0;
		// Uses the class loader of PulseRating so the nested rating object can be instantiated
		// while reading.
		this.rating = in.readParcelable(PulseRating.class.getClassLoader());
		this.previousLevel = in.readInt();
		this.cashReward = in.readDouble();
		this.cashBalance = in.readDouble();
		this.cashMinimum = in.readDouble();
		this.cashRemaining = in.readDouble();
		this.isMessage = in.readByte() != 0;
	}

	/**
	 * Android looks up this static field by name to recreate cards and card arrays from a Parcel;
	 * newArray returns an array whose slots are all null.
	 */
	public static final Parcelable.Creator<RewardCard> CREATOR = new Parcelable.Creator<RewardCard>() {
		public RewardCard createFromParcel(Parcel source) {
			return new RewardCard(source);
		}

		public RewardCard[] newArray(int size) {
			return new RewardCard[size];
		}
	};
}
