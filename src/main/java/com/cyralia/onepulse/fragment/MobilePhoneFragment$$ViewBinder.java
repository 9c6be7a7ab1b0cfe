/*
 * Connects a MobilePhoneFragment to the spinner and two text inputs in its layout. bind looks up
 * each view by id in the source through the Finder, whose findRequiredView throws, naming the
 * field, when the id is absent. It then casts the view to the field's type.
 */
package com.cyralia.onepulse.fragment;

import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class MobilePhoneFragment$$ViewBinder<T extends com.cyralia.onepulse.fragment.MobilePhoneFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.countrySpinner, "field 'countrySpinner'");
    target.countrySpinner = finder.castView(view, R.id.countrySpinner, "field 'countrySpinner'");
    view = finder.findRequiredView(source, R.id.countryCodeInput, "field 'countryCodeInput'");
    target.countryCodeInput = finder.castView(view, R.id.countryCodeInput, "field 'countryCodeInput'");
    view = finder.findRequiredView(source, R.id.mobileNumberInput, "field 'mobileNumberInput'");
    target.mobileNumberInput = finder.castView(view, R.id.mobileNumberInput, "field 'mobileNumberInput'");
  }

  /**
   * Nulls the same three fields, so the fragment no longer holds references to the views.
   */
  @Override public void unbind(T target) {
    target.countrySpinner = null;
    target.countryCodeInput = null;
    target.mobileNumberInput = null;
  }
}
