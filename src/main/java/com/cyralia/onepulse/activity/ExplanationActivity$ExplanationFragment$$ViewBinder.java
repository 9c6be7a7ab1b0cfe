/*
 * Binds ExplanationFragment's image, register button and terms text from the fragment's inflated
 * view. Clicks on the register button and the terms text go through debounced listeners to
 * toRegister and termsOfService. The fragment calls bind in onCreateView and unbind in
 * onDestroyView, so the three fields are non-null only while its view exists.
 */
package com.cyralia.onepulse.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;

public class ExplanationActivity$ExplanationFragment$$ViewBinder<T extends com.cyralia.onepulse.activity.ExplanationActivity.ExplanationFragment> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.image, "field 'image'");
        target.image = finder.castView(view, R.id.image, "field 'image'");
        // This view is both stored in a field and given a listener, so the fragment can change its
        // visibility and still receive clicks.
        view = finder.findRequiredView(source, R.id.welcome_register, "field 'welcome_register' and method 'toRegister'");
        target.welcome_register = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.toRegister();
            }
        });
        view = finder.findRequiredView(source, R.id.terms_of_service, "field 'terms_of_service' and method 'termsOfService'");
        target.terms_of_service = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.termsOfService();
            }
        });
    }

    /**
     * Clears all three fields so the fragment drops its views once they are destroyed.
     */
    @Override
    public void unbind(T target) {
        target.image = null;
        target.welcome_register = null;
        target.terms_of_service = null;
    }
}
