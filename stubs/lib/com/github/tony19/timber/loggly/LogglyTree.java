// Stand-in for timber-loggly's LogglyTree (sends log lines to the Loggly service): lines go to the device log; no network.
package com.github.tony19.timber.loggly;

import android.util.Log;

import timber.log.Timber;

public class LogglyTree extends Timber.Tree {

    /**
     * The token only names the Loggly account, which the device log does not need.
     */
    public LogglyTree(String token) {
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        Log.println(priority, tag == null ? "Loggly" : tag, message);
    }
}
