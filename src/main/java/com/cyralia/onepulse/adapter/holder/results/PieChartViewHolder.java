/*
 * A results-list row that shows a question, its answer and a pie chart, and that can be marked for
 * sharing. showShareView and hideShareView slide the content to expose or cover the share button.
 * Tapping the button posts a ShareEvent on the default EventBus and then animates the check mark.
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
import com.cyralia.onepulse.view.results.PieChartView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

public class PieChartViewHolder extends ShareHolder implements ResultsAdapter.ShareManager  {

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
    @Bind(R.id.pie_chart)
    public PieChartView pieChartView;
    @Bind(R.id.userImage)
    public CircleImageView userImage;

    public PieChartViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void showShareView(boolean isSelected) {
        // The slide is always animated; isSelected controls whether the check mark is shown when
        // it ends.
        showShareBar(container, shareBtn, isShareChecked, true, isSelected, true);
    }

    @Override
    public void hideShareView() {
        showShareBar(container, shareBtn, isShareChecked, false, false, true);
    }

    @OnClick(R.id.shareBtn)
    public void onShareClicked(View view) {
        // The check's visibility is read before animateCheck toggles it. Unchecked posts a JPEG of
        // container with its Uri, and checked posts a null Uri for this position.
        EventBus.getDefault().post(
                isShareChecked.getVisibility() != View.VISIBLE ? generateShareItem(container, getAdapterPosition()) :
                        new ShareEvent(null, getAdapterPosition())
        );
        animateCheck(this, isShareChecked);
    }
}
