/*
 * Lets the feed list be pulled down past its top. The pull is tracked as an overscroll distance,
 * the first (spacer) item grows by that distance, and the app bar gets it as a percentage. On
 * release, the overscroll springs back to zero. Whenever layout or scrolling starts, it binds to
 * the RecyclerView with id rv and its PulsesFeedAdapter, and registers itself as that adapter's
 * animation listener, so the adapter's code-input animation can restart the spring-back. When a
 * scroll stops, a partly collapsed app bar is snapped open or shut by feeding synthetic steps into
 * onNestedScroll while isRestoringAppBarState keeps them away from the superclass.
 */
package com.cyralia.onepulse.behaviour;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.PulsesFeedAdapter;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.MainAppBar;

@SuppressLint("unused")
public class FeedBehaviour extends AppBarLayout.ScrollingViewBehavior implements Animation.AnimationListener {
    private static final String TAG = FeedBehaviour.class.getSimpleName();
    /**
     * Set in init from the adapter's spacer height, with MAX_OVER_SCROLL_EDGE at half of it: a
     * spacer of 200 px gives 200 and 100. Being static, these values are shared by every instance
     * and are set by whichever instance ran init last.
     */
    public static int MIN_OVER_SCROLL_EDGE;
    public static int MAX_OVER_SCROLL_EDGE;
    private RecyclerView rv;
    private PulsesFeedAdapter pulsesFeedAdapter;
    /**
     * Accumulated pull-down distance in pixels, kept within 0..MAX_OVER_SCROLL_EDGE by
     * onNestedScroll. The spring-back animator also writes it.
     */
    private int overScrollValue;
    /**
     * Value left by the previous onNestedScroll, so the spacer and app bar are only touched when
     * the overscroll actually changes.
     */
    private int previousOverScrollValue;
    /**
     * -1 means no scroll event has been seen yet, so the first event never forwards collapsing to
     * the app bar.
     */
    private int oldDy = -1;
    private MainAppBar appBar;
    private boolean isScrollingDown;
    private boolean isScrollingInAction;
    /**
     * True while collapseAppBar's animator runs. It stops the synthetic scroll steps, which carry
     * null views, from reaching the superclass.
     */
    boolean isRestoringAppBarState;
    /**
     * Set when the code input is shown and cleared in onAnimationEnd. While it is set,
     * onStopNestedScroll does not start the spring-back.
     */
    private boolean isItemAnimationInAction;

    @SuppressLint("unused")
    public FeedBehaviour() {
    }

