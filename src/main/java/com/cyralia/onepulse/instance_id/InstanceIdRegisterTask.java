package com.cyralia.onepulse.instance_id;

import android.content.Context;
import android.os.AsyncTask;

import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.utils.Utils;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.concurrent.TimeUnit;

/**
 * Asks Firebase for this installation's push token and stores it. When none comes (no Firebase
 * app, no Play services, no answer within 30 s) nothing is stored and the app goes on without
 * push.
 */
public class InstanceIdRegisterTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "InstanceIdRegisterTask";

    private final Context context;

    public InstanceIdRegisterTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // What Firebase's init provider does at start on a device; without a Firebase
            // configuration it sets up nothing and getInstance below throws.
            FirebaseApp.initializeApp(context);
            String token = Tasks.await(FirebaseInstanceId.getInstance().getInstanceId(), 30, TimeUnit.SECONDS).getToken();
            PreferencesHelper.saveInstanceIdToken(token);
        } catch (Exception e) {
            Utils.loge(TAG, "No push token: " + e);
        }
        return null;
    }
}
