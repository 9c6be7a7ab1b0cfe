/*
 * Binds an UnlockCodeViewHolder: codeInput and content must be present, scanCodeBtn gets a click
 * listener that calls startScanReader, and defaultHeight is read as the unlock_item_height pixel
 * size. unbind clears only the two view fields.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PulsesFeedAdapter$UnlockCodeViewHolder$$ViewBinder<T extends PulsesFeedAdapter.UnlockCodeViewHolder> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, com.cyralia.onepulse.R.id.codeInput, "field 'codeInput'");
		target.codeInput = finder.castView(view, com.cyralia.onepulse.R.id.codeInput, "field 'codeInput'");
		view = finder.findRequiredView(source, com.cyralia.onepulse.R.id.content, "field 'content'");
		target.content = finder.castView(view, com.cyralia.onepulse.R.id.content, "field 'content'");
		view = finder.findRequiredView(source, com.cyralia.onepulse.R.id.scanCodeBtn, "method 'startScanReader'");
		// The debouncing listener ignores clicks that arrive before it re-enables itself, which
		// filters rapid repeated taps.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.startScanReader();
			}
		});
		Context context = finder.getContext(source);
		Resources res = context.getResources();
		// Read from the source's Context after the views are bound; UnlockCodeViewHolder.animate
		// uses it as the slide-in distance.
		target.defaultHeight = res.getDimensionPixelSize(com.cyralia.onepulse.R.dimen.unlock_item_height);
	}

	@Override public void unbind(T target) {
		target.codeInput = null;
		target.content = null;
	}
}
