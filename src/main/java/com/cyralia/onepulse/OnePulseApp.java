/*
 * Sets up crash reporting, remote logging, the Facebook SDK, Volley and one shared HTTP and API
 * client at start. It also holds the signed-in user, region and feature set, restoring each from
 * preferences on first read and saving each non-null value that is set. It owns at most one
 * realtime connection at a time. reconnectAbly fetches a token request from the API, builds the
 * client from it and listens to its connection state; once connected, the user's notification
 * channel is subscribed. enrolPulse joins a pulse presence channel, follows its queue messages,
 * and posts each status change and notification to EventBus. The fields ably, isAblyConnecting and
 * pulseEnrol are shared by these callbacks; the closing and closed states clear the channels and
 * the client so the next call reconnects.
 */
package com.cyralia.onepulse;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.github.tony19.timber.loggly.LogglyTree;
import com.google.gson.JsonObject;
import com.cyralia.onepulse.api.MyVolley;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.OnePulseApiClient;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.events.PusherStatusChangeEvent;
import com.cyralia.onepulse.model.Feature;
import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.model.Region;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.other.ExceptionHandler;
import com.cyralia.onepulse.utils.Utils;

import io.ably.lib.realtime.AblyRealtime;
import io.ably.lib.realtime.Channel;
import io.ably.lib.realtime.ChannelState;
import io.ably.lib.realtime.ChannelStateListener;
import io.ably.lib.realtime.CompletionListener;
import io.ably.lib.realtime.ConnectionState;
import io.ably.lib.realtime.ConnectionStateListener;
import io.ably.lib.rest.Auth;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.ClientOptions;
import io.ably.lib.types.ErrorInfo;
import io.ably.lib.types.Message;
import io.ably.lib.util.Log;
import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Listens to its own realtime connection: the token callback registers this instance, and the
 * closed state unregisters it before the client is dropped.
 */
public class OnePulseApp extends MultiDexApplication implements ConnectionStateListener {

    /**
     * Event names: the first three are subscribed on the pulse presence channel, the last two on
     * the user's own channel.
     */
    public static final String PULSE_COMPLETED = "pulse_completed";
    public static final String QUEUE_POSITION_CHANGE = "queue_position_change";
    public static final String QUEUE_STATUS_CHANGE = "queue_status_change";
    public static final String PULSE_RECEIVED = "pulse_received";
    public static final String NOTIFICATION_RECEIVED = "notification_received";
    private final static String TAG = "OnePulseApp";
    private static final String LOGGLY_TOKEN = "YOUR_LOGGLY_TOKEN";
    /**
     * Null until a token answer has built the client, and set back to null on the closed state;
     * every connect guard tests it.
     */
    private AblyRealtime ably;
    private Channel presenceChannel;
    private Channel realTimeChannel;
    /**
     * True from the token request until its answer or error is handled, so a second call does not
     * start a parallel connect.
     */
    private boolean isAblyConnecting;
    private User user;
    private Feature feature;
    private String crashEvent;
    /**
     * An enrolment waiting for a connection; each end of a connect attempt clears it, on success
     * or error alike.
     */
    private PulseEnrol pulseEnrol;
    private Region region;
    private OnePulseApiClient onePulseApiClient;
    private OkHttpClient okHttpClient;

