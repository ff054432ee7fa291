/*
 * Shows a demo video in an embedded YouTube player. onCreateView inflates the layout and starts
 * initializing its player view with this fragment as the listener. Once initialization succeeds,
 * the player loads the demo URL taken from the application settings.
 */
package com.renlatro.trainreporter.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.common.BaseApplication;
import com.google.android.youtube.player.YouTubePlayerView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

public class DemoFragment extends YouTubePlayerSupportFragment
        implements YouTubePlayer.OnInitializedListener
{
    private static final int RECOVERY_DIALOG_REQUEST = 1;

    // YouTube player view
    private YouTubePlayerView youTubeView;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.f_demo, viewGroup, false);
        super.onCreate(bundle);
        youTubeView = (YouTubePlayerView) view.findViewById(R.id.youtube_view);
        youTubeView.initialize("YOUR_YOUTUBE_API_KEY", this);
        return view;
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player, boolean wasRestored)
    {

        // A player restored from saved state is left as it was, so the video is loaded and the
        // style is set only on a first initialization.
        if (!wasRestored)
        {
            // loading player with the demo video taken from the application settings.
            player.loadVideo(BaseApplication.getInstance().getApplicationSettings().getDemoURL());
            // Chromeless style shows the video without the player's own controls.
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult result)
    {

    }
}
