/*
 * ItemTouchHelper callback that lets the user long-press and drag rows up or down, and forwards
 * each accepted move to a DragTouchHelperAdapter. Swipe directions are passed to the superclass,
 * but swiping is switched off, so onSwiped has nothing to do.
 */
package com.cyralia.onepulse.view.pulse_recyclerview;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class DragDropTouchHelper extends ItemTouchHelper.SimpleCallback {

    private DragTouchHelperAdapter mAdapter;

    public DragDropTouchHelper(DragTouchHelperAdapter adapter) {
        this(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
        this.mAdapter = adapter;
    }

    public DragDropTouchHelper(int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);

    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Rows may only be dropped over rows of the same view type; returning false leaves the
        // dragged row where it is.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // The adapter's onItemMove gets the from and to positions, and returning true tells
        // ItemTouchHelper that the move took effect.
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }
}
