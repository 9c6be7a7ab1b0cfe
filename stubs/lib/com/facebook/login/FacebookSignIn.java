// Stands in for Facebook Login (the facebook-login SDK and its login dialog; Facebook can't be reached).
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;

/**
 * Signs in as this device's Facebook identity: its token is handed back on a later pass of the main
 * loop, as the login dialog would. The stand-in backend knows "fb-token-amina" (linked to an account)
 * and "fb-token-yacine" (no account yet); the system property onepulse.fb_token picks another.
 */
public final class FacebookSignIn {

    public interface Callback {
        void onToken(String token);
    }

    /** The token of the identity signed in on this device. */
    public static String token = System.getProperty("onepulse.fb_token", "fb-token-amina");

    private FacebookSignIn() {
    }

    public static void logIn(final Callback callback) {
        final String current = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onToken(current);
            }
        });
    }
}
