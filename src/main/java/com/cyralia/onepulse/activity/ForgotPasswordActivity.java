/*
 * Takes an email and posts it to the password reset endpoint through OnePulseApi. The server's
 * reply is shown in the app's dialog, and the final true argument is what lets OK close the
 * screen.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.OnePulseApi;

import org.json.JSONObject;

/**
 * Asks the server to send a password reset to the typed email; its message is shown and OK closes
 * the screen.
 */
public class ForgotPasswordActivity extends BaseActionBarActivity {

    private EditText emailEdit;

    public static Intent createIntent(Context context) {
        return new Intent(context, ForgotPasswordActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "ForgotPasswordActivity";
        setContentView(R.layout.activity_forgot_password);
        setTitleForActionBar(getString(R.string.forgot_password));
        emailEdit = (EditText) findViewById(R.id.forgot_email_edit);
        findViewById(R.id.forgot_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReset();
            }
        });
    }

    private void sendReset() {
        String email = emailEdit.getText().toString().trim();
        // Blank input stops here with a prompt, and no request is sent.
        if (email.isEmpty()) {
            showErrorDialog(getString(R.string.please_enter_email));
            return;
        }
        hideActiveKeyboard();
        showProgressDialog();
        // Failures go to the default error listener, and the screen stays open for another try.
        OnePulseApi.forgotPassword(TAG, email, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissProgressDialog();
                // The error dialog is reused to show a success message. optString gives empty text
                // when the answer has no "message".
                showErrorDialog(getString(R.string.forgot_password), response.optString("message"), true);
            }
        }, getDefaultErrorListener());
    }
}
