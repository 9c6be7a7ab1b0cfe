/*
 * Shows the user's profile demographics and keeps the rows up to date. newInstance stores the list
 * in the arguments, and setupRecyclerView hands it to a ProfileInfoRecyclerAdapter in a vertical
 * list with dividers. Refreshes come from two paths: UpdateAccountInformation events received
 * while the fragment is started, and a pending-update flag in PreferencesHelper checked on resume.
 * Both paths can refresh the language row from getUser().
 */
package com.cyralia.onepulse.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.ProfileInfoRecyclerAdapter;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.events.UpdateAccountInformation;
import com.cyralia.onepulse.model.Demographics;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.decorators.SimpleDividerItemDecoration;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ProfileInfoFragment extends BaseFragment {

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;

    public static ProfileInfoFragment newInstance(ArrayList<Demographics> demographics) {
        ProfileInfoFragment profileInfoFragment = new ProfileInfoFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("demographics", demographics);

        profileInfoFragment.setArguments(bundle);

        return profileInfoFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_information_list, container, false);
        ButterKnife.bind(this, v);

        setupRecyclerView();

        return v;
    }

    private void setupRecyclerView() {
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayout.VERTICAL);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);
        // Reads the "demographics" argument, so the fragment must come from newInstance.
        recyclerView.setAdapter(new ProfileInfoRecyclerAdapter(activity, getArguments().getParcelableArrayList("demographics")));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(activity, true, false));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ButterKnife.unbind(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from onStart to onStop, so events arrive only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before refreshing, so one set flag causes one refresh of the
        // language row from the user's language values and selection.
        if (PreferencesHelper.isNeedToUpdateUser()) {
            PreferencesHelper.setNeedToUpdateUser(false);
            ((ProfileInfoRecyclerAdapter) recyclerView.getAdapter()).updateOption(getUser().getLanguage().getValues(),
                    getUser().getSelectedLanguage());
        }
    }

    @Subscribe
    public void onEvent(UpdateAccountInformation event) {
        Utils.logd(TAG, "UpdateAccountInformation");
        // Without updated demographics only the language row is refreshed from the user; otherwise
        // the event's list is passed to updateAll.
        if (event.getUpdatedDemographics() == null) {
            ((ProfileInfoRecyclerAdapter) recyclerView.getAdapter()).updateOption(getUser().getLanguage().getValues(),
                    getUser().getSelectedLanguage());
        } else {
            ((ProfileInfoRecyclerAdapter) recyclerView.getAdapter()).updateAll(event.getUpdatedDemographics());
        }
    }

}
