// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (not served).
package com.google.android.youtube.player;

/** Why initialisation failed. The stand-in's initialisation always succeeds, so it has no values. */
public enum YouTubeInitializationResult {
}
