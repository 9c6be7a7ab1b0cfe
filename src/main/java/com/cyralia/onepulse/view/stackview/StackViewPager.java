/*
 * Pager that opens on its last page and can switch paging off. While isScrollable is false it
 * intercepts and pages nothing. If a scrollable view is attached, vertical finger movement turns
 * into scrollBy calls on that view. setLockScroll pins isScrollable against setScrollable, and the
 * idle and settle lock flags are only stored here for callers to read.
 */
package com.cyralia.onepulse.view.stackview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class StackViewPager extends OrientedViewPager {

    private static final String TAG = "StackViewPager";
    private boolean isScrollable = true;
    private boolean isLockScroll;
    private float mLastTouchY;
    private View scrollableView;
    private boolean lockScrollWhenIdle = false;
    private boolean lockScrollWhileSettle = false;

    public boolean preventScroll = false;

    public interface OnScrollStateChangeListener {
        /**
         * scroll state of the viewpager
         *
         * @param state one of the SCROLL_STATE_* constants defined in {@link android.support.v4.view.ViewPager}
         */
        void onScrollStateChanged(int state);
    }

    public StackViewPager(Context context) {
        super(context);
    }

    public StackViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isScrollable() {
        return isScrollable;
    }

    public void setScrollable(boolean scrollable) {
        // Ignored while locked. Resetting mLastTouchY makes the next touch record a fresh start
        // point instead of jumping.
        if (!isLockScroll) {
            isScrollable = scrollable;
            mLastTouchY = 0;
        }
    }

    public void setLockScroll(boolean isLockScroll) {
        this.isLockScroll = isLockScroll;
    }

    public void setLockScrollWhenIdle(boolean lockScrollWhenIdle) {
        this.lockScrollWhenIdle = lockScrollWhenIdle;
    }

    public boolean isLockScrollWhileSettle() {
        return lockScrollWhileSettle;
    }

    public void setLockScrollWhileSettle(boolean lockScrollWhileSettle) {
        this.lockScrollWhileSettle = lockScrollWhileSettle;
    }

    public boolean isLockScrollWhenIdle() {
        return lockScrollWhenIdle;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Starts on the last page; the adapter must not be null, because getCount is called on it.
        setCurrentItem((adapter.getCount() - 1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns false while paging is off, so child views keep their touches.
        return isScrollable && super.onInterceptTouchEvent(ev);
    }

    public void setScrollableView(View scrollableView) {
        this.scrollableView = scrollableView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // while paging is disabled, vertical drags scroll the attached view instead
        if (!isScrollable && scrollableView != null) {
            // A touch down, or the first event after a reset, only records its Y, giving a zero
            // delta.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN || mLastTouchY == 0 && ev.getY() != 0) {
                mLastTouchY = ev.getY();
            }
            // Example: last Y 500 and new Y 470 (finger moved up 30px) give dy 30 and scrollBy(0,
            // 30). Returning true consumes the event, so the pager never pages.
            float y = ev.getY();
            float dy = mLastTouchY - y;
            mLastTouchY = y;
            if (scrollableView != null) {
                scrollableView.scrollBy(0, (int) dy);
            }
            return true;
        }
        return isScrollable && super.onTouchEvent(ev);
    }

}
