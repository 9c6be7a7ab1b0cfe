/*
 * Shows a paged activity feed: onCreateView fetches page 1, swipe-to-refresh refetches it, and the
 * scroll listener requests later pages. Each server response sets canLoadMore from its pagination
 * and is parsed off the main thread by ProcessActivitiesTask, whose result either replaces the
 * adapter or is appended to it. isInProcess and feedRequest together keep loads from overlapping;
 * they are cleared on parse completion, on pause and on a response error event. Bus events
 * received while the fragment is started also open pulse results, accept friend invites, send
 * feedback and trigger reloads.
 */
package com.cyralia.onepulse.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.renderscript.RenderScript;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.PulseResultsActivity;
import com.cyralia.onepulse.adapter.ActivityFeedAdapter;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.events.OnResponseErrorEvent;
import com.cyralia.onepulse.events.OpenPulseActivityEvent;
import com.cyralia.onepulse.events.SendFeedbackEvent;
import com.cyralia.onepulse.events.UpdateFeed;
import com.cyralia.onepulse.listeners.EndlessRecyclerOnScrollListener;
import com.cyralia.onepulse.model.ActivityModel;
import com.cyralia.onepulse.model.Pagination;
import com.cyralia.onepulse.model.PulseResult;
import com.cyralia.onepulse.utils.Utils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesFeedFragment extends BaseFragment  {

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.srActivityFeed)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * Sticky header decoration tied to the current adapter; it is replaced along with the adapter
     * on each full reload.
     */
    private StickyRecyclerHeadersDecoration headersDecor;
    /**
     * Non-null while a feed request is awaiting its response, which keeps the scroll listener from
     * asking for more pages.
     */
    private Request feedRequest;
    private ActivityFeedAdapter adapter;
    private RenderScript renderScript;
    private boolean shouldReloadFeed;
    private boolean isInProcess;
    /**
     * Starts true so scrolling can ask for page 2 before any pagination has been parsed.
     */
    private boolean canLoadMore = true;
    private ProcessActivitiesTask processActivitiesTask;

    @BindDimen(R.dimen.tab_bar_height)
    int tab_bar_height;
    @BindDimen(R.dimen.actionBarHeight)
    int actionBarHeight;

    public static ActivitiesFeedFragment newInstance() {
        return new ActivitiesFeedFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = ActivitiesFeedFragment.class.getSimpleName();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activity, container, false);
        // Created for each new view and passed to the adapter; destroyed in onDestroyView.
        renderScript = RenderScript.create(inflater.getContext());
        ButterKnife.bind(this, view);
        setProgressBarColorForPreLollipop(progressBar, R.color.purple);
        setUpRecyclerView();
        setUpSwipeRefresh();
        // Every new view starts by fetching the first page.
        getActivityFeed(1);
        return view;
    }

    private void setUpSwipeRefresh() {
        swipeRefreshLayout.setColorSchemeResources(R.color.purple);
        // Offsets the refresh spinner below the tab bar and action bar plus a 5dp gap, so it is
        // not hidden under them.
        swipeRefreshLayout.setProgressViewOffset(false, 0, tab_bar_height + actionBarHeight + (int) Utils.dp2px(getResources(), 5f));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Utils.logd(TAG, "SwipeRefreshLayout.onRefresh");
                getActivityFeed(1);
            }
        });
    }

    private void setUpRecyclerView() {
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(llm) {
            @Override
            public void onLoadMore(int page) {
                // Page 1 is loaded elsewhere; later pages are requested only when no request is
                // pending and the last response reported more pages.
                if (page > 1 && feedRequest == null && canLoadMore) {
                    getActivityFeed(page);
                }
            }
        });
    }

    private void setUpAdapter(List<ActivityModel> items) {
        if (recyclerView != null) {
            if (adapter != null) {
                // The outgoing adapter is given awaitIfNeeded before a new one replaces it.
                adapter.awaitIfNeeded();
            }
            adapter = new ActivityFeedAdapter(activity, items, recyclerView, renderScript);
            headersDecor = new StickyRecyclerHeadersDecoration(adapter);
            // Any full data change clears the sticky headers' cache so header views are rebuilt
            // from the new data.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    headersDecor.invalidateHeaders();
                }
            });
            recyclerView.setAdapter(adapter);
            // A new decoration is added on each setup, so the caller must remove the previous one
            // first or the decorations stack.
            recyclerView.addItemDecoration(headersDecor);
        }
    }

    private void getActivityFeed(final int page) {
        // Guard against overlapping loads; cleared in onPostExecute, on OnResponseErrorEvent or when
        // onPause cancels the parse.
        if (!isInProcess) {
            isInProcess = true;
            // Shows the swipe spinner only when the central progress bar is hidden and no refresh
            // is already showing, so the two indicators are not shown together here.
            if (progressBar.getVisibility() != View.VISIBLE
                    && !swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
            }
            Utils.logd(TAG, "getting activities. Page: " + page);
            // Keeping the request marks a load as pending for the scroll listener until the
            // response arrives.
            feedRequest = OnePulseApi.getActivityFeed(TAG, page, feedResponseListener, getDefaultErrorListener());
        }
    }

    private Response.Listener<JSONObject> feedResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            Log.d(TAG, response != null ? response.toString() : "null");
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // Clearing feedRequest lets the scroll listener request further pages again;
            // isInProcess stays set until the parse finishes.
            feedRequest = null;
            shouldReloadFeed = false;

            if (response != null) {
                Pagination pagination = new Pagination().parse(response.optJSONObject("pagination"));
                // More pages remain only while the current page is below the last; for example
                // current 3 of last 3 gives false, and a null parse result also gives false.
                canLoadMore = pagination != null && pagination.getCurrentPage() < pagination.getLastPage();

                // Without pagination the page defaults to 2, so the parsed items are appended to
                // an existing adapter instead of replacing it.
                processResponse(response, pagination != null ? pagination.getCurrentPage() : 2);
            }
        }
    };

    private void processResponse(JSONObject response, int page) {
        processActivitiesTask = null;
        // Each response gets a fresh task, since an AsyncTask can be executed only once.
        processActivitiesTask = new ProcessActivitiesTask(page);
        processActivitiesTask.execute(response);
    }

    private class ProcessActivitiesTask extends AsyncTask<JSONObject, Void, List<ActivityModel>> {

        private int page;

        public ProcessActivitiesTask(int page) {
            this.page = page;
        }

        @Override
        protected List<ActivityModel> doInBackground(JSONObject... response) {
            // Parsing runs on a background thread; the result is delivered to onPostExecute on the
            // main thread.
            return new ActivityModel().parseList(response[0]);
        }

        @Override
        protected void onPostExecute(List<ActivityModel> items) {
            super.onPostExecute(items);
            dismissProgressBar(progressBar);
            if (!isCancelled()) {
                // Page 1, or any result when no adapter exists yet, rebuilds the adapter; for
                // example page 3 with an adapter appends its items, and a null or empty page 3
                // changes nothing.
                if (page == 1 || adapter == null) {
                    if (recyclerView != null) {
                        // The old decoration is removed before setUpAdapter adds a new one,
                        // keeping a single header decoration on the list.
                        recyclerView.removeItemDecoration(headersDecor);
                    }
                    adapter = null;
                    headersDecor = null;
                    setUpAdapter(items);
                } else if (items != null && !items.isEmpty()) {
                    adapter.addItems(items);
                }
            }
            // Releases the load guard set in getActivityFeed.
            isInProcess = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a running parse is cancelled; a finished or pending task is left as is. A cancelled
        // task never reaches onPostExecute, so the load guard is released here.
        if (processActivitiesTask != null && processActivitiesTask.getStatus() == AsyncTask.Status.RUNNING) {
            processActivitiesTask.cancel(true);
            processActivitiesTask = null;
            isInProcess = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the view fields are null, which the null checks in the response and parse
        // callbacks rely on.
        ButterKnife.unbind(this);
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are delivered only between onStart and onStop, so nothing reaches the handlers
        // while the fragment is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onEvent(final OpenPulseActivityEvent event) {
        Utils.logd(TAG, "OpenPulseActivity");
        if (event != null) {
            // Dispatches on the model's meta type string; any other type does nothing.
            switch (event.getModel().getMeta().getType()) {
                case "pulse_result_message":
                    // Shows a dialog until the results arrive, then opens the results screen
                    // titled with the model's header text.
                    showProgressDialog();
                    OnePulseApi.requestPulseResults(TAG, event.getModel().getAction().getDataToken(),
                            new Response.Listener<List<PulseResult>>() {
                        @Override
                        public void onResponse(List<PulseResult> response) {
                            dismissProgressDialog();
                            startActivity(PulseResultsActivity.createIntent(activity,
                                    event.getModel().getHeader().getText(),
                                    (ArrayList<PulseResult>) response, false));
                        }
                    }, getDefaultErrorListener());
                    break;

                case "invite_received_message":
                    showProgressDialog();
                    // Accepts the invite by its data token and toasts the server's message when
                    // one is returned.
                    OnePulseApi.acceptFriend(TAG, event.getModel().getAction().getDataToken(),
                            new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Utils.logd(TAG, response.toString());
                            String message = response.optString("message");
                            if (!TextUtils.isEmpty(message)) {
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            }
                            dismissProgressDialog();
                        }
                    }, getDefaultErrorListener());
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SendFeedbackEvent event) {
        showProgressDialog();
        OnePulseApi.sendFeedback(TAG, event.getMessage(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Utils.logd(TAG, response.toString());
                dismissProgressDialog();
                try {
                    // The toast appears only for a status_code of 200; a missing or non-integer
                    // field throws JSONException, which skips the toast silently.
                    if (response.getInt("status_code") == 200) {
                        Toast.makeText(activity, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {

                }
            }
        }, getDefaultErrorListener());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateFeed event) {
        // Only position 1 triggers a reload of the first page; other positions are ignored.
        if (event.position == 1) {
            getActivityFeed(1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnResponseErrorEvent event) {
        // Any response error resets the load guard, the pending request and all indicators, so the
        // next refresh or scroll can start a load.
        isInProcess = false;
        feedRequest = null;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        dismissProgressBar(progressBar);
        dismissProgressDialog();
    }
}
