/*
 * A striped progress bar that can animate its fill back from 100 to 0 and draws the current level,
 * next level and XP text over the bar. While that reverse animation runs, the current-level label
 * moves with the shrinking fill instead of sitting at the left end. Text alpha fades with
 * collapsePercent, and the XP text grows with overScrollWithVelocity.
 */
package com.cyralia.onepulse.view.stackview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import com.cyralia.onepulse.view.StripedProgressBar;

public class RevertProgressBar extends StripedProgressBar {

    /**
     * True only between startRevert and the end of its animation, or until calculateAndProgress
     * starts a normal fill.
     */
    private boolean revertAnim = false;

    public RevertProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public void calculateAndProgress(float xp, float levelPoints, float nextPoints, final Animator.AnimatorListener animatorListener) {
        revertAnim = false;
        super.calculateAndProgress(xp, levelPoints, nextPoints, animatorListener);
    }

    public void startRevert() {
        revertAnim = true;
        // Counts from 100 to 0 over 500 ms, easing out, pushing each value through setProgress.
        ValueAnimator barAnimator = ValueAnimator.ofInt(100, 0);
        barAnimator.setDuration(500L);
        barAnimator.setInterpolator(new DecelerateInterpolator());
        barAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                int interpolation = (Integer) animation.getAnimatedValue();
                setProgress(interpolation, false, null);
            }
        });
        barAnimator.addListener(new EndAnimation() {
            @Override public void onAnimationEnd(Animator animation) {
                revertAnim = false;
            }
        });
        if (!barAnimator.isStarted()) barAnimator.start();
    }

    private float calculateWidthForText(float widthAvailable) {
        // Pixel offset of the fill's end; for example progress 50 over 360 px gives 180.
        return (progress * widthAvailable) / 100f;
    }

    @Override protected void drawText(Canvas canvas) {
        int centerVertical = getHeight() / 2;

        int alphaCurrentPrimary;
        if (collapsePercent > 0) {
            // Level labels fade 1.1 times as fast as the collapse and clamp at 0; collapsePercent
            // 50 gives alpha 0.55 and 255 - 140.25 = 114.
            float alpha = (collapsePercent / 100) * 1.1f;
            alphaCurrentPrimary = (int) (255 - (255 * alpha));
            if (alphaCurrentPrimary < 0) alphaCurrentPrimary = 0;
        } else alphaCurrentPrimary = 255;
        primaryTextPaint.setAlpha(alphaCurrentPrimary);
        secondaryTextPaint.setAlpha(alphaCurrentPrimary);

        String primaryLevelValue = String.valueOf(currentLevel);
        float levelPrimaryLeftX, levelPrimaryLeftY;
        // Above progress 3 the label follows the fill; near the end it returns to the fixed left
        // position.
        boolean shift = revertAnim && (progress > 3);
        if (!shift) {
            levelPrimaryLeftX = progressPaddingLeft + (progressLevelHeight / 2.0f) - (primaryTextPaint.measureText(primaryLevelValue) / 2);
        } else {
            // Fill below 35 is treated as 35, so at most 65% of the label width is added. For
            // progress 50 and a 20 px label, sub_x is 10; with width 400 and left padding 40, x =
            // 180 + 10 = 190.
            float progressWidth = progress < 35 ? 35f : progress;
            float sub_x = primaryTextPaint.measureText(primaryLevelValue);
            sub_x *= ((100 - progressWidth) / 100);
            levelPrimaryLeftX = (calculateWidthForText(getWidth() - progressPaddingLeft)) + sub_x;
        }
        // Subtracting half of descent plus ascent centres the glyphs vertically on the bar's
        // middle.
        levelPrimaryLeftY = centerVertical - (primaryTextPaint.descent() + primaryTextPaint.ascent()) / 2;
        canvas.drawText(primaryLevelValue, levelPrimaryLeftX, levelPrimaryLeftY, primaryTextPaint);

        String secondaryLevelValue = String.valueOf(nextLevel);
        // The next-level label mirrors the current one from the right edge, centred half a level
        // height inside the right padding.
        float levelSecondaryLeftX = getWidth() - (progressPaddingRight + (progressLevelHeight / 2.0f) + (secondaryTextPaint.measureText(secondaryLevelValue) / 2));
        float levelSecondaryLeftY = centerVertical - (secondaryTextPaint.descent() + secondaryTextPaint.ascent()) / 2;
        canvas.drawText(secondaryLevelValue, levelSecondaryLeftX, levelSecondaryLeftY, secondaryTextPaint);

        int fadeOutAlphaXP;
        if (collapsePercent > 0) {
            // XP text fades much faster than the level labels: collapsePercent 2 gives 127, and
            // anything above 2 hides it.
            fadeOutAlphaXP = (int) (255 / collapsePercent);
            if (collapsePercent > 2f) fadeOutAlphaXP = 0;
        } else fadeOutAlphaXP = 255;
        xpValueTextPaint.setAlpha(fadeOutAlphaXP);
        xpTextPaint.setAlpha(fadeOutAlphaXP);

        boolean componentXPAvailable = !TextUtils.isEmpty(xpText);
        String xpValue = String.valueOf(xp);
        // For example an overscroll value of 80 scales the XP text to 1.1, about the view's
        // centre; save and restore limit the scale to this text.
        float scale = 1 + overScrollWithVelocity / 800f;
        canvas.save();
        canvas.scale(scale, scale, getWidth() / 2, getHeight() / 2);
        // The value and the optional suffix are measured together so the pair is centred as one
        // line.
        float xpText_x = getWidth() / 2 - ((xpValueTextPaint.measureText(xpValue) + (componentXPAvailable ? xpTextPaint.measureText(xpText) : 0)) / 2);
        float xpText_y = centerVertical - (xpValueTextPaint.descent() + xpValueTextPaint.ascent()) / 2;
        canvas.drawText(xpValue, xpText_x, xpText_y, xpValueTextPaint);
        if (componentXPAvailable) {
            xpText_x += xpValueTextPaint.measureText(xpValue);
            canvas.drawText(xpText, xpText_x, xpText_y, xpTextPaint);
        }
        canvas.restore();
    }
}
