/*
 * Copies the views, click handlers and resource values of a PulseResultsActivity into its
 * package-visible fields. bind looks up each required view by id through the Finder and casts it
 * to the field type where the field is not a plain View. For results_pulses and doShareBtn it
 * attaches listeners that call the activity's methods. It then reads two colors and a spacing
 * dimension from the context's resources. unbind clears only the five view fields.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;

public class PulseResultsActivity$$ViewBinder<T extends PulseResultsActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.results_recyclerview, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.results_recyclerview, "field 'recyclerView'");
        view = finder.findRequiredView(source, R.id.results_pulses, "field 'results_pulses' and method 'onPulsesClick'");
        target.results_pulses = view;
        // The listener drops the clicked view and calls onPulsesClick, which takes no arguments.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onPulsesClick();
            }
        });
        view = finder.findRequiredView(source, R.id.shareLogo, "field 'shareLogo'");
        target.shareLogo = finder.castView(view, R.id.shareLogo, "field 'shareLogo'");
        view = finder.findRequiredView(source, R.id.doShareBtn, "field 'btnDoShare' and method 'doShare'");
        target.btnDoShare = view;
        // Unlike the results_pulses listener, this one passes the clicked view through to doShare.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.doShare(p0);
            }
        });
        // The resources come from the Finder's context for source, so each value is read here,
        // once per bind.
        Context context = finder.getContext(source);
        Resources res = context.getResources();
        target.shareNotAllowed = res.getColor(R.color.groups_title_btns_grey);
        target.shareAllowed = res.getColor(R.color.colorControlActivated);
        target.itemsSpacing = res.getDimensionPixelSize(R.dimen.results_items_spacing);
    }

    /**
     * The three int fields set from resources are left as they are; only the view references are
     * cleared.
     */
    @Override public void unbind(T target) {
        target.toolbar = null;
        target.recyclerView = null;
        target.results_pulses = null;
        target.shareLogo = null;
        target.btnDoShare = null;
    }
}
