/*
 * Reserves a line's height in each row's offsets and paints a rectangle in that gap in the list's
 * padded width. A single rule, hasLineBelow, decides which rows get a line below. The flag top
 * adds a line above adapter position 0.
 */
package com.cyralia.onepulse.view.decorators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyralia.onepulse.R;

/**
 * A 1dp line between the rows of a vertical list; optionally also above the first row (top) and
 * below the last row (bottom).
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;
    private final boolean top;
    private final boolean bottom;

    public SimpleDividerItemDecoration(Context context, boolean top, boolean bottom) {
        this(context, R.color.border_grey, top, bottom);
    }

    public SimpleDividerItemDecoration(Context context, int colorRes, boolean top, boolean bottom) {
        paint.setColor(ContextCompat.getColor(context, colorRes));
        // One dp rounded to whole pixels and never below 1. A density of 2.625 gives 3px, and 0.75
        // gives 1px.
        height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The offsets make room for exactly the lines onDraw paints, so a line never covers row
        // content.
        outRect.set(0, top && position == 0 ? height : 0, 0, hasLineBelow(parent, position) ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (top && position == 0) {
                // Painted into the top offset reserved for the first row, just above it.
                c.drawRect(left, child.getTop() - height, right, child.getTop(), paint);
            }
            if (hasLineBelow(parent, position)) {
                // Painted into the bottom offset, just below the row.
                c.drawRect(left, child.getBottom(), right, child.getBottom() + height, paint);
            }
        }
    }

    private boolean hasLineBelow(RecyclerView parent, int position) {
        // Rows with no adapter position, such as a view being removed, get no line. With bottom
        // set, every row including the last gets a line. Without it, every row but the last does.
        // An adapter must be attached.
        return position != RecyclerView.NO_POSITION && (bottom || position < parent.getAdapter().getItemCount() - 1);
    }
}
