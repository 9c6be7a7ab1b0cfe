/*
 * Registers an account for a username chosen on the previous screen, either with email and
 * password or through the fb path. Both buttons first open TermsConditionsDialogActivity for a
 * result, and onActivityResult uses selectedSignUpMethod to decide which path continues. The
 * continuation requests the region, stores it and its base URL, and points OnePulseApi at that
 * URL. It then enrols the user on the UI thread, and the returned User goes to updateUserData.
 * onUserDataUpdated stores the user and moves on to SectionsActivity.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.model.Region;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.model.helper.RegionFactory;
import com.cyralia.onepulse.other.Constants;
import com.cyralia.onepulse.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class RegisterActivity extends BaseSocialActivity {

  /**
   * Intent extra key that createIntent writes and onCreate reads back.
   */
  public static final String USERNAME = "username";

  @BindColor(R.color.colorControlActivated) int blue;

  @Bind(R.id.register_email_edit) EditText emailEdit;
  @Bind(R.id.register_password_edit) EditText passwordEdit;
  @Bind(R.id.register_username) TextView usernameText;
  @Bind(R.id.emailInputLayout) TextInputLayout emailInputLayout;
  @Bind(R.id.passwordInputLayout) TextInputLayout passwordInputLayout;

  @Bind(R.id.terms_of_service) View terms_of_service;

  private String username;
  private String email;
  private String password;
  private String fbToken;

  /**
   * True only when a current user exists and reports isGuest; both enrol calls send it.
   */
  boolean isGuest;

  /**
   * Holds "email" or "fb" between a sign-up button and the terms result, and is set to empty once
   * a path proceeds.
   */
  private String selectedSignUpMethod;

  public static Intent createIntent(Context context, String username) {
    Intent i = new Intent(context, RegisterActivity.class);
    i.putExtra(USERNAME, username);
    return i;
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_register);
    ButterKnife.bind(this);

    // Must be set before any request, because it tags the region and enrol calls.
    TAG = "RegisterActivity";

    setTitleForActionBar(getSupportActionBar().getTitle().toString());

    setColorsForTextInput(emailInputLayout, blue);
    setColorsForTextInput(passwordInputLayout, blue);

    usernameText.requestFocus();

    // The username comes only from this extra; without it the field stays null and the text view
    // keeps its layout text.
    if (getIntent() != null && getIntent().hasExtra(USERNAME)) {
      username = getIntent().getStringExtra(USERNAME);
      usernameText.setText(username);
    }

    // Read once at creation, so a change to the current user afterwards is not reflected in the
    // enrol calls.
    isGuest = getCurrentUser() != null && getCurrentUser().isGuest();

    setupTermsView((TextView) terms_of_service);
  }

  /**
   * Tints the edit text's background. Before Lollipop the drawable is mutated first so the color
   * filter does not spread to other views sharing its state; later versions tint through
   * DrawableCompat.
   */
  private void setColorsForTextInput(TextInputLayout view, @ColorInt int color) {
    Drawable background = view.getEditText().getBackground();
    if (Utils.isPreLollipop()) {
      background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    } else {
      DrawableCompat.setTint(background, color);
    }

    view.getEditText().setBackground(background);
  }

  @OnClick(R.id.register_register_button) public void registerUser() {
    // Email is trimmed but the password is not, so leading or trailing spaces count toward the
    // minimum length.
    email = emailEdit.getText().toString().trim();
    password = passwordEdit.getText().toString();

    // Checks run in order and stop at the first failure, showing one dialog. For example, an empty
    // email with an empty password reports only the missing email.
    if (email.isEmpty()) {
      showErrorDialog(getString(R.string.please_enter_email));
    } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
      showErrorDialog(getString(R.string.email_is_invalid));
    } else if (password.isEmpty()) {
      showErrorDialog(getString(R.string.please_enter_your_password));
    } else if (password.length() < Constants.PASSWORD_MIN_LENGTH) {
      showErrorDialog(
          getString(R.string.password_is_too_short_minimum_is_characters, Constants.PASSWORD_MIN_LENGTH));
    } else {
      // Only the chosen method is recorded here; the account request waits until the terms dialog
      // returns.
      selectedSignUpMethod = "email";
      Intent intent = new Intent(this, TermsConditionsDialogActivity.class);
      startActivityForResult(intent, 100);
      hideActiveKeyboard();
    }
  }

  private void completeEmailSignUp() {
    showProgressDialog();
    // The progress dialog stays up until a region callback fails or onUserDataUpdated dismisses
    // it.
    app().onePulseApiClient().getRegion(TAG, callbackGetRegion);
  }

  @OnClick(R.id.terms_of_service) public void termsOfService() {
    // Fixed default link for the terms page.
    String s = "https://www.acme-polls.example/terms";
    Region region = PreferencesHelper.restoreRegion();
    // A terms link stored with the saved region replaces the default; with no saved region, or no
    // terms in it, the default is opened.
    if (region != null && region.getTerms() != null) {
      s = region.getTerms();
    }
    Utils.openLink(this, s);
  }

  @OnClick(R.id.register_with_facebook) public void registerFacebookUser() {
    // Unlike registerUser, nothing is validated here: the fb path needs only the username and the
    // token supplied later.
    selectedSignUpMethod = "fb";
    Intent intent = new Intent(this, TermsConditionsDialogActivity.class);
    startActivityForResult(intent, 100);
  }

  private void completeFbSignUp() {
    authorizeFacebook();
  }

  @Override protected void onFbTokenReceived(String token) {
    super.onFbTokenReceived(token);
    logd("onFbTokenReceived");
    showProgressDialog();
    // Must be stored before the region request, since callbackGetRegionFacebook reads it to enrol.
    fbToken = token;
    app().onePulseApiClient().getRegion(TAG, callbackGetRegionFacebook);
  }

  private void setupTermsView(TextView view) {

    String terms = getString(R.string.we_will_never_spam);

    view.setText(terms);
  }

  /**
   * Final step of both paths: the user is stored on the application before the locale is applied
   * and this screen is replaced by SectionsActivity.
   */
  @Override protected void onUserDataUpdated(User user) {
    dismissProgressDialog();
    ((OnePulseApp) getApplication()).setUser(user);
    applyLocale();
    startActivity(SectionsActivity.createIntent(this));
    finish();
  }

  /**
   * OkHttp delivers these callbacks off the main thread, so every dialog and API call is posted
   * back with runOnUiThread.
   */
  Callback callbackGetRegion = new Callback() {
    @Override public void onFailure(@NonNull Call call, @NonNull IOException e) {
      runOnUiThread(new Runnable() {
        @Override public void run() {
          dismissProgressDialog();
          showErrorDialog(getString(R.string.region_service_failed));
        }
      });
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
      try {
        // Any failure while reading or parsing the body, including a missing body or region, lands
        // in the catch below and shows the same message as a network failure.
        Region region = RegionFactory.create(response.body().string());
        String url = region.getBaseUrl();
        app().setRegion(region);
        PreferencesHelper.saveBaseUrl(url);
        // The API URL is switched before enrolUser is posted, so this order must be kept for the
        // enrol request to use the region's address.
        OnePulseApi.setApiUrl(url);

        runOnUiThread(new Runnable() {
          @Override public void run() {
            // The enrol result goes to createResponseListener, which hands the returned User to
            // updateUserData.
            OnePulseApi.enrolUser(TAG, username, email, password, isGuest, createResponseListener,
                getDefaultErrorListener());
          }
        });
      } catch (Throwable e) {
        e.printStackTrace();
        // The exception text is recorded in both Crashlytics and the API client's hook before the
        // user sees the generic message.
        String errorMessage = String.format("RegisterActivity getRegion response error:%s", e.getMessage());
        Crashlytics.logException(new Throwable(errorMessage));
        app().onePulseApiClient().hook(errorMessage);
        runOnUiThread(new Runnable() {
          @Override public void run() {
            dismissProgressDialog();
            showErrorDialog(getString(R.string.region_service_failed));
          }
        });
      }
    }
  };

  /**
   * Same steps as callbackGetRegion, except that it enrols with fbToken instead of email and
   * password.
   */
  Callback callbackGetRegionFacebook = new Callback() {
    @Override public void onFailure(@NonNull Call call, @NonNull IOException e) {
      runOnUiThread(new Runnable() {
        @Override public void run() {
          dismissProgressDialog();
          showErrorDialog(getString(R.string.region_service_failed));
        }
      });
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
      try {
        Region region = RegionFactory.create(response.body().string());
        String url = region.getBaseUrl();
        app().setRegion(region);
        PreferencesHelper.saveBaseUrl(url);
        OnePulseApi.setApiUrl(url);

        runOnUiThread(new Runnable() {
          @Override public void run() {
            OnePulseApi.enrolFacebookUser(TAG, username, fbToken, isGuest, createResponseListener,
                getDefaultErrorListener());
          }
        });
      } catch (Throwable e) {
        e.printStackTrace();
        String errorMessage = String.format("RegisterActivity getRegion response error:%s", e.getMessage());
        Crashlytics.logException(new Throwable(errorMessage));
        app().onePulseApiClient().hook(errorMessage);
        runOnUiThread(new Runnable() {
          @Override public void run() {
            dismissProgressDialog();
            showErrorDialog(getString(R.string.region_service_failed));
          }
        });
      }
    }
  };

  com.android.volley.Response.Listener<User> enrolResponseListener = new com.android.volley.Response.Listener<User>() {
    @Override public void onResponse(User response) {
      logd("Enrol response: " + response);
      OnePulseApi.createUser(TAG, createResponseListener, getDefaultErrorListener());
    }
  };

  com.android.volley.Response.Listener<User> createResponseListener = new com.android.volley.Response.Listener<User>() {
    @Override public void onResponse(User user) {
      // Logs the user's JSON, then passes the user on to updateUserData.
      logd("Create response: " + user.getUserJSON());
      updateUserData(user);
    }
  };

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // 44 is the result the terms dialog returns when the terms were accepted
    if (resultCode == 44) {
      // The method is cleared before sign-up continues, so a repeated result for the same choice
      // starts nothing; after a recreation it is unset, and nothing starts either. The request
      // code is not checked, so any result of 44 takes this path.
      if ("email".equals(selectedSignUpMethod)) {
        selectedSignUpMethod = "";
        completeEmailSignUp();
      } else if ("fb".equals(selectedSignUpMethod)) {
        selectedSignUpMethod = "";
        completeFbSignUp();
      }
    }
  }
}
