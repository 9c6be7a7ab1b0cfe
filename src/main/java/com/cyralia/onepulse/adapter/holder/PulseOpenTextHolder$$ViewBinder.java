/*
 * Connects a PulseOpenTextHolder to its layout by looking up five views by id in the source and
 * storing them in the holder's fields, and clears those fields again on unbind.
 */
package com.cyralia.onepulse.adapter.holder;

import android.view.View;

import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class PulseOpenTextHolder$$ViewBinder<T extends PulseOpenTextHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that names the quoted field if the id is absent, so
    // every view here must exist in the layout.
    view = finder.findRequiredView(source, R.id.open_text_scroll_view, "field 'openTextScrollView'");
    target.openTextScrollView = finder.castView(view, R.id.open_text_scroll_view, "field 'openTextScrollView'");
    view = finder.findRequiredView(source, R.id.pulse_title, "field 'title'");
    target.title = finder.castView(view, R.id.pulse_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.pulse_description, "field 'description'");
    target.description = finder.castView(view, R.id.pulse_description, "field 'description'");
    view = finder.findRequiredView(source, R.id.pulse_open_text_view, "field 'openText'");
    target.openText = finder.castView(view, R.id.pulse_open_text_view, "field 'openText'");
    // rootLayout is declared as a plain View, so it is stored without a cast.
    view = finder.findRequiredView(source, R.id.pulse_item_layout, "field 'rootLayout'");
    target.rootLayout = view;
  }

  /**
   * Nulls every field set in bind so the holder stops referencing the views, and leaves other
   * holder state as it is.
   */
  @Override public void unbind(T target) {
    target.openTextScrollView = null;
    target.title = null;
    target.description = null;
    target.openText = null;
    target.rootLayout = null;
  }
}
