/*
 * A list-row holder that starts a drag through an ItemTouchHelper when its text view is pressed
 * and held still. The touch listener records the press point and posts a delayed task. It clears a
 * flag if the finger lifts, cancels or moves too far, and the task starts the drag only while the
 * flag is still set. The helper is fetched from the container when the task fires, so the
 * container may supply it later, or return null to suppress dragging.
 */
package com.cyralia.onepulse.adapter.holder;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class DraggableViewHolder extends RecyclerView.ViewHolder {

    public interface DragContainer {
        ItemTouchHelper getItemTouchHelper();
    }

    @Bind(R.id.pulse_list_item) public TextView textView;
    private DragContainer dragContainer;

    public DraggableViewHolder(View itemView, DragContainer dragContainer) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.dragContainer = dragContainer;

        textView.setOnTouchListener(new View.OnTouchListener() {

            // Milliseconds the finger must stay down before a drag begins.
            private int longClickDuration = 300;
            private boolean isOnClick;
            private float mDownX;
            private float mDownY;
            // Pixels on either axis: a press at (100,100) that moves to (116,100) exceeds 15 and
            // cancels the pending drag.
            private final float SCROLL_THRESHOLD = 15;
            // Created on the constructing thread's looper, so the delayed drag task runs there.
            private final Handler handler = new Handler();

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:

                        mDownX = event.getX();
                        mDownY = event.getY();
                        isOnClick = true;

                        // start dragging if the finger stays put for the long-click duration; an
                        // earlier press's timer is dropped, so it cannot start this press's drag
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The flag is checked when the task fires instead of removing the
                                // task, so a release or move within 300 ms turns the task into a
                                // no-op.
                                if (isOnClick && DraggableViewHolder.this.dragContainer != null
                                        && DraggableViewHolder.this.dragContainer.getItemTouchHelper() != null) {
                                    DraggableViewHolder.this.dragContainer.getItemTouchHelper().startDrag(DraggableViewHolder.this);
                                }
                            }
                        }, longClickDuration);

                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        isOnClick = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (isOnClick) {
                            if (Math.abs(mDownX - event.getX()) > SCROLL_THRESHOLD || Math.abs(mDownY - event.getY()) > SCROLL_THRESHOLD) {
                                isOnClick = false;
                            }
                        }
                        break;
                }

                // Always consumes the event, so these touches give the text view no ordinary click
                // or long-click handling.
                return true;
            }
        });
    }
}
