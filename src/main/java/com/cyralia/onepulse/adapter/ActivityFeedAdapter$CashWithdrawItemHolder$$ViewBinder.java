/*
 * Looks up the funds-details text and the currency badge in a cash-withdrawal row and stores them
 * on the holder; unbind nulls both so the holder drops its view references.
 */
package com.cyralia.onepulse.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class ActivityFeedAdapter$CashWithdrawItemHolder$$ViewBinder<T extends ActivityFeedAdapter.CashWithdrawItemHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fundsDetails, "field 'fundsDetails'");
    // castView casts to the field's declared type, so a view of another class fails here at bind
    // rather than at first use.
    target.fundsDetails = finder.castView(view, R.id.fundsDetails, "field 'fundsDetails'");
    view = finder.findRequiredView(source, R.id.currencyBadgeView, "field 'currencyBadgeView'");
    target.currencyBadgeView = finder.castView(view, R.id.currencyBadgeView, "field 'currencyBadgeView'");
  }

  @Override
  public void unbind(T target) {
    target.fundsDetails = null;
    target.currencyBadgeView = null;
  }
}
