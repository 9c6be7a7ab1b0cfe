/*
 * Connects a SystemPulseViewHolder to its layout: content must be found under textView,
 * rewardBadge may be absent, and unbind drops both view references.
 */
package com.cyralia.onepulse.adapter;

import android.view.View;

import butterknife.ButterKnife;

public class PulsesFeedAdapter$SystemPulseViewHolder$$ViewBinder<T extends PulsesFeedAdapter.SystemPulseViewHolder> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, com.cyralia.onepulse.R.id.textView, "field 'content'");
		target.content = finder.castView(view, com.cyralia.onepulse.R.id.textView, "field 'content'");
		// An optional lookup leaves rewardBadge null when the layout has no such id, so code using
		// it must check for null.
		view = finder.findOptionalView(source, com.cyralia.onepulse.R.id.rewardBadge, null);
		target.rewardBadge = finder.castView(view, com.cyralia.onepulse.R.id.rewardBadge, "field 'rewardBadge'");
	}

	@Override public void unbind(T target) {
		target.content = null;
		target.rewardBadge = null;
	}
}
