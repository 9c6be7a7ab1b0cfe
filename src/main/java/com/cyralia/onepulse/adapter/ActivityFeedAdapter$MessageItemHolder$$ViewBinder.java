/*
 * Binds the input row at the top of the feed: the user picture, the message input and the FAQ link
 * are found by id and cast, and purple is read for the placeholder border. unbind clears the three
 * views; their listeners are attached by the holder's constructor, not here.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class ActivityFeedAdapter$MessageItemHolder$$ViewBinder<T extends ActivityFeedAdapter.MessageItemHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.userImage, "field 'userImage'");
    // userImage is cast to the field's CircleImageView type, which the holder needs for its border
    // calls.
    target.userImage = finder.castView(view, R.id.userImage, "field 'userImage'");
    view = finder.findRequiredView(source, R.id.messageInput, "field 'messageInput'");
    target.messageInput = finder.castView(view, R.id.messageInput, "field 'messageInput'");
    view = finder.findRequiredView(source, R.id.txtViewFAQs, "field 'txtViewFAQs'");
    target.txtViewFAQs = finder.castView(view, R.id.txtViewFAQs, "field 'txtViewFAQs'");
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.purple = res.getColor(R.color.purple);
  }

  @Override
  public void unbind(T target) {
    target.userImage = null;
    target.messageInput = null;
    target.txtViewFAQs = null;
  }
}
