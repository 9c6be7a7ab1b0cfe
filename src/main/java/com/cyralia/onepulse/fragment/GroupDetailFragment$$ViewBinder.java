/*
 * Binds a GroupDetailFragment's views and click handlers from an inflated view tree. Each required
 * view is looked up by id and cast into the target's field. Three clicks go through debouncing
 * listeners to target methods, and topPadding is read from resources. unbind clears the seven view
 * fields but leaves the listeners and topPadding in place.
 */
package com.cyralia.onepulse.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;

public class GroupDetailFragment$$ViewBinder<T extends GroupDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the layout, and the description string
    // names what was expected.
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.additionalBadge, "field 'additionalBadge'");
    target.additionalBadge = finder.castView(view, R.id.additionalBadge, "field 'additionalBadge'");
    view = finder.findRequiredView(source, R.id.groupDescription, "field 'groupDescription'");
    target.groupDescription = finder.castView(view, R.id.groupDescription, "field 'groupDescription'");
    // actionBtn is both stored in a field and given a click handler, so the description names
    // both.
    view = finder.findRequiredView(source, R.id.actionBtn, "field 'actionBtn' and method 'onActionBtnClicked'");
    target.actionBtn = finder.castView(view, R.id.actionBtn, "field 'actionBtn'");
    // Debouncing keeps a burst of rapid taps from calling onActionBtnClicked once per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onActionBtnClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.codeInput, "field 'codeInput'");
    target.codeInput = finder.castView(view, R.id.codeInput, "field 'codeInput'");
    view = finder.findRequiredView(source, R.id.privateGroupExtra, "field 'privateGroupExtra'");
    target.privateGroupExtra = finder.castView(view, R.id.privateGroupExtra, "field 'privateGroupExtra'");
    // scanCodeBtn and enterCodeBtn have no fields; only their listeners are set, so the local view
    // is reused right away.
    view = finder.findRequiredView(source, R.id.scanCodeBtn, "method 'inviteCodeClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.inviteCodeClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.enterCodeBtn, "method 'enterCodeClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.enterCodeClicked(p0);
      }
    });
    // The dimension is read in pixels from the source's resources; the fragment uses it as the
    // root view's top padding.
    target.topPadding = finder.getContext(source).getResources().getDimensionPixelSize(R.dimen.progress_bar_top_margin);
  }

  /**
   * Only the view fields are nulled; topPadding keeps its value.
   */
  @Override public void unbind(T target) {
    target.image = null;
    target.progressBar = null;
    target.additionalBadge = null;
    target.groupDescription = null;
    target.actionBtn = null;
    target.codeInput = null;
    target.privateGroupExtra = null;
  }
}
