package com.cyralia.onepulse.events;

/**
 * A pulse's video was played; the data token tells which pulse.
 */
public class OnVideoPlayClickEvent {

    private final String dataToken;

    public OnVideoPlayClickEvent(String dataToken) {
        this.dataToken = dataToken;
    }

    public String getDataToken() {
        return dataToken;
    }
}
