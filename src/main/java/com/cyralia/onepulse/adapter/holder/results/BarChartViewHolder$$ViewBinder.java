/*
 * Connects a BarChartViewHolder to its row layout. bind first lets the ShareHolder binder load the
 * animation durations. It then finds each required view by id, casts it to its field's type,
 * stores it on the holder and routes share-button taps to onShareClicked. unbind drops those view
 * references again.
 */
package com.cyralia.onepulse.adapter.holder.results;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;

public class BarChartViewHolder$$ViewBinder<T extends BarChartViewHolder> extends ShareHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with the quoted description when the layout has no such id, so every
    // id used here must exist in the row layout.
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = finder.castView(view, R.id.container, "field 'container'");
    view = finder.findRequiredView(source, R.id.shareBtn, "field 'shareBtn' and method 'onShareClicked'");
    target.shareBtn = view;
    // Quick repeated taps are collapsed by the debouncing listener, so one tap leads to one
    // onShareClicked call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShareClicked(p0);
      }
    });
    // shareBtn and isShareChecked are plain View fields, so no cast is needed.
    view = finder.findRequiredView(source, R.id.isChecked, "field 'isShareChecked'");
    target.isShareChecked = view;
    view = finder.findRequiredView(source, R.id.userImage, "field 'userImage'");
    target.userImage = finder.castView(view, R.id.userImage, "field 'userImage'");
    view = finder.findRequiredView(source, R.id.result_title, "field 'question'");
    target.question = finder.castView(view, R.id.result_title, "field 'question'");
    view = finder.findRequiredView(source, R.id.result_description, "field 'answer'");
    target.answer = finder.castView(view, R.id.result_description, "field 'answer'");
    view = finder.findRequiredView(source, R.id.bar_view, "field 'barChartView'");
    target.barChartView = finder.castView(view, R.id.bar_view, "field 'barChartView'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.container = null;
    target.shareBtn = null;
    target.isShareChecked = null;
    target.userImage = null;
    target.question = null;
    target.answer = null;
    target.barChartView = null;
  }
}
