package com.cyralia.onepulse;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

/**
 * The app as every test runs it (robolectric.properties names it), with the device's part done
 * first. Facebook's SDK, started in OnePulseApp.onCreate, binds to a Play services action and
 * waits for it without a timeout; Robolectric accepts such a bind but never connects, so that
 * action is refused. An installed app is signed (SplashActivity logs its key hash); Robolectric's
 * package has no signature, so it gets one. A device keeps the last connectivity broadcast sticky,
 * and every screen's connection receiver gets it on registering (SplashActivity starts from it).
 */
public class TestOnePulseApp extends OnePulseApp {

    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        info.signatures = new Signature[]{new Signature("0a")};
        sendStickyBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        super.onCreate();
    }
}
