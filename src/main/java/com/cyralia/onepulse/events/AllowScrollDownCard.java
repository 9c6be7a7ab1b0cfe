package com.cyralia.onepulse.events;

/**
 * Whether the front pulse card may be scrolled down now.
 */
public class AllowScrollDownCard {

    private final boolean allow;

    public AllowScrollDownCard(boolean allow) {
        this.allow = allow;
    }

    public boolean isAllow() {
        return allow;
    }
}
