package com.cyralia.onepulse.events;

/**
 * Asks for the url to be opened outside the app.
 */
public class OpenExternalLinkEvent {

    private final String url;

    public OpenExternalLinkEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
