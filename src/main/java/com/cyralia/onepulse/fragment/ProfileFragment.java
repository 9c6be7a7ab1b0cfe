/*
 * Shows the current user's profile: the avatar over a blurred grayscale background, reward, cash
 * balance, leaderboard position, friend and group counts, and buttons that open other activities.
 * onCreateView binds the views and creates the RenderScript context that blur uses. It also adds a
 * top spacer and a scroll listener. Scroll offsets are turned into percentages of
 * scrollTopPosition, which drive the background zoom and fade, the avatar and reward fade, and the
 * toolbar state of a SectionsActivity host. setDetails refills the views on each resume, and again
 * with a minimum-version check when an UpdateUserDetailsEvent arrives between onStart and onStop.
 * onPause cancels the pending avatar load held in targetToCancel, and onDestroyView unbinds the
 * views and destroys the RenderScript context.
 */
package com.cyralia.onepulse.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cyralia.onepulse.BuildConfig;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.AccountActivity;
import com.cyralia.onepulse.activity.AppUpdateActivity;
import com.cyralia.onepulse.activity.BaseActivity;
import com.cyralia.onepulse.activity.CashWithdrawActivity;
import com.cyralia.onepulse.activity.CashWithdrawalChooseAccountActivity;
import com.cyralia.onepulse.activity.CashWithdrawalExchangeRateActivity;
import com.cyralia.onepulse.activity.GroupsActivity;
import com.cyralia.onepulse.activity.LPInfoActivity;
import com.cyralia.onepulse.activity.ProfileInformationActivity;
import com.cyralia.onepulse.activity.RatingActivity;
import com.cyralia.onepulse.activity.SectionsActivity;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.dialog.DialogHelper;
import com.cyralia.onepulse.events.OnLinkClickedEvent;
import com.cyralia.onepulse.events.UpdateUserDetailsEvent;
import com.cyralia.onepulse.model.Avatar;
import com.cyralia.onepulse.model.Region;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.OverScrollView;
import com.cyralia.onepulse.view.ScalableImageView;
import com.cyralia.onepulse.view.StripedProgressBar;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Displays the user's profile.
 */
public class ProfileFragment extends BaseFragment {
    /**
     * ScriptIntrinsicBlur accepts radii above 0 and up to 25, so this is the strongest blur it
     * allows.
     */
    private static final float MAX_BLUR_RADIUS = 25f;
    /**
     * In transformBackgroundImage the scale is 1 - percent * 100 / 50000, that is 1 - percent /
     * 500, so scrolling the full 100 % shrinks the background to 0.8.
     */
    private static final int SCROLL_MULTIPLIER = 50 * 1000;

    /**
     * These fields are package-private because the generated binder in the same package assigns
     * them directly.
     */
    @Bind(R.id.container) FrameLayout container;

    @Bind(R.id.profileBackgroundImageBlured) ScalableImageView profileBackgroundImageBlured;
    @Bind(R.id.profileBackgroundImage) ScalableImageView profileBackgroundImage;

    @Bind(R.id.rewardContainer) FrameLayout rewardContainer;
    @Bind(R.id.profileImage) CircleImageView profileImage;
    @Bind(R.id.avatarProgress) ProgressBar avatarProgress;
    @Bind(R.id.reward) TextView reward;
    @Bind(R.id.currency) TextView currency;

    @Bind(R.id.scrollView) OverScrollView scrollView;
    @Bind(R.id.scrollContainer) LinearLayout scrollContainer;

    @Bind(R.id.progressBar) StripedProgressBar progressBar;
    @Bind(R.id.profileInfo) View profileInfoBtn;
    @Bind(R.id.profileCompletion) TextView profileCompletion;

    @Bind(R.id.withdrawCashBtn) View withdrawCashBtn;
    @Bind(R.id.balanceHint) TextView balanceHint;
    @BindString(R.string.balance_hint) String balance_hint;
    @Bind(R.id.cashSum) TextView cashSum;

