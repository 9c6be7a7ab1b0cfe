/*
 * Wires the views of a PulseRewardFragment's layout into its fields and clears them again. bind
 * lets the BasePulseFragment binder handle its fields first, then looks up eight views by id in
 * the source and assigns each, cast to the field's type, to the matching field. unbind runs the
 * parent's unbind and nulls the same eight fields, so the fragment no longer holds those views.
 */
package com.cyralia.onepulse.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class PulseRewardFragment$$ViewBinder<T extends com.cyralia.onepulse.fragment.PulseRewardFragment>
    extends com.cyralia.onepulse.fragment.BasePulseFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Each lookup throws an exception quoting the description string if the id is absent, so every
    // one of these ids must exist in the layout. castView likewise fails if the view has the wrong
    // type; for example, reward_user_image must be a CircleImageView.
    view = finder.findRequiredView(source, R.id.reward_message, "field 'reward_message'");
    target.reward_message = finder.castView(view, R.id.reward_message, "field 'reward_message'");
    view = finder.findRequiredView(source, R.id.sum, "field 'sum'");
    target.sum = finder.castView(view, R.id.sum, "field 'sum'");
    view = finder.findRequiredView(source, R.id.sumCurrency, "field 'sumCurrency'");
    target.sumCurrency = finder.castView(view, R.id.sumCurrency, "field 'sumCurrency'");
    view = finder.findRequiredView(source, R.id.reward_user_image, "field 'userImage'");
    target.userImage = finder.castView(view, R.id.reward_user_image, "field 'userImage'");
    view = finder.findRequiredView(source, R.id.reward_username, "field 'usernameText'");
    target.usernameText = finder.castView(view, R.id.reward_username, "field 'usernameText'");
    view = finder.findRequiredView(source, R.id.reward_currency_symbol, "field 'currencySymbol'");
    target.currencySymbol = finder.castView(view, R.id.reward_currency_symbol, "field 'currencySymbol'");
    view = finder.findRequiredView(source, R.id.reward_info, "field 'info'");
    target.info = finder.castView(view, R.id.reward_info, "field 'info'");
    view = finder.findRequiredView(source, R.id.reward_cash_amount, "field 'cashAmount'");
    target.cashAmount = finder.castView(view, R.id.reward_cash_amount, "field 'cashAmount'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.reward_message = null;
    target.sum = null;
    target.sumCurrency = null;
    target.userImage = null;
    target.usernameText = null;
    target.currencySymbol = null;
    target.info = null;
    target.cashAmount = null;
  }
}
