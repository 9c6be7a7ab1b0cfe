/*
 * Runs the app from its launcher intent against a StandInServer backend and follows a fresh
 * install from its first screen through onboarding into the sections screen's pulse feed.
 * Start.launch opens a screen from an intent, and Start.nextScreen waits up to the given
 * milliseconds for the next started intent, so each step launches the intent the step before it
 * produced. Guests are counted in the backend's user map under its lock, once before enrolment and
 * once after.
 */
package com.cyralia.onepulse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.cyralia.onepulse.activity.ExplanationActivity;
import com.cyralia.onepulse.activity.SectionsActivity;
import com.cyralia.onepulse.adapter.PulsesFeedAdapter;
import com.cyralia.onepulse.model.PulseFeedItem;
import com.cyralia.onepulse.standin.Backend;
import com.cyralia.onepulse.standin.StandInServer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs after every test, including a failing one, so the server is stopped before the next
     * test starts another on the same default port.
     */
    @After
    public void stop() {
        StandInServer.stop();
    }

    @Test
    public void freshInstallOnboardsAGuestIntoThePulseFeed() throws Exception {
        Backend backend = StandInServer.start(StandInServer.DEFAULT_PORT);
        long guests = guests(backend);
        Start.launch(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID));
        Intent next = Start.nextScreen(5_000);
        assertEquals(ExplanationActivity.class.getName(), next.getComponent().getClassName());

        // "get started" turns the pages; on the last one it enrols a guest and opens the sections
        Activity onboarding = Start.launch(next);
        next = null;
        // While a press only turns a page, next stays null, so the loop ends at the first press
        // that starts a screen and allows at most three presses.
        for (int press = 0; press < 3 && next == null; press++) {
            onboarding.findViewById(R.id.onboarding_get_started).performClick();
            next = Start.nextScreen(3_000);
        }
        assertNotNull("no screen after the last page", next);
        assertEquals(SectionsActivity.class.getName(), next.getComponent().getClassName());
        // The last press must add exactly one guest user on the server.
        assertEquals(guests + 1, guests(backend));

        // the pulse tab lists the pulses a guest may take: the open ones outside groups
        RecyclerView feed = Start.launch(next).findViewById(R.id.rv);
        List<String> seeded = backend.pulses.values().stream().filter(p -> !p.closed && p.group == null)
                .map(p -> p.title).collect(Collectors.toList());
        // The feed fills after the screen opens, so the loop waits in turns of up to 100 ms each,
        // for at most ten seconds, until the adapter holds as many titles as were seeded.
        for (long end = System.currentTimeMillis() + 10_000; titles(feed).size() < seeded.size() && System.currentTimeMillis() < end; )
            Start.nextScreen(100);
        // Order counts here: the feed must list the titles in the order of the backend's pulse map
        // values.
        assertEquals(seeded, titles(feed));
    }

    private static long guests(Backend backend) {
        // The count is taken while holding the backend's monitor, the same lock under which the
        // tests read and change the server's state.
        synchronized (backend) {
            return backend.users.values().stream().filter(Backend.User::isGuest).count();
        }
    }

    private static List<String> titles(RecyclerView feed) {
        PulsesFeedAdapter adapter = (PulsesFeedAdapter) feed.getAdapter();
        // Before an adapter is set, the feed reads as an empty list, so the wait loop keeps
        // polling instead of failing on null.
        return adapter == null ? List.of() : adapter.getAllItems().stream().map(PulseFeedItem::getTitle).collect(Collectors.toList());
    }
}
