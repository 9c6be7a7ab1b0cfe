package com.cyralia.onepulse.listeners;

/**
 * Told when a pulse card's list is scrolled past its top (direction 0) or its bottom.
 */
public interface OverScrollListener {
    void onOverScrollDetected(int direction);
}
