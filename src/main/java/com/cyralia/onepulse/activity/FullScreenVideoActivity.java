/*
 * Loads the video whose key arrives in the intent extra into a YouTube thumbnail view that fills
 * the window. The loader handed over at initialization is kept so onDestroy can release it.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.cyralia.onepulse.R;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

/**
 * Shows a YouTube video full screen; Back returns to the pulse.
 */
public class FullScreenVideoActivity extends BaseActivity {

    private static final String VIDEO_KEY = "yt_video_key";
    private YouTubeThumbnailLoader loader;

    public static Intent createIntent(Context context, String ytVideoKey) {
        return new Intent(context, FullScreenVideoActivity.class).putExtra(VIDEO_KEY, ytVideoKey);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YouTubeThumbnailView videoView = new YouTubeThumbnailView(this);
        setContentView(videoView);
        videoView.initialize(getString(R.string.youtube_app_key), new YouTubeThumbnailView.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader videoLoader) {
                // The loader is kept for onDestroy; the field stays null until initialization
                // succeeds.
                loader = videoLoader;
                loader.setVideo(getIntent().getStringExtra(VIDEO_KEY));
            }

            @Override
            public void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result) {
                // Without an initialized view there is nothing to show, so the screen closes.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The loader is null if initialization failed or had not finished when the screen closed.
        if (loader != null) {
            loader.release();
        }
        super.onDestroy();
    }
}
