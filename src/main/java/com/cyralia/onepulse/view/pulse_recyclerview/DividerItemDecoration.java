/*
 * Reserves the divider's height under every row except the last and draws the theme drawable there
 * across the list's padded width; if the theme has no listDivider, nothing is added or drawn.
 */
package com.cyralia.onepulse.view.pulse_recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The theme's list divider between the rows of a vertical answer list.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public DividerItemDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        // May be null when the theme defines no listDivider. Both overrides check for that before
        // using it.
        divider = a.getDrawable(0);
        // Reading is done, so the TypedArray goes back to the system pool.
        a.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, divider != null && isBetween(parent, view) ? divider.getIntrinsicHeight() : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isBetween(parent, child)) {
                // The divider starts below the row's bottom margin, not at its view edge.
                int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                        top + divider.getIntrinsicHeight());
                divider.draw(c);
            }
        }
    }

    private boolean isBetween(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        // True for every row with an adapter position except the last.
        return position != RecyclerView.NO_POSITION && position < parent.getAdapter().getItemCount() - 1;
    }
}
