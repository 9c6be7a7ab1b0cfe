package com.cyralia.onepulse.jobs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.FullScreenVideoActivity;
import com.cyralia.onepulse.activity.PulseActivity;
import com.cyralia.onepulse.fragment.PulseFragment;
import com.cyralia.onepulse.model.PulseAnswer;
import com.cyralia.onepulse.model.PulseQuestion;
import com.cyralia.onepulse.standin.Backend;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

public class QuestionJobsTest extends PulseJobs {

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
        View row = label.getId() == R.id.text ? ((View) label.getParent()).findViewById(R.id.userImage) : (View) label.getParent();
        row.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private static boolean nextShown(PulseActivity a) {
        return a.findViewById(R.id.pulse_bottom_layout).getTranslationY() == 0 && a.findViewById(R.id.pulse_next_layout).isEnabled();
    }

    /** Next, then 2 s as on a device's display: a frame every 16 ms (the card stack scrolls in its draws). */
    private static void next(PulseActivity a) {
        a.findViewById(R.id.pulse_next_layout).performClick();
        View decor = a.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int t = 0; t < 2000; t += 16) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
        assertEquals(ViewPager.SCROLL_STATE_IDLE, a.mViewPager.getScrollState());
    }

    private static PulseQuestion question(PulseActivity a) {
        return ((PulseFragment) card(a)).getQuestion();
    }

    private static List<String> selected(PulseActivity a) {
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
        assertFalse(nextShown(a));
        intro.findViewById(R.id.cover_link_layout).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(backend.root + "pages/cafe", browser.getDataString());
        assertTrue(nextShown(a));
        next(a);
        assertEquals("Would you visit our caf\u00e9?", question(a).getText());
    }

    @Test
    public void job14_introCardWithAVideo() {
        synchronized (backend) {
            backend.pulses.get("p-cafe").link_type = "video";
            backend.pulses.get("p-cafe").link_url = "standin-video-2";
        }
        PulseActivity a = openPulse("p-cafe", 1);
        assertFalse(nextShown(a));
        card(a).getView().findViewById(R.id.pulse_play_image).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(FullScreenVideoActivity.class.getName(), video.getComponent().getClassName());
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
        assertEquals(View.INVISIBLE, ((View) find(card(a).getView(), "Car").getParent()).findViewById(R.id.pulse_item_check).getVisibility());
        assertEquals(View.VISIBLE, ((View) find(card(a).getView(), "Bus").getParent()).findViewById(R.id.pulse_item_check).getVisibility());
        next(a);
        assertEquals("Do you eat breakfast every day?", question(a).getText()); // Yes/No, one choice too
        tap(a, "Yes");
        tap(a, "No");
        assertEquals(List.of("No"), selected(a));
        assertTrue(nextShown(a));
    }

    /** The seed's question q of pulse p, to change before the pulse is opened. */
    private Backend.Question seed(String p, String q) {
        for (Backend.Question x : backend.pulses.get(p).questions) if (x.token.equals(q)) return x;
        throw new AssertionError(q);
    }

    @Test
    public void job16_multipleChoiceWithinMinAndMax() {
        synchronized (backend) { seed("p-habits", "q-h3").min = 2; } // 2 to 3 options
        PulseActivity a = openPulse("p-habits", 3);
        assertTrue(texts(card(a).getView()).contains(a.getString(R.string.select_options, 2, 3)));
        tap(a, "Sport");
        assertFalse(nextShown(a));
        tap(a, "Reading");
        assertTrue(nextShown(a));
        tap(a, "Cooking");
        tap(a, "None of these"); // a fourth is not taken
        assertEquals(Set.of("Sport", "Reading", "Cooking"), new HashSet<>(selected(a)));
        assertTrue(nextShown(a));
        tap(a, "Sport");
        tap(a, "Reading");
        assertEquals(List.of("Cooking"), selected(a));
        assertFalse(nextShown(a));
    }

    @Test
    public void job17_branchingSkipsTheOtherBranch() {
        PulseActivity a = openPulse("p-travel", 1);
        tap(a, "No");
        next(a);
        assertEquals("What keeps you at home?", question(a).getText());
    }

    @Test
    public void job18_imageChoice() {
        PulseActivity a = openPulse("p-design", 1);
        RecyclerView list = card(a).getView().findViewById(R.id.pulse_recyclerview);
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
        assertEquals(5, question(a).getSliderValue());
    }

    /** The soft keyboard as a device's IME shows and hides it: the window's visible part shrinks. */
    private static void keyboard(PulseActivity a, boolean shown) {
        View root = a.getWindow().getDecorView();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(shown ? 235 : 470);
        root.requestLayout();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void job20_openTextCappedNextWhenTheKeyboardCloses() throws Exception {
        PulseActivity a = openPulse("p-habits", 5); // max_length 140
        EditText input = card(a).getView().findViewById(R.id.pulse_open_text_view);
        keyboard(a, true);
        input.setText("x".repeat(200));
        assertEquals(140, question(a).getOpenTextTextValue().length());
        assertFalse(nextShown(a));
        keyboard(a, false);
        assertTrue(nextShown(a));
    }

    @Test
    public void job20_idleTimeoutClosesThePulse() {
        synchronized (backend) { seed("p-habits", "q-h5").pause = 1; }
        PulseActivity a = openPulse("p-habits", 5);
        ((EditText) card(a).getView().findViewById(R.id.pulse_open_text_view)).setText("Less noise");
        idleUntil("the timeout", () -> ShadowDialog.getLatestDialog() != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).contains(a.getString(R.string.pulse_timeout)));
        dialog.findViewById(R.id.buttonOne).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void job21_rankingByDragAndDrop() {
        PulseActivity a = openPulse("p-habits", 6);
        assertTrue(nextShown(a)); // at once
        RecyclerView list = card(a).getView().findViewById(R.id.pulse_recyclerview);
        View health = find(list, "Health");
        int[] at = new int[2], row = new int[2];
        list.getLocationInWindow(at);
        health.getLocationInWindow(row);
        float x = row[0] - at[0] + 10, y = row[1] - at[1] + health.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0)); // held: the drag starts
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 10, 0));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y - 200, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[Rank these by importance, " + a.getString(R.string.organize_options) + ", Health, Family, Work, Friends]", texts(list).toString());
        List<String> ranked = new ArrayList<>();
        for (PulseAnswer r : question(a).getAnswers()) ranked.add(r.getRank() + " " + r.getText());
        assertEquals(List.of("1 Health", "2 Family", "3 Work", "4 Friends"), ranked);
    }
}
