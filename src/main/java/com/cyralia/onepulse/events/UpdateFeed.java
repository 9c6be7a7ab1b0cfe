package com.cyralia.onepulse.events;

/**
 * Asks the feed of the tab at position to reload.
 */
public class UpdateFeed {

    public int position;

    public UpdateFeed(int position) {
        this.position = position;
    }
}
