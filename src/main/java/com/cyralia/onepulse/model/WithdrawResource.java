package com.cyralia.onepulse.model;

/**
 * One way to withdraw cash as the withdraw screen lists it: the account (PayPal email or phone) or
 * a setup hint, its type label, and whether it still has to be connected.
 */
public class WithdrawResource {

    private String title;
    private String type;
    private boolean inConnectMode;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isInConnectMode() {
        return inConnectMode;
    }

    public void setInConnectMode(boolean inConnectMode) {
        this.inConnectMode = inConnectMode;
    }
}
