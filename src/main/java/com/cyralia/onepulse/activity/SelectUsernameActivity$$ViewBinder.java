/*
 * Connects a SelectUsernameActivity to its views and colors. bind stores six views, sends clicks
 * on the create button to createUsername, and resolves seven resource colors into the target's
 * fields. unbind clears the view references and leaves the colors set.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;

public class SelectUsernameActivity$$ViewBinder<T extends com.cyralia.onepulse.activity.SelectUsernameActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.inputEmailLayout, "field 'inputEmailLayout'");
    target.inputEmailLayout = finder.castView(view, R.id.inputEmailLayout, "field 'inputEmailLayout'");
    view = finder.findRequiredView(source, R.id.username_edit, "field 'usernameEdit'");
    target.usernameEdit = finder.castView(view, R.id.username_edit, "field 'usernameEdit'");
    view = finder.findRequiredView(source, R.id.unavailableTextWarning, "field 'unavailableTextWarning'");
    target.unavailableTextWarning = finder.castView(view, R.id.unavailableTextWarning, "field 'unavailableTextWarning'");
    view = finder.findRequiredView(source, R.id.username_create, "field 'createButton' and method 'createUsername'");
    // The same view is stored as createButton and given the click listener, so enabling or
    // disabling that field also controls whether createUsername can fire.
    target.createButton = finder.castView(view, R.id.username_create, "field 'createButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.createUsername();
      }
    });
    view = finder.findRequiredView(source, R.id.username_progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.username_progress, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.okIcon, "field 'okIcon'");
    // Kept as a plain View because only its visibility is changed.
    target.okIcon = view;
    // Colors are resolved once from the source's resources and are then reused as the username
    // checks succeed or fail.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.create_btn_inactive = res.getColor(R.color.create_btn_inactive);
    target.create_btn_text_inactive = res.getColor(R.color.create_btn_text_inactive);
    target.green = res.getColor(R.color.lawnGreen);
    target.aqua = res.getColor(R.color.aquamarine);
    target.red = res.getColor(R.color.tomato);
    target.blue = res.getColor(R.color.colorControlActivated);
    target.white = res.getColor(R.color.white);
  }

  /**
   * Six view references are cleared here, matching the six views stored in bind.
   */
  @Override public void unbind(T target) {
    target.inputEmailLayout = null;
    target.usernameEdit = null;
    target.unavailableTextWarning = null;
    target.createButton = null;
    target.progressBar = null;
    target.okIcon = null;
  }
}
