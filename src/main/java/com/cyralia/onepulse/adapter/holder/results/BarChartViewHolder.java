/*
 * A results-list row that shows a question, its answer and a bar chart, and that the user can mark
 * for sharing. The ShareManager methods slide the row content to reveal or hide the share button.
 * A tap on that button posts a ShareEvent on the default EventBus and animates the check mark in
 * or out.
 */
package com.cyralia.onepulse.adapter.holder.results;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.ResultsAdapter;
import com.cyralia.onepulse.events.ShareEvent;
import com.cyralia.onepulse.view.results.BarChartView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

public class BarChartViewHolder extends ShareHolder implements ResultsAdapter.ShareManager {

    @Bind(R.id.container)
    public ViewGroup container;
    @Bind(R.id.shareBtn)
    public View shareBtn;
    @Bind(R.id.isChecked)
    public View isShareChecked;
    @Bind(R.id.result_title)
    public TextView question;
    @Bind(R.id.result_description)
    public TextView answer;
    @Bind(R.id.bar_view)
    public BarChartView barChartView;
    @Bind(R.id.userImage)
    public CircleImageView userImage;

    public BarChartViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void showShareView(boolean isSelected) {
        // Always animated; isSelected decides whether the check mark reappears once the slide
        // ends.
        showShareBar(container, shareBtn, isShareChecked, true, isSelected, true);
    }

    @Override
    public void hideShareView() {
        showShareBar(container, shareBtn, isShareChecked, false, false, true);
    }

    @OnClick(R.id.shareBtn)
    public void onShareClicked(View view) {
        // Visibility is read before animateCheck flips it. An unchecked row renders container into
        // a JPEG and posts its Uri, while a checked row posts a null Uri for the same position.
        EventBus.getDefault().post(
                isShareChecked.getVisibility() != View.VISIBLE ? generateShareItem(container, getAdapterPosition()) :
                        new ShareEvent(null, getAdapterPosition())
        );
        animateCheck(this, isShareChecked);
    }

}
