package com.cyralia.onepulse.other;

import com.cyralia.onepulse.model.GroupsData;

/*
* Temporary in-memory storage for shared objects.
* */
public class TempStorage {
    /*Group*/
    private static GroupsData groupsData;

    /**
     * Returns null until setGroupsData runs; one value is shared by the whole process.
     */
    public static GroupsData getGroupsData() {
        return groupsData;
    }

    public static void setGroupsData(GroupsData gd) {groupsData = gd;}

}
