/*
 * Makes RecyclerView skip predictive item animations: returning false means item changes are laid
 * out without a pre-layout pass.
 */
package com.cyralia.onepulse.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager that runs no predictive item animations.
 */
public class LLManagerWithoutAnimation extends LinearLayoutManager {

    public LLManagerWithoutAnimation(Context context) {
        super(context);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
