package com.cyralia.onepulse.events;

import com.cyralia.onepulse.model.Demographics;

import java.util.ArrayList;

/**
 * The demographics after an update; null when only the language changed.
 */
public class UpdateAccountInformation {

    private final ArrayList<Demographics> updatedDemographics;

    public UpdateAccountInformation(ArrayList<Demographics> updatedDemographics) {
        this.updatedDemographics = updatedDemographics;
    }

    public ArrayList<Demographics> getUpdatedDemographics() {
        return updatedDemographics;
    }
}
