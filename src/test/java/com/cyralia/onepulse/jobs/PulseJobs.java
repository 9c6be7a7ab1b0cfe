package com.cyralia.onepulse.jobs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cyralia.onepulse.Answer;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.activity.PulseActivity;
import com.cyralia.onepulse.adapter.PulseFragmentsAdapter;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.model.PulseFeedItem;
import com.cyralia.onepulse.model.helper.UserFactory;
import com.cyralia.onepulse.standin.Backend;
import com.cyralia.onepulse.standin.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Pulse jobs' common part: the stand-in server, the seed user amina signed in (stored as after a
 * login), idling until a condition holds, opening a pulse, reading the screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PulseJobs {
    protected Backend backend;
    protected OnePulseApp app;

    @Before
    public void signIn() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger drives this device
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2)); // a device is up for a while: one-off clicks count
        backend = StandInServer.start(StandInServer.DEFAULT_PORT);
        app = (OnePulseApp) RuntimeEnvironment.getApplication();
        Backend.User u = backend.user("amina");
        String json;
        synchronized (backend) { json = "{\"user\":" + backend.userJson(u) + "}"; }
        PreferencesHelper.saveBaseUrl(backend.api);
        PreferencesHelper.saveAccessToken(u.token);
        OnePulseApi.setApiUrl(backend.api);
        app.setUser(UserFactory.create(json));
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** Idles the main looper in small steps until cond holds (10 s at most). */
    protected static void idleUntil(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /**
     * Opens a pulse as the app does once it has the enrol and the feed item (enrol, then the pulse);
     * questions before sequence from are left out (answered already), so a test starts at its card.
     */
    protected PulseActivity openPulse(String token, int from) {
        Answer<PulseEnrol> enrol = new Answer<>();
        OnePulseApi.enrolPulse("test", token, enrol, enrol);
        Answer<JSONObject> pulse = new Answer<>();
        OnePulseApi.getPulse("test", token, pulse, pulse);
        PulseEnrol e = enrol.get();
        e.getQuestions().removeIf(q -> q.getSequence() < from);
        PulseFeedItem item = new PulseFeedItem().parse(pulse.get().optJSONObject("pulse"));
        e.setPulseFeedItem(item);
        e.setPulseTitle(item.getTitle());
        Intent i = new PulseActivity.PulseIntentBuilder().setEnrol(e)
                .setShowPrequalifying(!e.getPreQualifyingQuestions().isEmpty()).build(app);
        PulseActivity a = Robolectric.buildActivity(PulseActivity.class, i).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return a;
    }

    /** The card on top of the pulse's stack. */
    protected static Fragment card(PulseActivity a) {
        return ((PulseFragmentsAdapter) a.mViewPager.getAdapter()).getItem(a.mViewPager.getCurrentItem());
    }

    /** Every visible text under v, in layout order. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
