package com.cyralia.onepulse.events;

/**
 * Posted for every failed API request, before its error is shown.
 */
public class OnResponseErrorEvent {
}
