/*
 * Base for the app's activities that gathers shared networking, dialog and lifecycle behaviour. On
 * create and resume it makes sure the API base URL is set, restoring it from preferences or asking
 * the region service through callbackGetRegion, and askForUser chains a region fetch and a user
 * fetch through the OkHttp callbacks. Those callbacks run off the main thread and either hop back
 * with runOnUiThread or post EventBus events. Volley failures go through defaultErrorListener into
 * errorDefaultActions, which maps connection errors, timeouts and HTTP status codes to dialogs, a
 * forced logout or a token refresh. A connectivity receiver registered in onCreate, together with
 * onPause and onResume, drives app().disconnectAbly and reconnectAbly, while EventBus registration
 * spans onStart to onStop.
 */
package com.cyralia.onepulse.activity;

import android.app.ActivityManager;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.cyralia.onepulse.BuildConfig;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.MyVolley;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.dialog.DialogHelper;
import com.cyralia.onepulse.dialog.ProgressDialogFragment;
import com.cyralia.onepulse.dialog.PulseReadyDialog;
import com.cyralia.onepulse.events.OnResponseErrorEvent;
import com.cyralia.onepulse.events.OnVideoPlayClickEvent;
import com.cyralia.onepulse.events.PusherStatusChangeEvent;
import com.cyralia.onepulse.events.UpdateUserDetailsEvent;
import com.cyralia.onepulse.model.Demographics;
import com.cyralia.onepulse.model.Feature;
import com.cyralia.onepulse.model.Option;
import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.model.Region;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.model.helper.RegionFactory;
import com.cyralia.onepulse.model.helper.UserFactory;
import com.cyralia.onepulse.utils.CustomTypefaceSpan;
import com.cyralia.onepulse.utils.Utils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Declares no abstract members; subclasses react through the empty hooks onUserDataUpdated,
 * onErrorReceived and onPlayVideo, and can override debug to get the user JSON logging in the
 * update listeners.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * A single progress fragment, created lazily by showProgressDialog and reused across show and
     * dismiss calls under the fragment tag "progress".
     */
    protected DialogFragment progress;
    /**
     * Static and not final, so one value is shared by every subclass instance; it is also the
     * request tag passed to each API client call and cancelled with cancelAll in onPause.
     */
    protected static String TAG = "BaseActivity";
    /**
     * Handed out by getDefaultErrorListener and used by logOut; every Volley error it receives
     * goes straight to errorDefaultActions on the main thread.
     */
    protected Response.ErrorListener defaultErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorDefaultActions(error);
        }
    };
    /**
     * This runs off the main thread, so it only posts an event: success, or failure for an I/O
     * error or an answer that is not a user.
     */
    okhttp3.Callback callbackGetUser = new okhttp3.Callback() {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            EventBus.getDefault().post(UpdateUserDetailsEvent.newBuilder().setUserGettingSucceed(false).build());
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull okhttp3.Response response) throws IOException {
            try {
                User currentUser = UserFactory.create(response.body().string());
                Utils.logd(TAG, "Updated user: " + currentUser.getUserJSON());
                // The user is stored in the app before the success event is posted, so any
                // subscriber that reads the app's current user on that event already gets the new
                // one.
                app().setUser(currentUser);
                EventBus.getDefault().post(UpdateUserDetailsEvent.newBuilder().setUserGettingSucceed(true).build());
            } catch (JSONException e) {
                e.printStackTrace();
                EventBus.getDefault().post(UpdateUserDetailsEvent.newBuilder().setUserGettingSucceed(false).build());
            }
        }
    };
    /**
     * Created once by registerConnectionListener, whose null check keeps it from being registered
     * twice; onDestroy unregisters it.
     */
    protected BroadcastReceiver br;
    /**
     * When true, onPause skips the background check and the disconnect; onResume resets it to
     * false, so each call to the setter covers a single pause.
     */
    protected boolean dontKillAblyOnPause;
    /**
     * Set in onPause from isApplicationSentToBackground and cleared again in onCreate and onStart.
     */
    protected boolean mIsFromBackground;
    /**
     * Answers the refreshAccessToken request started by showErrorDialogForTokenExpiredException. A
     * network failure, a non-200 status_code, an empty token or an unparsable body all end in the
     * forced-logout dialog, whose button logs the user out. Only status_code 200 with a non-empty
     * access_token saves the token, after which the general error dialog is shown instead.
     */
    okhttp3.Callback callbackRefreshAccessToken = new okhttp3.Callback() {
        @Override
        public void onFailure(@NonNull Call call, @NonNull final IOException e) {
            e.printStackTrace();
            // OkHttp calls back on a worker thread, and dialogs must be created on the main
            // thread, hence every dialog here is wrapped in runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrorDialogForForcedLogout(e.getMessage());
                }
            });
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull okhttp3.Response response) throws IOException {
            try {
                String responseString = response.body().string();

                JSONObject responseOb = new JSONObject(responseString);
                // The status is read from the "status_code" field of the JSON body, not from the
                // HTTP status. For example a body of {"status_code":401,"message":"x"} takes the
                // else branch and shows the forced-logout dialog with "x".
                final boolean status = responseOb.getInt("status_code") == 200;
                // Read before the branch, so a body with no "message" field throws JSONException
                // even when status_code is 200, and the catch below shows the forced-logout
                // dialog.
                final String message = responseOb.getString("message");

                if (status) {
                    final String token = responseOb.getString("access_token");
                    if (!TextUtils.isEmpty(token)) {
                        // The new token is persisted through PreferencesHelper before the dialog
                        // is posted to the main thread.
                        PreferencesHelper.saveAccessToken(token);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showGeneralErrorDialog();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showErrorDialogForForcedLogout(message);
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorDialogForForcedLogout(message);
                        }
                    });
                }
            } catch (final JSONException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialogForForcedLogout(e.getMessage());
                    }
                });
            }
        }
    };
    /**
     * Answers the updateUser request sent by updateUserData. On success the returned user is
     * parsed and handed to onUserDataUpdated on the main thread. An I/O failure or an unparsable
     * body only prints a stack trace, so onUserDataUpdated is not called in those cases.
     */
    okhttp3.Callback callbackUpdateUser = new okhttp3.Callback() {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            e.printStackTrace();
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull okhttp3.Response response) throws IOException {
            try {
                final User user = UserFactory.create(response.body().string());
                if (debug()) {
                    logd(TAG, "Updated user: " + user.getUserJSON());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onUserDataUpdated(user);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Used by askForUser when no API URL is known. It stores the region, persists its base URL and
     * makes that URL current, and only then requests the user with callbackGetUser, so the user
     * event can arrive only after the region step succeeded.
     */
    okhttp3.Callback callbackGetRegionGetUser = new okhttp3.Callback() {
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
        public void onResponse(@NonNull Call call, @NonNull okhttp3.Response response) throws IOException {
            try {
                String responseString = response.body().string();
                final Region region = RegionFactory.create(responseString);
                String region_base_uri = region.getBaseUrl();

                // The region goes into the app, then into preferences, then into OnePulseApi, and
                // all three steps finish before getUser is called below.
                app().setRegion(region);
                PreferencesHelper.saveBaseUrl(region_base_uri);
                OnePulseApi.setApiUrl(region_base_uri);

                app().onePulseApiClient().getUser(TAG, callbackGetUser);
            } catch (Throwable e) {
                e.printStackTrace();
                String msg = String.format("BaseActivity getRegionGetUser response error:%s", e.getMessage());
                Crashlytics.logException(new Throwable(msg));
                app().onePulseApiClient().hook(msg);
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
     * Same region handling as callbackGetRegionGetUser but without the user fetch; onCreate and
     * onResume use it when neither a current nor a saved base URL exists.
     */
    okhttp3.Callback callbackGetRegion = new okhttp3.Callback() {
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
        public void onResponse(@NonNull Call call, @NonNull okhttp3.Response response) throws IOException {
            try {
                String responseString = response.body().string();
                final Region region = RegionFactory.create(responseString);
                String region_base_uri = region.getBaseUrl();

                app().setRegion(region);
                PreferencesHelper.saveBaseUrl(region_base_uri);
                OnePulseApi.setApiUrl(region_base_uri);

            } catch (Throwable e) {
                e.printStackTrace();
                final String msg = String.format("BaseActivity getRegion response error:%s", e.getMessage());
                Crashlytics.logException(new Throwable(msg));
                app().onePulseApiClient().hook(msg);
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
     * Volley counterpart of callbackUpdateUser. Volley delivers responses on the main thread, so
     * it calls onUserDataUpdated directly without runOnUiThread.
     */
    Response.Listener<User> userUpdateResponseListener = new Response.Listener<User>() {
        @Override
        public void onResponse(User user) {
            if (debug()) {
                logd(TAG, "Updated user: " + user.getUserJSON());
            }

            onUserDataUpdated(user);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the background flag for a newly created activity.
        mIsFromBackground = false;

        // restore the saved API base URL, or ask for the region if none was saved
        if (TextUtils.isEmpty(OnePulseApi.getApiUri(false))) {
            String saveUrl = PreferencesHelper.restoreBaseUrl();
            if (TextUtils.isEmpty(saveUrl)) {
                app().onePulseApiClient().getRegion(TAG, callbackGetRegion);
            } else {
                OnePulseApi.setApiUrl(saveUrl);
            }
        }
        // Registered here and unregistered in onDestroy, so the receiver is tied to the whole life
        // of the activity rather than to its visible period.
        registerConnectionListener();
    }

    /**
     * Does nothing when the activity has no support action bar; otherwise the title is set with
     * the bold typeface from applyFontToText.
     */
    public void setTitleForActionBar(String title) {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(applyFontToText(title));
        }
    }

    /**
     * The span covers the whole string, from 0 to its length, and SPAN_EXCLUSIVE_EXCLUSIVE keeps
     * text later inserted at either edge unstyled; an empty title yields a span of length 0.
     */
    private SpannableString applyFontToText(String title) {
        SpannableString spannableString = new SpannableString(title);
        spannableString.setSpan(new CustomTypefaceSpan(title, Utils.getTypeface(this, "font/Montserrat_Bold.ttf")), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void registerConnectionListener() {
        if (br == null) {
            br = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A broadcast can still arrive while the activity is finishing or already
                    // destroyed, so it returns before it touches the Ably connection or any
                    // subclass UI.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                    // A null NetworkInfo means there is no active network, and this is treated the
                    // same as being disconnected.
                    boolean isConnected = networkInfo != null && networkInfo.isConnected();
                    logd(TAG, "onReceive.isConnected: " + isConnected);
                    onInternetConnectionChanged(isConnected);
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(br, filter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mIsFromBackground) {
            mIsFromBackground = false;
        }
        // Registering in onStart and unregistering in onStop keeps the pair balanced, because
        // EventBus throws when the same subscriber is registered twice; the @Subscribe methods
        // therefore only receive events while the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Losing the connection disconnects Ably from any activity, while regaining it reconnects from
     * every activity except SplashActivity. Overrides should call super to keep this behaviour.
     */
    protected void onInternetConnectionChanged(boolean active) {
        Log.d("INFINITY_SPLASH", "onInternetConnectionChanged isActive " + active);
        if (!active) {
            app().disconnectAbly();
        } else if (!(this instanceof SplashActivity)) {
            app().reconnectAbly();
        }
    }

    /**
     * Delivered on an EventBus background thread, so the dialog is posted to the main thread. Only
     * QUEUE_STATUS_ENROLED shows the ready dialog; every other status is ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPusherEventReceived(final PusherStatusChangeEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.getStatus().equals(PulseEnrol.QUEUE_STATUS_ENROLED)) {
                    showPulseReadyDialog(event.getPulseEnrol());
                }
            }
        });
    }

    /**
     * Set this before leaving for another screen so that the next onPause keeps the Ably
     * connection; onResume clears it again.
     */
    public void setDontKillAblyOnPause(boolean dontKillAblyOnPause) {
        this.dontKillAblyOnPause = dontKillAblyOnPause;
    }

    /**
     * Compares the device's facts with the stored user and sends only the fields that differ, each
     * as {"value": ...}, with device_type as {"options":[option]}. For example, with a stored
     * os_version of "23" on SDK 26, the body holds "os_version":{"value":"26"}. When nothing
     * differs, no request is made and onUserDataUpdated is called at once; otherwise
     * callbackUpdateUser calls it after the server answers. The Crashlytics identity and the hook
     * call run in both cases.
     */
    protected void updateUserData(User user) {
        try {
            JSONObject device_type_json = null;
            Demographics device_type = user.getDeviceType();
            if (device_type != null && device_type.getValues() != null) {
                for (Option option : device_type.getValues()) {
                    // Matches on the exact text "Android", and only an option that is not yet
                    // selected produces an update. That option is also marked selected locally on
                    // the user object.
                    if (option.getText().equals("Android")) {
                        if (!option.isSelected()) {
                            option.setSelected(true);
                            try {
                                JSONArray array = new JSONArray();
                                // The array holds only the Android option, at index 0; if several
                                // options matched, the last one overwrites device_type_json.
                                array.put(0, option.getInJSON());

                                device_type_json = new JSONObject();
                                device_type_json.put("options", array);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            JSONObject model = null;
            String device_model = Utils.getDeviceName();
            if (!device_model.equals(user.getDeviceModel())) {
                try {
                    model = new JSONObject();
                    model.put("value", device_model);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            JSONObject token = null;
            String pushToken = PreferencesHelper.restoreInstanceIdToken();
            // When no push token has been stored, restoreInstanceIdToken gives null and the
            // push_token field is left out.
            if (pushToken != null && !pushToken.equals(user.getPushToken())) {
                try {
                    token = new JSONObject();
                    token.put("value", pushToken);
                } catch (JSONException e) {
                }
            }

            JSONObject os_version = null;
            // TextUtils.isEmpty is also true for null, so the first branch covers a missing value
            // and the second a changed one; both produce the same object. The same pattern repeats
            // for app_version, device_locale and device_tz.
            if (TextUtils.isEmpty(user.getOsVersion())) {
                try {
                    os_version = new JSONObject();
                    os_version.put("value", String.valueOf(Build.VERSION.SDK_INT));
                } catch (JSONException e) {
                }
            } else if (user.getOsVersion() != null && !user.getOsVersion().equals(String.valueOf(Build.VERSION.SDK_INT))) {
                try {
                    os_version = new JSONObject();
                    os_version.put("value", String.valueOf(Build.VERSION.SDK_INT));
                } catch (JSONException e) {
                }
            }

            JSONObject app_version = null;
            if (TextUtils.isEmpty(user.getAppVersion())) {
                try {
                    app_version = new JSONObject();
                    // The app version from app().getVersionNumber is compared as a plain string
                    // with the stored one.
                    app_version.put("value", app().getVersionNumber());
                } catch (JSONException e) {
                }
            } else if (user.getAppVersion() != null && !user.getAppVersion().equals(app().getVersionNumber())) {
                try {
                    app_version = new JSONObject();
                    app_version.put("value", app().getVersionNumber());
                } catch (JSONException e) {
                }
            }

            JSONObject device_locale = null;
            if (TextUtils.isEmpty(user.getDeviceLocale())) {
                try {
                    device_locale = new JSONObject();
                    // Locale.toString gives values such as "en_GB". After applyLocale has changed
                    // the default locale, this sends the app's chosen locale rather than the
                    // system one.
                    device_locale.put("value", Locale.getDefault().toString());
                } catch (JSONException e) {
                }
            } else if (user.getDeviceLocale() != null && !user.getDeviceLocale().equals(Locale.getDefault().toString())) {
                try {
                    device_locale = new JSONObject();
                    device_locale.put("value", Locale.getDefault().toString());
                } catch (JSONException e) {
                }
            }

            JSONObject device_tz = null;
            if (TextUtils.isEmpty(user.getDeviceTz())) {
                try {
                    device_tz = new JSONObject();
                    // Sends the time zone ID, such as "Europe/London".
                    device_tz.put("value", TimeZone.getDefault().getID());
                } catch (JSONException e) {
                }
            } else if (user.getDeviceTz() != null && !user.getDeviceTz().equals(TimeZone.getDefault().getID())) {
                try {
                    device_tz = new JSONObject();
                    device_tz.put("value", TimeZone.getDefault().getID());
                } catch (JSONException e) {
                }
            }

            JSONObject json = null;
            // The body is only built when at least one field differs, and a null json is what
            // later selects the local onUserDataUpdated path.
            if (device_type_json != null || model != null || token != null || os_version != null || app_version != null || device_locale != null || device_tz != null) {
                json = new JSONObject();
                try {
                    if (device_type_json != null) {
                        json.put("device_type", device_type_json);
                    }

                    if (model != null) {
                        json.put("device_model", model);
                    }

                    if (token != null) {
                        json.put("push_token", token);
                    }

                    if (os_version != null) {
                        json.put("os_version", os_version);
                    }

                    if (app_version != null) {
                        json.put("app_version", app_version);
                    }

                    if (device_locale != null) {
                        json.put("device_locale", device_locale);
                    }

                    if (device_tz != null) {
                        json.put("device_tz", device_tz);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (json != null) {
                app().onePulseApiClient().updateUser(TAG, json.toString(), user.getDataToken(), callbackUpdateUser);
            } else {
                onUserDataUpdated(user);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // These run whether or not an update was sent, tagging crash reports with the user's data
        // token, email and display name.
        Crashlytics.setUserIdentifier(user.getDataToken());
        Crashlytics.setUserEmail(user.getEmail());
        Crashlytics.setUserName(user.getDisplayName(this));
        app().onePulseApiClient().hook(app().userInfo(user, ""));
    }

    /**
     * Hook for subclasses, always reached on the main thread: from callbackUpdateUser, from
     * userUpdateResponseListener, or synchronously from updateUserData when nothing differed.
     */
    protected void onUserDataUpdated(User user) {
    }

    /**
     * Each call shows a new instance under "ready_dialog" through the framework fragment manager;
     * unlike showProgressDialog, it does not look up the tag first.
     */
    protected void showPulseReadyDialog(PulseEnrol pulseEnrol) {
        PulseReadyDialog dialog = PulseReadyDialog.newInstance(pulseEnrol);
        dialog.show(getFragmentManager(), "ready_dialog");
    }

    /**
     * Passes a null title on to DialogHelper.
     */
    public void showMessage(String message) {
        showMessage(message, null);
    }

    /**
     * Skips showing anything while the activity is finishing. The dialog is non-cancelable, so
     * only its own buttons close it, and false is passed so the activity is not finished.
     */
    public void showMessage(String message, String title) {
        if (isFinishing()) {
            return;
        }
        AppCompatDialog dialog = DialogHelper.createErrorDialog(title, message, false, this);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Takes string resource ids; note that the parameter order is message then title, while
     * DialogHelper receives them as title then message.
     */
    public void showMessage(int message, int title) {
        if (isFinishing()) {
            return;
        }
        AppCompatDialog dialog = DialogHelper.createErrorDialog(title, message, false, this);
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Returns early when a fragment is already attached under "progress". Otherwise it creates the
     * fragment or removes the existing one, then adds it again. commitAllowingStateLoss lets this
     * run even after onSaveInstanceState without throwing, and any exception is swallowed with
     * only a log line.
     */
    public void showProgressDialog() {
        try {
            if (getFragmentManager().findFragmentByTag("progress") != null) {
                return;
            }

            if (progress == null) {
                progress = ProgressDialogFragment.newInstance();
                progress.setCancelable(false);
            } else {
                getFragmentManager().beginTransaction().remove(progress).commitAllowingStateLoss();
            }

            // Guards against adding a fragment that is already attached, which a
            // FragmentTransaction add would reject.
            if (progress.isAdded()) {
                return;
            }

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(progress, "progress");
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            logd(TAG, "showProgressDialog Exception!!!!!");
        }
    }

    /**
     * Does nothing unless the fragment is attached and not detached. executePendingTransactions
     * runs the removal at once, so a following showProgressDialog no longer finds a "progress"
     * fragment.
     */
    public void dismissProgressDialog() {
        if (progress != null && progress.isAdded() && !progress.isDetached()) {
            logd(TAG, "dismissProgressDialog");
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(progress);
            ft.commitAllowingStateLoss();
            getFragmentManager().executePendingTransactions();
        }
    }

    /**
     * A null title is replaced with R.string.error by the three-argument overload.
     */
    public void showErrorDialog(String error) {
        showErrorDialog(null, error, false);
    }

    public void showErrorDialog(String title, String error) {
        showErrorDialog(title, error, false);
    }

    /**
     * Resolves the string resource; the finishActivity flag is passed on to DialogHelper.
     */
    public void showErrorDialog(@StringRes int error, boolean finishActivity) {
        showErrorDialog(null, getString(error), finishActivity);
    }

    /**
     * Like showMessage, but with a caller-chosen label for the dismiss button, passed as
     * dismissBtn.
     */
    public void showDialog(String title, String message, String dismissBtn) {
        if (isFinishing()) {
            return;
        }
        AppCompatDialog dialog = DialogHelper.createDialog(title, message, dismissBtn, this);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Every String-based error dialog ends here; a null title falls back to R.string.error and
     * nothing is shown while finishing.
     */
    public void showErrorDialog(String title, String error, boolean finishActivity) {
        if (isFinishing()) {
            return;
        }

        if (title == null) {
            title = getString(R.string.error);
        }

        AppCompatDialog dialog = DialogHelper.createErrorDialog(title, error, finishActivity, this);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows nothing itself: it asks the API client to refresh the access token, passing the error
     * text along, and callbackRefreshAccessToken then decides which dialog appears.
     */
    public void showErrorDialogForTokenExpiredException(String error) {
        if (isFinishing()) {
            return;
        }
        ((OnePulseApp) getApplication()).onePulseApiClient().refreshAccessToken(TAG, error, callbackRefreshAccessToken);
    }

    /**
     * Uses R.string.error as the fixed title for a message given as a resource id.
     */
    public void showErrorDialog(@StringRes int message) {
        if (isFinishing()) {
            return;
        }
        AppCompatDialog dialog = DialogHelper.createErrorDialog(R.string.error, message, false, this);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shown for status 412. Only a BUTTON_NEGATIVE click opens SelectUsernameActivity; any other
     * click just dismisses the dialog.
     */
    private void showErrorForFacebookLoginFailed() {
        if (isFinishing()) {
            return;
        }
        AppCompatDialog dialog = DialogHelper.createErrorDialog(R.string.error, R.string.facebook_login_error, R.string.back, R.string.register_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    startActivity(SelectUsernameActivity.createIntent(BaseActivity.this));
                }
            }
        }, this);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Any click dismisses the dialog and then calls logOut. The dialog is not cancelable, so
     * logging out is the only way to leave it. The error may be null, for example after a 403
     * whose body had no message.
     */
    private void showErrorDialogForForcedLogout(String error) {
        if (isFinishing()) {
            return;
        }
        AppCompatDialog dialog = DialogHelper.createErrorDialog(getString(R.string.error), error, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                logOut();
            }
        }, this);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Listener to pass to Volley calls so that their errors get the standard handling in
     * errorDefaultActions.
     */
    public Response.ErrorListener getDefaultErrorListener() {
        return defaultErrorListener;
    }

    /**
     * Shows the generic error title with a null message through showErrorDialog(String, String).
     */
    private void showGeneralErrorDialog() {
        showErrorDialog(getString(R.string.error), null);
    }

    /**
     * Before choosing a dialog it always posts OnResponseErrorEvent, calls onErrorReceived and
     * dismisses the progress dialog. A NoConnectionError caused by UnknownHostException shows the
     * offline message, any other NoConnectionError shows its raw message, and a TimeoutError shows
     * request_timeout_error. All other errors depend on the response body and status code.
     */
    public void errorDefaultActions(final VolleyError error) {
        if (debug()) {
            error.printStackTrace();
        }

        EventBus.getDefault().post(new OnResponseErrorEvent());
        onErrorReceived();
        dismissProgressDialog();

        if (error instanceof NoConnectionError) {
            if (error.getCause() instanceof UnknownHostException) {
                showErrorDialog(R.string.the_internet_connection_appears_to_be_offline);
            } else {
                showErrorDialog(error.getMessage());
            }
        } else if (error instanceof TimeoutError) {
            showErrorDialog(R.string.request_timeout_error);
        } else {
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null) {
                if (networkResponse.data != null && networkResponse.data.length > 0) {
                    // new String(byte[]) decodes with the platform default charset, which is UTF-8
                    // on Android.
                    String data = new String(networkResponse.data);
                    String errorString = "Error status code: " + networkResponse.statusCode
                            + " body: " + data;
                    Log.e(TAG, errorString);
                    // The status code and body are reported to the hook, Timber and Crashlytics
                    // before any parsing, so even unparsable bodies are recorded.
                    User user = getCurrentUser();
                    String userMessage = app().userError(user, errorString);
                    app().onePulseApiClient().hook(userMessage);
                    Timber.e(userMessage);
                    Crashlytics.logException(new Throwable(errorString));
                    String title;
                    StringBuilder message;
                    try {
                        title = null;
                        message = null;
                        // Expects a body such as
                        // {"message":"Invalid","errors":{"email":["taken","too long"]}}. That
                        // example gives the title "Invalid" and the message "Email:\ntaken\ntoo
                        // long", with each key capitalised and its errors on separate lines.
                        JSONObject jsonError = new JSONObject(data);

                        if (jsonError.has("message")) {
                            title = jsonError.getString("message");
                        }

                        if (jsonError.has("errors")) {
                            JSONObject errors = jsonError.optJSONObject("errors");
                            if (errors != null && errors.length() > 0) {
                                message = new StringBuilder();
                                for (int k = 0; k < errors.names().length(); k++) {
                                    if (k > 0) {
                                        message.append("\n");
                                    }

                                    String key = errors.names().getString(k);
                                    message.append(key.substring(0, 1).toUpperCase());
                                    message.append(key.substring(1));
                                    message.append(":\n");

                                    // A value under a key that is not an array gives null here, so
                                    // only the "Key:" header line is added for it.
                                    JSONArray errorsArray = errors.optJSONArray(key);
                                    if (errorsArray != null && errorsArray.length() > 0) {
                                        for (int j = 0; j < errorsArray.length(); j++) {
                                            if (j > 0) {
                                                message.append("\n");
                                            }
                                            message.append(errorsArray.optString(j));
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        String msg = app().userError(user, Log.getStackTraceString(e));
                        app().onePulseApiClient().hook(msg);
                        Timber.e(msg);
                        Crashlytics.logException(e);

                        if (BuildConfig.FLAVOR.equals("beta")) {
                            showErrorDialog("BETA ONLY: JSONException", Log.getStackTraceString(e));
                        } else {
                            showGeneralErrorDialog();
                        }
                        return;
                    } finally {
                        // Runs even on the early return above, so the raw body is always logged.
                        logd(data);
                    }

                    // The status checks come after parsing because each one uses the parsed
                    // "message" as its text; 403 forces logout, 428 refreshes the token, and 412
                    // shows the login-failed dialog.
                    if (networkResponse.statusCode == 403) {
                        showErrorDialogForForcedLogout(title);
                        return;
                    }
                    if (networkResponse.statusCode == 428) {
                        showErrorDialogForTokenExpiredException(title);
                        return;
                    }
                    if (networkResponse.statusCode == 412) {
                        showErrorForFacebookLoginFailed();
                        return;
                    }

                    // With a message but no errors, the message becomes the dialog body under the
                    // generic title; for example {"message":"Not found"} shows "Error" with "Not
                    // found", prefixed in the beta flavour.
                    if (title != null && !TextUtils.isEmpty(title) && TextUtils.isEmpty(message)) {
                        message = new StringBuilder(title);
                        title = getString(R.string.error);
                        if (BuildConfig.FLAVOR.equals("beta")) {
                            message = new StringBuilder("BETA ONLLY: " + message.toString());
                        }
                    }

                    if (title != null && message != null) {
                        showErrorDialog(title, message.toString());
                    } else if (message != null) {
                        showErrorDialog(getString(R.string.error), message.toString());
                    } else {
                        // Reached when neither "message" nor a non-empty "errors" object was
                        // present, for example with a body of {}.
                        if (BuildConfig.FLAVOR.equals("beta")) {
                            showErrorDialog(getString(R.string.error), "BETA ONLY: THIS SHOULD NEVER HAPPEN I DON'T KNOW THEY COULD FECK THAT UP ");
                        } else {
                            showGeneralErrorDialog();
                        }
                    }
                } else {
                    // A response that exists but has an empty or null body.
                    if (BuildConfig.FLAVOR.equals("beta")) {
                        showErrorDialog(getString(R.string.error), "BETA ONLY: networkResponse has no data");
                        Crashlytics.logException(new Throwable("BETA ONLY: networkResponse has no data"));
                    } else {
                        showGeneralErrorDialog();
                    }
                }
            } else {
                // No network response at all, such as a Volley error raised before any HTTP status
                // was received.
                if (BuildConfig.FLAVOR.equals("beta")) {
                    showErrorDialog(getString(R.string.error), "BETA ONLY: networkResponse is null");
                    Crashlytics.logException(new Throwable("BETA ONLY: networkResponse is null"));
                } else {
                    showGeneralErrorDialog();
                }
                // Logged in every flavour, in addition to the beta-only report above.
                Crashlytics.logException(new Throwable("network error: " + error.getMessage() + " class: " + error.getClass()));
                Utils.loge(TAG, "network error: " + error.getMessage() + " class: " + error.getClass());
            }
        }
    }

    /**
     * Hook for subclasses, called before the progress dialog is dismissed and before any error
     * dialog is shown.
     */
    protected void onErrorReceived() {
    }

    /**
     * Only acts when the focused view is an EditText; any other focus leaves the keyboard alone.
     */
    protected void hideActiveKeyboard() {
        if (getCurrentFocus() instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public User getCurrentUser() {
        return app().getCurrentUser();
    }

    /**
     * Flavours whose name contains "dev" always get null, so callers must handle a null feature.
     */
    public Feature getFeature() {
        if (BuildConfig.FLAVOR.contains("dev")) {
            return null;
        } else {
            return app().getFeature();
        }
    }

    /**
     * Drops the in-memory user and clears the stored preferences.
     */
    public void clearUserData() {
        ((OnePulseApp) getApplicationContext()).setUser(null);
        PreferencesHelper.clearPrefs();
    }

    /**
     * Shows progress and calls the logout endpoint. On success it clears the local data and
     * restarts at ExplanationActivity. On failure the default error listener runs instead, which
     * dismisses progress and leaves the local user data in place.
     */
    public void logOut() {
        showProgressDialog();
        OnePulseApi.logOutUser(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                logd(response.toString());

                dismissProgressDialog();
                clearUserData();

                Intent intent = ExplanationActivity.createIntent(BaseActivity.this);
                // CLEAR_TASK together with NEW_TASK removes every existing activity in the task,
                // so Back cannot return to a logged-in screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }, getDefaultErrorListener());
    }

    /**
     * Same local cleanup and restart as logOut, but without calling the server first.
     */
    public void logOutAsDeleted() {
        clearUserData();

        Intent intent = ExplanationActivity.createIntent(this);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * On API 21 and above, finishAfterTransition lets any shared-element exit transition play
     * before finishing.
     */
    public void customFinish() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    /**
     * Ably is disconnected only when another package's activity is now on top, so moving between
     * this app's own activities keeps the connection. Pending Volley requests tagged with TAG are
     * cancelled, and since cancelled requests deliver no callbacks, the progress dialog is
     * dismissed here instead.
     */
    @Override
    protected void onPause() {
        if (!dontKillAblyOnPause) {
            mIsFromBackground = isApplicationSentToBackground(this);
            logd("Ably " + mIsFromBackground);
            if (mIsFromBackground) {
                app().disconnectAbly();
            }
        }
        super.onPause();
        MyVolley.getRequestQueue().cancelAll(TAG);
        dismissProgressDialog();
    }

    /**
     * Returns true only when the top activity of the first running task belongs to another
     * package; an empty task list counts as still in the foreground.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // restore the saved API base URL, or ask for the region if none was saved
        if (TextUtils.isEmpty(OnePulseApi.getApiUri(true))) {
            String saveUrl = PreferencesHelper.restoreBaseUrl();
            if (TextUtils.isEmpty(saveUrl)) {
                app().onePulseApiClient().getRegion(TAG, callbackGetRegion);
            } else {
                OnePulseApi.setApiUrl(saveUrl);
            }
        }

        // Clears the one-pause flag set through setDontKillAblyOnPause.
        if (dontKillAblyOnPause) {
            dontKillAblyOnPause = false;
        }

        // Every activity except SplashActivity reconnects Ably on resume, which undoes a
        // disconnect made in onPause.
        if (!(this instanceof SplashActivity)) {
            app().reconnectAbly();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (br != null) {
            unregisterReceiver(br);
        }
        // Clears the screen name recorded for crash reports by setCurrentScreenEvent.
        setCurrentScreenEvent(null);
    }

    /**
     * Looks up the platform dimension by name and returns 0 when the resource does not exist.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Returns 0 unless both the platform dimension exists and config_showNavigationBar is true.
     */
    public int getNavBarHeight() {
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return (resourceId > 0 && hasNavBar()) ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    private boolean hasNavBar() {
        int id = getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && getResources().getBoolean(id);
    }

    /**
     * With an API URL, the user is fetched directly. Without one, the region is fetched and goes
     * to callbackGetRegionGetUser, which stores the base URL and then fetches the user.
     */
    public void askForUser() {
        logd(TAG, "askForUser");
        if (!TextUtils.isEmpty(OnePulseApi.getApiUri(true))) {
            app().onePulseApiClient().getUser(TAG, callbackGetUser);
        } else {
            app().onePulseApiClient().getRegion(TAG, callbackGetRegionGetUser);
        }
    }

    /**
     * Tints the indeterminate drawable with SRC_IN only before API 21; any exception, such as from
     * a missing drawable, is ignored.
     */
    public void setProgressBarColorForPreLollipop(ProgressBar progressBar, @ColorRes int color) {
        try {
            if (Utils.isPreLollipop()) {
                progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, color), PorterDuff.Mode.SRC_IN);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Locale.setDefault changes the process-wide default, which updateUserData later sends as
     * device_locale. The configuration is pushed into the base context's resources, so resources
     * loaded after this call use the new locale.
     */
    protected void applyLocale() {
        Locale locale = Utils.getUserLocale(getCurrentUser());
        logd(locale.toString());

        Configuration config = new Configuration();

        // this flavour always uses French
        if (BuildConfig.FLAVOR.equals("algeria")) {
            Locale.setDefault(Locale.FRENCH);
            config.locale = Locale.FRENCH;
        } else {
            Locale.setDefault(locale);
            config.locale = locale;
        }

        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Same as applyLocale() but with a caller-given locale and no flavour override.
     */
    protected void applyLocale(Locale locale) {
        logd(locale.toString());

        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * True only when an active network exists and reports itself as connected.
     */
    public boolean isInternetConnectionAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    public void showBackButton(boolean status) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(status);
    }

    /**
     * False here; subclasses return true to log the updated user JSON in callbackUpdateUser and
     * userUpdateResponseListener.
     */
    protected boolean debug() {
        return false;
    }

    protected void logd(String message) {
        logd(TAG, message);
    }

    protected void logd(String tag, String message) {
        Utils.logd(tag, message);
    }

    /**
     * Replaces the framework recreate: it finishes this activity and starts a new one with the
     * same intent, so no saved instance state reaches the new instance. On API 21 and above the
     * finish goes through finishAfterTransition.
     */
    @Override
    public void recreate() {
        Intent intent = getIntent();
        customFinish();
        startActivity(intent);
    }

    /**
     * Empty here, with the default posting thread mode; subclasses override it to react to video
     * play clicks while the activity is started.
     */
    @Subscribe
    public void onPlayVideo(OnVideoPlayClickEvent event) {
    }

    /**
     * Records the given name in the app for crash reports; onDestroy passes null to clear it.
     */
    protected void setCurrentScreenEvent(String event) {
        app().setCrashEvent(event);
    }

    public OnePulseApp app() {
        return (OnePulseApp) getApplication();
    }

    /**
     * Compares dot-separated numeric versions and returns -1, 0 or 1. Parts with equal text are
     * skipped, and the first differing pair is compared as integers, so "1.10.2" against "1.9"
     * compares 10 with 9 and gives 1. When all shared parts match, the longer version is larger,
     * so "1.2" against "1.2.0" gives -1. A differing part that is not a number throws
     * NumberFormatException.
     */
    public static int versionCompare(String str1, String str2) {
        String[] vals1 = str1.split("\\.");
        String[] vals2 = str2.split("\\.");
        for (int i = 0; i < vals1.length && i < vals2.length; i++) {
            if (vals1[i].equals(vals2[i])) {
                continue;
            }
            return Integer.signum(Integer.valueOf(vals1[i]).compareTo
                    (Integer.valueOf(vals2[i])));
        }
        return Integer.signum(vals1.length - vals2.length);
    }
}
