/*
 * Hosts the main tabbed screen: a pager of feed, activity, optional groups and profile pages with
 * an icon tab bar, a collapsing app bar, and the user's name, avatar and progress bar. init wires
 * the pager and tabs and may resume answering a pulse from a data token, while onResume refreshes
 * the user data shown. Badge counts arrive as realtime messages on a background thread and are
 * applied on the UI thread. Changing the avatar runs a circular reveal, then a gallery or camera
 * flow with permission requests, and hands the image to ProfileImageService, whose result returns
 * as an event. Group joins come from deep links, barcode scans or codes passed to useBarcode.
 */
package com.cyralia.onepulse.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cyralia.onepulse.BuildConfig;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.SectionsPagerAdapter;
import com.cyralia.onepulse.api.MyVolley;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.behaviour.FeedBehaviour;
import com.cyralia.onepulse.events.CheckGroupsBarPreferences;
import com.cyralia.onepulse.events.OnBackPressedEvent;
import com.cyralia.onepulse.events.UpdateFeed;
import com.cyralia.onepulse.events.UpdateProfileImageEvent;
import com.cyralia.onepulse.events.UpdateUserDetailsEvent;
import com.cyralia.onepulse.listeners.ScanCodeListener;
import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.model.PulseFeedItem;
import com.cyralia.onepulse.model.Region;
import com.cyralia.onepulse.model.TabImage;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.network.ProfileImageService;
import com.cyralia.onepulse.other.PermissionUtil;
import com.cyralia.onepulse.utils.CameraUtils;
import com.cyralia.onepulse.utils.ImageUtils;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.IconTabLayout;
import com.cyralia.onepulse.view.LockableViewPager;
import com.cyralia.onepulse.view.MainAppBar;
import com.cyralia.onepulse.view.StripedProgressBar;

import de.hdodenhof.circleimageview.CircleImageView;

