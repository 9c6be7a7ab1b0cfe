/*
 * Fills GroupsFragment's defTitle from the groups string resource; no views are bound, so unbind
 * has nothing to clear.
 */
package com.cyralia.onepulse.fragment;

import butterknife.ButterKnife;

import com.cyralia.onepulse.R;

public class GroupsFragment$$ViewBinder<T extends GroupsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.defTitle = finder.getContext(source).getResources().getString(R.string.groups);
  }

  @Override public void unbind(T target) {
  }
}
