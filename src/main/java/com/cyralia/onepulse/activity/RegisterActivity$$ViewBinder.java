/*
 * Connects a RegisterActivity to its inflated views. bind looks up each required view by id,
 * stores the field views in the target, and attaches click listeners that call termsOfService,
 * registerUser and registerFacebookUser. It also reads one resource color into blue. unbind clears
 * the view fields again, so bind must run before any of them is used.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;

public class RegisterActivity$$ViewBinder<T extends com.cyralia.onepulse.activity.RegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, quoting the description, when the id is absent from source, so every
    // id here must exist in the layout the target inflates.
    view = finder.findRequiredView(source, R.id.register_email_edit, "field 'emailEdit'");
    target.emailEdit = finder.castView(view, R.id.register_email_edit, "field 'emailEdit'");
    view = finder.findRequiredView(source, R.id.register_password_edit, "field 'passwordEdit'");
    target.passwordEdit = finder.castView(view, R.id.register_password_edit, "field 'passwordEdit'");
    view = finder.findRequiredView(source, R.id.register_username, "field 'usernameText'");
    target.usernameText = finder.castView(view, R.id.register_username, "field 'usernameText'");
    view = finder.findRequiredView(source, R.id.emailInputLayout, "field 'emailInputLayout'");
    target.emailInputLayout = finder.castView(view, R.id.emailInputLayout, "field 'emailInputLayout'");
    view = finder.findRequiredView(source, R.id.passwordInputLayout, "field 'passwordInputLayout'");
    target.passwordInputLayout = finder.castView(view, R.id.passwordInputLayout, "field 'passwordInputLayout'");
    view = finder.findRequiredView(source, R.id.terms_of_service, "field 'terms_of_service' and method 'termsOfService'");
    // Stored as a plain View without castView; RegisterActivity casts it to TextView itself when
    // it sets the terms text.
    target.terms_of_service = view;
    // The debouncing listener collapses rapid repeated taps into a single call on the target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.termsOfService();
      }
    });
    // Views wired only to methods are looked up but never stored, so unbind has nothing to clear
    // for them.
    view = finder.findRequiredView(source, R.id.register_register_button, "method 'registerUser'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.registerUser();
      }
    });
    view = finder.findRequiredView(source, R.id.register_with_facebook, "method 'registerFacebookUser'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.registerFacebookUser();
      }
    });
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.blue = res.getColor(R.color.colorControlActivated);
  }

  /**
   * Only view references are cleared; the color in blue stays as it was.
   */
  @Override public void unbind(T target) {
    target.emailEdit = null;
    target.passwordEdit = null;
    target.usernameText = null;
    target.emailInputLayout = null;
    target.passwordInputLayout = null;
    target.terms_of_service = null;
  }
}
