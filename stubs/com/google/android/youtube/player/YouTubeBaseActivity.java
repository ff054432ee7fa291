package com.google.android.youtube.player;

import android.app.Activity;

/** Stand-in for the YouTube Android Player API's host activity: a plain Activity. */
public class YouTubeBaseActivity extends Activity {
}
