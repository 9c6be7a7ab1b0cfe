package com.cyralia.onepulse.listeners;

import android.view.View;

import com.cyralia.onepulse.model.PulseFeedItem;

/**
 * A pulse of the feed was tapped.
 */
public interface PulseClickListener {
    void onPulseClick(View view, PulseFeedItem item, String title);
}
