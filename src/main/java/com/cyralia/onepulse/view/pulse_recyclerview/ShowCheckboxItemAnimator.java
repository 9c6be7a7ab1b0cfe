/*
 * animateChange compares the check image visibility of the old and new holders and, when it
 * differs, runs a scale-and-fade on the new holder's image. It uses the medium system duration for
 * a check appearing and the short one for a check going. Both durations are bound from the
 * Activity passed to the constructor. Every other path reports finished to RecyclerView straight
 * away.
 */
package com.cyralia.onepulse.view.pulse_recyclerview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;

import butterknife.BindInt;
import butterknife.ButterKnife;

import com.cyralia.onepulse.adapter.PulseAdapter;

/**
 * Item animator that only animates the check mark of checkable rows on change. Adds, removes and
 * moves run no animation: they report finished at once and return false.
 */
public class ShowCheckboxItemAnimator extends SimpleItemAnimator {

    private boolean isAnimationRunning = false;

    /**
     * In milliseconds: showAnimationDuration plays when a check appears, hideAnimationDuration
     * when it goes.
     */
    @BindInt(android.R.integer.config_mediumAnimTime) int showAnimationDuration;
    @BindInt(android.R.integer.config_shortAnimTime) int hideAnimationDuration;

    public ShowCheckboxItemAnimator(Activity activity) {
        // The activity serves only as the source of resources for the two durations.
        ButterKnife.bind(this, activity);
    }

    @Override
    public void runPendingAnimations() {}

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {}

    @Override
    public void endAnimations() {}

    @Override
    public boolean isRunning() {
        return isAnimationRunning;
    }

    @Override
    public boolean animateRemove(final RecyclerView.ViewHolder holder) {
        dispatchRemoveFinished(holder);
        return false;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        dispatchAddFinished(holder);
        return false;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        dispatchMoveFinished(holder);
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        // Only the checkable view types animate their check mark
        switch (newHolder.getItemViewType()) {
            case PulseAdapter.TYPE_LIST_ITEM_MULTI_CHOICE:
            case PulseAdapter.TYPE_LIST_ITEM_SINGLE_CHOICE:
                // These view types must hold PulseAdapter.CheckableViewHolder, or these casts
                // throw.
                final PulseAdapter.CheckableViewHolder oldViewHolder = (PulseAdapter.CheckableViewHolder) oldHolder;
                final PulseAdapter.CheckableViewHolder newViewHolder = (PulseAdapter.CheckableViewHolder) newHolder;

                boolean visibilityChanged = oldViewHolder.checkShownImage.getVisibility() != newViewHolder.checkShownImage.getVisibility();
                if (!visibilityChanged) {
                    dispatchChangeFinished(oldHolder, true);
                    // When the old and new holders are the same object, finishing it once as the
                    // old holder is enough; dispatching it again as the new one would report it
                    // twice.
                    if (newHolder != oldHolder) dispatchChangeFinished(newHolder, false);
                    return false;
                }

                // The new holder's image already has the target visibility, so an old image that
                // was visible means the check is being removed.
                final boolean wasChecked = oldViewHolder.checkShownImage.getVisibility() == View.VISIBLE;

                float startScale;
                float endScale;
                float startAlpha;
                float endAlpha;

                if (wasChecked) {
                    // Hide: shrink from full size to 0.6 while fading from half opacity to
                    // nothing.
                    startScale = 1f;
                    endScale = 0.6f;
                    startAlpha = 0.5f;
                    endAlpha = 0f;
                } else {
                    // Show: grow from half size to full while fading in from half opacity.
                    startScale = 0.5f;
                    endScale = 1f;
                    startAlpha = 0.5f;
                    endAlpha = 1f;
                }

                // Only the new holder's image is animated. The old holder is left untouched and
                // is done at once.
                dispatchChangeFinished(oldHolder, true);
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(newViewHolder.checkShownImage, "scaleX", startScale, endScale);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(newViewHolder.checkShownImage, "scaleY", startScale, endScale);
                ObjectAnimator alpha = ObjectAnimator.ofFloat(newViewHolder.checkShownImage, "alpha", startAlpha, endAlpha);

                scaleX.setInterpolator(new OvershootInterpolator());
                scaleY.setInterpolator(new OvershootInterpolator());

                if (wasChecked) {
                    alpha.setInterpolator(new AnticipateInterpolator());
                } else {
                    alpha.setInterpolator(new AccelerateInterpolator());
                }

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(wasChecked ? hideAnimationDuration : showAnimationDuration);
                animatorSet.playTogether(scaleX, scaleY, alpha);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // Transient state tells RecyclerView to keep this row's view rather than
                        // recycle it during the animation.
                        newViewHolder.itemView.setHasTransientState(true);

                        if (wasChecked) {
                            // On hide, the new image is not visible yet, so it is shown for the
                            // fade-out and set back to INVISIBLE when the animation ends.
                            newViewHolder.checkShownImage.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        newViewHolder.itemView.setHasTransientState(false);

                        if (wasChecked) {
                            newViewHolder.checkShownImage.setVisibility(View.INVISIBLE);
                        }
                        // The new holder is reported finished only when the animator ends, not
                        // when it starts.
                        dispatchChangeFinished(newViewHolder, false);
                    }
                });
                animatorSet.start();

                return true;
            default:
                // Non-checkable rows change with no animation.
                dispatchChangeFinished(oldHolder, true);
                if (newHolder != oldHolder) dispatchChangeFinished(newHolder, false);
                return false;
        }
    }
}
