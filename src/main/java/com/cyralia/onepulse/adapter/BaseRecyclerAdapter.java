package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base of the app's list adapters: gives them empty spacer rows.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A holder for an empty row of the given size (pixels or a LayoutParams constant).
     */
    protected RecyclerView.ViewHolder generateEmptyView(Context context, int width, int height) {
        View view = new View(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        return new RecyclerView.ViewHolder(view) {
        };
    }
}
