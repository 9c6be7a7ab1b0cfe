/*
 * Shrinks the app bar's toolbar and a striped progress bar as content scrolls, and grows them
 * back. A scrolling owner calls setProgressBar once, then passes scroll deltas to acceptCollapsing
 * and overscroll amounts to acceptOverscroll. Each delta resizes the toolbar between its full and
 * collapsed heights. While the bar reports its default state, its height follows the toolbar's
 * collapse percentage. onSizeChanged moves the bar to a y equal to this view's height.
 */
package com.cyralia.onepulse.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.utils.Utils;

public class MainAppBar extends AppBarLayout {

    private static final String TAG = MainAppBar.class.getSimpleName();

    /**
     * Set only through setProgressBar, so every method that uses it, other than onSizeChanged,
     * needs that call first.
     */
    private StripedProgressBar progressBar;
    private Toolbar toolbar;

    private FrameLayout.LayoutParams progressBarLayoutParams;
    private AppBarLayout.LayoutParams toolBarLayoutParams;

    /**
     * Collapsed sizes are fixed fractions of the default ones: 15% for the progress bar and 55%
     * for the toolbar, truncated to whole pixels.
     */
    private int progressBarHeightCollapsed;
    private int progressBarHeightDefault;

    private int toolbarHeightDefault;
    private int toolbarHeightCollapsed;
    /**
     * Target toolbar height kept across calls; it starts at the default and each update clamps it
     * between the collapsed and default heights.
     */
    private int toolbarHeight;

    /**
     * Running sum of negated deltas; comparing it with the previous sum gives the scroll
     * direction.
     */
    private int currentDy;
    private int oldDy;

    public MainAppBar(Context context) {
        super(context);
    }

    public MainAppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressBar(StripedProgressBar progressBar) {
        this.progressBar = progressBar;

        // The cast needs the bar's parent to give it FrameLayout layout params.
        progressBarLayoutParams = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
        progressBarHeightDefault = getResources().getDimensionPixelSize(R.dimen.progress_bar_height);
        progressBarHeightCollapsed = (int) (progressBarHeightDefault * 0.15f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Needs a child with id toolbar whose layout params are AppBarLayout params.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolBarLayoutParams = (LayoutParams) toolbar.getLayoutParams();
        toolbarHeightDefault = getResources().getDimensionPixelSize(R.dimen.actionBarHeight);
        toolbarHeightCollapsed = (int) (toolbarHeightDefault * 0.55f);
        toolbarHeight = toolbarHeightDefault;
    }

    public void acceptOverscroll(int currentOverscroll) {
        progressBar.setOverScrollPercent(currentOverscroll);
    }

    public void acceptCollapsing(int dy) {
        // Runs before the toolbar height changes, so the progress bar follows the collapse
        // percentage left by the previous delta.
        applyProgressBarCollapse();

        currentDy -= dy;
        // Since currentDy drops by dy, this is true exactly when dy is positive; a zero delta
        // takes the expanding branch.
        boolean isScrollingDown = currentDy < oldDy;

        if (isScrollingDown) {
            if (toolbarHeight > toolbarHeightCollapsed) {
                // New height is the toolbar's current height minus the delta, e.g. 56 px with dy
                // 10 gives 46; a default of 56 clamps it below at 30.
                toolbarHeight = toolbar.getHeight() - dy;

                toolbarHeight = toolbarHeight < toolbarHeightCollapsed ? toolbarHeightCollapsed :
                        toolbarHeight < 0 ? 0 : toolbarHeight;

                applyToolbarCollapse();
            }

        } else {
            if (toolbarHeight < toolbarHeightDefault) {
                toolbarHeight = toolbar.getHeight() - dy;

                // Here dy is zero or negative, so the height grows and is capped at the default.
                toolbarHeight = toolbarHeight > toolbarHeightDefault ? toolbarHeightDefault : toolbarHeight;

                applyToolbarCollapse();
            }
        }

        oldDy = currentDy;
    }

    /**
     * Writes the tracked height into the toolbar's params and asks both the toolbar and this bar
     * to lay out again.
     */
    private void applyToolbarCollapse() {
        toolBarLayoutParams.height = toolbarHeight;
        toolbar.setLayoutParams(toolBarLayoutParams);
        toolbar.requestLayout();
        requestLayout();
    }

    /**
     * Height with nothing collapsed: progress bar plus toolbar plus the tab bar dimension.
     */
    public int getDefaultHeight() {
        return progressBarHeightDefault + toolbarHeightDefault +
                getResources().getDimensionPixelSize(R.dimen.tab_bar_height);
    }

    private void applyProgressBarCollapse() {
        float currentCollapsePercent = getCurrentCollapsePercentage();
        // Linear interpolation: with a 20 px default and 3 px collapsed height, 50% gives 20 - 17
        // / 100 * 50 = 11.5, which is clamped to the range and later truncated to 11.
        float height = progressBarHeightDefault - ((progressBarHeightDefault - progressBarHeightCollapsed) / 100.0f * currentCollapsePercent);

        height = height > progressBarHeightDefault ? progressBarHeightDefault :
                height < progressBarHeightCollapsed ? progressBarHeightCollapsed : height;

        if (progressBarLayoutParams.height != height) {
            Utils.logd(TAG, "onSizeChanged. " + currentCollapsePercent + "% | " + height);

            // The bar is collapsed and resized only while it reports its default state.
            if (progressBar.isInDefaultState()) {
                progressBar.collapse(currentCollapsePercent);
                applyProgressBarHeightChanges((int) height);
            }
        }
    }

    private void applyProgressBarHeightChanges(int height) {
        progressBarLayoutParams.height = height;
        progressBar.setLayoutParams(progressBarLayoutParams);
        progressBar.requestLayout();
    }

    /**
     * Forces the collapsed height and passes state -1 to the bar; setDefaultProgressBarState
     * restores the default height with state 0.
     */
    public void setCollapsedProgressBarState() {
        applyProgressBarHeightChanges(progressBarHeightCollapsed);
        progressBar.setState(-1);
    }

    public void setDefaultProgressBarState() {
        applyProgressBarHeightChanges(progressBarHeightDefault);
        progressBar.setState(0);
    }

    /**
     * The division is done in integers before conversion to float: with a default of 56 and a
     * collapsed height of 30, a height of 43 gives (13 * 100) / 26 = 50; heights between the two
     * give 0 to 100.
     */
    public float getCurrentCollapsePercentage() {
        return ((toolbarHeightDefault - toolbarHeight) * 100) / (toolbarHeightDefault - toolbarHeightCollapsed);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Skipped until setProgressBar has been called.
        if (progressBar != null) {
            progressBar.setY(h);
        }
    }

    // -----------------------------------------------------------//
    //                                                            //
    // ------------------------ GETTERS ---------------------------//
    //                                                            //
    // -----------------------------------------------------------//

    public StripedProgressBar getProgressBar() {
        return progressBar;
    }
}
