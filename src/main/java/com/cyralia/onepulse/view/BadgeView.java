/*
 * Draws a filled circle with a short centred text in it, sizing itself from the text. Text, circle
 * colour, text colour and text shadow are set from outside. Each setter redraws the view, and
 * setBadgeText also asks for a new measure because the size depends on the text width.
 */
package com.cyralia.onepulse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cyralia.onepulse.utils.Utils;

/**
 * A round badge with a short text in it (the rank on a leaderboard avatar).
 */
public class BadgeView extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never null, because setBadgeText turns null into "". Both measureText and drawText rely on
     * that.
     */
    private String text = "";

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(Color.WHITE);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(Utils.sp2px(getResources(), 11));
    }

    public void setBadgeText(String text) {
        this.text = text == null ? "" : text;
        // The measured size follows the text width, so a longer text needs a new layout as well as
        // a redraw.
        requestLayout();
        invalidate();
    }

    public void setBadgeColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setBadgeTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setShadowed(boolean shadowed) {
        // A shadow radius of 0 removes the shadow layer, so passing false clears any shadow set
        // earlier.
        textPaint.setShadowLayer(shadowed ? 2f : 0f, 1f, 1f, 0x80000000);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The badge is square: the larger of the text width and the text size, plus 8dp of room.
        // For example, with text 20px wide and a text size of 30px, the side is 30px plus 8dp, so
        // a one-digit rank still gets a full circle.
        int size = (int) (Math.max(textPaint.measureText(text), textPaint.getTextSize()) + Utils.dp2px(getResources(), 8));
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is half the smaller side, so the circle fits even when the parent forces a
        // non-square size.
        canvas.drawCircle(cx, cy, Math.min(cx, cy), circlePaint);
        // ascent is negative, so this baseline centres the glyphs vertically. With ascent -24 and
        // descent 6, the baseline is cy + 9.
        canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
