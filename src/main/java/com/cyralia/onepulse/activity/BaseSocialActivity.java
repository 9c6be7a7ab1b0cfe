package com.cyralia.onepulse.activity;

import com.facebook.login.FacebookSignIn;

/**
 * Base of the sign-in screens: authorizeFacebook signs in with Facebook and hands the token to
 * onFbTokenReceived, where subclasses send it to the server.
 */
public class BaseSocialActivity extends BaseActivity {

    protected void authorizeFacebook() {
        FacebookSignIn.logIn(new FacebookSignIn.Callback() {
            @Override
            public void onToken(String token) {
                // The screen may have closed while the sign-in ran.
                if (!isFinishing()) {
                    onFbTokenReceived(token);
                }
            }
        });
    }

    protected void onFbTokenReceived(String token) {
        logd(TAG, "Facebook token received");
    }
}
