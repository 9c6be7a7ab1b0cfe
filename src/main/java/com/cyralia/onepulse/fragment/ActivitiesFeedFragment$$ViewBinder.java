/*
 * Binds the feed fragment's three view fields to views looked up by id in the inflated layout, and
 * reads two dimensions from resources. bind must run before the fields are used.
 */
package com.cyralia.onepulse.fragment;

import android.content.res.Resources;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class ActivitiesFeedFragment$$ViewBinder<T extends ActivitiesFeedFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an exception naming the field if the id is absent, so the layout
    // must contain all three views.
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.srActivityFeed, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.srActivityFeed, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    // Dimensions are converted to whole pixels at bind time, using the resources of the source's
    // context.
    final Resources res = finder.getContext(source).getResources();
    target.tab_bar_height = res.getDimensionPixelSize(R.dimen.tab_bar_height);
    target.actionBarHeight = res.getDimensionPixelSize(R.dimen.actionBarHeight);
  }

  /**
   * The two dimension ints stay set, since they hold no view reference.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.progressBar = null;
  }
}
