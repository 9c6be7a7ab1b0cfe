/*
 * Looks up the five views of LPInfoActivity's layout by id and stores them in the activity's
 * fields, then fills the avatar size and the two label strings from resources. bind has to run
 * before the activity reads any of these fields. unbind clears only the view fields, so the
 * resource values stay set.
 */
package com.cyralia.onepulse.activity;

import android.content.res.Resources;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class LPInfoActivity$$ViewBinder<T extends LPInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from source, so the layout must contain every
    // one of these ids. castView then converts the view to the declared type of the field.
    view = finder.findRequiredView(source, R.id.imageProgressBar, "field 'imageProgressBar'");
    target.imageProgressBar = finder.castView(view, R.id.imageProgressBar, "field 'imageProgressBar'");
    view = finder.findRequiredView(source, R.id.profileImage, "field 'profileImage'");
    target.profileImage = finder.castView(view, R.id.profileImage, "field 'profileImage'");
    view = finder.findRequiredView(source, R.id.userName, "field 'userName'");
    target.userName = finder.castView(view, R.id.userName, "field 'userName'");
    view = finder.findRequiredView(source, R.id.currentInfo, "field 'currentInfo'");
    target.currentInfo = finder.castView(view, R.id.currentInfo, "field 'currentInfo'");
    view = finder.findRequiredView(source, R.id.nextInfo, "field 'nextInfo'");
    target.nextInfo = finder.castView(view, R.id.nextInfo, "field 'nextInfo'");
    // The resources come from the context of source, so the dimension and strings match that
    // context's configuration.
    Resources res = finder.getContext(source).getResources();
    target.avatar_size = res.getDimensionPixelSize(R.dimen.lp_avatar_size);
    target.level = res.getString(R.string.level);
    target.xp = res.getString(R.string.xp);
  }

  /**
   * Only the view references are dropped, which releases the view tree. avatar_size, level and xp
   * keep their values.
   */
  @Override public void unbind(T target) {
    target.imageProgressBar = null;
    target.profileImage = null;
    target.userName = null;
    target.currentInfo = null;
    target.nextInfo = null;
  }
}
