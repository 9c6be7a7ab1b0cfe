package com.cyralia.onepulse.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs how long labelled steps take: end logs the time since start of the same label. An end
 * without a start, or a second end, logs nothing.
 */
public class TimeMeasure {

    private static final String TAG = "TimeMeasure";
    private static final Map<String, Long> starts = new HashMap<>();

    public static synchronized void start(String label) {
        starts.put(label, System.nanoTime());
    }

    public static synchronized void end(String label) {
        Long start = starts.remove(label);
        if (start != null) {
            Utils.logd(TAG, label + ": " + (System.nanoTime() - start) / 1000000 + " ms");
        }
    }
}
