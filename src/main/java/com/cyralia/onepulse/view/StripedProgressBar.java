/*
 * Draws the level bar from a few numbers: a fill percent (progress), the two level numbers, the XP
 * value, a collapse percent and an over-scroll amount. applyDataFrom and calculateAndProgress turn
 * points into a 0–100 percent and pass it to setProgress. setProgress either sets the fill at once
 * or animates it with a ValueAnimator that redraws on each frame. onDraw paints the track, the
 * clipped striped fill and two end caps, then hands over to drawText for the level numbers and the
 * XP. The collapse percent and over-scroll only affect that text.
 */
package com.cyralia.onepulse.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.utils.Utils;

/**
 * The user's level bar: a striped fill showing how far the XP has come from the current level
 * to the next, the two level numbers at its ends and the XP in the middle. The app bar collapses
 * it (0 = open, 100 = collapsed), fading the texts; over-scroll enlarges the XP text.
 */
public class StripedProgressBar extends View {

    /**
     * An AnimatorListener that only needs onAnimationEnd.
     */
    public static abstract class EndAnimation implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Length in milliseconds of an animated fill change.
     */
    private static final long DURATION = 1000L;

    /**
     * Fill percent from 0 to 100. It is a float so the animator can move it smoothly between whole
     * percents.
     */
    protected float progress;
    protected float collapsePercent;
    protected int currentLevel;
    protected int nextLevel;
    protected int xp;
    protected String xpText;
    /**
     * Scales the XP text by 1 + value / 800. For example, 400 draws it at 1.5 times its size.
     */
    protected float overScrollWithVelocity;
    protected float progressPaddingLeft;
    protected float progressPaddingRight;
    protected float progressLevelHeight;
    protected final Paint primaryTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint secondaryTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint xpValueTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint xpTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stripePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Only 0 counts as the default state (see isInDefaultState). setState also moves the collapse
     * to match.
     */
    private int state;
    /**
     * The running fill animation, if any. It is kept so a new setProgress can cancel it.
     */
    private ValueAnimator animator;

    public StripedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaddingLeft = Utils.dp2px(getResources(), 8);
        progressPaddingRight = progressPaddingLeft;
        progressLevelHeight = Utils.dp2px(getResources(), 20);
        // The leading space separates the XP number from the suffix drawn right after it.
        xpText = " " + context.getString(R.string.xp).toUpperCase();
        trackPaint.setColor(ContextCompat.getColor(context, R.color.white_128));
        fillPaint.setColor(ContextCompat.getColor(context, R.color.progress_bar_lp));
        stripePaint.setColor(0x33FFFFFF);
        stripePaint.setStrokeWidth(Utils.dp2px(getResources(), 4));
        float textSize = Utils.sp2px(getResources(), 11);
        for (Paint paint : new Paint[]{primaryTextPaint, secondaryTextPaint, xpValueTextPaint, xpTextPaint}) {
            paint.setTextSize(textSize);
            paint.setColor(Color.WHITE);
        }
        // The current level sits on the filled left cap, so its number is black. The next level
        // sits on the track-coloured right cap and stays white.
        primaryTextPaint.setColor(Color.BLACK);
        xpValueTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Shows the user's levels and XP, the bar filled to where the XP stands between the points of
     * the current level and those of the next.
     */
    public void applyDataFrom(User user) {
        currentLevel = (int) number(user.getCurrentLevel());
        nextLevel = (int) number(user.getNextLevel());
        xp = (int) number(user.getExpPoints());
        // For example, level points 100, next level points 200 and 150 XP give a 50% fill, set
        // without animation.
        setProgress(percent(xp, number(user.getCurrentLevelPoints()), number(user.getNextLevelPoints())), false, null);
    }

    /**
     * Animates the fill to where xp stands between levelPoints (where the level starts) and
     * nextPoints (where the next starts); the listener hears the end of the animation.
     */
    public void calculateAndProgress(float xp, float levelPoints, float nextPoints, Animator.AnimatorListener listener) {
        // Only the displayed XP is truncated. The percent is computed from the float value.
        this.xp = (int) xp;
        setProgress(percent(xp, levelPoints, nextPoints), true, listener);
    }

