/*
 * Connects an OptionItemHolder to its row layout. bind finds the title text view and the selection
 * icon by id and stores them in the holder's fields. Clicks on the container view go to the
 * holder's select method through a listener that drops rapid repeat clicks. unbind clears both
 * view fields, but the click listener stays on the view.
 */
package com.cyralia.onepulse.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;

public class OptionsRecyclerAdapter$OptionItemHolder$$ViewBinder<T extends OptionsRecyclerAdapter.OptionItemHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.isSelected, "field 'selectionIcon'");
    target.selectionIcon = finder.castView(view, R.id.isSelected, "field 'selectionIcon'");
    view = finder.findRequiredView(source, R.id.container, "method 'select'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.select(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.selectionIcon = null;
  }
}
