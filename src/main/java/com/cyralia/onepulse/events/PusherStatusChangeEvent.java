package com.cyralia.onepulse.events;

import com.cyralia.onepulse.model.PulseEnrol;

/**
 * A queue status from the enrolled pulse's presence channel ("enroled", "queued",
 * "unsubscribe"). Only "enroled" carries the enrolment.
 */
public class PusherStatusChangeEvent {

    private final String status;
    private final int queuePosition;
    private PulseEnrol pulseEnrol;

    public PusherStatusChangeEvent(String status, int queuePosition) {
        this.status = status;
        this.queuePosition = queuePosition;
    }

    public String getStatus() {
        return status;
    }

    public PulseEnrol getPulseEnrol() {
        return pulseEnrol;
    }

    public void setPulseEnrol(PulseEnrol pulseEnrol) {
        this.pulseEnrol = pulseEnrol;
    }
}