    @Override
    public void onCreate() {
        super.onCreate();
        pulseEnrol = null;
        Fabric.with(this, new Crashlytics());
        // Hands the current default handler to ExceptionHandler, read after Crashlytics has
        // started, so whatever was installed before is passed in.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this, Thread.getDefaultUncaughtExceptionHandler()));
        MyVolley.init(this);
        new PreferencesHelper(this);
        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this);
        getVersionNumber();
        Timber.plant(new LogglyTree(LOGGLY_TOKEN));
        // Must run before onePulseApiClient(), which hands the okHttpClient field to the API
        // client as it stands; in the reverse order that field would still be null.
        okHttpClient();
        onePulseApiClient();
    }

    /**
     * Restores lazily from preferences. If nothing is stored, it stays null and every call retries
     * the restore. Not named getUser: Context has a getUser() of its own, returning a UserHandle.
     */
    public User getCurrentUser() {
        if (user == null) {
            setUser(PreferencesHelper.restoreUser());
        }
        return user;

    }


    /**
     * Same lazy restore as getCurrentUser(): a missing stored region leaves the field null and the
     * next call tries again.
     */
    public Region getRegion() {
        if (region == null) {
            setRegion(PreferencesHelper.restoreRegion());
        }
        return region;

    }


    /**
     * Built once and shared; the logging interceptor is set to NONE, so it records nothing until
     * its level is raised.
     */
    public OkHttpClient okHttpClient() {
        if (okHttpClient == null) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(interceptor)
                    .build();
        }
        return okHttpClient;
    }

    /**
     * Only the first call creates the API client; later calls return the same one.
     */
    public OnePulseApiClient onePulseApiClient() {
        if (onePulseApiClient == null) {
            onePulseApiClient = new OnePulseApiClient(okHttpClient);
        }
        return onePulseApiClient;
    }

    /**
     * Null clears only the in-memory value; the stored user stays and comes back on the next
     * getCurrentUser().
     */
    public void setUser(User user) {
        this.user = user;
        if (user != null) {
            PreferencesHelper.saveUser(user);
        }
    }

    /**
     * Like setUser, null clears only memory; the stored region comes back on the next getRegion().
     */
    public void setRegion(Region region) {
        this.region = region;
        if (region != null) {
            PreferencesHelper.saveRegion(region);
        }
    }


    public Feature getFeature() {
        if (feature == null) {
            setFeature(PreferencesHelper.restoreFeature());
        }
        return feature;
    }

    /**
     * Null leaves the stored feature set in place, and getFeature() restores it on its next call.
     */
    public void setFeature(Feature feature) {
        this.feature = feature;
        if (feature != null) {
            PreferencesHelper.saveFeatures(feature);
        }
    }


    /**
     * Connects only when no connect is running, no client exists and a user is known. Unlike the
     * overload, a failed guard also drops any stored enrolment, so a call during an ongoing
     * connect stops that connect from enrolling it.
     */
    public void reconnectAbly() {

        Utils.logd(TAG, "reconnectAbly");

        if (!isAblyConnecting && ably == null && getCurrentUser() != null) {
            isAblyConnecting = true;
            // The answer's JSON is both the source of clientId and the first token request handed
            // to the client.
            OnePulseApi.getAblyToken(TAG, new Response.Listener<JsonObject>() {
                @Override
                public void onResponse(final JsonObject response) {

                    try {
                        ClientOptions opts = new ClientOptions();
                        opts.logLevel = Log.NONE;
                        // Host, port and TLS come from build settings, and realtime and REST use
                        // the same values.
                        opts.realtimeHost = opts.restHost = BuildConfig.REALTIME_HOST;
                        opts.port = opts.tlsPort = BuildConfig.REALTIME_PORT;
                        opts.tls = BuildConfig.REALTIME_TLS;
                        // A missing clientId makes getAsJsonPrimitive return null and this line
                        // throw NullPointerException, caught below; the client is then not built.
                        opts.clientId = response.getAsJsonPrimitive("clientId").getAsString();
                        opts.authCallback = new Auth.TokenCallback() {
                            private JsonObject tokenRequest = response;

                            @Override
                            public Object getTokenRequest(Auth.TokenParams params) throws AblyException {
                                // The first token request is this response; each renewal gets a
                                // new one.
                                JsonObject request = tokenRequest != null ? tokenRequest : newTokenRequest();
                                tokenRequest = null;
                                return Auth.TokenRequest.fromJSON(request);
                            }
                        };

                        ably = new AblyRealtime(opts);

                        // Registers this application for connection changes; the connected state
                        // then triggers subscribeForUnreadNotifications().
                        ably.connection.on(OnePulseApp.this);

                        if (pulseEnrol != null) {
                            // With ably now set, enrolPulse takes its subscribe branch instead of
                            // starting another connect.
                            enrolPulse(pulseEnrol);
                        }


                    } catch (AblyException e) {
                        e.printStackTrace();
                        Utils.loge("Ably", "initAbly: error connecting Ably");
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    // Reached after success or a caught exception; if construction failed, ably is
                    // still null, so a later call can try again.
                    isAblyConnecting = false;
                    pulseEnrol = null;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed token request leaves ably null and drops the pending enrolment;
                    // nothing here retries.
                    isAblyConnecting = false;
                    pulseEnrol = null;
                    Utils.loge(TAG, "Ably init error");
                }
            });
        } else {
            pulseEnrol = null;
        }
    }

    /**
     * Same as reconnectAbly(), but enrols the given object, or the stored field when a later
     * enrolPulse stored another during the connect. When the guard fails, the stored enrolment is
     * left as it is.
     */
    public void reconnectAbly(final PulseEnrol pulseEnrolToRetry) {

        Utils.logd(TAG, "reconnectAbly with pulseEnrol");

        if (!isAblyConnecting && ably == null && getCurrentUser() != null) {
            isAblyConnecting = true;
            OnePulseApi.getAblyToken(TAG, new Response.Listener<JsonObject>() {
                @Override
                public void onResponse(final JsonObject response) {

                    try {
                        ClientOptions opts = new ClientOptions();
                        opts.logLevel = Log.NONE;
                        opts.realtimeHost = opts.restHost = BuildConfig.REALTIME_HOST;
                        opts.port = opts.tlsPort = BuildConfig.REALTIME_PORT;
                        opts.tls = BuildConfig.REALTIME_TLS;
                        opts.clientId = response.getAsJsonPrimitive("clientId").getAsString();
                        opts.authCallback = new Auth.TokenCallback() {
                            private JsonObject tokenRequest = response;

                            @Override
                            public Object getTokenRequest(Auth.TokenParams params) throws AblyException {
                                JsonObject request = tokenRequest != null ? tokenRequest : newTokenRequest();
                                tokenRequest = null;
                                return Auth.TokenRequest.fromJSON(request);
                            }
                        };

                        ably = new AblyRealtime(opts);

                        ably.connection.on(OnePulseApp.this);

                        if (pulseEnrol != null || pulseEnrolToRetry != null) {
                            // Example: enrolPulse(A) starts this connect with A; if enrolPulse(B)
                            // arrives before the token, the field holds B, so B is enrolled and A
                            // is not.
                            enrolPulse(pulseEnrol != null ? pulseEnrol : pulseEnrolToRetry);
                        }

                    } catch (AblyException e) {
                        e.printStackTrace();
                        Utils.loge("Ably", "initAbly: error connecting Ably");
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    isAblyConnecting = false;
                    pulseEnrol = null;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isAblyConnecting = false;
                    pulseEnrol = null;
                    Utils.loge(TAG, "Ably init error");
                }
            });
        }
    }


    /**
     * A token request serves once, so a renewal asks the server for a new one. It waits for the
     * answer, which Volley hands over on the main thread; the realtime client calls this on its own
     * thread.
     */
    private JsonObject newTokenRequest() throws AblyException {
        // The future serves as both listener and error listener, so get() returns the answer or
        // throws for a failed request.
        RequestFuture<JsonObject> tokenRequest = RequestFuture.newFuture();
        OnePulseApi.getAblyToken(TAG, tokenRequest, tokenRequest);
        try {
            return tokenRequest.get();
        } catch (InterruptedException | ExecutionException e) {
            // Either failure is rethrown as AblyException, the only checked type the token
            // callback may throw.
            throw AblyException.fromThrowable(e);
        }
    }

    private void attachToChannel(final Channel channel) {
        try {
            // Attach and presence enter both run asynchronously; failures are only logged or
            // printed, and the caller learns nothing.
            channel.attach();
            channel.presence.enter(null, new CompletionListener() {

                public void onSuccess() {
                    Utils.logd("Ably", "(" + channel.name + ") completion: onSuccess ");
                }

                public void onError(ErrorInfo errorInfo) {
                    if (errorInfo.code != 10000)
                        Utils.loge("Ably", "(" + channel.name + ") completion: onError " + errorInfo);
                }
            });
        } catch (AblyException e) {
            e.printStackTrace();
        }
    }


    private void subscribeToChannel(final Channel channel, String[] events, Channel.MessageListener messageListener) {
        try {
            // Null events means every message on the channel reaches the listener; otherwise only
            // the named events do.
            if (events == null) {
                channel.subscribe(messageListener);
            } else {
                channel.subscribe(events, messageListener);
            }
        } catch (AblyException e) {
            e.printStackTrace();
            Utils.loge("Ably", "subscribe to channel (" + channel.name + "): Something went wrong!");
        }
    }


    /**
     * Does nothing while there is no connection. A null channel throws NullPointerException on its
     * first line, which is caught, so callers may pass an unset field. The channel's state
     * listeners go first, so its detach re-attaches nothing.
     */
    private void unSubscribeFromChannel(final Channel channel) {
        if (ably != null) {
            try {
                channel.off();
                channel.presence.leave(new CompletionListener() {
                    public void onSuccess() {
                        Utils.logd("Ably", "Success presence leaved from channel (" + channel.name + ")");
                    }

                    public void onError(ErrorInfo reason) {
                        Utils.loge("Ably", "Error presence leaved from channel (" + channel.name + ")");
                    }
                });
                // Detach, then unsubscribe, which removes the message listeners so no further
                // message reaches them.
                channel.detach();
                channel.unsubscribe();
                Utils.logd("Ably", "un-subscribed from channel (" + channel.name + ")");
            } catch (NullPointerException e) {
                // NOP - it is ok to ignore when subscription wasn't started
            } catch (AblyException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Without a connection, the enrolment is stored and a connect is started with it. A call
     * during an ongoing connect only stores it, and that connect enrols it once connected.
     */
    public void enrolPulse(final PulseEnrol pulseEnrol) {
        if (ably == null) {
            this.pulseEnrol = pulseEnrol;
            if (!isAblyConnecting) {
                reconnectAbly(pulseEnrol);
            }
        } else {
            // Copies the enrolment by parcelling it and reading it back from the bytes, so the
            // listener's later setQueueStatus changes the copy and not the caller's object.
            Parcel parcelEnc = null, parcelDec = null;
            PulseEnrol pulseEnrolCloned;
            try {
                parcelEnc = Parcel.obtain();
                parcelDec = Parcel.obtain();
                parcelEnc.writeValue(pulseEnrol);
                byte[] bytes = parcelEnc.marshall();
                parcelDec.unmarshall(bytes, 0, bytes.length);
                // The second parcel is filled from the marshalled bytes and must be rewound to
                // position 0 before reading.
                parcelDec.setDataPosition(0);
                pulseEnrolCloned = (PulseEnrol) parcelDec.readValue(PulseEnrol.class.getClassLoader());
            } finally {
                // Both parcels go back to the pool even when writing or reading throws.
                if (parcelDec != null) {
                    parcelDec.recycle();
                }
                if (parcelEnc != null) {
                    parcelEnc.recycle();
                }
            }


            // Subscribes only when there is no presence channel or the name differs; the previous
            // channel is left first. Enrolling again on the same channel is a no-op.
            if (presenceChannel == null || !presenceChannel.name.equals(pulseEnrolCloned.getPresenceChannel())) {
                String presenceChannelLink = pulseEnrolCloned.getPresenceChannel();
                Utils.logd("Ably", "enrolPulse: Subscribe to " + presenceChannelLink);
                unSubscribeFromChannel(presenceChannel);
                presenceChannel = ably.channels.get(presenceChannelLink);
                attachToChannel(presenceChannel);
                // Example: a QUEUED enrolment listens for pulse_completed, queue_position_change
                // and queue_status_change; any other status gets pulse_completed only. The same
                // list is reused if the server moves the enrolment to another channel.
                final ArrayList<String> events = new ArrayList<>();
                events.add(PULSE_COMPLETED);
                if (pulseEnrolCloned.getQueueStatus().equals(PulseEnrol.QUEUE_STATUS_QUEUED)) {
                    events.add(QUEUE_POSITION_CHANGE);
                    events.add(QUEUE_STATUS_CHANGE);
                }
                subscribeToChannel(presenceChannel, Utils.convertListToArray(events), new EnrolChannelListener() {

                    @Override
                    public void onStatusChanged(int position, String status, String channelName) {
                        Utils.logd(TAG, "channelName: " + channelName + ", status: " + status + ", position = " + position);
                        PusherStatusChangeEvent event = new PusherStatusChangeEvent(status, position);
                        // Each message posts one event, whatever its status; only ENROLED attaches
                        // the enrolment copy to it.
                        switch (status) {
                            case PulseEnrol.QUEUE_STATUS_ENROLED:
                                pulseEnrolCloned.setQueueStatus(PulseEnrol.QUEUE_STATUS_ENROLED);
                                // An ENROLED message naming another channel moves the subscription
                                // there, re-using this listener and the original event list.
                                if (!presenceChannel.name.equals(channelName)) {
                                    unSubscribeFromChannel(presenceChannel);
                                    presenceChannel = null;
                                    presenceChannel = ably.channels.get(channelName);
                                    attachToChannel(presenceChannel);
                                    subscribeToChannel(presenceChannel, events.toArray(new String[0]), this);
                                }
                                event.setPulseEnrol(pulseEnrolCloned);
                                break;
                            case PulseEnrol.QUEUE_STATUS_QUEUED:
                                break;
                            case PulseEnrol.QUEUE_STATUS_UNSUBSCRIBE:
                                // This may close the whole connection when no notification channel
                                // is open.
                                unsubscribeFromPulse();
                                break;
                        }
                        EventBus.getDefault().post(event);
                    }
                });
            } else {
                Utils.logd("Ably", "enrolPulse: Already subscribed to " + presenceChannel.name);
            }
        }
    }

    public void unsubscribeFromPulse() {
        unSubscribeFromChannel(presenceChannel);
        presenceChannel = null;
        // Closes the connection once neither channel remains; the closing and closed states then
        // clear the rest.
        if (realTimeChannel == null && ably != null) {
            ably.close();
        }
    }

    public void subscribeForUnreadNotifications() {
        // Called on each connected state; the null check on realTimeChannel keeps it to one
        // subscription, and the channel name must be non-empty.
        if (getCurrentUser() != null && ably != null) {
            String realTimeChannelLink = getCurrentUser().getRealtimeChannel();
            if (!TextUtils.isEmpty(realTimeChannelLink) && realTimeChannel == null) {
                // Subscribe to user's realtime channel
                Utils.logd("Ably", "subscribe for unread notifications (" + realTimeChannelLink + ")");
                realTimeChannel = ably.channels.get(realTimeChannelLink);
                attachToChannel(realTimeChannel);
                // Reattach when the channel gets detached while still connected
                realTimeChannel.on(ChannelState.detached, new ChannelStateListener() {
                    @Override
                    public void onChannelStateChanged(ChannelStateListener.ChannelStateChange change) {
                        try {
                            // Re-attaches only while connected, so a detach caused by a lost
                            // connection does not start an attach loop.
                            if (ably != null && ably.connection.state == ConnectionState.connected) {
                                realTimeChannel.attach();
                            }
                        } catch (AblyException e) {
                            e.printStackTrace();
                        }
                    }
                });

                subscribeToChannel(realTimeChannel, new String[]{NOTIFICATION_RECEIVED, PULSE_RECEIVED}, new Channel.MessageListener() {

                    @Override
                    public void onMessage(Message message) {
                        // Posts the message as it came; nothing here reads its data.
                        EventBus.getDefault().post(message);
                    }
                });
            }
        }
    }


    public void unSubscribeFromNotifications() {
        unSubscribeFromChannel(realTimeChannel);
        realTimeChannel = null;

    }


    /**
     * Clears both channel fields but leaves the connection open.
     */
    public void leaveAllChannels() {
        unSubscribeFromNotifications();
        unSubscribeFromChannel(presenceChannel);
        presenceChannel = null;
    }

    public void disconnectAbly() {
        try {
            if (ably != null) {
                Utils.logd("Ably", "Disconnect initiated");
                // Leaves channels before closing; the closing state calls leaveAllChannels again,
                // which then finds null fields and does nothing. Any exception here is logged and
                // dropped.
                leaveAllChannels();
                ably.close();
            }
        } catch (Exception e) {
            Utils.logd("Ably", "Exception ignored");
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Utils.logd("Ably", "onTerminate disconnectAbly");
        // The platform calls onTerminate only in emulated processes, so this is not a dependable
        // shutdown path.
        disconnectAbly();
    }

    @Override
    public void onConnectionStateChanged(ConnectionStateListener.ConnectionStateChange state) {
        Utils.logd("Ably", "state.current.toString() " + state.current.toString());
        Utils.logd(TAG, "Ably connectionStateChanged state.current.toString() " + state.current.toString());
        switch (state.current) {
            // After close(), closing and closed arrive in that order; closed unregisters this
            // listener and nulls ably so the next reconnectAbly builds a new client.
            case closing:
                leaveAllChannels();
                break;
            case closed:
                if (ably != null) {
                    ably.connection.off(this);
                    ably = null;
                }
                break;
            case connected:
                subscribeForUnreadNotifications();
                break;
            case disconnected:
                // These states only log; this class schedules no retry itself.
                Utils.loge("Ably", "We will retry connecting again in 30 seconds.");
                break;
            case suspended:
                Utils.loge("Ably", "We will retry connecting again in 60 seconds.");
                break;
            case failed:
                // On failed, ably stays set, so reconnectAbly's guard holds until a closed state
                // clears the field.
                Utils.loge("Ably", "Please restart the app.");
                break;
            case connecting:
                break;
            case initialized:
                break;
        }
    }


    public String getCrashEvent() {
        return crashEvent;
    }

    public void setCrashEvent(String crashEvent) {
        this.crashEvent = crashEvent;
    }

    /**
     * get the app's version name, or "na" if it can't be read
     */
    public String getVersionNumber() {
        String s = "na";
        try {
            PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            // versionName can itself be null, and is then returned as is.
            s = pi.versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {
        }
        return s;
    }



    /**
     * build a text with user, app and device information followed by the message
     */
    public String userInfo(User user,String msg) {
        // A null user is replaced by a placeholder, so the text always has its user lines.
        if (user == null) {
            user = new User();
            user.setDisplayName("invalid_user");
            user.setEmail("invalid_user_email");
        }

        // Lines in order: email and display name, API address, package and version, device, device
        // and user locale, the message, token state.
        StringBuilder sb = new StringBuilder();
        sb.append(user.getEmail())
                .append("  user=")
                .append(user.getDisplayName(this));
        sb.append("\n");
        sb.append(OnePulseApi.getApiUri(true));
        sb.append("\n");
        sb.append(getPackageName())
                .append("   versionNumber=")
                .append(getVersionNumber());
        sb.append("\n");
        sb.append(deviceOS());
        sb.append("\n");
        sb.append("device locale=")
                .append(Locale.getDefault())
                .append("   userLocale=").append(user.getLocale());
        sb.append("\n");
        sb.append(msg);
        String accessToken;
        if (PreferencesHelper.isUserAuthorized()) {
            // The token is a credential: the text tells only that one is held.
            accessToken = "(hidden)";
        } else {
            accessToken = "YOUR_APPLICATION_ACCESS_TOKEN";
        }
        sb.append("\n");
        sb.append("accessToken=").append(accessToken);
        return sb.toString();
    }

    /**
     * build a text with user information and the error message, then app and device information
     */
    public String userError(User user,String msg) {
        // Same content as userInfo, but the message follows the user line instead of the locale
        // line, and the token line comes straight after the locales.
        if (user == null) {
            user = new User();
            user.setDisplayName("invalid_user");
            user.setEmail("invalid_user_email");
        }

        StringBuilder sb = new StringBuilder();
        sb.append(user.getEmail())
                .append("  user=")
                .append(user.getDisplayName(this));
        sb.append("\n");
        sb.append(msg);
        sb.append("\n");
        sb.append(OnePulseApi.getApiUri(true));
        sb.append("\n");
        sb.append(getPackageName())
                .append("   versionNumber=")
                .append(getVersionNumber());
        sb.append("\n");
        sb.append(deviceOS());
        sb.append("\n");
        sb.append("device locale=")
                .append(Locale.getDefault())
                .append("   userLocale=").append(user.getLocale());
        String accessToken;
        if (PreferencesHelper.isUserAuthorized()) {
            accessToken = "(hidden)";
        } else {
            accessToken = "YOUR_APPLICATION_ACCESS_TOKEN";
        }
        sb.append("\n");
        sb.append("accessToken=").append(accessToken);
        return sb.toString();
    }


    /**
     * get device and android version
     */
    public static String deviceOS() {
        // Example: manufacturer Maker, model Model1 and SDK 28 give "Android:Maker  Model1;28".
        String device = Build.MANUFACTURER + "  " + Build.MODEL;
        String osversion = String.valueOf(android.os.Build.VERSION.SDK_INT);
        return "Android:" + device + ";" + osversion;
    }

    /**
     * An inner class, so each instance holds the application; it turns a presence message into the
     * three values onStatusChanged takes.
     */
    public abstract class EnrolChannelListener implements Channel.MessageListener {
        @Override
        public void onMessage(Message message) {
            // Expects data to be a JSON object with all three members; an absent one makes
            // getAsJsonPrimitive return null and the read throw.
            JsonObject jsonObject = (JsonObject) message.data;
            int position = jsonObject.getAsJsonPrimitive("queue_position").getAsInt();
            String status = jsonObject.getAsJsonPrimitive("queue_status").getAsString();
            String channel = jsonObject.getAsJsonPrimitive("ably_presence_channel").getAsString();
            onStatusChanged(position, status, channel);
        }

        public abstract void onStatusChanged(int position, String status, String channelName);
    }


}
