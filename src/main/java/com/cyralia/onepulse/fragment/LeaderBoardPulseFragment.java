/*
 * Shows one leader board, either earnings or experience, selected by the string resource id passed
 * as TYPE. When the view is created it sets up a list with an empty RatingAdapter and loads the
 * all-time board. Choosing an entry in the filter popup relabels the filter text and loads the
 * board again, from a start date computed from the current time. Each load clears the list,
 * cancels this board's pending requests and shows the progress bar; onResponse then fills the list
 * and hides the bar, while an OnResponseErrorEvent only hides the bar.
 */
package com.cyralia.onepulse.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.adapter.RatingAdapter;
import com.cyralia.onepulse.api.MyVolley;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.events.OnResponseErrorEvent;
import com.cyralia.onepulse.model.LeaderBoard;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.decorators.SimpleDividerItemDecoration;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Shows a leader board of the given type
 */
public class LeaderBoardPulseFragment extends BaseFragment implements Response.Listener<JSONObject>, PopupMenu.OnMenuItemClickListener {

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.progressBar)
    ProgressBar progressBar;
    @Bind(R.id.filterText)
    TextView filterText;
    /**
     * Bundle key for the board type, read with a default of 0 in both onCreate and init.
     */
    public static final String TYPE = "TYPE";

    /**
     * A string resource id, R.string.biggest_earners or R.string.most_xp, used only as a selector
     * in getData.
     */
    private int type;

    private PopupMenu popupMenu;

    public static LeaderBoardPulseFragment newInstance(int type) {
        LeaderBoardPulseFragment fragment = new LeaderBoardPulseFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One tag per board, so a board cancels only its own requests.
        TAG = LeaderBoardPulseFragment.class.getSimpleName() + getArguments().getInt(TYPE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_leader_board, container, false);

        ButterKnife.bind(this, v);
        init();

        return v;
    }

    private void init() {
        setProgressBarColorForPreLollipop(progressBar, R.color.purple);
        // Any other value, such as the default 0, matches no case in getData, so no request is
        // sent.
        type = getArguments().getInt(TYPE, 0);
        final LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(llm);
        // Starts with null items; getData and onResponse later replace them through setItems.
        recyclerView.setAdapter(new RatingAdapter(null, getUser(), type, false, getActivity()));
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(activity, R.color.create_input_inactive, true, false));

        // The first load matches the all-time entry of the filter menu.
        getData("FILTER_ALL_TIME");
    }

    private void getData(String filter) {
        // The previous results are cleared, and the last filter's request cancelled, so that rows
        // from the last filter are not shown while or after the new request runs.
        progressBar.setVisibility(View.VISIBLE);
        ((RatingAdapter) recyclerView.getAdapter()).setItems(null);
        MyVolley.getRequestQueue().cancelAll(TAG);

        switch (type) {
            case R.string.biggest_earners:
                OnePulseApi.getLeaderBoardsEarnings(TAG, getDateBasedOnFilter(filter), this, getDefaultErrorListener());
                break;
            case R.string.most_xp:
                OnePulseApi.getLeaderBoardsExperience(TAG, getDateBasedOnFilter(filter), this, getDefaultErrorListener());
                break;
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        Utils.logd(TAG, response.toString());
        ((RatingAdapter) recyclerView.getAdapter()).setItems(new LeaderBoard().parseList(response));
        progressBar.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.filterBtn)
    public void showFilterOptions(View view) {
        // The menu is built once, anchored to the first clicked view, and reused for later clicks.
        if (popupMenu == null) {
            popupMenu = new PopupMenu(activity, view);
            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.inflate(R.menu.filter_leaderboards_menu);
        }
        popupMenu.show();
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

    /**
     * Only the progress bar is hidden; the list stays as getData left it, which is empty.
     */
    @Subscribe
    public void onEvent(OnResponseErrorEvent event) {
        Utils.logd(TAG, "OnResponseErrorEvent");
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        // The label is set from the item title before the id is checked, so it shows the chosen
        // entry's text.
        filterText.setText(item.getTitle());

        switch (item.getItemId()) {
            case R.id.day:
                getData("FILTER_24_HOUR");
                break;
            case R.id.week:
                getData("FILTER_7_DAYS");
                break;
            case R.id.month:
                getData("FILTER_30_DAYS");
                break;
            case R.id.allTime:
                getData("FILTER_ALL_TIME");
                break;
            default:
                // Returning false tells the popup that the click was not handled here.
                return false;
        }

        return true;
    }

    private String getDateBasedOnFilter(String filter) {
        // Uses the device's default locale and time zone; the Z pattern adds a numeric offset such
        // as +0100.
        SimpleDateFormat desiredFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

        String formattedDate;

        switch (filter) {
            case "FILTER_24_HOUR":
                formattedDate = desiredFormat.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS));
                break;
            case "FILTER_7_DAYS":
                formattedDate = desiredFormat.format(new Date(System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS));
                break;
            case "FILTER_30_DAYS":
                // DAY_IN_MILLIS is a long, so 86,400,000 × 30 = 2,592,000,000 ms is computed in
                // long arithmetic; that value would not fit in an int, whose maximum is
                // 2,147,483,647.
                formattedDate = desiredFormat.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS*30));
                break;
            case "FILTER_ALL_TIME":
            default:
                // no lower date bound
                formattedDate = null;
        }

        // The null for all time and unknown filters is passed unchanged to the OnePulseApi call as
        // the date.
        return formattedDate;
    }


}
