// Stand-in for the YouTube Android Player API's YouTubeThumbnailView (not served; the YouTube service can't be had).
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows a video's thumbnail. Without the YouTube service the thumbnail is a
 * plain placeholder; it is loaded, and the listener told, on a later pass of the main loop, as the
 * service would answer.
 */
public class YouTubeThumbnailView extends ImageView {

    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }

    public YouTubeThumbnailView(Context context) {
        super(context);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initialize(String developerKey, OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new Loader());
    }

    private class Loader implements YouTubeThumbnailLoader, Runnable {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private OnThumbnailLoadedListener listener;
        private String videoId;

        @Override
        public void setVideo(String videoId) {
            this.videoId = videoId;
            handler.post(this);
        }

        @Override
        public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
            this.listener = listener;
        }

        @Override
        public void release() {
            listener = null;
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            setImageDrawable(new ColorDrawable(Color.DKGRAY));
            if (listener != null) {
                listener.onThumbnailLoaded(YouTubeThumbnailView.this, videoId);
            }
        }
    }
}
