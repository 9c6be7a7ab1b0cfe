/*
 * Fills ShareHolder's two animation durations from the platform's medium and short animation
 * times; subclass binders call this bind first, and unbind has nothing to clear because both
 * fields are ints.
 */
package com.cyralia.onepulse.adapter.holder.results;

import android.content.Context;
import android.content.res.Resources;

import butterknife.ButterKnife;

public class ShareHolder$$ViewBinder<T extends ShareHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.showAnimationDuration = res.getInteger(android.R.integer.config_mediumAnimTime);
    target.hideAnimationDuration = res.getInteger(android.R.integer.config_shortAnimTime);
  }

  @Override public void unbind(T target) {
  }
}
