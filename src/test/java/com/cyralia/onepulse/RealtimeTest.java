package com.cyralia.onepulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.cyralia.onepulse.activity.PulseActivity;
import com.cyralia.onepulse.activity.SectionsActivity;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.dialog.PulseReadyDialog;
import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.model.helper.UserFactory;
import com.cyralia.onepulse.standin.Backend;
import com.cyralia.onepulse.standin.StandInServer;
import com.cyralia.onepulse.view.IconTabLayout;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The screens' realtime updates (ably-java against the realtime stand-in), fed by the backend's own actions. */
@RunWith(RobolectricTestRunner.class)
public class RealtimeTest {
    private OnePulseApp app;
    private Backend backend;
    private Backend.User amina;

    @Before
    public void signIn() throws Exception {
        // The same fixed port is used by every test, so stop in signOut must run before the next
        // start.
        backend = StandInServer.start(StandInServer.DEFAULT_PORT);
        amina = backend.user("amina");
        app = (OnePulseApp) RuntimeEnvironment.getApplication();
        OnePulseApi.setApiUrl(backend.api);
        PreferencesHelper.saveAccessToken(amina.token);
        // The user JSON is wrapped under a "user" key, the shape UserFactory reads.
        app.setUser(UserFactory.create("{\"user\":" + backend.userJson(amina) + "}"));
    }

    @After
    public void signOut() throws Exception {
        app.disconnectAbly(); // the client closes before the service goes (or it would retry and check the internet)
        // The server must see the disconnect before it stops; otherwise the client would still be
        // connected when its service disappears.
        waitFor(() -> !StandInServer.realtime().connected());
        StandInServer.stop();
    }

    /** Runs the main looper in small steps (answers arrive from OkHttp/ably threads) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the looper's clock by 100 ms, then sleeps 10 ms of real time so
        // other threads can post their answers. The whole wait gives up after 15 real seconds.
        for (long end = System.currentTimeMillis() + 15_000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The sections screen continues a pulse by its token: it enrols and opens the pulse screen, whose intent this is. */
    private Intent continuePulse(String token) throws InterruptedException {
        Robolectric.buildActivity(SectionsActivity.class, SectionsActivity.createIntent(app, token)).setup();
        // A one-element array lets the lambda keep the intent it pops, since
        // getNextStartedActivity removes it from the queue.
        Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        return opened[0];
    }

    @Test
    public void aQueuedPulseGetsItsStartButtonWhenAnotherTakerFreesThePlace() throws Exception {
        Intent opened = continuePulse("p-live"); // queued: karim holds p-live's one place
        PulseEnrol enrol = opened.getParcelableExtra("pulse_enrol");
        assertEquals("queued", enrol.getQueueStatus());
        PulseActivity pulse = Robolectric.buildActivity(PulseActivity.class, opened).setup().get();
        View start = pulse.findViewById(R.id.pulse_next_layout);
        // Waiting for the presence channel first means the disabled check is made while the screen
        // is already subscribed, not before it has had a chance to hear anything.
        waitFor(() -> StandInServer.realtime().attached(enrol.getPresenceChannel()));
        assertFalse(start.isEnabled());

        // Here every change to the backend's data is made while holding its monitor.
        synchronized (backend) {
            backend.hide(backend.user("karim"), "p-live");
        }
        // Enabling comes only through the realtime message that karim's place was freed, since
        // nothing else in this test touches the screen.
        waitFor(start::isEnabled);
    }

