/*
 * Base for reward cards. newInstance picks the concrete fragment from the card's type string.
 * Arguments supply the card and its position, and the position becomes the root view's tag.
 */
package com.cyralia.onepulse.fragment;

import android.os.Bundle;
import android.view.View;

import com.cyralia.onepulse.model.RewardCard;

public class BaseRewardFragment extends BasePulseNonLockedScrollFragment {

    protected RewardCard card;
    private int position;

    public static BaseRewardFragment newInstance(RewardCard card) {
        BaseRewardFragment fragment;
        // Matches exact type strings only. Any other type, including an unrecognised one, returns
        // null, so callers must handle a missing fragment.
        switch (card.getType()) {
            default:
                fragment = null;
                break;
            case "level_up_card":
                fragment = PulseLevelUpFragment.newInstance(card);
                break;
            case "points_card":
                fragment = PulsePointsFragment.newInstance(card);
                break;
            case "reward_card":
                fragment = PulseRewardFragment.newInstance(card);
                break;
            case "thanks_card":
                fragment = PulseThankYouFragment.newInstance(card);
                break;
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            card = getArguments().getParcelable("card");
            // Bundle.getInt returns 0 when "position" was not put, so a missing argument tags the
            // view as position 0.
            position = getArguments().getInt("position");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The int is autoboxed and stored as an Integer tag on the root view.
        view.setTag(position);
    }

    public RewardCard getCard() {
        return card;
    }
}
