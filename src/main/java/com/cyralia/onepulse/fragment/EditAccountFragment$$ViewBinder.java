/*
 * Connects EditAccountFragment's bound fields to views from the inflated layout, and clears those
 * fields again on unbind. bind looks up each id in source. It casts typed fields to their declared
 * types and assigns the plain View fields directly. Each option button gets a click listener that
 * forwards to the fragment's single setOption method. unbind nulls the same fields, and the
 * fragment reaches it through ButterKnife.unbind in onDestroyView.
 */
package com.cyralia.onepulse.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.VerificationView;

public class EditAccountFragment$$ViewBinder<T extends EditAccountFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so a layout missing any of these ids makes bind fail with
   * the quoted description naming the field, rather than leaving a null field behind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.emailInput, "field 'emailInput'");
    // castView checks the found view against the field's declared type, here EditText, and reports
    // the same description if the view is of another type.
    target.emailInput = finder.castView(view, R.id.emailInput, "field 'emailInput'");
    view = finder.findRequiredView(source, R.id.passwordInput, "field 'passwordInput'");
    target.passwordInput = finder.castView(view, R.id.passwordInput, "field 'passwordInput'");
    // The description names both the field and setOption, because this view is stored as a field
    // and also used as a click source.
    view = finder.findRequiredView(source, R.id.pushNotificationsBtn, "field 'pushNotificationsBtn' and method 'setOption'");
    target.pushNotificationsBtn = view;
    // DebouncingOnClickListener ignores a rapid repeat tap that arrives before the previous click
    // is handled. All eight option buttons are wired this way, and setOption tells them apart by
    // view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.setOption(view);
      }
    });
    view = finder.findRequiredView(source, R.id.pushSetting, "field 'pushSetting'");
    target.pushSetting = finder.castView(view, R.id.pushSetting, "field 'pushSetting'");
    view = finder.findRequiredView(source, R.id.payPalAccountBtn, "field 'payPalAccountBtn' and method 'setOption'");
    target.payPalAccountBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.setOption(view);
      }
    });
    view = finder.findRequiredView(source, R.id.payPalEmailInput, "field 'payPalEmailInput'");
    target.payPalEmailInput = finder.castView(view, R.id.payPalEmailInput, "field 'payPalEmailInput'");
    view = finder.findRequiredView(source, R.id.payPalVerificationView, "field 'payPalVerificationView'");
    target.payPalVerificationView = finder.castView(view, R.id.payPalVerificationView, "field 'payPalVerificationView'");
    view = finder.findRequiredView(source, R.id.mobilePhoneBtn, "field 'mobilePhoneBtn' and method 'setOption'");
    target.mobilePhoneBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.setOption(view);
      }
    });
    view = finder.findRequiredView(source, R.id.mobileVerificationView, "field 'mobileVerificationView'");
    target.mobileVerificationView = finder.castView(view, R.id.mobileVerificationView, "field 'mobileVerificationView'");
    view = finder.findRequiredView(source, R.id.logoutBtn, "field 'logoutBtn' and method 'setOption'");
    target.logoutBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.setOption(view);
      }
    });
    view = finder.findRequiredView(source, R.id.deleteAccountBtn, "field 'deleteAccountBtn' and method 'setOption'");
    target.deleteAccountBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.setOption(view);
      }
    });
    view = finder.findRequiredView(source, R.id.termsBtn, "field 'termsBtn' and method 'setOption'");
    target.termsBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.setOption(view);
      }
    });
    view = finder.findRequiredView(source, R.id.privacyPolicyBtn, "field 'privacyPolicyBtn' and method 'setOption'");
    target.privacyPolicyBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.setOption(view);
      }
    });
    view = finder.findRequiredView(source, R.id.betaDebugBtn, "field 'betaDebugBtn' and method 'setOption'");
    target.betaDebugBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.setOption(view);
      }
    });
    // The containers and the spacer are stored as plain View because init only toggles their
    // visibility.
    view = finder.findRequiredView(source, R.id.payPalContainer, "field 'payPalContainer'");
    target.payPalContainer = view;
    view = finder.findRequiredView(source, R.id.mobileContainer, "field 'mobileContainer'");
    target.mobileContainer = view;
    view = finder.findRequiredView(source, R.id.space, "field 'space'");
    target.space = view;
  }

  /**
   * Only the fragment's references are cleared; the listeners set in bind stay on the views. This
   * is why the fragment's password callback checks passwordInput for null.
   */
  @Override public void unbind(T target) {
    target.emailInput = null;
    target.passwordInput = null;
    target.pushNotificationsBtn = null;
    target.pushSetting = null;
    target.payPalAccountBtn = null;
    target.payPalEmailInput = null;
    target.payPalVerificationView = null;
    target.mobilePhoneBtn = null;
    target.mobileVerificationView = null;
    target.logoutBtn = null;
    target.deleteAccountBtn = null;
    target.termsBtn = null;
    target.privacyPolicyBtn = null;
    target.betaDebugBtn = null;
    target.payPalContainer = null;
    target.mobileContainer = null;
    target.space = null;
  }
}
