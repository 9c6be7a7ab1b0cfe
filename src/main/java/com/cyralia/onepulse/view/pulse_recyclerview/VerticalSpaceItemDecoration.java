/*
 * Adds a fixed gap of the given pixels under each row of a list.
 */
package com.cyralia.onepulse.view.pulse_recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A fixed space (pixels) below every row.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public VerticalSpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The last row gets the gap too, since no position is checked.
        outRect.set(0, 0, 0, space);
    }
}
