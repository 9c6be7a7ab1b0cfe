/*
 * Copies the views, tab click handlers and colors of a RatingActivity into its fields. Each
 * required view is fetched by id through the Finder and cast to its field type. The containers
 * with ids firstPage and secondPage get listeners that call showFirstPage and showSecondPage. The
 * TextView fields named firstPage and secondPage come from the separate title ids. Four color ints
 * are then read from resources, and unbind nulls only the five view fields.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.view.LockableViewPager;

public class RatingActivity$$ViewBinder<T extends RatingActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.buttonsBar, "field 'buttonsBar'");
        target.buttonsBar = view;
        view = finder.findRequiredView(source, R.id.firstPageTitle, "field 'firstPage'");
        target.firstPage = finder.castView(view, R.id.firstPageTitle, "field 'firstPage'");
        view = finder.findRequiredView(source, R.id.secondPageTitle, "field 'secondPage'");
        target.secondPage = finder.castView(view, R.id.secondPageTitle, "field 'secondPage'");
        view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
        // This id names the clickable container, not the firstPage field, which holds the TextView
        // with id firstPageTitle; no field keeps a reference to this view.
        view = finder.findRequiredView(source, R.id.firstPage, "method 'showFirstPage'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.showFirstPage();
            }
        });
        // As with the first tab, the container is used only to attach the listener, and its title
        // TextView is bound separately above.
        view = finder.findRequiredView(source, R.id.secondPage, "method 'showSecondPage'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.showSecondPage();
            }
        });
        Context context = finder.getContext(source);
        Resources res = context.getResources();
        // transparent comes from the platform's resources, while the other three colors come from
        // the app's own resources.
        target.transparent = res.getColor(android.R.color.transparent);
        target.white = res.getColor(R.color.white);
        target.black = res.getColor(R.color.black);
        target.grey = res.getColor(R.color.empty_grey);
    }

    /**
     * The color ints are left in place; only view references are cleared.
     */
    @Override public void unbind(T target) {
        target.toolbar = null;
        target.buttonsBar = null;
        target.firstPage = null;
        target.secondPage = null;
        target.viewPager = null;
    }
}
