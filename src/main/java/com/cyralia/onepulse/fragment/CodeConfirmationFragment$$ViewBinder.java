/*
 * ButterKnife binder for CodeConfirmationFragment. Both the hint TextView and the confirmationView
 * layout are required, so binding fails if either id is missing. unbind nulls both fields so the
 * views are released after onDestroyView.
 */
package com.cyralia.onepulse.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class CodeConfirmationFragment$$ViewBinder<T extends CodeConfirmationFragment>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.hint, "field 'hint'");
        target.hint = finder.castView(view, R.id.hint, "field 'hint'");

        view = finder.findRequiredView(source, R.id.confirmationView, "field 'confirmationView'");
        target.confirmationView = finder.castView(view, R.id.confirmationView, "field 'confirmationView'");
    }

    @Override
    public void unbind(T target) {
        target.hint = null;
        target.confirmationView = null;
    }
}
