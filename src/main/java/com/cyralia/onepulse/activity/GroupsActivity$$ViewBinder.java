/*
 * Binds GroupsActivity's toolbar and progress bar by id from the source view and clears both
 * fields on unbind. No click listeners are attached. Each id must be in the bound view tree, or
 * findRequiredView fails with the quoted description.
 */
package com.cyralia.onepulse.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class GroupsActivity$$ViewBinder<T extends com.cyralia.onepulse.activity.GroupsActivity> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
        target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    }

    @Override
    public void unbind(T target) {
        target.toolbar = null;
        target.progressBar = null;
    }
}
