/*
 * Extends a rounded image view with an optional gradient drawn over the lower part of the image,
 * controlled by the with_shadow attribute or setWithShadow. The constructors read the flag and
 * then build the gradient; onDraw draws the image through the superclass first and the gradient on
 * top when the flag is set. The flag survives instance state save and restore alongside the
 * superclass state.
 */
package com.cyralia.onepulse.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;
import com.cyralia.onepulse.R;

public class ShadowedImageView extends RoundedImageView {

    private static final String SUPER_STATE = "super_state";
    private static final String IS_SHADOWED = "is_shadowed";

    /**
     * Gradient colors: the start color sits at the bottom and fades to the end color at the top.
     */
    private int SHADOW_START_COLOR = Color.parseColor("#96000000");
    private int SHADOW_END_COLOR = Color.parseColor("#00000000");

    private boolean isWithShadow;
    private GradientDrawable linearGradient;

    public ShadowedImageView(Context context) {
        super(context);

        init(null);
    }

    public ShadowedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    public ShadowedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ShadowedImageView, 0, 0);
        try {
            // Setting the flag before the gradient exists is harmless because only onDraw uses the
            // gradient.
            setWithShadow(typedArray.getBoolean(R.styleable.ShadowedImageView_with_shadow, false));

        } finally {
            typedArray.recycle();
        }

        initPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size part of each spec, ignores the mode and skips superclass measurement, so
        // the view fills whatever size the parent offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private void initPaints() {
        linearGradient = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{SHADOW_START_COLOR, SHADOW_END_COLOR});
    }

    protected void drawShadow(Canvas canvas) {
        // The top edge sits at height / 2.8. Example: height 280 gives a shadow from 100 to 280.
        linearGradient.setBounds(0, (int) (getHeight() / 2.8F), getWidth(), getHeight());
        linearGradient.draw(canvas);
    }

    public boolean isWithShadow() {
        return isWithShadow;
    }

    public void setWithShadow(boolean withShadow) {
        isWithShadow = withShadow;
        invalidate();
    }

    public void setViewHeight(int height) {
        // Changes the existing layout params in place and asks for a new layout pass.
        getLayoutParams().height = height;
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image draws first so the shadow overlays it.
        super.onDraw(canvas);
        if (isWithShadow) {
            drawShadow(canvas);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_SHADOWED, isWithShadow);
        bundle.putParcelable(SUPER_STATE, super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            setWithShadow(bundle.getBoolean(IS_SHADOWED));
            // Unwraps the superclass state so super receives its own Parcelable.
            state = bundle.getParcelable(SUPER_STATE);
            initPaints();
        }
        super.onRestoreInstanceState(state);
    }
}
