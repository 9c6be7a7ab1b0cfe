/*
 * Binds the profile fragment's views, click handlers and resource values into its package-visible
 * fields. The fragment's layout must already be inflated. bind looks up each required view by id
 * through the finder, casts it to the field's type and attaches debounced click listeners that
 * call the fragment's handler methods. It then reads a color, three pixel sizes and a format
 * string from the source's resources. unbind nulls the 26 view fields set in bind and leaves the
 * resource values in place. ProfileFragment triggers these through ButterKnife.bind in
 * onCreateView and ButterKnife.unbind in onDestroyView.
 */
package com.cyralia.onepulse.fragment;

import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cyralia.onepulse.R;

/**
 * T is bounded by ProfileFragment, so a subclass of the fragment is bound by the same lookups.
 */
public class ProfileFragment$$ViewBinder<T extends ProfileFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // castView casts to the field's declared type, so an id attached to the wrong widget class
    // fails here and the error names the field.
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = finder.castView(view, R.id.container, "field 'container'");
    view = finder.findRequiredView(source, R.id.profileBackgroundImageBlured, "field 'profileBackgroundImageBlured'");
    target.profileBackgroundImageBlured = finder.castView(view, R.id.profileBackgroundImageBlured, "field 'profileBackgroundImageBlured'");
    view = finder.findRequiredView(source, R.id.profileBackgroundImage, "field 'profileBackgroundImage'");
    target.profileBackgroundImage = finder.castView(view, R.id.profileBackgroundImage, "field 'profileBackgroundImage'");
    view = finder.findRequiredView(source, R.id.rewardContainer, "field 'rewardContainer'");
    target.rewardContainer = finder.castView(view, R.id.rewardContainer, "field 'rewardContainer'");
    view = finder.findRequiredView(source, R.id.profileImage, "field 'profileImage'");
    target.profileImage = finder.castView(view, R.id.profileImage, "field 'profileImage'");
    view = finder.findRequiredView(source, R.id.avatarProgress, "field 'avatarProgress'");
    target.avatarProgress = finder.castView(view, R.id.avatarProgress, "field 'avatarProgress'");
    view = finder.findRequiredView(source, R.id.reward, "field 'reward'");
    target.reward = finder.castView(view, R.id.reward, "field 'reward'");
    view = finder.findRequiredView(source, R.id.currency, "field 'currency'");
    target.currency = finder.castView(view, R.id.currency, "field 'currency'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.scrollContainer, "field 'scrollContainer'");
    target.scrollContainer = finder.castView(view, R.id.scrollContainer, "field 'scrollContainer'");
    // progressBar is both a field and a click target, so its description names the field and
    // openLPInfo.
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar' and method 'openLPInfo'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    // The debouncing listener drops further clicks until the current one has been handled on the
    // main thread, so a rapid double tap runs openLPInfo once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openLPInfo();
      }
    });
    view = finder.findRequiredView(source, R.id.profileInfo, "field 'profileInfoBtn' and method 'showProfileInfo'");
    // profileInfoBtn is declared as a plain View, so the found view is assigned without a cast.
    target.profileInfoBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showProfileInfo();
      }
    });
    view = finder.findRequiredView(source, R.id.profileCompletion, "field 'profileCompletion'");
    target.profileCompletion = finder.castView(view, R.id.profileCompletion, "field 'profileCompletion'");
    view = finder.findRequiredView(source, R.id.withdrawCashBtn, "field 'withdrawCashBtn' and method 'withdrawCash'");
    target.withdrawCashBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.withdrawCash();
      }
    });
    view = finder.findRequiredView(source, R.id.balanceHint, "field 'balanceHint'");
    target.balanceHint = finder.castView(view, R.id.balanceHint, "field 'balanceHint'");
    view = finder.findRequiredView(source, R.id.cashSum, "field 'cashSum'");
    target.cashSum = finder.castView(view, R.id.cashSum, "field 'cashSum'");
    view = finder.findRequiredView(source, R.id.leaderboardsBtn, "field 'leaderboardsBtn' and method 'showLeaderboards'");
    target.leaderboardsBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showLeaderboards();
      }
    });
    view = finder.findRequiredView(source, R.id.position, "field 'position'");
    target.position = finder.castView(view, R.id.position, "field 'position'");
    view = finder.findRequiredView(source, R.id.friendsBtn, "field 'friendsBtn' and method 'showFriends'");
    target.friendsBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showFriends();
      }
    });
    view = finder.findRequiredView(source, R.id.friendsCount, "field 'friendsCount'");
    target.friendsCount = finder.castView(view, R.id.friendsCount, "field 'friendsCount'");
    view = finder.findRequiredView(source, R.id.groupsBtn, "field 'groupsBtn' and method 'showGroups'");
    target.groupsBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showGroups();
      }
    });
    view = finder.findRequiredView(source, R.id.groupsCount, "field 'groupsCount'");
    target.groupsCount = finder.castView(view, R.id.groupsCount, "field 'groupsCount'");
    view = finder.findRequiredView(source, R.id.accountBtn, "field 'accountBtn' and method 'openAccount'");
    target.accountBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openAccount();
      }
    });
    view = finder.findRequiredView(source, R.id.faqBtn, "field 'faqBtn' and method 'openFAQs'");
    target.faqBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openFAQs();
      }
    });
    // margin and infoLayout get no listeners; the fragment reads their measured sizes after layout
    // to size the bottom filler.
    view = finder.findRequiredView(source, R.id.margin, "field 'margin'");
    target.margin = view;
    view = finder.findRequiredView(source, R.id.info_layout, "field 'infoLayout'");
    target.infoLayout = view;
    // The resource values are read once per bind from the source's context; unbind does not reset
    // them because they hold no view references.
    Resources res = finder.getContext(source).getResources();
    target.transparent = res.getColor(android.R.color.transparent);
    target.progress_bar_top_margin = res.getDimensionPixelSize(R.dimen.progress_bar_top_margin);
    target.profile_image_background_height = res.getDimensionPixelSize(R.dimen.profile_image_background_height);
    target.striped_progress_bar_height = res.getDimensionPixelSize(R.dimen.striped_progress_bar_height);
    // balance_hint is a format string that the fragment fills with the formatted minimum cash
    // value.
    target.balance_hint = res.getString(R.string.balance_hint);
  }

  @Override
  public void unbind(T target) {
    target.container = null;
    target.profileBackgroundImageBlured = null;
    target.profileBackgroundImage = null;
    target.rewardContainer = null;
    target.profileImage = null;
    target.avatarProgress = null;
    target.reward = null;
    target.currency = null;
    target.scrollView = null;
    target.scrollContainer = null;
    target.progressBar = null;
    target.profileInfoBtn = null;
    target.profileCompletion = null;
    target.withdrawCashBtn = null;
    target.balanceHint = null;
    target.cashSum = null;
    target.leaderboardsBtn = null;
    target.position = null;
    target.friendsBtn = null;
    target.friendsCount = null;
    target.groupsBtn = null;
    target.groupsCount = null;
    target.accountBtn = null;
    target.faqBtn = null;
    target.margin = null;
    target.infoLayout = null;
  }
}
