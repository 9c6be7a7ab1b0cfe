/*
 * Copies the view with id recyclerView from the source into the target's recyclerView field,
 * failing if it is absent, and stores the big_margin dimension as whole pixels in itemsMargin;
 * unbinding clears only the view field.
 */
package com.cyralia.onepulse.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class GroupsGridFragment$$ViewBinder<T extends GroupsGridFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    target.itemsMargin = finder.getContext(source).getResources().getDimensionPixelSize(R.dimen.big_margin);
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
