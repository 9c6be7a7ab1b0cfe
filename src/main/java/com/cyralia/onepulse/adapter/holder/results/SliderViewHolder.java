/*
 * A results-list row that shows a question and its answer, with share marking like the other
 * result rows. showShareView and hideShareView slide the content to show or hide the share button.
 * A tap on the button posts a ShareEvent on the default EventBus and then animates the check mark.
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

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

public class SliderViewHolder extends ShareHolder implements ResultsAdapter.ShareManager {

    @Bind(R.id.container)
    public ViewGroup container;
    @Bind(R.id.shareBtn)
    public View shareBtn;
    @Bind(R.id.isChecked)
    public View isShareChecked;
    @Bind(R.id.result_slider_title)
    public TextView question;
    @Bind(R.id.result_slider_description)
    public TextView answer;
    @Bind(R.id.userImage)
    public CircleImageView userImage;

    public SliderViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void showShareView(boolean isSelected) {
        // Always animated; isSelected sets whether the check mark returns when the slide finishes.
        showShareBar(container, shareBtn, isShareChecked, true, isSelected, true);
    }

    @Override
    public void hideShareView() {
        showShareBar(container, shareBtn, isShareChecked, false, false, true);
    }

    @OnClick(R.id.shareBtn)
    public void onShareClicked(View view) {
        // Visibility is read before animateCheck flips it. Unchecked posts a JPEG rendering of
        // container, and checked posts a null Uri for the same position.
        EventBus.getDefault().post(
                isShareChecked.getVisibility() != View.VISIBLE ? generateShareItem(container, getAdapterPosition()) :
                        new ShareEvent(null, getAdapterPosition())
        );
        animateCheck(this, isShareChecked);
    }

}
