/*
 * Resolves the three required text views of a PulseCompletedHeaderHolder from the source, casts
 * each one to TextView, and releases all three references on unbind.
 */
package com.cyralia.onepulse.adapter.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.cyralia.onepulse.R;

public class PulseCompletedHeaderHolder$$ViewBinder<T extends PulseCompletedHeaderHolder> implements ViewBinder<T> {
  @Override public void bind(Finder finder, T target, Object source) {
    View view;
    // The first missing or mistyped id throws and names its field, so later lookups never run.
    view = finder.findRequiredView(source, R.id.completed_percentage, "field 'completedText'");
    target.completedText = finder.<TextView>castView(view, R.id.completed_percentage, "field 'completedText'");
    view = finder.findRequiredView(source, R.id.completed_title, "field 'title'");
    target.title = finder.<TextView>castView(view, R.id.completed_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.completed_subtitle, "field 'subtitle'");
    target.subtitle = finder.<TextView>castView(view, R.id.completed_subtitle, "field 'subtitle'");
  }

  /**
   * Clearing the fields lets the holder drop its references to the view tree.
   */
  @Override public void unbind(T target) {
    target.completedText = null;
    target.title = null;
    target.subtitle = null;
  }
}
