package com.cyralia.onepulse.model;

import com.cyralia.onepulse.other.Constants;

import org.json.JSONObject;

/**
 * Which parts of the app the server switches on for this user:
 * {"features": {"groups": 1, "paypal_payout": 1, "airtime_payout": 0, "agreement_map": 1}}.
 */
public class Feature {

    private String json;
    private boolean showGroups;
    private boolean showPayPal;
    private boolean showAirtime;
    private boolean showAgreementMap;

    /**
     * Null unless json holds a "features" object; a flag is on when its number is above 0.
     */
    public Feature parse(JSONObject json) {
        JSONObject features = json == null ? null : json.optJSONObject(Constants.FEATURES);
        if (features == null) {
            return null;
        }
        Feature feature = new Feature();
        feature.json = json.toString();
        feature.showGroups = features.optInt(Constants.GROUPS) > 0;
        feature.showPayPal = features.optInt(Constants.PAYPAL_PAYOUT) > 0;
        feature.showAirtime = features.optInt(Constants.AIRTIME_PAYOUT) > 0;
        feature.showAgreementMap = features.optInt(Constants.AGREEMENT_MAP) > 0;
        return feature;
    }

    public boolean isShowGroups() {
        return showGroups;
    }

    public boolean isShowPayPal() {
        return showPayPal;
    }

    public boolean isShowAirtime() {
        return showAirtime;
    }

    public boolean isShowAgreementMap() {
        return showAgreementMap;
    }

    /**
     * The JSON given to parse, which is what gets stored.
     */
    @Override
    public String toString() {
        return json;
    }
}
