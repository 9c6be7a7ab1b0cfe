/*
 * Feeds a fragment pager from a list that is stored as given, so removeItem also changes the
 * caller's list. getItem returns the fragment at a position, or null outside the list, and records
 * the lowest position requested in curMinItem. After removeItem, getItemPosition reports the
 * removed fragment as gone so the pager drops its page.
 */
package com.cyralia.onepulse.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.cyralia.onepulse.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PulseFragmentsAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "PulseFragmentsAdapter";
    private List<Fragment> fragments;
    private ArrayList<Fragment> itemsToRemove;

    private int curMinItem;

    public PulseFragmentsAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragments = fragmentList;
        // curMinItem starts at the list size, above any valid position, so the first in-range
        // getItem call lowers it.
        curMinItem = fragments.size();
        itemsToRemove = new ArrayList<>();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        if (position <= fragments.size() - 1 && position >= 0) {
            fragment = fragments.get(position);

            if (position < curMinItem) {
                curMinItem = position;
            }
        }
        return fragment;
    }

    public void removeItem(int index) {
        Utils.logd(TAG, "removeItem: " + index);
        // An index at or past the end is ignored, and nothing is redrawn.
        if (index < fragments.size()) {
            fragments.remove(index);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * A page keeps its place while its fragment is in the list; a removed one is gone, so the
     * pager takes it down.
     */
    @Override
    public int getItemPosition(Object object) {
        int position = fragments.indexOf(object);
        return position >= 0 ? position : POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
