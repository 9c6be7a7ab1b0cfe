/*
 * Holds one profile as read from the old local database by DatabaseService, with a getter and
 * setter for each field. The lskey and its accessors come from ResponseBean. GUEST and NONE_GUEST
 * are the user_type strings the service compares against.
 */
package com.cyralia.onepulse.migration;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Profile extends ResponseBean implements Serializable {

    /**
     * Compared with user_type in DatabaseService.isGuest.
     */
    public static final String GUEST="guest";
    /**
     * Only a profile with this type gets all of its fields filled by getCurrentProfile.
     */
    public static final String NONE_GUEST="nonguest";
    public static final String FB_LOGIN="FB_LOGIN";
    public static final String TW_LOGIN="TW_LOGIN";
    public static final String CU_LOGIN="CU_LOGIN";

    /**
     * Row id from profile._id.
     */
    private int _id;
    private String level;
    private String currency_symbol;

    /**
     * Read from a REAL column with getFloat, so values are held at float precision.
     */
    private float cash;

    /**
     * Holds the username column.
     */
    private String uname;

    private String uuid;
    /**
     * Holds the email column.
     */
    private String uemail;

    /**
     * Raw user_type text, which may also be null or a value other than the two constants.
     */
    private String userType;
    /**
     * Holds the pass column exactly as stored.
     */
    private String pass;
    private String socialId;
    private String paypalEmail;

    /**
     * Holds profile_image_link, not image data.
     */
    private String uavatar;
    private String location;

    private int currentPoints;
    private int currentLevel;
    private int nextLeftPoints;
    private int profileComplete;
    private int badges;
    private int friends;
    /**
     * The profile column is INTEGER and is read with getInt, so the value is whole; the int widens
     * to float when it is set.
     */
    private float levelPercent;
    private float thresholdAmount;
    /**
     * getCurrentProfile leaves this null; it is filled only through its setter.
     */
    private Bitmap bitmap_profile_image;

    /**
     * Neither name is filled by getCurrentProfile, which does not select first_name or last_name.
     */
    private String firstname;
    private String lastname;
    private String login_status;
    private int group_cnt;
    private String profile_desc;
    private String login_type;
    /**
     * Read from the REAL paypal_charge column.
     */
    private float paypal_charge;
    public void set_id(int _id) {
        this._id = _id;
    }
    public int get_id() {
        return _id;
    }



    public void setBitmap_profile_image(Bitmap bitmap_profile_image) {
        this.bitmap_profile_image = bitmap_profile_image;
    }

    public Bitmap getBitmap_profile_image() {
        return bitmap_profile_image;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }


    public float getCash() {
        return cash;
    }

    public void setCash(float cash) {
        this.cash = cash;
    }

    public String getCurrency_symbol() {
        return currency_symbol;
    }

    public void setCurrency_symbol(String currency_symbol) {
        this.currency_symbol = currency_symbol;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUemail() {
        return uemail;
    }

    public void setUemail(String uemail) {
        this.uemail = uemail;
    }


    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUserType() {
        return userType;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getPass() {
        return pass;
    }

    public String getSocialId() {
        return socialId;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }


    public String getUavatar() {
        return uavatar;
    }

    public void setUavatar(String uavatar) {
        this.uavatar = uavatar;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setCurrentPoints(int currentPoints) {
        this.currentPoints = currentPoints;
    }

    public int getCurrentPoints() {
        return currentPoints;
    }

    public void setBadges(int badges) {
        this.badges = badges;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    public void setLevelPercent(float levelPercent) {
        this.levelPercent = levelPercent;
    }

    public void setNextLeftPoints(int nextLeftPoints) {
        this.nextLeftPoints = nextLeftPoints;
    }

    public void setPaypalEmail(String paypalEmail) {
        this.paypalEmail = paypalEmail;
    }

    public void setProfileComplete(int profileComplete) {
        this.profileComplete = profileComplete;
    }

    public void setThresholdAmount(float thresholdAmount) {
        this.thresholdAmount = thresholdAmount;
    }

    public int getBadges() {
        return badges;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public float getLevelPercent() {
        return levelPercent;
    }

    public int getNextLeftPoints() {
        return nextLeftPoints;
    }

    public int getProfileComplete() {
        return profileComplete;
    }

    public String getPaypalEmail() {
        return paypalEmail;
    }

    public float getThresholdAmount() {
        return thresholdAmount;
    }

    public int getFriends() {
        return friends;
    }

    public void setFriends(int friends) {
        this.friends = friends;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUname() {
        return uname;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setLogin_status(String login_status) {
        this.login_status = login_status;
    }

    public String getLogin_status() {
        return login_status;
    }

    public void setGroup_cnt(int group_cnt) {
        this.group_cnt = group_cnt;
    }

    public int getGroup_cnt() {
        return group_cnt;
    }

    public void setProfile_desc(String profile_desc) {
        this.profile_desc = profile_desc;
    }

    public String getProfile_desc() {
        return profile_desc;
    }

    public void setLogin_type(String login_type) {
        this.login_type = login_type;
    }

    public String getLogin_type() {
        return login_type;
    }

    public void setPaypal_charge(float paypal_charge) {
        this.paypal_charge = paypal_charge;
    }

    public float getPaypal_charge() {
        return paypal_charge;
    }

    @Override
    public String toString() {
        // Joins hashCode(), then "::", then uname, uemail, userType and the inherited lskey
        // separated by spaces; a null field prints as "null".
        return hashCode()+"::"+uname+" "+uemail+" "+userType+" "+getLskey();
    }
}
