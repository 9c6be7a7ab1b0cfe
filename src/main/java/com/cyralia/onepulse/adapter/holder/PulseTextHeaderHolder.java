package com.cyralia.onepulse.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyralia.onepulse.R;

/**
 * Header row of a question card: the question and how to answer it.
 */
public class PulseTextHeaderHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public TextView description;

    public PulseTextHeaderHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.pulse_title);
        description = (TextView) itemView.findViewById(R.id.pulse_description);
    }
}
