/*
 * Drives PulseActivity card by card against the backend that PulseJobs starts. Each test changes
 * the seed under the backend lock, opens a pulse at a chosen question sequence with openPulse,
 * taps answers by their labels, and checks the card model, the Next button and what the server
 * stored. Moving on goes through next(), which clicks Next, waits for the progress fragment to go,
 * and then draws frames on the main looper and in real time until the ViewPager is idle.
 * Server-side checks go through stored(), which polls amina's enrolment until it is completed or
 * disqualified and the value read from it is not null. The results tests build
 * PulseResultsActivity either from the intent the pulse started or from results fetched through
 * the API.
 */
package com.cyralia.onepulse.jobs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyralia.onepulse.Answer;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.FullScreenVideoActivity;
import com.cyralia.onepulse.activity.PulseActivity;
import com.cyralia.onepulse.activity.PulseResultsActivity;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.fragment.DemographicPulseFragment;
import com.cyralia.onepulse.fragment.PulseFragment;
import com.cyralia.onepulse.model.PulseAnswer;
import com.cyralia.onepulse.model.PulseQuestion;
import com.cyralia.onepulse.model.PulseResult;
import com.cyralia.onepulse.standin.Backend;
import com.cyralia.onepulse.standin.StandInServer;
import com.cyralia.onepulse.utils.Utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.whinc.widget.ratingbar.RatingBar;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

public class QuestionJobsTest extends PulseJobs {

    /**
     * This is a depth-first search of v's subtree for the first TextView whose text is exactly
     * equal to text. It returns null when there is none, and tests use that to check that an
     * answer is not shown yet.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Taps the answer row (or picture) labelled text on the top card. */
    private static void tap(PulseActivity a, String text) {
        View label = find(card(a).getView(), text);
        // A label with the id text belongs to a picture answer, whose clickable part is its
        // sibling userImage. Any other label's parent is the answer row itself.
        View row = label.getId() == R.id.text ? ((View) label.getParent()).findViewById(R.id.userImage) : (View) label.getParent();
        row.performClick();
        // 1.1 s of looper time is idled so that work the click posts or delays has run before the
        // caller checks state.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private static boolean nextShown(PulseActivity a) {
        // Next counts as shown only when the bottom bar has slid fully in (translationY 0) and the
        // next button is enabled. Either one alone is not enough.
        return a.findViewById(R.id.pulse_bottom_layout).getTranslationY() == 0 && a.findViewById(R.id.pulse_next_layout).isEnabled();
    }

