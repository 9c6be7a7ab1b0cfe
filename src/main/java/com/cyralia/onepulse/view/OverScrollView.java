/*
 * Scroll view with elastic overscroll that reports its scroll position and overscroll translation
 * to one optional listener, and flings twice as fast. Every constructor sets up the overscroll
 * helper, which stretches the view through its Y translation, so the setTranslationY override is
 * where the stretch amount is seen.
 */
package com.cyralia.onepulse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class OverScrollView extends ScrollView {

    public interface ScrollListener {
        public void onScroll(int y);
        public void onOverScroll(float translationY);
    }

    private ScrollListener scrollListener;

    public OverScrollView(Context context) {
        super(context);
        init();
    }

    public OverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OverScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        OverScrollDecoratorHelper.setUpOverScroll(this);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (scrollListener != null) {
            // Reports the scroll offset on each call, before the base class handles it.
            scrollListener.onScroll(scrollY);
        }

        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    public ScrollListener getScrollListener() {
        return scrollListener;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void setTranslationY(float translationY) {
        if (scrollListener != null) {
            // The listener sees each new translation before it is applied.
            scrollListener.onOverScroll(translationY);
        }

        super.setTranslationY(translationY);
    }

    @Override
    public void fling(int velocityY) {
        // Doubles the fling velocity, so a fling travels farther.
        super.fling(velocityY * 2);
    }
}
