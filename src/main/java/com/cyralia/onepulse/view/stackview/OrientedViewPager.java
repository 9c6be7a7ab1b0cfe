/*
 * Pages are instantiated through a PagerAdapter only for positions within offscreenPageLimit of
 * curItem (populate). They are laid out at position × pageSize along the paging axis and shown by
 * scrolling this view. Every scroll passes through scrollToPosition, which calls pageScrolled so
 * the listener and transformer always match the scroll. A touch becomes a drag in
 * startDragIfMoved, moves the pages in dragBy and ends in settle, which picks a target page.
 * scrollToItem then animates with the Scroller, advanced in computeScroll until endScroll reports
 * idle and repopulates. Fake drags feed the same dragBy/settle path with synthesized events.
 */
package com.cyralia.onepulse.view.stackview;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A pager like the support ViewPager (same adapter, listener, transformer and scroll states) that
 * pages horizontally or vertically. Page i lies at i page sizes along the paging axis; the current
 * item rests there plus the additional scroll offset. With the current position locked, a drag
 * or fling always settles back on the current item.
 */
public class OrientedViewPager extends ViewGroup {

    public enum Orientation { VERTICAL, HORIZONTAL }

    /**
     * Upper limit, in milliseconds, on any settle animation.
     */
    private static final int MAX_SETTLE_DURATION = 600;

    /**
     * Pairs an adapter object with its position. items holds these in insertion order, not
     * position order.
     */
    private static class ItemInfo {
        Object object;
        int position;
    }

    private final ArrayList<ItemInfo> items = new ArrayList<>();
    /**
     * Reused each draw pass to sort the children by page position.
     */
    private final ArrayList<View> drawingOrder = new ArrayList<>();
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private PagerAdapter adapter;
    private Orientation orientation = Orientation.HORIZONTAL;
    private int curItem;
    private int offscreenPageLimit = 1;
    private ViewPager.OnPageChangeListener listener;
    private ViewPager.PageTransformer transformer;
    private boolean reverseDrawingOrder;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    private boolean lockCurrentPosition;
    private float additionalScrollOffset;
    private boolean beingDragged;
    /**
     * Set between beginFakeDrag and endFakeDrag. While set, real touches are ignored and layout
     * leaves the scroll alone.
     */
    private boolean fakeDragging;
    /** Pages were added or moved since the last layout, so the transformer must place them. */
    private boolean pagesChanged;
    /**
     * Down time for every synthesized event of one fake drag.
     */
    private long fakeDragBeginTime;
    /**
     * Last touch coordinate along the paging axis. During a fake drag it is the accumulated fake
     * offset.
     */
    private float lastMotion;
    private float lastCrossMotion;
    private VelocityTracker velocityTracker;

    /**
     * An adapter's data-set change reaches dataSetChanged through this observer. It stays
     * registered only while its adapter is set.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    /**
     * Posted when a settle ends: the state returns to idle, then pages are trimmed or added around
     * the final curItem.
     */
    private final Runnable endScroll = new Runnable() {
        @Override
        public void run() {
            setScrollState(ViewPager.SCROLL_STATE_IDLE);
            populate();
        }
    };

    public OrientedViewPager(Context context) {
        this(context, null);
    }

