/*
 * Reads the space_big dimension as whole pixels from the bound source's Context into a
 * SpaceHolder's space_item_height; unbind has nothing to clear because no view is held.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.content.res.Resources;

import butterknife.ButterKnife;

public class PulsesFeedAdapter$SpaceHolder$$ViewBinder<T extends PulsesFeedAdapter.SpaceHolder> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		Context context = finder.getContext(source);
		Resources res = context.getResources();
		target.space_item_height = res.getDimensionPixelSize(com.cyralia.onepulse.R.dimen.space_big);
	}

	@Override public void unbind(T target) {
	}
}
