/*
 * Binds a queue-status row: the text and queue-number views are stored on the holder, and a
 * debounced click on the card calls its open method. No resources are read, and unbind clears only
 * the two text fields.
 */
package com.cyralia.onepulse.adapter;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;

public class ActivityFeedAdapter$QueueStatusItemHolder$$ViewBinder<T extends ActivityFeedAdapter.QueueStatusItemHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.castView(view, R.id.text, "field 'text'");
    view = finder.findRequiredView(source, R.id.queueNumber, "field 'queueNumber'");
    target.queueNumber = finder.castView(view, R.id.queueNumber, "field 'queueNumber'");
    // The card is looked up only to attach the listener, so it has no field and unbind has nothing
    // of it to clear.
    view = finder.findRequiredView(source, R.id.cardView, "method 'open'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.open();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.text = null;
    target.queueNumber = null;
  }
}
