/*
 * Connects an ImagesViewHolder to its row layout. After the ShareHolder binder loads the animation
 * durations, bind finds each required view by id, casts and stores it, and routes share-button
 * taps to onShareClicked. It also reads two image border widths from resources, and unbind clears
 * the view references.
 */
package com.cyralia.onepulse.adapter.holder.results;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;

public class ImagesViewHolder$$ViewBinder<T extends ImagesViewHolder> extends ShareHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with the quoted description when the layout has no such id, so each
    // id used here must be present in the row layout.
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = finder.castView(view, R.id.container, "field 'container'");
    view = finder.findRequiredView(source, R.id.shareBtn, "field 'shareBtn' and method 'onShareClicked'");
    target.shareBtn = view;
    // The debouncing listener collapses quick repeated taps, so one tap gives one onShareClicked
    // call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShareClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.isChecked, "field 'isShareChecked'");
    target.isShareChecked = view;
    view = finder.findRequiredView(source, R.id.userImage, "field 'userImage'");
    target.userImage = finder.castView(view, R.id.userImage, "field 'userImage'");
    view = finder.findRequiredView(source, R.id.result_title, "field 'question'");
    target.question = finder.castView(view, R.id.result_title, "field 'question'");
    view = finder.findRequiredView(source, R.id.result_description, "field 'answer'");
    target.answer = finder.castView(view, R.id.result_description, "field 'answer'");
    view = finder.findRequiredView(source, R.id.result_grid_layout, "field 'gridLayout'");
    target.gridLayout = finder.castView(view, R.id.result_grid_layout, "field 'gridLayout'");
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    // getDimensionPixelSize turns each dimension into whole pixels, the unit passed to
    // setBorderWidth by setSelectedView and unsetSelectedView.
    target.maxBorder = res.getDimensionPixelSize(R.dimen.result_image_max_border_width);
    target.normalBorder = res.getDimensionPixelSize(R.dimen.result_image_normal_border_width);
  }

  @Override public void unbind(T target) {
    // maxBorder and normalBorder are ints, so only the view fields need clearing.
    super.unbind(target);

    target.container = null;
    target.shareBtn = null;
    target.isShareChecked = null;
    target.userImage = null;
    target.question = null;
    target.answer = null;
    target.gridLayout = null;
  }
}
