/*
 * Signs a user in with e-mail and password, or with a Facebook token, then stores the returned
 * user and opens SectionsActivity. loginUser checks the form locally and then sends either a guest
 * login or a normal login. Those two paths and the Facebook path all reply to the shared
 * userResponseListener, which passes the user to updateUserData. The onUserDataUpdated override
 * closes the progress dialog, saves the user on the application, applies the locale and leaves
 * this screen.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.cyralia.onepulse.BuildConfig;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.listeners.ShowPasswordTouchListener;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.other.Constants;

public class LoginActivity extends BaseSocialActivity {
    /**
     * Intent extra key. When it is true, a valid login clears the stored preferences first and
     * passes the flag on to loginAsGuest.
     */
    private static final String USE_APP_TOKEN = "USE_APP_TOKEN";
    @Bind(R.id.login_show_password)
    View showPasswordImage;
    @Bind(R.id.login_email_edit)
    EditText usernameEdit;

    @Bind(R.id.login_password_edit)
    EditText passwordEdit;

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    /**
     * Same as createIntent, with USE_APP_TOKEN set to true.
     */
    public static Intent createIntentWithUsingAppToken(Context context) {
        Intent intent = createIntent(context);
        intent.putExtra(USE_APP_TOKEN, true);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The requests below are tagged with TAG, so it is set before any request can be sent.
        TAG = "LoginActivity";
        setContentView(R.layout.activity_login);
        setTitleForActionBar(getString(R.string.login));
        ButterKnife.bind(this);
        if (debug() && BuildConfig.FLAVOR.contains("dev")) {
        }
        // The touch listener receives passwordEdit, the field it acts on.
        showPasswordImage.setOnTouchListener(new ShowPasswordTouchListener(passwordEdit));
    }

    @OnClick(R.id.login_with_facebook)
    public void loginFacebookUser() {
        authorizeFacebook();
    }

    @OnClick(R.id.login_forgot_password)
    public void forgotPassword() {
        startActivity(ForgotPasswordActivity.createIntent(this));
    }

    @OnClick(R.id.login_login_button)
    public void loginUser() {
        // The e-mail is trimmed (keyboards often add a space) for the check and the request.
        String email = usernameEdit.getText().toString().trim();
        // The password is not trimmed, so spaces count toward the minimum length.
        String password = passwordEdit.getText().toString();

        boolean useAppToken = getIntent().getBooleanExtra(USE_APP_TOKEN, false);

        // Checks run in order: empty e-mail, then empty password, then too short. The first
        // failure shows a dialog and no request is sent.
        if (email.isEmpty()) {
            showErrorDialog(getString(R.string.please_enter_email));
        } else if (password.isEmpty()) {
            showErrorDialog(getString(R.string.please_enter_your_password));
        } else if (password.length() < Constants.PASSWORD_MIN_LENGTH) {
            showErrorDialog(getString(R.string.password_is_too_short_minimum_is_characters, Constants.PASSWORD_MIN_LENGTH));
        } else {
            hideActiveKeyboard();

            showProgressDialog();

            // Preferences are cleared only after the form is valid, so a rejected form leaves them
            // untouched.
            if (useAppToken) {
                PreferencesHelper.clearPrefs();
            }

            // A current guest user goes through loginAsGuest, the only call that receives
            // useAppToken. Anyone else uses the plain login.
            if (getCurrentUser() != null && getCurrentUser().isGuest()) {
                OnePulseApi.loginAsGuest(TAG,
                        email,
                        passwordEdit.getText().toString(),
                        useAppToken,
                        userResponseListener,
                        getDefaultErrorListener());
            } else {
                OnePulseApi.login(TAG,
                        email,
                        passwordEdit.getText().toString(),
                        userResponseListener,
                        getDefaultErrorListener());
            }

        }
    }

    /**
     * Shared success handler for password, guest and Facebook logins.
     */
    Response.Listener<User> userResponseListener = new Response.Listener<User>() {
        @Override
        public void onResponse(User response) {
            if (debug()) {
                logd(TAG, "Logged user: " + response.getUserJSON());
            }

            updateUserData(response);
        }
    };

    @Override
    protected void onUserDataUpdated(User user) {
        // Every login path shows the progress dialog before its request, so it is closed here once
        // the user arrives.
        dismissProgressDialog();
        ((OnePulseApp) getApplication()).setUser(user);
        applyLocale();
        startActivity(SectionsActivity.createIntent(this));

        // finish removes the login screen, so Back from SectionsActivity does not return here.
        finish();
    }

    @Override
    protected void onFbTokenReceived(String token) {
        // super runs first, then the dialog is shown while the Facebook token is exchanged for a
        // user.
        super.onFbTokenReceived(token);
        showProgressDialog();
        logd("Got fb token");
        OnePulseApi.loginFacebookUrl(TAG,
                token,
                userResponseListener,
                getDefaultErrorListener());
    }
}