    @SuppressLint("unused")
    public FeedBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        if (appBar == null) {
            // Looked up once. The view with id appbar must be a MainAppBar, or the cast throws.
            appBar = (MainAppBar) parent.findViewById(R.id.appbar);
        }
        // Layout passes call this often, which gives init an early chance to pick up an adapter
        // set after the behaviour was created.
        init(parent);
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        init(parent);
        return super.onDependentViewChanged(parent, child, dependency);
    }

    /**
     * Rebinds only when the list's adapter is a PulsesFeedAdapter that is not equal to the current
     * one. With no list or no adapter, the earlier binding stays as it is.
     */
    private void init(CoordinatorLayout parent) {
        RecyclerView rv = (RecyclerView) parent.findViewById(R.id.rv);
        if (rv != null) {
            RecyclerView.Adapter adapter = rv.getAdapter();
            if (adapter != null
                    && adapter instanceof PulsesFeedAdapter
                    && (pulsesFeedAdapter == null || !pulsesFeedAdapter.equals(adapter))) {
                Utils.logd(TAG, "init because (" + (pulsesFeedAdapter == null
                        ? "adapter not set"
                        : !pulsesFeedAdapter.equals(adapter) ? "new adapter available" : "") + ")");

                this.rv = rv;
                pulsesFeedAdapter = (PulsesFeedAdapter) adapter;
                pulsesFeedAdapter.setCodeAnimateListener(this);
                MIN_OVER_SCROLL_EDGE = pulsesFeedAdapter.getSpaceItemHeight();
                MAX_OVER_SCROLL_EDGE = (int) (MIN_OVER_SCROLL_EDGE * 0.5f);
            }

        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        isScrollingInAction = true;
        // A zero or negative unconsumed dy means the list is at its top and is being pulled down.
        // The pull adds to the value, while upward consumed scrolling takes it back. Example: 30
        // with dyUnconsumed -20 gives 50; then dyConsumed 15 gives 35; with MAX at 100, a total of
        // 120 is clamped to 100.
        if (dyUnconsumed <= 0) {
            overScrollValue += Math.abs(dyUnconsumed) - (dyConsumed > 0 ? dyConsumed : 0);
            overScrollValue = overScrollValue < 0 ? 0 : overScrollValue;
            overScrollValue = overScrollValue > MAX_OVER_SCROLL_EDGE ? MAX_OVER_SCROLL_EDGE : overScrollValue;
        }
        // Dereferences pulsesFeedAdapter, so init must already have bound an adapter.
        if (previousOverScrollValue != overScrollValue && pulsesFeedAdapter.isWithCodeReader()) {
            applyOverScrollBehaviour();
            // Reaching exactly the maximum opens the code input once. The flag holds off the
            // spring-back until the adapter reports that its animation has ended.
            if (overScrollValue == MAX_OVER_SCROLL_EDGE && !pulsesFeedAdapter.isUnlockItemVisible()) {
                isItemAnimationInAction = true;
                pulsesFeedAdapter.cancelHandler();
                pulsesFeedAdapter.showCodeInput();
            }
        }
        if (overScrollValue == 0 && oldDy != -1) {
            // The consumed dy is forwarded only when its direction matches the previous event, so
            // a change of direction skips one event. A dy of zero counts as not scrolling down.
            if (isScrollingDown == dyConsumed > 0) {
                appBar.acceptCollapsing(dyConsumed);
            }
        }
        oldDy = dyConsumed;
        isScrollingDown = dyConsumed > 0;


        previousOverScrollValue = overScrollValue;
        //block scrolling
        if (!isRestoringAppBarState) {
            // Synthetic steps from collapseAppBar stop here, because they pass null views.
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        }
    }

    private void applyOverScrollBehaviour() {
        float overScrollPercentage = getOverScrollPercentage();
        setHeightForSpaceView();
        // The percentage is truncated to an int: 35 px of a 100 px maximum gives 35.
        appBar.acceptOverscroll((int) overScrollPercentage);
    }

    private void setHeightForSpaceView() {
        // Position 0 is the spacer item. Its height is changed only while it is laid out, to the
        // base spacer height plus the overscroll.
        View item = rv.getLayoutManager().findViewByPosition(0);
        if (item != null && pulsesFeedAdapter != null) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) item.getLayoutParams();
            lp.height = pulsesFeedAdapter.getSpaceItemHeight() + overScrollValue;
            item.setLayoutParams(lp);
            item.requestLayout();
        }
    }

    /**
     * Animates overScrollValue from its current value down to 0 over 500 ms, pushing each frame
     * through applyOverScrollBehaviour so the spacer and app bar shrink together.
     */
    private void animateAutoIncrease() {
        ValueAnimator barAnimator = ValueAnimator.ofInt(overScrollValue, 0);
        barAnimator.setDuration(500);
        barAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                overScrollValue = (Integer) animation.getAnimatedValue();
                applyOverScrollBehaviour();
            }
        });
        if (!barAnimator.isStarted()) {
            barAnimator.start();
        }
    }

    public float getOverScrollPercentage() {
        return overScrollValue * 100f / MAX_OVER_SCROLL_EDGE;
    }


    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
        super.onStopNestedScroll(coordinatorLayout, child, target);
        isScrollingInAction = false;
        // Springs back when any overscroll remains, no code-input animation is running and the
        // adapter has a code reader. Otherwise it may snap the app bar.
        if (getOverScrollPercentage() != 0 && !isItemAnimationInAction && pulsesFeedAdapter != null && pulsesFeedAdapter.isWithCodeReader()) {
            animateAutoIncrease();
        } else if (appBar != null) {
            float collapse = appBar.getProgressBar().getCollapsePercent();
            // Only a partly collapsed bar (between 0 and 100 exclusive) is snapped. Near the top
            // (first visible position 0 or 1) it always opens. Further down, 50 or less opens it
            // and more hides it: position 5 at 70 hides it. The layout manager must be a
            // LinearLayoutManager.
            if (collapse > 0 && collapse < 100) {
                int position = ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
                if (position <= 1) {
                    showAppBar(true);
                } else if (collapse <= 50) {
                    showAppBar(true);
                } else {
                    hideAppBar(true);
                }
            }
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        // Accepts every nested scroll, and re-runs init so a replaced adapter is picked up before
        // scrolling.
        init(coordinatorLayout);
        return true;
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, View child, View target, float velocityX, float velocityY, boolean consumed) {
        // Flings are reported as not consumed here, and likewise in onNestedPreFling, so the
        // scrolling view handles them itself.
        return false;
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, View child, View target, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Called when the adapter's code-input animation ends. If a finger is still scrolling,
        // onStopNestedScroll starts the spring-back instead.
        isItemAnimationInAction = false;
        if (!isScrollingInAction) {
            animateAutoIncrease();
        }
    }


    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public void showAppBar(boolean animate) {
        collapseAppBar(animate, true);
    }

    public void hideAppBar(boolean animate) {
        collapseAppBar(animate, false);
    }

    public void updateFirstListItem() {
        if (pulsesFeedAdapter != null) {
            // Does nothing before init has bound an adapter.
            pulsesFeedAdapter.updateSpaceItem();
        }
    }

    private void collapseAppBar(boolean animate, final boolean isShow) {
        // Returns at once when there is no app bar or it is not collapsed at all.
        if (appBar == null || appBar.getProgressBar().getCollapsePercent() <= 0) {
            return;
        }
        isRestoringAppBarState = true;
        // With a default height of 200 px, each step is 10 px when animated or 200 px otherwise.
        // Both cases run the same 200 ms animator.
        final int step = appBar.getDefaultHeight() / (animate ? 20 : 1);
        ValueAnimator animator = ValueAnimator.ofInt(100, 0);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // A negative dy opens the bar and a positive dy collapses it. The flag is reset on
                // end or cancel so that normal scrolling reaches the superclass again.
                onNestedScroll(null, null, null, 0, isShow ? -step : step, 0, 0);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                isRestoringAppBarState = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isRestoringAppBarState = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        if (!animator.isStarted()) {
            animator.start();
        }
    }
}
