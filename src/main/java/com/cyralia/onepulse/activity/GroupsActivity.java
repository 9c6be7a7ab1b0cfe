/*
 * Shows the user's groups as a grid and opens a group's details on top of it. The data comes from
 * a cache in TempStorage or from an API request whose result fills that cache. Fragments are added
 * to one container with a back stack. Event-bus messages open detail views and pass data updates
 * to the grid. Back and up close the screen from the grid and otherwise return to it.
 */
package com.cyralia.onepulse.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.events.OpenListItemEvent;
import com.cyralia.onepulse.events.UpdateGroupsDataEvent;
import com.cyralia.onepulse.fragment.GroupDetailFragment;
import com.cyralia.onepulse.fragment.GroupsGridFragment;
import com.cyralia.onepulse.listeners.ScanCodeListener;
import com.cyralia.onepulse.model.Group;
import com.cyralia.onepulse.model.GroupsData;
import com.cyralia.onepulse.other.TempStorage;
import com.cyralia.onepulse.utils.Utils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class GroupsActivity extends BaseActivity implements ScanCodeListener {

    @Bind(R.id.progressBar) ProgressBar progressBar;
    @Bind(R.id.toolbar) Toolbar toolbar;
    /**
     * Set only by showGroups. It stays null until groups have been shown in this instance.
     */
    private GroupsGridFragment gridFragment;

    public static Intent createIntent(Context context) {
        return new Intent(context, GroupsActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);
        ButterKnife.bind(this);

        TAG = AccountActivity.class.getSimpleName();

        setSupportActionBar(toolbar);
        // Up navigation is routed through onOptionsItemSelected to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitleForActionBar(getString(R.string.groups));

        setProgressBarColorForPreLollipop(progressBar, R.color.progress_bar);
        // The progress bar starts visible. showGroups, the restored-fragment branch below, or
        // onErrorReceived hides it.
        progressBar.setVisibility(View.VISIBLE);

        // Cached data skips the request. onDestroy clears the cache, so a later launch fetches
        // again. Recreated with its fragments, the screen keeps the grid and any open detail.
        GroupsData groupsData = TempStorage.getGroupsData();
        if (getFragmentManager().findFragmentById(R.id.fragmentContainer) != null) {
            progressBar.setVisibility(View.GONE);
        } else if (groupsData != null) {
            showGroups(groupsData);
        } else {
            getGroups();
        }
    }

    @Override
    public void startScanningCode() {

    }

    @Override
    public void useBarcode(String barcode) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The home button follows the same rules as the back key, then the superclass
                // still gets the item.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fragments are added, not replaced, and each add goes on the back stack. The container's
     * current fragment is therefore the one added last, which onBackPressed relies on.
     */
    private void setFragment(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .add(R.id.fragmentContainer, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void showGroups(GroupsData groupsData) {
        // The null check covers a call after the views are no longer bound.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // Null data still produces a grid, with an empty list.
        if (groupsData == null) {
            gridFragment = GroupsGridFragment.newInstance(new ArrayList<Group>());
        } else {
            gridFragment = GroupsGridFragment.newInstance(groupsData.getMyGroups());
        }
        setFragment(gridFragment);
    }

    private void getGroups() {
        // On success the parsed data is cached before the grid is shown, so a later launch that
        // finds the cache can skip this request. Failures go to the default error listener and
        // then onErrorReceived.
        OnePulseApi.getGroups(TAG, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Utils.logd(TAG, response.toString());
                GroupsData groupsData = new GroupsData().parse(response);
                TempStorage.setGroupsData(groupsData);
                showGroups(new GroupsData().parse(response));
            }
        }, getDefaultErrorListener());
    }

    @Override
    protected void onErrorReceived() {
        // After the base error handling, the progress bar is hidden so it does not keep spinning
        // after a failed request.
        super.onErrorReceived();
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenListItemEvent event) {
        // The event's model must be a Group, or this cast throws. The title changes to the group's
        // name, and onBackPressed sets it back.
        Group group = (Group) event.getModel();
        setTitleForActionBar(group.getName());
        setFragment(GroupDetailFragment.newInstance(group, true));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateGroupsDataEvent event) {
        GroupsData groupsData = event.getData();
        // Updates are passed on only when they carry data and a grid exists in this instance.
        // Otherwise they are ignored.
        if (groupsData != null) {
            if (gridFragment != null) {
                gridFragment.onEvent(event);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // If the top fragment is the grid, the activity finishes instead of popping the grid's own
        // back-stack entry, which would leave an empty container. From a detail view it restores
        // the groups title and pops back to the grid.
        Fragment f = getFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (f != null && f instanceof GroupsGridFragment) {
            finish();
        } else {
            setTitleForActionBar(getString(R.string.groups));
            getFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the cache here makes the next launch request fresh groups.
        TempStorage.setGroupsData(null);
    }
}