import io.ably.lib.types.Message;
import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class SectionsActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
		ScanCodeListener {

	/**
	 * Intent extra key for the page index to open; init reads it once and defaults to 0.
	 */
	private static final String START_PAGE_POSITION = "START_PAGE_POSITION";
	/**
	 * Request codes for startActivityForResult and requestPermissions; onActivityResult and
	 * onRequestPermissionsResult route on them, so each must stay distinct.
	 */
	public static final int REQUEST_TAKE_PHOTO = 5;
	public static final int REQUEST_GALLERY = 4;
	private static final int RC_BARCODE_CAPTURE = 9001;
	private static final int REQUEST_CAMERA = 6;
	private static final int REQUEST_READ_EXTERNAL = 7;

	/**
	 * Set when a gallery or camera pick starts. The onResume that follows the return skips
	 * askForUser, then clears the flag.
	 */
	private boolean isAvatarUpdating;

	@Bind(R.id.mainLayout)
	View mainLayout;
	@Bind(R.id.appbar)
	MainAppBar appbar;
	@Bind(R.id.container)
	LockableViewPager mViewPager;
	@Bind(R.id.toolbar)
	Toolbar toolbar;

	@Bind(R.id.tabLayout)
	IconTabLayout tabLayout;

	@BindDimen(R.dimen.user_profile_image_size)
	int user_profile_image_size;

	@Bind(R.id.progressBar)
	StripedProgressBar progressBar;

	@Bind(R.id.cameraBtn)
	View cameraBtn;

	@Bind(R.id.userName)
	TextView userName;
	@Bind(R.id.userImage)
	CircleImageView userImage;
	/**
	 * Last scale applied to the avatar, reapplied after a new image loads so the scroll-driven
	 * size persists.
	 */
	private float avatarScale;

	@Bind(R.id.updateAvatarView)
	View updateAvatarView;
	@Bind(R.id.cancelCameraBtn)
	View cancelCameraBtn;
	/**
	 * Circular reveal started by onCameraClick; onCancelCameraBtn reverses it, so it must be set
	 * before cancel runs.
	 */
	private SupportAnimator animator;
	/**
	 * True when no feature config exists or the config enables groups; this adds a page and moves
	 * the profile page from index 2 to 3.
	 */
	private boolean isShowGroups;
	/**
	 * True only between init and the first onResume, letting that first resume show the cached
	 * user instead of requesting it.
	 */
	private boolean skipGettingUser;
	@Bind(R.id.textAvatarPrivacyPolicy)
	TextView textAvatarPrivacyPolicy;
	/**
	 * Scroll behaviour taken from the pager's layout params in init, kept so it can be reattached
	 * after the pager drops it on pages other than 0.
	 */
	private FeedBehaviour behaviour;
	/**
	 * Armed by the first back press and cleared 2000 ms later by a posted runnable.
	 */
	private boolean doubleBackToExitPressedOnce;

	/**
	 * NEW_TASK plus CLEAR_TASK removes the existing task, so this screen becomes its only
	 * activity.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, SectionsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return intent;
	}

	/**
	 * The data_token extra makes init enrol in that pulse and open it once the screen is built.
	 */
	public static Intent createIntent(Context context, String data_token) {
		Intent intent = new Intent(context, SectionsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("data_token", data_token);
		return intent;
	}

	/**
	 * Builds on the no-extra variant, so the task is cleared here too.
	 */
	public static Intent createIntent(Context context, int start_page_position) {
		Intent intent = createIntent(context);
		intent.putExtra(START_PAGE_POSITION, start_page_position);
		return intent;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = SectionsActivity.class.getSimpleName();
		setContentView(R.layout.activity_sections);
		// Views must be bound before init reads them. The deep link check runs last, so its join
		// result switches pages on a pager that is already set up.
		ButterKnife.bind(this);
		init();
		checkDeepLinkData();
	}

	private void checkDeepLinkData() {
		// The stored code is cleared before the request, so a deep link is tried only once even if
		// the join fails; a failure is ignored silently.
		final String group_code = PreferencesHelper.getDeepLinkData();
		if (group_code != null) {
			PreferencesHelper.clearDeepLinkData();

			OnePulseApi.joinGroup(TAG, group_code, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// A successful join sets the activity badge to 1 and animates to page 1.
					tabLayout.setUnViewedActivitiesCount(1);
					mViewPager.setCurrentItem(1, true);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

				}
			});
		}
	}

	public void showAppBar(boolean show) {
		if (behaviour != null) {
			behaviour.showAppBar(show);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean handled = false;
		switch (id) {
			case android.R.id.home:
				// With groups on, Up on the groups tab (index 2) becomes an OnBackPressedEvent for
				// subscribers; anywhere else it falls through to the default handling.
				if (isShowGroups && tabLayout.getCurrentPosition() == 2) {
					EventBus.getDefault().post(new OnBackPressedEvent());
					handled = true;
					break;
				}
				// intentional fall through
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	private void init() {
		isShowGroups = getFeature() == null || getFeature().isShowGroups();
		skipGettingUser = true;

		setSupportActionBar(toolbar);

		appbar.setProgressBar(progressBar);
		// Assumes the pager's layout params are CoordinatorLayout params carrying a FeedBehaviour;
		// the cast fails otherwise.
		behaviour = (FeedBehaviour) ((CoordinatorLayout.LayoutParams) mViewPager.getLayoutParams()).getBehavior();

		// Create the adapter that will return a fragment for each of the
		// primary sections of the activity.
		final SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(this, isShowGroups, getFragmentManager());

		mViewPager.setScrollingEnabled(false);

		// Set up the ViewPager with the sections adapter.
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// An offscreen limit equal to the page count keeps every page's fragment alive while
		// switching tabs.
		mViewPager.setOffscreenPageLimit(mSectionsPagerAdapter.getCount());
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Pending requests tagged "user" are dropped on every page change, before the new
				// page may start another.
				MyVolley.getRequestQueue().cancelAll("user");
				if (tabLayout.getCurrentPosition() == 0) {
					showAppBar(true);
				}
				progressBar.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
				setTitleForActionBar(mSectionsPagerAdapter.getPageTitle(position).toString());
				((CoordinatorLayout.LayoutParams) mViewPager.getLayoutParams()).setBehavior(position == 0? behaviour : null);
				// The profile page is index 3 with groups and 2 without, and its extra views show
				// only there.
				showExtraProfileViews(isShowGroups ? position == 3 : position == 2);
				// Only the groups page may keep a back button; every other page hides it.
				if (isShowGroups && position == 2) {
					EventBus.getDefault().post(new CheckGroupsBarPreferences());
				} else {
					showBackButton(false);

				}
				// Opening a page clears its badge and posts UpdateFeed with the page index, but
				// only when the badge was above 0. For example, with groups on, opening index 3
				// with 2 unread messages zeroes the count and posts UpdateFeed(3).
				if (position == 0) {
					if (tabLayout.getUnViewedPulsesCount() > 0) {
						tabLayout.setUnViewedPulsesCount(0);
						EventBus.getDefault().post(new UpdateFeed(0));
					}
				} else if (position == 1) {
					if (tabLayout.getUnViewedActivitiesCount() > 0) {
						tabLayout.setUnViewedActivitiesCount(0);
						EventBus.getDefault().post(new UpdateFeed(1));
					}
				} else if ((isShowGroups && position == 3) || (!isShowGroups && position == 2)) {
					if (tabLayout.getUnreadMessagesCount() > 0) {
						tabLayout.setUnreadMessagesCount(0);
						EventBus.getDefault().post(new UpdateFeed(isShowGroups ? 3 : 2));
					}

					// Only a signed-in non-guest user is refetched on the profile page.
					if (getCurrentUser() != null && !getCurrentUser().isGuest()) {
						askForUser();
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});



		tabLayout.setupWithViewPager(mViewPager);

		// Tab icons come from getImagesForTabs, which builds 3 or 4 entries according to
		// isShowGroups.
		tabLayout.setIconsForTabs(R.layout.item_section_tab_view, R.id.image, getImagesForTabs());
		if (getCurrentUser() != null) {
			// The activity badge starts from the notification count cached on the current user;
			// realtime messages update it afterwards.
			tabLayout.setUnViewedActivitiesCount(getCurrentUser().getNotificationCount());
		}

		//If there is a data_token, continue pulse answering after activity has done creating.
		if (getIntent() != null && getIntent().hasExtra("data_token")) {
			final String data_token = getIntent().getStringExtra("data_token");


			// The dialog shown here is dismissed in continuePulseAnswering, which runs whether or
			// not the pulse details load; an enrol failure goes to the default error listener
			// instead.
			showProgressDialog();
			OnePulseApi.enrolPulse(TAG, data_token, new Response.Listener<PulseEnrol>() {
				@Override
				public void onResponse(final PulseEnrol pulseEnrol) {
					//Get Pulse
					OnePulseApi.getPulse(TAG, data_token, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							PulseFeedItem pulseFeedItem = new PulseFeedItem().parse(response.optJSONObject("pulse"));
							continuePulseAnswering(pulseFeedItem, pulseEnrol);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Without pulse details the enrolment still opens, just without an
							// attached feed item or title.
							continuePulseAnswering(null, pulseEnrol);
						}
					});

				}
			}, getDefaultErrorListener());
		}

		// A missing START_PAGE_POSITION means page 0.
		mViewPager.setCurrentItem(getIntent().getIntExtra(START_PAGE_POSITION, 0));
		// Selecting the page the pager is already on does not fire onPageSelected, so the title
		// for page 0 is set here directly.
		if (mViewPager.getCurrentItem() == 0) {
			setTitleForActionBar(mSectionsPagerAdapter.getPageTitle(0).toString());
		}
	}

	/**
	 * enrol must carry a non-null pre-qualifying question list, since whether that list is empty
	 * decides if PulseActivity shows the pre-qualifying step.
	 */
	private void continuePulseAnswering(@Nullable PulseFeedItem pulseFeedItem, @NonNull PulseEnrol enrol) {

		dismissProgressDialog();
		if (pulseFeedItem != null) {
			enrol.setPulseFeedItem(pulseFeedItem);
			enrol.setPulseTitle(pulseFeedItem.getTitle());
		}

		PulseActivity.PulseIntentBuilder builder = new PulseActivity.PulseIntentBuilder();
		boolean showPrequalifying = !enrol.getPreQualifyingQuestions().isEmpty();
		builder.setEnrol(enrol)
				.setShowPrequalifying(showPrequalifying);
		Intent intent = builder.build(this);
		startActivity(intent);
	}

	private void showExtraProfileViews(boolean show) {
		// A missing user counts as a guest, so the camera button stays hidden for guests and when
		// nobody is signed in.
		boolean isGuest = true;
		if (getCurrentUser() != null) {
			isGuest = getCurrentUser().isGuest();
		}

		// Hidden views use INVISIBLE rather than GONE, so they keep their layout space.
		cameraBtn.setVisibility(show ? (!isGuest ? View.VISIBLE : View.INVISIBLE) : View.INVISIBLE);
		userName.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		userImage.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		// The privacy text is rebuilt on every call, whether the views are shown or hidden.
		setupTermsView(textAvatarPrivacyPolicy);
	}

	private void getAndSetUserAvatar(User user) {

		// The URL is requested at the bound pixel size of the profile image; an empty URL falls
		// back to the bundled placeholder.
		String image_url = user.getAvatar().getUrl(user_profile_image_size);
		if (!TextUtils.isEmpty(image_url)) {

			ImageUtils.loadImage(SectionsActivity.this, image_url, userImage, new ImageUtils.LoadingListener() {
				@Override
				public void onSuccess() {
					// Loading replaces the drawable, so the stored scale is applied again
					// afterwards; a failed load leaves the image and scale as they were.
					setAvatarScale(avatarScale);
				}

				@Override
				public void onFail() {

				}
			});
		} else {
			userImage.setImageResource(R.drawable.profile_photo);
			setAvatarScale(avatarScale);
		}
	}


	/**
	 * The order must match the pager: feed, activity, optional groups, profile. Each TabImage
	 * pairs the active icon with the normal one.
	 */
	private ArrayList<TabImage> getImagesForTabs() {
		ArrayList<TabImage> mTabImages = new ArrayList<>();
		mTabImages.add(new TabImage(R.drawable.icpulsesactive, R.drawable.icpulsesnormal));
		mTabImages.add(new TabImage(R.drawable.icactivityactive, R.drawable.icactivitynormal));
		if (isShowGroups) {
			mTabImages.add(new TabImage(R.drawable.ictvactive, R.drawable.ictvnormal));
		}
		mTabImages.add(new TabImage(R.drawable.icprofileactive, R.drawable.icprofilenormal));
		return mTabImages;
	}

	/**
	 * Maps the app bar's scroll percentage to the name's horizontal slide and the avatar's scale.
	 * A value of 0 or less does nothing, and above 110 the last applied values stay.
	 */
	public void changeProfileUIElementsPositionsDependsOnScroll(float percentage) {
		if (percentage > 0) {
			// Example with a size of 100 px: the maximum slide is 100 + 50 = 150, so percentage 80
			// gives (80 - 50) * 2 * 150 / 100 = 90 px, and any value up to 50 clamps to 0. Halving
			// uses integer division, so 101 gives 151.
			float max_avatar_translation_x = user_profile_image_size + user_profile_image_size / 2;
			float avatar_translation_value = (percentage - 50) * 2 * max_avatar_translation_x / 100;

			if (avatar_translation_value < 0) {
				avatar_translation_value = 0;
			}

			// This check comes after the computation but before any change, so beyond 110 neither
			// the name nor the avatar moves.
			if (percentage > 110) {
				return;
			}
			userName.setTranslationX(avatar_translation_value);
			// With a size of 100 px the scale rises from 0 at percentage 80 to 1 at 90; 85 gives 5
			// / 10 * 100 / 100 = 0.5. Results are clamped to the range 0 to 1.
			float avatarScaleValue = (percentage - 80) / 10 * user_profile_image_size / 100;
			if (avatarScaleValue > 1) {
				avatarScaleValue = 1;
			} else if (avatarScaleValue < 0) {
				avatarScaleValue = 0;
			}
			setAvatarScale(avatarScaleValue);
		}
	}

	private void setAvatarScale(float avatarScaleValue) {
		// Does nothing once unbind has nulled the view, and in that case avatarScale keeps its
		// earlier value.
		if (userImage != null) {
			userImage.setScaleX(avatarScaleValue);
			userImage.setScaleY(avatarScaleValue);
			avatarScale = avatarScaleValue;
		}
	}

	private void setUserData() {
		User user = getCurrentUser();
		if (user != null) {
			userName.setText(user.getDisplayName(this));
			userName.setSelected(true);
			getAndSetUserAvatar(user);
			progressBar.applyDataFrom(user);
			// Experience points are compared as a string: "0" gives the collapsed progress bar,
			// and any other value gives the default state with the app bar hidden.
			if (user.getExpPoints().equals("0")) {
				appbar.setCollapsedProgressBarState();
			} else {
				appbar.setDefaultProgressBarState();
				showAppBar(false);
			}
			if (behaviour != null) {
				behaviour.updateFirstListItem();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Compares the locale currently in the base context's resources with the user's locale
		// from Utils; only a mismatch reaches the reapply branch.
		Configuration config = getBaseContext().getResources().getConfiguration();
		if (!config.locale.equals(Utils.getUserLocale(getCurrentUser()))) {
			logd("Somethings wrong with locale. Applying user's locale");
			// The condition is always false, so the locale is never reapplied here.
			if (!BuildConfig.FLAVOR.equals("algeria")) {
				applyLocale();
				recreate();
			}
		} else {
			logd("Locale is correct. Continue");
		}

		// Re-read on every resume so the tab bar follows feature changes.
		isShowGroups = getFeature() == null || getFeature().isShowGroups();
		tabLayout.setShowGroups(isShowGroups);

		Log.d(TAG, "onResume: is updating avatar = " + isAvatarUpdating);
		// The first resume after init shows the cached user; later resumes fetch fresh data unless
		// an avatar pick is under way. isAvatarUpdating is cleared either way.
		if (skipGettingUser) {
			skipGettingUser = false;
			setUserData();
		} else if (!isAvatarUpdating) {
			askForUser();
		}
		isAvatarUpdating = false;
	}

	@Subscribe
	public void onEvent(UpdateUserDetailsEvent event) {
		logd(TAG, "UpdateUserDetailsEvent " + event);
		// EventBus delivers this event on the posting thread by default, so the view work is moved
		// to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
				setUserData();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Asks the application to disconnect Ably when this screen is destroyed.
		super.onDestroy();
		((OnePulseApp) getApplication()).disconnectAbly();
	}

	/**
	 * Runs on an EventBus background thread. Parsing happens there, and only the tab updates move
	 * to the UI thread. The data must parse as a JSON object, and message names other than the two
	 * handled below are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onMessage(Message message) {
		Utils.logd("Ably", "message.toString() " + message.toString());

		final JsonObject data = (JsonObject) new JsonParser().parse(message.data.toString());
		switch (message.name) {
			case "pulse_received":
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Away from the feed tab the badge shows the received count; on the feed
						// tab a positive count clears the badge and reloads the feed instead. For
						// example, a count of 3 while on tab 1 sets the pulses badge to 3.
						int pulseCount = data.getAsJsonPrimitive("pulse_count").getAsInt();
						if (tabLayout.getCurrentPosition() != 0) {
							tabLayout.setUnViewedPulsesCount(pulseCount);
						} else {
							if (pulseCount > 0) {
								tabLayout.setUnViewedPulsesCount(0);
								EventBus.getDefault().post(new UpdateFeed(0));
							}
						}
					}
				});
				break;
			case "notification_received":
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Notifications follow the same rule, checked against the activity tab at
						// index 1.
						int notificationCount = data.getAsJsonPrimitive("notification_count").getAsInt();
						if (tabLayout.getCurrentPosition() != 1) {
							tabLayout.setUnViewedActivitiesCount(notificationCount);
						} else {
							if (notificationCount > 0) {
								tabLayout.setUnViewedActivitiesCount(0);
								EventBus.getDefault().post(new UpdateFeed(1));
							}
						}

					}
				});
				break;
		}
	}

	@OnClick(R.id.progressBar)
	public void openLPInfo() {
		startActivity(LPInfoActivity.createIntent(this));
	}

	private void setupTermsView(TextView textView) {
		// Fills the profile_pic_privacy_policy format with the privacy_policy word, then colours
		// the text from the word's first occurrence to the end.
		String allText = getString(R.string.profile_pic_privacy_policy);
		String wordToSpan = getString(R.string.privacy_policy);
		allText = String.format(allText, wordToSpan);

		Spannable spannableText = new SpannableString(allText);
		spannableText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.aquamarine)),
				allText.indexOf(wordToSpan), allText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		textView.setText(spannableText);
	}

	@OnClick(R.id.textAvatarPrivacyPolicy)
	public void privacyPolicy() {
		String termUrl = "https://www.app.example/privacy";
		// A region saved in preferences overrides the default link when it has a privacy URL.
		Region region = PreferencesHelper.restoreRegion();
		if (region != null && region.getPrivacyPolicyUrl() != null) {
			termUrl = region.getPrivacyPolicyUrl();
		}
		Utils.openLink(this, termUrl);
	}

	@OnClick(R.id.cameraBtn)
	public void onCameraClick(View view) {
		// The button stays disabled until the reverse reveal ends, so the reveal cannot start
		// twice.
		cameraBtn.findViewById(R.id.cameraBtn).setEnabled(false);
		// The reveal grows from the button's centre to the farthest corner of updateAvatarView.
		// Example: a centre of (100, 50) in a 400×300 view gives dx = 300, dy = 250 and a radius
		// of about 390.5.
		int cx = (view.getLeft() + view.getRight()) / 2;
		int cy = (view.getTop() + view.getBottom()) / 2;

		int dx = Math.max(cx, updateAvatarView.getWidth() - cx);
		int dy = Math.max(cy, updateAvatarView.getHeight() - cy);

		float finalRadius = (float) Math.hypot(dx, dy);

		updateAvatarView.setVisibility(View.VISIBLE);
		animator = ViewAnimationUtils.createCircularReveal(updateAvatarView, cx, cy, 0, finalRadius);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.setDuration(650);
		if (animator.isStarted()) {
			animator.cancel();
		}
		animator.start();
	}

	@OnClick(R.id.cancelCameraBtn)
	public void onCancelCameraBtn(View view) {
		// Relies on the animator from onCameraClick. When the reversed animation ends, it
		// re-enables the camera button and hides the panel.
		SupportAnimator reverseAnimator = animator.reverse();
		reverseAnimator.addListener(new SupportAnimator.SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd() {
				super.onAnimationEnd();
				cameraBtn.findViewById(R.id.cameraBtn).setEnabled(true);
				updateAvatarView.setVisibility(View.INVISIBLE);
			}
		});
		if (reverseAnimator.isStarted()) {
			reverseAnimator.cancel();
		}
		reverseAnimator.start();
	}

	/**
	 * Upload Avatar from Library
	 */
	@OnClick(R.id.photoLibraryBtn)
	public void addAvatarFromLibrary(View view) {
		// Closes the avatar panel first, including when this runs again after a permission grant.
		onCancelCameraBtn(cancelCameraBtn);

		// Check whether the permission is already granted or not.
		int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

		if (permission != PackageManager.PERMISSION_GRANTED) {
			requestStoragePermission();

		} else {
			logd(TAG, "READ_EXTERNAL_STORAGE permission has already been granted.");

			// Pick an image, using the Storage Access Framework where available.
			Intent intent;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			} else {
				intent = new Intent(Intent.ACTION_GET_CONTENT);
			}
			intent.setType("image/*");
			// Filter to only show results that can be "opened", such as a
			// file (as opposed to a list of contacts or timezones).
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			// Set before leaving, so the resume on return does not reload the user.
			isAvatarUpdating = true;
			startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)),
					REQUEST_GALLERY);
		}
	}

	@OnClick(R.id.takePhotoBtn)
	public void takePhoto(View view) {
		onCancelCameraBtn(cancelCameraBtn);

		// Both camera and write-storage access are needed; if either is missing, both are
		// requested.
		if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED)
				|| (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED)) {
			// Permission to access the camera or storage is missing.
			requestCameraPermission();

		} else {
			logd(TAG, "CAMERA permission has already been granted. Displaying camera preview.");

			try {
				// getPhotoIntent can throw IOException, whose message appears in a long toast; if
				// no app can handle the intent, a short toast is shown instead.
				Intent intent = CameraUtils.getPhotoIntent(this);
				if (intent.resolveActivity(getPackageManager()) != null) {
					logd(TAG, "Starting camera app");

					isAvatarUpdating = true;
					startActivityForResult(intent, REQUEST_TAKE_PHOTO);
				} else {
					Toast.makeText(this, R.string.you_dont_have_camera_app, Toast.LENGTH_SHORT).show();
				}
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}


		}
	}

	/**
	 * Requests camera and write storage together under REQUEST_CAMERA; the answer arrives in
	 * onRequestPermissionsResult.
	 */
	private void requestCameraPermission() {
		logd(TAG, "CAMERA permission has NOT been granted. Requesting permission.");

		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
				== PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
					Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA);

		} else {

			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
					Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA);
		}
	}

	/**
	 * Requests read storage under REQUEST_READ_EXTERNAL; the answer arrives in
	 * onRequestPermissionsResult.
	 */
	private void requestStoragePermission() {
		logd(TAG, "Read external storage permission has NOT been granted. Requesting permission.");

		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
					REQUEST_READ_EXTERNAL);

		} else {

			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
					REQUEST_READ_EXTERNAL);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {

		// On a grant, the interrupted action is retried from the start; on a refusal, a short
		// snackbar appears on mainLayout. Other request codes go to the base class.
		if (requestCode == REQUEST_CAMERA) {
			logd(TAG, "Received response for Camera permission request.");

			// Check if all requested permissions have been granted
			if (PermissionUtil.verifyPermissions(grantResults)) {
				// Camera and storage permissions granted, take the photo again
				takePhoto(cameraBtn);

			} else {
				logd(TAG, "Contacts permissions were NOT granted.");
				Snackbar.make(mainLayout, R.string.permissions_not_granted,
						Snackbar.LENGTH_SHORT)
						.show();
			}

		} else if (requestCode == REQUEST_READ_EXTERNAL) {
			// The retry passes a null view, which addAvatarFromLibrary never reads.
			logd(TAG, "Received response for Read external permission request.");

			// Check if the only required permission has been granted
			if (PermissionUtil.verifyPermissions(grantResults)) {
				// Storage permission granted, pick the image again
				addAvatarFromLibrary(null);

			} else {
				logd(TAG, "Contacts permissions were NOT granted.");
				Snackbar.make(mainLayout, R.string.permissions_not_granted,
						Snackbar.LENGTH_SHORT)
						.show();
			}

		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		logd("onActivityResult");
		// A scanned code joins its group the same way as useBarcode; a result without a Barcode
		// extra is ignored.
		if (requestCode == RC_BARCODE_CAPTURE) {
			// The barcode scanner reports success with result code 0
			if (resultCode == 0) {
				if (data != null && data.hasExtra("Barcode")) {
					String raw_code = data.getStringExtra("Barcode");

					OnePulseApi.joinGroup(TAG, raw_code, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							tabLayout.setUnViewedActivitiesCount(1);
							mViewPager.setCurrentItem(1, true);
						}
					}, defaultErrorListener);

				}
			}
		} else if (requestCode == REQUEST_GALLERY) {
			if (resultCode == RESULT_OK) {
				// Set again because onActivityResult runs before onResume, so the resume that
				// follows does not reload the user while the upload starts.
				isAvatarUpdating = true;
				showProgressDialog();
				Uri currentPhotoUri = null;
				if (data != null) {
					currentPhotoUri = data.getData();
				}

				// A result with no data or no URI closes the dialog and shows gallery_error.
				if (currentPhotoUri == null) {
					dismissProgressDialog();
					Toast.makeText(SectionsActivity.this, R.string.gallery_error, Toast.LENGTH_SHORT).show();
				} else {
					CameraUtils.setFileUri(null);
					handleImage(currentPhotoUri);
				}
			}
		} else if (requestCode == REQUEST_TAKE_PHOTO) {
			if (resultCode == RESULT_OK) {
				isAvatarUpdating = true;
				showProgressDialog();
				// The photo URI is resolved from the result data together with the file URI
				// CameraUtils holds.
				Uri currentPhotoUri = CameraUtils.getBitmapUriFromCamera(this, data, CameraUtils.getFileUri());
				if (currentPhotoUri == null) {
					dismissProgressDialog();
					Toast.makeText(SectionsActivity.this, R.string.camera_error, Toast.LENGTH_SHORT).show();
				} else {
					handleImage(currentPhotoUri);
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The upload runs in ProfileImageService; its outcome returns as UpdateProfileImageEvent,
	 * which dismisses the dialog shown before this call.
	 */
	private void handleImage(Uri imageUri) {
		startService(ProfileImageService.createIntent(this, imageUri));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(UpdateProfileImageEvent event) {
		Utils.logd(TAG, "UpdateProfileImageEvent");
		dismissProgressDialog();
		// An error string takes precedence over an exception; with neither, the dialog is only
		// dismissed.
		if (!TextUtils.isEmpty(event.getError())) {
			Toast.makeText(SectionsActivity.this, event.getError(), Toast.LENGTH_SHORT).show();
		} else if (event.getException() != null) {
			getDefaultErrorListener().onErrorResponse(event.getException());
		}
	}

	@Override
	public void onBackPressed() {

		// Checks the feature directly instead of isShowGroups, with the same rule: a null feature
		// counts as groups shown.
		if ((tabLayout.getCurrentPosition() == 2) && (getFeature() == null || getFeature().isShowGroups())) {
			EventBus.getDefault().post(new OnBackPressedEvent());
		} else {
			doubleTapExit();
		}
	}

	/**
	 * Exits only on a second back press within 2000 ms. The Handler is created on the UI thread,
	 * so the reset also runs there.
	 */
	public void doubleTapExit() {

		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
		} else {
			this.doubleBackToExitPressedOnce = true;
			Toast.makeText(this, R.string.exit_hint, Toast.LENGTH_SHORT).show();

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);
		}
	}

	@Override
	public void startScanningCode() {
		// The scan result returns to onActivityResult under RC_BARCODE_CAPTURE.
		startActivityForResult(BarcodeCaptureActivity.createIntent(this, true, false), RC_BARCODE_CAPTURE);
	}

	@Override
	public void useBarcode(String raw_code) {
		// On success the activity badge is set to 1 and the pager moves to the activity tab;
		// failures go to the default error listener.
		OnePulseApi.joinGroup(TAG, raw_code, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				tabLayout.setUnViewedActivitiesCount(1);
				mViewPager.setCurrentItem(1, true);
			}
		}, defaultErrorListener);
	}
}
