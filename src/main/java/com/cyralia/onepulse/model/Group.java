/*
 * Parses one group from server JSON, exposes its fields, turns its colour string into a Color int,
 * and carries every field through a Parcel. parse reads data_token from the outer object and
 * everything else from the nested "data" object. parseList hands the "groups" array to
 * OnePulseApi.parseItemsList together with this class. GroupsData uses isMember, isFeatured and
 * the category fields to place each group.
 */
package com.cyralia.onepulse.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.other.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A group (community): {"data_token": membership token, "data": {"id", "name", "description",
 * "image", "color", "code", "is_private", "is_member", "is_featured", "category": {"id", "name"}}}.
 */
public class Group implements IParsable<Group> {

    private int id;
    private String dataToken;
    private String name;
    private String description;
    private String image;
    private String color;
    private String code;
    private boolean isPrivate;
    private boolean isMember;
    private boolean isFeatured;
    private int categoryId;
    private String categoryName;

    /**
     * A no-arg instance serves as the parser; parseList passes getClass() so the shared list
     * parser can build more groups.
     */
    public Group() {
    }

    /**
     * Null without a "data" object. A group has no data_token until the user is a member.
     */
    @Override
    public Group parse(JSONObject json) {
        JSONObject data = json == null ? null : json.optJSONObject(Constants.DATA);
        if (data == null) {
            return null;
        }
        Group group = new Group();
        // The token comes from the outer object, not from "data"; optString gives "" when it is
        // absent.
        group.dataToken = json.optString(Constants.DATA_TOKEN);
        group.id = data.optInt(Constants.ID);
        group.name = data.optString(Constants.NAME);
        group.description = data.optString(Constants.DESCRIPTION);
        group.image = data.optString(Constants.IMAGE);
        group.color = data.optString(Constants.COLOR);
        group.code = data.optString(Constants.CODE);
        // Each flag arrives as a number, and any value above 0 counts as true; a missing key gives
        // 0 and so false.
        group.isPrivate = data.optInt(Constants.IS_PRIVATE) > 0;
        group.isMember = data.optInt(Constants.IS_MEMBER) > 0;
        group.isFeatured = data.optInt(Constants.IS_FEATURED) > 0;
        // Without a "category" object, categoryId stays 0 and categoryName null, so GroupsData
        // files such groups under one Category with id 0 and no name.
        JSONObject category = data.optJSONObject(Constants.CATEGORY);
        if (category != null) {
            group.categoryId = category.optInt(Constants.ID);
            group.categoryName = category.optString(Constants.NAME);
        }
        return group;
    }

    /**
     * The "groups" of a groups response.
     */
    @Override
    public ArrayList<Group> parseList(JSONObject json) {
        // json must not be null; the list comes back through an unchecked cast.
        return (ArrayList<Group>) OnePulseApi.parseItemsList(json, Constants.GROUPS, getClass());
    }

    public int getId() {
        return id;
    }

    public String getDataToken() {
        return dataToken;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getCode() {
        return code;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public boolean isMember() {
        return isMember;
    }

    public boolean isFeatured() {
        return isFeatured;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * The "#RRGGBB" colour as an int; grey when the group has none or it doesn't parse.
     */
    public int getParsedColor() {
        try {
            // parseColor also accepts "#AARRGGBB" and names such as "red"; the "" stored for a
            // missing key throws, and the catch turns that into grey.
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.GRAY;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(dataToken);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(image);
        dest.writeString(color);
        dest.writeString(code);
        // Parcel has no boolean write here, so each flag takes one byte, 1 or 0, and is read back
        // as true for any nonzero byte.
        dest.writeByte(isPrivate ? (byte) 1 : (byte) 0);
        dest.writeByte(isMember ? (byte) 1 : (byte) 0);
        dest.writeByte(isFeatured ? (byte) 1 : (byte) 0);
        dest.writeInt(categoryId);
        dest.writeString(categoryName);
    }

    /**
     * Fields must be read in exactly the order writeToParcel wrote them: the id, six strings,
     * three flag bytes, then the category id and name.
     */
    protected Group(Parcel in) {
        id = in.readInt();
        dataToken = in.readString();
        name = in.readString();
        description = in.readString();
        image = in.readString();
        color = in.readString();
        code = in.readString();
        isPrivate = in.readByte() != 0;
        isMember = in.readByte() != 0;
        isFeatured = in.readByte() != 0;
        categoryId = in.readInt();
        categoryName = in.readString();
    }

    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel source) {
            return new Group(source);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
