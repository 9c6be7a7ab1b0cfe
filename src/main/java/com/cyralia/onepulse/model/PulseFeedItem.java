/*
 * Represents one pulse in the feed: its title, intro, link and link type, participant count,
 * image, brand details, a data token and several yes/no flags. parse reads the token from the top
 * level and every other field from a nested data object. parseList hands the "pulses" array to the
 * shared parser together with this class. The item is Parcelable, with writeToParcel and the
 * Parcel constructor sharing one field order, and PulseEnrol embeds it in its own Parcel.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyralia.onepulse.api.OnePulseApi;

import java.util.ArrayList;

import org.json.JSONObject;

public class PulseFeedItem implements IParsable<PulseFeedItem>{

    private static final String TAG = PulseFeedItem.class.getSimpleName();
    /**
     * These are the expected linkType values. parse lower-cases link_type, so compare against
     * these constants, not the raw server text.
     */
    public static final String LINK_TYPE_VIDEO = "video";
    public static final String LINK_TYPE_PAGE = "page";
    private String title;
    private String intro;
    private String linkUrl;
    private String linkType;
    private int participants;
    private String image;
    private boolean isBrandShareable;
    private boolean isRewarded;
    private String brandName;
    private String brandLogo;
    private boolean isPotential;
    private String dataToken;
    private boolean isIntroduced;
    private boolean isResultShareable;

    public boolean isIntroduced() {
        return isIntroduced;
    }

    public void setIntroduced(boolean introduced) {
        isIntroduced = introduced;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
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

    public int getParticipants() {
        return participants;
    }

    public void setParticipants(int participants) {
        this.participants = participants;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isBrandShareable() {
        return isBrandShareable;
    }

    public void setBrandShareable(boolean brandShareable) {
        isBrandShareable = brandShareable;
    }

    public boolean isRewarded() {
        return isRewarded;
    }

    public void setRewarded(boolean rewarded) {
        isRewarded = rewarded;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getBrandLogo() {
        return brandLogo;
    }

    public void setBrandLogo(String brandLogo) {
        this.brandLogo = brandLogo;
    }

    public boolean isPotential() {
        return isPotential;
    }

    public void setPotential(boolean potential) {
        isPotential = potential;
    }

    public String getDataToken() {
        return dataToken;
    }

    public void setDataToken(String dataToken) {
        this.dataToken = dataToken;
    }

    public boolean isResultShareable() {
        return isResultShareable;
    }

    public void setResultShareable(boolean resultShareable) {
        isResultShareable = resultShareable;
    }

    @Override
    public PulseFeedItem parse(JSONObject rootObject) {
        // Stays null only for a null rootObject. When the data object is missing, only dataToken
        // is set.
        PulseFeedItem instance = null;
        if (rootObject != null) {
            instance = new PulseFeedItem();
            instance.setDataToken(rootObject.optString("data_token"));
            JSONObject dataObject = rootObject.optJSONObject("data");
            if (dataObject != null) {
                instance.setTitle(dataObject.optString("title"));
                instance.setIntro(dataObject.optString("intro"));
                instance.setLinkUrl(dataObject.optString("link_url"));
                // optString returns an empty string for a missing key, so toLowerCase never gets
                // null; "VIDEO" becomes "video" and matches LINK_TYPE_VIDEO.
                instance.setLinkType(dataObject.optString("link_type").toLowerCase());
                instance.setParticipants(dataObject.optInt("participants"));
                instance.setImage(dataObject.optString("image"));
                // These three flags are true only when the value's string form is exactly "1".
                // optString turns the number 1 into "1", while values such as "true" or 2 give
                // false.
                instance.setBrandShareable(dataObject.optString("is_brand_shareable").equals("1"));
                instance.setRewarded(dataObject.optString("is_rewarded").equals("1"));
                instance.setBrandName(dataObject.optString("brand_name"));
                instance.setBrandLogo(dataObject.optString("brand_logo"));
                instance.setPotential(dataObject.optString("is_potential").equals("1"));
                // These two flags use optInt instead, so any positive number, or a string that
                // parses as one, counts as true.
                instance.setIntroduced(dataObject.optInt("is_introduced") > 0);
                instance.setResultShareable(dataObject.optInt("is_result_shareable") > 0);
            }
        }
        return instance;
    }

    @Override
    public ArrayList<PulseFeedItem> parseList(JSONObject rootObject) {
        // Delegates to the shared list parser with the "pulses" key and this class.
        return (ArrayList<PulseFeedItem>) OnePulseApi.parseItemsList(rootObject, "pulses", getClass());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.intro);
        dest.writeString(this.linkUrl);
        dest.writeString(this.linkType);
        dest.writeInt(this.participants);
        dest.writeString(this.image);
        dest.writeByte(this.isBrandShareable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isRewarded ? (byte) 1 : (byte) 0);
        dest.writeString(this.brandName);
        dest.writeString(this.brandLogo);
        dest.writeByte(this.isPotential ? (byte) 1 : (byte) 0);
        dest.writeString(this.dataToken);
        // Each flag is one byte, 1 for true. The constructor reads it back with != 0 at this same
        // position.
        dest.writeByte(isIntroduced ? (byte) 1 : (byte) 0);
        dest.writeByte(!isResultShareable ? (byte) 0 : (byte) 1);
    }

    public PulseFeedItem() {
    }

    /**
     * Reads fields in writeToParcel's order. A mismatch here would shift every later value, and
     * the same holds when this item is nested inside a PulseEnrol parcel.
     */
    protected PulseFeedItem(Parcel in) {
        this.title = in.readString();
        this.intro = in.readString();
        this.linkUrl = in.readString();
        this.linkType = in.readString();
        this.participants = in.readInt();
        this.image = in.readString();
        this.isBrandShareable = in.readByte() != 0;
        this.isRewarded = in.readByte() != 0;
        this.brandName = in.readString();
        this.brandLogo = in.readString();
        this.isPotential = in.readByte() != 0;
        this.dataToken = in.readString();
        this.isIntroduced = in.readByte() != 0;
        this.isResultShareable = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PulseFeedItem> CREATOR = new Parcelable.Creator<PulseFeedItem>() {
        @Override
        public PulseFeedItem createFromParcel(Parcel source) {
            return new PulseFeedItem(source);
        }

        @Override
        public PulseFeedItem[] newArray(int size) {
            return new PulseFeedItem[size];
        }
    };
}
