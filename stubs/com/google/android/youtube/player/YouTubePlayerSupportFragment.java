package com.google.android.youtube.player;

import android.support.v4.app.Fragment;

/** Stand-in for the YouTube Android Player API's support-library fragment: a plain Fragment. */
public class YouTubePlayerSupportFragment extends Fragment {
}
