/*
 * Binds the demographic pulse card's views and resources into a DemographicPulseFragment instance,
 * and clears those view references again. bind first lets the parent binder handle the base-class
 * fields, then looks up each view by id in the source. Lastly it reads two colours and one pixel
 * dimension from the source's resources. unbind mirrors this by calling the parent first and then
 * nulling every view field that bind set.
 */
package com.cyralia.onepulse.fragment;

import android.content.res.Resources;
import android.view.View;

import com.cyralia.onepulse.R;

public class DemographicPulseFragment$$ViewBinder<T extends com.cyralia.onepulse.fragment.DemographicPulseFragment> extends com.cyralia.onepulse.fragment.BasePulseFragment$$ViewBinder<T> {
  /**
   * The finder abstracts over whether source is an Activity, a View or a Dialog, so the same
   * lookup code serves each case; the string passed with each lookup names the field in any
   * failure message.
   */
  @Override
  public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    // The parent binder runs first, so fields declared in the base fragment classes are filled
    // before this class's own fields.
    super.bind(finder, target, source);
    View view;
    // A required lookup makes binding fail at once when the layout has no view with this id,
    // instead of leaving a null field to surface later.
    view = finder.findRequiredView(source, R.id.container, "field 'mainContainer'");
    target.mainContainer = finder.castView(view, R.id.container, "field 'mainContainer'");
    view = finder.findRequiredView(source, R.id.loadingContainer, "field 'loadingContainer'");
    target.loadingContainer = finder.castView(view, R.id.loadingContainer, "field 'loadingContainer'");
    view = finder.findRequiredView(source, R.id.pulseHeader, "field 'pulseHeader'");
    target.pulseHeader = finder.castView(view, R.id.pulseHeader, "field 'pulseHeader'");
    view = finder.findRequiredView(source, R.id.brandName, "field 'brandName'");
    target.brandName = finder.castView(view, R.id.brandName, "field 'brandName'");
    view = finder.findRequiredView(source, R.id.brandLogo, "field 'brandLogo'");
    target.brandLogo = finder.castView(view, R.id.brandLogo, "field 'brandLogo'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.rewardBadge, "field 'rewardBadge'");
    target.rewardBadge = finder.castView(view, R.id.rewardBadge, "field 'rewardBadge'");
    // imageContainer and shadow use optional lookups, so a layout without them leaves these fields
    // null; the fragment null-checks both before use.
    view = finder.findOptionalView(source, R.id.imageContainer, null);
    target.imageContainer = finder.castView(view, R.id.imageContainer, "field 'imageContainer'");
    view = finder.findOptionalView(source, R.id.shadow, null);
    target.shadow = finder.castView(view, R.id.shadow, "field 'shadow'");
    // Colours and the dimension are resolved once from the source's context; getDimensionPixelSize
    // rounds the dimension to whole pixels.
    Resources res = finder.getContext(source).getResources();
    target.black = res.getColor(R.color.black);
    target.white = res.getColor(R.color.white);
    target.pulse_item_image_corner_compensation = res.getDimensionPixelSize(R.dimen.pulse_item_image_corner_compensation);
  }

  /**
   * Only view references are cleared here; the colour and dimension fields are primitives and keep
   * their values.
   */
  @Override
  public void unbind(T target) {
    super.unbind(target);
    target.mainContainer = null;
    target.loadingContainer = null;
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
