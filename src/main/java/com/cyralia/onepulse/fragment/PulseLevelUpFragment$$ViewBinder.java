/*
 * Connects PulseLevelUpFragment's six text fields to views in an inflated layout and later drops
 * those references. bind first lets the parent binder fill its own fields, then looks up each id
 * in source and casts the view to the field's type. unbind clears the parent's fields first, then
 * sets each field here back to null.
 */
package com.cyralia.onepulse.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class PulseLevelUpFragment$$ViewBinder<T extends PulseLevelUpFragment> extends BasePulseFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with an error naming the quoted field if the layout lacks the id, so
    // a missing view shows up at bind time rather than as a later null.
    view = finder.findRequiredView(source, R.id.sum, "field 'sum'");
    target.sum = finder.castView(view, R.id.sum, "field 'sum'");
    view = finder.findRequiredView(source, R.id.sumCurrency, "field 'sumCurrency'");
    target.sumCurrency = finder.castView(view, R.id.sumCurrency, "field 'sumCurrency'");
    view = finder.findRequiredView(source, R.id.levelup_message, "field 'messageText'");
    target.messageText = finder.castView(view, R.id.levelup_message, "field 'messageText'");
    view = finder.findRequiredView(source, R.id.levelup_start_level, "field 'startLevel'");
    target.startLevel = finder.castView(view, R.id.levelup_start_level, "field 'startLevel'");
    view = finder.findRequiredView(source, R.id.levelup_end_level, "field 'endLevel'");
    target.endLevel = finder.castView(view, R.id.levelup_end_level, "field 'endLevel'");
    view = finder.findRequiredView(source, R.id.levelup_info, "field 'info'");
    target.info = finder.castView(view, R.id.levelup_info, "field 'info'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // These are the same six fields bind filled, so a field added to bind also needs clearing
    // here.
    target.sum = null;
    target.sumCurrency = null;
    target.messageText = null;
    target.startLevel = null;
    target.endLevel = null;
    target.info = null;
  }
}
