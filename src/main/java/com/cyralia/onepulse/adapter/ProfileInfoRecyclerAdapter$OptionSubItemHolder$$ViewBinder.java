/*
 * Connects an OptionSubItemHolder to its row. bind looks up the option and selectedOption text
 * views by id and keeps the container view in its own field. Taps on the container call openOption
 * through a listener that ignores rapid repeat clicks. unbind clears all three fields but leaves
 * the click listener set.
 */
package com.cyralia.onepulse.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;

public class ProfileInfoRecyclerAdapter$OptionSubItemHolder$$ViewBinder<T extends ProfileInfoRecyclerAdapter.OptionSubItemHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.option, "field 'option'");
    target.option = finder.castView(view, R.id.option, "field 'option'");
    view = finder.findRequiredView(source, R.id.selectedOption, "field 'selectedOption'");
    target.selectedOption = finder.castView(view, R.id.selectedOption, "field 'selectedOption'");
    view = finder.findRequiredView(source, R.id.container, "field 'container' and method 'openOption'");
    target.container = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.openOption();
      }
    });
  }

  @Override public void unbind(T target) {
    target.option = null;
    target.selectedOption = null;
    target.container = null;
  }
}
