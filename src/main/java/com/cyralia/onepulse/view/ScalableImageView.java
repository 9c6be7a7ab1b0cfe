package com.cyralia.onepulse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView zoomed about its centre: its scale is the initial scale times the scale set.
 */
public class ScalableImageView extends ImageView {

    private float initialScale = 1f;
    private float scale = 1f;

    public ScalableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getInitialScale() {
        return initialScale;
    }

    public void setInitialScale(float initialScale) {
        this.initialScale = initialScale;
        apply();
    }

    public void setScale(float scale) {
        this.scale = scale;
        apply();
    }

    private void apply() {
        setScaleX(initialScale * scale);
        setScaleY(initialScale * scale);
    }
}
