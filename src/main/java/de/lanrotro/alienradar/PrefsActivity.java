/*
 * Shows the app's settings screen, built from the preferences XML resource, and logs a line each
 * time it is created.
 */
package de.lanrotro.alienradar;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;

public class PrefsActivity extends PreferenceActivity {

	private static final String APP_TAG = "de.lanrotro.alienradar";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(APP_TAG, "PrefsActivity");
		super.onCreate(savedInstanceState);
		// Load the preferences from an XML resource
		addPreferencesFromResource(R.layout.preferences);
	}
}
