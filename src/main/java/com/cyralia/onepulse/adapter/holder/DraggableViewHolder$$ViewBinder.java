/*
 * Binds the single required text view of a DraggableViewHolder from the source, and nulls it on
 * unbind.
 */
package com.cyralia.onepulse.adapter.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.cyralia.onepulse.R;

public class DraggableViewHolder$$ViewBinder<T extends DraggableViewHolder> implements ViewBinder<T> {
  @Override public void bind(Finder finder, T target, Object source) {
    View view;
    // The id must resolve to a TextView, or castView throws naming the field.
    view = finder.findRequiredView(source, R.id.pulse_list_item, "field 'textView'");
    target.textView = finder.<TextView>castView(view, R.id.pulse_list_item, "field 'textView'");
  }

  @Override public void unbind(T target) {
    target.textView = null;
  }
}
