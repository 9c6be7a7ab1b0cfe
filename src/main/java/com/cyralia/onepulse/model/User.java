/*
 * Holds one user's profile as read from a server JSON response, and carries it between Android
 * components through a Parcel. parse builds a new User from a JSON object whose "data" member maps
 * each field name to a small object with a "value" entry. The avatar and three settings are handed
 * whole to the Avatar and Demographics parsers, and the raw JSON text is kept so toString can
 * return it. Derived answers come from the stored strings: isGuest and getDisplayName depend on
 * status, canWithdrawByPayPal compares two amounts, and the two getSelected methods scan parsed
 * options. writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.cyralia.onepulse.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyralia.onepulse.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One class serves both as the parser, through an empty instance whose parse method is called, and
 * as the parsed result that parse returns.
 */
public class User implements IParsable<User> {
    /**
     * Only returned by getDisplayName when the user is not a guest, so a value parsed for a guest
     * is kept but never shown through that getter.
     */
    private String displayName;
    private String email;
    private String payPalEmail;
    private String primaryMobile;
    /**
     * Drives isGuest: a null status or the exact text "Guest" makes this user a guest.
     */
    private String status;
    private Avatar avatar;
    /**
     * This and the counts, amounts, points and levels below are stored as the server's text, not
     * as numbers; canWithdrawByPayPal is the one place here that parses any of them.
     */
    private String friendCount;
    private String communitiesCount;
    private String cashBalance;
    private String cashMinimum;
    private String expPoints;
    private String currentLevel;
    private String currentLevelPoints;
    private String nextLevel;
    private String nextLevelPoints;
    private String profileComplete;
    private String leaderboardPosition;
    private String rewardValue;
    private String inviteCode;
    /**
     * Unlike the plain strings, the three Demographics fields hold a whole parsed object with a
     * list of options rather than a single value.
     */
    private Demographics deviceType;
    private String deviceModel;
    private String pushToken;
    /**
     * Must be non-null before getSelectedPushNotification is called, because that method iterates
     * its values directly.
     */
    private Demographics pushSetting;
    private Demographics language;
    private String currencyString;
    private String currencyCode;
    private String region;
    /**
     * True only when the server's is_social value is exactly the string "1"; any other text, such
     * as "true" or "0", gives false.
     */
    private boolean isSocial;
    private int notificationCount;
    private int pulseCount;
    private String realtimeChannel;
    private String dataToken;
    private String locale;
    private String osVersion;
    private String appVersion;
    private String deviceLocale;
    private String deviceTz;
    private String minAppVersion;
    private String appStoreUrl;

    /**
     * Full text of the JSON object given to parse, including data_token and data. toString returns
     * it, and it is the last field written to a Parcel.
     */
    private String userJSON;

    /**
     * Creates an empty User that parse can be called on; parse fills a separate new instance, not
     * this one.
     */
    public User() {

    }

