/*
 * The base RecyclerView row for the results list, carrying the share-selection behaviour every
 * result row uses. showShareBar slides a row's content sideways by the share-button width to
 * reveal a share button and check mark, and animateCheck scales and fades that check mark in or
 * out. generateShareItem renders a view to a JPEG file and wraps its Uri in a ShareEvent.
 * Subclasses pass in their own bound views, and the only state held here is the two animation
 * durations.
 */
package com.cyralia.onepulse.adapter.holder.results;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;

import butterknife.BindInt;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.events.ShareEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareHolder extends RecyclerView.ViewHolder {

    /**
     * Prefix of the image file names written by generateShareItem; the row position follows an
     * underscore.
     */
    public static final String SHARE_TAG_PREFIX = "onePulseShareItem";
    /**
     * Milliseconds used when the check mark animates in; hideAnimationDuration is used when it
     * animates out.
     */
    @BindInt(android.R.integer.config_mediumAnimTime)
    int showAnimationDuration;
    @BindInt(android.R.integer.config_shortAnimTime)
    int hideAnimationDuration;

    public ShareHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    protected void animateCheck(final RecyclerView.ViewHolder viewHolder, final View checkImage) {
        // The current visibility picks the direction: a visible check mark animates out and an
        // invisible one animates in.
        final boolean selected = checkImage.getVisibility() == View.VISIBLE;
        // Hiding shrinks scale from 1 to 0.6 while alpha goes from 0.5 to 0. Showing grows scale
        // from 0.5 to 1 while alpha goes from 0.5 to 1.
        float from = selected ? 1f : .5f;
        float to = selected ? .6f : 1f;
        float fromAlpha = selected ? .5f : .5f;
        float toAlpha = selected ? 0 : 1f;

        Animator animatorX = ObjectAnimator.ofFloat(checkImage, "scaleX", from, to);
        Animator animatorY = ObjectAnimator.ofFloat(checkImage, "scaleY", from, to);
        Animator animatorAlpha = ObjectAnimator.ofFloat(checkImage, "alpha", fromAlpha, toAlpha);

        // Overshoot carries the scale briefly past its target before it settles.
        animatorX.setInterpolator(new OvershootInterpolator());
        animatorY.setInterpolator(new OvershootInterpolator());
        if (selected) {
            // Anticipate first moves alpha slightly the other way before fading out, and
            // accelerate starts the fade-in slowly.
            animatorAlpha.setInterpolator(new AnticipateInterpolator());
        } else {
            animatorAlpha.setInterpolator(new AccelerateInterpolator());
        }

        AnimatorSet set = new AnimatorSet();
        // Hiding uses the short platform time and showing uses the medium one.
        set.setDuration(selected ? hideAnimationDuration : showAnimationDuration);
        set.playTogether(animatorX, animatorY, animatorAlpha);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Transient state keeps RecyclerView from recycling this row mid-animation, so it
                // is cleared again in onAnimationEnd.
                viewHolder.itemView.setHasTransientState(true);
                // When animating in, the check must be visible from the first frame. When
                // animating out, it stays visible until the end, where it is hidden.
                if (!selected) {
                    checkImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                viewHolder.itemView.setHasTransientState(false);
                if (selected) {
                    checkImage.setVisibility(View.INVISIBLE);
                }
            }
        });
        set.start();
    }

    /**
     * When animate is false, the final state is applied at once. With animation, hiding removes
     * the button and check first and then slides the content back to 0. Showing slides the content
     * right by share_btn_width and reveals the button and check only once the slide ends.
     */
    protected void showShareBar(final View container, final View shareBtn, final View checkImage, final boolean show, final boolean isCheckSelected, boolean
            animate) {
        if (!animate) {
            // share_btn_width is read in pixels; for example, 48dp on a density-2 screen moves the
            // content 96 pixels.
            container.setTranslationX(show ? container.getResources().getDimensionPixelSize(R.dimen.share_btn_width) : 0);
            shareBtn.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            checkImage.setVisibility(!isCheckSelected ? View.INVISIBLE : View.VISIBLE);
        } else {
            if (!show) {
                shareBtn.setVisibility(View.INVISIBLE);
                checkImage.setVisibility(View.INVISIBLE);
            }

            ViewCompat.animate(container)
                    .translationX(show ? container.getResources().getDimensionPixelSize(R.dimen.share_btn_width) : 0)
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {

                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            // Only the show case acts at the end; isCheckSelected restores the
                            // check mark on rows that were already marked.
                            if (show) {
                                shareBtn.setVisibility(View.VISIBLE);
                                checkImage.setVisibility(!isCheckSelected ? View.INVISIBLE : View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(View view) {

                        }
                    });
        }
    }

    protected ShareEvent generateShareItem(View view, int position) {
        // The drawing cache must be on for getDrawingCache to return a bitmap of the view; finally
        // turns it off on every path, after compress has used the bitmap.
        view.setDrawingCacheEnabled(true);
        Bitmap bm = view.getDrawingCache();
        try {
            // For position 3 the file is onePulseShareItem_3.jpg, so sharing the same position
            // again overwrites the earlier image.
            String imageName = SHARE_TAG_PREFIX + "_" + position;
            // Written to the app's external Pictures directory given by getExternalFilesDir.
            File file = new File(view.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), imageName + ".jpg");
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG at quality 95 out of 100.
            bm.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            fos.flush();
            fos.close();
            return new ShareEvent(Uri.fromFile(file), position);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            view.setDrawingCacheEnabled(false);
        }
        // Reached only after an IOException: the event then carries no image, so the row is not shared.
        return new ShareEvent(null, position);
    }

}
