/*
 * Robolectric tests that put the app's custom views on an activity's screen one at a time and
 * check that they draw, lay out, take touches or animate without failing. One Activity per test
 * instance hosts every view through shown, which sets the view as the content and advances the
 * main looper so that layout and posted work run; frame advances the looper again after a change.
 * The chart tests build answers from bare percentages. The RecyclerView tests drive a checkable
 * list through insert, move, remove and change notifications, and settled checks that every row
 * ends with one recyclable child.
 */
package com.cyralia.onepulse.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.PulseAdapter;
import com.cyralia.onepulse.model.ResultAnswer;
import com.cyralia.onepulse.view.pulse_recyclerview.ShowCheckboxItemAnimator;
import com.cyralia.onepulse.view.results.BarChartView;
import com.cyralia.onepulse.view.results.PieChartView;
import com.cyralia.onepulse.view.stackview.NonScrollableCardView;
import com.cyralia.onepulse.view.stackview.StackViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The custom views on their own, where no screen of the app shows them so. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity and its
     * own checks list.
     */
    private final Activity a = Robolectric.setupActivity(Activity.class);

    /** Shows v as the screen's content and lets a frame lay it out. */
    private <V extends View> V shown(V v) {
        // Replacing the content also detaches whatever view was shown before, which
        // cardBlursWhenAttachedAgain relies on.
        a.setContentView(v);
        frame();
        return v;
    }

    private static void frame() {
        // idleFor moves the looper's fake clock forward 100 ms and runs every task that falls due,
        // which covers the layout pass and short posted callbacks.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static Canvas canvas() {
        // A 400x400 ARGB bitmap gives draw a real target; the tests that use it only check that
        // drawing does not throw.
        return new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
    }

    private static List<ResultAnswer> answers(double... percents) throws Exception {
        List<ResultAnswer> out = new ArrayList<>();
        // Each answer is parsed from a JSON object that holds only "percent", so answers(60, 40)
        // gives two answers at 60 and 40.
        for (double p : percents) out.add(new ResultAnswer().parse(new JSONObject().put("percent", p)));
        return out;
    }

    @Test
    public void badgeWithNoTextDraws() {
        View item = LayoutInflater.from(a).inflate(R.layout.item_pulse_feed_system, null);
        // The badge is drawn straight from the inflated layout, never attached, measured or given
        // text, so the test passes only if draw copes with that state without throwing.
        item.findViewById(R.id.rewardBadge).draw(canvas());
    }

    @Test
    public void chartsMadeInCodeDraw() throws Exception {
        PieChartView pie = new PieChartView(a);
        pie.initWithAnswers(answers(60, 40), 0);
        // shown lays the chart out before draw is called, so the chart draws at a measured size.
        shown(pie).draw(canvas());
        BarChartView bars = new BarChartView(a);
        bars.initWithAnswers(answers(60, 40), 0, false);
        shown(bars).draw(canvas());
    }

    @Test
    public void barsReachTheRightEdgeFromTheFirstMeasure() throws Exception {
        BarChartView bars = new BarChartView(a);
        bars.initWithAnswers(answers(60, 30, 10), 0, false);
        // Only measure runs here, with no attach or layout: the width is exactly 400 and the
        // height unspecified. The assertions below therefore require that the bars are sized from
        // this first measure alone.
        bars.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        List<Rect> drawn = new ArrayList<>();
        // The anonymous Canvas records a copy of each Rect passed to drawRect(Rect, Paint). The
        // copy matters because the view may reuse one Rect object for every bar.
        bars.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override public void drawRect(Rect r, Paint paint) { drawn.add(new Rect(r)); }
        });
        // Three answers must give three rectangles, one per bar.
        assertEquals(3, drawn.size());
        // Every bar must end at the full 400 px width whatever its percent, so the bars reach the
        // right edge at 60, 30 and 10 alike.
        for (Rect r : drawn) assertEquals(400, r.right);
    }

    @Test
    public void shadowedImageTakesItsNewHeight() {
        FrameLayout frame = new FrameLayout(a);
        ShadowedImageView image = new ShadowedImageView(a);
        frame.addView(image, new FrameLayout.LayoutParams(100, 100));
        // The frame lays the image out at its fixed 100x100 first.
        shown(frame);
        image.setViewHeight(50);
        // setViewHeight only takes effect after another layout, so one more frame runs before the
        // height is read.
        frame();
        // The new height must win over the 100 px the layout params asked for.
        assertEquals(50, image.getHeight());
    }

    @Test
    public void cardBlursWhenAttachedAgain() {
        NonScrollableCardView card = (NonScrollableCardView) LayoutInflater.from(a).inflate(R.layout.fragment_pulse, null);
        shown(card);
        shown(new View(a)); // the card is detached, as a pager's page is
        // The same card instance is attached a second time, after the detach in the step before.
        shown(card);
        // Blur is turned on only after the reattachment, so createBlurredBitmap runs on a card
        // that has been detached once.
        card.setEnableBlur(true);
        card.createBlurredBitmap();
        // The test passes when the blur step logged nothing under the card's tag after being
        // attached again.
        assertEquals(List.of(), ShadowLog.getLogsForTag("NonScrollableCardView"));
    }

    private static void drag(View v, float fromY, float toY) {
        // All three events share one down time; the move and the up are stamped 20 and 40 ms after
        // it, all at x = 10.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void stackWithPagingOffScrollsItsViewByEachDrag() {
        FrameLayout frame = new FrameLayout(a);
        StackViewPager pager = new StackViewPager(a);
        frame.addView(pager);
        View list = new View(a);
        pager.setScrollableView(list);
        // With paging off, the drags are expected to scroll the list view instead of the pager.
        pager.setScrollable(false);
        shown(frame);
        // The drag goes to the parent frame, so it reaches the pager through normal touch
        // dispatch. An upward drag from 300 to 200 is 100 px, which should become scrollY 100.
        drag(frame, 300, 200);
        assertEquals(100, list.getScrollY());
        // A second drag of 50 px adds to the first: 100 + 50 gives 150, so the scroll must not
        // reset between drags.
        drag(frame, 100, 50);
        assertEquals(150, list.getScrollY());
    }

    /** Rows of a checkable list, each its check state, under the check mark animator. */
    private final List<Boolean> checks = new ArrayList<>(Arrays.asList(false, false, false));

    private RecyclerView checkList() {
        RecyclerView list = new RecyclerView(a);
        list.setLayoutManager(new LinearLayoutManager(a));
        list.setItemAnimator(new ShowCheckboxItemAnimator(a));
        // The PulseAdapter is only the outer instance that pulse.new needs in order to build
        // CheckableViewHolder; the list's actual adapter is the anonymous one below.
        PulseAdapter pulse = new PulseAdapter(list, a, null, null, null);
        list.setAdapter(new RecyclerView.Adapter<PulseAdapter.CheckableViewHolder>() {
            @Override public int getItemCount() { return checks.size(); }
            // Every row reports the single-choice type, so all the rows come from one view type.
            @Override public int getItemViewType(int position) { return PulseAdapter.TYPE_LIST_ITEM_SINGLE_CHOICE; }
            @Override public PulseAdapter.CheckableViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return pulse.new CheckableViewHolder(LayoutInflater.from(a).inflate(R.layout.pulse_checkable_item, parent, false));
            }
            @Override public void onBindViewHolder(PulseAdapter.CheckableViewHolder holder, int position) {
                // The check mark's visibility follows the row's entry in checks. INVISIBLE, unlike
                // GONE, keeps the mark's space in the row.
                holder.checkShownImage.setVisibility(checks.get(position) ? View.VISIBLE : View.INVISIBLE);
            }
        });
        // The list is shown and laid out before it is returned, so it starts with three laid-out
        // rows.
        return shown(list);
    }

    /** After the animations, the list holds one recyclable child for each row. */
    private void settled(RecyclerView list) {
        // One second of looper time lets the item animator's add, move, remove and change
        // animations finish before the children are counted.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Leftover children, such as views still animating out after a remove, would make the
        // count larger than the number of rows.
        assertEquals(checks.size(), list.getChildCount());
        // A holder that is still non-recyclable would show that an animation never ended and never
        // released it.
        for (int i = 0; i < list.getChildCount(); i++) assertTrue(list.getChildViewHolder(list.getChildAt(i)).isRecyclable());
    }

    @Test
    public void checkListAddsMovesAndRemovesRows() {
        RecyclerView list = checkList();
        // A fourth, checked row is added at the end, matching the insert at position 3.
        checks.add(true);
        list.getAdapter().notifyItemInserted(3);
        settled(list);
        // The new checked row at index 3 moves to the front, giving [true, false, false, false],
        // which matches notifyItemMoved(3, 0).
        checks.add(0, checks.remove(3));
        list.getAdapter().notifyItemMoved(3, 0);
        settled(list);
        // The row at index 1 is removed, leaving three rows to check against the child count.
        checks.remove(1);
        list.getAdapter().notifyItemRemoved(1);
        settled(list);
    }

    @Test
    public void checkListChangesRows() {
        RecyclerView list = checkList();
        checks.set(1, true); // the mark shows, animated
        list.getAdapter().notifyItemChanged(1);
        settled(list);
        list.getAdapter().notifyItemChanged(0); // nothing to animate
        settled(list);
    }
}
