/*
 * Drives the app under Robolectric against a local backend server to check what it does without a
 * tap: forced update, deep links, push notifications, device sync, connectivity, crash reporting
 * and reading an old database. Each test seeds sign-in state with signIn, starts screens with
 * open, and follows the app's navigation with nextScreen, which polls the application's
 * started-activity queue while idling the main looper. The backend object is also used by the
 * server's threads, so tests read and write it only while holding its monitor, through server,
 * untilServer or a synchronized block. setUp must run before anything touches backend or app, and
 * tearDown disconnects the realtime client before the server stops.
 */
package com.cyralia.onepulse.jobs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.TestOnePulseApp;
import com.cyralia.onepulse.activity.AppUpdateActivity;
import com.cyralia.onepulse.activity.DeepLinkActivity;
import com.cyralia.onepulse.activity.ExplanationActivity;
import com.cyralia.onepulse.activity.PulseActivity;
import com.cyralia.onepulse.activity.SectionsActivity;
import com.cyralia.onepulse.activity.SplashActivity;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.instance_id.OnePulseGcmListenerService;
import com.cyralia.onepulse.migration.DatabaseService;
import com.cyralia.onepulse.migration.Profile;
import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.model.helper.RegionFactory;
import com.cyralia.onepulse.model.helper.UserFactory;
import com.cyralia.onepulse.standin.Backend;
import com.cyralia.onepulse.standin.StandInServer;
import com.cyralia.onepulse.utils.Utils;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 55-62: what the app does on calls other than a tap. Job 58 (realtime counters) is the realtime
 * stand-in's test; job 62 (old database) has no caller in the app, so its test calls the migration package.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {
    /**
     * In-memory server state that the server's request threads also use, so every access here
     * locks on it.
     */
    private Backend backend;
    private OnePulseApp app;

    @Before
    public void setUp() throws Exception {
        // A server is started for each test and stopped in tearDown, so none outlives its test.
        backend = StandInServer.start(StandInServer.DEFAULT_PORT);
        app = (OnePulseApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The realtime client is disconnected while the server it talks to is still running.
        app.disconnectAbly();
        StandInServer.stop();
    }

    // ---- 55. forced app update ----

    /** The profile tab asks for the user; a minimum version above this one opens the update screen (the splash's way is SignInJobsTest's). */
    @Test
    public void job55_forcedUpdateAfterAProfileRefresh() throws Exception {
        // Lowers the installed versionName to 0.9, so a minimum version above it, which comes back
        // with the profile refresh, sends the app to the update screen.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        signIn("amina");
        ViewPager tabs = open(SectionsActivity.createIntent(app)).findViewById(R.id.container);
        // The last tab is the profile tab, whose user refresh carries the minimum version.
        tabs.setCurrentItem(tabs.getAdapter().getCount() - 1);
        AppUpdateActivity update = open(assertScreen(AppUpdateActivity.class, nextScreen()));
        // Back must not leave a forced update, so the screen is still not finishing afterwards.
        update.onBackPressed();
        assertFalse(update.isFinishing());
        update.findViewById(R.id.btn_update).performClick();
        Intent store = nextScreen();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.cyralia.onepulse", store.getDataString());
        assertTrue(update.isFinishing());
    }

    // ---- 56. deep link ----

    @Test
    public void job56_deepLinkJoinsTheGroupOnce() throws Exception {
        signIn("amina");
        // The activity is resolved through the package manager, so the test proves that the
        // manifest routes this https join link, with group code RUN50, to DeepLinkActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://onepulse.example/join/RUN50"));
        link.setClassName(app, app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        assertScreen(DeepLinkActivity.class, link);
        open(link);
        // DeepLinkActivity hands off to SectionsActivity, which should settle on tab index 1.
        SectionsActivity sections = open(assertScreen(SectionsActivity.class, nextScreen()));
        ViewPager tabs = sections.findViewById(R.id.container);
        until("the activity tab", () -> tabs.getCurrentItem() == 1);
        // Membership is matched by identity (==) against the server's own user object, so the join
        // must have reached the backend.
        assertTrue(server(b -> b.memberships.stream().anyMatch(m -> m.user == b.user("amina") && m.group.code.equals("RUN50"))));
        // Clearing the stored link data after use is how the test checks that the join happens
        // only once.
        assertNull(PreferencesHelper.getDeepLinkData());
    }

    // ---- 57. push notification ----

    @Test
    public void job57_pushOpensItsPulse() throws Exception {
        signIn("sofia");
        // push feeds a message to the listener service and returns the most recently posted
        // notification.
        Notification note = push("p-design", "A pulse about our new look");
        assertEquals(app.getString(R.string.app_name), note.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A pulse about our new look", note.extras.getString(Notification.EXTRA_TEXT));
        // With a user signed in, the pulse token from the message is kept in preferences.
        assertTrue(PreferencesHelper.getTokens().contains("p-design"));

        // Firing the content intent starts SectionsActivity with data_token, which then starts
        // PulseActivity carrying the parsed enrolment.
        note.contentIntent.send();
        Intent tap = assertScreen(SectionsActivity.class, nextScreen());
        assertEquals("p-design", tap.getStringExtra("data_token"));
        open(tap);
        PulseEnrol enrol = assertScreen(PulseActivity.class, nextScreen()).getParcelableExtra("pulse_enrol");
        assertEquals("Our new look", enrol.getPulseTitle());
        // The server must now hold an enrolment of sofia in p-design.
        assertTrue(server(b -> b.enrolments.stream().anyMatch(e -> e.user == b.user("sofia") && e.pulse.token.equals("p-design"))));
    }

    /** Each push its own notification; with nobody signed in a tap onboards and no token is kept. */
    @Test
    public void job57_pushWithoutAUserOnboards() throws Exception {
        // Two pushes with different tokens must give two notifications. Only the second one is
        // tapped.
        push("p-habits", "first");
        push("p-travel", "second").contentIntent.send();
        assertEquals(2, shadowOf(app.getSystemService(NotificationManager.class)).size());
        assertScreen(ExplanationActivity.class, nextScreen());
        assertTrue(PreferencesHelper.getTokens().isEmpty());
    }

    // ---- 59. device / profile sync ----

    @Test
    public void job59_startUpSendsTheDeviceDetails() throws Exception {
        // Stale device details are seeded under the lock, because the server thread reads the same
        // map.
        synchronized (backend) {
            backend.user("sofia").device.putAll(Map.of("device_model", "Old phone", "os_version", "21", "push_token", "push-old"));
        }
        // Startup should upload this saved instance-id token in place of push-old.
        PreferencesHelper.saveInstanceIdToken("push-new");
        signIn("sofia");
        open(SplashActivity.createIntent(app));
        assertScreen(SectionsActivity.class, nextScreen());
        // The upload is asynchronous, so the test polls the server until the new token arrives
        // before comparing the whole map.
        untilServer(b -> "push-new".equals(b.user("sofia").device.get("push_token")));
        // The whole map is compared, so the old model and os_version must be replaced and
        // app_version, locale and time zone added. Map.copyOf takes a snapshot while the lock is
        // held.
        assertEquals(Map.of("device_model", Utils.getDeviceName(), "push_token", "push-new", "os_version", String.valueOf(Build.VERSION.SDK_INT),
                "app_version", "1.0.0", "device_locale", Locale.getDefault().toString(), "device_tz", TimeZone.getDefault().getID()),
                server(b -> Map.copyOf(b.user("sofia").device)));
        // device_type is stored in the user's settings, not in the device map.
        assertEquals("device-android", server(b -> b.user("sofia").settings.get("device_type")));
    }

    // ---- 60. connectivity changes ----

    @Test
    public void job60_realtimeFollowsTheConnection() throws Exception {
        signIn("amina");
        open(SectionsActivity.createIntent(app));
        // ably() reads the app's private field by reflection. Null means no realtime client
        // exists.
        until("a realtime client", () -> ably() != null);
        // Losing the network should close the client and clear the field, and getting it back
        // should create a new client.
        connected(false);
        until("the realtime client closed", () -> ably() == null);
        connected(true);
        until("a new realtime client", () -> ably() != null);
    }

    @Test
    public void job60_splashWaitsForTheConnection() throws Exception {
        // The device goes offline before the splash opens, so the splash shows the offline dialog
        // instead of moving on.
        connected(false);
        open(SplashActivity.createIntent(app));
        Dialog offline = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.the_internet_connection_appears_to_be_offline), ((TextView) offline.findViewById(R.id.message)).getText().toString());
        // The connectivity broadcast lets the splash continue. With nobody signed in, it goes on
        // to ExplanationActivity.
        connected(true);
        assertScreen(ExplanationActivity.class, nextScreen());
    }

    // ---- 61. crash / launch analytics ----

    /** The app started over a handler that stands for the runtime's (which would end the process). */
    public static class CrashingApp extends TestOnePulseApp {
        /**
         * Collects every throwable the replacement handler receives. It is static because the
         * handler is installed in the application's onCreate, outside the test instance.
         */
        static final List<Throwable> runtime = new ArrayList<>();
        /**
         * The default handler that was in place before onCreate replaced it. The crash test's
         * finally block puts it back.
         */
        static Thread.UncaughtExceptionHandler before;

        @Override
        public void onCreate() {
            // The recording handler becomes the default before super.onCreate, so the app's own
            // handler finds it as the existing default and passes crashes on to it, as job61
            // checks.
            before = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> runtime.add(e));
            super.onCreate();
        }
    }

    @Test
    @Config(application = CrashingApp.class)
    public void job61_crashIsReportedWithItsScreenAndPassedOn() throws Exception {
        // Debug mode plus the APP_EVENTS logging behaviour sends the SDK's event output to the
        // log, where crashEvents reads it through ShadowLog.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        // setup drives the splash to resumed, so a crash now happens while a screen is showing.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        try {
            crash("boom");
            assertEquals(List.of("boom"), CrashingApp.runtime.stream().map(Throwable::getMessage).collect(Collectors.toList()));
            // Reports are written under files/crash-reports. Only names ending in -fatal.txt are
            // counted.
            File[] reports = new File(app.getFilesDir(), "crash-reports").listFiles((dir, name) -> name.endsWith("-fatal.txt"));
            assertEquals(1, reports.length);
            assertTrue(Files.readString(reports[0].toPath()).contains("boom"));
            assertEquals(1, crashEvents().size());
            // The logged event JSON must carry both the APP_LAUNCH_CRASH name and device_type
            // Android.
            assertTrue(crashEvents().get(0).contains("\"_eventName\":\"APP_LAUNCH_CRASH\"") && crashEvents().get(0).contains("\"device_type\":\"Android\""));

            // once the screen is gone no event is named; the crash still goes on
            splash.pause().stop().destroy();
            crash("bang");
            // The second crash still reaches the previous handler (two in total), but no new crash
            // event is logged, so the count stays at 1.
            assertEquals(2, CrashingApp.runtime.size());
            assertEquals(1, crashEvents().size());
        } finally {
            // Restores the JVM-wide default handler so that later tests in the same process don't
            // record into this list.
            Thread.setDefaultUncaughtExceptionHandler(CrashingApp.before);
        }
    }

    /**
     * Throwing on a new thread leaves the exception uncaught, so it goes to the default handler.
     * join returns only after that handler has run, because it runs on the dying thread.
     */
    private static void crash(String message) throws InterruptedException {
        Thread t = new Thread(() -> { throw new IllegalStateException(message); });
        t.start();
        t.join();
    }

    /**
     * Keeps only the messages under the App Events log tag that contain _CRASH, so it yields one
     * entry per crash event logged.
     */
    private static List<String> crashEvents() {
        return ShadowLog.getLogsForTag("FacebookSDK.AppEvents").stream().map(l -> l.msg).filter(m -> m.contains("_CRASH")).collect(Collectors.toList());
    }

    // ---- 62. old database ----

    @Test
    public void job62_oldDatabaseIsUpgradedAndReadBack() {
        // Builds onepulse.db in the old layout: a profiles table at schema version 2.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("onepulse.db"), null);
        old.execSQL("CREATE TABLE profiles (_id INTEGER PRIMARY KEY AUTOINCREMENT, firstname TEXT, lastname TEXT, uname TEXT, lskey TEXT,"
                + " uuid TEXT, uemail TEXT, pass TEXT, user_type TEXT, social_id TEXT, paypalemail TEXT, login_type TEXT)");
        // The member row with email and PayPal email is inserted first. The guest row that follows
        // carries only its key fields.
        old.execSQL("INSERT INTO profiles (uname, lskey, uuid, uemail, user_type, paypalemail) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[] {"amina", "ls-amina", "uuid-1", "amina@example.com", Profile.NONE_GUEST, "amina.pay@example.com"});
        old.execSQL("INSERT INTO profiles (lskey, uuid, user_type) VALUES (?, ?, ?)", new Object[] {"ls-guest", "uuid-2", Profile.GUEST});
        old.setVersion(2);
        old.close();

        // The static checks run on the raw file before any DatabaseService instance opens it. The
        // member's key, ls-amina, is expected.
        assertTrue(DatabaseService.hasUserDataFromOldApp(app));
        assertEquals("ls-amina", DatabaseService.getLskey(app));
        DatabaseService db = new DatabaseService(app);
        // isGuest returns a Boolean object, so it is compared with Boolean.FALSE.
        assertEquals(Boolean.FALSE, db.isGuest());
        Profile member = db.getCurrentProfile();
        assertEquals("amina", member.getUname());
        assertEquals("amina@example.com", member.getUemail());
        assertEquals("amina.pay@example.com", member.getPaypalEmail());
        db.close();
    }

    @Test
    public void job62_aRowWithoutAUserTypeIsReadToo() {
        // Opening and closing a DatabaseService creates the file in the current schema, whose
        // table is profile, not profiles.
        new DatabaseService(app).close(); // the current schema
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("onepulse.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The row has no user_type, yet it must still count as old user data and give up its key.
        db.execSQL("INSERT INTO profile (lskey, uuid) VALUES (?, ?)", new Object[] {"ls-old", "uuid-3"});
        db.close();

        assertTrue(DatabaseService.hasUserDataFromOldApp(app));
        assertEquals("ls-old", DatabaseService.getLskey(app));
    }

    // ---- helpers ----

    /** A seed user signed in on this device: region, base URL, access token, the user as the server has it. */
    private void signIn(String id) throws Exception {
        // Region and user are built from the server's JSON while the lock is held. The user is
        // wrapped as {"user": ...}, the shape UserFactory.create parses.
        synchronized (backend) {
            app.setRegion(RegionFactory.create(backend.region().toString()));
            app.setUser(UserFactory.create("{\"user\":" + backend.userJson(backend.user(id)) + "}"));
        }
        // Both the saved preference and the API's current URL are pointed at the local server.
        PreferencesHelper.saveBaseUrl(backend.api);
        OnePulseApi.setApiUrl(backend.api);
        // The token is "token-" plus the seed id, for example token-amina.
        PreferencesHelper.saveAccessToken("token-" + id);
    }

    /** A message as FCM hands it to the service; the notification it shows. */
    private Notification push(String dataToken, String text) {
        // Bundle keys as the service receives them: from, data_token (the pulse token) and
        // local_message (the notification text).
        Bundle message = new Bundle();
        message.putString("from", "1234567890");
        message.putString("data_token", dataToken);
        message.putString("local_message", text);
        // A fresh service is set up for each message and called directly, without any delivery by
        // FCM.
        Robolectric.setupService(OnePulseGcmListenerService.class).onMessageReceived(new RemoteMessage(message));
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // The last notification in the manager's list is taken as the one just posted.
        return shown.get(shown.size() - 1);
    }

    /** The device's network comes or goes, and says so as a device does (a sticky broadcast). */
    private void connected(boolean on) {
        // On means a connected Wi-Fi NetworkInfo. Off means no active network at all (null).
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendStickyBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // Idling the main looper lets the app's receivers run before this returns.
        shadowOf(getMainLooper()).idle();
    }

    private Object ably() {
        return ReflectionHelpers.getField(app, "ably");
    }

    /**
     * Holds the backend lock for the whole read, so it can't interleave with the server's request
     * threads.
     */
    private <T> T server(Function<Backend, T> read) {
        synchronized (backend) {
            return read.apply(backend);
        }
    }

    /**
     * Each poll takes the lock afresh through server, so the server threads can progress between
     * checks.
     */
    private void untilServer(Predicate<Backend> check) throws InterruptedException {
        until("server state", () -> server(check::test));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // Builds the activity named by the intent's component and drives it through setup to
        // resumed. The result is cast unchecked to whatever type the caller assigns.
        return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Returns the checked intent so that calls can chain into open or getParcelableExtra.
     */
    private static Intent assertScreen(Class<?> screen, Intent intent) {
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The next screen the app starts (the queue is app-wide), idling the main looper as time goes. */
    private Intent nextScreen() throws InterruptedException {
        // A one-element array lets the lambda hand back the intent it found.
        // getNextStartedActivity removes it from the queue, so successive calls return successive
        // screens.
        Intent[] next = new Intent[1];
        until("a screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void until(String what, BooleanSupplier check) throws InterruptedException {
        // Polls every 10 ms of real time for up to 10 s, and each failed check advances the main
        // looper by 100 ms. For example, a task posted 2 s ahead runs after about 20 polls,
        // roughly 200 ms of wall time.
        for (long end = System.currentTimeMillis() + 10_000; !check.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("no " + what + " within 10 s", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
