/*
 * Wires a GroupsGridRecyclerAdapter.GroupViewHolder to its grid card. bind fills the title, image,
 * membership icon, member overlay and color strip fields, and routes clicks on the card view to
 * open through a debounced listener. It also loads the placeholder color, corner radius and three
 * drawables from the source's resources. unbind clears only the five view fields; the resource
 * values stay on the holder.
 */
package com.cyralia.onepulse.adapter;

import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;

public class GroupsGridRecyclerAdapter$GroupViewHolder$$ViewBinder<T extends GroupsGridRecyclerAdapter.GroupViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    Resources res;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.isInGroup, "field 'isInGroup'");
    target.isInGroup = finder.castView(view, R.id.isInGroup, "field 'isInGroup'");
    view = finder.findRequiredView(source, R.id.isInGroupOverlay, "field 'isInGroupOverlay'");
    // The overlay and the color strip are stored as plain Views, so no cast is applied.
    target.isInGroupOverlay = view;
    view = finder.findRequiredView(source, R.id.colorHolder, "field 'colorHolder'");
    target.colorHolder = view;
    // The card view is looked up only to attach the click listener and is not stored.
    view = finder.findRequiredView(source, R.id.cardView, "method 'open'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.open(p0);
        }
      });
    res = finder.getContext(source).getResources();
    target.aquamarine = res.getColor(R.color.aquamarine);
    // getDimension returns the radius in pixels as a float, which the holder uses for its
    // pre-Lollipop corner radii.
    target.rad = res.getDimension(R.dimen.pulse_corner_radius);
    target.aquaDrawable = res.getDrawable(R.drawable.pulse_background_shape_drawable);
    target.isMemberDrawable = res.getDrawable(R.drawable.ic_checkbox_checked);
    target.isPrivateDrawable = res.getDrawable(R.drawable.private_lock);
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.image = null;
    target.isInGroup = null;
    target.isInGroupOverlay = null;
    target.colorHolder = null;
  }
}
