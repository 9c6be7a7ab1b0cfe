/*
 * Carries one front card pager offset value as an event payload.
 */
package com.cyralia.onepulse.events;

public class AdjustScrollEvent {
    public float frontCardPagerOffset;

    public AdjustScrollEvent(float frontCardOffset) {
        frontCardPagerOffset = frontCardOffset;
    }
}
