/*
 * Shows the groups feed as a vertical list with pull to refresh. Each new view creates a
 * RenderScript, sets up the list and requests the groups from OnePulseApi. A response is parsed
 * into GroupsData and cached in TempStorage, and if the view still exists it is shown through a
 * new GroupsAdapter. onResume shows the cached data again, and an UpdateGroupsDataEvent received
 * while the fragment is started updates the current adapter. onDestroyView waits for the adapter
 * and then destroys the RenderScript.
 */
package com.cyralia.onepulse.fragment;

import android.os.Bundle;
import android.renderscript.RenderScript;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.GroupsAdapter;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.events.OnResponseErrorEvent;
import com.cyralia.onepulse.events.UpdateGroupsDataEvent;
import com.cyralia.onepulse.model.GroupsData;
import com.cyralia.onepulse.other.TempStorage;
import com.cyralia.onepulse.utils.LLManagerWithoutAnimation;
import com.cyralia.onepulse.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class GroupsMainFragment extends BaseFragment {

    @Bind(R.id.srPulseFeed)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.progressBar)
    ProgressBar progressBar;

    @BindDimen(R.dimen.progress_bar_top_margin)
    int progress_bar_top_margin;

    private GroupsAdapter adapter;
    /**
     * Created in onCreateView and destroyed in onDestroyView; each GroupsAdapter is built with the
     * instance current at that time.
     */
    private RenderScript renderScript;

    public static GroupsMainFragment newInstance() {
        return new GroupsMainFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = GroupsMainFragment.class.getSimpleName();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_groups_main, container, false);
        ButterKnife.bind(this, view);

        renderScript = RenderScript.create(inflater.getContext());
        setProgressBarColorForPreLollipop(progressBar, R.color.purple);
        setUpSwipeRefresh();
        setUpRecyclerView();

        // The refresh spinner is started here on the first load as well, not only after a pull.
        getGroups();

        return view;
    }

    private void setUpSwipeRefresh() {
        swipeRefreshLayout.setColorSchemeResources(R.color.purple);
        // The spinner sits below the progress bar's top margin plus 5 dp; the int cast truncates
        // the pixel value, so 12.7 px adds 12.
        swipeRefreshLayout.setProgressViewOffset(false, 0, progress_bar_top_margin + (int) Utils.dp2px(getResources(), 5.0F));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Utils.logd(TAG, "SwipeRefreshLayout.onRefresh");
                getGroups();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so cached data, including data from a request that finished while
        // the view was gone, is shown again through a new adapter.
        GroupsData groupsData = TempStorage.getGroupsData();
        if (groupsData != null) {
            showGroups(groupsData);
        }
    }

    private void setUpRecyclerView() {
        LLManagerWithoutAnimation llm = new LLManagerWithoutAnimation(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);
    }

    private void setUpAdapter(GroupsData data) {
        if (adapter != null)
            adapter.awaitIfNeeded();
        // Each call replaces the adapter, so the list is rebuilt from the given data rather than
        // updated in place.
        adapter = new GroupsAdapter(data, renderScript);
        recyclerView.setAdapter(adapter);
    }

    private void getGroups() {
        // The check avoids restarting the spinner when a pull gesture has already turned it on.
        if (!swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(true);

        OnePulseApi.getGroups(TAG, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Utils.logd(TAG, response.toString());
                // The response can arrive after onDestroyView has unbound the views, so each view
                // is checked for null before use.
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
                GroupsData groupsData = new GroupsData().parse(response);
                // The data is cached so that onResume can show it again without a new request,
                // also when the view was destroyed meanwhile and its views are unbound.
                TempStorage.setGroupsData(groupsData);
                if (recyclerView != null)
                    showGroups(groupsData);
            }
        }, getDefaultErrorListener());
    }

    private void showGroups(GroupsData groupsData) {
        setUpAdapter(groupsData);
        dismissProgressBar(progressBar);

        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnResponseErrorEvent event) {
        // Ends both loading indicators when an OnResponseErrorEvent arrives and leaves the list as
        // it was.
        dismissProgressBar(progressBar);

        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateGroupsDataEvent event) {
        GroupsData data = event.getData();
        if (data == null) return;

        // An existing adapter is updated in place; a new one is built only when none exists yet,
        // for example before the first response.
        if (adapter != null)
            adapter.setData(data);
        else
            setUpAdapter(data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);

        // The adapter's work in flight uses the RenderScript, so it is awaited first, as in
        // setUpAdapter. The next view and its updates get a new adapter.
        if (adapter != null)
            adapter.awaitIfNeeded();
        adapter = null;

        if (renderScript != null) {
            renderScript.destroy();
            // Nulled so that a later call never touches a destroyed instance; the next
            // onCreateView creates a new one.
            renderScript = null;
        }
    }
}
