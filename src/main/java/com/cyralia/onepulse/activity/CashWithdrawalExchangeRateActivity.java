/*
 * Shows the minimum withdrawal in USD next to its value in the user's local currency, then hands
 * off to account selection. onCreate fills the fixed text and the flag, and starts an asynchronous
 * rate request for the user's currency code. The callback reads that code's entry under "rates",
 * converts the minimum with Utils.xeCurrencyConversion, formats the result, and writes it into
 * txtLocalCurrencyValue on the UI thread. Confirm opens CashWithdrawalChooseAccountActivity and
 * closes this screen; cancel only closes it.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

import org.json.JSONObject;

public class CashWithdrawalExchangeRateActivity extends BaseActivity {

    private User user;
    /**
     * Kept as a field because the rate callback fills it after onCreate returns. Until then it
     * shows whatever the layout sets.
     */
    private FontTextView txtLocalCurrencyValue;

    public static Intent createIntent(final Context context) {
        return new Intent(context, CashWithdrawalExchangeRateActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_withdrawal_exchange_rate);

        user = ((OnePulseApp) getApplication()).getCurrentUser();

        FontTextView txtMessage = (FontTextView) findViewById(R.id.txt_message);

        String usdCashValue = Utils.getFormattedUSDCashValue(user, user.getCashMinimum());
        String message = getString(R.string.withdraw_cash_confirm_exchange_rate, usdCashValue);
        txtMessage.setText(message);

        ImageView imgViewLocalCurrencyFlag = (ImageView) findViewById(R.id.img_local_currency_flag);

        FontTextView txtUSDValue = (FontTextView) findViewById(R.id.txt_usd_value);
        // Shows the raw cash-minimum string with a "$" prefix, not the formatted value used in the
        // message above.
        txtUSDValue.setText(String.format("$%s", user.getCashMinimum()));

        FontTextView txtLocalCurrencyCode = (FontTextView) findViewById(R.id.txt_local_currency);
        txtLocalCurrencyCode.setText(user.getCurrencyCode());

        txtLocalCurrencyValue = (FontTextView) findViewById(R.id.txt_local_currency_value);
        // The request starts before the flag lookup and the listeners are set, so the reply may
        // arrive at any point after this call.
        getCurrencyFXRate(user.getCurrencyCode());

        // A locale such as "en_GB" gives the drawable name flag_gb. A locale without an underscore,
        // or one with no such drawable, leaves the flag unchanged.
        String[] userLocaleParts = user.getLocale().split("_");

        if (userLocaleParts.length > 1) {
            String flagIdentifier = String.format("flag_%s", userLocaleParts[1].toLowerCase());
            int id = getResources().getIdentifier(flagIdentifier, "drawable", getPackageName());
            if (id > 0) {
                imgViewLocalCurrencyFlag.setImageResource(id);
            }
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
                Intent intent = new Intent(v.getContext(), CashWithdrawalChooseAccountActivity.class);
                // If a CashWithdrawalChooseAccountActivity is already in the task, the activities
                // above it are cleared instead of stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    private void getCurrencyFXRate(String isoCurrencyCode) {
        ((OnePulseApp) getApplication()).onePulseApiClient().getXeConversionRate(TAG, isoCurrencyCode, callbackFXRate);
    }

    okhttp3.Callback callbackFXRate = new okhttp3.Callback() {
        @Override
        public void onFailure(@NonNull final Call call, @NonNull final IOException e) {
            final String errorMsg = e.getMessage();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrorDialog(errorMsg);
                }
            });
        }

        @Override
        public void onResponse(@NonNull final Call call, @NonNull final Response response) throws IOException {

            try {
                JSONObject jsonObject = new JSONObject(response.body().string());

                // The reply must contain a "rates" object keyed by currency code. A missing key
                // makes getString throw, which the catch below handles.
                JSONObject jsonObjectRates = jsonObject.getJSONObject("rates");
                String fxRateStr = jsonObjectRates.getString(user.getCurrencyCode());

                double fxRate = Double.parseDouble(fxRateStr);

                // The cash minimum is stored as a string. A non-numeric value throws
                // NumberFormatException, which is also caught below.
                double balance = Double.parseDouble(user.getCashMinimum());

                final String localCurrencyValue = Utils.xeCurrencyConversion(balance, fxRate);

                final String formattedLocalCurrencyValue = Utils.getFormattedLocalCashValue(user, localCurrencyValue);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtLocalCurrencyValue.setText(formattedLocalCurrencyValue);
                    }
                });
            } catch (final Throwable e) {
                // Unlike the withdrawal screen, the user sees the raw exception message here
                // rather than a generic string.
                e.printStackTrace();
                String msg = String.format("CashWithdrawalExchangeRateActivity getFXRate response error:%s",
                        e.getMessage());
                Crashlytics.logException(new Throwable(msg));
                app().onePulseApiClient().hook(msg);
                final String errorMsg = e.getMessage();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog(errorMsg);
                    }
                });
            }
        }
    };
}
