/*
 * Supplies the fragments and titles for the main pager's tabs: the pulse feed, the activity feed,
 * an optional groups tab, and last a profile or welcome tab. isShowGroups fixes the tab count and
 * which title and fragment each position gets. The last tab's fragment depends on the current user
 * held by the application.
 */
package com.cyralia.onepulse.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;

import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.fragment.ActivitiesFeedFragment;
import com.cyralia.onepulse.fragment.GroupsFragment;
import com.cyralia.onepulse.fragment.ProfileFragment;
import com.cyralia.onepulse.fragment.PulsesFeedFragment;
import com.cyralia.onepulse.fragment.WelcomeFragment;
import com.cyralia.onepulse.model.User;

/**
 * A viewpager adapter
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private Context appContext;
    private String[] titles;
    private boolean isShowGroups;
    private int fragmentPaddingTop;

    public SectionsPagerAdapter(Context owner, boolean isShowGroups, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.isShowGroups = isShowGroups;
        fragmentPaddingTop = owner.getResources().getDimensionPixelSize(R.dimen.progress_bar_top_margin);
        // The application context is kept because resolveFragment casts it to OnePulseApp to read
        // the current user.
        appContext = owner.getApplicationContext();
        titles = owner.getResources().getStringArray(R.array.main_titles);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = PulsesFeedFragment.newInstance();
                break;
            case 1:
                fragment = ActivitiesFeedFragment.newInstance();
                break;
            case 2:
                // Without groups, position 2 is the last tab and gets the profile or welcome
                // fragment; out-of-range positions fall back to the pulse feed.
                fragment = isShowGroups ? GroupsFragment.newInstance() : resolveFragment();
                break;
            case 3:
                fragment = resolveFragment();
                break;
            default:
                fragment = PulsesFeedFragment.newInstance();
        }
        return fragment;
    }

    private Fragment resolveFragment() {
        User user = ((OnePulseApp) appContext).getCurrentUser();
        // A signed-in non-guest user gets the profile, while no user or a guest gets the welcome
        // screen padded by the captured top margin.
        return user != null && !user.isGuest() ? ProfileFragment.newInstance()
                : WelcomeFragment.newInstance(fragmentPaddingTop);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return isShowGroups ? 4 : 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles holds four entries with groups at index 2; without groups that entry is skipped
        // by giving position 2 the title at index 3.
        return isShowGroups ? titles[position] : (position == 2 ? titles[3] : titles[position]);
    }
}
