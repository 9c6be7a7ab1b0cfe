/*
 * Binds LoginActivity's show-password view and its two text fields, and attaches debounced click
 * listeners to three buttons. Those buttons call loginFacebookUser, forgotPassword and loginUser.
 * unbind clears the three field references, but the listeners stay on their views.
 */
package com.cyralia.onepulse.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.login_show_password, "field 'showPasswordImage'");
    // No cast is needed, because the target field is a plain View.
    target.showPasswordImage = view;
    view = finder.findRequiredView(source, R.id.login_email_edit, "field 'usernameEdit'");
    target.usernameEdit = finder.castView(view, R.id.login_email_edit, "field 'usernameEdit'");
    view = finder.findRequiredView(source, R.id.login_password_edit, "field 'passwordEdit'");
    target.passwordEdit = finder.castView(view, R.id.login_password_edit, "field 'passwordEdit'");
    // These button views are not kept in fields; the description is used only in the error raised
    // when the id is missing.
    view = finder.findRequiredView(source, R.id.login_with_facebook, "method 'loginFacebookUser'");
    // DebouncingOnClickListener suppresses clicks that follow each other in quick succession, so a
    // double tap does not start two logins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.loginFacebookUser();
      }
    });
    view = finder.findRequiredView(source, R.id.login_forgot_password, "method 'forgotPassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.forgotPassword();
      }
    });
    view = finder.findRequiredView(source, R.id.login_login_button, "method 'loginUser'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.loginUser();
      }
    });
  }

  /**
   * The click listeners set in bind remain attached; only field references are cleared.
   */
  @Override public void unbind(T target) {
    target.showPasswordImage = null;
    target.usernameEdit = null;
    target.passwordEdit = null;
  }
}
