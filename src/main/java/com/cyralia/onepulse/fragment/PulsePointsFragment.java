/*
 * Shows the points earned from a card, lets the user rate it, and animates the experience progress
 * bar. When the hosting activity reports a level-up, it slides the points panel out and a level-up
 * panel in. The bar animation starts from onCreateView or from setUserVisibleHint, whichever runs
 * while the page is visible and the bar exists. When the bar finishes, fadeOutXpView moves the bar
 * to the activity's level-up card and fades points out, and its end listener calls fadeInLvlView.
 * The activity takes part through LevelUpContainer and RatingContainer, both checked with
 * instanceof before use.
 */
package com.cyralia.onepulse.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.PulseRating;
import com.cyralia.onepulse.model.RewardCard;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.StripedProgressBar;
import com.cyralia.onepulse.view.stackview.RevertProgressBar;
import com.whinc.widget.ratingbar.RatingBar;

public class PulsePointsFragment extends BaseRewardFragment  {

    @Bind(R.id.xp_view) View xpView;
    /**
     * points is the panel shown first; levelUp starts GONE and only takes its place after the
     * level-up animation.
     */
    @Bind(R.id.points_layout) View points;
    @Bind(R.id.level_up_layout) View levelUp;
    @Bind(R.id.sum)
    TextView sum;
    @Bind(R.id.sumCurrency)
    TextView sumCurrency;
    @Bind(R.id.levelup_message) TextView messageText;

    public static PulsePointsFragment newInstance(RewardCard card) {
        PulsePointsFragment fragment = new PulsePointsFragment();
        Bundle args = new Bundle();
        args.putParcelable("card", card);
        fragment.setArguments(args);
        return fragment;
    }

    @Bind(R.id.points_progressbar) RevertProgressBar progressBar;
    @Bind(R.id.points_plus_bonus) TextView bonusPlusXp;
    @Bind(R.id.points_xp_to_go) TextView xpToGo;
    @Bind(R.id.congratsView) TextView congratsView;
    @Bind(R.id.thank_rating_bar) RatingBar ratingBar;

    /**
     * Kept so a later run can cancel a fade of points that is still running; animatorSetLevel does
     * the same for levelUp.
     */
    AnimatorSet animatorSet;
    AnimatorSet animatorSetLevel;

