/*
 * Shows the current user's invite code and sends a typed code to the server through
 * OnePulseApi.joinGroup, the same call that joins groups. On success the server's message is shown
 * as a toast and the screen closes. Errors go to the default listener and leave the screen open so
 * the user can try again.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.OnePulseApi;

import org.json.JSONObject;

/**
 * Shows the user's own invite code and sends a friend invite to the owner of a typed one. The
 * server takes invite codes where it takes group codes (joinGroup).
 */
public class AddFriendActivity extends BaseActionBarActivity {

    private EditText codeEdit;

    public static Intent createIntent(Context context) {
        return new Intent(context, AddFriendActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "AddFriendActivity";
        setContentView(R.layout.activity_add_friend);
        setTitleForActionBar(getString(R.string.add_friend));
        // The line is filled only when a user is loaded; otherwise the layout's own text stays.
        if (getCurrentUser() != null) {
            ((TextView) findViewById(R.id.add_friend_my_code)).setText(getString(R.string.your_invite_code, getCurrentUser().getInviteCode()));
        }
        codeEdit = (EditText) findViewById(R.id.add_friend_code_edit);
        findViewById(R.id.add_friend_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInvite();
            }
        });
    }

    private void sendInvite() {
        String code = codeEdit.getText().toString().trim();
        // Blank input is ignored silently: no request is sent and no message is shown.
        if (code.isEmpty()) {
            return;
        }
        hideActiveKeyboard();
        showProgressDialog();
        OnePulseApi.joinGroup(TAG, code, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissProgressDialog();
                // optString gives an empty string when the answer has no "message", so the toast
                // can be blank.
                Toast.makeText(AddFriendActivity.this, response.optString("message"), Toast.LENGTH_LONG).show();
                finish();
            }
        }, getDefaultErrorListener());
    }
}