    @Bind(R.id.leaderboardsBtn) View leaderboardsBtn;
    @Bind(R.id.position) TextView position;

    @Bind(R.id.friendsBtn) View friendsBtn;
    @Bind(R.id.friendsCount) TextView friendsCount;

    @Bind(R.id.groupsBtn) View groupsBtn;
    @Bind(R.id.groupsCount) TextView groupsCount;

    @Bind(R.id.accountBtn) View accountBtn;
    @Bind(R.id.faqBtn) View faqBtn;

    @Bind(R.id.margin) View margin;
    @Bind(R.id.info_layout) View infoLayout;

    /**
     * transparent backs emptyDrawable, the placeholder set on the avatar and blurred background
     * before each load.
     */
    @BindColor(android.R.color.transparent) int transparent;
    /**
     * The three dimensions feed the geometry in setUpViews: the container's top padding, the
     * spacer height and scrollTopPosition.
     */
    @BindDimen(R.dimen.progress_bar_top_margin) int progress_bar_top_margin;
    @BindDimen(R.dimen.profile_image_background_height) int profile_image_background_height;
    @BindDimen(R.dimen.striped_progress_bar_height) int striped_progress_bar_height;

    // Used for RenderScript.
    private RenderScript renderScript;

    /**
     * Shared placeholder set on the avatar and blurred background while a new avatar loads, so no
     * stale image stays visible.
     */
    private Drawable emptyDrawable;

    // Measures
    private int scrollTopPosition;

