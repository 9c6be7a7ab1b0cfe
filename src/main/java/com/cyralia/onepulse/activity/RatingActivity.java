/*
 * Shows two tabs over a pager that cannot be swiped, in one of two modes chosen by the "UI" int
 * extra. Leaderboards mode gives two LeaderBoardPulseFragment pages. Friends mode gives a friends
 * list plus an agreement map when the feature allows it. init reads the mode, sets the toolbar and
 * tab titles and builds RatingPagerAdapter; tab clicks switch the pager page and swap the active
 * and inactive colors. In friends mode the options menu adds an action that opens
 * AddFriendActivity.
 */
package com.cyralia.onepulse.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.events.OpenListItemEvent;
import com.cyralia.onepulse.fragment.AgreementMapFragment;
import com.cyralia.onepulse.fragment.BaseFragment;
import com.cyralia.onepulse.fragment.FriendsFragment;
import com.cyralia.onepulse.fragment.LeaderBoardPulseFragment;
import com.cyralia.onepulse.model.Friend;
import com.cyralia.onepulse.view.LockableViewPager;

import org.greenrobot.eventbus.Subscribe;

public class RatingActivity extends BaseActivity {
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.buttonsBar)
    View buttonsBar;
    @Bind(R.id.firstPageTitle)
    TextView firstPage;
    @Bind(R.id.secondPageTitle)
    TextView secondPage;
    @Bind(R.id.viewPager)
    LockableViewPager viewPager;

    @BindColor(android.R.color.transparent)
    int transparent;
    @BindColor(R.color.white)
    int white;
    @BindColor(R.color.black)
    int black;
    @BindColor(R.color.empty_grey)
    int grey;

    /**
     * Values of the "UI" extra. Any other value falls into the leaderboards branch in init, and
     * any value other than FRIENDS does so in getItem.
     */
    private static final int LEADER_BOARDS = 0;
    private static final int FRIENDS = 1;

    /**
     * Read once in init from the extra and handed to the pager adapter.
     */
    int type;

    public static Intent createIntentForLeaderBoards(Context context) {
        Intent intent = createIntent(context);
        intent.putExtra("UI", LEADER_BOARDS);
        return intent;
    }

    public static Intent createIntentForFriends(Context context) {
        Intent intent = createIntent(context);
        intent.putExtra("UI", FRIENDS);
        return intent;
    }

    /**
     * No UI extra is set here, and every read defaults to LEADER_BOARDS, so this intent opens the
     * leaderboards.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, RatingActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
        ButterKnife.bind(this);

        init();
        showFirstPage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result;
        // A missing extra counts as LEADER_BOARDS, so only intents made for friends get
        // friends_menu.
        if (getIntent().getIntExtra("UI", LEADER_BOARDS) == FRIENDS) {
            getMenuInflater().inflate(R.menu.friends_menu, menu);
            result = true;
        } else
            result = super.onCreateOptionsMenu(menu);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.add:
                startActivity(AddFriendActivity.createIntent(this));
                break;
        }

        // Both handled cases still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        // A null feature counts as allowing the agreement map.
        boolean isShowAgreementMap = getFeature() == null || getFeature().isShowAgreementMap();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        type = getIntent().getIntExtra("UI", LEADER_BOARDS);
        int actionBarTitle;
        int firstPageTitle;
        int secondPageTitle;
        switch (type) {
            case FRIENDS:
                actionBarTitle = R.string.friends;
                firstPageTitle = R.string.all_friends;
                secondPageTitle = R.string.agreement_map;
                break;
            case LEADER_BOARDS:
            default:
                actionBarTitle = R.string.leaderboards;
                firstPageTitle = R.string.most_xp;
                secondPageTitle = R.string.biggest_earners;
        }

        setTitleForActionBar(getString(actionBarTitle));
        firstPage.setText(firstPageTitle);
        secondPage.setText(secondPageTitle);

        // With scrolling off, the page changes only through showFirstPage and showSecondPage.
        viewPager.setScrollingEnabled(false);
        viewPager.setAdapter(new RatingPagerAdapter(getFragmentManager(), type,isShowAgreementMap));
        // Friends mode without the map has a single page (getCount returns 1), so the tab bar is
        // hidden.
        if (type == FRIENDS && !isShowAgreementMap)
            buttonsBar.setVisibility(View.GONE);
    }


    @OnClick(R.id.firstPage)
    public void showFirstPage() {
        // The guard skips restyling and setCurrentItem when page 0 is already showing.
        if (viewPager.getCurrentItem() != 0) {
            setButtonInactive(secondPage);
            setButtonActive(firstPage);
            viewPager.setCurrentItem(0);
        }
    }

    @OnClick(R.id.secondPage)
    public void showSecondPage() {
        if (viewPager.getCurrentItem() != 1) {
            setButtonInactive(firstPage);
            setButtonActive(secondPage);
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Active tab: black text on white. setButtonInactive gives grey text on a transparent
     * background.
     */
    private void setButtonActive(TextView view) {
        view.setTextColor(black);
        view.setBackgroundColor(white);
    }

    private void setButtonInactive(TextView view) {
        view.setTextColor(grey);
        view.setBackgroundColor(transparent);
    }

    // Friend list item clicks are intentionally ignored here.
    @Subscribe
    public void onEvent(OpenListItemEvent<Friend> e) {
    }


    /**
     * Builds the pager pages for the mode, creating each fragment in getItem from its position.
     */
    private static class RatingPagerAdapter extends FragmentPagerAdapter {

        private int type;
        private boolean isShowAgreementMap;

        public RatingPagerAdapter(FragmentManager fm, int type,boolean isShowAgreementMap) {
            super(fm);
            this.type = type;
            this.isShowAgreementMap = isShowAgreementMap;
        }

        @Override
        public int getCount() {
            // && binds tighter than ||. Example: FRIENDS with the map gives 2, FRIENDS without it
            // gives 1, LEADER_BOARDS gives 2, and any other type gives 1.
            return type == FRIENDS && isShowAgreementMap || type == LEADER_BOARDS ? 2 : 1;
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;
            switch (type) {
                case FRIENDS:
                    switch (position) {
                        case 1:
                            // Reached only when getCount is 2, that is, in friends mode with the
                            // map allowed.
                            fragment = AgreementMapFragment.newInstance();
                            break;
                        case 0:
                        default:
                            fragment = FriendsFragment.newInstance();
                    }
                    break;
                case LEADER_BOARDS:
                default:
                    // Position 0 gets most_xp and any other position gets biggest_earners,
                    // matching the tab titles set in init.
                    fragment = LeaderBoardPulseFragment.newInstance(position == 0 ? R.string.most_xp : R.string.biggest_earners);
            }
            return fragment;
        }
    }

}
