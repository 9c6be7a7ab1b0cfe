/*
 * Copies the platform's medium and short animation times into the adapter's show and hide duration
 * fields, using the resources of the context the finder takes from the source. Unbind has nothing
 * to clear because only integers are set.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.content.res.Resources;

import butterknife.ButterKnife;

public class PulseAdapter$$ViewBinder<T extends com.cyralia.onepulse.adapter.PulseAdapter> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.showAnimationDuration = res.getInteger(android.R.integer.config_mediumAnimTime);
    target.hideAnimationDuration = res.getInteger(android.R.integer.config_shortAnimTime);
  }

  @Override
  public void unbind(T target) {
  }
}
