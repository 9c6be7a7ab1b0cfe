/*
 * Shows the intro cover page of a pulse. newInstance stores the enrol object, onCreate reads it
 * back, and onCreateView gets its root view from the base class, then builds a PulseIntroHolder
 * header and a vertical list. The adapter receives the cover image URL, the reward settings and,
 * for video links, a video URL. While resumed, the fragment posts true on EventBus when a play
 * click carries that video URL. The RenderScript lives from onCreateView to onDestroyView.
 */
package com.cyralia.onepulse.fragment;

import android.os.Bundle;
import android.renderscript.RenderScript;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.PulseActivity;
import com.cyralia.onepulse.adapter.PulseAdapter;
import com.cyralia.onepulse.adapter.holder.PulseIntroHolder;
import com.cyralia.onepulse.events.OnVideoPlayClickEvent;
import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.pulse_recyclerview.DividerItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PulseIntroFragment extends BasePulseFragment implements PulseActivity.DetectHeader {

    public static final String PULSE_ENROL = "pulse_enrol";

    private RenderScript renderScript;

    /**
     * Only the enrol object is stored; with no "position" entry, onCreate's getInt returns 0.
     */
    public static PulseIntroFragment newInstance(PulseEnrol pulseEnrol) {
        PulseIntroFragment fragment = new PulseIntroFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(PULSE_ENROL, pulseEnrol);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stays 0 when the fragment is made by newInstance, and is used as the root view's tag.
     */
    private int pos;

    private PulseEnrol pulseEnrol;

    private PulseAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pos = getArguments().getInt("position");
            pulseEnrol = getArguments().getParcelable(PULSE_ENROL);
        }
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The root view comes from the base class; only the tagging is guarded by the null check.
        final View v = super.onCreateView(inflater, container, savedInstanceState);

        if (v != null) {
            v.setTag(pos);
        }

        showDummyContent(isShowDummyContent, true);

        TAG = "PulseCoverFragment";

        Log.d("NOTIFY_ERROR","PulseIntroFragment onCreateView ");

        String imageUrl = pulseEnrol.getPulseFeedItem().getImage();

        View cover = inflater.inflate(R.layout.holder_pulse_intro, container, false);
        PulseIntroHolder header = new PulseIntroHolder(cover, pulseEnrol);

        // Reset on each view creation. Only a "video" link sets it, while a "page" link shows the
        // link row instead.
        videoUrl = null;
        if (pulseEnrol.getPulseFeedItem().getLinkType().equals("video")) {

            videoUrl = pulseEnrol.getPulseFeedItem().getLinkUrl();
        } else if (pulseEnrol.getPulseFeedItem().getLinkType().equals("page")) {

            header.linkLayout.setVisibility(View.VISIBLE);

        }

        renderScript = RenderScript.create(inflater.getContext());

        // No question is given, so the header image URL set next is what hasHeaderUrl reports.
        adapter = new PulseAdapter(recyclerView, activity, null, videoUrl, renderScript);
        adapter.setHeaderUrl(imageUrl);
        adapter.setRewarded(pulseEnrol.getPulseFeedItem().isRewarded());
        // The reward value from the current user is set only when the item is rewarded.
        if (pulseEnrol.getPulseFeedItem().isRewarded()) {
            adapter.setRewardValue(getUser().getRewardValue());
        }
        adapter.setHeaderViewHolder(header);

        // Reuses PulseFragment's linear manager, whose vertical scrolling stays off until enabled.
        RecyclerView.LayoutManager layoutManager = new PulseFragment.CustomLinearLayoutManager(activity, recyclerView, LinearLayoutManager.VERTICAL, false);

        recyclerView.addItemDecoration(new DividerItemDecoration(activity));

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

    private String videoUrl;

    /**
     * Posts true, the same Boolean event that PulseFragment's answer listener posts, when the
     * clicked token equals videoUrl. When videoUrl is null, a non-null token never matches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPulseVideoClicked(OnVideoPlayClickEvent event) {
        Utils.logd(TAG, "onPulseVideoClicked. Video Url : " + videoUrl);
        if (event.getDataToken().equals(videoUrl)) {
            EventBus.getDefault().post(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulling the field means a repeated onDestroyView skips the destroy call.
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }

    @Override
    public boolean hasHeaderUrl() {
        // False before onCreateView has built the adapter.
        return adapter != null && adapter.hasHeaderUrl();
    }
}
