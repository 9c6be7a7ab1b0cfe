/*
 * Exercises the app's start-up, onboarding, sign-up, sign-in and session handling end to end under
 * Robolectric, against a local test server whose Backend state the tests both seed and inspect.
 * Each test starts from the stored region and base URL that setUp writes, sometimes adds a stored
 * user and access token, opens a screen with open(), acts on it through type, submit and click,
 * and then waits with nextScreen, answerAlert or untilServer. All three waits pump the main looper
 * through idleUntil until a real-time deadline passes. Every read or write of the Backend holds
 * its monitor. tearDown stops the server and puts back the default Facebook sign-in token, which
 * some tests change.
 */
package com.cyralia.onepulse.jobs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.cyralia.onepulse.BuildConfig;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.AddFriendActivity;
import com.cyralia.onepulse.activity.AppUpdateActivity;
import com.cyralia.onepulse.activity.ExplanationActivity;
import com.cyralia.onepulse.activity.ForgotPasswordActivity;
import com.cyralia.onepulse.activity.LoginActivity;
import com.cyralia.onepulse.activity.RegisterActivity;
import com.cyralia.onepulse.activity.SectionsActivity;
import com.cyralia.onepulse.activity.SelectUsernameActivity;
import com.cyralia.onepulse.activity.SplashActivity;
import com.cyralia.onepulse.activity.TermsConditionsDialogActivity;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.events.UpdateUserDetailsEvent;
import com.cyralia.onepulse.model.helper.RegionFactory;
import com.cyralia.onepulse.model.helper.UserFactory;
import com.cyralia.onepulse.standin.Backend;
import com.cyralia.onepulse.standin.StandInServer;
import com.crashlytics.android.Crashlytics;
import com.facebook.login.FacebookSignIn;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Start-up and jobs 1-10 (onboarding, sign-up, sign-in, session) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    /**
     * View ids for the login form in the order submit() uses them: index 0 is the e-mail field, 1
     * the password field and 2 the button it presses.
     */
    private static final int[] LOGIN = {R.id.login_email_edit, R.id.login_password_edit, R.id.login_login_button};
    /**
     * The same three-slot layout for the register form, so submit() works on either screen.
     */
    private static final int[] REGISTER = {R.id.register_email_edit, R.id.register_password_edit, R.id.register_register_button};
    /**
     * The server state returned by StandInServer.start in setUp; tests read and change it only
     * inside synchronized (backend).
     */
    private Backend backend;
    /**
     * The Robolectric application cast to the app's own class, which holds the current user and
     * the OkHttp client.
     */
    private OnePulseApp app;

    /** A new process on a device that got past the splash once: region and base URL stored. */
    @Before
    public void setUp() throws Exception {
        // Each test starts the server on the default port, and tearDown stops it, so setUp and
        // tearDown must stay paired.
        backend = StandInServer.start(StandInServer.DEFAULT_PORT);
        app = (OnePulseApp) RuntimeEnvironment.getApplication();
        // OnePulseApi is set through a static method, so its URL would carry over between tests in
        // one process; it is cleared before the new base URL is stored.
        OnePulseApi.setApiUrl(null);
        synchronized (backend) {
            // The region is read from the Backend under its lock and goes through toString into
            // RegionFactory, the same path a region answer from the splash would take.
            app.setRegion(RegionFactory.create(backend.region().toString()));
        }
        // A stored base URL is what lets the splash skip region selection, as on a device that has
        // already passed it once.
        PreferencesHelper.saveBaseUrl(backend.api);
    }

    @After
    public void tearDown() {
        // Stopping here frees the default port for the next test's setUp.
        StandInServer.stop();
        // job05 and job08_unknownFacebookIdentityOffersRegistration switch the sign-in to another
        // identity. This resets it, so the next test's Facebook login maps to the default seeded
        // account again.
        FacebookSignIn.token = "fb-token-amina";
    }

    // ---- start-up ----

    @Test
    public void startUp_storedUserIsCheckedAndOpensSections() throws Exception {
        // Only a stored user and token exist, so the splash has to check the token with the server
        // before it opens the sections screen.
        signedIn("amina");
        open(SplashActivity.createIntent(app));
        // assertScreen hands back the intent, and nextScreen consumes it, so later waits only see
        // screens started after this one.
        assertScreen(SectionsActivity.class, nextScreen());
        assertEquals("amina", app.getCurrentUser().getDisplayName(app));
        // then the device's details go to the account
        untilServer(b -> BuildConfig.VERSION_NAME.equals(b.user("amina").device.get("app_version")));
    }

    @Test
    public void startUp_appBelowMinAppVersionMustUpdate() throws Exception {
        // Lowers the installed app's version name to 0.9, which the test expects to be below the
        // server's minimum and so force an update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        signedIn("amina");
        open(SplashActivity.createIntent(app));
        AppUpdateActivity update = open(assertScreen(AppUpdateActivity.class, nextScreen()));
        // An invisible skip button is how the screen signals that the update is mandatory and not
        // optional.
        assertEquals(View.INVISIBLE, update.findViewById(R.id.btn_skip_for_now).getVisibility());
        click(update, R.id.btn_update);
        // The update button is expected to open the store listing as an ACTION_VIEW intent, not
        // another app screen.
        Intent store = nextScreen();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.cyralia.onepulse", store.getDataString());
    }

    @Test
    public void startUp_rejectedTokenForgetsTheUserAndOnboards() throws Exception {
        signedIn("amina");
        synchronized (backend) {
            // A revoked session makes the server reject the stored token when the splash checks
            // it.
            backend.sessions.get("token-amina").revoked = true;
        }
        open(SplashActivity.createIntent(app));
        assertScreen(ExplanationActivity.class, nextScreen());
        // A rejected token has to clear both the in-memory user and the stored token; otherwise
        // the next launch would try the same token again.
        assertNull(app.getCurrentUser());
        assertNull(PreferencesHelper.restoreAccessToken());
    }

    /** Reports name the user by its data token; the access token stays out of them. */
    @Test
    public void startUp_reportsLeaveTheAccessTokenOut() throws Exception {
        signedIn("amina");
        open(SplashActivity.createIntent(app));
        assertScreen(SectionsActivity.class, nextScreen());
        // Waits for both requests' hooks (the start's and the device update's) so the token check
        // below covers both of them.
        untilServer(b -> b.hooks.size() >= 2); // the start's and the device update's
        // Logging an exception writes a report file under crash-reports in the app's files
        // directory.
        Crashlytics.logException(new Throwable("a report"));
        String report = "";
        // Scans every report file and keeps the full text of the one that contains the logged
        // message. If none matches, report stays empty and the next assertion fails and prints
        // that empty text.
        for (File f : new File(app.getFilesDir(), "crash-reports").listFiles())
            if (Files.readString(f.toPath()).contains("a report")) report = Files.readString(f.toPath());
        // The report header must identify the user by the data token of the form "user-<id>",
        // followed by a space.
        assertTrue(report, report.startsWith("user=user-amina "));
        synchronized (backend) {
            // No server hook may carry the access token string, which is the counterpart of the
            // data-token check above.
            assertTrue(backend.hooks.toString(), backend.hooks.stream().noneMatch(h -> h.contains("token-amina")));
        }
    }

    /** The token holds but the user's fetch fails (its client gets no call out): 30 s on, the splash asks again. */
    @Test
    public void startUp_aFailedUserFetchIsTriedAgain() throws Exception {
        signedIn("amina");
        // Records each UpdateUserDetailsEvent outcome so the test can count fetch attempts and see
        // whether they succeeded.
        UserFetches fetches = new UserFetches();
        EventBus.getDefault().register(fetches);
        // Shutting down the OkHttp dispatcher's executor means calls made through this client
        // never run. The fetch then fails without reaching the server, while the token itself
        // stays valid.
        app.okHttpClient().dispatcher().executorService().shutdown();
        open(SplashActivity.createIntent(app));
        // Exactly one failed outcome must arrive before the clock is moved on, so the retry below
        // is counted on its own.
        until("the failed fetch", () -> fetches.outcomes.equals(List.of(false)));
        // Moving the looper clock on by 30 s fires the splash's delayed retry, and the list then
        // has to grow to two failures.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        until("a second fetch", () -> fetches.outcomes.equals(List.of(false, false)));
    }

    /** With no user the splash opens the onboarding and, once gone, fetches nothing more. */
    @Test
    public void startUp_aClosedSplashFetchesNoMore() throws Exception {
        // The controller is kept so the splash's lifecycle can be driven to destroy once it has
        // started onboarding.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, SplashActivity.createIntent(app)).setup();
        assertScreen(ExplanationActivity.class, nextScreen());
        // Taking the splash all the way to destroy is what should stop its pending retries.
        splash.pause().stop().destroy();
        // Clearing the prefs also removes the stored feature, so any later fetch that stores one
        // again can be detected below.
        PreferencesHelper.clearPrefs(); // the features with the rest
        // Runs 30 s of looper time first, enough for a scheduled retry to be due, then polls for 2
        // s of real time; no feature may reappear.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(idleUntil(2000, () -> PreferencesHelper.restoreFeature() != null));
    }

    /** Offline: a retry dialog; retrying once online goes on (no user yet: to the onboarding). */
    @Test
    public void startUp_offlineOffersRetry() throws Exception {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network is how the shadow reports being offline when the splash checks for
        // a connection.
        shadowOf(network).setActiveNetworkInfo(null);
        SplashActivity splash = open(SplashActivity.createIntent(app));
        // Idling while still offline lets the splash run its connection check and show the retry
        // dialog.
        shadowOf(getMainLooper()).idle();
        // Connectivity comes back before the retry is pressed, so that retry can succeed and move
        // on.
        shadowOf(network).setActiveNetworkInfo(online);
        // buttonOne on this dialog is the retry. With no stored user, going on leads to the
        // onboarding.
        assertEquals("Error: " + splash.getString(R.string.the_internet_connection_appears_to_be_offline), answerAlert(R.id.buttonOne));
        assertScreen(ExplanationActivity.class, nextScreen());
    }

    // ---- A. onboarding, sign-up, sign-in, session ----

    @Test
    public void job01_onboardingPager() throws Exception {
        ExplanationActivity intro = open(ExplanationActivity.createIntent(app));
        ViewPager pager = intro.findViewById(R.id.viewPager);
        // Two taps move the pager from its first page to index 2, where the skip label becomes the
        // start string.
        click(intro, R.id.onboarding_get_started);
        click(intro, R.id.onboarding_get_started);
        // Lets the pager's page change settle before its current item and texts are read.
        shadowOf(getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(intro.getResources().getStringArray(R.array.splash_titles)[2], text(intro, R.id.title));
        assertEquals(intro.getString(R.string.start), text(intro, R.id.skipBtnName));

        // only the last page offers the terms (in the browser) and registering
        View last = null;
        // Finds the pager child whose register button is visible, which is expected to be the last
        // page only. If none qualifies, last stays null and the click below throws.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).findViewById(R.id.welcome_register).getVisibility() == View.VISIBLE) last = pager.getChildAt(i);
        click(last.findViewById(R.id.terms_of_service));
        // The terms link opens the server root plus pages/terms as a browser intent.
        assertEquals(backend.root + "pages/terms", nextScreen().getDataString());
        click(last.findViewById(R.id.welcome_register));
        assertScreen(SelectUsernameActivity.class, nextScreen());
        click(intro, R.id.onboarding_sign_in);
        // Signing in from onboarding must flag the login screen to use the app token, through the
        // USE_APP_TOKEN extra.
        assertTrue(assertScreen(LoginActivity.class, nextScreen()).getBooleanExtra("USE_APP_TOKEN", false));
    }

    /** The guest's way in is StartTest's; here only the region service being down. */
    @Test
    public void job02_startAsGuest_regionServiceDown() throws Exception {
        ExplanationActivity intro = open(ExplanationActivity.createIntent(app));
        // The server is stopped after the intro has opened, so only the region request that
        // follows fails.
        StandInServer.stop();
        ((ViewPager) intro.findViewById(R.id.viewPager)).setCurrentItem(2);
        // On the last page, get started begins the guest path, and the guest path asks the region
        // service first.
        click(intro, R.id.onboarding_get_started);
        assertEquals("Error: " + intro.getString(R.string.region_service_failed), answerAlert(R.id.buttonOne));
    }

    @Test
    public void job03_chooseAUsername() throws Exception {
        SelectUsernameActivity choose = open(SelectUsernameActivity.createIntent(app));
        View create = choose.findViewById(R.id.username_create), taken = choose.findViewById(R.id.unavailableTextWarning);
        // A name the seeded data already uses; the warning has to appear and the create button has
        // to stay disabled.
        type(choose, R.id.username_edit, "Amina");
        until("taken", () -> taken.getVisibility() == View.VISIBLE);
        assertFalse(create.isEnabled());
        // The name has surrounding spaces; the extra asserted below is the trimmed name, so the
        // screen trims it before passing it on.
        type(choose, R.id.username_edit, " nadia ");
        until("available", create::isEnabled);
        assertEquals(View.INVISIBLE, taken.getVisibility());
        click(create);
        assertEquals("nadia", assertScreen(RegisterActivity.class, nextScreen()).getStringExtra(RegisterActivity.USERNAME));
        // Clearing the field must disable create again, even after an available name had enabled
        // it.
        type(choose, R.id.username_edit, "");
        assertFalse(create.isEnabled());
    }

    @Test
    public void job04_registerWithEmail() throws Exception {
        RegisterActivity register = open(RegisterActivity.createIntent(app, "nadia"));
        // Submitting a valid form only asks for consent; registration itself waits for
        // agreeToTerms.
        submit(register, "nadia@example.com", "nadia-pass", REGISTER);
        agreeToTerms(register);
        assertScreen(SectionsActivity.class, nextScreen());
        assertEquals("nadia", app.getCurrentUser().getDisplayName(app));
        // Checks the stored record on the server: e-mail, non-guest status and a device entry sent
        // after sign-up.
        untilServer(b -> b.users.values().stream().anyMatch(u -> u.username.equals("nadia")
                && u.email.equals("nadia@example.com") && !u.isGuest() && u.device.containsKey("app_version")));
    }

    /** Checks in order, then the server's field errors (422) in one dialog. */
    @Test
    public void job04_registerChecks() throws Exception {
        RegisterActivity register = open(RegisterActivity.createIntent(app, "nadia"));
        // One case per check, in the order the screen applies them: blank e-mail, malformed
        // e-mail, empty password, then a 7-character password against the minimum of 8.
        String[][] cases = {{" ", "nadia-pass", register.getString(R.string.please_enter_email)},
                {"nadia@", "nadia-pass", register.getString(R.string.email_is_invalid)},
                {"nadia@example.com", "", register.getString(R.string.please_enter_your_password)},
                {"nadia@example.com", "seven 7", register.getString(R.string.password_is_too_short_minimum_is_characters, 8)}};
        // Each case is submitted and its dialog dismissed before the next one, so answerAlert
        // always reads the newest dialog.
        for (String[] c : cases) {
            submit(register, c[0], c[1], REGISTER);
            assertEquals("Error: " + c[2], answerAlert(R.id.buttonOne));
        }
        // An address the server already holds passes every local check and gets a 422 after
        // consent.
        submit(register, "amina@example.com", "nadia-pass", REGISTER);
        agreeToTerms(register);
        // For a 422 the dialog title is the server's message, and the body lists each field's
        // errors.
        assertEquals("The given data was invalid.: Email:\nhas already been taken", answerAlert(R.id.buttonOne));
    }

    /** A guest (from its welcome tab) registering with Facebook becomes a member, keeping its account. */
    @Test
    public void job05_registerWithFacebook() throws Exception {
        // The guest's data token identifies its record on the server, which must be the same
        // record after it registers.
        String guest = storedGuest();
        // Switches Facebook sign-in to an identity that no seeded account has.
        FacebookSignIn.token = "fb-token-yacine";
        RegisterActivity register = open(RegisterActivity.createIntent(app, "yacine"));
        click(register, R.id.register_with_facebook);
        agreeToTerms(register);
        assertScreen(SectionsActivity.class, nextScreen());
        // The guest record gains the Facebook id and the chosen name and stops being a guest, so
        // no new account is made.
        untilServer(b -> b.users.get(guest).fb_id.equals("fb-1002") && b.users.get(guest).username.equals("yacine")
                && !b.users.get(guest).isGuest());
    }

    @Test
    public void job06_termsAndPrivacyConsent() throws Exception {
        RegisterActivity register = open(RegisterActivity.createIntent(app, "nadia"));
        // Facebook registration also has to ask for consent first.
        click(register, R.id.register_with_facebook);
        Intent consent = assertScreen(TermsConditionsDialogActivity.class, nextScreen());
        TermsConditionsDialogActivity terms = open(consent);
        Spanned message = (Spanned) ((TextView) terms.findViewById(R.id.txt_message)).getText();
        URLSpan[] links = message.getSpans(0, message.length(), URLSpan.class);
        // The message's first two URL spans must point to the terms and privacy pages on the
        // server root.
        assertEquals(backend.root + "pages/terms", links[0].getURL());
        assertEquals(backend.root + "pages/privacy", links[1].getURL());
        // Back is ignored, so the only way out is one of the two buttons.
        terms.onBackPressed();
        assertFalse(terms.isFinishing());
        click(terms, R.id.btn_disagree);
        assertTrue(terms.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(terms).getResultCode());
        // rejected: sign-up stops silently
        shadowOf(register).receiveResult(consent, Activity.RESULT_CANCELED, null);
        // Nothing may start within 1 s after a refusal: no error screen and no sign-up.
        assertNull(nextScreen(1000));

        // The same consent intent is opened again to check the agree path on a fresh instance.
        TermsConditionsDialogActivity again = open(consent);
        click(again, R.id.btn_agree);
        // Agreeing returns 44, which agreeToTerms and the other tests feed back as the agreement
        // result.
        assertEquals(44, shadowOf(again).getResultCode());
    }

    /** Recreated (turned) while the terms show: agreeing then starts nothing, and registering again goes through. */
    @Test
    public void job06_termsAgreedAfterTheFormWasRecreated() throws Exception {
        // The controller keeps a handle so the form can be recreated while consent is pending.
        ActivityController<RegisterActivity> form = Robolectric.buildActivity(RegisterActivity.class, RegisterActivity.createIntent(app, "nadia")).setup();
        submit(form.get(), "nadia@example.com", "nadia-pass", REGISTER);
        Intent consent = assertScreen(TermsConditionsDialogActivity.class, nextScreen());
        // recreate() returns a new instance, which gets the agreement below.
        RegisterActivity again = form.recreate().get();
        // The new instance receives agreement for a submission it never made, and it has to start
        // nothing.
        shadowOf(again).receiveResult(consent, 44, null);
        assertNull(nextScreen(1000));
        // A fresh submission from the recreated form has to go through the usual consent path.
        submit(again, "nadia@example.com", "nadia-pass", REGISTER);
        agreeToTerms(again);
        assertScreen(SectionsActivity.class, nextScreen());
    }

    @Test
    public void job07_logInWithEmail() throws Exception {
        // This entry point sets the app-token flag, the same one the onboarding sign-in passes.
        LoginActivity login = open(LoginActivity.createIntentWithUsingAppToken(app));
        submit(login, "amina@example.com", "amina-pass", LOGIN);
        assertScreen(SectionsActivity.class, nextScreen());
        assertEquals("user-amina", app.getCurrentUser().getDataToken());
        synchronized (backend) {
            // The stored access token must be the key of a server session owned by the signed-in
            // account.
            assertEquals(backend.user("amina"), backend.sessions.get(PreferencesHelper.restoreAccessToken()).user);
        }
    }

    /** Checks in order (no e-mail format check), then wrong credentials: the server's message alone. */
    @Test
    public void job07_logInChecks() throws Exception {
        LoginActivity login = open(LoginActivity.createIntent(app));
        // The first field takes a plain username here, so there is no e-mail format case.
        // "1234567" is 7 characters, one short of the minimum. The last case reaches the server,
        // and its message is shown alone.
        String[][] cases = {{" ", "amina-pass", login.getString(R.string.please_enter_email)},
                {"amina", "", login.getString(R.string.please_enter_your_password)},
                {"amina", "1234567", login.getString(R.string.password_is_too_short_minimum_is_characters, 8)},
                {"amina", "amina-wrong", "These credentials do not match our records."}};
        for (String[] c : cases) {
            submit(login, c[0], c[1], LOGIN);
            assertEquals("Error: " + c[2], answerAlert(R.id.buttonOne));
        }
    }

    /** A guest signing in from its welcome tab sends its own token along, and that guest session ends. */
    @Test
    public void job07_guestLogsInToItsAccount() throws Exception {
        storedGuest();
        // The guest's token is kept so its session can be checked once the login has replaced it.
        String guestToken = PreferencesHelper.restoreAccessToken();
        LoginActivity login = open(LoginActivity.createIntent(app));
        // A username, not an e-mail, in the first field; the login accepts either.
        submit(login, "karim", "karim-pass", LOGIN);
        assertScreen(SectionsActivity.class, nextScreen());
        assertEquals("user-karim", app.getCurrentUser().getDataToken());
        synchronized (backend) {
            // Signing in from a guest session must revoke that guest session on the server.
            assertTrue(backend.sessions.get(guestToken).revoked);
        }
    }

    @Test
    public void job08_logInWithFacebook() throws Exception {
        LoginActivity login = open(LoginActivity.createIntent(app));
        // With the default token from tearDown, Facebook login maps to the seeded account.
        click(login, R.id.login_with_facebook);
        assertScreen(SectionsActivity.class, nextScreen());
        assertEquals("user-amina", app.getCurrentUser().getDataToken());
    }

    /** 412: no account uses this Facebook identity; "register now" goes to choosing a username. */
    @Test
    public void job08_unknownFacebookIdentityOffersRegistration() throws Exception {
        FacebookSignIn.token = "fb-token-yacine";
        LoginActivity login = open(LoginActivity.createIntent(app));
        click(login, R.id.login_with_facebook);
        // buttonTwo is the dialog's second action, which leads to choosing a username.
        assertEquals("Error: " + login.getString(R.string.facebook_login_error), answerAlert(R.id.buttonTwo));
        assertScreen(SelectUsernameActivity.class, nextScreen());
    }

    @Test
    public void job09_forgotPassword() throws Exception {
        LoginActivity login = open(LoginActivity.createIntent(app));
        click(login, R.id.login_forgot_password);
        ForgotPasswordActivity forgot = open(assertScreen(ForgotPasswordActivity.class, nextScreen()));
        type(forgot, R.id.forgot_email_edit, "amina@example.com");
        click(forgot, R.id.forgot_send_button);
        // After a successful send, the dialog title is the forgot-password string and the body is
        // the server's message.
        assertEquals(forgot.getString(R.string.forgot_password) + ": We have e-mailed your password reset link.", answerAlert(R.id.buttonOne));
        // The screen closes after success but not after an error, as job09_forgotPasswordChecks
        // asserts.
        assertTrue(forgot.isFinishing());
        synchronized (backend) {
            assertTrue(backend.passwordResets.containsKey("amina@example.com"));
        }
    }

    /** An empty address is asked for; an unknown one gets the server's field error (422). */
    @Test
    public void job09_forgotPasswordChecks() throws Exception {
        ForgotPasswordActivity forgot = open(ForgotPasswordActivity.createIntent(app));
        // Pressing send with an empty field is caught locally, before any request.
        click(forgot, R.id.forgot_send_button);
        assertEquals("Error: " + forgot.getString(R.string.please_enter_email), answerAlert(R.id.buttonOne));
        type(forgot, R.id.forgot_email_edit, "nobody@example.com");
        click(forgot, R.id.forgot_send_button);
        // The unknown address reaches the server, and the 422 comes back formatted like the
        // register errors.
        assertEquals("The given data was invalid.: Email:\nWe can't find a user with that e-mail address.", answerAlert(R.id.buttonOne));
        assertFalse(forgot.isFinishing());
    }

    /** 403: the server's message, and OK signs out to the onboarding with a cleared task. */
    @Test
    public void job10_invalidSessionForcesLogout() throws Exception {
        signedIn("amina");
        synchronized (backend) {
            // Revoking the stored session makes the server answer 403 to the next authorised
            // request.
            backend.sessions.get("token-amina").revoked = true;
        }
        AddFriendActivity screen = open(AddFriendActivity.createIntent(app));
        type(screen, R.id.add_friend_code_edit, "SOFIA5");
        click(screen, R.id.add_friend_send_button);
        assertEquals("Error: Your session is no longer valid. Please sign in again.", answerAlert(R.id.buttonOne));
        Intent next = assertScreen(ExplanationActivity.class, nextScreen());
        // The flags must be exactly clear-task and new-task, so no earlier screen is left in the
        // back stack.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertNull(app.getCurrentUser());
        assertNull(PreferencesHelper.restoreAccessToken());
    }

    /** 428: the token is renewed and stored (a general error asks to try again), and the retry goes through. */
    @Test
    public void job10_expiredSessionIsRenewed() throws Exception {
        signedIn("amina");
        synchronized (backend) {
            // An expiry of 0 marks the session as expired, which makes the server answer 428 and
            // not 403.
            backend.sessions.get("token-amina").expires = 0;
        }
        AddFriendActivity screen = open(AddFriendActivity.createIntent(app));
        type(screen, R.id.add_friend_code_edit, "SOFIA5");
        click(screen, R.id.add_friend_send_button);
        // The refresh shows a general error with an empty message, asking the user to try again.
        assertEquals("Error: ", answerAlert(R.id.buttonOne));
        // By the time the dialog is dismissed, the renewed token has already been stored.
        String renewed = PreferencesHelper.restoreAccessToken();
        synchronized (backend) {
            // Renewal revokes the old session and opens a new one for the same user.
            assertTrue(backend.sessions.get("token-amina").revoked);
            assertEquals(backend.user("amina"), backend.sessions.get(renewed).user);
        }
        // The second tap uses the renewed token and has to succeed, which closes the screen.
        click(screen, R.id.add_friend_send_button);
        until("invite sent", screen::isFinishing);
        untilServer(b -> b.invites.stream().anyMatch(i -> i.from == b.user("amina") && i.to == b.user("sofia")));
    }

    /** SectionsActivity's requests meet the 428 at once, one more later: each refresh gets the one renewed token; the user stays signed in. */
    @Test
    public void job10_parallelRequestsShareTheRenewal() throws Exception {
        // The user comes from the server's full JSON, not the minimal one signedIn builds, so the
        // sections screen has what its requests need.
        PreferencesHelper.saveAccessToken("token-amina");
        synchronized (backend) {
            app.setUser(UserFactory.create("{\"user\":" + backend.userJson(backend.user("amina")) + "}"));
            backend.sessions.get("token-amina").expires = 0;
        }
        // Opening the sections screen directly sends several requests at once, and all of them
        // meet the 428.
        SectionsActivity screen = open(new Intent(app, SectionsActivity.class));
        until("the renewed token", () -> !"token-amina".equals(PreferencesHelper.restoreAccessToken()));
        // A check that never holds makes this simply pump the looper for 2 s of real time, so the
        // other refreshes can finish.
        idleUntil(2000, () -> false); // the other requests' refreshes
        String renewed = PreferencesHelper.restoreAccessToken();
        // Counts the dialogs so far, so the late refresh's dialog can be told apart from them.
        int refreshes = ShadowDialog.getShownDialogs().size();
        // Simulates a 428 that is handled after the renewal was stored. Its refresh is sent with
        // the renewed token and must not replace it.
        screen.showErrorDialogForTokenExpiredException("late"); // a 428 met once the renewal is stored: sent with it
        until("the late refresh's answer", () -> ShadowDialog.getShownDialogs().size() > refreshes);
        List<String> shown = new ArrayList<>();
        // Collects every dialog's "title: message" text to check that each refresh ended with a
        // general error.
        for (Dialog d : ShadowDialog.getShownDialogs()) shown.add(((TextView) d.findViewById(R.id.title)).getText() + ": " + ((TextView) d.findViewById(R.id.message)).getText());
        assertTrue(shown.toString(), shown.size() > 2 && shown.stream().allMatch("Error: "::equals)); // each refresh: try again
        // The stored token is still the first renewal, so the late refresh did not rotate it.
        assertEquals(renewed, PreferencesHelper.restoreAccessToken());
        synchronized (backend) {
            assertFalse(backend.sessions.get(renewed).revoked);
            assertEquals(backend.user("amina"), backend.sessions.get(renewed).user);
        }
        assertEquals("amina", app.getCurrentUser().getDisplayName(app));
        // A timeout of 0 checks only briefly for a started screen; none may exist, so the user
        // stayed signed in.
        assertNull(nextScreen(0));
    }

    /** A forced sign-out that arrives once the screen is closing shows no dialog on it. */
    @Test
    public void job10_noLogoutDialogOnAClosingScreen() throws Exception {
        LoginActivity screen = open(LoginActivity.createIntent(app));
        // Finishing first means the 403 below arrives while the screen is already closing.
        screen.finish();
        // A hand-built 403 body in the server's error format, handed straight to the screen's
        // error handling.
        byte[] body = "{\"status_code\":403,\"message\":\"Your session is no longer valid.\"}".getBytes();
        screen.errorDefaultActions(new ServerError(new NetworkResponse(403, body, Collections.emptyMap(), false)));
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Failures with no answer: an unknown host reads as offline, a timeout has its own message. */
    @Test
    public void job10_offlineAndTimeout() throws Exception {
        LoginActivity screen = open(LoginActivity.createIntent(app));
        // UnknownHostException wrapped in NoConnectionError has to read as the offline message.
        screen.errorDefaultActions(new NoConnectionError(new UnknownHostException("api")));
        assertEquals("Error: " + screen.getString(R.string.the_internet_connection_appears_to_be_offline), answerAlert(R.id.buttonOne));
        // A TimeoutError gets its own message, not the offline one.
        screen.errorDefaultActions(new TimeoutError());
        assertEquals("Error: " + screen.getString(R.string.request_timeout_error), answerAlert(R.id.buttonOne));
    }

    // ---- helpers ----

    /** Hears how the app's user fetches end. */
    public static class UserFetches {
        /**
         * A thread-safe list, because EventBus's default mode delivers on the posting thread,
         * while until() reads it on the test thread.
         */
        final List<Boolean> outcomes = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(UpdateUserDetailsEvent event) {
            // Adds one entry per finished fetch: true on success and false on failure.
            outcomes.add(event.isUserGettingSucceed());
        }
    }

    /** The app as a signed-in seed user left it. */
    private void signedIn(String id) throws Exception {
        // Minimal user JSON: for id "x" the data token is "user-x" and the status is Member. The
        // token "token-x" below must match a session key on the server.
        app.setUser(UserFactory.create("{'user':{'data_token':'user-" + id + "','data':{'status':{'value':'Member'}}}}"));
        PreferencesHelper.saveAccessToken("token-" + id);
    }

    /** The app as onboarding left a guest; its data token. */
    private String storedGuest() throws Exception {
        JsonObject guest;
        synchronized (backend) {
            // The server makes the guest account under its lock; the JSON includes the access
            // token read below.
            guest = backend.guest();
        }
        app.setUser(UserFactory.create(guest.toString()));
        // Stores the guest's own access token, which the sign-in tests later expect to be sent
        // along or revoked.
        PreferencesHelper.saveAccessToken(guest.get("access_token").getAsString());
        return app.getCurrentUser().getDataToken();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's explicit component, so every intent passed here must
        // name one. The caller's T must match it, or the cast fails at the call site.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, so the returned screen is visible and ready for
        // clicks.
        return (T) Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent assertScreen(Class<?> screen, Intent intent) {
        // A null intent is compared as null, so a missing screen fails with both names shown and
        // not with a NullPointerException.
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    private static void type(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    /** Types an e-mail and a password into a form and presses its button. */
    private static void submit(Activity screen, String email, String password, int[] form) {
        // The two fields are filled before the press, so the screen's checks see both values.
        type(screen, form[0], email);
        type(screen, form[1], password);
        click(screen, form[2]);
    }

    /** A tap; ButterKnife's click listeners take one tap per pass of the main loop. */
    private static void click(View view) {
        // performClick only queues work posted to the main looper; idling right after runs it
        // before the next tap.
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void click(Activity screen, int id) {
        click(screen.findViewById(id));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, its clock following real time, until check holds; false after millis. */
    private static boolean idleUntil(long millis, BooleanSupplier check) throws InterruptedException {
        // Checks first, so a check that already holds returns true without pumping. Otherwise each
        // pass runs the tasks due in the next 50 ms of looper time, then sleeps 10 ms of real time
        // so server threads can answer.
        for (long end = System.currentTimeMillis() + millis; !check.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return true;
    }

    private static void until(String what, BooleanSupplier check) throws InterruptedException {
        // 10 s of real time is the shared deadline, and the failure message names what never
        // happened.
        assertTrue("no " + what + " within 10 s", idleUntil(10_000, check));
    }

    private void untilServer(Predicate<Backend> check) throws InterruptedException {
        // The Backend lock is held only while the predicate runs, not while the looper is pumped.
        until("server state", () -> {
            synchronized (backend) {
                return check.test(backend);
            }
        });
    }

    /** The next screen the app starts within millis, or null. */
    private Intent nextScreen(long millis) throws InterruptedException {
        // A one-slot array lets the lambda keep the intent it found. getNextStartedActivity
        // removes each intent it returns, so every intent is seen once.
        Intent[] next = new Intent[1];
        idleUntil(millis, () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private Intent nextScreen() throws InterruptedException {
        // The default wait for a screen is the same 10 s as until().
        return nextScreen(10_000);
    }

    /** Accepting the terms the register screen asked for. */
    private void agreeToTerms(RegisterActivity register) throws InterruptedException {
        // Consumes the consent intent the register screen started, then reports agreement with the
        // result code 44 that the agree button returns.
        shadowOf(register).receiveResult(assertScreen(TermsConditionsDialogActivity.class, nextScreen()), 44, null);
    }

    /** Waits for the app's message dialog, presses one of its buttons and tells "title: message". */
    private static String answerAlert(int button) throws InterruptedException {
        // Waits for a showing dialog that has buttonOne, which is how the app's own message layout
        // is recognised.
        until("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.buttonOne) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Read before the button is pressed, while the dialog is still showing.
        String said = ((TextView) dialog.findViewById(R.id.title)).getText() + ": " + ((TextView) dialog.findViewById(R.id.message)).getText();
        // The click also idles the looper, so whatever the button triggers has run by the time
        // this returns.
        click(dialog.findViewById(button));
        return said;
    }
}
