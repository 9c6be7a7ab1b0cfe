/*
 * Logs a crash event through the Facebook AppEventsLogger, then passes the uncaught throwable on
 * to the handler it was given. The event name is read from OnePulseApp at crash time. When that
 * name is null nothing is logged, but the default handler still runs.
 */
package com.cyralia.onepulse.other;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.api.PreferencesHelper;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler mDefaultUEH;
    private Context appContext;

    public ExceptionHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
        mDefaultUEH = defaultHandler;
        appContext = context;
    }

    public void uncaughtException(Thread t, Throwable e) {
        // The cast requires the constructor's context to be the OnePulseApp instance; any other
        // Context throws ClassCastException here, before the default handler is reached.
        String crashEvent = ((OnePulseApp) appContext).getCrashEvent();
        if (crashEvent != null) {
            Bundle params = new Bundle();
            params.putString(Constants.TRACKING_ID, PreferencesHelper.getTrackingId());

            if (crashEvent.equals(Constants.AppEventsConstants.APP_LAUNCH_CRASH)) {
                params.putString(Constants.DEVICE_TYPE, Constants.ANDROID);
            }

            AppEventsLogger.newLogger(appContext).logEvent(crashEvent, params);
        }
        // This call comes last and has no condition, so the default crash handling happens after
        // the logging attempt.
        mDefaultUEH.uncaughtException(t, e);
    }
}
