/*
 * Binds a received-invite row: the avatar and friend name are found by id, then the confirm button
 * is both stored in a field and given a click listener that calls the holder's confirm method. The
 * purple color is read at bind time; unbind nulls the three view fields.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;

public class ActivityFeedAdapter$FriendInviteMessageReceivedItemHolder$$ViewBinder<T extends ActivityFeedAdapter.FriendInviteMessageReceivedItemHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.friendName, "field 'friendName'");
    target.friendName = finder.castView(view, R.id.friendName, "field 'friendName'");
    // One lookup serves both bindings, so the stored confirm field and the click source are the
    // same button view.
    view = finder.findRequiredView(source, R.id.confirmBtn, "field 'confirm' and method 'confirm'");
    target.confirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirm();
      }
    });
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.purple = res.getColor(R.color.purple);
  }

  @Override
  public void unbind(T target) {
    target.avatar = null;
    target.friendName = null;
    target.confirm = null;
  }
}
