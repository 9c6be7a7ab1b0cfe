/*
 * Fills ShowCheckboxItemAnimator's two duration fields with the platform's medium and short
 * animation times, read from the resources of the Context the Finder gets from source. There are
 * no views to release, so unbind does nothing.
 */
package com.cyralia.onepulse.view.pulse_recyclerview;

import android.content.Context;
import android.content.res.Resources;

import butterknife.ButterKnife;

public class ShowCheckboxItemAnimator$$ViewBinder<T extends ShowCheckboxItemAnimator> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.showAnimationDuration = res.getInteger(android.R.integer.config_mediumAnimTime);
    target.hideAnimationDuration = res.getInteger(android.R.integer.config_shortAnimTime);
  }

  @Override public void unbind(T target) {
  }
}
