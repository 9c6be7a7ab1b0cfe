// Stand-in for the codetail CircularReveal library's SupportAnimator (not served).
package io.codetail.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * A circular reveal, run by the platform's reveal animator on API 21+; older platforms, which have
 * none, fade the view in or out instead.
 */
public class SupportAnimator {

    /**
     * Only the end is reported in this stub, whereas the library's listener also has start, cancel
     * and repeat callbacks.
     */
    public interface AnimatorListener {
        void onAnimationEnd();
    }

    public abstract static class SimpleAnimatorListener implements AnimatorListener {
        @Override
        public void onAnimationEnd() {
        }
    }

    private final View view;
    private final int centerX, centerY;
    private final float startRadius, endRadius;
    private final Animator animator;
    private Interpolator interpolator;

    SupportAnimator(View view, int centerX, int centerY, float startRadius, float endRadius) {
        this.view = view;
        this.centerX = centerX;
        this.centerY = centerY;
        this.startRadius = startRadius;
        this.endRadius = endRadius;
        boolean opening = startRadius < endRadius;
        animator = Build.VERSION.SDK_INT >= 21
                ? android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius)
                : ObjectAnimator.ofFloat(view, "alpha", opening ? 0f : 1f, opening ? 1f : 0f);
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        animator.setInterpolator(interpolator);
    }

    public void setDuration(long duration) {
        animator.setDuration(duration);
    }

    public boolean isStarted() {
        return animator.isStarted();
    }

    public void cancel() {
        animator.cancel();
    }

    public void start() {
        animator.start();
    }

    /** The same reveal run backwards (endRadius to startRadius), with this one's duration and interpolator. */
    public SupportAnimator reverse() {
        SupportAnimator reversed = new SupportAnimator(view, centerX, centerY, endRadius, startRadius);
        if (interpolator != null) {
            reversed.setInterpolator(interpolator);
        }
        reversed.setDuration(animator.getDuration());
        return reversed;
    }

    public void addListener(final AnimatorListener listener) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd();
            }
        });
    }
}
