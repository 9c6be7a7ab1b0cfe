/*
 * Shows the closing thank-you card of a pulse, with an optional message and a tappable link.
 * onCreateView inflates and binds the layout, then shapes it from the base class's card. A tap on
 * the link area calls openLink, which posts an OpenExternalLinkEvent carrying the card's message
 * url on the default EventBus.
 */
package com.cyralia.onepulse.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.events.OpenExternalLinkEvent;
import com.cyralia.onepulse.model.RewardCard;
import com.cyralia.onepulse.view.stackview.NonScrollableCardView;

import org.greenrobot.eventbus.EventBus;

public class PulseThankYouFragment extends BaseRewardFragment {

    public static PulseThankYouFragment newInstance(RewardCard card) {
        PulseThankYouFragment fragment = new PulseThankYouFragment();
        Bundle b = new Bundle();
        b.putParcelable("card", card);
        fragment.setArguments(b);
        return fragment;
    }

    @Bind(R.id.pulse_card_view) NonScrollableCardView cardView;
    @Bind(R.id.thank_message) TextView message;
    @Bind(R.id.thank_open_link_layout) View linkLayout;

    @BindDimen(R.dimen.small_thank_you_card_height) int thankYouHeight;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pulse_thank_you, container, false);
        ButterKnife.bind(this, v);

        // Without a message, the link area is removed and the card shrinks to
        // small_thank_you_card_height. The params object is changed in place before the first
        // layout. With a message, the link shows only when isLinked() is true, and the card keeps
        // its layout height.
        if (!card.hasMessage()) {
            linkLayout.setVisibility(View.GONE);

            ViewGroup.LayoutParams flp = cardView.getLayoutParams();
            flp.height = thankYouHeight;
        } else {
            message.setText(card.getMessage());

            if (card.isLinked()) {
                linkLayout.setVisibility(View.VISIBLE);
            } else {
                linkLayout.setVisibility(View.GONE);
            }
        }

        return v;
    }

    @OnClick(R.id.thank_open_link_layout)
    public void openLink() {
        EventBus.getDefault().post(new OpenExternalLinkEvent(card.getMessageUrl()));
    }
}
