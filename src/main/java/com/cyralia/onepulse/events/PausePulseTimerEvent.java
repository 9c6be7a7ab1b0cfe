package com.cyralia.onepulse.events;

/**
 * Posted when the open-text answer gets focus: the pulse timer pauses.
 */
public class PausePulseTimerEvent {
}
