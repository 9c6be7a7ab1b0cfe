package com.cyralia.onepulse.model;

import com.cyralia.onepulse.other.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The groups feed derived from one groups response: the user's groups, the featured ones and the
 * categories in the order the response first names them.
 */
public class GroupsData {

    private ArrayList<Group> myGroups = new ArrayList<>();
    private ArrayList<Group> featured = new ArrayList<>();
    private ArrayList<Category> categories = new ArrayList<>();

    /**
     * Null when the response has no "groups" array.
     */
    public GroupsData parse(JSONObject json) {
        if (json == null || json.optJSONArray(Constants.GROUPS) == null) {
            return null;
        }
        GroupsData data = new GroupsData();
        for (Group group : new Group().parseList(json)) {
            if (group.isMember()) {
                data.myGroups.add(group);
            }
            if (group.isFeatured()) {
                data.featured.add(group);
            }
            Category category = data.findCategoryById(group.getCategoryId());
            if (category == null) {
                category = new Category(group.getCategoryId(), group.getCategoryName());
                data.categories.add(category);
            }
            category.getGroups().add(group);
        }
        return data;
    }

    public ArrayList<Group> getMyGroups() {
        return myGroups;
    }

    public ArrayList<Group> getFeatured() {
        return featured;
    }

    public boolean hasFeatured() {
        return !featured.isEmpty();
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    /**
     * Rows of the groups feed: the featured row, if any, then one per category.
     */
    public int size() {
        return (hasFeatured() ? 1 : 0) + categories.size();
    }

    public Category findCategoryById(int id) {
        for (Category category : categories) {
            if (category.getId() == id) {
                return category;
            }
        }
        return null;
    }

    public Group findGroupById(int id) {
        for (Category category : categories) {
            for (Group group : category.getGroups()) {
                if (group.getId() == id) {
                    return group;
                }
            }
        }
        return null;
    }
}
