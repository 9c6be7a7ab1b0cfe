/*
 * Shows a level-up card: the start and next level numbers, the reward amount and its currency, and
 * two sentences with their key values in bold. newInstance puts the card into the arguments under
 * "card". onCreateView inflates the layout, binds the views, and fills them from card and
 * getUser(), both supplied by the parent class. Each sentence is formatted from a string resource,
 * then each inserted value is found again with indexOf and wrapped in a bold span.
 */
package com.cyralia.onepulse.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.RewardCard;
import com.cyralia.onepulse.utils.Utils;

public class PulseLevelUpFragment extends BaseRewardFragment {

    @Bind(R.id.sum)
    TextView sum;
    @Bind(R.id.sumCurrency)
    TextView sumCurrency;
    @Bind(R.id.levelup_message)
    TextView messageText;
    @Bind(R.id.levelup_start_level)
    TextView startLevel;
    @Bind(R.id.levelup_end_level)
    TextView endLevel;
    @Bind(R.id.levelup_info)
    TextView info;

    public static PulseLevelUpFragment newInstance(RewardCard card) {
        PulseLevelUpFragment fragment = new PulseLevelUpFragment();
        Bundle args = new Bundle();
        // The arguments Bundle is kept across re-creation of the fragment by the system, so the
        // card comes back with it.
        args.putParcelable("card", card);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pulse_level_up, container, false);
        // Binding has to come before any use of the fields below, which stay null until then.
        ButterKnife.bind(this, view);

        startLevel.setText(String.valueOf(card.getCurrentLevel()));
        endLevel.setText(String.valueOf(card.getNextLevel()));

        String currency = getUser().getCurrencyString();
        // The same formatted reward feeds the bold part of the message and the large sum label, so
        // the two always show the same text.
        String reward = Utils.processCashIntoCoins(card.getCurrentLevelReward());
        String rewardStr = reward + " " + currency;
        String previousLevelStr = String.valueOf(card.getPreviousLevel());
        String messageStr = String.format(getString(R.string.we_will_increase_your_reward), previousLevelStr, rewardStr);
        SpannableStringBuilder messageSb = new SpannableStringBuilder(messageStr);

        // indexOf takes the first match, so the bold range lands where the value text first
        // appears; e.g. if previousLevelStr is "4" and the formatted text first holds "4" at index
        // 12, the span covers 12 up to 13.
        int start = messageStr.indexOf(previousLevelStr);
        int end = start + previousLevelStr.length();
        messageSb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        start = messageStr.indexOf(rewardStr);
        end = start + rewardStr.length();
        messageSb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        messageText.setText(messageSb);

        // The three values are formatted on their own first, so the exact same strings can be
        // searched for in infoStr below.
        String xpStr = String.format(getString(R.string.points_xp), card.getPointsToNextLevel());
        String nextLevelStr = String.format(getString(R.string.level_value), card.getNextLevel());
        String nextRewardStr = Utils.processCashIntoCoins(card.getNextLevelReward()) + " " + currency;

        // Each of the three values gets its own bold span, found the same way as in the message
        // above.
        String infoStr = String.format(getString(R.string.exp_to_go_until_next_level), xpStr, nextLevelStr, nextRewardStr);
        SpannableStringBuilder infoSb = new SpannableStringBuilder(infoStr);

        start = infoStr.indexOf(xpStr);
        end = start + xpStr.length();
        infoSb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        start = infoStr.indexOf(nextLevelStr);
        end = start + nextLevelStr.length();
        infoSb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        start = infoStr.indexOf(nextRewardStr);
        end = start + nextRewardStr.length();
        infoSb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        info.setText(infoSb);

        sum.setText(reward);
        sumCurrency.setText(currency);

        return view;
    }
}
