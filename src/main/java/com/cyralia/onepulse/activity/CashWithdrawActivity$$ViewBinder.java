/*
 * Binds the withdraw screen's views, click handlers and resource values onto a
 * CashWithdrawActivity, and clears the view fields again on unbind. bind looks up each view by id
 * through the finder, casts the typed ones and stores them on the target. It then wires the cancel
 * and confirm buttons to their handler methods and copies two colors and six strings from the
 * source's resources.
 */
package com.cyralia.onepulse.activity;

import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;

public class CashWithdrawActivity$$ViewBinder<T extends CashWithdrawActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is a required one, and the description string names the target field in the
    // error if the id is absent from the layout.
    view = finder.findRequiredView(source, R.id.subTitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.subTitle, "field 'subtitle'");
    view = finder.findRequiredView(source, R.id.optionsContainer, "field 'optionsContainer'");
    target.optionsContainer = finder.castView(view, R.id.optionsContainer, "field 'optionsContainer'");
    view = finder.findRequiredView(source, R.id.buttonsBar, "field 'buttonsBar'");
    target.buttonsBar = finder.castView(view, R.id.buttonsBar, "field 'buttonsBar'");
    view = finder.findRequiredView(source, R.id.divider, "field 'divider'");
    target.divider = view;
    view = finder.findRequiredView(source, R.id.cancelBtn, "field 'cancelBtn' and method 'onCancelClick'");
    target.cancelBtn = view;
    // DebouncingOnClickListener forwards to doClick and drops further clicks that arrive before
    // the current one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = finder.findRequiredView(source, R.id.confirmBtn, "field 'confirmBtn' and method 'onConfirmClick'");
    target.confirmBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmClick();
      }
    });
    // The colors and strings are resolved from the context that owns the source, so they follow
    // that context's current configuration.
    Resources res = finder.getContext(source).getResources();
    target.black = res.getColor(R.color.black);
    target.gray = res.getColor(R.color.gray94);
    target.pay_pal = res.getString(R.string.pay_pal);
    target.mobile_phone = res.getString(R.string.mobile_phone);
    target.header = res.getString(R.string.withdraw_hint);
    target.headerConnectHint = res.getString(R.string.withdraw_connect_accounts_hint);
    target.def_pay_pal_hint = res.getString(R.string.set_up_paypal_account);
    target.def_phone_hint = res.getString(R.string.verify_mobile_phone);
  }

  /**
   * Only the six view fields are nulled here, and the colors and strings set by bind stay on the
   * target.
   */
  @Override
  public void unbind(T target) {
    target.subtitle = null;
    target.optionsContainer = null;
    target.buttonsBar = null;
    target.divider = null;
    target.cancelBtn = null;
    target.confirmBtn = null;
  }
}
