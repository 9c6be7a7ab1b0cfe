/*
 * Runs the onboarding pager: three image pages, a title and a next/start button that change with
 * the page, and analytics events for swipes, skips, logins and page views. The page shown comes
 * from the ViewPager; previousPage and screenSkipped carry state between its callbacks. On the
 * last page, get-started fetches the region and then enrols a guest user. The activity opens
 * SectionsActivity from onUserDataUpdated. The region and user responses arrive off the UI thread,
 * so their UI work is posted back with runOnUiThread.
 */
package com.cyralia.onepulse.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.cyralia.onepulse.BuildConfig;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.model.Region;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.model.helper.RegionFactory;
import com.cyralia.onepulse.utils.Utils;

import java.io.IOException;

import me.relex.circleindicator.CircleIndicator;

import okhttp3.Call;

public class ExplanationActivity extends BaseActivity {

    /**
     * These four fields are filled by ButterKnife.bind in onCreate and must not be used before it
     * runs.
     */
    @Bind(R.id.title) TextView title;
    @Bind(R.id.viewPager) ViewPager viewPager;
    @Bind(R.id.indicator) CircleIndicator indicator;
    @Bind(R.id.skipBtnName) TextView skipBtnName;
    /**
     * Holds the page index last reported to onPageSelected, so a change from 0 to 1 or from 1 to 2
     * can be logged as a swipe.
     */
    private int previousPage;
    /**
     * Set by getStartedClicked just before it moves the pager, so the next onPageSelected treats
     * the change as a button advance, not a swipe.
     */
    private boolean screenSkipped;

