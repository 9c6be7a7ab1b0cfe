/*
 * Shows what a completed pulse earned: a sentence with the gain in bold, the gain split into
 * amount and currency, the cash balance, the user's name and avatar, and how much remains before
 * cash-out. newInstance puts the RewardCard under the key "card" in the arguments. onCreateView
 * inflates and binds the layout, then fills the views from the base class's card and getUser().
 */
package com.cyralia.onepulse.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.Avatar;
import com.cyralia.onepulse.model.RewardCard;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

public class PulseRewardFragment extends BaseRewardFragment {

    @Bind(R.id.reward_message) TextView reward_message;
    @Bind(R.id.sum) TextView sum;
    @Bind(R.id.sumCurrency) TextView sumCurrency;
    @Bind(R.id.reward_user_image) CircleImageView userImage;
    @Bind(R.id.reward_username) TextView usernameText;
    @Bind(R.id.reward_currency_symbol) TextView currencySymbol;
    @Bind(R.id.reward_info) TextView info;
    @Bind(R.id.reward_cash_amount) TextView cashAmount;

    public static PulseRewardFragment newInstance(RewardCard card) {
        PulseRewardFragment fragment = new PulseRewardFragment();
        Bundle b = new Bundle();
        b.putParcelable("card", card);
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // TAG is set here so that the log line in setAvatar names this fragment.
        TAG = "PulseRewardFragment";
        View v = inflater.inflate(R.layout.fragment_pulse_reward, container, false);
        ButterKnife.bind(this, v);

        // With no user the currency is empty, so rewardSum becomes "+" plus the reward plus a
        // trailing space.
        String currency = getUser() != null ? getUser().getCurrencyString() : "";
        String reward = Utils.processCashIntoCoins(card.getCashReward());

        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

        String rewardSum = "+" + reward + " " + currency;
        SpannableString rewardMessageText = new SpannableString(
                getString(R.string.you_just_picked_up_on_your_way_by_completing_this_pulse, rewardSum));
        // The bold range is found by searching the finished sentence for rewardSum, so the span
        // covers exactly the inserted text.
        int rewSumPos = rewardMessageText.toString().indexOf(rewardSum);
        rewardMessageText.setSpan(boldSpan, rewSumPos, rewSumPos + rewardSum.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        reward_message.setText(rewardMessageText);

        sum.setText(reward);
        sumCurrency.setText(currency);

        cashAmount.setText(Utils.getFormattedCashValue(getActivity(), card.getCashBalance()));
        currencySymbol.setText(Utils.getCurrencySymbolLocalised(activity));

        // set avatar
        setAvatar();

        // A remaining amount of exactly zero hides the hint with INVISIBLE, so it keeps its space
        // in the layout. Otherwise the hint reads "remaining to_go_to_cash_out minimum!", with
        // both amounts in bold.
        if (card.getCashRemaining() == 0) {
            info.setVisibility(View.INVISIBLE);
        } else {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            SpannableString spanStr1 = new SpannableString(Utils.getFormattedCashValue(getActivity(), card.getCashRemaining()));
            // Each amount gets its own StyleSpan, because calling setSpan with an already attached
            // span object moves it instead of adding a second range.
            spanStr1.setSpan(new StyleSpan(Typeface.BOLD), 0, spanStr1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(spanStr1);
            ssb.append(" ");
            ssb.append(getString(R.string.to_go_to_cash_out));
            ssb.append(" ");
            SpannableString spanStr2 = new SpannableString(Utils.getFormattedCashValue(getActivity(), card.getCashMinimum()));
            spanStr2.setSpan(new StyleSpan(Typeface.BOLD), 0, spanStr2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(spanStr2);
            ssb.append("!");

            info.setText(ssb);
        }

        return v;
    }

    /**
     * Fills the name and picture from getUser(). With no user, both views keep their layout
     * defaults and an error is logged. An avatar with a non-empty url is requested at the pixel
     * size of level_up_circle_size. A null avatar or an empty url shows the profile_photo
     * placeholder.
     */
    private void setAvatar() {
        // User image
        if (getUser() != null) {
            usernameText.setText(getUser().getDisplayName(getActivity()));

            Avatar avatar = getUser().getAvatar();
            if (avatar != null && !TextUtils.isEmpty(avatar.getUrl())) {
                int imageSize = getResources().getDimensionPixelSize(R.dimen.level_up_circle_size);
                ImageUtils.loadImage(activity, avatar.getUrl(imageSize), userImage);
            } else {
                userImage.setImageResource(R.drawable.profile_photo);
            }
        } else {
            Utils.loge(TAG, "User is null");
        }
    }
}