    /**
     * Set once the level-up sequence begins, so a second end of the bar animation, for example
     * after a later page visit, does not replay it.
     */
    private boolean animationStarted = false;

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pulse_points, container, false);
        ButterKnife.bind(this, view);

        showDummyContent(isShowDummyContent, true);

        PulseRating pulseRating = card.getRating();

        // The star count comes from the card's rating; each change is passed to the activity only
        // if it implements RatingContainer.
        ratingBar.setMaxCount(pulseRating.getMax());
        ratingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onChange(RatingBar ratingBar, int count, int fromUser) {
                if (getActivity() instanceof RatingContainer) {
                    ((RatingContainer)getActivity()).setRating(getRating());
                }
            }
        });

        setupProgressBar(card);

        // TextUtils.isEmpty is true for null or empty, and in that case the layout's own text for
        // congratsView stays.
        if (!TextUtils.isEmpty(card.getBonusMessage())) {
            congratsView.setText(card.getBonusMessage());
        }

        // The shown gain is base plus bonus points, e.g. 20 and 5 give "+25".
        int bonusPoints = card.getPoints();
        bonusPoints += card.getBonusPoints();

        bonusPlusXp.setText("+" + String.valueOf(bonusPoints));

        // When there is a level-up, setUpLevelUpViews overwrites this xpToGo text with the
        // level-up card's version.
        setTextToXpToGo();

        levelUp.setVisibility(View.GONE);

        if (hasLevelUp()) {
            setUpLevelUpViews();
        }

        // A page made visible before its view existed starts its bar now.
        if (getUserVisibleHint()) {
            calculateAndProgress();
        }

        return view;
    }

    private void setupProgressBar(RewardCard rewardCard) {
        progressBar.setCurrentLevel(rewardCard.getCurrentLevel());
        progressBar.setNextLevel(rewardCard.getNextLevel());
    }

    /**
     * False when the activity is not a LevelUpContainer, and also when getActivity() returns null,
     * since instanceof on null is false.
     */
    private boolean hasLevelUp() {
        return (getActivity() instanceof LevelUpContainer) && ((LevelUpContainer) getActivity()).hasLevelUp();
    }

    private void setUpLevelUpViews() {
        // Reached only after hasLevelUp() returned true, which makes this cast hold.
        RewardCard levelUpCard = ((LevelUpContainer)getActivity()).getLevelUpCard();
        setTextToXpToNextLevel(levelUpCard);

        String reward = Utils.processCashIntoCoins(levelUpCard.getCurrentLevelReward());
        String currency = getUser().getCurrencyString();

        // The level-up card's reward goes into the sum labels and is repeated in bold in the
        // message, found again with indexOf.
        sum.setText(reward);
        sumCurrency.setText(currency);

        String rewardStr = reward + " " + currency;
        String previousLevelStr = String.valueOf(levelUpCard.getPreviousLevel());
        String messageStr = String.format(getString(R.string.we_will_increase_your_reward), previousLevelStr, rewardStr);
        SpannableStringBuilder messageSb = new SpannableStringBuilder(messageStr);

        int start = messageStr.indexOf(previousLevelStr);
        int end = start + previousLevelStr.length();
        messageSb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        start = messageStr.indexOf(rewardStr);
        end = start + rewardStr.length();
        messageSb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        messageText.setText(messageSb);
    }

    /**
     * Joins five string resources with single spaces; parts 1, 3 and 5 carry the values and are
     * bolded in full before they are appended, so no search for them is needed.
     */
    private void setTextToXpToGo() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        SpannableString spannableStr1 = new SpannableString(getString(R.string.points_card_description_string_1, card.getPointsToNextLevel()));
        spannableStr1.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableStr1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString spannableStr3 = new SpannableString(getString(R.string.points_card_description_string_3, card.getNextLevel()));
        spannableStr3.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableStr3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString spannableStr5 = new SpannableString(Utils.processCashIntoCoins(card.getNextLevelReward()) + " " + getUser().getCurrencyString());
        spannableStr5.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableStr5.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

        ssb.append(spannableStr1);
        ssb.append(" ");
        ssb.append(getString(R.string.points_card_description_string_2));
        ssb.append(" ");
        ssb.append(spannableStr3);
        ssb.append(" ");
        ssb.append(getString(R.string.points_card_description_string_4));
        ssb.append(" ");
        ssb.append(spannableStr5);
        ssb.append(" ");
        ssb.append(getString(R.string.points_card_description_string_5));

        xpToGo.setText(ssb);
    }

    /**
     * Builds the same three-value sentence as PulseLevelUpFragment's info line, but from the
     * level-up card and into xpToGo; the values are formatted first so that indexOf can find them
     * in the full text.
     */
    private void setTextToXpToNextLevel(RewardCard levelUpCard) {
        String currency = getUser().getCurrencyString();

        String xpStr = String.format(getString(R.string.points_xp), levelUpCard.getPointsToNextLevel());
        String nextLevelStr = String.format(getString(R.string.level_value), levelUpCard.getNextLevel());
        String nextRewardStr = Utils.processCashIntoCoins(levelUpCard.getNextLevelReward()) + " " + currency;

        String infoStr = String.format(getString(R.string.exp_to_go_until_next_level), xpStr, nextLevelStr, nextRewardStr);
        SpannableStringBuilder infoSb = new SpannableStringBuilder(infoStr);

        int start = infoStr.indexOf(xpStr);
        int end = start + xpStr.length();
        infoSb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        start = infoStr.indexOf(nextLevelStr);
        end = start + nextLevelStr.length();
        infoSb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        start = infoStr.indexOf(nextRewardStr);
        end = start + nextRewardStr.length();
        infoSb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        xpToGo.setText(infoSb);
    }

    /**
     * The bar runs from the card's experience points to the start of the next level; e.g. 120
     * points with 80 to go gives an end value of 200.
     */
    private void calculateAndProgress() {
        float expPoints = card.getExpPoints();
        float nextLevelPoints = expPoints + card.getPointsToNextLevel();
        float myLevelPoints;

        // The user's level is compared with the card's level as text; if they match, the user's
        // current-level points are the reference, otherwise the next-level points.
        // Float.parseFloat throws NumberFormatException on a non-numeric value.
        if (getUser().getCurrentLevel().equals(String.valueOf(card.getCurrentLevel()))) {
            myLevelPoints = Float.parseFloat(getUser().getCurrentLevelPoints());
        } else {
            myLevelPoints = Float.parseFloat(getUser().getNextLevelPoints());
        }

        // The end callback drives the level-up sequence; without a level-up, fadeOutXpView does
        // nothing.
        progressBar.calculateAndProgress(expPoints, myLevelPoints, nextLevelPoints, new StripedProgressBar.EndAnimation() {
            @Override
            public void onAnimationEnd(@NonNull Animator animator) {
                fadeOutXpView();
            }
        });
    }

    private void fadeOutXpView() {
        if (hasLevelUp() && !animationStarted) {
            // The bar is cleared of its xp text and given the level-up card's levels before
            // startRevert runs.
            progressBar.setXpText("");
            setupProgressBar(((LevelUpContainer) getActivity()).getLevelUpCard());
            progressBar.startRevert();
            ((LevelUpContainer) getActivity()).onShowNextEvent(false);

            // The activity was just told false through onShowNextEvent; fadeInLvlView's end
            // listener later sends true.
            animationStarted = true;

            congratsView.setVisibility(View.INVISIBLE);
            points.clearAnimation();

            points.setVisibility(View.VISIBLE);
            levelUp.setVisibility(View.GONE);

            // Half the panel's measured height as an upward offset, e.g. a 300 px panel gives y =
            // -150.
            int y = -points.getMeasuredHeight() / 2;

            // If an earlier fade exists, it is stopped and points is moved back down by that half
            // height (t - y, so t + 150 in the example) at full opacity before the new fade
            // starts.
            if (animatorSet != null) {
                if (animatorSet.isRunning()) {
                    animatorSet.cancel();
                }
                points.setTranslationY(points.getTranslationY() - y);
                points.setAlpha(1.0f);
            }

            ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(points, View.ALPHA, 1.0f, 0.0f);
            // Animates translationY from its current value to y, so points drifts up while it
            // fades out.
            ObjectAnimator mover = ObjectAnimator.ofFloat(points, "translationY", y);

            animatorSet = new AnimatorSet();
            animatorSet.playTogether(alphaAnimation, mover);
            animatorSet.setDuration(ANIM_DUR);
            animatorSet.start();

            // Once points has faded, it is set to GONE so it no longer takes space, and levelUp
            // fades in.
            animatorSet.addListener(new StripedProgressBar.EndAnimation() {
                @Override
                public void onAnimationEnd(@NonNull Animator animator) {
                    points.setVisibility(View.GONE);
                    fadeInLvlView();
                }
            });
        }
    }

    private void fadeInLvlView() {
        levelUp.clearAnimation();
        // Uses points' measured height, not levelUp's, so levelUp enters over the same distance
        // that points left by.
        int y = -points.getMeasuredHeight() / 2;

        if (animatorSetLevel != null && animatorSetLevel.isRunning()) {
            animatorSetLevel.cancel();
        }

        // levelUp starts half that height lower than its current place and fully transparent, then
        // rises to translationY 0 while fading in; with y = -150 it starts 150 px lower.
        levelUp.setTranslationY(levelUp.getTranslationY() - y);
        levelUp.setAlpha(0.0f);
        levelUp.setVisibility(View.VISIBLE);

        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(levelUp, View.ALPHA, 0.0f, 1.0f);
        ObjectAnimator mover = ObjectAnimator.ofFloat(levelUp, "translationY", 0);

        animatorSetLevel = new AnimatorSet();
        animatorSetLevel.playTogether(alphaAnimation, mover);
        animatorSetLevel.setDuration(ANIM_DUR);
        animatorSetLevel.start();

        // When levelUp is fully shown, the activity is told true through onShowNextEvent; cancel
        // and repeat events are ignored.
        animatorSetLevel.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                ((LevelUpContainer) getActivity()).onShowNextEvent(true);
            }

            @Override public void onAnimationCancel(Animator animation) { }
            @Override public void onAnimationRepeat(Animator animation) { }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Starts the bar animation only when the page becomes visible, which may happen again on
        // later visits. Before its view exists, onCreateView starts it instead.
        if (isVisibleToUser && progressBar != null) {
            calculateAndProgress();
        }
    }

    /**
     * Writes the rating bar's current count into the object card.getRating() returns and returns
     * that object; the rating listener uses it to pass the new value to the activity.
     */
    public PulseRating getRating() {
        PulseRating pulseRating = card.getRating();
        pulseRating.setValue(ratingBar.getCount());
        return pulseRating;
    }

    public RevertProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Implemented by the hosting activity to supply the level-up card and to learn when the
     * level-up animation starts (false) and ends (true).
     */
    public interface LevelUpContainer {
        boolean hasLevelUp();
        RewardCard getLevelUpCard();
        void onShowNextEvent(Boolean showNext);
    }

    /**
     * Implemented by the hosting activity to receive each rating change.
     */
    public interface RatingContainer {
        void setRating(PulseRating rating);
    }

    /**
     * Duration in milliseconds given to both the points and the levelUp animation sets.
     */
    private final int ANIM_DUR = 500;
}
