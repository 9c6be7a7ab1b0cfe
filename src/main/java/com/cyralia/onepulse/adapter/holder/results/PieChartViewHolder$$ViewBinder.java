/*
 * Connects a PieChartViewHolder to its row layout. bind starts with the ShareHolder binder, which
 * sets the animation durations. It then looks up each required view by id, casts and assigns it,
 * and makes share-button taps call onShareClicked. unbind sets every bound view field back to
 * null.
 */
package com.cyralia.onepulse.adapter.holder.results;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;

public class PieChartViewHolder$$ViewBinder<T extends PieChartViewHolder> extends ShareHolder$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // A missing id makes findRequiredView fail with the quoted description, so the row layout must
    // define every id listed here.
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = finder.castView(view, R.id.container, "field 'container'");
    view = finder.findRequiredView(source, R.id.shareBtn, "field 'shareBtn' and method 'onShareClicked'");
    target.shareBtn = view;
    // Rapid repeated taps are merged by the debouncing listener, so a single tap produces a single
    // onShareClicked call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShareClicked(p0);
      }
    });
    // isShareChecked, like shareBtn, is a plain View, so it is assigned without a cast.
    view = finder.findRequiredView(source, R.id.isChecked, "field 'isShareChecked'");
    target.isShareChecked = view;
    view = finder.findRequiredView(source, R.id.pie_chart, "field 'pieChartView'");
    target.pieChartView = finder.castView(view, R.id.pie_chart, "field 'pieChartView'");
    view = finder.findRequiredView(source, R.id.userImage, "field 'userImage'");
    target.userImage = finder.castView(view, R.id.userImage, "field 'userImage'");
    view = finder.findRequiredView(source, R.id.result_title, "field 'question'");
    target.question = finder.castView(view, R.id.result_title, "field 'question'");
    view = finder.findRequiredView(source, R.id.result_description, "field 'answer'");
    target.answer = finder.castView(view, R.id.result_description, "field 'answer'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.container = null;
    target.shareBtn = null;
    target.isShareChecked = null;
    target.pieChartView = null;
    target.userImage = null;
    target.question = null;
    target.answer = null;
  }
}
