// Stand-in for the YouTube Android Player API's YouTubeThumbnailLoader (not served).
package com.google.android.youtube.player;

/** Loads a video's thumbnail into its YouTubeThumbnailView and reports when it shows. */
public interface YouTubeThumbnailLoader {

    /** Why a thumbnail failed. The stand-in's placeholder never fails, so it has no values. */
    enum ErrorReason {
    }

    interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason reason);
    }

    void setVideo(String videoId);

    void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener);

    void release();
}
