/*
 * Lets the signed-in user pick a withdrawal method (PayPal and/or mobile airtime) and submit a
 * cash-out request. onCreate builds a list of WithdrawResource entries from the current user and
 * the feature flags, then inflates one row per entry, tagged with its list index. A click on a row
 * either sends the user off to connect the missing account or toggles that row's check mark, which
 * enables the confirm button. Confirm sends the matching withdraw request, and onResponse or the
 * error listener reports the outcome in a dialog. Dismissing or cancelling any of these dialogs
 * finishes the activity.
 */
package com.cyralia.onepulse.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.cyralia.onepulse.BuildConfig;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.dialog.DialogHelper;
import com.cyralia.onepulse.events.OnResponseErrorEvent;
import com.cyralia.onepulse.model.Feature;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.model.WithdrawResource;
import com.cyralia.onepulse.utils.Utils;

import java.net.UnknownHostException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashWithdrawActivity extends BaseFullScreenActivity implements View.OnClickListener,
        Response.Listener<JSONObject>, DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {
    
    /**
     * The black and gray colors become the confirm button's text color, black while a row is
     * checked and gray while none is.
     */
    @BindColor(R.color.black) int black;
    @BindColor(R.color.gray94) int gray;
    /**
     * pay_pal and mobile_phone serve as the displayed type label and also as the keys that onClick
     * and onConfirmClick compare with equals to choose an action.
     */
    @BindString(R.string.pay_pal) String pay_pal;
    @BindString(R.string.mobile_phone) String mobile_phone;
    @BindString(R.string.withdraw_hint) String header;
    @BindString(R.string.withdraw_connect_accounts_hint) String headerConnectHint;
    @BindString(R.string.set_up_paypal_account) String def_pay_pal_hint;
    @BindString(R.string.verify_mobile_phone) String def_phone_hint;


    @Bind(R.id.subTitle) TextView subtitle;
    @Bind(R.id.optionsContainer) LinearLayout optionsContainer;
    @Bind(R.id.cancelBtn) View cancelBtn;
    @Bind(R.id.confirmBtn) View confirmBtn;
    @Bind(R.id.buttonsBar) LinearLayout buttonsBar;
    @Bind(R.id.divider) View divider;
    private LayoutInflater inflater;
    /**
     * Positions in this list match the integer tags set on the row views, which is how a clicked
     * row is mapped back to its resource.
     */
    private ArrayList<WithdrawResource> resources;
    /**
     * -1 means no row has been clicked yet, and onConfirmClick treats that as a cancel.
     */
    private int selectedPosition = -1;
    
    public static Intent createIntent(Context context) {
        return new Intent(context, CashWithdrawActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG is set before any request is made, because it is passed as the request tag to the
        // OnePulseApi calls.
        TAG = CashWithdrawActivity.class.getSimpleName();
        setContentView(R.layout.activity_cash_withdraw);
        ButterKnife.bind(this);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Any exception thrown while building the list or the subtitle is swallowed, which can
        // leave the screen partly filled.
        try {
            User user = ((OnePulseApp) getApplication()).getCurrentUser();
            resources = populateWithDrawResources(user);
            // True when at least one resource has a real account attached and is not in connect
            // mode.
            boolean connectedAccountsExist = getConnectedAccountsCount() != 0;

            // The chosen format string gets the user's minimum cash amount, formatted by Utils, as
            // its argument.
            subtitle.setText(String.format(connectedAccountsExist ? header : headerConnectHint, Utils.getFormattedCashValue(this, user.getCashMinimum())));
            setWithdrawResources(resources);
            
            // With nothing to withdraw to, confirm and its divider are hidden, and a weight sum of
            // 1 lets the cancel button fill the bar.
            if (!connectedAccountsExist) {
                confirmBtn.setVisibility(View.GONE);
                buttonsBar.setWeightSum(1);
                divider.setVisibility(View.GONE);
            }
            
        } catch (Exception ignore) {

        }
    }

    /**
     * Counts resources not in connect mode; with PayPal unset and a mobile number set, the result
     * is 1.
     */
    private int getConnectedAccountsCount () {
        int count = 0;
        for (WithdrawResource resource : resources) {
            if (resource.isInConnectMode()) continue;
            count += 1;
        }

        return count;
    }
    
    /**
     * Returns up to two entries, PayPal first and then mobile, and each one is skipped when its
     * feature flag is off.
     */
    private ArrayList<WithdrawResource> populateWithDrawResources (User user) {
        ArrayList<WithdrawResource> resources = new ArrayList<>();
        Feature feature = ((OnePulseApp) getApplicationContext()).getFeature();
        // On any flavor whose name contains "dev", the feature flags are ignored, so both options
        // always appear.
        if (BuildConfig.FLAVOR.contains("dev")) {
            feature = null;
        }

        // A missing Feature shows both options.
        boolean isShowPayPal = (feature == null || feature.isShowPayPal());
        boolean isShowAirtime = (feature == null || feature.isShowAirtime());

        if (isShowPayPal) {
            String payPal = user.getPayPalEmail();
        
            WithdrawResource payPalResource = new WithdrawResource();
            // An empty or null PayPal email puts the entry into connect mode, with the setup hint
            // as its title.
            if (!TextUtils.isEmpty(payPal)) {
                payPalResource.setTitle(payPal);
            } else {
                payPalResource.setTitle(def_pay_pal_hint);
                payPalResource.setInConnectMode(true);
            }
            payPalResource.setType(pay_pal);
            resources.add(payPalResource);
        }
        
        if (isShowAirtime) {
            String mobilePhone = user.getPrimaryMobile();

            WithdrawResource mobileResource = new WithdrawResource();
            // The same rule applies to the mobile entry: with no primary number it becomes a
            // connect entry titled with the verify-phone hint.
            if (!TextUtils.isEmpty(mobilePhone)) {
                mobileResource.setTitle(mobilePhone);
            } else {
                mobileResource.setTitle(def_phone_hint);
                mobileResource.setInConnectMode(true);
            }
            mobileResource.setType(mobile_phone);

            resources.add(mobileResource);
        }
        
        return resources;
    }
    
    /**
     * For two resources the container ends up as divider, row 0, divider, row 1; the leading
     * divider appears only when the list is non-empty.
     */
    private void setWithdrawResources (ArrayList<WithdrawResource> withdrawResources) {
        
        if (withdrawResources.size() > 0) {
            View divider = createDivider();
            optionsContainer.addView(divider);
        }

        int index = 0;
        for (int i = 0; i < withdrawResources.size(); i++) {
            WithdrawResource resource = withdrawResources.get(i);

            // Connect-mode entries use a different row layout, and their type label is not filled
            // in.
            View itemView = inflater.inflate(
                    resource.isInConnectMode() ? R.layout.item_withdraw_connect_resource : R.layout.item_cash_withdraw_resource,
                    optionsContainer,
                    false
            );

            ((TextView) itemView.findViewById(R.id.title)).setText(resource.getTitle());

            if (!resource.isInConnectMode()) {
                ((TextView) itemView.findViewById(R.id.type)).setText(resource.getType());
            }
            
            // index advances once per resource, so each tag equals the resource's position in the
            // list, which onClick parses back.
            itemView.setTag(index);
            itemView.setOnClickListener(this);
            optionsContainer.addView(itemView);
            index += 1;

            // Dividers go only between rows, never after the last one.
            if (i != withdrawResources.size() - 1) {
                View divider = createDivider();
                optionsContainer.addView(divider);
            }
        }
    }
    
    /**
     * Builds a full-width separator one pixel tall, filled with the border grey color.
     */
    private View createDivider() {
        View divider = new View(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        divider.setLayoutParams(params);
        divider.setBackgroundColor(ContextCompat.getColor(this, R.color.border_grey));
        return divider;
    }

    /**
     * Toggles the check mark on the row whose tag equals the given tag and hides it on every other
     * row. Clicking an already checked row unchecks it, so if row 1 is checked and clicked again,
     * no row stays checked and confirm is disabled.
     */
    private void check (Object tag) {
        boolean resourceSelected = false;
        for (int i = 0; i < optionsContainer.getChildCount(); i++) {
            View child = optionsContainer.getChildAt(i);
            
            // Divider views have no title view, so this filter limits the loop to rows.
            View title = child.findViewById(R.id.title);
            if (title != null) {
                // A row whose tag or check view lookup throws a NullPointerException is left
                // unchanged.
                try {
                    boolean isSelected = child.getTag().equals(tag);
                    boolean alreadySelected = child.findViewById(R.id.check).getVisibility() == View.VISIBLE;

                    View check = child.findViewById(R.id.check);
                    check.setVisibility(isSelected ? (alreadySelected ? View.GONE : View.VISIBLE) : View.GONE);

                    // Once any row is found checked after its update, the flag stays true for the
                    // rest of the loop.
                    if (!resourceSelected) {
                        resourceSelected = child.findViewById(R.id.check).getVisibility() == View.VISIBLE;
                    }
                } catch (NullPointerException ignore) {

                }
            }
        }

        confirmBtn.setEnabled(resourceSelected);
        ((TextView) confirmBtn).setTextColor(resourceSelected ? black : gray);
    }

    @OnClick(R.id.cancelBtn)
    public void onCancelClick () {
        finish();
    }

    @OnClick(R.id.confirmBtn)
    public void onConfirmClick () {
        // Confirm with no row clicked, or with a connect-mode row, simply closes the screen.
        if (selectedPosition == -1 || resources.get(selectedPosition).isInConnectMode()) {
            onCancelClick();
            return;
        }


        String data_token = ((OnePulseApp) getApplication()).getCurrentUser().getDataToken();
        String type = resources.get(selectedPosition).getType();
        // The request method is chosen by comparing the selected entry's type string with the two
        // localized labels.
        if (type.equals(mobile_phone)) {
            showProgressDialog();
            OnePulseApi.withDrawViaMobile(
                    TAG,
                    data_token,
                    this,
                    getDefaultErrorListener()
            );
        } else if (type.equals(pay_pal)) {
            User user = ((OnePulseApp) getApplication()).getCurrentUser();
            // PayPal is sent only when the user object reports that a PayPal withdrawal is
            // allowed; otherwise the minimum amount is shown in an error dialog instead.
            if (user.canWithdrawByPayPal()) {
                showProgressDialog();
                OnePulseApi.withDrawViaPayPal(
                        TAG,
                        data_token,
                        this,
                        getDefaultErrorListener()
                );
            } else {
                String minimumAmount = Utils.getFormattedCashValue(this, user.getCashMinimum());
                showNotEnoughMoneyDialog(minimumAmount);
            }
        }
    }
    
    /**
     * The dialog's dismiss and cancel both end in finish() through this activity's listeners.
     */
    private void showNotEnoughMoneyDialog (String amount) {
        Dialog dialog = DialogHelper.createErrorDialog(
                getString(R.string.error),
                getString(R.string.not_enough_amount, amount),
                false,
                this
        );
        dialog.setOnDismissListener(this);
        dialog.setOnCancelListener(this);

        dialog.show();
    }


    /**
     * Handles a successful HTTP reply from either withdraw request, with the progress dialog still
     * showing.
     */
    @Override
    public void onResponse(JSONObject response) {
        logd(TAG, response.toString());
        
        try {
            
            // Only a status_code field equal to 202 counts as success; any other value shows the
            // withdrawal error.
            final boolean isSuccess = response.getInt("status_code") == 202;
            if (isSuccess) {

                // The amount is read as a double, so cents are kept in the formatted value.
                double amount = response.getDouble("amount");
                String amountStr = Utils.getFormattedCashValue(this, amount);
                final String messageStr = getString(R.string.successful_withdrawal_amount, amountStr);
                
                // The user is then re-fetched. Whether that succeeds or fails, the same success
                // dialog with the withdrawn amount is shown, and only success stores the new user.
                OnePulseApi.getUser("user", new Response.Listener<User>() {
                    @Override
                    public void onResponse(User user) {
                        Utils.logd(TAG, "Updated user: " + user.getUserJSON());
                        
                        ((OnePulseApp) getApplicationContext()).setUser(user);
                        // The flag marks the stored user as needing an update after the
                        // withdrawal.
                        PreferencesHelper.setNeedToUpdateUser(true);
                        dismissProgressDialog();
                        
                        Dialog dialog = DialogHelper.createErrorDialog(
                                getString(R.string.successful_withdrawal),
                                messageStr,
                                false,
                                CashWithdrawActivity.this
                        );
                        dialog.setOnDismissListener(CashWithdrawActivity.this);
                        dialog.setOnCancelListener(CashWithdrawActivity.this);

                        dialog.show();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();
                        Dialog dialog = DialogHelper.createErrorDialog(
                                getString(R.string.successful_withdrawal),
                                messageStr,
                                false,
                                CashWithdrawActivity.this
                        );
                        dialog.setOnDismissListener(CashWithdrawActivity.this);
                        dialog.setOnCancelListener(CashWithdrawActivity.this);

                        dialog.show();
                    }
                });
                
            } else {
                dismissProgressDialog();
                showErrorDialog(getString(R.string.error_withdrawal));
            }
        } catch (JSONException e) {
            // A missing or malformed status_code or amount field only hides the progress dialog
            // and leaves the screen open with no message.
            e.printStackTrace();
            dismissProgressDialog();
        }
    }

    @Override
    public Response.ErrorListener getDefaultErrorListener() {
        return defaultErrorListener;
    }
    /**
     * Replaces the base error handling for withdraw requests. It posts an OnResponseErrorEvent,
     * calls onErrorReceived, hides the progress dialog and then chooses a message from the error
     * type and HTTP status.
     */
    protected Response.ErrorListener defaultErrorListener =  new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            if (debug()) {
                error.printStackTrace();
            }

            String defErrorMes = getString(R.string.error_withdrawal);

            EventBus.getDefault().post(new OnResponseErrorEvent());

            onErrorReceived();
            dismissProgressDialog();
            // No connection caused by an unresolved host is reported as offline, and any other
            // connection failure gets the generic withdrawal error.
            if (error instanceof NoConnectionError) {
                if (error.getCause() instanceof UnknownHostException) {
                    showErrorDialog(R.string.the_internet_connection_appears_to_be_offline);
                } else {
                    showErrorDialog(defErrorMes);
                }
            } else if (error instanceof TimeoutError) {
                showErrorDialog(R.string.request_timeout_error);
            } else {
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    if (response.data != null && response.data.length > 0) {
                        // The body is decoded with the platform default charset and then tried as
                        // JSON; if parsing fails, message stays the raw body text.
                        final String errorBody = new String(response.data);
                        Log.e(TAG, "Error status code: " + response.statusCode + " body: " + errorBody);
                        String message = errorBody;
                        try {
                            JSONObject errorJsonObject = new JSONObject(errorBody);
                            if (errorJsonObject.has("message")) {
                                message = errorJsonObject.getString("message");
                            }

                            // An errors object is flattened into text: {"amount":["too
                            // low","bad"]} becomes "Amount:\ntoo low\nbad", with each key
                            // capitalized and separated from the next key by a newline.
                            if (errorJsonObject.has("errors")) {
                                JSONObject errors = errorJsonObject.optJSONObject("errors");
                                if (errors != null && errors.length() > 0) {
                                    StringBuilder errorMessage = new StringBuilder();
                                    for (int i = 0; i < errors.names().length(); i++) {
                                        if (i > 0) {
                                            errorMessage.append("\n");
                                        }

                                        String key = errors.names().getString(i);
                                        errorMessage.append(key.substring(0,1).toUpperCase() + key.substring(1));
                                        errorMessage.append(":\n");

                                        JSONArray errorsArray = errors.optJSONArray(key);
                                        if (errorsArray != null && errorsArray.length() > 0) {
                                            for (int j = 0; j < errorsArray.length(); j++) {
                                                if (j > 0) {
                                                    errorMessage.append("\n");
                                                }
                                                errorMessage.append(errorsArray.optString(j));
                                            }
                                        }
                                    }
                                    message = errorMessage.toString();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            logd(errorBody);
                        }

                        // The parsed message is used only for 403 and 428. 412 shows the Facebook
                        // login error, 422 shows the already-paid text, and every other status
                        // shows the generic withdrawal error.
                        if (response.statusCode == 403) {
                            showErrorDialogForTokenExpiredException(message);
                        } else if (response.statusCode == 428) {
                            showErrorDialogForTokenExpiredException(message);
                        } else if (response.statusCode == 412) {
                            showErrorForFacebookLoginFailed();
                        } else if (response.statusCode == 422) {
                            showErrorDialog(getString(R.string.already_been_paid));
                        } else {
                            showErrorDialog(defErrorMes);
                        }
                    } else {
                        showErrorDialog(defErrorMes);
                    }
                } else {
                    // With no network response at all, the error is only logged and no dialog is
                    // shown, though the progress dialog has already been dismissed.
                    Utils.loge(TAG, "network error: " + error.getMessage() + " class: " + error.getClass());
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The tag is the row's list index, so it maps directly into resources.
        selectedPosition = Integer.parseInt(v.getTag().toString());

        // A connect-mode row opens the matching account editor and closes this screen instead of
        // selecting the row.
        if (resources.get(selectedPosition).isInConnectMode()) {
            String type = resources.get(selectedPosition).getType();
            logd("selected " + selectedPosition + ", type: " + type);
            if (type.equals(mobile_phone)) {
                startActivity(AccountActivity.createIntentEditMobile(this));
            } else if (type.equals(pay_pal)) {
                startActivity(AccountActivity.createIntentEditPayPal(this));
            }
            finish();
        } else {
            check(v.getTag());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