    public void setProgress(int percent, boolean animate, Animator.AnimatorListener listener) {
        // Cancels any running animation first, so two animators never fight over progress. A
        // cancelled animator still calls onAnimationEnd on its listener.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animate) {
            progress = percent;
            invalidate();
            return;
        }
        // Starts from wherever the fill currently stands, so a new call carries on from a
        // half-finished animation.
        animator = ValueAnimator.ofFloat(progress, percent);
        animator.setDuration(DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    private static float number(String value) {
        return (float) Utils.toDouble(value);
    }

    private static int percent(float xp, float from, float to) {
        // If the next level does not start above the current one, the bar shows full instead of
        // dividing by zero or a negative span. Otherwise the result is clamped to 0–100. For
        // example, xp 50 with from 100 and to 200 gives -50, which shows as 0.
        return to <= from ? 100 : (int) Math.max(0, Math.min(100, (xp - from) * 100 / (to - from)));
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
        invalidate();
    }

    public void setNextLevel(int nextLevel) {
        this.nextLevel = nextLevel;
        invalidate();
    }

    public void setXpText(String xpText) {
        this.xpText = xpText;
        invalidate();
    }

    public void setOverScrollPercent(int overScroll) {
        overScrollWithVelocity = overScroll;
        invalidate();
    }

    public boolean isInDefaultState() {
        return state == 0;
    }

    public void collapse(float percent) {
        collapsePercent = percent;
        invalidate();
    }

    /**
     * -1 collapsed, 0 default (open).
     */
    public void setState(int state) {
        this.state = state;
        // Any state other than -1 opens the bar fully.
        collapse(state == -1 ? 100 : 0);
    }

    public float getCollapsePercent() {
        return collapsePercent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // d is the cap diameter, limited to the view height. The track is two thirds of d tall and
        // centred, so the caps stand out above and below it.
        float d = Math.min(progressLevelHeight, getHeight());
        float cy = getHeight() / 2f;
        float left = progressPaddingLeft;
        float right = getWidth() - progressPaddingRight;
        rect.set(left, cy - d / 3, right, cy + d / 3);
        canvas.drawRoundRect(rect, d / 3, d / 3, trackPaint);
        // The same rect is shortened to the filled fraction of the track. For example, 25% on a
        // 400px track ends 100px after left.
        rect.right = left + progress * (right - left) / 100f;
        canvas.save();
        // The clip keeps the diagonal stripes inside the filled part.
        canvas.clipRect(rect);
        canvas.drawRoundRect(rect, d / 3, d / 3, fillPaint);
        // Each stripe runs from bottom-left to top-right across the full height, spaced three
        // stroke widths apart. Starting one height to the left of the track lets the first
        // stripe's top reach the left edge.
        for (float x = left - getHeight(); x < rect.right; x += 3 * stripePaint.getStrokeWidth()) {
            canvas.drawLine(x, getHeight(), x + getHeight(), 0, stripePaint);
        }
        canvas.restore();
        // The left cap always shows the fill colour and the right cap the track colour, so the
        // ends read as "reached" and "next".
        canvas.drawCircle(left + d / 2, cy, d / 2, fillPaint);
        canvas.drawCircle(right - d / 2, cy, d / 2, trackPaint);
        // Text is drawn last so it sits over the bar, the fill and the caps.
        drawText(canvas);
    }

    /**
     * The level numbers on the end caps and the XP in the middle; the levels fade as the bar
     * collapses, the XP is gone beyond 2 percent collapsed.
     */
    protected void drawText(Canvas canvas) {
        // The level numbers fade linearly and are fully gone from about 91% collapsed (100 / 1.1).
        // At 50% the alpha is 255 − 140.25, which truncates to 114.
        int levelAlpha = (int) Math.max(0, 255 - 255 * collapsePercent * 1.1f / 100);
        // The XP switches off at once rather than fading, once the bar is more than 2% collapsed.
        int xpAlpha = collapsePercent > 2f ? 0 : 255;
        primaryTextPaint.setAlpha(levelAlpha);
        secondaryTextPaint.setAlpha(levelAlpha);
        xpValueTextPaint.setAlpha(xpAlpha);
        xpTextPaint.setAlpha(xpAlpha);
        // Offsetting by half of progressLevelHeight centres each number on its cap whenever the
        // view is tall enough that d equals progressLevelHeight.
        float half = progressLevelHeight / 2;
        drawCentred(canvas, String.valueOf(currentLevel), progressPaddingLeft + half, primaryTextPaint);
        drawCentred(canvas, String.valueOf(nextLevel), getWidth() - progressPaddingRight - half, secondaryTextPaint);

        String value = String.valueOf(xp);
        String suffix = xpText == null ? "" : xpText;
        float scale = 1 + overScrollWithVelocity / 800f;
        canvas.save();
        // Scaling about the view centre makes the over-scroll enlargement grow the XP in place.
        canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        // The value and suffix are centred as one run, using the sum of their widths measured with
        // their own paints (bold value, plain suffix).
        float x = (getWidth() - xpValueTextPaint.measureText(value) - xpTextPaint.measureText(suffix)) / 2;
        float y = getHeight() / 2f - (xpValueTextPaint.descent() + xpValueTextPaint.ascent()) / 2;
        canvas.drawText(value, x, y, xpValueTextPaint);
        // The suffix starts where the bold value ends, so the two read as one string.
        canvas.drawText(suffix, x + xpValueTextPaint.measureText(value), y, xpTextPaint);
        canvas.restore();
    }

    private void drawCentred(Canvas canvas, String text, float cx, Paint paint) {
        // Centres the text horizontally on cx and vertically on the view's middle, using the same
        // ascent/descent balancing as the XP line.
        canvas.drawText(text, cx - paint.measureText(text) / 2, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
