/*
 * Lets the current user pick where a cash withdrawal is paid, either a PayPal email or a mobile
 * number, then sends the withdrawal request and acts on the reply. onCreate shows each option only
 * when its feature flag is on. An option with no stored email or number shows a verify button
 * instead, which opens account editing and closes this screen. The choice is held in
 * selectedAccount as "paypal", "mobile" or empty. The confirm button sends it only when it is not
 * empty. The okhttp callback runs off the UI thread, so each outcome is posted back with
 * runOnUiThread to dismiss the progress dialog and then open the success screen or show an error.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.FontTextView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CashWithdrawalChooseAccountActivity extends BaseActivity {

    private Context context;
    /**
     * Read once in onCreate; the response callback also uses it to format the withdrawn amount.
     */
    private User user;

    private ImageView imgViewPayPalSelection;
    private ImageView imgViewPhoneSelection;

    /**
     * Holds "paypal", "mobile" or empty, and is the value sent to withdrawCash. Empty means
     * nothing is chosen, and confirm then does nothing.
     */
    private String selectedAccount;

    public static Intent createIntent(final Context context) {
        return new Intent(context, CashWithdrawalChooseAccountActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_withdrawal_choose_account);

        context = this;
        user = ((OnePulseApp) getApplication()).getCurrentUser();

        // Starts with no choice. Only the PayPal branch below preselects; the phone row must be
        // tapped to be chosen.
        selectedAccount = "";

        FontTextView txtMessage = (FontTextView) findViewById(R.id.txt_message);

        FontTextView txtPayPalEmail = (FontTextView) findViewById(R.id.txt_paypal_email);

        imgViewPayPalSelection = (ImageView) findViewById(R.id.img_paypal_selection);

        View viewPayPal = findViewById(R.id.paypal_view);

        // The hint shows the user's minimum withdrawal, formatted as USD for this user.
        String usdCashValue = Utils.getFormattedUSDCashValue(user, user.getCashMinimum());
        String message = getString(R.string.withdraw_hint, usdCashValue);
        txtMessage.setText(message);

        FontTextView txtPhoneNumber = (FontTextView) findViewById(R.id.txt_phone_number);

        imgViewPhoneSelection = (ImageView) findViewById(R.id.img_phone_selection);

        View viewPhone = findViewById(R.id.phone_view);

        View viewPayPalDivider = findViewById(R.id.horizontal_divider_paypal);
        View viewPayPalDividerTop = findViewById(R.id.horizontal_divider_paypal_top);
        TextView btnPayPalVerify = (TextView) findViewById(R.id.btn_verify_paypal);
        TextView btnPhoneVerify = (TextView) findViewById(R.id.btn_verify_phone);

        // INVISIBLE keeps the hidden row's layout space, while GONE on a verify button removes it,
        // so the rows do not shift when one is hidden.
        if (getFeature().isShowPayPal()) {

            if (TextUtils.isEmpty(user.getPayPalEmail())) {
                viewPayPal.setVisibility(View.INVISIBLE);
                viewPayPalDividerTop.setVisibility(View.VISIBLE);
                viewPayPalDivider.setVisibility(View.VISIBLE);
                btnPayPalVerify.setVisibility(View.VISIBLE);
                btnPayPalVerify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        startActivity(AccountActivity.createIntentEditPayPal(context));
                        // Closing here means the user comes back to the account editor's result
                        // rather than to this screen with the old, email-less state.
                        finish();
                    }
                });
            } else {
                btnPayPalVerify.setVisibility(View.GONE);
                viewPayPal.setVisibility(View.VISIBLE);
                txtPayPalEmail.setText(user.getPayPalEmail());

                // A user who has a PayPal email gets it preselected, so confirm works without any
                // tap.
                selectedAccount = "paypal";
                imgViewPayPalSelection.setImageResource(R.drawable.ic_checkbox_checked_aquamarine);

                viewPayPal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Each tap on a row checks that row and unchecks the other, so only one
                        // checkbox is shown as checked at a time.
                        imgViewPayPalSelection.setImageResource(R.drawable.ic_checkbox_checked_aquamarine);
                        imgViewPhoneSelection.setImageResource(R.drawable.ic_checkbox_normal);

                        selectedAccount = "paypal";
                    }
                });
            }
        } else {
            // The PayPal dividers are left as the layout sets them in this case.
            viewPayPal.setVisibility(View.INVISIBLE);
            btnPayPalVerify.setVisibility(View.INVISIBLE);
        }

        if (getFeature().isShowAirtime()) {
            // Same pattern as PayPal, keyed on the primary mobile number. This branch does not
            // change the PayPal dividers.
            if (TextUtils.isEmpty(user.getPrimaryMobile())) {
                viewPhone.setVisibility(View.INVISIBLE);
                btnPhoneVerify.setVisibility(View.VISIBLE);
                btnPhoneVerify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        startActivity(AccountActivity.createIntentEditMobile(context));
                        finish();
                    }
                });
            } else {
                btnPhoneVerify.setVisibility(View.GONE);
                viewPhone.setVisibility(View.VISIBLE);
                txtPhoneNumber.setText(user.getPrimaryMobile());

                viewPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        imgViewPhoneSelection.setImageResource(R.drawable.ic_checkbox_checked_aquamarine);
                        imgViewPayPalSelection.setImageResource(R.drawable.ic_checkbox_normal);

                        selectedAccount = "mobile";
                    }
                });
            }
        } else {
            btnPhoneVerify.setVisibility(View.INVISIBLE);
            viewPhone.setVisibility(View.INVISIBLE);
            // The lower PayPal divider is hidden together with the phone row it sits next to.
            viewPayPalDivider.setVisibility(View.INVISIBLE);
        }

        TextView btnCancel = (TextView) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        TextView btnConfirm = (TextView) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // If neither option can be chosen, because both features are off or no details are
                // stored, a tap on confirm does nothing and shows no message.
                if (!TextUtils.isEmpty(selectedAccount)) {
                    showProgressDialog();
                    // The token is read again from the application at tap time, not from the user
                    // field set in onCreate.
                    String userToken = ((OnePulseApp) getApplication()).getCurrentUser().getDataToken();
                    ((OnePulseApp) getApplication()).onePulseApiClient().withdrawCash(TAG, selectedAccount, userToken, callbackWithdrawCash);
                }
            }
        });
    }

    /**
     * Called by okhttp on a background thread. UI work must go through runOnUiThread, and each
     * path dismisses the progress dialog shown on confirm.
     */
    okhttp3.Callback callbackWithdrawCash = new okhttp3.Callback() {
        @Override
        public void onFailure(@NonNull final Call call, @NonNull final IOException e) {
            // The message is copied into a final local so the posted Runnable can use it.
            final String errorMsg = e.getMessage();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    showErrorDialog(errorMsg);
                }
            });
        }

        @Override
        public void onResponse(@NonNull final Call call, @NonNull final Response response) throws IOException {
            final JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response.body().string());
                // Only status_code 202 counts as success. Any other code, for example 200 or 400,
                // takes the error branch.
                boolean isSuccess = (jsonObject.getInt("status_code") == 202);

                if (isSuccess) {
                    double amount = jsonObject.getDouble("amount");

                    // Formatting happens here on the background thread; only the finished string
                    // is handed to the UI Runnable.
                    final String formattedAmount = Utils.getFormattedUSDCashValue(user, amount);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();

                            // The amount travels in the "formattedAmount" extra, which
                            // CashWithdrawalSuccessActivity reads. FLAG_ACTIVITY_CLEAR_TOP clears
                            // any activities above an existing success screen in the task.
                            Intent intent = new Intent(CashWithdrawalSuccessActivity.createIntent(context));
                            intent.putExtra("formattedAmount", formattedAmount);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(intent);
                            finish();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            // A "message" field in a non-202 reply is shown as it is. If reading
                            // it fails, showErrorDialog receives null. Without the field, the
                            // generic withdrawal error is used.
                            if (jsonObject.has("message")) {
                                String message = null;
                                try {
                                    message = jsonObject.getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                showErrorDialog(message);
                            } else {
                                showErrorDialog(getString(R.string.error_withdrawal));
                            }
                        }
                    });
                }
            } catch (final Throwable e) {
                // Reached when the body is not JSON or lacks status_code, or when a 202 reply
                // lacks amount. The error is sent to Crashlytics and to the API client's hook, and
                // the user sees only the generic withdrawal error.
                e.printStackTrace();
                String msg = String.format("CashWithdrawalChooseAccountActivity withdrawCash response error:%s",
                        e.getMessage());
                Crashlytics.logException(new Throwable(msg));
                app().onePulseApiClient().hook(msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        showErrorDialog(getString(R.string.error_withdrawal));
                    }
                });
            }
        }
    };

}
