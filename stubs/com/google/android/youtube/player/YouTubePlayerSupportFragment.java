package com.google.android.youtube.player;

import android.support.v4.app.Fragment;

/**
 * Stand-in for the YouTube player API's fragment, which no registry here serves; the app only
 * declares a field of this type.
 */
public class YouTubePlayerSupportFragment extends Fragment {
}
