/*
 * Displays the options carried by an OpenOptionEvent and lets the host read back the choices.
 * onCreateView binds the view and reads the event and an optional update-mode flag from the
 * arguments. It installs a vertical list with dividers, backed by an OptionsRecyclerAdapter built
 * from the event's demographics. In update mode it also adds the account menu. The getters at the
 * end query that adapter.
 */
package com.cyralia.onepulse.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.OptionsRecyclerAdapter;
import com.cyralia.onepulse.events.OpenOptionEvent;
import com.cyralia.onepulse.model.Option;
import com.cyralia.onepulse.view.decorators.SimpleDividerItemDecoration;

import java.util.ArrayList;

public class OptionsFragment extends BaseFragment {

    /**
     * Argument key for the update-mode flag. The one-argument newInstance omits it, and
     * onCreateView reads a missing flag as false.
     */
    private static final String IS_UPDATE_MODE = "IS_UPDATE_MODE";
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;

    private boolean isUpdateMode;

    public static OptionsFragment newInstance(OpenOptionEvent options) {
        OptionsFragment fragment = new OptionsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("options", options);
        fragment.setArguments(bundle);

        return fragment;
    }

    public static OptionsFragment newInstance(OpenOptionEvent options, boolean isUpdateMode) {
        OptionsFragment fragment = new OptionsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("options", options);
        bundle.putBoolean(IS_UPDATE_MODE, isUpdateMode);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_options, container, false);
        ButterKnife.bind(this, v);

        // Expects arguments set by newInstance; without them getArguments() returns null here.
        OpenOptionEvent event = getArguments().getParcelable("options");
        isUpdateMode = getArguments().getBoolean(IS_UPDATE_MODE, false);

        // Menu callbacks are requested only in update mode.
        setHasOptionsMenu(isUpdateMode);

        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayout.VERTICAL);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(activity, true, false));
        recyclerView.setAdapter(new OptionsRecyclerAdapter(recyclerView, event.getDemographics()));

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);

        if (isUpdateMode) {
            inflater.inflate(R.menu.account_menu, menu);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ButterKnife.unbind(this);
    }

    /**
     * Valid only between onCreateView and onDestroyView, while recyclerView is bound and holds the
     * OptionsRecyclerAdapter; the two getters below share this rule.
     */
    public Option getSelectedOption() {
        return ((OptionsRecyclerAdapter) recyclerView.getAdapter()).getSelectedOption();
    }

    public ArrayList<Option> getSelectedOptions() {
        return ((OptionsRecyclerAdapter) recyclerView.getAdapter()).getItems();
    }

    /**
     * Decides by comparing the adapter's title text with the pulse_language string resource.
     */
    public boolean isLanguageUpdate() {
        return ((OptionsRecyclerAdapter) recyclerView.getAdapter()).getTitle().equals(getString(R.string.pulse_language));
    }

}
