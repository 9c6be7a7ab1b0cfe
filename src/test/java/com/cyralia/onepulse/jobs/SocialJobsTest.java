/*
 * Robolectric tests that drive the signed-in app's social screens against the local server that
 * SignedInJobs starts. The screens covered are the activity feed tab, past pulse results, friend
 * invites, feedback and FAQ, leaderboards, and friends. Most tests first change the server's data
 * while holding the backend's lock. When that data changes the user, they sign in again. They open
 * screens through start(...) so that the screens are torn down afterwards. Because answers arrive
 * on other threads, they then poll with until, row or fragment. Assertions compare what the UI
 * shows, or which intent was started, with server state read through server(...).
 */
package com.cyralia.onepulse.jobs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.AddFriendActivity;
import com.cyralia.onepulse.activity.PulseResultsActivity;
import com.cyralia.onepulse.activity.RatingActivity;
import com.cyralia.onepulse.activity.SectionsActivity;
import com.cyralia.onepulse.adapter.ActivityFeedAdapter;
import com.cyralia.onepulse.events.UpdateFeed;
import com.cyralia.onepulse.fragment.ActivitiesFeedFragment;
import com.cyralia.onepulse.fragment.AgreementMapFragment;
import com.cyralia.onepulse.fragment.LeaderBoardPulseFragment;
import com.cyralia.onepulse.model.PulseResult;
import com.cyralia.onepulse.standin.Backend;
import com.cyralia.onepulse.view.IconTabLayout;
import com.google.gson.JsonParser;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocialJobsTest extends SignedInJobs {

    /**
     * The feed fragment's list, which row and until poll. Each test assigns it before reading it,
     * either through activityTab or directly.
     */
    private RecyclerView feed;

    /**
     * Opens the sections screen on tab index 1. fragment() waits until the feed fragment has been
     * added, and until then waits for more than one item. The tests treat position 1 as the newest
     * message, so a count above one means at least one message row has loaded.
     */
    private SectionsActivity activityTab() {
        SectionsActivity a = start(SectionsActivity.class, SectionsActivity.createIntent(app, 1));
        feed = fragment(a, ActivitiesFeedFragment.class).getView().findViewById(R.id.recyclerView);
        until("the activity feed", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 1);
        return a;
    }

    @Test
    public void job32_activityFeed() throws Exception {
        // Seeding runs under the backend's lock, the same lock server() takes, because the server
        // reads this state on its own threads. invites.get(1) is picked by its position in the
        // invite list, so it depends on the order of the joins above.
        synchronized (backend) { // a message of each kind but those a finished pulse sends (job 33)
            Backend.User amina = user("amina"), sofia = user("sofia");
            backend.join(sofia, "AMINA7");
            backend.join(amina, "FILM30");
            backend.join(amina, "SOFIA5");
            backend.acceptFriend(sofia, backend.invites.get(1).token);
            backend.withdraw(amina, amina.dataToken, "paypal");
            backend.enrol(amina, "p-live"); // queued: its one place is taken
        }
        // Signing in again copies the freshly seeded user into the app, because signIn serializes
        // the user's JSON at call time. Without this, the badge asserted below would come from the
        // state before seeding.
        signIn("amina");
        // No tab index is passed here, so the feed tab starts unviewed and its badge can be
        // checked before and after it is selected.
        SectionsActivity a = start(SectionsActivity.class, SectionsActivity.createIntent(app));
        IconTabLayout tabs = a.findViewById(R.id.tabLayout);
        assertEquals(8, tabs.getUnViewedActivitiesCount()); // the user's notification_count
        tabs.getTabAt(1).select();
        assertEquals(0, tabs.getUnViewedActivitiesCount());
        feed = fragment(a, ActivitiesFeedFragment.class).getView().findViewById(R.id.recyclerView);
        // The test waits for exactly nine items so that the row lookups below see the whole seeded
        // list, not a partial load.
        until("the activity feed", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 9);
        // For each holder type, row scrolls through every position and lays the list out until it
        // finds a holder of that type. It fails after its ten-second wait if the feed has no such
        // row.
        for (Class<?> kind : Arrays.asList(ActivityFeedAdapter.FriendInviteMessageReceivedItemHolder.class,
                ActivityFeedAdapter.FriendInviteMessageItemHolder.class, ActivityFeedAdapter.FriendAcceptedMessageItemHolder.class,
                ActivityFeedAdapter.JoinCommunityMessageItemHolder.class, ActivityFeedAdapter.GenericMessageItemHolder.class,
                ActivityFeedAdapter.CashWithdrawItemHolder.class, ActivityFeedAdapter.QueueStatusItemHolder.class))
            row(feed, kind);
        assertTrue(shows(a, "Match night on Friday"));
        // Viewing the feed must also clear the user's unread count on the server. That count is
        // read under the lock.
        assertEquals(0, (int) server(() -> user("amina").unread));
    }

    @Test
    public void job32_endlessScrollLoadsTheNextPageUnderDateHeaders() {
        synchronized (backend) { // 9 more messages: 11 in all, 10 a page
            for (int i = 0; i < 9; i++) {
                // Each pass joins and then leaves through the token of the newest membership
                // entry, so the same join can repeat nine times.
                backend.join(user("amina"), "RUN50");
                backend.leave(user("amina"), backend.memberships.get(backend.memberships.size() - 1).token);
            }
        }
        activityTab();
        assertEquals(11, feed.getAdapter().getItemCount());
        // The sticky header decoration is expected to be the list's first item decoration.
        // getHeaderView(feed, 1) gives the header of the newest message.
        View header = ((StickyRecyclerHeadersDecoration) feed.getItemDecorationAt(0)).getHeaderView(feed, 1);
        long now = System.currentTimeMillis();
        // DateUtils is asked for the relative span of the current time against itself, at day
        // resolution. Matching it shows that the new messages carry today's date header.
        assertEquals(DateUtils.getRelativeTimeSpanString(now, now, DateUtils.DAY_IN_MILLIS).toString(),
                ((TextView) header.findViewById(R.id.dateText)).getText().toString());
        // Searching for the generic row scrolls every position into view, and reaching the end is
        // what asks for the next page. Page 2 then adds one item, so the count goes from 11 to 12.
        row(feed, ActivityFeedAdapter.GenericMessageItemHolder.class); // scrolled to the end
        until("page 2", () -> feed.getAdapter().getItemCount() == 12);
    }

    @Test
    public void job32_eachDayKeepsItsDateHeaderWhileScrolling() {
        activityTab(); // amina's messages of yesterday and of 3 days ago
        StickyRecyclerHeadersDecoration headers = (StickyRecyclerHeadersDecoration) feed.getItemDecorationAt(0);
        // The header of position 1 is fetched, then that of position 2, then that of position 1
        // again. assertSame shows that the decoration reuses one header view per day instead of
        // building a new one.
        View yesterday = headers.getHeaderView(feed, 1);
        View older = headers.getHeaderView(feed, 2); // scrolled down
        assertSame(yesterday, headers.getHeaderView(feed, 1)); // and up again: the same header
        long now = System.currentTimeMillis();
        assertEquals(DateUtils.getRelativeTimeSpanString(now - 3 * DateUtils.DAY_IN_MILLIS, now, DateUtils.DAY_IN_MILLIS).toString(),
                ((TextView) older.findViewById(R.id.dateText)).getText().toString());
    }

    @Test
    public void job33_aResultRowBoundAnewBeforeItsPictureCameKeepsItsOwn() throws Exception {
        synchronized (backend) { // karim's newest result is of a pulse with no picture
            backend.pulses.get("p-travel").image = "";
            backend.enrol(user("karim"), "p-travel");
            // Gson's JsonParser parses leniently, which is what allows the single-quoted strings
            // and unquoted keys in this answer body.
            backend.respond(user("karim"), "qs-p-travel", new JsonParser().parse("{questions:["
                    + "{data_token:'q-t1',data:{answers:[{option_token:'o-t1n',option:{selected:true}}]}},"
                    + "{data_token:'q-t4',data:{answers:[{option_token:'o-t4a',option:{selected:true}}]}}]}").getAsJsonObject());
        }
        signIn("karim");
        activityTab();
        ActivityFeedAdapter adapter = (ActivityFeedAdapter) feed.getAdapter();
        // type is the view type of the newest row, the one without a picture. withPicture walks
        // forward to the next row of the same type, so this test relies on karim having such a
        // row.
        int type = adapter.getItemViewType(1), withPicture = 2;
        while (adapter.getItemViewType(withPicture) != type) withPicture++;
        Glide.get(app).clearMemory(); // its picture is no longer at hand, as after scrolling far
        System.gc();
        // One holder is bound twice. The first bind starts loading a picture that is no longer
        // cached. The second bind moves the holder to the pictureless row before that load can
        // finish.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(feed, type);
        adapter.onBindViewHolder(holder, withPicture); // its picture starts loading
        adapter.onBindViewHolder(holder, 1); // recycled to the newest row before the picture came
        ImageView image = holder.itemView.findViewById(R.id.image);
        Drawable none = image.getDrawable();
        // Idles the main looper for three seconds of wall-clock time so that a late picture load
        // has every chance to land on the recycled holder.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // The drawable must be unchanged and the view fully opaque. This shows that the late load
        // neither replaced the image nor left a fade applied.
        assertSame(none, image.getDrawable());
        assertEquals(1f, image.getAlpha(), 0);
    }

    @Test
    public void job32_feedReloadsAfterAPauseCutItsParseShort() {
        // The activity is built directly instead of through start() because the test pauses and
        // resumes it itself. The finally block below tears it down.
        ActivityController<SectionsActivity> c = Robolectric.buildActivity(SectionsActivity.class, SectionsActivity.createIntent(app, 1)).setup();
        try {
            RecyclerView pulses = c.get().findViewById(R.id.rv);
            feed = fragment(c.get(), ActivitiesFeedFragment.class).getView().findViewById(R.id.recyclerView);
            // Both lists must have adapters first, so the initial load is over before the parse
            // under test is held.
            until("both feeds", () -> pulses.getAdapter() != null && feed.getAdapter() != null && feed.getAdapter().getItemCount() > 1);
            int before = feed.getAdapter().getItemCount();
            List<Runnable> held = new ArrayList<>();
            // While this override is set, every AsyncTask submitted goes into held and never runs.
            // Passing null afterwards restores normal execution for later tasks.
            ShadowPausedAsyncTask.overrideExecutor(held::add); // the next parse stays running
            EventBus.getDefault().post(new UpdateFeed(1));
            until("the parse", () -> !held.isEmpty());
            ShadowPausedAsyncTask.overrideExecutor(null);
            c.pause().resume(); // cancels it
            synchronized (backend) { backend.join(user("amina"), "RUN50"); } // one more message
            EventBus.getDefault().post(new UpdateFeed(1));
            // The reload must show exactly one more item than before. That shows the cancelled
            // parse did not stop later updates from being applied.
            until("the reload", () -> feed.getAdapter().getItemCount() == before + 1);
        } finally {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void job33_pastPulseResults() throws Exception {
        signIn("karim");
        activityTab();
        // waitStarted reads the app-wide queue of started intents, so the first intent in it must
        // be the one from this tap.
        tap(row(feed, ActivityFeedAdapter.HistoricalActivityItemHolder.class).findViewById(R.id.resultsBtn));
        Intent results = waitStarted();
        assertEquals(PulseResultsActivity.class.getName(), results.getComponent().getClassName());
        String title = results.getStringExtra(PulseResultsActivity.TITLE); // the item's header: the pulse's title
        // Matches the server's pulse by title. findFirst().get() throws if no pulse has that
        // title.
        Backend.Pulse pulse = server(() -> backend.pulses.values().stream().filter(p -> p.title.equals(title)).findFirst().get());
        int questions = server(() -> backend.results(user("karim"), pulse.questionsToken()).getAsJsonArray("results").size());
        assertEquals(questions, results.<PulseResult>getParcelableArrayListExtra(PulseResultsActivity.RESULTS).size());
        PulseResultsActivity screen = start(PulseResultsActivity.class, results);
        RecyclerView list = screen.findViewById(R.id.results_recyclerview);
        // The list is given time to lay out children before its item count is compared with the
        // server's number of results.
        until("the results", () -> list.getChildCount() > 0);
        assertEquals(questions, list.getAdapter().getItemCount());
    }

    @Test
    public void job34_acceptFriendInvite() {
        synchronized (backend) {
            backend.join(user("sofia"), "AMINA7");
        }
        activityTab();
        tap(row(feed, ActivityFeedAdapter.FriendInviteMessageReceivedItemHolder.class).findViewById(R.id.confirmBtn));
        until("the toast", () -> "You are now friends with sofia.".equals(ShadowToast.getTextOfLatestToast()));
        // The friendship must also be recorded on the server, which is checked through the friend
        // list's JSON text.
        assertTrue(server(() -> backend.friends(user("amina")).toString().contains("sofia")));
    }

    @Test
    public void job35_sendFeedbackAndOpenFaq() {
        SectionsActivity a = activityTab();
        EditText input = row(feed, ActivityFeedAdapter.MessageItemHolder.class).findViewById(R.id.messageInput);
        // Sending empty input records nothing. The single-entry feedback list asserted below is
        // what shows this.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND); // empty: nothing sent
        input.setText("More sport pulses please");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        until("the toast", () -> "Thanks for your feedback!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[user-amina: More sport pulses please]", server(() -> backend.feedback.toString()));
        // A successful send clears the input field.
        assertEquals("", input.getText().toString());

        tap(row(feed, ActivityFeedAdapter.MessageItemHolder.class).findViewById(R.id.txtViewFAQs));
        Intent faq = waitStarted();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals("https://cms.survey-app.example/index.php?p=faqs-dz", faq.getDataString()); // the region's base URL names "dz"
    }

    @Test
    public void job36_leaderboards() {
        RatingActivity a = start(RatingActivity.class, RatingActivity.createIntentForLeaderBoards(app));
        View xp = board(a, R.string.most_xp), earners = board(a, R.string.biggest_earners);
        // The all-time totals come first. Picking "Week" below narrows the same board.
        until("most XP", () -> texts(xp).containsAll(Arrays.asList("amina", "460", "karim", "240", "sofia", "130")));
        tap(xp.findViewById(R.id.filterBtn));
        pick("Week"); // amina's and karim's older points drop out
        // texts lists the board's visible strings in view order, so this checks the order of the
        // rows as well as their values.
        until("this week's board", () -> texts(xp).toString().contains("Week, Filter, Most XP, sofia, 70, xp, karim, 60, xp, amina, 40, xp"));
        tap(a.findViewById(R.id.secondPage));
        // The earners board is on the second page. Its amounts are compared in the exact formatted
        // form the screen shows.
        until("biggest earners", () -> texts(earners).toString().contains("amina, 9,70 $US, karim, 2,50 $US, sofia, 1,50 $US"));
    }

    private static View board(RatingActivity a, int type) {
        // Waits until both leaderboard fragments are present, then picks one by the string
        // resource id it was given under "TYPE". get() throws if neither fragment matches.
        until("both boards", () -> a.getFragmentManager().getFragments().stream().filter(f -> f instanceof LeaderBoardPulseFragment).count() == 2);
        return a.getFragmentManager().getFragments().stream().filter(f -> f instanceof LeaderBoardPulseFragment
                && f.getArguments().getInt("TYPE") == type).findFirst().get().getView();
    }

    /** Taps an entry of the popup menu on screen. */
    private static void pick(String title) {
        // Uses the latest popup window the application opened. Its content is either the ListView
        // itself or a container whose first child is the list.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView menu = (ListView) (content instanceof ListView ? content : ((ViewGroup) content).getChildAt(0));
        // Every entry whose title matches is clicked, with a null view and the position used as
        // the id.
        for (int i = 0; i < menu.getCount(); i++)
            if (menu.getAdapter().getItem(i).toString().equals(title)) menu.performItemClick(null, i, i);
    }

    @Test
    public void job37_friendsAndAddFriend() {
        RatingActivity a = start(RatingActivity.class, RatingActivity.createIntentForFriends(app));
        // The friend list must show karim together with his 240 points.
        until("the friends", () -> shows(a, "karim") && shows(a, "240"));
        tap(a.findViewById(R.id.secondPage));
        until("the agreement map", () -> fragment(a, AgreementMapFragment.class).getView().isShown());
        shadowOf(a).clickMenuItem(R.id.add);
        Intent add = waitStarted();
        assertEquals(AddFriendActivity.class.getName(), add.getComponent().getClassName());

        AddFriendActivity f = start(AddFriendActivity.class, add);
        assertTrue(shows(f, "AMINA7"));
        ((EditText) f.findViewById(R.id.add_friend_code_edit)).setText(" sofia5 ");
        tap(f.findViewById(R.id.add_friend_send_button));
        until("the toast", () -> "Invite sent to sofia.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(f.isFinishing());
        // Exactly one invite from amina to sofia must exist. Users are compared by identity with
        // the server's own User objects.
        assertEquals(1, (long) server(() -> backend.invites.stream().filter(i -> i.from == user("amina") && i.to == user("sofia")).count()));
    }
}
