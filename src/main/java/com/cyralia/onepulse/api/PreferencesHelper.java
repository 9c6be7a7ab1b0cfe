package com.cyralia.onepulse.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyralia.onepulse.model.Feature;
import com.cyralia.onepulse.model.Region;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.other.Constants;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The app's stored state in one preferences file. Constructing it keeps the preferences for the
 * static accessors. User, region and features are stored as the JSON they were parsed from.
 */
public class PreferencesHelper {

    private static final String DEEP_LINK = "deep_link";
    private static final String NEED_TO_UPDATE_PULSE_FEED = "need_to_update_pulse_feed";
    private static final String NEED_TO_UPDATE_USER = "need_to_update_user";
    private static final String PULSE_TOKENS = "pulse_tokens";
    private static final String PUSH_NOTIFICATION_ID = "push_notification_id";
    private static SharedPreferences prefs;

    public PreferencesHelper(Context context) {
        prefs = context.getSharedPreferences("onepulse", Context.MODE_PRIVATE);
    }

    private static void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Null when nothing is stored under key.
     */
    private static JSONObject restoreJson(String key) {
        try {
            return new JSONObject(prefs.getString(key, null));
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveUser(User user) {
        put(Constants.USER, user.getUserJSON());
    }

    public static User restoreUser() {
        return (User) OnePulseApi.parseItem(User.class, restoreJson(Constants.USER));
    }

    public static void saveRegion(Region region) {
        put(Constants.REGION, region.getRegionJSON());
    }

    public static Region restoreRegion() {
        return (Region) OnePulseApi.parseItem(Region.class, restoreJson(Constants.REGION));
    }

    public static void saveFeatures(Feature feature) {
        put(Constants.FEATURES, feature.toString());
    }

    public static Feature restoreFeature() {
        return new Feature().parse(restoreJson(Constants.FEATURES));
    }

    public static void saveBaseUrl(String url) {
        put(Constants.BASE_URL, url);
    }

    public static String restoreBaseUrl() {
        return prefs.getString(Constants.BASE_URL, null);
    }

    public static void saveAccessToken(String token) {
        put(Constants.ACCESS_TOKEN, token);
    }

    public static String restoreAccessToken() {
        return prefs.getString(Constants.ACCESS_TOKEN, null);
    }

    public static boolean isUserAuthorized() {
        return !TextUtils.isEmpty(restoreAccessToken());
    }

    /**
     * The push token Firebase gave this installation.
     */
    public static void saveInstanceIdToken(String token) {
        put(Constants.PUSH_TOKEN, token);
    }

    public static String restoreInstanceIdToken() {
        return prefs.getString(Constants.PUSH_TOKEN, null);
    }

    public static boolean isInstanceIdTokenEmpty() {
        return TextUtils.isEmpty(restoreInstanceIdToken());
    }

    /**
     * Created once per installation and kept from then on, logouts included.
     */
    public static String getTrackingId() {
        String trackingId = prefs.getString(Constants.TRACKING_ID, null);
        if (trackingId == null) {
            trackingId = UUID.randomUUID().toString();
            put(Constants.TRACKING_ID, trackingId);
        }
        return trackingId;
    }

    /**
     * A new id for each push, so each keeps its own notification and PendingIntent.
     */
    public static int generatePushNotificationId() {
        int id = prefs.getInt(PUSH_NOTIFICATION_ID, 0) + 1;
        prefs.edit().putInt(PUSH_NOTIFICATION_ID, id).apply();
        return id;
    }

    /**
     * Data tokens of pulses that came by push. A copy: changing it changes nothing stored.
     */
    public static Set<String> getTokens() {
        return new HashSet<>(prefs.getStringSet(PULSE_TOKENS, Collections.<String>emptySet()));
    }

    public static void addToken(String dataToken) {
        Set<String> tokens = getTokens();
        tokens.add(dataToken);
        addTokens(tokens);
    }

    /**
     * Replaces the stored tokens with the given set.
     */
    public static void addTokens(Set<String> tokens) {
        prefs.edit().putStringSet(PULSE_TOKENS, new HashSet<>(tokens)).apply();
    }

    public static void saveDeepLinkData(String groupCode) {
        put(DEEP_LINK, groupCode);
    }

    public static String getDeepLinkData() {
        return prefs.getString(DEEP_LINK, null);
    }

    public static void clearDeepLinkData() {
        prefs.edit().remove(DEEP_LINK).apply();
    }

    public static boolean isNeedToUpdatePulseFeed() {
        return prefs.getBoolean(NEED_TO_UPDATE_PULSE_FEED, false);
    }

    public static void setNeedToUpdatePulseFeed(boolean needToUpdate) {
        prefs.edit().putBoolean(NEED_TO_UPDATE_PULSE_FEED, needToUpdate).apply();
    }

    public static boolean isNeedToUpdateUser() {
        return prefs.getBoolean(NEED_TO_UPDATE_USER, false);
    }

    public static void setNeedToUpdateUser(boolean needToUpdate) {
        prefs.edit().putBoolean(NEED_TO_UPDATE_USER, needToUpdate).apply();
    }

    /**
     * Forgets the signed-in user: token, user, features and a pending deep link. The tracking id,
     * push token, notification counter and region stay with the installation.
     */
    public static void clearPrefs() {
        prefs.edit().remove(Constants.ACCESS_TOKEN).remove(Constants.USER).remove(Constants.FEATURES)
                .remove(DEEP_LINK).apply();
    }
}
