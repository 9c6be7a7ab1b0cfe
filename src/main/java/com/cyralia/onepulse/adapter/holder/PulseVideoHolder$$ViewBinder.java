/*
 * Connects a PulseVideoHolder to its layout. It stores the content, thumbnail and badge views and
 * routes debounced clicks on the play image to onPlayPressed.
 */
package com.cyralia.onepulse.adapter.holder;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;

public class PulseVideoHolder$$ViewBinder<T extends PulseVideoHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // content is a plain View, so it is stored without a cast.
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = view;
    view = finder.findRequiredView(source, R.id.pulse_image, "field 'thumbnailView'");
    target.thumbnailView = finder.castView(view, R.id.pulse_image, "field 'thumbnailView'");
    view = finder.findRequiredView(source, R.id.pulse_header_badge, "field 'badgeView'");
    target.badgeView = finder.castView(view, R.id.pulse_header_badge, "field 'badgeView'");
    // The play image is not stored; the clicked view itself is passed to the handler.
    view = finder.findRequiredView(source, R.id.pulse_play_image, "method 'onPlayPressed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPlayPressed(p0);
      }
    });
  }

  /**
   * Clears the three stored views; the click listener stays on the play image.
   */
  @Override public void unbind(T target) {
    target.content = null;
    target.thumbnailView = null;
    target.badgeView = null;
  }
}
