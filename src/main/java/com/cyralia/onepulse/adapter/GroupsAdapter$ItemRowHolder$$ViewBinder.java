/*
 * Wires a GroupsAdapter.ItemRowHolder to its row layout. bind fills the nested list, title and
 * View All button fields, and attaches a debounced listener that calls showAll. It also reads the
 * featured string from the source's resources. unbind clears only the three view fields and leaves
 * the string in place.
 */
package com.cyralia.onepulse.adapter;

import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;

public class GroupsAdapter$ItemRowHolder$$ViewBinder<T extends GroupsAdapter.ItemRowHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    Resources res;
    view = finder.findRequiredView(source, R.id.recycler_view_list, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view_list, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    // The View All button is both stored and given the click listener, so the holder can hide or
    // show it while clicks still reach showAll whenever it is visible.
    view = finder.findRequiredView(source, R.id.viewAllBtn, "field 'viewAllBtn' and method 'showAll'");
    target.viewAllBtn = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.showAll(p0);
        }
      });
    res = finder.getContext(source).getResources();
    target.featured = res.getString(R.string.featured);
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.title = null;
    target.viewAllBtn = null;
  }
}
