/*
 * Hooks the settings screen to the wallpaper's own preferences file and vets every new fps before
 * it is stored.
 */
package com.custom.lwp.bluestream;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * Settings screen that the wallpaper picker opens. It edits the fps and size in the wallpaper's
 * own preferences file, where the running engine's listener sees each change.
 */
public class LiveWallpaperSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before addPreferencesFromResource so the inflated preferences read and
		// write that file, not the activity's default one.
		getPreferenceManager().setSharedPreferencesName(LiveWallpaperPainting.PREFERENCES);
		addPreferencesFromResource(R.xml.settings);
		// The engine parses fps as an int and divides 1000 by it, so only a positive int is kept.
		findPreference(LiveWallpaperPainting.PREFERENCE_FPS).setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference, Object value) {
						// Returning false drops the edit and the stored fps stays as it was; "007"
						// passes, while "0" and the ten-digit "1000000000" are refused.
						return ((String) value).matches("0*[1-9]\\d{0,8}");
					}
				});
	}
}
