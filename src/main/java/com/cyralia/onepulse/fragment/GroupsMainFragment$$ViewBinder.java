/*
 * Binds the swipe-refresh layout, recycler view and progress bar of the groups screen into the
 * target's fields, failing if any is absent, and stores the progress bar top margin dimension.
 */
package com.cyralia.onepulse.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class GroupsMainFragment$$ViewBinder<T extends GroupsMainFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.srPulseFeed, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.srPulseFeed, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    // Converted to whole pixels.
    target.progress_bar_top_margin = finder.getContext(source).getResources().getDimensionPixelSize(R.dimen.progress_bar_top_margin);
  }

  /**
   * Only the three views are cleared, since the margin is a plain int; GroupsMainFragment's
   * callbacks check swipeRefreshLayout and recyclerView for null after this.
   */
  @Override public void unbind(T target) {
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.progressBar = null;
  }
}
