/*
 * Looks up the three views a CoverHeaderHolder needs in a bound layout source, stores them in its
 * public fields, and clears those fields again on unbind.
 */
package com.cyralia.onepulse.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.RewardBadgeView;

public class CoverHeaderHolder$$ViewBinder<T extends CoverHeaderHolder> implements ViewBinder<T> {
  @Override public void bind(Finder finder, T target, Object source) {
    View view;
    // Each lookup is required: findRequiredView throws if the id is absent, and the quoted field
    // name appears in the message.
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = view;
    view = finder.findRequiredView(source, R.id.pulse_image, "field 'imageView'");
    target.imageView = finder.<ImageView>castView(view, R.id.pulse_image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.pulse_header_badge, "field 'badgeView'");
    target.badgeView = finder.<RewardBadgeView>castView(view, R.id.pulse_header_badge, "field 'badgeView'");
  }

  @Override public void unbind(T target) {
    target.content = null;
    target.imageView = null;
    target.badgeView = null;
  }
}
