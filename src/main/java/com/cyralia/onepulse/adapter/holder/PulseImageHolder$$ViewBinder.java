/*
 * Resolves the user image, selection view and text view of a PulseImageHolder from the source, and
 * clears them again on unbind.
 */
package com.cyralia.onepulse.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.cyralia.onepulse.R;

public class PulseImageHolder$$ViewBinder<T extends PulseImageHolder> implements ViewBinder<T> {
  @Override public void bind(Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.userImage, "field 'circleImageView'");
    target.circleImageView = finder.<ImageView>castView(view, R.id.userImage, "field 'circleImageView'");
    // The selection view is stored as a plain View, so no cast is done and any view type is
    // accepted.
    view = finder.findRequiredView(source, R.id.selectedView, "field 'selectedView'");
    target.selectedView = view;
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.<TextView>castView(view, R.id.text, "field 'text'");
  }

  @Override public void unbind(T target) {
    target.circleImageView = null;
    target.selectedView = null;
    target.text = null;
  }
}
