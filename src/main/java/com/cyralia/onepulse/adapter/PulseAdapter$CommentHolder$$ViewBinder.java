/*
 * Finds the comment input and root layout of the comment row by resource id and stores them in the
 * holder, casting the input to its field type and keeping the root as a plain View. Unbind drops
 * both references again.
 */
package com.cyralia.onepulse.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class PulseAdapter$CommentHolder$$ViewBinder<T extends com.cyralia.onepulse.adapter.PulseAdapter.CommentHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.commentInput, "field 'commentInput'");
    target.commentInput = finder.castView(view, R.id.commentInput, "field 'commentInput'");
    view = finder.findRequiredView(source, R.id.pulse_item_layout, "field 'rootLayout'");
    target.rootLayout = view;
  }

  @Override
  public void unbind(T target) {
    target.commentInput = null;
    target.rootLayout = null;
  }
}
