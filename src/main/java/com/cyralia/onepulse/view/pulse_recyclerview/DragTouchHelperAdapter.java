package com.cyralia.onepulse.view.pulse_recyclerview;

/**
 * An adapter whose rows can be dragged to another place.
 */
public interface DragTouchHelperAdapter {
    /**
     * Returns true when the move was taken.
     */
    boolean onItemMove(int fromPosition, int toPosition);
}
