/*
 * Turns each incoming Firebase push message into a local notification. onMessageReceived reads the
 * data_token and local_message values from the payload and logs a PUSH_RECEIVED analytics event.
 * It then picks the screen a tap should open: the explanation screen when no user is signed in, or
 * the sections screen carrying the token after the token is handed to PushPulsesManager. It stores
 * a fresh id in notificationId and a notification manager in mNotificationManager before calling
 * sendNotification, which reads both fields, so that order must be kept.
 */
package com.cyralia.onepulse.instance_id;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.ExplanationActivity;
import com.cyralia.onepulse.activity.SectionsActivity;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.model.PushPulsesManager;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.utils.Utils;

import java.util.Map;

import timber.log.Timber;

public class OnePulseGcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "GcmIntentService";

    private NotificationManager mNotificationManager;
    /**
     * Fresh for each message; used both as the PendingIntent request code and as the notification
     * id, so a notification and its tap intent share one value.
     */
    private int notificationId;
    
    /**
     * Called when message is received.
     *
     * @param message RemoteMessage received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        Map<String, String> data = message.getData();
        super.onMessageReceived(message);
        OnePulseApp app = (OnePulseApp) getApplication();
        User user = app.getCurrentUser();
        // Decides both the tap target and whether the token is recorded.
        boolean hasUser = (user != null);
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        
        Utils.logd(TAG, "Got from: " + from + " data: " + data);
        // A missing "data_token" is only reported. The message is still shown, with dataToken and
        // the intent's token both null.
        if (!data.containsKey("data_token")){
            Crashlytics.logException(new Throwable("datatoken missing from push notification"));
            if (hasUser){
                Timber.e(app.userError(user, "datatoken missing from push notification"));
            } else {
                Timber.e("no user datatoken missing from push notification");
            }
        }
        // Each is null when its key is absent from the payload.
        String dataToken = data.get("data_token");
        String message_text =  data.get("local_message");

        // Analytics parameters: the stored tracking id plus the user's display name, or the guest
        // name string when nobody is signed in.
        Bundle b = new Bundle();
        b.putString("tracking_id", PreferencesHelper.getTrackingId());
        if (hasUser) {
            b.putString("display_name", user.getDisplayName(this));
        } else {
            b.putString("display_name", getString(R.string.guest_user_name));
        }
        AppEventsLogger.newLogger(this).logEvent("PUSH_RECEIVED", b);

        notificationId = PreferencesHelper.generatePushNotificationId();
        Intent pushIntent;
        // Without a user the token is neither stored nor passed on.
        if (!hasUser) {
            pushIntent = ExplanationActivity.createIntent(this);
        } else {
            pushIntent = SectionsActivity.createIntent(this, dataToken);
            // Any Throwable from addToken is logged and swallowed, so the notification is still
            // posted.
            try {
                PushPulsesManager.addToken(dataToken);
            } catch (Throwable t){
                Crashlytics.logException(new Throwable("FAILED PushPulsesManager.addToken(dataToken)"));
                if (hasUser){
                    Timber.e(app.userError(user, "FAILED PushPulsesManager.addToken(dataToken)"));
                } else {
                    Timber.e("no user FAILED PushPulsesManager.addToken(dataToken)");
                }
            }
        }
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pending = PendingIntent.getActivity(this, notificationId, pushIntent, PendingIntent.FLAG_ONE_SHOT);
        sendNotification(pending, message_text);

    }

    /*******************************
     * This method is used to show
     * notification on screen.
     *******************************/
    private void sendNotification(PendingIntent contentIntent, String msg) {
        // Auto-cancel removes the notification when it is tapped; the white LED is set to 1500 ms
        // on and 3000 ms off, with the default sound and vibration. The message text goes both in
        // the collapsed line and in the expanded BigTextStyle body.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                                      .setSmallIcon(R.drawable.new_logo)
                                      .setContentTitle(getString(R.string.app_name))
                                      .setStyle(
                                              new NotificationCompat.BigTextStyle().bigText(msg)).setSound(
                        Settings.System.DEFAULT_NOTIFICATION_URI)
                                      .setAutoCancel(true)
                                      .setColor(ContextCompat.getColor(OnePulseGcmListenerService.this,R.color.white))
                                      .setLights(ContextCompat.getColor(OnePulseGcmListenerService.this,R.color.white),1500,3000)
                                      .setPriority(Notification.PRIORITY_HIGH)
                                      .setDefaults(Notification.DEFAULT_VIBRATE)
                                      .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        // Posting again under an id that is already shown replaces that notification.
        mNotificationManager.notify(notificationId, mBuilder.build());
    }
}
