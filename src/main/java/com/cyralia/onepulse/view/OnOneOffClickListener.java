/*
 * Click listener that passes a click on to onOneClick only when at least TIME_TO_WAIT ms, 1000 by
 * default, have passed since the last click it passed on.
 */
package com.cyralia.onepulse.view;

import android.os.SystemClock;
import android.view.View;

public abstract class OnOneOffClickListener implements View.OnClickListener {

    private long mLastClickTime = 0;
    private final int TIME_TO_WAIT;

    public OnOneOffClickListener() {
        TIME_TO_WAIT = 1000;
    }

    public OnOneOffClickListener(int timeToWait) {
        TIME_TO_WAIT = timeToWait;
    }

    @Override
    public void onClick(View v) {
        // preventing double clicks within TIME_TO_WAIT ms
        if (SystemClock.elapsedRealtime() - mLastClickTime < TIME_TO_WAIT) {
            return;
        }

        // Only clicks that are passed on reset the timer, so ignored taps don't extend the wait.
        mLastClickTime = SystemClock.elapsedRealtime();
        onOneClick(v);
    }

    public abstract void onOneClick(View v);
}
