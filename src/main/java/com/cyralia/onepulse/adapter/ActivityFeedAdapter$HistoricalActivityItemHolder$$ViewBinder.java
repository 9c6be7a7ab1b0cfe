/*
 * Binds a pulse-result row for HistoricalActivityItemHolder. Five views are cast to their typed
 * fields, the results button is stored as a plain View and wired to showResult, and the pulse
 * header is stored as a plain View too. The purple color and the purple background drawable are
 * read last; the holder uses them as its fallback when no body image can be shown. unbind clears
 * all seven view fields.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;

public class ActivityFeedAdapter$HistoricalActivityItemHolder$$ViewBinder<T extends ActivityFeedAdapter.HistoricalActivityItemHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.pulseTitle, "field 'pulseTitle'");
    target.pulseTitle = finder.castView(view, R.id.pulseTitle, "field 'pulseTitle'");
    view = finder.findRequiredView(source, R.id.questionText, "field 'questionText'");
    target.questionText = finder.castView(view, R.id.questionText, "field 'questionText'");
    view = finder.findRequiredView(source, R.id.resultText, "field 'resultText'");
    target.resultText = finder.castView(view, R.id.resultText, "field 'resultText'");
    // The results button needs no cast because its field is a plain View; the same found view then
    // receives the debounced listener.
    view = finder.findRequiredView(source, R.id.resultsBtn, "field 'resultsBtn' and method 'showResult'");
    target.resultsBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked button, handed on as showResult's argument.
        target.showResult(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pulseHeader, "field 'pulseHeader'");
    target.pulseHeader = view;
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.purple = res.getColor(R.color.purple);
    target.purpleDrawable = res.getDrawable(R.drawable.pulse_background_shape_drawable_purple);
  }

  @Override
  public void unbind(T target) {
    target.avatar = null;
    target.image = null;
    target.pulseTitle = null;
    target.questionText = null;
    target.resultText = null;
    target.resultsBtn = null;
    target.pulseHeader = null;
  }
}
