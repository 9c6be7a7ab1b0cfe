/*
 * Binds six view fields of the agreement map fragment by id and wires the filter button to
 * showFilterOptions. Each lookup requires its view to exist in the layout, and unbind clears the
 * six fields but leaves the click listener on the button.
 */
package com.cyralia.onepulse.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AgreementMapFragment$$ViewBinder<T extends AgreementMapFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.filterText, "field 'filterText'");
    target.filterText = finder.castView(view, R.id.filterText, "field 'filterText'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.scrollContainer, "field 'scrollContainer'");
    target.scrollContainer = finder.castView(view, R.id.scrollContainer, "field 'scrollContainer'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.profileImage, "field 'profileImage'");
    target.profileImage = finder.castView(view, R.id.profileImage, "field 'profileImage'");
    view = finder.findRequiredView(source, R.id.imageProgressBar, "field 'imageProgressBar'");
    target.imageProgressBar = finder.castView(view, R.id.imageProgressBar, "field 'imageProgressBar'");
    // The filter button is looked up only to attach its listener and is not stored in any field.
    view = finder.findRequiredView(source, R.id.filterBtn, "method 'showFilterOptions'");
    // DebouncingOnClickListener ignores clicks that follow too closely on a previous one and
    // passes the clicked view on, which showFilterOptions uses as the popup anchor.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.showFilterOptions(p0);
      }
    });
  }

  /**
   * Setting the fields to null lets the fragment drop its views after onDestroyView.
   */
  @Override public void unbind(T target) {
    target.filterText = null;
    target.progressBar = null;
    target.scrollContainer = null;
    target.title = null;
    target.profileImage = null;
    target.imageProgressBar = null;
  }
}
