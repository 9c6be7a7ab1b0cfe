package com.cyralia.onepulse.events;

import android.net.Uri;

/**
 * A result card's share image (null until drawn) for the card at position.
 */
public class ShareEvent {

    private final Uri image;
    private final int position;

    public ShareEvent(Uri image, int position) {
        this.image = image;
        this.position = position;
    }

    public Uri getImage() {
        return image;
    }

    public int getPosition() {
        return position;
    }
}
