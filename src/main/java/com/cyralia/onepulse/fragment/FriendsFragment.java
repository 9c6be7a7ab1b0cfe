/*
 * Shows the user's friends in a vertical list. onCreateView binds the views, init sets up the
 * recycler with an empty adapter, and getFriends requests the list from OnePulseApi. A parsed,
 * non-empty result is handed to the adapter. Failed requests go to the inherited default error
 * listener.
 */
package com.cyralia.onepulse.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.FriendsAdapter;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.model.Friend;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.decorators.SimpleDividerItemDecoration;

import java.util.ArrayList;

import org.json.JSONObject;

public class FriendsFragment extends BaseFragment {

    @Bind(R.id.progressBar) ProgressBar progressBar;

    @Bind(R.id.recyclerView) RecyclerView recyclerView;

    public static FriendsFragment newInstance() {
        return new FriendsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // TAG labels the friends request and its log output.
        TAG = FriendsFragment.class.getSimpleName();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends, container, false);
        ButterKnife.bind(this, view);

        // init must run before getFriends so the adapter exists when the response is applied. Each
        // newly created view sends a fresh request.
        init();
        getFriends();

        return view;
    }

    private void init() {
        setProgressBarColorForPreLollipop(progressBar, R.color.purple);

        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(llm);
        // Starts with a null list and is filled later through setFriends.
        recyclerView.setAdapter(new FriendsAdapter(null));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(activity, R.color.create_input_inactive, true, false));
    }

    private void getFriends() {
        OnePulseApi.getFriends(
                TAG,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Utils.logd(TAG, response.toString());

                        // The bar is hidden on every successful response, including one that
                        // parses to an empty or null list.
                        progressBar.setVisibility(View.INVISIBLE);

                        ArrayList<Friend> friends = new Friend().parseList(response);

                        // A null or empty parse leaves the adapter's initial contents in place.
                        if (friends != null && !friends.isEmpty())
                            ((FriendsAdapter) recyclerView.getAdapter()).setFriends(friends);
                    }
                },
                getDefaultErrorListener()
        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears both bound fields through the binder's unbind.
        ButterKnife.unbind(this);
    }

}
