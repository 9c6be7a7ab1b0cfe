package com.cyralia.onepulse;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.other.TempStorage;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * The app as every test runs it (robolectric.properties names it), with the device's part done
 * first. Facebook's SDK, started in OnePulseApp.onCreate, binds to a Play services action and
 * waits for it without a timeout; Robolectric accepts such a bind but never connects, so that
 * action is refused. An installed app is signed (SplashActivity logs its key hash); Robolectric's
 * package has no signature, so it gets one. A device keeps the last connectivity broadcast sticky,
 * and every screen's connection receiver gets it on registering (SplashActivity starts from it).
 * Robolectric keeps statics from test to test, where a new process starts afresh: ButterKnife's tap
 * guard open (a static flag that a posted runnable re-opens after each tap, and Robolectric drops the
 * posts a test left unrun), no default EventBus (screens a test left running stay subscribed to it),
 * no API base URL in memory and no cached groups.
 */
public class TestOnePulseApp extends OnePulseApp {

    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        info.signatures = new Signature[]{new Signature("0a")};
        sendStickyBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        try {
            reset(DebouncingOnClickListener.class, "enabled", true);
            reset(EventBus.class, "defaultInstance", null);
            reset(OnePulseApi.class, "apiUrl", null);
            TempStorage.setGroupsData(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static void reset(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
