/*
 * Binds a leaderboard entry row holder to its inflated layout. bind looks up eight required views
 * by id, casts each to its field's type and stores it, then reads four colors from resources into
 * int fields; unbind undoes the view part.
 */
package com.cyralia.onepulse.adapter;

import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class RatingAdapter$ViewHolder$$ViewBinder<T extends RatingAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Resources are looked up once from the source's context and used for the four color reads at
    // the end.
    Resources res = finder.getContext(source).getResources();
    View view;
    // findRequiredView fails with a message naming the field when the id is missing, and castView
    // converts the view to the field's declared type, such as RatingAvatar for ratingAvatar.
    view = finder.findRequiredView(source, R.id.ratingAvatar, "field 'ratingAvatar'");
    target.ratingAvatar = finder.castView(view, R.id.ratingAvatar, "field 'ratingAvatar'");
    view = finder.findRequiredView(source, R.id.userName, "field 'userName'");
    target.userName = finder.castView(view, R.id.userName, "field 'userName'");
    view = finder.findRequiredView(source, R.id.earnersContainer, "field 'earnersContainer'");
    target.earnersContainer = finder.castView(view, R.id.earnersContainer, "field 'earnersContainer'");
    view = finder.findRequiredView(source, R.id.cash, "field 'cash'");
    target.cash = finder.castView(view, R.id.cash, "field 'cash'");
    view = finder.findRequiredView(source, R.id.currencyBadgeView, "field 'currencyBadgeView'");
    target.currencyBadgeView = finder.castView(view, R.id.currencyBadgeView, "field 'currencyBadgeView'");
    view = finder.findRequiredView(source, R.id.xpContainer, "field 'xpContainer'");
    target.xpContainer = finder.castView(view, R.id.xpContainer, "field 'xpContainer'");
    view = finder.findRequiredView(source, R.id.xpValue, "field 'xpValue'");
    target.xpValue = finder.castView(view, R.id.xpValue, "field 'xpValue'");
    view = finder.findRequiredView(source, R.id.xpText, "field 'xpText'");
    target.xpText = finder.castView(view, R.id.xpText, "field 'xpText'");
    // These color ints are what inverseView switches between for highlighted and normal rows.
    target.white = res.getColor(R.color.white);
    target.dimGrey = res.getColor(R.color.dimGrey);
    target.purple = res.getColor(R.color.purple);
    target.black = res.getColor(R.color.black);
  }

  /**
   * Only view references are cleared; the color ints keep their values.
   */
  @Override public void unbind(T target) {
    target.ratingAvatar = null;
    target.userName = null;
    target.earnersContainer = null;
    target.cash = null;
    target.currencyBadgeView = null;
    target.xpContainer = null;
    target.xpValue = null;
    target.xpText = null;
  }
}
