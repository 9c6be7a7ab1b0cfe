/*
 * Copies three resource values into a ResultsAdapter: the border grey color into errorColor, and
 * the maximum and minimum result image diameters, as pixel sizes, into maxDiameter and
 * minDiameter. All three are read through the context the finder gets from source, and unbind
 * leaves the target untouched.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.content.res.Resources;

import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class ResultsAdapter$$ViewBinder<T extends ResultsAdapter> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.errorColor = res.getColor(R.color.border_grey);
    target.maxDiameter = res.getDimensionPixelSize(R.dimen.image_result_max_diameter);
    target.minDiameter = res.getDimensionPixelSize(R.dimen.image_result_min_diameter);
  }

  @Override public void unbind(T target) {
  }
}