    /** Next, then 2 s as on a device's display: a frame every 16 ms (the card stack scrolls in its draws). */
    private static void next(PulseActivity a) {
        a.findViewById(R.id.pulse_next_layout).performClick();
        // This runs the click's immediate posts, which include sending the answers.
        shadowOf(getMainLooper()).idle();
        // answers sent: the cards move on once the server's answer came (its progress dialog gone)
        idleUntil("the server's answer", () -> a.getFragmentManager().findFragmentByTag("progress") == null);
        View decor = a.getWindow().getDecorView();
        // Drawing the decor view into an offscreen bitmap of its own size gives the draw-driven
        // scrolling its frames, since Robolectric does not draw by itself.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // The loop draws 125 frames in all, at t = 0, 16, ... 1984.
        for (int t = 0; t < 2000; t += 16) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
        // the card's drag up after the move runs on a real-time timer: frames go on, in real time, until it has settled
        for (long end = System.currentTimeMillis() + 10_000; a.mViewPager.getScrollState() != ViewPager.SCROLL_STATE_IDLE; ) {
            assertTrue("the card stack did not settle", System.currentTimeMillis() < end);
            try { Thread.sleep(16); } catch (InterruptedException e) { throw new AssertionError(e); }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    private static PulseQuestion question(PulseActivity a) {
        // The cast works only while the top card is a PulseFragment, so this is used on question
        // cards.
        return ((PulseFragment) card(a)).getQuestion();
    }

    private static List<String> selected(PulseActivity a) {
        // This collects the texts of the selected answers from the card's model, in the order of
        // its answers.
        List<String> out = new ArrayList<>();
        for (PulseAnswer x : question(a).getAnswers()) if (x.isSelected()) out.add(x.getText());
        return out;
    }

    @Test
    public void job14_introCardWithALinkPage() {
        PulseActivity a = openPulse("p-cafe", 1);
        View intro = card(a).getView();
        assertTrue(texts(intro).contains("We are opening a caf\u00e9 by the harbour. Have a look at it first."));
        assertTrue(texts(intro).toString().contains(a.getString(R.string.open_related_link_above_to_learn)));
        // On the intro card, Next stays hidden until the link has been opened.
        assertFalse(nextShown(a));
        intro.findViewById(R.id.cover_link_layout).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // getNextStartedActivity takes the intent off the queue, so a later check in the same test
        // sees only newer starts.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(backend.root + "pages/cafe", browser.getDataString());
        // Opening the link is what reveals Next.
        assertTrue(nextShown(a));
        next(a);
        assertEquals("Would you visit our caf\u00e9?", question(a).getText());
    }

    @Test
    public void job14_introCardWithAVideo() {
        synchronized (backend) {
            // The intro is switched from a link to a video before openPulse fetches the pulse, so
            // the activity receives the changed seed.
            backend.pulses.get("p-cafe").link_type = "video";
            backend.pulses.get("p-cafe").link_url = "standin-video-2";
        }
        PulseActivity a = openPulse("p-cafe", 1);
        assertFalse(nextShown(a));
        card(a).getView().findViewById(R.id.pulse_play_image).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(FullScreenVideoActivity.class.getName(), video.getComponent().getClassName());
        // The seed's link_url is passed to the video screen unchanged, as the yt_video_key extra.
        assertEquals("standin-video-2", video.getStringExtra("yt_video_key"));
        assertTrue(nextShown(a));
    }

    @Test
    public void job15_singleChoice() {
        PulseActivity a = openPulse("p-habits", 1);
        assertTrue(texts(card(a).getView()).contains(a.getString(R.string.select_1_option)));
        assertFalse(nextShown(a));
        tap(a, "Car");
        assertTrue(nextShown(a));
        tap(a, "Bus");
        assertEquals(List.of("Bus"), selected(a));
        // The selection moves in the view as well as in the model: Car's check becomes INVISIBLE
        // and Bus's becomes VISIBLE.
        assertEquals(View.INVISIBLE, ((View) find(card(a).getView(), "Car").getParent()).findViewById(R.id.pulse_item_check).getVisibility());
        assertEquals(View.VISIBLE, ((View) find(card(a).getView(), "Bus").getParent()).findViewById(R.id.pulse_item_check).getVisibility());
        next(a);
        assertEquals("Do you eat breakfast every day?", question(a).getText()); // Yes/No, one choice too
        tap(a, "Yes");
        tap(a, "No");
        assertEquals(List.of("No"), selected(a));
        assertTrue(nextShown(a));
    }

    @Test
    public void job15_theCardsDragUpEndsWithItsTimer() throws Exception {
        PulseActivity a = openPulse("p-habits", 1);
        tap(a, "Car");
        next(a);
        // the drag's own timer (the realtime client runs java.util.Timer threads of its own)
        Field drag = PulseActivity.class.getDeclaredField("dragTimer");
        drag.setAccessible(true);
        java.util.Timer timer = (java.util.Timer) drag.get(a);
        assertNotNull("the drag ran on no timer", timer);
        // java.util.Timer keeps its worker thread in the private field "thread".
        Field thread = java.util.Timer.class.getDeclaredField("thread");
        thread.setAccessible(true);
        Thread t = (Thread) thread.get(timer);
        // The timer's thread must end by itself after the drag. A Timer's thread keeps waiting for
        // tasks until the timer is cancelled.
        idleUntil("the drag's timer thread to end", () -> !t.isAlive());
    }

    @Test
    public void job15_anAnsweredCardLeavesTheStack() {
        PulseActivity a = openPulse("p-habits", 1);
        // The first card is kept before it is answered, so that after the move the test can check
        // it was removed and not just scrolled past.
        Fragment answered = card(a);
        tap(a, "Car");
        next(a);
        assertEquals("Do you eat breakfast every day?", question(a).getText());
        assertFalse(answered.isAdded()); // its page is gone from the pager
    }

    /** The seed's question q of pulse p, to change before the pulse is opened. */
    private Backend.Question seed(String p, String q) {
        // Callers hold the backend lock. A token the seed pulse does not have fails the test with
        // that token as the message.
        for (Backend.Question x : backend.pulses.get(p).questions) if (x.token.equals(q)) return x;
        throw new AssertionError(q);
    }

    @Test
    public void job16_multipleChoiceWithinMinAndMax() {
        // Raising min to 2 while the seed's max stays at 3 gives the prompt "2 to 3".
        synchronized (backend) { seed("p-habits", "q-h3").min = 2; } // 2 to 3 options
        PulseActivity a = openPulse("p-habits", 3);
        assertTrue(texts(card(a).getView()).contains(a.getString(R.string.select_options, 2, 3)));
        tap(a, "Sport");
        // One option is below the minimum of 2, so Next stays hidden.
        assertFalse(nextShown(a));
        tap(a, "Reading");
        assertTrue(nextShown(a));
        tap(a, "Cooking");
        // A fourth tap is refused, and the selection stays at the three taken first.
        tap(a, "None of these"); // a fourth is not taken
        assertEquals(Set.of("Sport", "Reading", "Cooking"), new HashSet<>(selected(a)));
        assertTrue(nextShown(a));
        // Tapping a selected option deselects it. Two removals leave one, below the minimum, so
        // Next hides again.
        tap(a, "Sport");
        tap(a, "Reading");
        assertEquals(List.of("Cooking"), selected(a));
        assertFalse(nextShown(a));
    }

    @Test
    public void job17_branchingSkipsTheOtherBranch() {
        PulseActivity a = openPulse("p-travel", 1);
        // Answering No branches to the stay-home question. The questions of the other branch never
        // appear.
        tap(a, "No");
        next(a);
        assertEquals("What keeps you at home?", question(a).getText());
    }

    @Test
    public void job18_imageChoice() {
        PulseActivity a = openPulse("p-design", 1);
        RecyclerView list = card(a).getView().findViewById(R.id.pulse_recyclerview);
        // Picture answers are laid out in a grid of two columns.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertTrue(texts(list).contains(a.getString(R.string.select_1_option)));
        tap(a, "Green");
        assertTrue(nextShown(a));
        tap(a, "Blue");
        assertEquals(List.of("Blue"), selected(a));
    }

    @Test
    public void job19_slider() {
        PulseActivity a = openPulse("p-habits", 4); // 4 to 10 hours
        View c = card(a).getView();
        assertTrue(texts(c).contains(a.getString(R.string.drag_the_slider)));
        assertFalse(nextShown(a));
        c.findViewById(R.id.pulse_slider_plus).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(6, question(a).getSliderValue()); // 4 + step 1 x position 2
        assertEquals("6", ((TextView) c.findViewById(R.id.pulse_seek_popup)).getText().toString());
        assertTrue(nextShown(a));
        c.findViewById(R.id.pulse_slider_minus).performClick();
        shadowOf(getMainLooper()).idle(); // ButterKnife takes clicks again once its post has run
        // Minus moves back one position, from 6 to 5.
        assertEquals(5, question(a).getSliderValue());
    }

    @Test
    public void job19_sliderStepsOnePlaceATap() {
        synchronized (backend) {
            Backend.Question q = seed("p-habits", "q-h4");
            // The range is 0 to 20 in steps of 2, so the value shows how far one plus tap moves
            // the position.
            q.slider_min = 0;
            q.slider_max = 20;
            q.slider_step = 2;
        }
        PulseActivity a = openPulse("p-habits", 4);
        View c = card(a).getView();
        c.findViewById(R.id.pulse_slider_plus).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, question(a).getSliderValue()); // 0 + step 2 x position 2
        assertEquals("4", ((TextView) c.findViewById(R.id.pulse_seek_popup)).getText().toString());
    }

    /** The soft keyboard as a device's IME shows and hides it: the window's visible part shrinks. */
    private static void keyboard(PulseActivity a, boolean shown) {
        View root = a.getWindow().getDecorView();
        // A height of 470 is the display without the keyboard, and 235 is half of it with the
        // keyboard open. requestLayout makes the decor view measure again with the new visible
        // height.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(shown ? 235 : 470);
        root.requestLayout();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void job20_openTextCappedNextWhenTheKeyboardCloses() throws Exception {
        PulseActivity a = openPulse("p-habits", 5); // max_length 140
        EditText input = card(a).getView().findViewById(R.id.pulse_open_text_view);
        keyboard(a, true);
        // 200 characters are typed, but the model keeps only max_length, 140.
        input.setText("x".repeat(200));
        assertEquals(140, question(a).getOpenTextTextValue().length());
        assertFalse(nextShown(a));
        // Next stays hidden while the keyboard is open and appears once it closes.
        keyboard(a, false);
        assertTrue(nextShown(a));
    }

    @Test
    public void job20_idleTimeoutClosesThePulse() {
        // A pause of 1 on the open-text question makes the idle timeout fire shortly after typing
        // stops.
        synchronized (backend) { seed("p-habits", "q-h5").pause = 1; }
        PulseActivity a = openPulse("p-habits", 5);
        ((EditText) card(a).getView().findViewById(R.id.pulse_open_text_view)).setText("Less noise");
        endsWith(a, R.string.pulse_timeout);
    }

    /** The pulse ends with this message's dialog; its OK closes the screen. */
    private static void endsWith(PulseActivity a, int message) {
        // The wait lasts at most 10 s, through idleUntil.
        idleUntil("the dialog", () -> ShadowDialog.getLatestDialog() != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).contains(a.getString(message)));
        // buttonOne is the dialog's OK, and clicking it must finish the pulse screen.
        dialog.findViewById(R.id.buttonOne).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void job21_rankingByDragAndDrop() {
        PulseActivity a = openPulse("p-habits", 6);
        // A ranking is already answered in its default order, so Next shows at once.
        assertTrue(nextShown(a)); // at once
        RecyclerView list = card(a).getView().findViewById(R.id.pulse_recyclerview);
        View health = find(list, "Health");
        int[] at = new int[2], row = new int[2];
        list.getLocationInWindow(at);
        health.getLocationInWindow(row);
        // The touch point is 10 px in from the Health row's left edge, at its vertical middle, in
        // the list's coordinates.
        float x = row[0] - at[0] + 10, y = row[1] - at[1] + health.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The finger is held for 400 ms after ACTION_DOWN so the long press starts the drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0)); // held: the drag starts
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        // The loop makes 20 moves of 10 px upward, 20 ms apart, which is 200 px in all, matching
        // the ACTION_UP at y - 200.
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 10, 0));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y - 200, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The texts run heading, prompt, then the rows in their new order, with Health moved to
        // the top.
        assertEquals("[Rank these by importance, " + a.getString(R.string.organize_options) + ", Health, Family, Work, Friends]", texts(list).toString());
        List<String> ranked = new ArrayList<>();
        // Each rank is read from the model and must follow the new order, from 1 to 4.
        for (PulseAnswer r : question(a).getAnswers()) ranked.add(r.getRank() + " " + r.getText());
        assertEquals(List.of("1 Health", "2 Family", "3 Work", "4 Friends"), ranked);
    }

    /** The seed pulse p keeps only the questions named (changed before it is opened). */
    private void only(String p, String... questions) {
        // Questions not named are removed under the backend lock, before openPulse fetches the
        // pulse.
        synchronized (backend) { backend.pulses.get(p).questions.removeIf(q -> !List.of(questions).contains(q.token)); }
    }

    /** What the server holds of amina's taking of pulse p, once read holds. */
    private <T> T stored(String p, Function<Backend.Enrolment, T> read) {
        // The value is passed out through a list because the lambda cannot assign a local
        // variable. add returns true, which ends the wait.
        List<T> out = new ArrayList<>();
        idleUntil("the server's answers to " + p, () -> {
            synchronized (backend) {
                Backend.Enrolment e = backend.enrolment(backend.user("amina"), backend.pulses.get(p));
                // The value is read only from a taking that is completed or disqualified, and only
                // once read gives a non-null value. read is applied twice: once to test the value
                // and once to keep it.
                return e != null && (e.completed || e.disqualified) && read.apply(e) != null && out.add(read.apply(e));
            }
        });
        return out.get(0);
    }

    @Test
    public void job22_linkPageQuestion() {
        // Keeping only q-d2 makes the pulse complete after this one answer, so stored() can see
        // it.
        only("p-design", "q-d2");
        PulseActivity a = openPulse("p-design", 1);
        View c = card(a).getView();
        // The answers appear only after the linked page has been opened.
        assertNull(find(c, "Yes, today")); // no answers before the page was opened
        c.findViewById(R.id.link_page_open_layout).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(backend.root + "pages/menu", shadowOf(app).getNextStartedActivity().getDataString());
        tap(a, "Yes, today");
        next(a);
        assertEquals(List.of("o-d2a"), stored("p-design", e -> e.answers.get("q-d2").options));
    }

    @Test
    public void job23_videoQuestion() {
        PulseActivity a = openPulse("p-design", 3);
        View c = card(a).getView();
        assertTrue(texts(c).contains(a.getString(R.string.tap_on_the_image_above_to_watch_the_video)));
        assertNull(find(c, "Yes"));
        c.findViewById(R.id.pulse_play_image).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(FullScreenVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("standin-video-1", video.getStringExtra("yt_video_key"));
        tap(a, "Yes");
        assertTrue(nextShown(a));
    }

    @Test
    public void job24_commentOnAQuestion() {
        // With no intro, sequence 1 opens directly on question q-c1.
        synchronized (backend) { backend.pulses.get("p-cafe").introduced = false; }
        PulseActivity a = openPulse("p-cafe", 1);
        tap(a, "Maybe");
        EditText comment = card(a).getView().findViewById(R.id.commentInput);
        // Once an answer has been picked, the comment field accepts input.
        assertTrue(comment.isEnabled());
        comment.setText("Only with a sea view");
        next(a);
        assertEquals("Only with a sea view", stored("p-cafe", e -> e.answers.get("q-c1").comment));
    }

    @Test
    public void job25_prequalifyingFailedEndsThePulse() {
        PulseActivity a = openPulse("p-car", 1);
        tap(a, "No");
        // A raw click is used here, not next(), because a failed screener shows the error card in
        // place and does not move the card stack.
        a.findViewById(R.id.pulse_next_layout).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(a.getString(R.string.we_may_have_a_new_pulse), ((TextView) a.findViewById(R.id.pulse_title)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.pulse_error_card).getVisibility());
        assertEquals(a.getString(R.string.finish), ((TextView) a.findViewById(R.id.pulse_next)).getText().toString());
        // The server marks the taking as disqualified.
        assertTrue(stored("p-car", e -> e.disqualified));
        a.findViewById(R.id.pulse_next_layout).performClick();
        // The button now reads Finish, and clicking it closes the screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void job25_prequalifyingPassedLeadsToTheQuestions() {
        PulseActivity a = openPulse("p-car", 1);
        tap(a, "Yes");
        next(a);
        assertTrue(card(a) instanceof DemographicPulseFragment);
        // The screener's answer must reach the server before the real pulse is started from
        // pulse_start.
        idleUntil("the screener's answer stored", () -> {
            synchronized (backend) { return backend.enrolment(backend.user("amina"), backend.pulses.get("p-car")).answers.containsKey("q-p1"); }
        });
        a.findViewById(R.id.pulse_start).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // pulse_start launches a new PulseActivity, which is built here from the intent it
        // started.
        PulseActivity real = Robolectric.buildActivity(PulseActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("How old is your car?", question(real).getText());
    }

    /** Summer travel taken as amina: No (the stay-home branch), then why; on its first reward card. */
    private PulseActivity takeTravel(String why) {
        PulseActivity a = openPulse("p-travel", 1);
        tap(a, "No");
        next(a);
        tap(a, why);
        next(a);
        return a;
    }

    @Test
    public void job26_submitAnswersAndRewardCards() {
        PulseActivity a = takeTravel("Cost");
        assertEquals(List.of("o-t4a"), stored("p-travel", e -> e.answers.get("q-t4").options));
        long balance;
        synchronized (backend) {
            // The last ledger entry is the credit for this pulse: 30 points and 30 cents.
            Backend.Entry credit = backend.ledger.get(backend.ledger.size() - 1);
            assertEquals("amina p-travel 30 points 30 cents", credit.user.id + " " + credit.pulse + " " + credit.points + " points " + credit.cents + " cents");
            // The balance adds up all of amina's entries in cents. The card shows balance / 100 in
            // cash format, so 1000 cents would show as the format of 10.0.
            balance = backend.ledger.stream().filter(e -> e.user == credit.user).mapToLong(e -> e.cents).sum();
        }
        assertTrue(texts(card(a).getView()).contains("+30"));
        next(a);
        List<String> reward = texts(card(a).getView());
        // "0.3" is the 30 cents of this pulse, shown in dollars.
        assertTrue(reward.toString(), reward.contains("0.3") && reward.contains(Utils.getFormattedCashValue(a, balance / 100.0)));
    }

    /** With no question left, the points card is the first page the pager shows. */
    @Test
    public void job26_aPulseWithNoQuestionLeftOpensOnItsPointsCard() {
        // Sequence 99 removes every question, so the pager starts on the points card.
        PulseActivity a = openPulse("p-travel", 99);
        assertTrue(texts(card(a).getView()).contains("+30"));
    }

    /** The stars of the points card, then Continue to the last card and its "See your results". */
    private void rateAndSeeResults(PulseActivity a, int stars) {
        RatingBar bar = card(a).getView().findViewById(R.id.thank_rating_bar);
        // The rating bar's children are its stars, so index stars - 1 is the star to tap. A count
        // of 0 leaves the rating unset.
        if (stars > 0) bar.getChildAt(stars - 1).performClick();
        // The first next() goes from the points card to the next card, and the second reaches the
        // last card.
        next(a);
        next(a);
        assertEquals(a.getString(R.string.see_your_results), ((TextView) a.findViewById(R.id.pulse_next)).getText().toString());
        a.findViewById(R.id.pulse_next_layout).performClick();
    }

    @Test
    public void job27_rateAPulse() {
        PulseActivity a = takeTravel("Cost");
        rateAndSeeResults(a, 4);
        // A rating of 0 maps to null, which keeps stored() waiting until the rating has been
        // saved.
        assertEquals(Integer.valueOf(4), stored("p-travel", e -> e.rating > 0 ? e.rating : null));
    }

    @Test
    public void job28_resultsAfterThePulse() {
        PulseActivity a = takeTravel("Work");
        rateAndSeeResults(a, 0);
        // peek leaves the intent in the queue, so the next line can take it to build the results
        // screen.
        idleUntil("the results screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        PulseResultsActivity results = Robolectric.buildActivity(PulseResultsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView list = results.findViewById(R.id.results_recyclerview);
        // There are two cards, one for each question answered: the branch question and q-t4.
        idleUntil("the cards", () -> list.getChildCount() == 2);
        double share;
        synchronized (backend) {
            // Result index 1 is the q-t4 card. o-t4b is the Work answer, and answers[1] holds
            // Work's percentage share.
            JsonObject mine = backend.results(backend.user("amina"), "qs-p-travel").getAsJsonArray("results").get(1).getAsJsonObject();
            assertEquals("o-t4b", mine.getAsJsonArray("user_responses").get(0).getAsJsonObject().get("id").getAsString());
            share = mine.getAsJsonArray("answers").get(1).getAsJsonObject().get("percent").getAsDouble();
        }
        // The first two texts on the card are the question and a line that joins the share with
        // the chosen answer.
        assertEquals(List.of("What keeps you at home?", results.getString(R.string.you_and_answered, share, "Work")),
                texts(list.getChildAt(1)).subList(0, 2)); // a single-choice card: its question, the user's answer and its share
    }

    @Test
    public void job28_anAllOpenTextPulseEndsWithoutResultsAfterARating() {
        // With only the open-text question kept, the pulse has no results screen.
        only("p-habits", "q-h5");
        PulseActivity a = openPulse("p-habits", 5);
        keyboard(a, true);
        ((EditText) card(a).getView().findViewById(R.id.pulse_open_text_view)).setText("Less noise");
        keyboard(a, false);
        next(a);
        ((RatingBar) card(a).getView().findViewById(R.id.thank_rating_bar)).getChildAt(3).performClick();
        // Two next() calls reach the last card, where pulse_leave closes the pulse instead of
        // opening results.
        next(a);
        next(a);
        a.findViewById(R.id.pulse_leave).performClick();
        idleUntil("the pulse to close", a::isFinishing);
        assertEquals(Integer.valueOf(4), stored("p-habits", e -> e.rating > 0 ? e.rating : null));
        // No activity was started after the pulse ended.
        assertNull(shadowOf(app).getNextStartedActivity()); // no results screen
    }

    /** The results screen of p-travel, its two cards laid out, in share mode. */
    private PulseResultsActivity travelResultsToShare() {
        Answer<List<PulseResult>> got = new Answer<>();
        // The results are fetched through the API, so the screen is built without taking a pulse
        // first.
        OnePulseApi.requestPulseResults("test", "qs-p-travel", got, got);
        PulseResultsActivity a = Robolectric.buildActivity(PulseResultsActivity.class,
                PulseResultsActivity.createIntent(app, "Summer travel", new ArrayList<>(got.get()))).setup().get();
        RecyclerView list = a.findViewById(R.id.results_recyclerview);
        idleUntil("the cards", () -> list.getChildCount() == 2);
        // The share menu item puts the result cards into share mode.
        shadowOf(a).clickMenuItem(R.id.share);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return a;
    }

    @Test
    public void job29_shareResults() {
        PulseResultsActivity a = travelResultsToShare();
        RecyclerView list = a.findViewById(R.id.results_recyclerview);
        for (int i = 0; i < 2; i++) {
            // Each card's share button selects that card, so both cards are shared.
            list.getChildAt(i).findViewById(R.id.shareBtn).performClick();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        a.findViewById(R.id.doShareBtn).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps one SEND_MULTIPLE intent that carries both pictures as streams.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> pictures = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, pictures.size());
        for (int i = 0; i < 2; i++) {
            File picture = new File(pictures.get(i).getPath());
            // Each picture file is named by its card's index and must not be empty.
            assertEquals("onePulseShareItem_" + i + ".jpg", picture.getName());
            assertTrue(picture.length() > 0);
        }
    }

    @Test
    public void job29_aResultPictureThatCannotBeSavedIsNotShared() {
        PulseResultsActivity a = travelResultsToShare();
        File taken = new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "onePulseShareItem_0.jpg");
        // A directory at the picture's path makes writing the first card's picture fail.
        assertTrue(taken.mkdir()); // the first card's picture cannot be written
        ((RecyclerView) a.findViewById(R.id.results_recyclerview)).getChildAt(0).findViewById(R.id.shareBtn).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(R.id.doShareBtn).performClick();
        // No chooser is started because there is no picture to share.
        assertNull(shadowOf(app).getNextStartedActivity()); // nothing to share
        // Removing the empty directory leaves the pictures folder as it was for later tests.
        assertTrue(taken.delete());
    }

    @Test
    public void job30_timeLimitEndsThePulse() {
        // A timeout of 1 on the pulse ends it with the timeout dialog and no answers sent.
        synchronized (backend) { backend.pulses.get("p-travel").timeout = 1; }
        endsWith(openPulse("p-travel", 1), R.string.pulse_timeout);
    }

    @Test
    public void job30_anotherTakerFillsTheQuotaAndThePulseCloses() {
        // Connecting the realtime client first does what the screen that opens a pulse would have
        // done.
        app.reconnectAbly(); // connected already, as by the screen the pulse is opened from
        idleUntil("the realtime connection", () -> StandInServer.realtime().connected());
        PulseActivity a = openPulse("p-office", 1); // quota 1
        // Karim's response must come only after the presence channel is attached, or the close
        // could not be heard.
        idleUntil("the pulse's presence channel", () -> StandInServer.realtime().attached("presence-p-office-amina"));
        synchronized (backend) { // karim joins the staff panel and completes the pulse first
            Backend.User karim = backend.user("karim");
            backend.join(karim, "STAFF42");
            backend.enrol(karim, "p-office");
            // Karim's single answer fills the quota of 1, and the server closes the pulse, as the
            // next assertion checks.
            backend.respond(karim, "qs-p-office", new JsonParser().parse(
                    "{questions:[{data_token:'q-s1',data:{answers:[{option_token:'o-s1b',option:{selected:true}}]}}]}").getAsJsonObject());
            assertTrue(backend.pulses.get("p-office").closed);
        }
        // The closed message must reach amina's open pulse over the realtime connection and end
        // it.
        endsWith(a, R.string.pulse_is_now_closed);
    }
}
