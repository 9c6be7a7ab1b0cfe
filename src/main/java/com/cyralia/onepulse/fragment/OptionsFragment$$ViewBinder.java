/*
 * Sets OptionsFragment's recyclerView field from the view with that id in the source, throwing if
 * the id is absent, and nulls the field again on unbind.
 */
package com.cyralia.onepulse.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class OptionsFragment$$ViewBinder<T extends com.cyralia.onepulse.fragment.OptionsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
