/*
 * Connects a PulseSliderHolder to its layout. It looks up the title, description, seek bar, the
 * two end labels and the popup by id. It attaches debounced click handlers to the minus and plus
 * views. It also loads the hint string from resources.
 */
package com.cyralia.onepulse.adapter.holder;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;

public class PulseSliderHolder$$ViewBinder<T extends PulseSliderHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pulse_title, "field 'title'");
    target.title = finder.castView(view, R.id.pulse_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.pulse_description, "field 'description'");
    target.description = finder.castView(view, R.id.pulse_description, "field 'description'");
    view = finder.findRequiredView(source, R.id.pulse_seek_bar, "field 'seekBar'");
    target.seekBar = finder.castView(view, R.id.pulse_seek_bar, "field 'seekBar'");
    view = finder.findRequiredView(source, R.id.pulse_slider_start_value, "field 'startValue'");
    target.startValue = finder.castView(view, R.id.pulse_slider_start_value, "field 'startValue'");
    view = finder.findRequiredView(source, R.id.pulse_slider_end_value, "field 'endValue'");
    target.endValue = finder.castView(view, R.id.pulse_slider_end_value, "field 'endValue'");
    view = finder.findRequiredView(source, R.id.pulse_seek_popup, "field 'popupView'");
    target.popupView = finder.castView(view, R.id.pulse_seek_popup, "field 'popupView'");
    // The minus and plus views are looked up only to receive click listeners and are not stored on
    // the holder.
    view = finder.findRequiredView(source, R.id.pulse_slider_minus, "method 'onMinusClicked'");
    // DebouncingOnClickListener drops a further click that arrives before the previous one has
    // finished being handled, so a rapid double tap moves the slider only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMinusClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.pulse_slider_plus, "method 'onPlusClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPlusClicked();
      }
    });
    // The string is resolved through the source's context, so the holder's constructor can use
    // dragTheSlider right after binding.
    target.dragTheSlider = finder.getContext(source).getResources().getString(R.string.drag_the_slider);
  }

  /**
   * Clears the six view fields. dragTheSlider and the click listeners already set on the views are
   * left in place.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.description = null;
    target.seekBar = null;
    target.startValue = null;
    target.endValue = null;
    target.popupView = null;
  }
}
