package com.cyralia.onepulse.events;

/**
 * Posted once when the first pulse card has been shown.
 */
public class OnFirstCardShowedEvent {
}
