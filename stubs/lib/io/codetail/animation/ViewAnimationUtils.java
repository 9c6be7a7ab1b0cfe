// Stand-in for the codetail CircularReveal library's ViewAnimationUtils (not served).
package io.codetail.animation;

import android.view.View;

public final class ViewAnimationUtils {

    /** A reveal of view clipped to a circle around (centerX, centerY) going from startRadius to endRadius. */
    public static SupportAnimator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        return new SupportAnimator(view, centerX, centerY, startRadius, endRadius);
    }
}
