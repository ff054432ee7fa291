package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's player (no registry here serves it). It plays
 * nothing: it keeps the id of the video it was told to load.
 */
public class YouTubePlayer {
    public String videoId;

    public enum PlayerStyle {DEFAULT, MINIMAL, CHROMELESS}

    /** Something that can initialise a player (the player view or fragment). */
    public interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    public void loadVideo(String videoId) {
        this.videoId = videoId;
    }

    public void setPlayerStyle(PlayerStyle style) {
    }

    public void setFullscreen(boolean fullscreen) {
    }

    public void setShowFullscreenButton(boolean show) {
    }
}
