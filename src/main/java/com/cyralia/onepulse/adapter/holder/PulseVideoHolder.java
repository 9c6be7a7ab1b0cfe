/*
 * A parallax header item for a video pulse showing a YouTube thumbnail and a reward badge.
 * Pressing play opens the video full screen by its key and posts OnVideoPlayClickEvent carrying
 * the pulse's data token. The adapter can resize the content view through setContentSize.
 */
package com.cyralia.onepulse.adapter.holder;

import android.app.Activity;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.youtube.player.YouTubeThumbnailView;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.FullScreenVideoActivity;
import com.cyralia.onepulse.adapter.ParallaxRecyclerAdapter;
import com.cyralia.onepulse.adapter.PulseAdapter;
import com.cyralia.onepulse.events.OnVideoPlayClickEvent;
import com.cyralia.onepulse.view.RewardBadgeView;

import org.greenrobot.eventbus.EventBus;

public class PulseVideoHolder extends ParallaxRecyclerAdapter.HeaderHolder implements PulseAdapter.SizeChangeableI {
    @Bind(R.id.pulse_image)
    public YouTubeThumbnailView thumbnailView;
    @Bind(R.id.content)
    public View content;
    @Bind(R.id.pulse_header_badge)
    public RewardBadgeView badgeView;


    /**
     * Key passed to FullScreenVideoActivity to choose the video.
     */
    private String ytVideoKey;

    /**
     * Used to start the full-screen activity; dataToken is sent with the play event.
     */
    private Activity activity;
    private String dataToken;

    /**
     * Create a new instance of the holder.
     *
     * @param itemView         The item view
     * @param headerHeight     The header height
     */
    public PulseVideoHolder (View itemView, Activity activity, int headerHeight, String ytVideoKey, String dataToken) {
        super(itemView, headerHeight, false);
        ButterKnife.bind(this, itemView);
        this.ytVideoKey = ytVideoKey;
        this.activity = activity;
        this.dataToken = dataToken;
    }

    /**
     * The activity launch comes first and the bus event second; both happen on every non-debounced
     * click.
     */
    @OnClick(R.id.pulse_play_image)
    public void onPlayPressed (View v) {
        activity.startActivity(FullScreenVideoActivity.createIntent(activity.getApplicationContext(), ytVideoKey));

        EventBus.getDefault().post(new OnVideoPlayClickEvent(dataToken));
    }

    /**
     * Writes the height into content's existing layout params, so content must already have params
     * attached when this is called.
     */
    @Override
    public void setContentSize(int size) {
        content.getLayoutParams().height = size;
    }
}
