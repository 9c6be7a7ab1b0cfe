package com.cyralia.onepulse.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyralia.onepulse.utils.Utils;

/**
 * A TextView in the app's Montserrat font (bold text in its bold cut).
 */
public class FontTextView extends TextView {

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            boolean bold = getTypeface() != null && getTypeface().isBold();
            setTypeface(Utils.getTypeface(context, bold ? "font/Montserrat_Bold.ttf" : "font/Montserrat_Regular.ttf"), Typeface.NORMAL);
        }
    }
}
