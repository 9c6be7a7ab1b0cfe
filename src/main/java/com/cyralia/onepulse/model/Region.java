/*
 * Holds the settings of one region read from a JSON object: base URL, terms, privacy policy URL,
 * country code and a validity score, plus the source JSON kept as text. parse builds a new
 * instance from the object and leaves the receiver unchanged. The Parcel methods carry the five
 * parsed fields in one fixed order.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

public class Region implements IParsable<Region> {

    /**
     * The whole source object as text, set by parse.
     */
    private String regionJSON;
    private String baseUrl;
    private String terms;
    private String privacyPolicyUrl;
    private String countryCode;
    private int validityScore;

    public Region() {
    }

    @Override
    public Region parse(JSONObject regionJson) {
        if (regionJson != null) {
            Region region = new Region();
            region.setRegionJSON(regionJson.toString());
            // optString gives an empty string for an absent key, so missing base_url, terms,
            // privacy_policy_url and country_code entries become empty strings rather than null.
            String baseUrl = regionJson.optString("base_url");
            if(baseUrl!=null) region.setBaseUrl(regionJson.optString("base_url"));
            String terms = regionJson.optString("terms");
            if(terms!=null) region.setTerms(regionJson.optString("terms"));
            String privacyPolicyUrl = regionJson.optString("privacy_policy_url");
            if(privacyPolicyUrl!=null) region.setPrivacyPolicyUrl(regionJson.optString("privacy_policy_url"));
            String countryCode = regionJson.optString("country_code");
            if(countryCode!=null) region.setCountryCode(regionJson.optString("country_code"));
            // validity_score falls back to 0 when absent.
            region.setValidityScore(regionJson.optInt("validity_score"));
            return region;
        } else
            return null;
    }

    @Override
    public ArrayList<Region> parseList(JSONObject json) {
        return null;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }


    public int getValidityScore() {
        return validityScore;
    }

    public void setValidityScore(int validityScore) {
        this.validityScore = validityScore;
    }

    public String getRegionJSON() {
        return regionJSON;
    }

    public void setRegionJSON(String regionJSON) {
        this.regionJSON = regionJSON;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the parsed fields in the order the Parcel constructor reads them; the two must stay
     * in step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.baseUrl);
        dest.writeString(this.terms);
        dest.writeString(this.privacyPolicyUrl);
        dest.writeString(this.countryCode);
        dest.writeInt(this.validityScore);
    }

    protected Region(Parcel in) {
        this.baseUrl = in.readString();
        this.terms = in.readString();
        this.privacyPolicyUrl = in.readString();
        this.countryCode = in.readString();
        this.validityScore = in.readInt();
    }

    public static final Parcelable.Creator<Region> CREATOR = new Parcelable.Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel source) {
            return new Region(source);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };
}
