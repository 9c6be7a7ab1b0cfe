/*
 * Shows a question's text as a page title and hides the open-link row when the question has no
 * link URL.
 */
package com.cyralia.onepulse.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.PulseQuestion;

public class PulseLinkTypePageHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.link_page_title)
    TextView titleText;

    @Bind(R.id.link_page_open_layout)
    public View openLinkLayout;

    @Bind(R.id.link_page_info)
    public TextView infoText;


    public PulseLinkTypePageHolder(View itemView, PulseQuestion pulseQuestion) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        // The question is used only in this constructor; the holder keeps no reference to it.
        titleText.setText(pulseQuestion.getText());

        String url = pulseQuestion.getLinkUrl();

        // Null and empty URLs both hide the row; any other value leaves its visibility as the
        // layout set it.
        if (url == null || url.isEmpty()) {
            openLinkLayout.setVisibility(View.GONE);
        }
    }
}
