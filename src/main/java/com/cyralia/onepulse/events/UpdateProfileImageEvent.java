package com.cyralia.onepulse.events;

import com.android.volley.VolleyError;

/**
 * The profile picture could not be updated: an error message or the request's error.
 */
public class UpdateProfileImageEvent {

    private String error;
    private VolleyError exception;

    public UpdateProfileImageEvent(String error) {
        this.error = error;
    }

    public UpdateProfileImageEvent(VolleyError exception) {
        this.exception = exception;
    }

    public String getError() {
        return error;
    }

    public VolleyError getException() {
        return exception;
    }
}
