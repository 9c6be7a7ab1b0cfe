/*
 * Finds the text view, check image and root layout of one checkable answer row in the source by
 * resource id and stores them in the holder. The text and image views are cast to their field
 * types, and the root is kept as a plain View. Each lookup is given a field description, which the
 * finder can use when a view is absent.
 */
package com.cyralia.onepulse.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class PulseAdapter$CheckableViewHolder$$ViewBinder<T extends com.cyralia.onepulse.adapter.PulseAdapter.CheckableViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pulse_item_text, "field 'textView'");
    target.textView = finder.castView(view, R.id.pulse_item_text, "field 'textView'");
    view = finder.findRequiredView(source, R.id.pulse_item_check, "field 'checkShownImage'");
    target.checkShownImage = finder.castView(view, R.id.pulse_item_check, "field 'checkShownImage'");
    view = finder.findRequiredView(source, R.id.pulse_item_layout, "field 'rootLayout'");
    target.rootLayout = view;
  }

  @Override
  public void unbind(T target) {
    // All three view references are dropped, so the holder no longer keeps the row's views.
    target.textView = null;
    target.checkShownImage = null;
    target.rootLayout = null;
  }
}
