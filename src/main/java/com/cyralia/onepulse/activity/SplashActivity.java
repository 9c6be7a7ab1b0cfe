/*
 * Decides where the app goes at launch. A connectivity change either shows a retry dialog or walks
 * a chain of server steps: region lookup (when there is no stored user or no saved base URL),
 * features, then the access-token check and user fetch, ending on the explanation, update or
 * sections screen. Every step goes through startRequest, which cancels any pending repeat and
 * re-runs the same step after 30 s, so a step that never answers is retried until a later step or
 * onDestroy cancels it. OkHttp callbacks arrive off the UI thread and hop back with runOnUiThread
 * before starting the next step or opening a screen.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import butterknife.ButterKnife;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.cyralia.onepulse.BuildConfig;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.dialog.DialogHelper;
import com.cyralia.onepulse.events.UpdateUserDetailsEvent;
import com.cyralia.onepulse.instance_id.InstanceIdRegisterTask;
import com.cyralia.onepulse.model.Feature;
import com.cyralia.onepulse.model.Region;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.model.helper.RegionFactory;
import com.cyralia.onepulse.model.helper.UserFactory;
import com.cyralia.onepulse.utils.Utils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class SplashActivity extends BaseActivity {
    /**
     * Milliseconds openActivityWithDelay waits before starting the next screen and finishing this
     * one.
     */
    private static final int DELAY_MILLIS = 1500;
    private Runnable mRunnable;
    private Handler mHandler;
    /**
     * Kept in step with onPause/onResume. When the delayed runnable fires while paused, the next
     * screen is not started, but the splash still finishes.
     */
    private boolean isPaused;
    public static final String INFINITY_SPLASH = "INFINITY_SPLASH";
    /**
     * Holds the pending repeat of the current step. It is replaced on every startRequest and
     * emptied by cancelRequestTimeout.
     */
    private Handler requestHandler;
    private static final int CUSTOM_TIMEOUT = 30 * 1000;

    /**
     * Step codes for startRequest. Any other value falls through to the access-token check.
     */
    private final int DETECT_URL = 1;
    private final int GET_FEATURES = 2;
    private final int ACCESS_TOKEN = 3;

    public static Intent createIntent(Context context) {
        return new Intent(context, SplashActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCurrentScreenEvent("APP_LAUNCH_CRASH");
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        // TAG is passed as the request tag of each API call made from this screen, so it is set
        // before any request starts.
        TAG = SplashActivity.class.getSimpleName();

        createKeyHash();
        // Registration starts only when no instance id token is stored yet, so later launches skip
        // it.
        if(PreferencesHelper.isInstanceIdTokenEmpty()){
            new InstanceIdRegisterTask(getApplicationContext()).execute();
        }
    }


    /**
     * Takes a SHA digest of each signing certificate of this package and logs it Base64-encoded
     * under "KeyHash:". Lookup and algorithm failures are swallowed, so launch goes on either way.
     */
    private void createKeyHash(){
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }
    /**
     * Each connectivity report from the base activity re-runs startApp with the known state, which
     * is what starts the launch chain.
     */
    @Override
    protected void onInternetConnectionChanged(boolean isActive) {
        super.onInternetConnectionChanged(isActive);
        startApp(isActive);
    }




    @Override
    protected void onUserDataUpdated(User user) {
        app().setUser(user);
        applyLocale();
    }

    private String getMessageError(VolleyError volleyError) {
        NetworkResponse response = volleyError.networkResponse;
        String mesError = "";
        if (response != null && response.data != null &&  response.data.length > 0) {
            String res = new String(response.data);
            Log.d("MIGRATION","message " + res);

        }
        if (volleyError instanceof NoConnectionError) {
            if (volleyError.getCause() instanceof UnknownHostException) {
                mesError = getString(R.string.the_internet_connection_appears_to_be_offline);
            } else {
                mesError = volleyError.getMessage();
            }
        } else if (volleyError instanceof TimeoutError) {
            mesError = getString(R.string.request_timeout_error);
        } else {
            mesError = getString(R.string.error_migration);
            if (response!= null && response.statusCode == 422) {
                mesError = mesError + getString(R.string.email_taken);
            }
        }
        return mesError;
    }

    /**
     * Runs one step and arms its repeat. Example: GET_FEATURES starts at t=0; if nothing cancels
     * by t=30 s, getFeatures runs again and re-arms for t=60 s. A late answer from the earlier
     * call can still arrive and continue the chain.
     */
    private void startRequest(final int requestType) {
        // Cancelling first keeps at most one repeat pending; without it each call would stack
        // another 30 s timer.
        cancelRequestTimeout();
        Log.d(INFINITY_SPLASH, "startRequest "+requestType);
        switch (requestType) {
            case DETECT_URL:
                detectRegionUrl();
                break;
            case GET_FEATURES:
                getFeatures();
                break;
            case ACCESS_TOKEN:
            default:
                checkAccessToken();
                break;
        }

        // Repeat the same request if it has not been cancelled in time
        requestHandler = new Handler();
        requestHandler.postDelayed(new Runnable() {
            public void run() {
                Log.d(INFINITY_SPLASH, "CUSTOM_TIMEOUT "+requestType);
                startRequest(requestType);
            }
        }, CUSTOM_TIMEOUT);

    }

    /**
     * The answer is handled by callbackGetRegion, which saves the base URL and moves on to
     * features.
     */
    private void detectRegionUrl(){
        app().onePulseApiClient().getRegion(TAG, callbackGetRegion);
    }

    /**
     * On true the user is fetched through callbackGetUser. On false the repeat is cancelled,
     * stored user data is cleared and the explanation screen opens at once, without the splash
     * delay.
     */
    private void checkAccessToken(){
        OnePulseApi.checkAccessToken(TAG, new com.android.volley.Response.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                Log.d(INFINITY_SPLASH, "init() checkAccessToken success "+response);
                Utils.logd(TAG, "check access token: " + (response ? "" : "unsuccess"));
                if(response) {
                    // The 30 s repeat stays until the user is read, so a failed user fetch is
                    // tried again.
                    app().onePulseApiClient().getUser(TAG, callbackGetUser);
                } else {
                    cancelRequestTimeout();
                    clearUserData();
                    startActivity(ExplanationActivity.createIntent(SplashActivity.this));
                    finish();
                }
            }
        });
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending runnable of requestHandler; before the
     * first request there is nothing to remove.
     */
    private void cancelRequestTimeout(){
        Log.d(INFINITY_SPLASH, "cancelRequestTimeout");
        if(requestHandler!=null){
            Log.d(INFINITY_SPLASH, "cancelRequestTimeout requestHandler != null");
            requestHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * A null argument means the state is unknown and is re-queried; the retry dialog passes null.
     * When online, a missing stored user leads straight to region lookup. A stored user first tags
     * crash reports and logs a launch event, and then the saved base URL picks the next step.
     */
    private void startApp(Boolean isInternetConnectionAvailable) {

            if (isInternetConnectionAvailable == null) {
                isInternetConnectionAvailable = isInternetConnectionAvailable();
            }
            // The flavor locale is applied before any network step, so later screens start in that
            // language.
            hackFrench();
            Log.d(INFINITY_SPLASH, "startApp");
            if (!isInternetConnectionAvailable) {

                    DialogHelper.createRetryDialog(R.string.error,
                            R.string.the_internet_connection_appears_to_be_offline,
                            (dialog, which) -> {
                                dialog.dismiss();
                                startApp(null);
                            }, this).show();


            } else {
                    // Event parameters shared by both launch events; display_name is added only
                    // for an existing user.
                    Bundle params = new Bundle();
                    params.putString("tracking_id", PreferencesHelper.getTrackingId());
                    params.putString("device_type", "Android");
                    User user = getCurrentUser();
                    if (user == null) {
                        AppEventsLogger.newLogger(this).logEvent("APP_LAUNCH_NEW", params);
                        startRequest(DETECT_URL);
                    } else {
                        Crashlytics.setUserIdentifier(user.getDataToken());
                        Crashlytics.setUserEmail(user.getEmail());
                        Crashlytics.setUserName(user.getDisplayName(this));
                        app().onePulseApiClient().hook(app().userInfo(user, ""));
                        params.putString("display_name", user.getDisplayName(this));
                        AppEventsLogger.newLogger(this).logEvent("APP_LAUNCH_EXISTING", params);
                        // Example: an empty saved URL leads to DETECT_URL; a non-empty one is set
                        // on the API first and the chain skips ahead to GET_FEATURES.
                        String apiUrl = PreferencesHelper.restoreBaseUrl();
                        if(TextUtils.isEmpty(apiUrl)) {
                            Log.d(INFINITY_SPLASH, "detectRegionUrl");
                            startRequest(DETECT_URL);
                        } else {
                            if (TextUtils.isEmpty(apiUrl)){
                                Crashlytics.logException(new Throwable("SplashAcitvity - attempted OnePulseApi setApiUrl attempted to be set to null"));
                            }
                            OnePulseApi.setApiUrl(apiUrl);
                            startRequest(GET_FEATURES);
                        }


                    }

                }
    }

    private void hackFrench(){
        //for algeria
        if("algeria".equals(BuildConfig.FLAVOR)){
            applyLocale(Locale.FRENCH);
        }
    }


    /**
     * Both success and failure call init, so a features failure does not block launch; only
     * success stores the Feature on the application object.
     */
    private void getFeatures(){
        Log.d(INFINITY_SPLASH, "getFeatures");
        Utils.logd(TAG, "getting features...");
        OnePulseApi.getFeatures(TAG,
                new com.android.volley.Response.Listener<Feature>() {
            @Override
            public void onResponse(Feature response) {
                Log.d(INFINITY_SPLASH, "getFeatures onResponse");
                Utils.logd(TAG, "getFeatures: " + response.toString());
                ((OnePulseApp) getApplicationContext()).setFeature(response);
                init();

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(INFINITY_SPLASH, "getFeatures onErrorResponse");
                init();
            }
        });
    }

    /**
     * With no stored user or no authorization, the explanation screen opens after the delay. The
     * features repeat still pending then is removed by onDestroy once the delayed runnable
     * finishes the activity. Otherwise the locale is applied and the token step takes over, which
     * cancels that repeat.
     */
    private void init() {
        if (getCurrentUser() == null || !PreferencesHelper.isUserAuthorized()) {
            Log.d(INFINITY_SPLASH, "init() withoutUser");
            openActivityWithDelay(ExplanationActivity.createIntent(this));
        } else {
            Log.d(INFINITY_SPLASH, "init() applyLocale");
            applyLocale();
            logd(getCurrentUser().getUserJSON());
            Log.d(INFINITY_SPLASH, "init() checkAccessToken");
            startRequest(ACCESS_TOKEN);
        }
    }

    /**
     * The splash always finishes when the runnable fires, even if paused, so it is not left on the
     * back stack. onDestroy removes the runnable if the activity dies first.
     */
    private void openActivityWithDelay(final Intent intent) {
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isPaused) {
                    startActivity(intent);
                }
                finish();
            }
        };
        mHandler.postDelayed(mRunnable, DELAY_MILLIS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        // Stops the step repeat so no request restarts after the activity is gone.
        cancelRequestTimeout();
    }



    /**
     * Runs on an OkHttp worker thread, so UI work and the next step are posted with runOnUiThread.
     * Neither failure path cancels the DETECT_URL repeat, so the lookup is tried again after 30 s
     * while the error dialog shows. An empty base URL is only logged: the region is not saved, and
     * features are still requested with whatever API URL was set before.
     */
    Callback callbackGetRegion = new Callback() {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrorDialog(getString(R.string.region_service_failed));
                }
            });
        }
        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            try {
                Log.d(INFINITY_SPLASH, "detectRegionUrl onResponse");
                Region region = RegionFactory.create(response.body().string());
                String url = region.getBaseUrl();
                if (TextUtils.isEmpty(url)) {
                    Crashlytics.logException(new Throwable("SplashAcitvity - attempted OnePulseApi setApiUrl attempted to be set to null"));
                } else {
                    app().setRegion(region);
                    PreferencesHelper.saveBaseUrl(url);
                    OnePulseApi.setApiUrl(url);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startRequest(GET_FEATURES);
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
                String msgEx = String.format("SplashActivity getRegion response error:%s", e.getMessage());
                Crashlytics.logException(new Throwable(msgEx));
                app().onePulseApiClient().hook(msgEx);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog(getString(R.string.region_service_failed));
                    }
                });
            }
        }
    };

    /**
     * A failed user fetch only posts an unsuccessful event. No screen is opened from here; the
     * pending 30 s repeat checks the token and fetches the user again.
     */
    Callback callbackGetUser = new Callback() {
        // The UI layer is only notified through the event; the pending repeat does the retry.
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            EventBus.getDefault().post(UpdateUserDetailsEvent.newBuilder()
                    .setUserGettingSucceed(false)
                    .build());
        }

        // The repeat is cancelled only after the user JSON parses, so a JSONException leaves it
        // armed and the token check and user fetch run again. out keeps its default 0 when either
        // version string is empty, which sends the user to the sections screen. A negative
        // versionCompare result opens the update screen instead. Both screens are opened inside
        // runOnUiThread because openActivityWithDelay creates its Handler on the calling thread's
        // looper.
        @Override
        public void onResponse(@NonNull final Call call, @NonNull final Response response) throws IOException {
            try {
                String strResponse = response.body().string();
                User userCheck = UserFactory.create(strResponse);
                cancelRequestTimeout();
                Utils.logd(TAG, "Updated user: " + userCheck.getUserJSON());
                app().setUser(userCheck);
                EventBus.getDefault().post(UpdateUserDetailsEvent.newBuilder()
                        .setUserGettingSucceed(true)
                        .build());
                int out =0;
                final String minAppVersion = userCheck.getMinAppVersion();
                final String appVersionNumber = app().getVersionNumber();
                if(!TextUtils.isEmpty(minAppVersion) &&  !TextUtils.isEmpty(appVersionNumber)) {
                    out = versionCompare(appVersionNumber, minAppVersion);
                }

                if (out< 0) {
                    Log.d("SPLASH", "appVersionNumber is less than minAppVersion");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openActivityWithDelay(new Intent(SplashActivity.this, AppUpdateActivity.class));
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openActivityWithDelay(SectionsActivity.createIntent(SplashActivity.this));
                        }
                    });
                    if (out > 0) {
                        Log.d("SPLASH", "appVersionNumber is greater than minAppVersion");
                    } else {
                        Log.d("SPLASH", "appVersionNumber is equal to minAppVersion");

                    }

                }

                updateUserData(userCheck);
            } catch (JSONException e){
                e.printStackTrace();
            }

        }
    };


}