    public OrientedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledPagingTouchSlop();
        // Four times the system minimum, so only a clearly fast swipe counts as a fling in settle.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
        requestLayout();
    }

    private boolean vertical() {
        return orientation == Orientation.VERTICAL;
    }

    private int pageSize() {
        return vertical() ? getHeight() : getWidth();
    }

    private int scrollPosition() {
        return vertical() ? getScrollY() : getScrollX();
    }

    private void scrollToPosition(int position) {
        scrollTo(vertical() ? 0 : position, vertical() ? position : 0);
        // Keeps the listener and transformer in step with every scroll change.
        pageScrolled(position);
    }

    private int restPosition(int item) {
        // For example, item 2 with 1000px pages and a 50px offset rests at 2050.
        return item * pageSize() + (int) additionalScrollOffset;
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(PagerAdapter adapter) {
        // The old adapter's pages are destroyed inside a start/finish update pair and the scroll
        // goes back to 0, so the new adapter starts from page 0.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
            this.adapter.startUpdate(this);
            for (ItemInfo ii : items) {
                this.adapter.destroyItem(this, ii.position, ii.object);
            }
            this.adapter.finishUpdate(this);
            items.clear();
            curItem = 0;
            scrollTo(0, 0);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            // The new adapter's first pages are created at once, and layout places them.
            populate();
            requestLayout();
        }
    }

    public int getCurrentItem() {
        return curItem;
    }

    public void setCurrentItem(int item) {
        // Animates only once the view has a size. Before measuring, there is nothing to scroll
        // through.
        setCurrentItem(item, pageSize() > 0);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        scrollToItem(item, smoothScroll, 0, true);
    }

    /**
     * Makes item current and scrolls to its resting place (smoothly at the given velocity, in
     * pixels per second, 0 for a default speed); tells the listener of a new page if asked to.
     */
    public void scrollToItem(int item, boolean smoothScroll, int velocity, boolean dispatchSelected) {
        // With no adapter or no pages there is nowhere to go, so the call does nothing.
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // Clamped to the valid range. For example, item 7 with 5 pages becomes 4.
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        // Compared before curItem changes, so onPageSelected fires only for a real change.
        boolean selected = item != curItem;
        curItem = item;
        // Runs before scrolling so the target page and its neighbours exist when they come into
        // view.
        populate();
        if (dispatchSelected && selected && listener != null) {
            listener.onPageSelected(item);
        }
        int destination = restPosition(item);
        if (smoothScroll && pageSize() > 0) {
            settleTo(destination, velocity);
        } else {
            scroller.abortAnimation();
            scrollToPosition(destination);
            // An instant jump ends any settle that was running, so endScroll reports idle straight
            // away.
            if (scrollState == ViewPager.SCROLL_STATE_SETTLING) {
                endScroll.run();
            }
        }
    }

    /**
     * Scrolls smoothly to (x, y), measured from the current item's resting place; only the
     * paging axis counts.
     */
    public void smoothScrollTo(int x, int y) {
        // For example, vertically with y = 100 the target is 100px past the current resting place.
        settleTo(restPosition(curItem) + (vertical() ? y : x), 0);
    }

    private void settleTo(int destination, int velocity) {
        int start = scrollPosition();
        int distance = destination - start;
        // With nothing to scroll, the state still passes through settling before endScroll runs.
        // The listener sees a full settle and populate still runs.
        if (distance == 0) {
            scroller.abortAnimation();
            setScrollState(ViewPager.SCROLL_STATE_SETTLING);
            post(endScroll);
            return;
        }
        // With a velocity, the duration is four times the time needed at that speed. For example,
        // 500px at 2500px/s gives 4 × 200 = 800ms, capped to 600. Without one, the duration grows
        // by 100ms per page crossed. For example, 500px on a 1000px page gives (0.5 + 1) × 100 =
        // 150ms.
        int duration = velocity != 0
                ? 4 * Math.round(1000f * Math.abs(distance) / Math.abs(velocity))
                : (int) ((Math.abs(distance) / (float) Math.max(1, pageSize()) + 1) * 100);
        setScrollState(ViewPager.SCROLL_STATE_SETTLING);
        if (vertical()) {
            scroller.startScroll(0, start, 0, distance, Math.min(duration, MAX_SETTLE_DURATION));
        } else {
            scroller.startScroll(start, 0, distance, 0, Math.min(duration, MAX_SETTLE_DURATION));
        }
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void computeScroll() {
        // Called during drawing. Each frame moves to the scroller's position and asks for another
        // frame until the animation is done.
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            scrollToPosition(vertical() ? scroller.getCurrY() : scroller.getCurrX());
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (scrollState == ViewPager.SCROLL_STATE_SETTLING && !beingDragged && !fakeDragging) {
            // Removing the callback first keeps repeated finished frames from queueing endScroll
            // more than once.
            removeCallbacks(endScroll);
            post(endScroll);
        }
    }

    public int getScrollState() {
        return scrollState;
    }

    private void setScrollState(int state) {
        // The listener hears only real changes of state.
        if (scrollState != state) {
            scrollState = state;
            if (listener != null) {
                listener.onPageScrollStateChanged(state);
            }
        }
    }

    public void setOffscreenPageLimit(int limit) {
        // Limits below 1 become 1, so both neighbours of the current page always exist where the
        // adapter has them.
        offscreenPageLimit = Math.max(1, limit);
        populate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Pages are drawn in position order (reversed if reverseDrawingOrder), the highest on top.
     */
    public void setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        this.reverseDrawingOrder = reverseDrawingOrder;
        this.transformer = transformer;
        // Custom drawing order is needed only when a transformer may stack pages over each other.
        setChildrenDrawingOrderEnabled(transformer != null);
        // Applies the new transformer to the pages at once instead of waiting for the next scroll.
        pageScrolled(scrollPosition());
    }

    public void setLockCurrentPosition(boolean lock) {
        lockCurrentPosition = lock;
    }

    public float getAdditionalScrollOffset() {
        return additionalScrollOffset;
    }

    public void setAdditionalScrollOffset(float offset) {
        // Read by restPosition, dragBy and settle. Setting it does not scroll; it takes effect at
        // the next settle or relayout.
        additionalScrollOffset = offset;
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : items) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : items) {
            // Matches through the adapter's isViewFromObject, so an adapter must be set.
            if (adapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    /**
     * Keeps the pages within offscreenPageLimit of the current item, and only those.
     */
    private void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        // Also clamps a stale curItem after the count shrinks. With a count of 0, curItem becomes
        // 0 and the range 0..-1 is empty, so every page is destroyed and none created.
        curItem = Math.max(0, Math.min(curItem, count - 1));
        // For example, curItem 5, limit 1 and 10 pages keep pages 4 to 6.
        int start = Math.max(0, curItem - offscreenPageLimit);
        int end = Math.min(count - 1, curItem + offscreenPageLimit);
        adapter.startUpdate(this);
        // Walks backwards so removing an entry does not skip the next one.
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo ii = items.get(i);
            if (ii.position < start || ii.position > end) {
                adapter.destroyItem(this, ii.position, ii.object);
                items.remove(i);
            }
        }
        for (int position = start; position <= end; position++) {
            if (infoForPosition(position) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = position;
                ii.object = adapter.instantiateItem(this, position);
                items.add(ii);
            }
        }
        ItemInfo current = infoForPosition(curItem);
        if (current != null) {
            adapter.setPrimaryItem(this, curItem, current.object);
        }
        adapter.finishUpdate(this);
        // Flags new or moved pages so the following layout runs the transformer on them even
        // without a size change.
        pagesChanged = true;
        requestLayout();
    }

    private void dataSetChanged() {
        adapter.startUpdate(this);
        // Pages the adapter reports as POSITION_NONE are destroyed. Moved pages take their new
        // position, and curItem follows the page it pointed at. populate then fills gaps and
        // clamps. A curItem changed here is not reported through onPageSelected.
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo ii = items.get(i);
            int newPosition = adapter.getItemPosition(ii.object);
            if (newPosition == PagerAdapter.POSITION_NONE) {
                adapter.destroyItem(this, ii.position, ii.object);
                items.remove(i);
            } else if (newPosition != PagerAdapter.POSITION_UNCHANGED) {
                if (ii.position == curItem) {
                    curItem = newPosition;
                }
                ii.position = newPosition;
            }
        }
        adapter.finishUpdate(this);
        populate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size offered by the parent (0 when unspecified). Each child is then measured
        // to exactly that size minus padding.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = adapter == null ? null : infoForChild(child);
            // Children with no matching page are laid out at the start.
            int offset = ii == null ? 0 : ii.position * pageSize();
            int left = getPaddingLeft() + (vertical() ? 0 : offset);
            int top = getPaddingTop() + (vertical() ? offset : 0);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        // Only a size change or new pages place the pages again: a page's own layout request (a
        // list scrolling inside a card) must not re-run the transformer, whose work requests layout.
        if (changed && !beingDragged && !fakeDragging) {
            scroller.abortAnimation();
            scrollToPosition(restPosition(curItem));
        } else if (pagesChanged) {
            pageScrolled(scrollPosition());
        }
        pagesChanged = false;
    }

    /**
     * Tells the listener where the pager is and lets the transformer place each page: a page's
     * position is its distance from the scroll position in page sizes (0 = showing, -1 = one
     * page before).
     */
    private void pageScrolled(int scroll) {
        int size = pageSize();
        if (size == 0 || adapter == null) {
            return;
        }
        // Floor keeps the offset non-negative for scrolls before page 0. For example, scroll -200
        // on 1000px pages gives position -1 and offset 800.
        int position = (int) Math.floor(scroll / (float) size);
        int offsetPixels = scroll - position * size;
        if (listener != null) {
            // For example, scroll 2500 on 1000px pages reports position 2, fraction 0.5 and 500px.
            listener.onPageScrolled(position, offsetPixels / (float) size, offsetPixels);
        }
        if (transformer != null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                ItemInfo ii = infoForChild(child);
                if (ii != null) {
                    // In the same example, page 3 gets (3000 − 2500) / 1000 = 0.5 and page 2 gets
                    // −0.5.
                    transformer.transformPage(child, (ii.position * size - scroll) / (float) size);
                }
            }
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The sort runs once per draw pass, at the first index, and later indexes read from it.
        // Pages are drawn in rising position, so the highest is on top, or the lowest when
        // reversed. Views with no page sort to the very start, which becomes the very end when
        // reversed.
        if (i == 0) {
            drawingOrder.clear();
            for (int c = 0; c < childCount; c++) {
                drawingOrder.add(getChildAt(c));
            }
            Collections.sort(drawingOrder, new Comparator<View>() {
                @Override
                public int compare(View a, View b) {
                    int order = Integer.compare(drawingPosition(a), drawingPosition(b));
                    return reverseDrawingOrder ? -order : order;
                }
            });
        }
        return i < drawingOrder.size() ? indexOfChild(drawingOrder.get(i)) : i;
    }

    private int drawingPosition(View child) {
        ItemInfo ii = adapter == null ? null : infoForChild(child);
        return ii == null ? Integer.MIN_VALUE : ii.position;
    }

    private float axis(MotionEvent ev) {
        return vertical() ? ev.getY() : ev.getX();
    }

    private float crossAxis(MotionEvent ev) {
        return vertical() ? ev.getX() : ev.getY();
    }

    private void track(MotionEvent ev) {
        if (velocityTracker == null) {
            // Obtained lazily on the first tracked event and given back in endDrag.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    /**
     * Starts a drag once the finger has moved past the touch slop, more along the paging axis
     * than across it.
     */
    private boolean startDragIfMoved(MotionEvent ev) {
        // For example, with a slop of 16, moving 20px along the axis and 5px across starts a drag.
        // A mostly sideways move does not.
        float diff = Math.abs(axis(ev) - lastMotion);
        if (!beingDragged && diff > touchSlop && diff > Math.abs(crossAxis(ev) - lastCrossMotion)) {
            beingDragged = true;
            // Re-basing at the current point keeps the slop distance from showing up as a jump.
            lastMotion = axis(ev);
            if (getParent() != null) {
                // Keeps scrolling parents from taking over the gesture once it is a drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
        }
        return beingDragged;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        track(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMotion = axis(ev);
                lastCrossMotion = crossAxis(ev);
                // A touch during a settle catches the moving pages at once and turns the settle
                // into a drag.
                beingDragged = scrollState == ViewPager.SCROLL_STATE_SETTLING;
                if (beingDragged) {
                    scroller.abortAnimation();
                    removeCallbacks(endScroll);
                    setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Real touches are ignored while a fake drag owns the pager.
        if (adapter == null || adapter.getCount() == 0 || fakeDragging) {
            return false;
        }
        track(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                lastMotion = axis(ev);
                lastCrossMotion = crossAxis(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfMoved(ev)) {
                    // The pages follow the finger. dragBy subtracts the finger's movement, so
                    // moving toward the start of the axis scrolls on to later pages.
                    dragBy(axis(ev) - lastMotion);
                    lastMotion = axis(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (beingDragged) {
                    settle();
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    // A cancelled drag goes back to the current page without reporting a
                    // selection.
                    scrollToItem(curItem, true, 0, false);
                }
                endDrag();
                break;
        }
        return true;
    }

    private void dragBy(float delta) {
        // The scroll stays between 0 and the last page's rest plus any positive offset. For
        // example, 5 pages of 1000px with a 50px offset give a maximum of 4050.
        float max = (adapter.getCount() - 1) * pageSize() + Math.max(0, additionalScrollOffset);
        scrollToPosition((int) Math.max(0, Math.min(max, scrollPosition() - delta)));
    }

    /**
     * Ends a drag on the current item when locked, else on the page the fling or the scroll
     * position points at.
     */
    private void settle() {
        // Velocity is in pixels per second, limited to the system maximum.
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        int velocity = (int) (vertical() ? velocityTracker.getYVelocity() : velocityTracker.getXVelocity());
        int target = curItem;
        if (!lockCurrentPosition && pageSize() > 0) {
            // page is the fractional page position without the offset. With page 2.3, a fast
            // positive velocity (finger moving toward the end of the axis, back toward earlier
            // pages) gives page 2. A fast negative one gives page 3, and a slow release rounds to
            // 2.
            float page = (scrollPosition() - additionalScrollOffset) / pageSize();
            target = Math.abs(velocity) > minFlingVelocity
                    ? (velocity > 0 ? (int) Math.floor(page) : (int) Math.ceil(page))
                    : Math.round(page);
        }
        scrollToItem(target, true, velocity, true);
    }

    private void endDrag() {
        // Does not change the scroll state. The settle or scroll that follows reports it.
        beingDragged = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public boolean beginFakeDrag() {
        // Refused while a real finger drag is running.
        if (beingDragged) {
            return false;
        }
        fakeDragging = true;
        scroller.abortAnimation();
        removeCallbacks(endScroll);
        setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
        fakeDragBeginTime = SystemClock.uptimeMillis();
        // Synthesized coordinates start at 0 and follow the accumulated offsets, so the velocity
        // tracker sees the fake movement.
        lastMotion = 0;
        fakeEvent(MotionEvent.ACTION_DOWN);
        return true;
    }

    /**
     * Moves the pages by offset pixels as a finger would (negative scrolls on to later pages).
     */
    public void fakeDragBy(float offset) {
        if (fakeDragging) {
            lastMotion += offset;
            // Same sign rule as a finger: a negative offset raises the scroll position and moves
            // on to later pages.
            dragBy(offset);
            fakeEvent(MotionEvent.ACTION_MOVE);
        }
    }

    public void endFakeDrag() {
        if (fakeDragging) {
            fakeDragging = false;
            // The release uses the velocity gathered from the synthesized events, so a quick fake
            // drag can fling to another page.
            settle();
            endDrag();
        }
    }

    public boolean isFakeDragging() {
        return fakeDragging;
    }

    private void fakeEvent(int action) {
        MotionEvent ev = MotionEvent.obtain(fakeDragBeginTime, SystemClock.uptimeMillis(), action,
                vertical() ? 0 : lastMotion, vertical() ? lastMotion : 0, 0);
        track(ev);
        ev.recycle();
    }
}
