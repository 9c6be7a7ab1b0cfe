/*
 * Binds the row used for both generic and community-broadcast messages. Six views (header title
 * and details, logo, title, question and the answer input) are found by id and cast to their field
 * types, then the purple color and the app logo drawable are read from resources. unbind clears
 * the six view fields but leaves the color and the drawable in place.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class ActivityFeedAdapter$GenericMessageItemHolder$$ViewBinder<T extends ActivityFeedAdapter.GenericMessageItemHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.headerTitle, "field 'headerTitle'");
    target.headerTitle = finder.castView(view, R.id.headerTitle, "field 'headerTitle'");
    view = finder.findRequiredView(source, R.id.headerDetails, "field 'headerDetails'");
    target.headerDetails = finder.castView(view, R.id.headerDetails, "field 'headerDetails'");
    view = finder.findRequiredView(source, R.id.logo, "field 'logo'");
    target.logo = finder.castView(view, R.id.logo, "field 'logo'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.question, "field 'question'");
    target.question = finder.castView(view, R.id.question, "field 'question'");
    // answerInput is cast to EditText here, so a layout giving this id to a different widget type
    // fails during bind.
    view = finder.findRequiredView(source, R.id.answerInput, "field 'answerInput'");
    target.answerInput = finder.castView(view, R.id.answerInput, "field 'answerInput'");
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    // Resources are read after all view lookups, so a missing view stops bind before any of these
    // are set.
    target.purple = res.getColor(R.color.purple);
    target.appLogo = res.getDrawable(R.drawable.logosign);
  }

  @Override
  public void unbind(T target) {
    target.headerTitle = null;
    target.headerDetails = null;
    target.logo = null;
    target.title = null;
    target.question = null;
    target.answerInput = null;
  }
}