    public User parse(JSONObject jsonObject) {
        User user = null;

        if (jsonObject != null) {
            user = new User();
            // Stored before the data check, but the else branch drops the whole User, so this text
            // only survives when parsing succeeds.
            user.setUserJSON(jsonObject.toString());

            // data_token sits at the top level beside data rather than inside it, and is set only
            // when the key exists; otherwise dataToken stays null.
            if (jsonObject.has("data_token"))
                user.setDataToken(jsonObject.optString("data_token"));

            // optJSONObject gives null both when "data" is missing and when it holds something
            // other than an object, and both cases lead to a null result.
            JSONObject dataJsonObject = jsonObject.optJSONObject("data");
            if (dataJsonObject != null) {
                JSONObject displayNameJsonObject = dataJsonObject.optJSONObject("display_name");
                if (displayNameJsonObject != null)
                    user.setDisplayName(displayNameJsonObject.optString("value"));

                JSONObject emailJsonObject = dataJsonObject.optJSONObject("email");
                if (emailJsonObject != null)
                    user.setEmail(emailJsonObject.optString("value"));

                JSONObject payPalEmailJsonObject = dataJsonObject.optJSONObject("paypal_email");
                if (payPalEmailJsonObject != null)
                    user.setPayPalEmail(payPalEmailJsonObject.optString("value"));

                JSONObject primaryMobileJsonObject = dataJsonObject.optJSONObject("primary_mobile");
                if (primaryMobileJsonObject != null)
                    user.setPrimaryMobile(primaryMobileJsonObject.optString("value"));

                JSONObject statusJsonObject = dataJsonObject.optJSONObject("status");
                if (statusJsonObject != null)
                    user.setStatus(statusJsonObject.optString("value"));

                // Avatar gets the whole avatar object, not its "value" entry, and parses it
                // itself.
                JSONObject avatarJsonObject = dataJsonObject.optJSONObject("avatar");
                if (avatarJsonObject != null)
                    user.setAvatar(new Avatar().parse(avatarJsonObject));

                JSONObject friendCountJsonObject = dataJsonObject.optJSONObject("friend_count");
                if (friendCountJsonObject != null)
                    user.setFriendCount(friendCountJsonObject.optString("value"));

                JSONObject communitiesCountJsonObject = dataJsonObject.optJSONObject("communities_count");
                if (communitiesCountJsonObject != null)
                    user.setCommunitiesCount(communitiesCountJsonObject.optString("value"));

                JSONObject cashBalanceJsonObject = dataJsonObject.optJSONObject("cash_balance");
                if (cashBalanceJsonObject != null)
                    user.setCashBalance(cashBalanceJsonObject.optString("value"));

                JSONObject cashMinimumJsonObject = dataJsonObject.optJSONObject("cash_minimum");
                if (cashMinimumJsonObject != null)
                    user.setCashMinimum(cashMinimumJsonObject.optString("value"));

                JSONObject expPointsJsonObject = dataJsonObject.optJSONObject("exp_points");
                if (expPointsJsonObject != null)
                    user.setExpPoints(expPointsJsonObject.optString("value"));

                JSONObject currentLevelJsonObject = dataJsonObject.optJSONObject("current_level");
                if (currentLevelJsonObject != null)
                    user.setCurrentLevel(currentLevelJsonObject.optString("value"));

                JSONObject currentLevelPointsJsonObject = dataJsonObject.optJSONObject("current_level_points");
                if (currentLevelPointsJsonObject != null)
                    user.setCurrentLevelPoints(currentLevelPointsJsonObject.optString("value"));

                JSONObject nextLevelJsonObject = dataJsonObject.optJSONObject("next_level");
                if (nextLevelJsonObject != null)
                    user.setNextLevel(nextLevelJsonObject.optString("value"));

                JSONObject nextLevelPointsJsonObject = dataJsonObject.optJSONObject("next_level_points");
                if (nextLevelPointsJsonObject != null)
                    user.setNextLevelPoints(nextLevelPointsJsonObject.optString("value"));

                JSONObject profileCompleteJsonObject = dataJsonObject.optJSONObject("profile_complete");
                if (profileCompleteJsonObject != null)
                    user.setProfileComplete(profileCompleteJsonObject.optString("value"));

                JSONObject leaderboardPositionJsonObject = dataJsonObject.optJSONObject("leaderboard_position");
                if (leaderboardPositionJsonObject != null)
                    user.setLeaderboardPosition(leaderboardPositionJsonObject.optString("value"));

                JSONObject rewardValueJsonObject = dataJsonObject.optJSONObject("reward_value");
                if (rewardValueJsonObject != null)
                    user.setRewardValue(rewardValueJsonObject.optString("value"));

                JSONObject inviteCodeJsonObject = dataJsonObject.optJSONObject("invite_code");
                if (inviteCodeJsonObject != null)
                    user.setInviteCode(inviteCodeJsonObject.optString("value"));

                // device_type, push_setting and language are each parsed by a fresh Demographics
                // instance from their whole object.
                JSONObject deviceTypeJsonObject = dataJsonObject.optJSONObject("device_type");
                if (deviceTypeJsonObject != null)
                    user.setDeviceType(new Demographics().parse(deviceTypeJsonObject));

                JSONObject deviceModelJsonObject = dataJsonObject.optJSONObject("device_model");
                if (deviceModelJsonObject != null)
                    user.setDeviceModel(deviceModelJsonObject.optString("value"));

                JSONObject pushTokenJsonObject = dataJsonObject.optJSONObject("push_token");
                if (pushTokenJsonObject != null)
                    user.setPushToken(pushTokenJsonObject.optString("value"));

                JSONObject pushSettingJsonObject = dataJsonObject.optJSONObject("push_setting");
                if (pushSettingJsonObject != null)
                    user.setPushSetting(new Demographics().parse(pushSettingJsonObject));

                JSONObject languageJsonObject = dataJsonObject.optJSONObject("language");
                if (languageJsonObject != null)
                    user.setLanguage(new Demographics().parse(languageJsonObject));

                JSONObject regionJsonObject = dataJsonObject.optJSONObject("region");
                if (regionJsonObject != null)
                    user.setRegion(regionJsonObject.optString("value"));

                JSONObject isSocialJsonObject = dataJsonObject.optJSONObject("is_social");
                // When the object has no "value" entry, optString returns an empty string, which
                // does not equal "1", so isSocial becomes false.
                if (isSocialJsonObject != null)
                    user.setSocial(isSocialJsonObject.optString("value").equals("1"));

                JSONObject localeJsonObject = dataJsonObject.optJSONObject("locale");
                if (localeJsonObject != null)
                    user.setLocale(localeJsonObject.optString("value"));

                JSONObject currencyStringJsonObject = dataJsonObject.optJSONObject("currency_string");
                if (currencyStringJsonObject != null)
                    user.setCurrencyString(currencyStringJsonObject.optString("value"));

                JSONObject currencyCodeJsonObject = dataJsonObject.optJSONObject("currency_code");
                if (currencyCodeJsonObject != null)
                    user.setCurrencyCode(currencyCodeJsonObject.optString("value"));

                JSONObject osVersionJsonObject = dataJsonObject.optJSONObject("os_version");
                if (osVersionJsonObject != null)
                    user.setOsVersion(osVersionJsonObject.optString("value"));

                JSONObject appVersionJsonObject = dataJsonObject.optJSONObject("app_version");
                if (appVersionJsonObject != null)
                    user.setAppVersion(appVersionJsonObject.optString("value"));

                JSONObject deviceLocaleJsonObject = dataJsonObject.optJSONObject("device_locale");
                if (deviceLocaleJsonObject != null)
                    user.setDeviceLocale(deviceLocaleJsonObject.optString("value"));

                JSONObject deviceTzJsonObject = dataJsonObject.optJSONObject("device_tz");
                if (deviceTzJsonObject != null)
                    user.setDeviceTz(deviceTzJsonObject.optString("value"));

                JSONObject minAppVersionJsonObject = dataJsonObject.optJSONObject("min_app_version");
                if (minAppVersionJsonObject != null)
                    user.setMinAppVersion(minAppVersionJsonObject.optString("value"));

                JSONObject appStoreUrlJsonObject = dataJsonObject.optJSONObject("app_store_url");
                if (appStoreUrlJsonObject != null)
                    user.setAppStoreUrl(appStoreUrlJsonObject.optString("value"));

                // These three are read directly from data rather than from a nested value object;
                // missing keys give 0, 0 and an empty string, never null.
                user.setNotificationCount(dataJsonObject.optInt("notification_count"));
                user.setPulseCount(dataJsonObject.optInt("pulse_count"));
                // The JSON key ably_realtime_channel is stored under the realtimeChannel field.
                user.setRealtimeChannel(dataJsonObject.optString("ably_realtime_channel"));
            } else {
                // Without a "data" object the response is not a valid user
                user = null;
            }
        }

        return user;
    }

