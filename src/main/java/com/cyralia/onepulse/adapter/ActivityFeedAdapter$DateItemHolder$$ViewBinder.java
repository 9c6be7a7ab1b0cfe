/*
 * Binds the single date label of a sticky header row to its holder field and clears it again on
 * unbind.
 */
package com.cyralia.onepulse.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class ActivityFeedAdapter$DateItemHolder$$ViewBinder<T extends ActivityFeedAdapter.DateItemHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A header layout without this id makes bind throw, naming the dateText field.
    view = finder.findRequiredView(source, R.id.dateText, "field 'dateText'");
    target.dateText = finder.castView(view, R.id.dateText, "field 'dateText'");
  }

  @Override
  public void unbind(T target) {
    target.dateText = null;
  }
}
