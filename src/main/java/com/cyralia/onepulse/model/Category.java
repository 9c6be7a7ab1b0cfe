/*
 * Holds a category's id and name together with the groups filed under it, and carries all three
 * through a Parcel. GroupsData fills the list while sorting a groups response.
 */
package com.cyralia.onepulse.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A category of groups, built by GroupsData from the groups' own "category" objects.
 */
public class Category implements Parcelable {

    private int id;
    private String name;
    /**
     * Starts empty so GroupsData can add groups through getGroups() right after construction; that
     * getter returns this live list, not a copy.
     */
    private ArrayList<Group> groups = new ArrayList<>();

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Group> getGroups() {
        return groups;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        // Groups are written as a typed list and read back with Group.CREATOR, after id and name,
        // in the same order.
        dest.writeTypedList(groups);
    }

    protected Category(Parcel in) {
        id = in.readInt();
        name = in.readString();
        groups = in.createTypedArrayList(Group.CREATOR);
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
