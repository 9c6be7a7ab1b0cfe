/*
 * Reads a paged list's current and last page numbers from server JSON.
 */
package com.cyralia.onepulse.model;

import com.cyralia.onepulse.other.Constants;

import org.json.JSONObject;

/**
 * Where a paged list stands: {"current_page": 1, "last_page": 3}.
 */
public class Pagination {

    private int currentPage;
    private int lastPage;

    public Pagination parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        Pagination pagination = new Pagination();
        // optInt turns a missing key into 0, so an empty object gives page 0 of 0.
        pagination.currentPage = json.optInt(Constants.CURRENT_PAGE);
        pagination.lastPage = json.optInt(Constants.LAST_PAGE);
        return pagination;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getLastPage() {
        return lastPage;
    }
}
