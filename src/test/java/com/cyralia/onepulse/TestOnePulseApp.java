package com.cyralia.onepulse;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as every test runs it (robolectric.properties names it). Facebook's SDK, started in
 * OnePulseApp.onCreate, binds to a Play services action and waits for it without a timeout;
 * Robolectric accepts such a bind but never connects, so that action is refused first.
 */
public class TestOnePulseApp extends OnePulseApp {

    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
