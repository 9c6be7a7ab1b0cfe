/*
 * Carries a feedback message string; the no-argument constructor leaves it null until setMessage
 * is called.
 */
package com.cyralia.onepulse.events;

public class SendFeedbackEvent {

    private String message;

    public SendFeedbackEvent(String message) {
        this.message = message;
    }

    public SendFeedbackEvent() {

    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
