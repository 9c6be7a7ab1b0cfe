/*
 * Binds the filter label, progress bar and recycler view of a leader board layout into the
 * target's fields, failing if any is absent, and routes clicks on the filter button to
 * showFilterOptions.
 */
package com.cyralia.onepulse.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;

public class LeaderBoardPulseFragment$$ViewBinder<T extends LeaderBoardPulseFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.filterText, "field 'filterText'");
    target.filterText = finder.castView(view, R.id.filterText, "field 'filterText'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.filterBtn, "method 'showFilterOptions'");
    // The debouncing listener ignores a second click until the first has been handled, so a fast
    // double tap calls showFilterOptions only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.showFilterOptions(view);
        }
      });
  }

  /**
   * The filter button has no field, so only the three bound fields are cleared.
   */
  @Override public void unbind(T target) {
    target.filterText = null;
    target.progressBar = null;
    target.recyclerView = null;
  }
}
