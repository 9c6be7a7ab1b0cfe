package com.cyralia.onepulse.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.User;

/** An activity that informs user to update their app by taking them to the app's store page.
 *
 * The user can either update the app or skip the update and continue to the sections screen.
 * Skipping is only offered when the installed version is not below the minimum app version.
 *
 */
public class AppUpdateActivity extends AppCompatActivity {

    private Button btn_update, btn_skip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_update);

        // disable landscape mode
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        btn_update = (Button) findViewById(R.id.btn_update);
        btn_skip =(Button) findViewById(R.id.btn_skip_for_now);

        // get minimum app version expected for the user & url for app to direct user
        // to the store

        User user = ((OnePulseApp) this.getApplication()).getCurrentUser();

        String minAppVersion = user.getMinAppVersion();
        String appVersionNumber = ((OnePulseApp) this.getApplication()).getVersionNumber();

        // Final because the update button's anonymous listener captures it.
        final String appStoreUrl = user.getAppStoreUrl();

        // 1. Update
        btn_update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(appStoreUrl));

                // Finishing here drops this screen from the back stack, so returning from the
                // store does not land on it again.
                startActivity(browse);
                finish();
            }
        });


        // 2. Skip for now
        btn_skip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing means Back cannot come back to the update prompt from the sections
                // screen.
                startActivity(SectionsActivity.createIntent(v.getContext()));
                finish();
            }
        });

        // Only the sign of the result is used: negative means the installed version is below the
        // minimum.
        int versionCompare = BaseActivity.versionCompare(appVersionNumber, minAppVersion);

        // Back is disabled, so with skip hidden the update button is the only way off this screen.
        if(versionCompare < 0) {

            // app version is less than min app version expected
            // e.g. current version needed is 5.2, we have 2.8

            Log.d("APPUPDATE", "appVersionNumber is less than minAppVersion");

            // hide 'skip for now' button
            btn_skip.setVisibility(View.INVISIBLE);

        }
        else {

            // Set explicitly so an equal or newer version always offers skip.
            btn_skip.setVisibility(View.VISIBLE);

            if(versionCompare > 0) {
                // app version is greater than min app version expected
                // e.g. current version needed is 5.2, we have 8.9,

                Log.d("APPUPDATE", "appVersionNumber is greater than minAppVersion");
            }
            else {
                // app version is same as min app version expected
                // e.g. current version needed is 5.2, we have 5.2
                Log.d("APPUPDATE", "appVersionNumber is equal to minAppVersion");
            }
        }

    }


    // disable back button
    @Override
    public void onBackPressed() {

    }
}
