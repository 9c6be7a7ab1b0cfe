/*
 * Wires a PulseIntroHolder: it looks up four required views and attaches a debounced click
 * listener to the link layout that forwards to onLinkClicked. It also loads two string resources
 * through the source's context. Unbind clears only the view fields, so the strings and the
 * listener set on the view stay in place.
 */
package com.cyralia.onepulse.adapter.holder;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;

public class PulseIntroHolder$$ViewBinder<T extends PulseIntroHolder> implements ViewBinder<T> {
  @Override public void bind(Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cover_title, "field 'title'");
    target.title = finder.<TextView>castView(view, R.id.cover_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.cover_bonus_hint_layout, "field 'bonusHintLayout'");
    target.bonusHintLayout = view;
    view = finder.findRequiredView(source, R.id.cover_info_2, "field 'bonusHintText'");
    target.bonusHintText = finder.<TextView>castView(view, R.id.cover_info_2, "field 'bonusHintText'");
    view = finder.findRequiredView(source, R.id.cover_link_layout, "field 'linkLayout' and method 'onLinkClicked'");
    target.linkLayout = view;
    // The debouncing listener ignores further clicks until a posted re-enable has run on the main
    // thread, so a rapid double tap calls onLinkClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLinkClicked(p0);
      }
    });
    // The strings are read here during bind, so they are set before the holder constructor uses
    // them right after ButterKnife.bind returns.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.openRelatedString = res.getString(R.string.open_related_link_above_to_learn);
    target.nextTimeString = res.getString(R.string.next_time_open_more_quickly_for_bonus_points);
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.bonusHintLayout = null;
    target.bonusHintText = null;
    target.linkLayout = null;
  }
}
