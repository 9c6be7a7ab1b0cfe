package com.cyralia.onepulse.events;

/**
 * Posted when the open-text answer sits idle too long: the whole pulse closes.
 */
public class ClosePulseEvent {
}
