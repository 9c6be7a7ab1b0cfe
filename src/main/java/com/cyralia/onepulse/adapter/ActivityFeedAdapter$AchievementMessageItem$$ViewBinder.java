/*
 * Wires an AchievementMessageItem to its inflated row for ButterKnife. bind looks up the reward,
 * currency and level-details views by id and casts each one to its field's type, then reads the
 * award details format string from the row's resources. unbind clears only the three view fields,
 * so the string stays set.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class ActivityFeedAdapter$AchievementMessageItem$$ViewBinder<T extends ActivityFeedAdapter.AchievementMessageItem> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, so each of these ids must exist in the
    // achievement row layout.
    view = finder.findRequiredView(source, R.id.reward, "field 'reward'");
    target.reward = finder.castView(view, R.id.reward, "field 'reward'");
    view = finder.findRequiredView(source, R.id.currency, "field 'currency'");
    target.currency = finder.castView(view, R.id.currency, "field 'currency'");
    view = finder.findRequiredView(source, R.id.levelDetails, "field 'levelDetails'");
    target.levelDetails = finder.castView(view, R.id.levelDetails, "field 'levelDetails'");
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.award_details_text = res.getString(R.string.award_details_text);
  }

  @Override
  public void unbind(T target) {
    target.reward = null;
    target.currency = null;
    target.levelDetails = null;
  }
}
