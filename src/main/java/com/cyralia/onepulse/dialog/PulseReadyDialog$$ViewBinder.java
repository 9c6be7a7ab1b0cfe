/*
 * Binds PulseReadyDialog's views from a source: the title and image fields are looked up by id,
 * and the cancel and start buttons are wired to the dialog's click methods. Unbinding clears only
 * the two fields, leaving the click listeners on their views.
 */
package com.cyralia.onepulse.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;

public class PulseReadyDialog$$ViewBinder<T extends com.cyralia.onepulse.dialog.PulseReadyDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing. The description string names the field or
    // method in that failure.
    view = finder.findRequiredView(source, R.id.ready_title, "field 'title'");
    target.title = finder.castView(view, R.id.ready_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.ready_image, "field 'image'");
    target.image = finder.castView(view, R.id.ready_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.ready_cancel, "method 'onCancelClicked'");
    // DebouncingOnClickListener filters out rapid repeated clicks, so a double tap does not run
    // the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.ready_start, "method 'onStartClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onStartClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.image = null;
  }
}
