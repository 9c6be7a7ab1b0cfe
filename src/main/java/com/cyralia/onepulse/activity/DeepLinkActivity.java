/*
 * Saves the last path segment of an incoming deep link as referral data, then continues as the
 * normal splash screen.
 */
package com.cyralia.onepulse.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.cyralia.onepulse.api.PreferencesHelper;

public class DeepLinkActivity extends SplashActivity {

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        // TAG is set before anything logs, so the log lines below carry this subclass's name.
        TAG = DeepLinkActivity.class.getSimpleName();

        Intent intent = getIntent();
        Uri data = intent.getData();

        // If the intent has no data, toString throws. The exception is caught, nothing is saved,
        // and the splash still runs.
        try {
            String deepLink = data.toString();
            logd("Deep link: " + deepLink);
            // For example, ".../join/ABC123?ref=mail" stores "ABC123"; a trailing slash is skipped.
            String appReferrer = data.getLastPathSegment();
            PreferencesHelper.saveDeepLinkData(appReferrer);
            logd("Group code: " + appReferrer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs whether or not the link was read, and only after the code has been saved.
        super.onCreate(savedInstanceState);
    }

}
