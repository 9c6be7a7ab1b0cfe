/*
 * Finds the required header image view of a PulseHeaderHolder by id, casts it to ImageView, and
 * clears it on unbind.
 */
package com.cyralia.onepulse.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.cyralia.onepulse.R;

public class PulseHeaderHolder$$ViewBinder<T extends PulseHeaderHolder> implements ViewBinder<T> {
  @Override public void bind(Finder finder, T target, Object source) {
    View view;
    // A missing id, or a view that is not an ImageView, throws naming field imageView.
    view = finder.findRequiredView(source, R.id.pulse_image, "field 'imageView'");
    target.imageView = finder.<ImageView>castView(view, R.id.pulse_image, "field 'imageView'");
  }

  @Override public void unbind(T target) {
    target.imageView = null;
  }
}
