/*
 * A seek bar that maps its progress to the value minValue + step * progress and shows that value
 * in two ways. While the user drags, a caller-supplied TextView popup is made visible, moved to
 * sit centred over the thumb and given the value text. Once touch stops, the popup is hidden and
 * onDraw paints the value inside the thumb instead. The bar is its own change listener, so the
 * popup, its text and the OnSliderValueChanged callback all update from onProgressChanged. Nothing
 * is shown or reported until setPopupView has been called.
 */
package com.cyralia.onepulse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyralia.onepulse.R;

public class ThumbSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    private TextView popupView;

    /**
     * minValue is the value at progress 0. step starts at 0, so until setStep is called every
     * progress maps to minValue.
     */
    private int minValue = 1;
    private int step;
    /**
     * Keeps the drawable passed to setThumb; onProgressChanged reads its bounds to place the
     * popup.
     */
    private Drawable mThumb;
    private Paint textPaint = new Paint();
    private OnSliderValueChanged mListener;

    public ThumbSeekBar(Context context) {
        super(context);
        init(null);
    }

    public ThumbSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ThumbSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setOnSliderValueChanged(OnSliderValueChanged listener) {
        mListener = listener;
    }

    private void init(Context context) {
        // Routing change events to this instance is what drives the popup. A caller's own
        // setOnSeekBarChangeListener call replaces it, which stops both the popup and the value
        // callback.
        setOnSeekBarChangeListener(this);

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.medium_text_size));
        textPaint.setColor(Color.WHITE);
    }

    public TextView getPopupView() {
        return popupView;
    }

    public void setPopupView(TextView popupView) {
        this.popupView = popupView;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);

        mThumb = thumb;
    }

    public Drawable getSeekBarThumb() {
        return mThumb;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (popupView != null) {
            // Only a user drag makes the popup appear; programmatic progress changes move it and
            // change its text but leave it hidden.
            if (popupView.getVisibility() != VISIBLE && fromUser) {
                popupView.setVisibility(VISIBLE);
            }

            Rect bounds = mThumb.getBounds();
            // Centres the popup on the thumb. For example, a bar at x 40, a thumb centre of 100
            // and a popup measured at 60 wide give 40 + 100 - 30 = 110.
            float x = seekBar.getX() + bounds.centerX() - popupView.getMeasuredWidth() / 2;
            popupView.setX(x);

            // For example, minValue 1, step 5 and progress 3 give 16.
            int value = minValue + step * progress;
            if (mListener != null) {
                mListener.onValueChanged(value);
            }
            popupView.setText(String.valueOf(value));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // With the popup gone, onDraw paints the value in the thumb again on the next draw.
        if (popupView != null) popupView.setVisibility(GONE);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The value is painted in the thumb only while a popup exists but is hidden, so it never
        // shows in both places at once.
        if (popupView != null && popupView.getVisibility() != VISIBLE && getThumb() != null) {
            String text = String.valueOf(minValue + getProgress() * step);

            // Shrink the text until it fits inside the thumb
            float textSize = textPaint.getTextSize();
            float textWidth = 0;
            while (true) {
                textWidth = textPaint.measureText(text);
                if (textWidth > getThumb().getBounds().width()) {
                    // The reduced size stays in textPaint, so later draws start from it rather
                    // than from medium_text_size.
                    textSize -= 1;
                    textPaint.setTextSize(textSize);
                } else {
                    break;
                }
            }

            float xPos = getThumb().getBounds().centerX() - textWidth / 2f;
            // ascent is negative, so subtracting the mean of descent and ascent moves the baseline
            // down until the glyphs sit vertically centred on the thumb.
            float yPos = getThumb().getBounds().centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, xPos, yPos, textPaint);
        }
    }

    /**
     * Receives the mapped value, not the raw progress, on each progress change while a popup is
     * set.
     */
    public interface OnSliderValueChanged {
        void onValueChanged(int value);
    }
}
