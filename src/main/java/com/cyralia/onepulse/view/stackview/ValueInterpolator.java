package com.cyralia.onepulse.view.stackview;

/**
 * Maps a value linearly from one range to another, e.g. (0, 0.5) to (0, 25); values outside the
 * input range map outside the output range (callers clamp where they need to).
 */
public class ValueInterpolator {

    private final float inFrom;
    private final float inTo;
    private final float outFrom;
    private final float outTo;

    public ValueInterpolator(float inFrom, float inTo, float outFrom, float outTo) {
        this.inFrom = inFrom;
        this.inTo = inTo;
        this.outFrom = outFrom;
        this.outTo = outTo;
    }

    public float map(float value) {
        return outFrom + (value - inFrom) * (outTo - outFrom) / (inTo - inFrom);
    }
}