    @Test
    public void aPulseScreenRelaunchedAfterARotationStaysOnThePulsesChannel() throws Exception {
        Intent opened = continuePulse("p-habits");
        PulseEnrol enrol = opened.getParcelableExtra("pulse_enrol");
        ActivityController<PulseActivity> rotated = Robolectric.buildActivity(PulseActivity.class, opened).setup();
        waitFor(() -> StandInServer.realtime().attached(enrol.getPresenceChannel()));
        rotated.recreate(); // the restored screen finishes and relaunches its intent
        assertTrue(rotated.get().isFinishing());
        rotated.pause(); // as on a device: it pauses, its relaunch shows, then it goes
        // The relaunch intent is taken from the app's started activities and shown before the old
        // screen is destroyed, the order in which a late detach from the old screen would matter.
        Robolectric.buildActivity(PulseActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        rotated.stop().destroy();
        // Runs the looper for a fixed 2 s with no exit condition, so a detach that the destroyed
        // screen might still send has time to land before the check.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(StandInServer.realtime().attached(enrol.getPresenceChannel()));
    }

    @Test
    public void enrollingOnAnotherChannelLeavesThePreviousOne() throws Exception {
        // Built without a pulse token, so the screen only subscribes to the user's own channel.
        Robolectric.buildActivity(SectionsActivity.class, SectionsActivity.createIntent(app)).setup();
        waitFor(() -> StandInServer.realtime().attached(app.getCurrentUser().getRealtimeChannel()));
        PulseEnrol first, second;
        synchronized (backend) {
            // Both enrolments are made on the backend directly, and each result is converted
            // through its string form into an org.json object that PulseEnrol can parse.
            first = new PulseEnrol().parse(new JSONObject(backend.enrol(amina, "p-habits").toString()));
            second = new PulseEnrol().parse(new JSONObject(backend.enrol(amina, "p-travel").toString()));
        }
        app.enrolPulse(first);
        long settled = System.currentTimeMillis() + 1000; // the client takes the ATTACHED a moment after the server sent it
        waitFor(() -> StandInServer.realtime().attached(first.getPresenceChannel()) && System.currentTimeMillis() > settled);
        app.enrolPulse(second);
        // Passes only once the second channel is attached and the first is no longer attached,
        // proving the switch left the old one.
        waitFor(() -> StandInServer.realtime().attached(second.getPresenceChannel())
                && !StandInServer.realtime().attached(first.getPresenceChannel()));
    }

    @Test
    public void theReadyDialogClosesAfterItsTimeWithTheAppInTheBackground() throws Exception {
        // the sections screen enrols in p-live (queued) and the pulse screen subscribes; the user is back on the sections
        ActivityController<SectionsActivity> sections = Robolectric.buildActivity(SectionsActivity.class, SectionsActivity.createIntent(app, "p-live")).setup();
        Intent[] opened = new Intent[1];
        waitFor(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        PulseEnrol enrol = opened[0].getParcelableExtra("pulse_enrol");
        // No pulse screen is built here, so the app is enrolled directly to subscribe to the
        // presence channel.
        app.enrolPulse(enrol);
        waitFor(() -> StandInServer.realtime().attached(enrol.getPresenceChannel()));

        synchronized (backend) {
            backend.hide(backend.user("karim"), "p-live");
        }
        FragmentManager fragments = sections.get().getFragmentManager();
        // Freeing karim's place makes the sections screen show its ready dialog under this tag.
        waitFor(() -> fragments.findFragmentByTag("ready_dialog") != null);
        sections.pause().saveInstanceState(new Bundle()).stop(); // the app goes to the background
        // Advances the looper by exactly the dialog's own timeout, so its timer fires while the
        // activity is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PulseReadyDialog.DIALOG_SHOW_TIMEOUT));
        assertNull(fragments.findFragmentByTag("ready_dialog"));
    }

    @Test
    public void aNewActivityMessageRaisesTheActivityTabsBadge() throws Exception {
        SectionsActivity sections = Robolectric.buildActivity(SectionsActivity.class, SectionsActivity.createIntent(app)).setup().get();
        IconTabLayout tabs = sections.findViewById(R.id.tabLayout);
        waitFor(() -> StandInServer.realtime().attached(app.getCurrentUser().getRealtimeChannel()));

        int unread;
        synchronized (backend) { // sofia sends amina a friend invite: a new activity message for her
            backend.join(backend.user("sofia"), amina.invite_code);
            // The unread count is read under the same lock, right after the join raised it.
            unread = amina.unread;
        }
        // The badge must not already show the new count; otherwise the following wait would pass
        // without any realtime message.
        assertNotEquals(unread, tabs.getUnViewedActivitiesCount());
        waitFor(() -> tabs.getUnViewedActivitiesCount() == unread);
    }
}
