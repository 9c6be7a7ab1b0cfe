/*
 * Connects ExplanationActivity's views to its fields and click handlers. bind looks up each view
 * by id in the given source, casts it into the matching field, and attaches debounced listeners
 * that call the activity's sign-in and get-started methods. unbind clears only the fields.
 */
package com.cyralia.onepulse.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;

public class ExplanationActivity$$ViewBinder<T extends com.cyralia.onepulse.activity.ExplanationActivity> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description if the id is not in the bound view
        // tree, so every id listed here must exist in the activity's layout.
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = finder.castView(view, R.id.title, "field 'title'");
        view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
        view = finder.findRequiredView(source, R.id.indicator, "field 'indicator'");
        target.indicator = finder.castView(view, R.id.indicator, "field 'indicator'");
        view = finder.findRequiredView(source, R.id.skipBtnName, "field 'skipBtnName'");
        target.skipBtnName = finder.castView(view, R.id.skipBtnName, "field 'skipBtnName'");
        // These two buttons are looked up only to get listeners. No field holds them, which is why
        // unbind leaves them alone.
        view = finder.findRequiredView(source, R.id.onboarding_sign_in, "method 'signInClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.signInClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.onboarding_get_started, "method 'getStartedClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.getStartedClicked();
            }
        });
    }

    /**
     * Nulling the fields stops the target from holding views after teardown, but the click
     * listeners stay attached to their views.
     */
    @Override
    public void unbind(T target) {
        target.title = null;
        target.viewPager = null;
        target.indicator = null;
        target.skipBtnName = null;
    }
}