    @Override
    public ArrayList<User> parseList(JSONObject jsonObject) {
        return null;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * Guests get the localized guest_user_name string in place of the stored name; the Context is
     * needed only for that resource lookup.
     */
    public String getDisplayName(Context context) {
        return isGuest() ? context.getString(R.string.guest_user_name) : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPayPalEmail() {
        return payPalEmail;
    }

    public void setPayPalEmail(String payPalEmail) {
        this.payPalEmail = payPalEmail;
    }

    public String getPrimaryMobile() {
        return primaryMobile;
    }

    public void setPrimaryMobile(String primaryMobile) {
        this.primaryMobile = primaryMobile;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public void setAvatar(Avatar avatar) {
        this.avatar = avatar;
    }

    public String getFriendCount() {
        return friendCount;
    }

    public void setFriendCount(String friendCount) {
        this.friendCount = friendCount;
    }

    public String getCommunitiesCount() {
        return communitiesCount;
    }

    public void setCommunitiesCount(String communitiesCount) {
        this.communitiesCount = communitiesCount;
    }

    /**
     * Kept as the server's text; canWithdrawByPayPal converts it to a float each time it is
     * called.
     */
    public String getCashBalance() {
        return cashBalance;
    }

    public void setCashBalance(String cashBalance) {
        this.cashBalance = cashBalance;
    }

    public String getCashMinimum() {
        return cashMinimum;
    }

    /**
     * Parses both amounts as floats and returns whether the balance is at least the minimum. A
     * null or non-numeric value counts as 0. Example: balance "12.50" with minimum "10" gives
     * true, balance "5" with minimum "10" gives false, and both missing gives 0 >= 0, which is
     * true.
     */
    public boolean canWithdrawByPayPal() {
        float minimum = 0.0f;

        try {
            // Catching Exception covers both the NullPointerException thrown for a null string and
            // the NumberFormatException for text such as "$10", leaving the default of 0.
            minimum = Float.parseFloat(cashMinimum);
        } catch (Exception ex) {
        }

        float balance = 0.0f;

        try {
            balance = Float.parseFloat(cashBalance);
        } catch (Exception ex) {
        }

        // Equal values count as enough: a balance of "10" against a minimum of "10" returns true.
        return (balance >= minimum);
    }

    public void setCashMinimum(String cashMinimum) {
        this.cashMinimum = cashMinimum;
    }

    public String getExpPoints() {
        return expPoints;
    }

    public void setExpPoints(String expPoints) {
        this.expPoints = expPoints;
    }

    public String getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(String currentLevel) {
        this.currentLevel = currentLevel;
    }

    public String getCurrentLevelPoints() {
        return currentLevelPoints;
    }

    public void setCurrentLevelPoints(String currentLevelPoints) {
        this.currentLevelPoints = currentLevelPoints;
    }

    public String getNextLevel() {
        return nextLevel;
    }

    public void setNextLevel(String nextLevel) {
        this.nextLevel = nextLevel;
    }

    public String getNextLevelPoints() {
        return nextLevelPoints;
    }

    public void setNextLevelPoints(String nextLevelPoints) {
        this.nextLevelPoints = nextLevelPoints;
    }

    public String getProfileComplete() {
        return profileComplete;
    }

    public void setProfileComplete(String profileComplete) {
        this.profileComplete = profileComplete;
    }

    public String getLeaderboardPosition() {
        return leaderboardPosition;
    }

    public void setLeaderboardPosition(String leaderboardPosition) {
        this.leaderboardPosition = leaderboardPosition;
    }

    public String getRewardValue() {
        return rewardValue;
    }

    public void setRewardValue(String rewardValue) {
        this.rewardValue = rewardValue;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public Demographics getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Demographics deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public Demographics getPushSetting() {
        return pushSetting;
    }

    public void setPushSetting(Demographics pushSetting) {
        this.pushSetting = pushSetting;
    }

    public Demographics getLanguage() {
        return language;
    }

    public void setLanguage(Demographics language) {
        this.language = language;
    }

    public String getCurrencyString() {
        return currencyString;
    }

    public void setCurrencyString(String currencyString) {
        this.currencyString = currencyString;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public boolean isSocial() {
        return isSocial;
    }

    public void setSocial(boolean social) {
        isSocial = social;
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
    }

    public int getPulseCount() {
        return pulseCount;
    }

    public void setPulseCount(int pulseCount) {
        this.pulseCount = pulseCount;
    }

    public String getRealtimeChannel() {
        return realtimeChannel;
    }

    public void setRealtimeChannel(String realtimeChannel) {
        this.realtimeChannel = realtimeChannel;
    }

    public String getDataToken() {
        return dataToken;
    }

    public void setDataToken(String dataToken) {
        this.dataToken = dataToken;
    }

    /**
     * A user with no status, as when the data object had no status entry, counts as a guest.
     * Otherwise only the exact, case-sensitive text "Guest" does, so "guest" does not.
     */
    public boolean isGuest() {
        return (status == null) ? true : status.equals("Guest");
    }

    public String getUserJSON() {
        return userJSON;
    }

    public void setUserJSON(String userJSON) {
        this.userJSON = userJSON;
    }

    /**
     * Returns the raw JSON rather than a readable summary. It gives null for a User built with the
     * empty constructor that was never filled.
     */
    @Override
    public String toString() {
        return userJSON;
    }

    /**
     * Returns the text of the first selected option in pushSetting, or an empty string when none
     * is selected. Use it only on a User whose push_setting was parsed or restored, since
     * pushSetting is read without a check.
     */
    public String getSelectedPushNotification() {
        for (Option option : pushSetting.getValues()) {
            if (option.isSelected())
                return option.getText();
        }

        return "";
    }

    /**
     * Same scan as getSelectedPushNotification but over the language options; the first selected
     * option wins, and the result is an empty string when none is selected.
     */
    public String getSelectedLanguage() {
        for (Option option : language.getValues()) {
            if (option.isSelected())
                return option.getText();
        }

        return "";
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDeviceLocale() {
        return deviceLocale;
    }

    public void setDeviceLocale(String deviceLocale) {
        this.deviceLocale = deviceLocale;
    }

    public String getDeviceTz() {
        return deviceTz;
    }

    public void setDeviceTz(String deviceTz) {
        this.deviceTz = deviceTz;
    }

    public String getMinAppVersion() {
        return minAppVersion;
    }

    /**
     * Private, so only code in this class, which here means parse, can set it; other classes can
     * only read it.
     */
    private void setMinAppVersion(String minAppVersion) {
        this.minAppVersion = minAppVersion;
    }

    public String getAppStoreUrl() {
        return appStoreUrl;
    }

    /**
     * Private like setMinAppVersion; the value comes only from parse or from a Parcel.
     */
    private void setAppStoreUrl(String appStoreUrl) {
        this.appStoreUrl = appStoreUrl;
    }

    /**
     * Returns 0, telling the Parcel framework that the flattened form holds no special objects
     * such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in a fixed order that the Parcel constructor reads back one for one.
     * Adding, removing or reordering a field here without the same change there shifts every later
     * read. Avatar and Demographics go through writeParcelable, which records their class and
     * allows null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.displayName);
        dest.writeString(this.email);
        dest.writeString(this.payPalEmail);
        dest.writeString(this.primaryMobile);
        dest.writeString(this.status);
        dest.writeParcelable(this.avatar, flags);
        dest.writeString(this.friendCount);
        dest.writeString(this.communitiesCount);
        dest.writeString(this.cashBalance);
        dest.writeString(this.cashMinimum);
        dest.writeString(this.expPoints);
        dest.writeString(this.currentLevel);
        dest.writeString(this.currentLevelPoints);
        dest.writeString(this.nextLevel);
        dest.writeString(this.nextLevelPoints);
        dest.writeString(this.profileComplete);
        dest.writeString(this.leaderboardPosition);
        dest.writeString(this.rewardValue);
        dest.writeString(this.inviteCode);
        dest.writeParcelable(this.deviceType, flags);
        dest.writeString(this.deviceModel);
        dest.writeString(this.pushToken);
        dest.writeParcelable(this.pushSetting, flags);
        dest.writeParcelable(this.language, flags);
        dest.writeString(this.currencyString);
        dest.writeString(this.currencyCode);
        dest.writeString(this.region);
        // The boolean goes as one byte, 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte(this.isSocial ? (byte) 1 : (byte) 0);
        dest.writeInt(this.notificationCount);
        dest.writeInt(this.pulseCount);
        dest.writeString(this.realtimeChannel);
        dest.writeString(this.dataToken);
        dest.writeString(this.locale);
        dest.writeString(this.osVersion);
        dest.writeString(this.appVersion);
        dest.writeString(this.deviceLocale);
        dest.writeString(this.deviceTz);
        dest.writeString(this.minAppVersion);
        dest.writeString(this.appStoreUrl);
        // Written last, so it must also be read last.
        dest.writeString(this.userJSON);
    }

    /**
     * Rebuilds a User from a Parcel in exactly the order writeToParcel used. It is protected and
     * reached through CREATOR rather than called directly.
     */
    protected User(Parcel in) {
        this.displayName = in.readString();
        this.email = in.readString();
        this.payPalEmail = in.readString();
        this.primaryMobile = in.readString();
        this.status = in.readString();
        // Passing the nested class's loader lets readParcelable find the class it recorded and
        // rebuild it, or return null if null was written.
        this.avatar = in.readParcelable(Avatar.class.getClassLoader());
        this.friendCount = in.readString();
        this.communitiesCount = in.readString();
        this.cashBalance = in.readString();
        this.cashMinimum = in.readString();
        this.expPoints = in.readString();
        this.currentLevel = in.readString();
        this.currentLevelPoints = in.readString();
        this.nextLevel = in.readString();
        this.nextLevelPoints = in.readString();
        this.profileComplete = in.readString();
        this.leaderboardPosition = in.readString();
        this.rewardValue = in.readString();
        this.inviteCode = in.readString();
        this.deviceType = in.readParcelable(Demographics.class.getClassLoader());
        this.deviceModel = in.readString();
        this.pushToken = in.readString();
        this.pushSetting = in.readParcelable(Demographics.class.getClassLoader());
        this.language = in.readParcelable(Demographics.class.getClassLoader());
        this.currencyString = in.readString();
        this.currencyCode = in.readString();
        this.region = in.readString();
        // Any non-zero byte reads as true, matching the 1 that writeToParcel writes for true.
        this.isSocial = in.readByte() != 0;
        this.notificationCount = in.readInt();
        this.pulseCount = in.readInt();
        this.realtimeChannel = in.readString();
        this.dataToken = in.readString();
        this.locale = in.readString();
        this.osVersion = in.readString();
        this.appVersion = in.readString();
        this.deviceLocale = in.readString();
        this.deviceTz = in.readString();
        this.minAppVersion = in.readString();
        this.appStoreUrl = in.readString();
        this.userJSON = in.readString();
    }

    /**
     * Android looks up this static field by name to recreate Users from a Parcel. newArray only
     * allocates an array of the given size whose slots are all null.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
