package com.cyralia.onepulse.listeners;

/**
 * Called by the result charts with the index of the answer the user picked on them.
 */
public interface OnAnswerSelectedListener {
    void onAnswerSelected(int index);
}
