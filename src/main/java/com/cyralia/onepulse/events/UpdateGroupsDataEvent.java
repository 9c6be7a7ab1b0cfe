package com.cyralia.onepulse.events;

import com.cyralia.onepulse.model.GroupsData;

/**
 * New groups data after a join, a leave or a reload.
 */
public class UpdateGroupsDataEvent {

    private final GroupsData data;

    public UpdateGroupsDataEvent(GroupsData data) {
        this.data = data;
    }

    public GroupsData getData() {
        return data;
    }
}