    /**
     * Only the most recent avatar load is kept; each setAvatar call overwrites it, and onPause
     * cancels it.
     */
    private SimpleTarget targetToCancel;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the inherited TAG that onEvent passes to Utils.logd.
        TAG = ProfileFragment.class.getSimpleName();
    }

    /**
     * Order matters here: ButterKnife.bind must run first because emptyDrawable reads the bound
     * transparent color and setUpViews uses the bound views and dimensions.
     */
    @Override public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        ButterKnife.bind(this, rootView);

        // A RenderScript context is created for each view hierarchy and destroyed in
        // onDestroyView, so blur works only between the two.
        renderScript = RenderScript.create(inflater.getContext());

        emptyDrawable = new ColorDrawable(transparent);

        setUpViews();

        // Measured heights are still zero before the first layout pass, so the margin is computed
        // in a one-shot layout listener that removes itself before measuring.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                calculateBottomMargin(rootView);
            }
        });

        return rootView;
    }

    /**
     * Sizes the filler view so the content is at least as tall as the root view. For example, a
     * root of 1920 px and an info layout of 1500 px give a 420 px margin; a taller info layout
     * gives none.
     */
    private void calculateBottomMargin(View containerView) {
        int marginHeight = Math.max(0, containerView.getMeasuredHeight() - infoLayout.getMeasuredHeight());
        // The layout params are changed in place, which has no effect until requestLayout
        // schedules a new pass.
        margin.getLayoutParams().height = marginHeight;
        margin.requestLayout();
    }

    @Override public void onResume() {
        super.onResume();

        // Refreshes on every resume without dismissing a dialog or running the app-version check;
        // only the event path does those.
        setDetails(false);
    }

    private void setUpViews() {
        setProgressBarColorForPreLollipop(avatarProgress, R.color.white);

        // Sets a padding to show the progress bar on top of white part of the screen
        container.setPadding(container.getPaddingLeft(), progress_bar_top_margin, container.getPaddingRight(), container.getPaddingBottom());

        // Measure container scroll top position (After removal of tab toolbar and adding margin top to scrollView).
        scrollTopPosition = profile_image_background_height - (progress_bar_top_margin - striped_progress_bar_height);

        // Adds a blank view in scroll view to make it bigger so user could scroll this content to the top of the screen.
        int height = progress_bar_top_margin + (profile_image_background_height - striped_progress_bar_height);

        // For example, with an 80 px top margin, a 300 px background and a 20 px bar, this spacer
        // is 80 + 280 = 360 px and scrollTopPosition is 300 - 60 = 240 px. That is the scroll
        // distance the handlers treat as 100 %. Insertion at index 0 puts the spacer above all
        // content.
        View topSpacer = new View(activity);
        topSpacer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        scrollContainer.addView(topSpacer, 0);

        // The blurred copy takes the same initial scale so both layers line up; setAvatar also
        // multiplies the screen width by this scale to size the image request.
        profileBackgroundImage.setInitialScale(1.5f);
        profileBackgroundImageBlured.setInitialScale(profileBackgroundImage.getInitialScale());

        // High white view for when user over scrolls top part of content; it isn't added to the layout.
        View bottomSpacer = new View(activity);
        bottomSpacer.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                progress_bar_top_margin + getStatusBarHeight() - getNavBarHeight()));

        // A normal scroll drives all three effects. An over-scroll pulled downward (positive
        // translation) only zooms the background, and one pushed upward (negative) only moves the
        // activity's elements. A zero translation does nothing.
        scrollView.setScrollListener(new OverScrollView.ScrollListener() {
            @Override public void onScroll(int scrollY) {
                Log.d("onScroll", "scrollY "+ scrollY);
                changeElementsInActivityWindow(scrollY, false);
                transformBackgroundImage(scrollY, false);
                animateInsetViews(scrollY);
            }

            @Override public void onOverScroll(float translationY) {
                if (translationY > 0) {
                    transformBackgroundImage(translationY, true);
                } else if (translationY < 0) {
                    changeElementsInActivityWindow(translationY, true);
                }
            }
        });
    }

    /**
     * Does nothing unless the host is a SectionsActivity. With scrollTopPosition 240, a scroll of
     * 120 sends 50 and a scroll of 480 is clamped to 100. An upward over-scroll of -60 gives 25
     * and sends 125, so values above 100 mean over-scroll.
     */
    private void changeElementsInActivityWindow(float scrollY, boolean isOverScroll) {
        if (activity instanceof SectionsActivity) {
            float scrollPercentage = 100 * (isOverScroll ? -scrollY : scrollY) / scrollTopPosition;

            // Don't move ui elements outside activity window.
            if (!isOverScroll && scrollPercentage > 100) scrollPercentage = 100;

            // Sends a command to activity through interface in order to proper change tab, toolbar and status bar states.
            ((SectionsActivity) activity).changeProfileUIElementsPositionsDependsOnScroll(isOverScroll ? 100 + scrollPercentage: scrollPercentage);
        }
    }

    /**
     * Scale and fade are both linear in the scroll percentage; only the sharp image's alpha
     * changes, and the blurred copy keeps its own. With scrollTopPosition 240, a scroll of 60 is
     * 25 %, giving scale 0.95 and alpha 0.5; at 120 (50 %) the alpha reaches 0. A downward
     * over-scroll of 120 gives -50 %, so the scale grows to 1.1.
     */
    private void transformBackgroundImage(float scrollY, boolean isOverScroll) {
        float scrollPercentage = 100 * (isOverScroll ? -scrollY : scrollY) / scrollTopPosition;

        // Zooms background image
        float scale = 1 - scrollPercentage * 100 / SCROLL_MULTIPLIER;
        profileBackgroundImage.setScale(scale);
        profileBackgroundImageBlured.setScale(scale);

        // Hides background image when user scroll to the top.
        if (!isOverScroll) {
            float alpha = 1 - (2 * scrollPercentage) / 100;
            profileBackgroundImage.setAlpha(alpha);
        }
    }

    /**
     * scrollY is an int, so 100f forces float division. The avatar starts fading at 10 % and fades
     * 7 times faster than the scroll: with scrollTopPosition 240, a scroll of 48 is 20 %, giving
     * alpha 1 - 70 / 100 = 0.3, and the avatar is gone at about 24.3 %.
     */
    private void animateInsetViews(int scrollY) {
        float scrollPercentage = 100f * scrollY / scrollTopPosition;

        int startAfterPercent = 10;
        int velocity = 7;

        // Hides avatar
        float alpha = 1 - ((scrollPercentage - startAfterPercent) * velocity) / 100;
        // Below 10 % the formula gives more than 1 (1.35 at 5 %), so it is held at 1; past the
        // fade it goes negative and is held at 0.
        if (alpha < 0) { alpha = 0; } // If user over scrolls
        else if (scrollPercentage < startAfterPercent && alpha != 1) alpha = 1;

        // The alpha is set only when it changes, so repeated scroll events at the same clamped
        // value cause no redraw.
        if (profileImage.getAlpha() != alpha) { profileImage.setAlpha(alpha); }

        // Hides and scales reward layout
        final float convertedScalePercent = 30 / 100f;
        // Maps the avatar alpha from 1 to 0 onto a reward scale from 1 to 0.7; at alpha 0.3 the
        // scale is 1 - (0.3 - 0.09) = 0.79.
        float scale = 1 - (convertedScalePercent - (alpha * convertedScalePercent));
        rewardContainer.setScaleX(scale);
        rewardContainer.setScaleY(scale);

        // Hides reward layout
        alpha = 2 - ((scrollPercentage - startAfterPercent) * velocity) / 100;
        if (alpha < 0) { alpha = 0; }
        else if (alpha > 1) { alpha = 1; }

        if (rewardContainer.getAlpha() != alpha) { rewardContainer.setAlpha(alpha); }
    }

    /**
     * Returns null for a null input; otherwise the result is a new bitmap of the input's size,
     * with ARGB_8888 used when the input reports no config. The input is left untouched. It needs
     * the RenderScript context created in onCreateView, and the radius must lie within the
     * intrinsic's range of above 0 and up to 25.
     */
    public Bitmap blur(Bitmap originalBitmap, float radius) {
        if (originalBitmap == null) {
            return null;
        }

        Bitmap outputBitmap = Bitmap.createBitmap(
                originalBitmap.getWidth(), originalBitmap.getHeight(),
                originalBitmap.getConfig() != null ? originalBitmap.getConfig() : Bitmap.Config.ARGB_8888);

        // The output allocation copies the input's type, so its size and element layout match the
        // input bitmap for the blur and for the copy into outputBitmap.
        Allocation mInAllocation = Allocation.createFromBitmap(renderScript, originalBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_GRAPHICS_TEXTURE | Allocation.USAGE_SCRIPT);
        Allocation mOutAllocation = Allocation.createTyped(renderScript, mInAllocation.getType(), Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_GRAPHICS_TEXTURE | Allocation.USAGE_SCRIPT);

        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        theIntrinsic.setInput(mInAllocation);
        theIntrinsic.setRadius(radius);
        theIntrinsic.forEach(mOutAllocation); // Perform the Renderscript
        mOutAllocation.copyTo(outputBitmap); // Copy the final bitmap created by the out Allocation to the outBitmap

        // Both allocations are released on every call, so repeated avatar loads do not accumulate
        // native buffers.
        mOutAllocation.destroy();
        mInAllocation.destroy();

        return outputBitmap;
    }

    /**
     * Zero saturation turns the view's color filter into a grayscale conversion when drawn; the
     * bitmap itself is not changed. Any exception is logged and ignored.
     */
    private void makeBlackAndWhite(ImageView imageview) {
        try {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);

            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            imageview.setColorFilter(filter);
        } catch (Exception e) {
            Log.d("ERROR", "makeBlackAndWhite error ignored");
        }
    }

    /**
     * dismissProgress is true only when called from onEvent; it both dismisses the dialog and
     * enables the minimum-version check. When getUser returns null, no view is changed.
     */
    private void setDetails(boolean dismissProgress) {
        if (dismissProgress) {
            dismissProgressDialog();
        }
        User user = getUser();
        if (user != null) {
            setAvatar(user);

            reward.setText(user.getRewardValue());
            currency.setText(user.getCurrencyString());

            progressBar.applyDataFrom(user);

            String completion = user.getProfileComplete() + "%";
            profileCompletion.setText(completion);

            balanceHint.setText(String.format(balance_hint, Utils.getFormattedCashValue(activity, user.getCashMinimum())));
            cashSum.setText(Utils.getFormattedCashValue(activity, user.getCashBalance()));

            position.setText(user.getLeaderboardPosition());
            groupsCount.setText(user.getCommunitiesCount());
            friendsCount.setText(user.getFriendCount());

            if (dismissProgress) {
                // if minimum required app version is greater than installed app version
                // then show AppUpdateActivity
                String minAppVersion = user.getMinAppVersion();
                // versionCompare is treated as negative when the installed version is lower than
                // the minimum. If either string is empty, checking stays 0 and no update screen is
                // shown.
                String appVersionNumber = ((OnePulseApp) getActivity().getApplication()).getVersionNumber();
                int checking = 0;
                if (!TextUtils.isEmpty(minAppVersion) && !TextUtils.isEmpty(appVersionNumber)) {
                    checking = BaseActivity.versionCompare(appVersionNumber, minAppVersion);
                }
                if (checking < 0) {
                    // need upgrade
                    Intent intent = new Intent(getActivity(), AppUpdateActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Shows the spinner and blanks the avatar and blurred layer before loading. The requested size
     * is the screen width times the initial scale, for example 1080 * 1.5 = 1620 px. Without an
     * avatar URL, the default photo is shown and the blurred layer stays transparent.
     */
    private void setAvatar(User user) {
        avatarProgress.setVisibility(View.VISIBLE);

        profileBackgroundImageBlured.setImageDrawable(emptyDrawable);
        profileImage.setImageDrawable(emptyDrawable);
        Avatar avatar = user.getAvatar();
        if (avatar != null && !TextUtils.isEmpty(avatar.getUrl())) {
            int imageSize = Math.round(Utils.getScreenWidth(activity) * profileBackgroundImage.getInitialScale());

            targetToCancel = ImageUtils.loadToBitmap(activity, avatar.getUrl(imageSize), new ImageUtils.LoadingBitmapListener() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (bitmap != null) {
                        // The blur is given a mutable copy, while the original bitmap goes to the
                        // sharp background and the avatar.
                        profileBackgroundImageBlured.setImageBitmap(blur(bitmap.copy(bitmap.getConfig(), true), MAX_BLUR_RADIUS));
                        makeBlackAndWhite(profileBackgroundImageBlured);

                        profileBackgroundImage.setImageBitmap(bitmap);
                        profileImage.setImageBitmap(bitmap);

                        // After unbind the bound fields are null, so a callback arriving late
                        // checks avatarProgress before hiding it.
                        if (avatarProgress != null) {
                            avatarProgress.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                // On failure only the spinner is hidden; the avatar and blurred layer keep the
                // transparent placeholder.
                @Override public void onFail() {
                    if (avatarProgress != null) {
                        avatarProgress.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } else {
            avatarProgress.setVisibility(View.INVISIBLE);
            profileImage.setImageResource(R.drawable.profile_photo);
        }
    }

    @OnClick(R.id.profileInfo) public void showProfileInfo() {
        startActivity(ProfileInformationActivity.createIntent(activity));
    }

    /**
     * Proceeds when no feature info exists or airtime or PayPal is enabled, and does nothing if
     * there is no user. A user with neither a PayPal email nor a primary mobile, or any user on
     * the "algeria" flavor, goes to CashWithdrawActivity. Otherwise a PayPal-eligible user goes to
     * account choice for USD, or to the exchange-rate screen for other currencies. Everyone else
     * gets the error dialog.
     */
    @OnClick(R.id.withdrawCashBtn) public void withdrawCash() {
        if (getFeature() == null || ( getFeature().isShowAirtime() || getFeature().isShowPayPal() )) {
            User user = getUser();
            if (user != null) {
                if (TextUtils.isEmpty(user.getPayPalEmail()) && TextUtils.isEmpty(user.getPrimaryMobile())) {
                    startActivity(CashWithdrawActivity.createIntent(activity));
                } else {
                    if (BuildConfig.FLAVOR.equals("algeria")) {
                        startActivity(CashWithdrawActivity.createIntent(activity));
                    } else if (user.canWithdrawByPayPal()) {
                        if (TextUtils.equals(user.getCurrencyCode(), "USD")) {
                            startActivity(CashWithdrawalChooseAccountActivity.createIntent(activity));
                        } else {
                            startActivity(CashWithdrawalExchangeRateActivity.createIntent(activity));
                        }
                    } else {
                        DialogHelper.createDialog(R.string.withdraw_cash, R.string.cash_withdraw_error, activity).show();
                    }
                }
            }

        } else {
            DialogHelper.createDialog(R.string.withdraw_cash, R.string.cash_withdraw_error, activity).show();
        }
    }

    @OnClick(R.id.leaderboardsBtn) public void showLeaderboards() {
        startActivity(RatingActivity.createIntentForLeaderBoards(activity));
    }

    @OnClick(R.id.friendsBtn) public void showFriends() {
        startActivity(RatingActivity.createIntentForFriends(activity));
    }

    @OnClick(R.id.groupsBtn) public void showGroups() {
        startActivity(GroupsActivity.createIntent(activity));
    }

    @OnClick(R.id.accountBtn) public void openAccount() {
        startActivity(AccountActivity.createIntent(activity));
    }

    /**
     * The region's base URL is checked for "uk" before "dz", so a URL containing both gets the
     * first page. A missing region or base URL keeps the default. OnLinkClickedEvent is posted
     * after the view intent is started.
     */
    @OnClick(R.id.faqBtn) public void openFAQs() {
        // set default first
        String faqUrl = "https://cms.polls.example/index.php?p=faq_mobile_us";
        Region region = PreferencesHelper.restoreRegion();
        if (region != null && region.getBaseUrl() != null) {
            if (region.getBaseUrl().contains("uk")) {
                faqUrl = "https://cms.polls.example/index.php?p=mobile-faq";
            } else if (region.getBaseUrl().contains("dz")) {
                faqUrl = "https://cms.polls.example/index.php?p=faqs-dz";
            }
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(faqUrl)));
        EventBus.getDefault().post(new OnLinkClickedEvent());
    }

    @OnClick(R.id.progressBar) public void openLPInfo() {
        startActivity(LPInfoActivity.createIntent(activity));
    }

    /**
     * Clearing the Glide target cancels a pending avatar load, so its callback does not reach
     * views while the fragment is paused.
     */
    @Override public void onPause() {
        super.onPause();

        if (targetToCancel != null) {
            Glide.clear(targetToCancel);
        }
    }

    /**
     * The views are unbound before the RenderScript context is destroyed; both were created in
     * onCreateView, so they are released as a pair.
     */
    @Override public void onDestroyView() {
        super.onDestroyView();

        ButterKnife.unbind(this);

        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }

    @Override public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so UpdateUserDetailsEvent is delivered only
        // while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * With EventBus's default posting mode, the event arrives on the poster's thread, so the work
     * moves to the UI thread before touching views. Because registration ends in onStop,
     * getActivity is expected to be attached here.
     */
    @Subscribe public void onEvent(UpdateUserDetailsEvent event) {
        Utils.logd(TAG, "UpdateUserDetailsEvent");

        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                setDetails(true);
            }
        });
    }

    public static final int USAGE_ALLOCATION = 2;
}
