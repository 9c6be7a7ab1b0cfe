/*
 * Binds VerificationView's annotated fields. bind looks up each id in source through the Finder,
 * casts the view to the field's type and stores it, and unbind clears the same five fields.
 * findRequiredView fails with the given field description when an id is absent, so bind only
 * succeeds once every view exists in the inflated layout.
 */
package com.cyralia.onepulse.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class VerificationView$$ViewBinder<T extends VerificationView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.verifyingField, "field 'verifyingField'");
    target.verifyingField = finder.castView(view, R.id.verifyingField, "field 'verifyingField'");
    view = finder.findRequiredView(source, R.id.verifiedViewContainer, "field 'verifiedViewContainer'");
    // The container is kept as a plain View, so it needs no cast.
    target.verifiedViewContainer = view;
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.verifiedIcon, "field 'verifiedIcon'");
    target.verifiedIcon = finder.castView(view, R.id.verifiedIcon, "field 'verifiedIcon'");
    view = finder.findRequiredView(source, R.id.verifiedState, "field 'verifiedState'");
    target.verifiedState = finder.castView(view, R.id.verifiedState, "field 'verifiedState'");
  }

  @Override public void unbind(T target) {
    // After unbind, an updateView call on the target would dereference these null fields.
    target.verifyingField = null;
    target.verifiedViewContainer = null;
    target.progressBar = null;
    target.verifiedIcon = null;
    target.verifiedState = null;
  }
}
