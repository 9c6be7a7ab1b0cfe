/*
 * Confirms a finished withdrawal by putting the "formattedAmount" extra into the success message,
 * and closes when OK is tapped.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.FontTextView;

public class CashWithdrawalSuccessActivity extends BaseActivity {

    private FontTextView txtMessage;
    private TextView btnOk;

    public static Intent createIntent(final Context context) {
        return new Intent(context, CashWithdrawalSuccessActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_withdrawal_success);

        askForUser();

        txtMessage = (FontTextView) findViewById(R.id.txt_message);

        // Without the extra, a single space fills the amount slot, so the message still formats
        // but shows no amount.
        if (getIntent().hasExtra("formattedAmount")) {
            String formattedAmount = getIntent().getStringExtra("formattedAmount");
            String message = getString(R.string.successful_withdrawal_amount, formattedAmount);
            txtMessage.setText(message);
        } else {
            String message = getString(R.string.successful_withdrawal_amount, " ");
            txtMessage.setText(message);
        }

        btnOk = (TextView) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
    }

}
