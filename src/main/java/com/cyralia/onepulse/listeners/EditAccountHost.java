package com.cyralia.onepulse.listeners;

/**
 * The screen hosting account editing, told when a mobile number has been verified.
 */
public interface EditAccountHost {
    void onSuccessTelephoneActions();
}
