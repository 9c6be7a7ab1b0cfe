package com.cyralia.onepulse.events;

import com.cyralia.onepulse.model.ActivityModel;

/**
 * An activity message's button was tapped; its type and action say what opens.
 */
public class OpenPulseActivityEvent {

    private final ActivityModel model;

    public OpenPulseActivityEvent(ActivityModel model) {
        this.model = model;
    }

    public ActivityModel getModel() {
        return model;
    }
}
