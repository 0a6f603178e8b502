package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube player API's player, which no registry here serves; the app only
 * declares a field of this type.
 */
public interface YouTubePlayer {
}
