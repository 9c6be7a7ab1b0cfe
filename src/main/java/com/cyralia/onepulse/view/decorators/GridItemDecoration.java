/*
 * Sets the spacing around grid cells of a RecyclerView, ignoring the first skip adapter positions
 * when working out column and row. Cells in the leftmost column get the full offset on the left
 * and half on the right, and other cells the reverse. With offset 16 and 3 columns, the columns
 * get left/right offsets of 16/8, 8/16 and 8/16. Every row but the first gets a top offset, the
 * first only when asked, and the last row gets a bottom offset.
 */
package com.cyralia.onepulse.view.decorators;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private int mNumColumns;
    private int mOffsetPx;
    private int mSkipElements;
    private boolean mShowOffsetForTop;

    public GridItemDecoration(int offsetPx, int numColumns, int skip, boolean showOffsetForTopRow) {
        mOffsetPx = offsetPx;
        mNumColumns = numColumns;
        mSkipElements = skip;
        mShowOffsetForTop = showOffsetForTopRow;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int currentPos = parent.getChildAdapterPosition(view);
        int correctedPos = currentPos - mSkipElements;

        // Skipped positions have a negative correctedPos and get no side offsets.
        if (correctedPos >= 0) {
            boolean isInLeftmostColumn = correctedPos % mNumColumns == 0;
            if (isInLeftmostColumn) {
                outRect.left = mOffsetPx;
                outRect.right = mOffsetPx / 2;
            } else {
                outRect.right = mOffsetPx;
                outRect.left = mOffsetPx / 2;
            }
        }

        // Skipped positions do not count as the first row, so they still get the top offset.
        boolean isInFirstRow = (correctedPos >= 0 && correctedPos < mNumColumns);
        if (!isInFirstRow)
            outRect.top = mOffsetPx;

        if (isInFirstRow && mShowOffsetForTop)
            outRect.top = mOffsetPx;

        int numItems = state.getItemCount() - mSkipElements;
        // For example, 8 items, skip 1 and 3 columns give 7 counted items, and the last row holds
        // 7 % 3 = 1, so correctedPos 6 and up is the last row. A remainder of 0 means the last row
        // is full, hence the correction.
        int numItemsInLastRow = numItems % mNumColumns;
        if (numItemsInLastRow == 0)
            numItemsInLastRow = mNumColumns;
        boolean isInLastRow = correctedPos >= numItems - numItemsInLastRow;
        if (isInLastRow)
            outRect.bottom = mOffsetPx;
    }
}
