/*
 * Fills a TitleViewHolder's title field from the view with id title when the holder is bound,
 * failing if that view is missing, and clears the field again on unbind.
 */
package com.cyralia.onepulse.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class RatingAdapter$TitleViewHolder$$ViewBinder<T extends RatingAdapter.TitleViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
  }

  @Override public void unbind(T target) {
    target.title = null;
  }
}
