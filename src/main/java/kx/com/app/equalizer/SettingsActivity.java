package kx.com.app.equalizer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import equalizer.bassbooster.speakervolume.R;

/**
 * The settings screen; EQActivity and EQService read the settings from the default preferences.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The values are saved straight to the default preferences, where EQActivity and EQService
		// read them.
		addPreferencesFromResource(R.xml.preferences);
	}
}
