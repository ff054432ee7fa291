/*
 * Shows a fullscreen, untitled screen that plays a demo video in a YouTube player view. onCreate
 * starts player initialisation with this activity as the listener. On success, the video id is
 * taken from the demo URL in the application settings and loaded in a chromeless player. On
 * failure, the user either gets the library's recovery dialog, whose outcome returns through
 * onActivityResult to retry initialisation, or gets a toast with the error.
 */
package com.renlatro.trainreporter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.renlatro.trainreporter.R;
import com.renlatro.trainreporter.common.BaseApplication;
import com.renlatro.trainreporter.common.fonts.FontUtils;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubePlayerView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

public class DemoActivity extends YouTubeBaseActivity implements
        YouTubePlayer.OnInitializedListener {
    /**
     * Request code passed to the recovery dialog and matched in onActivityResult to know that a
     * retry is due.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;


    private YouTubePlayerView youTubeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.a_demo);
        youTubeView = (YouTubePlayerView)findViewById(R.id.youtube_view);
        youTubeView.initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {
        // Only errors the library marks as user-recoverable get its dialog. All other errors end
        // in a localized toast that includes the error reason.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            //Show error toast
            String errorMessage = String.format(
                    FontUtils.getLocaleString(R.string.ga_message_error_player, "ga_message_error_player"),
                    errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player,
                                        boolean wasRestored) {
        // When the player restored its own state, the video is not reloaded.
        if (!wasRestored) {
            //Get Demo URL
            String demoURL = BaseApplication.getInstance().getApplicationSettings().getDemoURL();

            //Plays the Demo
            player.setFullscreen(false);
            player.setShowFullscreenButton(false);
            // The video id is the text after the first "=". For example, "...watch?v=abc123"
            // yields "abc123". The settings URL must contain "=" for index 1 to exist.
            player.loadVideo(demoURL.split("=")[1]);
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result code retries initialisation, as long as the request code matches.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize("YOUR_YOUTUBE_API_KEY", this);
        }
    }

    /**
     * The player view itself serves as the provider for re-initialisation.
     */
    private YouTubePlayer.Provider getYouTubePlayerProvider() {
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
