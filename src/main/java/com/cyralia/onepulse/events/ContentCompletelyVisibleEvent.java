package com.cyralia.onepulse.events;

/**
 * Posted when a pulse card's content has been scrolled fully into view.
 */
public class ContentCompletelyVisibleEvent {
}
