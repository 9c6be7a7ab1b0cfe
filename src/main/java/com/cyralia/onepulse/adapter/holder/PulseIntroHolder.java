/*
 * Shows an enrolment's intro, a hint block and a link row, and opens the feed item's link with a
 * view intent when the row is tapped. The constructor binds views and strings first, then fills
 * the title and builds the hint from the link type and the bonus state. The click handler starts
 * the activity and then posts an event on the default EventBus.
 */
package com.cyralia.onepulse.adapter.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.events.OnLinkClickedEvent;
import com.cyralia.onepulse.model.PulseEnrol;

import org.greenrobot.eventbus.EventBus;

public class PulseIntroHolder extends RecyclerView.ViewHolder {

    @BindString(R.string.open_related_link_above_to_learn)
    String openRelatedString;

    @BindString(R.string.next_time_open_more_quickly_for_bonus_points)
    String nextTimeString;

    @Bind(R.id.cover_title)
    TextView title;

    @Bind(R.id.cover_bonus_hint_layout)
    View bonusHintLayout;

    @Bind(R.id.cover_info_2)
    TextView bonusHintText;

    @Bind(R.id.cover_link_layout)
    public View linkLayout;

    /**
     * Kept for the click handler, which reads the link URL when the row is tapped.
     */
    private PulseEnrol pulseEnrol;

    @SuppressLint("SetTextI18n")
    public PulseIntroHolder(View itemView, PulseEnrol pulseEnrol) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        this.pulseEnrol = pulseEnrol;

        // A null or empty intro leaves the title text from the layout unchanged.
        if (!TextUtils.isEmpty(pulseEnrol.getPulseFeedItem().getIntro()))
            title.setText(pulseEnrol.getPulseFeedItem().getIntro());

        StringBuilder stringBuilder = new StringBuilder();

        // With link type page and no bonus, the hint is openRelatedString, a blank line, then
        // nextTimeString; with neither condition true, the builder stays empty.
        if (pulseEnrol.getPulseFeedItem().getLinkType().equals("page")) {
            stringBuilder.append(openRelatedString);
        }

        if (!pulseEnrol.isHasBonus()) {
            // The separator is added only after an earlier hint, so a lone hint has no leading
            // blank lines.
            if (stringBuilder.length() > 0) stringBuilder.append("\n\n");
            stringBuilder.append(nextTimeString);
        }

        // An empty hint hides the whole hint layout rather than showing blank text.
        if (stringBuilder.length() > 0) {
            bonusHintText.setText(stringBuilder);
        } else {
            bonusHintLayout.setVisibility(View.GONE);
        }

    }

    @OnClick(R.id.cover_link_layout)
    public void onLinkClicked(View v) {
        Context context = v.getContext();
        String url = pulseEnrol.getPulseFeedItem().getLinkUrl();

        // A null or empty URL makes the tap do nothing, and no event is posted.
        if (url != null && !url.isEmpty()) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

            // Posted only after startActivity returns, so no event is sent if that call throws.
            EventBus.getDefault().post(new OnLinkClickedEvent());
        }
    }
}
