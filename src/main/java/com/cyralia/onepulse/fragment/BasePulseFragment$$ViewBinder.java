/*
 * ButterKnife binder for BasePulseFragment. bind fills recyclerView as optional (left null when
 * the layout lacks it) and dummyContent as required (the finder fails if it is missing). unbind
 * nulls both fields.
 */
package com.cyralia.onepulse.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class BasePulseFragment$$ViewBinder<T extends BasePulseFragment>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findOptionalView(source, R.id.pulse_recyclerview, null);
        target.recyclerView = finder.castView(view, R.id.pulse_recyclerview, "field 'recyclerView'");
        view = finder.findRequiredView(source, R.id.dummyContent, "field 'dummyContent'");
        target.dummyContent = view;
    }

    @Override
    public void unbind(T target) {
        target.recyclerView = null;
        target.dummyContent = null;
    }
}
