/*
 * Binds the pulse screen's views onto an activity's fields once its layout is set. bind looks up
 * each required view by id, casts it where the field is narrower than View, wires the leave button
 * to leaveClick and reads a title margin dimension, and unbind later clears the view fields.
 */
package com.cyralia.onepulse.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;

public class PulseActivity$$ViewBinder<T extends com.cyralia.onepulse.activity.PulseActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout that lacks any of these ids fails during binding. The
   * quoted string names the field in that failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pulse_stack_view, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pulse_stack_view, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.pulse_next, "field 'nextView'");
    target.nextView = finder.castView(view, R.id.pulse_next, "field 'nextView'");
    view = finder.findRequiredView(source, R.id.pulse_start, "field 'pulse_start'");
    target.pulse_start = view;
    view = finder.findRequiredView(source, R.id.pulse_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.pulse_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.pulse_leave, "field 'leaveView' and method 'leaveClick'");
    target.leaveView = view;
    // The debouncing listener passes only the first of several rapid taps on to leaveClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.leaveClick();
      }
    });
    view = finder.findRequiredView(source, R.id.pulse_bottom_layout, "field 'bottomLayout'");
    target.bottomLayout = view;
    view = finder.findRequiredView(source, R.id.pulse_error_card, "field 'errorCard'");
    target.errorCard = view;
    view = finder.findRequiredView(source, R.id.pulse_next_layout, "field 'nextLayout'");
    target.nextLayout = view;
    view = finder.findRequiredView(source, R.id.pulse_see_result_arrow, "field 'resultsArrow'");
    target.resultsArrow = view;
    view = finder.findRequiredView(source, R.id.pulse_leave_text, "field 'leaveText'");
    target.leaveText = finder.castView(view, R.id.pulse_leave_text, "field 'leaveText'");
    view = finder.findRequiredView(source, R.id.leave_arrow, "field 'leave_arrow'");
    target.leave_arrow = view;
    // This value is read in whole pixels from the context's resources rather than from a view, so
    // it is the one member that unbind leaves alone.
    target.pulseMarginTop = finder.getContext(source).getResources().getDimensionPixelSize(R.dimen.pulse_title_margin_top);
  }

  /**
   * Drops each view reference so the activity no longer holds its views, while the primitive
   * margin field keeps its value.
   */
  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.nextView = null;
    target.pulse_start = null;
    target.titleView = null;
    target.leaveView = null;
    target.bottomLayout = null;
    target.errorCard = null;
    target.nextLayout = null;
    target.resultsArrow = null;
    target.leaveText = null;
    target.leave_arrow = null;
  }
}
