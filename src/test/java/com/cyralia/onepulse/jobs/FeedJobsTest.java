/*
 * Exercises the pulse feed on SectionsActivity: ordering with push-delivered pulses on top, the
 * empty view, pages of 10, pull-to-refresh and endless scroll. It also covers reloads after a
 * pulse or an UpdateFeed event, swipe-to-dismiss, and opening an open or closed pulse. openFeed
 * builds the activity through its full lifecycle and stores the controller, activity and
 * RecyclerView in fields the helpers read. Most assertions compare tokens(), the adapter's data
 * tokens, with serverFeed(), the same user's feed asked of the backend directly. Backend writes
 * and reads go under synchronized(backend).
 */
package com.cyralia.onepulse.jobs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyralia.onepulse.Answer;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.PulseActivity;
import com.cyralia.onepulse.activity.SectionsActivity;
import com.cyralia.onepulse.adapter.PulsesFeedAdapter;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.events.UpdateFeed;
import com.cyralia.onepulse.fragment.ActivitiesFeedFragment;
import com.cyralia.onepulse.model.PulseFeedItem;
import com.cyralia.onepulse.model.PushPulsesManager;
import com.cyralia.onepulse.standin.Backend;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class FeedJobsTest extends PulseJobs {
    /**
     * Set by openFeed and null until it runs; a test that builds its own activity (the empty-feed
     * case) leaves screen and rv unset.
     */
    private ActivityController<SectionsActivity> screen;
    private SectionsActivity a;
    private RecyclerView rv;

    private void openFeed() {
        screen = Robolectric.buildActivity(SectionsActivity.class).setup();
        a = screen.get();
        rv = a.findViewById(R.id.rv);
        // More than one item is awaited because adapter position 0 is the top space, not a pulse
        // card.
        idleUntil("the feed", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 1);
    }

    private List<String> tokens() {
        List<String> out = new ArrayList<>();
        // Assumes the adapter is a PulsesFeedAdapter; the list includes pushed items the server
        // feed lacks.
        for (PulseFeedItem i : ((PulsesFeedAdapter) rv.getAdapter()).getAllItems()) out.add(i.getDataToken());
        return out;
    }

    private List<String> serverFeed() {
        List<String> out = new ArrayList<>();
        synchronized (backend) {
            // Asks for page 1 with 100 entries in a single call, so the result is compared against
            // every page the app has loaded so far.
            backend.feed(backend.user("amina"), 1, 100).getAsJsonArray("pulses").forEach(p -> out.add(p.getAsJsonObject().get("data_token").getAsString()));
        }
        return out;
    }

    /** A finger from (x0,y0) to (x1,y1) on v, in a few moves. */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        // All events share the down time t. The ten moves are 20 ms apart and interpolate
        // linearly: dragging y from 50 to 1000, move 5 sits at 50 + 950*5/10 = 525. The up comes
        // at t+400.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x1, y1, 0));
        // Half a second of looper time lets delayed posts and touch-driven animations run before
        // the caller checks anything.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void job11_browseTheFeedWithPushedPulsesOnTop() {
        PushPulsesManager.addToken("p-closed"); // came by push, not in the feed
        openFeed();
        List<String> expected = serverFeed();
        // The pushed token is expected ahead of the whole server feed, not merged into it.
        expected.add(0, "p-closed");
        idleUntil("the pushed pulse on top", () -> tokens().equals(expected));
        idleUntil("its card on screen", () -> texts(rv).contains("Last month's poll"));
        // Position 1 is the first real card, since position 0 is the top space.
        View card = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("[Panel team, Last month's poll]", texts(card).toString()); // brand header, title
        assertEquals(View.INVISIBLE, card.findViewById(R.id.rewardBadge).getVisibility()); // not rewarded
    }

    @Test
    public void job11_pushedPulseComingAfterTheCardsGoesInBelowTheTopSpace() {
        openFeed();
        idleUntil("the cards laid out", () -> rv.findViewHolderForAdapterPosition(1) != null);
        RecyclerView.ViewHolder space = rv.findViewHolderForAdapterPosition(0);
        Answer<JSONObject> pushed = new Answer<>();
        // The same Answer serves as both the success and the error listener; its value is then
        // read with get().
        OnePulseApi.getPulse("test", "p-closed", pushed, pushed);
        List<PulseFeedItem> items = new ArrayList<>();
        items.add(new PulseFeedItem().parse(pushed.get().optJSONObject("pulse")));
        ((PulsesFeedAdapter) rv.getAdapter()).addItemsToBegin(items); // as the feed does once a pushed pulse has come
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The same holder object must still sit at position 0, which shows the pushed items went
        // in at position 1 and the space was not rebound.
        assertSame(space, rv.findViewHolderForAdapterPosition(0)); // the top space stays where it is
        assertTrue(texts(rv.findViewHolderForAdapterPosition(1).itemView).contains("Last month's poll"));
    }

    @Test
    public void job11_emptyFeedShowsTheEmptyView() {
        // Every pulse is hidden from the user, so the feed is empty. openFeed is not used because
        // it waits for more than one item.
        synchronized (backend) { backend.user("amina").hidden.addAll(backend.pulses.keySet()); }
        a = Robolectric.buildActivity(SectionsActivity.class).setup().get();
        View empty = a.findViewById(R.id.emptyView);
        idleUntil("the empty view", () -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void job11_pullToRefreshAndEndlessScroll() throws Exception {
        synchronized (backend) {
            // Five extra pulses make the feed longer than one page of 10, which the next
            // assertions rely on.
            for (int i = 1; i <= 5; i++) {
                Backend.Pulse p = new Backend.Pulse();
                p.token = "p-more" + i;
                p.title = "More " + i;
                backend.pulses.put(p.token, p);
            }
        }
        openFeed();
        assertEquals(serverFeed().subList(0, 10), tokens()); // pages of 10
        // A far scroll reaches the end of the list and triggers the load of page 2.
        rv.scrollBy(0, 100_000);
        idleUntil("page 2", () -> tokens().equals(serverFeed()));

        // p-travel is hidden before the refresh. After it, exactly 10 tokens are expected, because
        // a refresh reloads only the first page.
        synchronized (backend) { backend.user("amina").hidden.add("p-travel"); }
        rv.scrollToPosition(0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        SwipeRefreshLayout refresh = a.findViewById(R.id.srPulseFeed);
        // A 950-pixel downward drag near the top of the refresh layout starts the spinner.
        drag(refresh, 100, 50, 100, 1000);
        assertTrue(refresh.isRefreshing());
        // the spinner calls its listener at the end of a view animation, which needs drawn frames
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // Reads the private field mListener by reflection; a rename inside SwipeRefreshLayout
        // would break this test.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        idleUntil("the refreshed feed", () -> !tokens().contains("p-travel") && tokens().size() == 10);
        rv.scrollBy(0, 100_000);
        idleUntil("page 2 of the refreshed feed", () -> tokens().equals(serverFeed()));
    }

    @Test
    public void job11_feedReloadsAfterAPulseAndOnARealtimeUpdate() {
        openFeed();
        RecyclerView.Adapter<?> first = rv.getAdapter();
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cardView).performClick();
        idleUntil("the pulse screen", () -> shadowOf(app).getNextStartedActivity() != null);
        // Pause, stop, restart and resume replay coming back from the pulse screen; a reload
        // installs a new adapter, detected by identity.
        screen.pause().stop().restart().resume(); // back from the pulse
        idleUntil("the reload", () -> rv.getAdapter() != first && tokens().equals(serverFeed()));
        RecyclerView.Adapter<?> second = rv.getAdapter();
        // An UpdateFeed posted on the default EventBus must also replace the adapter and match the
        // server again.
        EventBus.getDefault().post(new UpdateFeed(0));
        idleUntil("the update", () -> rv.getAdapter() != second && tokens().equals(serverFeed()));
    }

    @Test
    public void job11_feedReloadsAfterAPauseCutItsParseShort() {
        openFeed();
        // Waits for the activities feed fragment's own list first, so the parse held next is the
        // one the UpdateFeed starts.
        View activities = a.getFragmentManager().getFragments().stream().filter(f -> f instanceof ActivitiesFeedFragment).findFirst().get().getView();
        idleUntil("the activity feed", () -> ((RecyclerView) activities.findViewById(R.id.recyclerView)).getAdapter() != null);
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add); // the next parse stays running
        EventBus.getDefault().post(new UpdateFeed(0));
        idleUntil("the parse", () -> !held.isEmpty());
        // The default executor is restored so the reload after resume runs normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        screen.pause().resume(); // cancels it
        synchronized (backend) { backend.user("amina").hidden.add("p-travel"); }
        // Even with the earlier parse cancelled, a new UpdateFeed must still reload and drop the
        // now hidden p-travel.
        EventBus.getDefault().post(new UpdateFeed(0));
        idleUntil("the reload", () -> !tokens().contains("p-travel"));
    }

    @Test
    public void job12_dismissAPulse() {
        openFeed();
        View card = rv.findViewHolderForAdapterPosition(1).itemView;
        // A horizontal swipe from x 20 to the right edge, 50 pixels below the first card's top,
        // dismisses that card.
        drag(rv, 20, card.getTop() + 50, rv.getWidth() - 5, card.getTop() + 50);
        idleUntil("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.success_deleting), ShadowToast.getTextOfLatestToast());
        assertEquals(serverFeed(), tokens());
        // The first card is p-habits; dismissing it adds it to the user's hidden set on the
        // backend.
        synchronized (backend) { assertTrue(backend.user("amina").hidden.contains("p-habits")); }
    }

    @Test
    public void job12_dismissFailsThenTheFeedReloads() {
        openFeed();
        RecyclerView.Adapter<?> before = rv.getAdapter();
        synchronized (backend) { backend.pulses.remove("p-habits"); } // withdrawn meanwhile: 400
        View card = rv.findViewHolderForAdapterPosition(1).itemView;
        drag(rv, 20, card.getTop() + 50, rv.getWidth() - 5, card.getTop() + 50);
        // A new adapter marks the reload after the failed dismiss, and the error toast is shown.
        idleUntil("the reload", () -> rv.getAdapter() != before);
        assertEquals(a.getString(R.string.error_during_deleting), ShadowToast.getTextOfLatestToast());
        assertEquals(serverFeed(), tokens());
    }

    @Test
    public void job13_openAPulse() {
        openFeed();
        View card = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, card.findViewById(R.id.rewardBadge).getVisibility()); // a rewarded pulse
        card.findViewById(R.id.cardView).performClick();
        idleUntil("the pulse screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(PulseActivity.class.getName(), started.getComponent().getClassName());
        // Clicking the card enrols the user in p-habits on the backend before the pulse screen
        // opens.
        synchronized (backend) { assertEquals("enroled", backend.enrolment(backend.user("amina"), backend.pulses.get("p-habits")).status); }

        PulseActivity pulse = Robolectric.buildActivity(PulseActivity.class, started).setup().get();
        assertTrue(((TextView) pulse.findViewById(R.id.pulse_title)).getText().toString().contains("habits")); // the title
        assertTrue(texts(card(pulse).getView()).contains("How do you usually get to work?"));
        pulse.findViewById(R.id.pulse_leave).performClick();
        shadowOf(getMainLooper()).idle(); // ButterKnife takes clicks again once its post has run
        assertTrue(pulse.isFinishing());
    }

    @Test
    public void job13_closedPulseShowsTheDialogThenReloads() {
        openFeed();
        // The pulse is closed on the backend after the feed loaded, so its card is still on screen
        // when clicked.
        synchronized (backend) { backend.pulses.get("p-habits").closed = true; }
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cardView).performClick();
        idleUntil("the dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains(a.getString(R.string.closed_pulse)));
        // No pulse screen is started; dismissing the closed-pulse dialog triggers a reload without
        // p-habits.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        d.dismiss();
        idleUntil("the reload", () -> !tokens().contains("p-habits"));
    }
}
