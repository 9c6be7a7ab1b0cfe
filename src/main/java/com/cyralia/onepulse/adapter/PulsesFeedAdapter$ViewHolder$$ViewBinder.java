/*
 * Connects a ViewHolder's fields to the pulse card layout and its resources. Each view is looked
 * up in the bound source, and all are required except imageContainer and shadow, which stay null
 * when absent. Colours and pixel sizes are resolved once from the source's Context. unbind clears
 * only the view fields.
 */
package com.cyralia.onepulse.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;

public class PulsesFeedAdapter$ViewHolder$$ViewBinder<T extends PulsesFeedAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// A required lookup fails with an error naming the field when the id is missing, so any
		// layout used for this holder must contain each of these ids.
		view = finder.findRequiredView(source, com.cyralia.onepulse.R.id.container, "field 'mainContainer'");
		target.mainContainer = finder.castView(view, com.cyralia.onepulse.R.id.container, "field 'mainContainer'");
		view = finder.findRequiredView(source, com.cyralia.onepulse.R.id.loadingContainer, "field 'loadingContainer'");
		target.loadingContainer = finder.castView(view, com.cyralia.onepulse.R.id.loadingContainer, "field 'loadingContainer'");
		// The three progress dots are declared as plain Views, so they are stored without a cast.
		view = finder.findRequiredView(source, com.cyralia.onepulse.R.id.progress1, "field 'progress1'");
		target.progress1 = view;
		view = finder.findRequiredView(source, com.cyralia.onepulse.R.id.progress2, "field 'progress2'");
		target.progress2 = view;
		view = finder.findRequiredView(source, com.cyralia.onepulse.R.id.progress3, "field 'progress3'");
		target.progress3 = view;
		view = finder.findRequiredView(source, com.cyralia.onepulse.R.id.cardView, "field 'cardView'");
		target.cardView = finder.castView(view, com.cyralia.onepulse.R.id.cardView, "field 'cardView'");
		view = finder.findRequiredView(source, com.cyralia.onepulse.R.id.pulseHeader, "field 'pulseHeader'");
		target.pulseHeader = finder.castView(view, com.cyralia.onepulse.R.id.pulseHeader, "field 'pulseHeader'");
		view = finder.findRequiredView(source, com.cyralia.onepulse.R.id.brandName, "field 'brandName'");
		target.brandName = finder.castView(view, com.cyralia.onepulse.R.id.brandName, "field 'brandName'");
		view = finder.findRequiredView(source, com.cyralia.onepulse.R.id.brandLogo, "field 'brandLogo'");
		target.brandLogo = finder.castView(view, com.cyralia.onepulse.R.id.brandLogo, "field 'brandLogo'");
		view = finder.findRequiredView(source, com.cyralia.onepulse.R.id.image, "field 'image'");
		target.image = finder.castView(view, com.cyralia.onepulse.R.id.image, "field 'image'");
		view = finder.findRequiredView(source, com.cyralia.onepulse.R.id.title, "field 'title'");
		target.title = finder.castView(view, com.cyralia.onepulse.R.id.title, "field 'title'");
		view = finder.findRequiredView(source, com.cyralia.onepulse.R.id.rewardBadge, "field 'rewardBadge'");
		target.rewardBadge = finder.castView(view, com.cyralia.onepulse.R.id.rewardBadge, "field 'rewardBadge'");
		// imageContainer and shadow may be null after this; the holder's helpers check for null
		// before using either one.
		view = finder.findOptionalView(source, com.cyralia.onepulse.R.id.imageContainer, null);
		target.imageContainer = finder.castView(view, com.cyralia.onepulse.R.id.imageContainer, "field 'imageContainer'");
		view = finder.findOptionalView(source, com.cyralia.onepulse.R.id.shadow, null);
		target.shadow = finder.castView(view, com.cyralia.onepulse.R.id.shadow, "field 'shadow'");
		// getColor and getDimensionPixelSize return plain ints, and getDimensionPixelSize rounds
		// the size to whole pixels, so these values are fixed once binding is done.
		Context context = finder.getContext(source);
		Resources res = context.getResources();
		target.black = res.getColor(com.cyralia.onepulse.R.color.black);
		target.white = res.getColor(com.cyralia.onepulse.R.color.white);
		target.pulse_item_empty_image_size = res.getDimensionPixelSize(com.cyralia.onepulse.R.dimen.pulse_item_empty_image_size);
		target.pulse_item_image_size = res.getDimensionPixelSize(com.cyralia.onepulse.R.dimen.pulse_item_image_size);
		target.pulse_item_image_corner_compensation = res.getDimensionPixelSize(com.cyralia.onepulse.R.dimen.pulse_item_image_corner_compensation);
	}

	/**
	 * Only view references are cleared; the colour and size ints keep their values.
	 */
	@Override public void unbind(T target) {
		target.mainContainer = null;
		target.loadingContainer = null;
		target.progress1 = null;
		target.progress2 = null;
		target.progress3 = null;
		target.cardView = null;
		target.pulseHeader = null;
		target.brandName = null;
		target.brandLogo = null;
		target.image = null;
		target.title = null;
		target.rewardBadge = null;
		target.imageContainer = null;
		target.shadow = null;
	}
}
