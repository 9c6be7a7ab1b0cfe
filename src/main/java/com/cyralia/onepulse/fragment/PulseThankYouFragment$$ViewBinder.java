/*
 * Binds the thank-you fragment's card view, message text and link area, and sends clicks on the
 * link area to openLink. It also reads the small card height into thankYouHeight. unbind clears
 * the three view fields after the parent's unbind.
 */
package com.cyralia.onepulse.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.stackview.NonScrollableCardView;

public class PulseThankYouFragment$$ViewBinder<T extends com.cyralia.onepulse.fragment.PulseThankYouFragment>
    extends com.cyralia.onepulse.fragment.BasePulseFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.pulse_card_view, "field 'cardView'");
    target.cardView = finder.castView(view, R.id.pulse_card_view, "field 'cardView'");
    view = finder.findRequiredView(source, R.id.thank_message, "field 'message'");
    target.message = finder.castView(view, R.id.thank_message, "field 'message'");
    view = finder.findRequiredView(source, R.id.thank_open_link_layout, "field 'linkLayout' and method 'openLink'");
    target.linkLayout = view;
    // The debouncing listener ignores taps until a task posted after the first tap has run, so a
    // quick double tap calls openLink once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openLink();
      }
    });
    // thankYouHeight is a plain int, so unbind has nothing to clear for it.
    target.thankYouHeight = finder.getContext(source).getResources().getDimensionPixelSize(R.dimen.small_thank_you_card_height);
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.cardView = null;
    target.message = null;
    target.linkLayout = null;
  }
}
