/*
 * Connects a sent-invite row to its holder: the avatar and friend-name views are found by id and
 * cast, a click on the card runs the holder's open method, and the purple color comes from the
 * context's resources. unbind drops the view fields only.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;

public class ActivityFeedAdapter$FriendInviteMessageItemHolder$$ViewBinder<T extends ActivityFeedAdapter.FriendInviteMessageItemHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.friendName, "field 'friendName'");
    target.friendName = finder.castView(view, R.id.friendName, "field 'friendName'");
    view = finder.findRequiredView(source, R.id.cardView, "method 'open'");
    // Clicks reach open only through this listener; because it captures target, the card view
    // keeps the holder reachable for as long as the listener is set.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.open();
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
  }
}