    public static Intent createIntent(Context context) {
        return new Intent(context, ExplanationActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The crash-screen marker starts at the first page and is updated in onPageSelected as the
        // user moves between pages.
        setCurrentScreenEvent("INTRO_SCREEN_1_CRASH");
        TAG = ExplanationActivity.class.getSimpleName();
        setContentView(R.layout.activity_explanation);
        // Binding must come after setContentView and before init, because init uses viewPager,
        // indicator and title.
        ButterKnife.bind(this);
        init();
    }

    /**
     * Picks one of three image sets: a French set for the "algeria" flavor, a second set when the
     * saved region's base URL contains "uk", and a third otherwise. A missing region or an empty
     * URL falls to the last set. Every branch gives three images, so the pager always has three
     * pages.
     */
    private int[] getSplashDrawables() {
        int[] drawables;
        if(BuildConfig.FLAVOR.equals("algeria")) {
            drawables = new int[] { R.drawable.onboarding_first_screen_fr, R.drawable.onboarding_second_screen_fr, R.drawable.onboarding_third_screen_fr };
        } else {
            Region region = PreferencesHelper.restoreRegion();
            if (region != null && !TextUtils.isEmpty(region.getBaseUrl()) && region.getBaseUrl().contains("uk")) {
                drawables = new int[]{R.drawable.onboarding_first_screen, R.drawable.onboarding_second_screen, R.drawable.onboarding_third_screen_us};
            } else {
                drawables = new int[]{
                        R.drawable.onboarding_first_screen_us,
                        R.drawable.onboarding_second_screen,
                        R.drawable.onboarding_third_screen_us};
            }
        }
        return drawables;
    }

    private void init() {
        // titles is indexed by page position below, so the array needs at least as many entries as
        // there are images.
        String[] titles = getResources().getStringArray(R.array.splash_titles);

        viewPager.setAdapter(new ExplanationAdapter(getFragmentManager(), getSplashDrawables()));
        // The indicator is attached after the adapter is set, so it can read the page count.
        indicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                String crashScreen = "INTRO_SCREEN_1_CRASH";
                switch (position) {
                    case 0:
                        crashScreen = "INTRO_SCREEN_1_CRASH";
                        break;
                    case 1:
                        crashScreen = "INTRO_SCREEN_2_CRASH";
                        break;
                    case 2:
                        crashScreen = "INTRO_SCREEN_3_CRASH";
                        break;
                }
                setCurrentScreenEvent(crashScreen);
                title.setText(titles[position]);
                // With three pages, position 2 shows the start label and positions 0 and 1 show
                // next.
                skipBtnName.setText(position == viewPager.getAdapter().getCount() - 1 ?
                        R.string.start :
                        R.string.next);
                Bundle parameters = new Bundle();
                parameters.putString("tracking_id", PreferencesHelper.getTrackingId());
                String eventName = null;
                // Only forward moves from 0 to 1 and from 1 to 2 count as swipes. A change caused
                // by the get-started button skips the swipe event and resets the flag, so the next
                // change is checked normally. For example, swiping from page 0 to 1 logs
                // INTRO_SCREEN_1_SWIPE and then INTRO_SCREEN_2.
                if(!screenSkipped) {
                    if (previousPage == 0 && position == 1) {
                        eventName = "INTRO_SCREEN_1_SWIPE";
                    } else if (previousPage == 1 && position == 2) {
                        eventName = "INTRO_SCREEN_2_SWIPE";
                    }
                    if (eventName != null) {
                        AppEventsLogger.newLogger(ExplanationActivity.this).logEvent(eventName, parameters);
                    }
                } else {
                    screenSkipped = false;
                }
                // The page-view event is logged for every page change, whether it came from a
                // swipe or from a button.
                eventName = "INTRO_SCREEN_1";
                switch (position) {
                    case 0:
                        eventName = "INTRO_SCREEN_1";
                        break;
                    case 1:
                        eventName = "INTRO_SCREEN_2";
                        break;
                    case 2:
                        eventName = "INTRO_SCREEN_3";
                        break;
                }

                AppEventsLogger.newLogger(ExplanationActivity.this).logEvent(eventName, parameters);

                // This runs last so the swipe check above compares against the page the user just
                // left.
                previousPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // onPageSelected does not run for the first page shown, so its title is set here.
        title.setText(titles[0]);
    }

    /**
     * Logs a login event tagged with the current page, then opens the login screen. The pager
     * stays where it is.
     */
    @OnClick(R.id.onboarding_sign_in)
    public void signInClicked() {
        Bundle parameters = new Bundle();
        parameters.putString("tracking_id", PreferencesHelper.getTrackingId());
        String page = "INTRO_SCREEN_1_LOGIN";
        switch (viewPager.getCurrentItem()) {
            case 0:
                page = "INTRO_SCREEN_1_LOGIN";
                break;
            case 1:
                page = "INTRO_SCREEN_2_LOGIN";
                break;
            case 2:
                page = "INTRO_SCREEN_3_LOGIN";
                break;
        }
        AppEventsLogger.newLogger(ExplanationActivity.this).logEvent(page, parameters);

        startActivity(LoginActivity.createIntentWithUsingAppToken(this));
    }

    @OnClick(R.id.onboarding_get_started)
    public void getStartedClicked() {
        // This is set before setCurrentItem below, because setCurrentItem calls onPageSelected,
        // which reads the flag.
        screenSkipped = true;
        int currentPage = viewPager.getCurrentItem();

        Bundle parameters = new Bundle();
        parameters.putString("tracking_id", PreferencesHelper.getTrackingId());
        String page ="INTRO_SCREEN_1_SKIP";
        switch (currentPage) {
            case 0:
                page = "INTRO_SCREEN_1_SKIP";
                break;
            case 1:
                page = "INTRO_SCREEN_2_SKIP";
                break;
            case 2:
                page = "INTRO_SCREEN_3_SKIP";
                break;
        }
        AppEventsLogger.newLogger(ExplanationActivity.this).logEvent(page, parameters);
        // On the last page, for example index 2 of 3, the button starts region lookup and
        // enrolment. On any earlier page it only moves forward one page.
        if (currentPage == viewPager.getAdapter().getCount() - 1) { // on last page (skip)
            // The dialog shown here is dismissed either in onUserDataUpdated or in the failure
            // paths of callbackGetRegion.
            showProgressDialog();
            app().onePulseApiClient().getRegion(TAG, callbackGetRegion);
        } else { // on any other page
            viewPager.setCurrentItem(currentPage + 1);
        }
    }

    /**
     * Creates one ExplanationFragment per image. Only the fragment at the last index gets
     * showRegister set to true.
     */
    private class ExplanationAdapter extends FragmentPagerAdapter {

        int[] images;
        int size;

        public ExplanationAdapter(FragmentManager fm, int[] images) {
            super(fm);
            this.size = images.length;
            this.images = images;
        }

        @Override
        public Fragment getItem(int position) {
            return ExplanationFragment.newInstance(images[position], position == size - 1);
        }

        @Override
        public int getCount() {
            return size;
        }
    }

    /**
     * Stores the returned user on the application and passes it to updateUserData.
     */
    private final Response.Listener<User> createResponseListener = new Response.Listener<User>() {
        @Override
        public void onResponse(User response) {
            logd("Create response: " + response.getUserJSON());

            ((OnePulseApp) getApplication()).setUser(response);
            updateUserData(response);
        }
    };

    private final Response.Listener<User> enrolResponseListener = new Response.Listener<User>() {
        @Override
        public void onResponse(User response) {
            logd("User response: " + response.getUserJSON());
            OnePulseApi.createUser(TAG, createResponseListener, getDefaultErrorListener());
        }
    };

    /**
     * Ends onboarding: it applies the locale, dismisses the progress dialog, opens
     * SectionsActivity and closes this screen.
     */
    @Override
    protected void onUserDataUpdated(User user) {
        applyLocale();
        dismissProgressDialog();
        startActivity(SectionsActivity.createIntent(this));
        customFinish();
    }

    /**
     * Handles the region request from getStartedClicked. OkHttp calls these methods off the main
     * thread, which is why all dialog and API work is posted with runOnUiThread.
     */
    okhttp3.Callback callbackGetRegion = new okhttp3.Callback() {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    showErrorDialog(getString(R.string.region_service_failed));
                }
            });
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull final okhttp3.Response response) throws IOException {
            try {
                // Any failure in this block is caught below, including a missing body or a parse
                // error, and ends with the error dialog and no enrolment.
                Region region = RegionFactory.create(response.body().string());
                String url = region.getBaseUrl();
                app().setRegion(region);
                PreferencesHelper.saveBaseUrl(url);

                // The API base URL is switched to the region's URL before the guest enrolment is
                // posted, so that request goes to the region just received.
                OnePulseApi.setApiUrl(url);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            OnePulseApi.enrolGuestUser(TAG, createResponseListener, getDefaultErrorListener());
                    }
                });
            } catch(Throwable e) {
                e.printStackTrace();
                // The error is reported both to Crashlytics and through the API client's hook,
                // with the exception message in the text.
                String msg = String.format("ExplanationActivity getRegion response error:%s", e.getMessage());
                Crashlytics.logException(new Throwable(msg));
                app().onePulseApiClient().hook(msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        showErrorDialog(getString(R.string.region_service_failed));
                    }
                });
            }
        }
    };

    /**
     * Shows one onboarding image. On the page created with showRegister, it also shows the
     * register button and the terms text with the terms phrase highlighted.
     */
    public static class ExplanationFragment extends Fragment {
        private static final String IMAGE = "IMAGE";
        private static final String SHOW_REGISTER = "SHOW_REGISTER";

        @Bind(R.id.image) ImageView image;
        @Bind(R.id.welcome_register) View welcome_register;
        @Bind(R.id.terms_of_service) View terms_of_service;
        private Context context;

        /**
         * The image id and the register flag go in the arguments bundle, so onCreateView can read
         * them when the fragment's view is created.
         */
        public static ExplanationFragment newInstance(int resource, boolean showRegister) {
            ExplanationFragment fragment = new ExplanationFragment();
            Bundle args = new Bundle();
            args.putInt(IMAGE, resource);
            args.putBoolean(SHOW_REGISTER, showRegister);
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_explanation, container, false);
            ButterKnife.bind(this, v);
            // The context is kept for the click handlers. termsOfService casts it to BaseActivity,
            // so the fragment must be hosted by a BaseActivity.
            context = inflater.getContext();
            image.setImageResource(getArguments().getInt(IMAGE));
            // The register button and terms text are made visible only when the flag is set. On
            // other pages they keep the visibility set in fragment_explanation.
            if(getArguments().getBoolean(SHOW_REGISTER)) {
                welcome_register.setVisibility(View.VISIBLE);
                terms_of_service.setVisibility(View.VISIBLE);
                setupTermsView((TextView)terms_of_service);
            }
            return v;
        }

        @OnClick(R.id.welcome_register)
        public void toRegister() {
            Bundle parameters = new Bundle();
            parameters.putString("tracking_id", PreferencesHelper.getTrackingId());
            AppEventsLogger.newLogger(context).logEvent("INTRO_SCREEN_3_CREATE", parameters);
            startActivity(SelectUsernameActivity.createIntent(context));
        }

        /**
         * Opens the saved region's terms URL when there is one, and otherwise a fixed default URL.
         */
        @OnClick(R.id.terms_of_service)
        public void termsOfService() {
            String termsUrl = "https://www.survey-app.example/terms";
            Region region = PreferencesHelper.restoreRegion();
            if(region != null && region.getTerms() != null) {
                termsUrl = region.getTerms();
            }
            Utils.openLink((BaseActivity) context, termsUrl);
        }

        /**
         * Puts the terms phrase into the agreement sentence, then colours the text blue from the
         * first occurrence of the phrase to the end of the sentence.
         */
        private void setupTermsView(TextView textView) {
            String termsStr = getString(R.string.continuing_agree_terms_service);
            String subStr = getString(R.string.terms_of_service);
            termsStr = String.format(termsStr, subStr);
            Spannable WordtoSpan = new SpannableString(termsStr);
            WordtoSpan.setSpan(new ForegroundColorSpan(Color.BLUE), termsStr.indexOf(subStr), termsStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(WordtoSpan);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Unbinding here clears the view fields, because the fragment can outlive its view.
            ButterKnife.unbind(this);
        }
    }
}
