/*
 * Measures the view at its full given width and scales the height to keep the drawable's aspect
 * ratio.
 */
package com.cyralia.onepulse.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its picture's proportions at the width it gets.
 */
public class ResizableImageView extends ImageView {

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        // Without a drawable, or one with no intrinsic size (which reports -1), there is no ratio
        // to keep, so ImageView measures normally.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Multiplies before dividing to keep integer precision. For example, width 1080 with a
        // 400×300 drawable gives 1080 × 300 / 400 = 810. The width is taken from the spec size
        // whatever its mode.
        setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
    }
}
