package com.cyralia.onepulse.events;

/**
 * Back was pressed on the sections screen; the groups screen steps back first.
 */
public class OnBackPressedEvent {
}
