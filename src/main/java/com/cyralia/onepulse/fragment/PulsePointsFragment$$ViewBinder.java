/*
 * Connects PulsePointsFragment's fields to views in an inflated layout and later releases them.
 * bind runs the parent binder first, then looks up each id in source. Typed fields go through
 * castView, while xpView, levelUp and points are declared as plain View and are assigned directly.
 * unbind lets the parent clear its fields, then sets all eleven fields here to null, so bind and
 * unbind must name the same fields.
 */
package com.cyralia.onepulse.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.stackview.RevertProgressBar;
import com.whinc.widget.ratingbar.RatingBar;

public class PulsePointsFragment$$ViewBinder<T extends PulsePointsFragment> extends BasePulseFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Every lookup fails, naming the quoted field, if the id is absent, so the layout must hold
    // all of these views, including the level-up ones that are only shown later.
    view = finder.findRequiredView(source, R.id.congratsView, "field 'congratsView'");
    target.congratsView = finder.castView(view, R.id.congratsView, "field 'congratsView'");
    view = finder.findRequiredView(source, R.id.points_plus_bonus, "field 'bonusPlusXp'");
    target.bonusPlusXp = finder.castView(view, R.id.points_plus_bonus, "field 'bonusPlusXp'");
    view = finder.findRequiredView(source, R.id.points_xp_to_go, "field 'xpToGo'");
    target.xpToGo = finder.castView(view, R.id.points_xp_to_go, "field 'xpToGo'");
    view = finder.findRequiredView(source, R.id.points_progressbar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.points_progressbar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.thank_rating_bar, "field 'ratingBar'");
    target.ratingBar = finder.castView(view, R.id.thank_rating_bar, "field 'ratingBar'");
    // No cast is needed because the field's declared type is View itself.
    view = finder.findRequiredView(source, R.id.xp_view, "field 'xpView'");
    target.xpView = view;
    view = finder.findRequiredView(source, R.id.level_up_layout, "field 'levelUp'");
    target.levelUp = view;
    view = finder.findRequiredView(source, R.id.points_layout, "field 'points'");
    target.points = view;
    view = finder.findRequiredView(source, R.id.sum, "field 'sum'");
    target.sum = finder.castView(view, R.id.sum, "field 'sum'");
    view = finder.findRequiredView(source, R.id.sumCurrency, "field 'sumCurrency'");
    target.sumCurrency = finder.castView(view, R.id.sumCurrency, "field 'sumCurrency'");
    view = finder.findRequiredView(source, R.id.levelup_message, "field 'messageText'");
    target.messageText = finder.castView(view, R.id.levelup_message, "field 'messageText'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // The fragment binds again in its next onCreateView, which refills all of these.
    target.congratsView = null;
    target.bonusPlusXp = null;
    target.xpToGo = null;
    target.progressBar = null;
    target.ratingBar = null;
    target.xpView = null;
    target.levelUp = null;
    target.points = null;
    target.sum = null;
    target.sumCurrency = null;
    target.messageText = null;
  }
}
