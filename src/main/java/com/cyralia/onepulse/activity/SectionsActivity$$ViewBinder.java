/*
 * Connects SectionsActivity's view fields and click handlers to the views of its inflated layout.
 * bind() finds each view by id, casts it when the field has a specific type, stores it on the
 * target, and attaches click listeners that call the target's handler methods. It also reads one
 * dimension resource into the target. unbind() clears the view fields again, so bind must run
 * before any bound field is read.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;

/**
 * Generic over T so one binder serves SectionsActivity and its subclasses; it writes fields
 * directly on the target, so those fields cannot be private.
 */
public class SectionsActivity$$ViewBinder<T extends com.cyralia.onepulse.activity.SectionsActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * findRequiredView fails with the given description when the id is absent from the layout.
   * castView checks the view against the field's declared type, and fields typed as plain View
   * skip that cast.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mainLayout'");
    target.mainLayout = view;
    view = finder.findRequiredView(source, R.id.appbar, "field 'appbar'");
    target.appbar = finder.castView(view, R.id.appbar, "field 'appbar'");
    view = finder.findRequiredView(source, R.id.container, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.container, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.tabLayout, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tabLayout, "field 'tabLayout'");
    // One lookup serves both the field and the click handler, which is why the description names
    // both.
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar' and method 'openLPInfo'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    // DebouncingOnClickListener ignores further clicks, on any debounced view, until a runnable it
    // posts re-enables them, so quick repeated taps reach openLPInfo once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.openLPInfo();
      }
    });
    view = finder.findRequiredView(source, R.id.cameraBtn, "field 'cameraBtn' and method 'onCameraClick'");
    target.cameraBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onCameraClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.userName, "field 'userName'");
    target.userName = finder.castView(view, R.id.userName, "field 'userName'");
    view = finder.findRequiredView(source, R.id.userImage, "field 'userImage'");
    target.userImage = finder.castView(view, R.id.userImage, "field 'userImage'");
    view = finder.findRequiredView(source, R.id.updateAvatarView, "field 'updateAvatarView'");
    target.updateAvatarView = view;
    view = finder.findRequiredView(source, R.id.cancelCameraBtn, "field 'cancelCameraBtn' and method 'onCancelCameraBtn'");
    target.cancelCameraBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onCancelCameraBtn(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.textAvatarPrivacyPolicy, "field 'textAvatarPrivacyPolicy' and method 'privacyPolicy'");
    target.textAvatarPrivacyPolicy = finder.castView(view, R.id.textAvatarPrivacyPolicy, "field 'textAvatarPrivacyPolicy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.privacyPolicy();
      }
    });
    // The photo library and take-photo buttons bind only a handler, so they get no field and
    // unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.photoLibraryBtn, "method 'addAvatarFromLibrary'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.addAvatarFromLibrary(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.takePhotoBtn, "method 'takePhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.takePhoto(p0);
      }
    });
    // The dimension is read from the resources of the source's context and stored as a whole pixel
    // size.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.user_profile_image_size = res.getDimensionPixelSize(R.dimen.user_profile_image_size);
    
  }

  /**
   * Nulls only the view fields; the click listeners stay on the views and user_profile_image_size
   * keeps its value.
   */
  @Override
  public void unbind(T target) {
    target.mainLayout = null;
    target.appbar = null;
    target.mViewPager = null;
    target.toolbar = null;
    target.tabLayout = null;
    target.progressBar = null;
    target.cameraBtn = null;
    target.userName = null;
    target.userImage = null;
    target.updateAvatarView = null;
    target.cancelCameraBtn = null;
    target.textAvatarPrivacyPolicy = null;
  }
}
