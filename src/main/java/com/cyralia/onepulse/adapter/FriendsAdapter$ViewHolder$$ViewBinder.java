/*
 * Wires a FriendsAdapter.ViewHolder to its row layout. bind looks up the image, name and XP views
 * by id, casts them into the holder's fields, and routes clicks on the item container to
 * onFriendClick through a debounced listener. unbind nulls the three view fields.
 */
package com.cyralia.onepulse.adapter;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;

public class FriendsAdapter$ViewHolder$$ViewBinder<T extends FriendsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description if the layout lacks this id, so every id
    // bound here must exist in the row layout.
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.userName, "field 'userName'");
    target.userName = finder.castView(view, R.id.userName, "field 'userName'");
    view = finder.findRequiredView(source, R.id.xpValue, "field 'xpValue'");
    target.xpValue = finder.castView(view, R.id.xpValue, "field 'xpValue'");
    // The container is looked up only to attach the click listener and is not stored, so unbind
    // has nothing of it to clear.
    view = finder.findRequiredView(source, R.id.itemContainer, "method 'onFriendClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onFriendClick(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    target.image = null;
    target.userName = null;
    target.xpValue = null;
  }
}
