/*
 * Attaches debouncing click listeners to the register and sign-in views, which call openRegister
 * or openSignIn. Both ids must be in the layout or bind throws.
 */
package com.cyralia.onepulse.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;

public class WelcomeFragment$$ViewBinder<T extends com.cyralia.onepulse.fragment.WelcomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.welcome_register, "method 'openRegister'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openRegister();
      }
    });
    view = finder.findRequiredView(source, R.id.welcome_sign_in, "method 'openSignIn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openSignIn();
      }
    });
  }

  /**
   * No fields are bound, so there is nothing to clear here.
   */
  @Override public void unbind(T target) {
  }
}
