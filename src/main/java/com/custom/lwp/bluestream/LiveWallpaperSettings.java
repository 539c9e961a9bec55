package com.custom.lwp.bluestream;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen that the wallpaper picker opens. It edits the fps and size in the wallpaper's
 * own preferences file, where the running engine's listener sees each change.
 */
public class LiveWallpaperSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(LiveWallpaperPainting.PREFERENCES);
		addPreferencesFromResource(R.xml.settings);
	}
}
