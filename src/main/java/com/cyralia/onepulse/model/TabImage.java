/*
 * Pairs two drawable resource IDs, one for a tab's active look and one for its inactive look, read
 * back through getters.
 */
package com.cyralia.onepulse.model;

import android.support.annotation.DrawableRes;

public class TabImage {

  @DrawableRes
  private int activeImage;

  @DrawableRes
  private int inactiveImage;

  public TabImage(@DrawableRes int active, @DrawableRes int inactive) {
    activeImage = active;
    inactiveImage = inactive;
  }

  /**
   * Leaves both IDs at 0 until the setters run.
   */
  public TabImage () {

  }

  @DrawableRes
  public int getActiveImage() {
    return activeImage;
  }

  public void setActiveImage(@DrawableRes int activeImage) {
    this.activeImage = activeImage;
  }

  @DrawableRes
  public int getInactiveImage() {
    return inactiveImage;
  }

  public void setInactiveImage(@DrawableRes int inactiveImage) {
    this.inactiveImage = inactiveImage;
  }
}
