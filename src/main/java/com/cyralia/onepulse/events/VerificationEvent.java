package com.cyralia.onepulse.events;

/**
 * Progress of a mobile number verification: status 0 = started for the number in data, 1 =
 * finished, successfully or not.
 */
public class VerificationEvent {

    private final int status;
    private final boolean success;
    private final String data;

    public VerificationEvent(int status, boolean success, String data) {
        this.status = status;
        this.success = success;
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getData() {
        return data;
    }
}
