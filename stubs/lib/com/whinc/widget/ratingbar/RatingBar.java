// Stand-in for the whinc RatingBar widget (com.github.whinc:ratingbar, not served).
package com.whinc.widget.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row of stars; tapping the n-th star sets the rating to n and tells the listener. */
public class RatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onChange(RatingBar ratingBar, int preCount, int curCount);
    }

    private int count;
    private OnRatingChangeListener listener;

    private final OnClickListener starClick = new OnClickListener() {
        @Override
        public void onClick(View star) {
            int preCount = count;
            count = indexOfChild(star) + 1;
            paint();
            if (count != preCount && listener != null) {
                listener.onChange(RatingBar.this, preCount, count);
            }
        }
    };

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setMaxCount(int maxCount) {
        removeAllViews();
        for (int i = 0; i < maxCount; i++) {
            TextView star = new TextView(getContext());
            star.setText("\u2605");
            star.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            star.setOnClickListener(starClick);
            addView(star);
        }
        count = Math.min(count, maxCount);
        paint();
    }

    public int getCount() {
        return count;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    /** Filled stars amber, the rest grey. */
    private void paint() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i < count ? 0xFFFFA000 : 0xFFBDBDBD);
        }
    }
}
