package com.cyralia.onepulse.fragment;

/**
 * The blank page at each end of PulseActivity's card stack; it is never shown as a card.
 */
public class EmptyFragment extends BasePulseFragment {

    public static EmptyFragment newInstance() {
        return new EmptyFragment();
    }
}
