/*
 * Finds the logo image and the group-name text in a community-joined row and stores them on the
 * holder; unbind sets both back to null. No resources or listeners are bound for this row.
 */
package com.cyralia.onepulse.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class ActivityFeedAdapter$JoinCommunityMessageItemHolder$$ViewBinder<T extends ActivityFeedAdapter.JoinCommunityMessageItemHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.logo, "field 'logo'");
    target.logo = finder.castView(view, R.id.logo, "field 'logo'");
    // A missing groupName id stops bind with an exception that names the field.
    view = finder.findRequiredView(source, R.id.groupName, "field 'groupName'");
    target.groupName = finder.castView(view, R.id.groupName, "field 'groupName'");
  }

  @Override
  public void unbind(T target) {
    target.logo = null;
    target.groupName = null;
  }
}
