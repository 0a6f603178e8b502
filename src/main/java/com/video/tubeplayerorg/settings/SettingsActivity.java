package com.video.tubeplayerorg.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.video.tubeplayerorg.R;

/**
 * The use_floating_window switch; MainActivity rebuilds itself when it comes back changed.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Values are saved to the default shared preferences, the same file StreamingService reads
        // its address from.
        addPreferencesFromResource(R.xml.settings);
    }
}
