/*
 * Wires a GroupViewHolder to its inflated row. Each required view is found by id and stored, and
 * clicks on the card go through a debounced listener to open. The color, corner radius and three
 * drawables are then read from the source's resources. colorHolder and isInGroupOverlay are plain
 * View fields, so they are assigned without a cast. unbind nulls the five view fields and leaves
 * the resource values in place.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;

public class GroupsRowRecyclerAdapter$GroupViewHolder$$ViewBinder<T extends GroupsRowRecyclerAdapter.GroupViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.colorHolder, "field 'colorHolder'");
    target.colorHolder = view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.isInGroup, "field 'isInGroup'");
    target.isInGroup = finder.castView(view, R.id.isInGroup, "field 'isInGroup'");
    view = finder.findRequiredView(source, R.id.isInGroupOverlay, "field 'isInGroupOverlay'");
    target.isInGroupOverlay = view;
    view = finder.findRequiredView(source, R.id.cardView, "method 'open'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.open(p0);
      }
    });
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.aquamarine = res.getColor(R.color.aquamarine);
    // getDimension keeps the fractional pixel value, because rad is a float used for corner radii
    // rather than a bitmap size.
    target.rad = res.getDimension(R.dimen.pulse_corner_radius);
    target.aquaDrawable = res.getDrawable(R.drawable.pulse_background_shape_drawable);
    target.isMemberDrawable = res.getDrawable(R.drawable.ic_checkbox_checked);
    target.isPrivateDrawable = res.getDrawable(R.drawable.private_lock);
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.colorHolder = null;
    target.image = null;
    target.isInGroup = null;
    target.isInGroupOverlay = null;
  }
}
