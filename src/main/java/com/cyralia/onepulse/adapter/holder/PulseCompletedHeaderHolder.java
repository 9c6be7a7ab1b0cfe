/*
 * A plain RecyclerView holder that exposes a percentage text, a title and a subtitle, all bound
 * from the item view during construction.
 */
package com.cyralia.onepulse.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class PulseCompletedHeaderHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.completed_percentage)
    public TextView completedText;

    @Bind(R.id.completed_title)
    public TextView title;

    @Bind(R.id.completed_subtitle)
    public TextView subtitle;


    public PulseCompletedHeaderHolder(View itemView) {
        super(itemView);
        // Fills the three public fields, which stay null until this call.
        ButterKnife.bind(this, itemView);
    }
}
