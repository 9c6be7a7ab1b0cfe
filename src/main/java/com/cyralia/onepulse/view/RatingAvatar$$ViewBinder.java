/*
 * Binds the image and ratingBadge fields of a RatingAvatar to its child views by id, and clears
 * both fields on unbind.
 */
package com.cyralia.onepulse.view;

import android.view.View;

import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class RatingAvatar$$ViewBinder<T extends com.cyralia.onepulse.view.RatingAvatar> implements ButterKnife.ViewBinder<T> {
@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, so both views must exist in the bound layout.
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.ratingBadge, "field 'ratingBadge'");
    target.ratingBadge = finder.castView(view, R.id.ratingBadge, "field 'ratingBadge'");
  }

  @Override public void unbind(T target) {
    target.image = null;
    target.ratingBadge = null;
  }
}
