/*
 * Provides a full-screen base activity with shared helpers for a single non-cancelable progress
 * dialog, error dialogs, debug logging and logout. Whether a progress dialog is showing is tracked
 * both by the "progress" fragment tag and by the progress field, so show and dismiss calls should
 * stay paired. Logout shows the progress dialog and calls the logout API. On success it clears the
 * stored user and preferences and restarts at the explanation screen in a fresh task. Failures go
 * to the error listener each subclass supplies through getDefaultErrorListener.
 */
package com.cyralia.onepulse.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatDialog;

import com.android.volley.Response;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.dialog.DialogHelper;
import com.cyralia.onepulse.dialog.ProgressDialogFragment;
import com.cyralia.onepulse.utils.Utils;

import org.json.JSONObject;

public abstract class BaseFullScreenActivity extends Activity {

    protected static String TAG = BaseFullScreenActivity.class.getSimpleName();

    protected ProgressDialogFragment progress;

    public void showProgressDialog() {

        try {
            // The tag lookup skips everything when a progress fragment is already attached, so
            // repeated calls do not stack dialogs.
            if (getFragmentManager().findFragmentByTag("progress") == null) {

                if(progress == null) {
                    progress = ProgressDialogFragment.newInstance();
                    progress.setCancelable(false);
                    progress.setTheme(R.style.LightDialogStyle);
                }
                else {
                    // An instance kept from an earlier call is scheduled for removal, and the add
                    // below runs only if it is not currently added.
                    getFragmentManager().beginTransaction().remove(progress).commitAllowingStateLoss();
                }

                if(!progress.isAdded()) {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(progress, "progress");
                    // commitAllowingStateLoss lets the dialog be shown even after the activity
                    // state has been saved, where a plain commit would throw.
                    transaction.commitAllowingStateLoss();
                }
            }
        } catch (Exception e) {
            // Any exception is only logged, so the caller carries on without a dialog.
            logd(TAG, "BaseFullScreenActivity showProgressDialog Exception!!!!!");
        }
    }

    public void dismissProgressDialog() {
        if (progress != null ) {

            if(progress.isAdded()){
                if(!progress.isDetached()) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.remove(progress);
                    ft.commitAllowingStateLoss();
                    // Clearing the field makes the next showProgressDialog build a fresh fragment,
                    // and executing pending transactions applies the removal at once so the
                    // "progress" tag is free again.
                    progress=null;
                    getFragmentManager().executePendingTransactions();
                }
            }
        }

    }

    public void showErrorDialog(String message) {
        showErrorDialog(null, message, false);
    }

    public void showErrorDialog(String title, String message) {
        showErrorDialog(title, message, false);
    }

    public void showErrorDialog(String title, String message, boolean goBackWhenClicked) {
        if(!isFinishing()) {
            // A null title falls back to the generic error string.
            AppCompatDialog dialog = DialogHelper.createErrorDialog(title == null ? getString(R.string.error) : title, message, goBackWhenClicked, this);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    public void showErrorDialogForTokenExpiredException(String message) {
        if(!isFinishing()) {
            // Clicking the dialog's button logs the user out instead of just closing the dialog.
            AppCompatDialog dialog = DialogHelper.createErrorDialog(getString(R.string.error), message, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    logOut();
                }
            }, this);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    public void showErrorDialog(int stringRes) {
        if(!isFinishing()) {
            AppCompatDialog dialog = DialogHelper.createErrorDialog(R.string.error, stringRes, false, this);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    protected void showErrorForFacebookLoginFailed() {
        if(!isFinishing()) {
            AppCompatDialog dialog = DialogHelper.createErrorDialog(R.string.error, R.string.facebook_login_error, R.string.back, R.string.register_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Either button closes the dialog, and only the negative button goes on to
                    // open username selection.
                    dialog.dismiss();
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        startActivity(SelectUsernameActivity.createIntent(BaseFullScreenActivity.this));
                    }
                }
            }, this);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Empty hook that subclasses may override.
     */
    protected void onErrorReceived() {

    }

    /**
     * Always false here, and subclasses may override it.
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

    public void logOut() {

        showProgressDialog();

        OnePulseApi.logOutUser(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                logd(response.toString());

                dismissProgressDialog();
                // User data is cleared only after the server confirms logout, and an error leaves
                // it in place.
                clearUserData();

                Intent intent = ExplanationActivity.createIntent(BaseFullScreenActivity.this);
                // NEW_TASK together with CLEAR_TASK drops the existing back stack, so back
                // navigation cannot return to earlier screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }, getDefaultErrorListener());
    }

    public abstract Response.ErrorListener getDefaultErrorListener();

    public void clearUserData() {
        ((OnePulseApp) getApplicationContext()).setUser(null);

        PreferencesHelper.clearPrefs();
    }
}
