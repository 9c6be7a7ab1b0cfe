/*
 * Lets the user edit the account email and password and the payPal email, and shows the push and
 * mobile settings, with each change driven through OnePulseApi requests. onCreateView binds the
 * views and decides from getFeature which sections show. onResume and UpdateAccountInformation
 * events refill the fields from getUser. The hosting activity triggers saving through
 * onDoneClicked, which validates and updates a changed email and then chains into the password
 * update. The payPal email is validated and saved separately, from the keyboard's done action.
 * Other option buttons are forwarded as AccountOptionEvent posts, and VerificationEvent posts
 * drive the mobile verification view while the fragment is started.
 */
package com.cyralia.onepulse.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyralia.onepulse.BuildConfig;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.AccountActivity;
import com.cyralia.onepulse.activity.BaseActivity;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.events.AccountOptionEvent;
import com.cyralia.onepulse.events.UpdateAccountInformation;
import com.cyralia.onepulse.events.VerificationEvent;
import com.cyralia.onepulse.listeners.EditAccountHost;
import com.cyralia.onepulse.model.Feature;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.utils.KeyboardHelper;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.VerificationView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class EditAccountFragment extends BaseFragment implements AccountActivity.DoneExtended {

    @Bind(R.id.emailInput) EditText emailInput;
    @Bind(R.id.passwordInput) EditText passwordInput;

    @Bind(R.id.pushNotificationsBtn) View pushNotificationsBtn;
    @Bind(R.id.pushSetting) TextView pushSetting;

    @Bind(R.id.payPalAccountBtn) View payPalAccountBtn;
    @Bind(R.id.payPalEmailInput) EditText payPalEmailInput;
    @Bind(R.id.payPalVerificationView) VerificationView payPalVerificationView;

    @Bind(R.id.mobilePhoneBtn) View mobilePhoneBtn;
    @Bind(R.id.mobileVerificationView) VerificationView mobileVerificationView;

    @Bind(R.id.logoutBtn) View logoutBtn;
    @Bind(R.id.deleteAccountBtn) View deleteAccountBtn;
    @Bind(R.id.termsBtn) View termsBtn;
    @Bind(R.id.privacyPolicyBtn) View privacyPolicyBtn;
    @Bind(R.id.betaDebugBtn) View betaDebugBtn;

    @Bind(R.id.payPalContainer) View payPalContainer;
    @Bind(R.id.mobileContainer) View mobileContainer;
    @Bind(R.id.space) View space;

    /**
     * Holds the last payPal email typed or loaded from the user. setOption uses it to prefill the
     * editor, and verifyPayPalEmail and updatePayPalEmail send it. It starts empty, so before
     * anything is loaded the cursor in setOption goes to position 0.
     */
    private String payPalEmail = "";

    /**
     * Set in onAttach only when the activity implements EditAccountHost and null otherwise, which
     * is why the VerificationEvent handler checks it before calling.
     */
    EditAccountHost host;

    /**
     * onCreateView reads the EDIT_PAY_PAL flag back; when it is true, the payPal email editor
     * opens as soon as the view is built.
     */
    public static EditAccountFragment newInstance(boolean editPayPal) {
        EditAccountFragment fragment = new EditAccountFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("EDIT_PAY_PAL", editPayPal);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // TAG tags every OnePulseApi request made here and labels the log lines.
        TAG = EditAccountFragment.class.getSimpleName();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_account, container, false);
        // Binding must come before init and setOption, because both touch the bound views;
        // ButterKnife.unbind in onDestroyView clears them again.
        ButterKnife.bind(this, view);

        init();

        // Runs after init so the editor listener and section visibility are already set. With no
        // arguments or a false flag, the verification view stays shown.
        if (getArguments() != null)
            if (getArguments().getBoolean("EDIT_PAY_PAL", false))
                setOption(payPalAccountBtn);

        // Debug button is only shown in the beta flavor
        if (BuildConfig.FLAVOR.equals("beta"))
            betaDebugBtn.setVisibility(View.VISIBLE);
        else
            betaDebugBtn.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof EditAccountHost) {
            host = (EditAccountHost) activity;
        }
    }

    private void init() {
        Feature feature = getFeature();

        // Both sections default to shown when getFeature returns null; otherwise each flag comes
        // from the feature.
        boolean isShowPayPal = true;
        boolean isShowAirtime = true;
        if (feature != null) {
            isShowPayPal = feature.isShowPayPal();
        }

        if (feature != null) {
            isShowAirtime = feature.isShowAirtime();
        }

        if (isShowPayPal) {
            payPalVerificationView.setHint(R.string.verify_your_account);

            // The done action closes the payPal editor and swaps back to the verification view. An
            // empty field is only hidden, never verified or saved.
            payPalEmailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        hideActiveKeyboard();
                        payPalEmailInput.setVisibility(View.INVISIBLE);
                        payPalVerificationView.setVisibility(View.VISIBLE);

                        if (!TextUtils.isEmpty(view.getText()))
                            verifyPayPalEmail();
                    }

                    // Returning false leaves the action unconsumed, so the platform's default
                    // handling for it still runs.
                    return false;
                }
            });
        } else
            payPalContainer.setVisibility(View.GONE);

        if (isShowAirtime) {
            mobileVerificationView.setHint(R.string.verify_your_mobile);
        }

        // Runs whether or not the airtime hint was set, and updateFields sets the same text again
        // on every resume.
        mobileVerificationView.setTextToVerify(getUser().getPrimaryMobile());

        // The spacer goes away only when both the payPal and the airtime sections are turned off.
        if (!isShowAirtime && !isShowPayPal)
            space.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateFields();
    }

    private void updateFields() {
        User user = getUser();

        // With no user, every field keeps its current contents.
        if (user != null) {
            emailInput.setText(user.getEmail());

            pushSetting.setText(Html.fromHtml(user.getSelectedPushNotification()));

            payPalVerificationView.setTextToVerify(user.getPayPalEmail());

            // Status codes: 1 = in progress, 2 = verified, 3 = failed
            if (!TextUtils.isEmpty(user.getPayPalEmail())) {
                // payPalEmail is overwritten only by a non-empty stored value. An empty stored
                // email keeps whatever was typed locally and leaves the payPal status as it was.
                payPalEmail = user.getPayPalEmail();
                payPalVerificationView.setStatus(VerificationView.VERIFIED);
            }

            mobileVerificationView.setTextToVerify(user.getPrimaryMobile());

            // An empty primary mobile leaves the mobile status as it was instead of resetting it.
            if (!TextUtils.isEmpty(user.getPrimaryMobile()))
                mobileVerificationView.setStatus(VerificationView.VERIFIED);
        }
    }

    @OnClick({R.id.pushNotificationsBtn, R.id.payPalAccountBtn, R.id.mobilePhoneBtn, R.id.logoutBtn,
            R.id.deleteAccountBtn, R.id.termsBtn, R.id.privacyPolicyBtn, R.id.betaDebugBtn})
    public void setOption(View view) {
        // Every bound option button lands here. Only payPalAccountBtn is handled locally; the rest
        // close the payPal editor and are forwarded by view id.
        if (view.getId() == R.id.payPalAccountBtn) {
            payPalVerificationView.setVisibility(View.INVISIBLE);
            payPalEmailInput.setVisibility(View.VISIBLE);
            payPalEmailInput.requestFocus();
            payPalEmailInput.setText(payPalEmail);
            payPalEmailInput.setSelection(payPalEmail.length());
            KeyboardHelper.showSoftKeyboard(activity, payPalEmailInput);
        } else {
            hideActiveKeyboard();
            payPalEmailInput.setVisibility(View.INVISIBLE);
            payPalVerificationView.setVisibility(View.VISIBLE);
            // The event carries the clicked id and the mobile number currently shown, so
            // subscribers can act on the option without reading this fragment's views.
            EventBus.getDefault().post(
                    new AccountOptionEvent(view.getId(),
                            mobileVerificationView.getTextToVerify()));
        }
    }

    @Override
    public void onDoneClicked() {
        hideActiveKeyboard();
        payPalEmailInput.setVisibility(View.INVISIBLE);
        payPalVerificationView.setVisibility(View.VISIBLE);

        // An empty email field skips the email update and goes straight to the password step,
        // which opens its own progress dialog.
        if (!TextUtils.isEmpty(emailInput.getText())) {
            final String email = emailInput.getText().toString().trim();
            String userEmail = (getUser() != null ? getUser().getEmail() : "");

            if (!email.equals(userEmail)) {
                // This dialog is closed when validation returns false, when updateUser returns no
                // user, or by the password step after a successful update.
                showProgressDialog();

                OnePulseApi.validateEmail(
                        TAG,
                        email,
                        new Response.Listener<Boolean>() {
                            @Override
                            public void onResponse(Boolean success) {
                                if (!success) {
                                    dismissProgressDialog();
                                } else {
                                    JSONObject userJson = null;

                                    try {
                                        // The request body has the shape
                                        // {"email":{"value":email}}. If building it throws,
                                        // userJson stays null and no update is sent.
                                        JSONObject emailJson = new JSONObject();
                                        emailJson.put("value", email);
                                        userJson = new JSONObject();
                                        userJson.put("email", emailJson);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    if (userJson != null) {
                                        OnePulseApi.updateUser(
                                                TAG,
                                                userJson.toString(),
                                                getUser().getDataToken(),
                                                new Response.Listener<User>() {
                                                    @Override
                                                    public void onResponse(User user) {
                                                        if (user != null) {
                                                            Utils.logd(TAG, "Updated user:" + user.getUserJSON());
                                                            Toast.makeText(activity, R.string.email_has_been_changed, Toast.LENGTH_LONG).show();
                                                            ((OnePulseApp) activity.getApplication()).setUser(user);
                                                            // Passes false because the dialog opened before
                                                            // validation is still showing; the password step
                                                            // dismisses it when it finishes or when there is no
                                                            // password.
                                                            updatePasswordIfRequired(false);
                                                        } else
                                                            dismissProgressDialog();
                                                    }
                                                },
                                                getDefaultErrorListener());
                                    }
                                }
                            }
                        },
                        getDefaultErrorListener()
                );
            } else
                updatePasswordIfRequired(true);
        } else
            updatePasswordIfRequired(true);
    }

    private void verifyPayPalEmail() {
        // The trimmed input becomes payPalEmail, is shown in the verification view and is marked
        // in progress before the validation request starts.
        payPalEmail = payPalEmailInput.getText().toString().trim();
        payPalVerificationView.setTextToVerify(payPalEmail);
        payPalVerificationView.setStatus(VerificationView.VERIFICATION_IN_PROGRESS);

        OnePulseApi.validatePayPalEmail(
                TAG,
                payPalEmail,
                new Response.Listener<Boolean>() {
                    @Override
                    public void onResponse(Boolean success) {
                        // Validation only checks the address; a passing check is followed by a
                        // second request, in updatePayPalEmail, that saves it to the user.
                        if (!success)
                            payPalVerificationView.setStatus(VerificationView.VERIFICATION_FAILED);
                        else
                            updatePayPalEmail();
                    }
                },
                new Response.ErrorListener() {
                    // Request errors go to the activity's default handling and the status turns
                    // failed; this cast needs the hosting activity to be a BaseActivity.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ((BaseActivity) getActivity()).errorDefaultActions(error);
                        payPalVerificationView.setStatus(VerificationView.VERIFICATION_FAILED);
                    }
                }
        );
    }

    private void updatePayPalEmail() {
        JSONObject userJson = null;

        // Same body shape as the email update, but under the paypal_email key.
        try {
            JSONObject emailJson = new JSONObject();
            emailJson.put("value", payPalEmail);
            userJson = new JSONObject();
            userJson.put("paypal_email", emailJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (userJson != null) {
            OnePulseApi.updateUser(
                    TAG,
                    userJson.toString(),
                    getUser().getDataToken(),
                    new Response.Listener<User>() {
                        @Override
                        public void onResponse(User user) {
                            if (user != null) {
                                Utils.logd(TAG, "Updated user:" + user.getUserJSON());
                                ((OnePulseApp) activity.getApplication()).setUser(user);
                                // The status turns verified only after the server returns an
                                // updated user, which also replaces the app's stored user.
                                payPalVerificationView.setStatus(VerificationView.VERIFIED);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            payPalVerificationView.setStatus(VerificationView.VERIFICATION_FAILED);
                        }
                    });
        }
    }

    private void updatePasswordIfRequired(boolean showProgress) {
        if (!TextUtils.isEmpty(passwordInput.getText())) {
            // showProgress is false when the email flow already opened the dialog before this
            // call.
            if (showProgress)
                showProgressDialog();

            String password = passwordInput.getText().toString();

            OnePulseApi.updatePassword(
                    TAG,
                    password,
                    getUser().getDataToken(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Utils.logd(TAG, response.toString());

                            // The dialog is dismissed on every successful response, whether or not
                            // the email step ran first.
                            dismissProgressDialog();

                            // optString gives an empty string when there is no message, so no
                            // toast is shown in that case.
                            String toastText = response.optString("message");

                            if (!TextUtils.isEmpty(toastText))
                                Toast.makeText(activity, toastText, Toast.LENGTH_LONG).show();

                            // The response can arrive after onDestroyView, when unbind has already
                            // set passwordInput to null.
                            if (passwordInput != null)
                                passwordInput.setText("");
                        }
                    },
                    getDefaultErrorListener());
        } else
            dismissProgressDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls every bound field, so callbacks that arrive later cannot rely on the
        // views being present.
        ButterKnife.unbind(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered only between onStart and onStop, so events posted while stopped are missed;
        // the updateFields call in onResume still refreshes the account fields.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    /**
     * MAIN mode delivers these events on the UI thread, which the handlers need because they write
     * to views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateAccountInformation event) {
        Utils.logd(TAG, "UpdateAccountInformation");
        updateFields();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VerificationEvent event) {
        Utils.logd(TAG, "VerificationEvent");
        boolean success = event.isSuccess();

        switch (event.getStatus()) {
            // Status 0 only marks the number carried in the event as being verified; the user is
            // not changed.
            case 0:
                mobileVerificationInProgress(event.getData());
                break;
            // Status 1 is the final outcome, and on success the number currently shown becomes the
            // user's primary mobile. Any other status changes no view.
            case 1:
                mobileVerificationView.setStatus(success ? VerificationView.VERIFIED : VerificationView.VERIFICATION_FAILED);
                if (success)
                    getUser().setPrimaryMobile(mobileVerificationView.getTextToVerify());
                break;
        }

        // The host callback runs for any successful event, including status 0, and is skipped when
        // no EditAccountHost is attached.
        if (success && host != null)
            host.onSuccessTelephoneActions();
    }

    /**
     * Public so callers can show a number as being verified without posting an event; it changes
     * only the view, never the user.
     */
    public void mobileVerificationInProgress(String mobile) {
        mobileVerificationView.setTextToVerify(mobile);
        mobileVerificationView.setStatus(VerificationView.VERIFICATION_IN_PROGRESS);
    }
}
