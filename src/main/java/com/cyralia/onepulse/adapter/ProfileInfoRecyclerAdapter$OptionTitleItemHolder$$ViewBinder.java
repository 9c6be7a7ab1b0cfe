/*
 * Connects an OptionTitleItemHolder to its layout by finding the required title text view by id
 * and storing it in the holder; unbind sets that field back to null.
 */
package com.cyralia.onepulse.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class ProfileInfoRecyclerAdapter$OptionTitleItemHolder$$ViewBinder<T extends ProfileInfoRecyclerAdapter.OptionTitleItemHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
  }

  @Override public void unbind(T target) {
    target.title = null;
  }
}
