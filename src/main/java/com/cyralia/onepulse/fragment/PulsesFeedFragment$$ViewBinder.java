/*
 * Connects the feed fragment's fields to its layout through ButterKnife. bind looks up the list,
 * the swipe-refresh layout, the progress bar and the empty view by id in the source, casting each
 * view to its field's type. It also reads the progress bar height dimension in pixels. unbind
 * clears the four view references.
 */
package com.cyralia.onepulse.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class PulsesFeedFragment$$ViewBinder<T extends PulsesFeedFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name when an id is absent, so every one of
    // these views must be in the layout.
    view = finder.findRequiredView(source, R.id.rv, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.rv, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.srPulseFeed, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.srPulseFeed, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    target.emptyView = view;
    target.progress_bar_height = finder.getContext(source).getResources().getDimensionPixelSize(R.dimen.progress_bar_height);
  }

  /**
   * progress_bar_height is a plain int, so it is left as it is.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.progressBar = null;
    target.emptyView = null;
  }
}
