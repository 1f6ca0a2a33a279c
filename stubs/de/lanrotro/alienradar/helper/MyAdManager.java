package de.lanrotro.alienradar.helper;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the ad network, which is not rebuilt here: it shows no ad and only logs each load
 * of an enabled slot (0 banner, 1 delayed, 2 interstitial).
 */
public class MyAdManager {

	private static final String APP_TAG = "de.lanrotro.alienradar";

	public boolean[] initAdTypes = new boolean[3];

	private Activity activity;

	public MyAdManager(Activity activity) {
		this.activity = activity;
	}

	public void onCreate() {
		Log.i(APP_TAG, "onCreate MyAdManager");
	}

	public void loadAd(int adType) {
		loadAd(adType, 0, 0);
	}

	public void loadAd(int adType, int delay, int position) {
		if (initAdTypes[adType]) {
			Log.i(APP_TAG, "loadAd " + adType + " (stand-in, no ad shown) for " + activity.getClass().getSimpleName());
		}
	}

	public void onResume() {
		Log.i(APP_TAG, "onResume MyAdManager");
	}

	public void onPause() {
		Log.i(APP_TAG, "onPause MyAdManager");
	}

	public void onStop() {
		Log.i(APP_TAG, "onStop MyAdManager");
	}

	public void onDestroy() {
		Log.i(APP_TAG, "onDestroy MyAdManager");
	}

	public void onSaveInstanceState(Bundle outState) {
		Log.i(APP_TAG, "onSaveInstanceState MyAdManager");
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i(APP_TAG, "onRestoreInstanceState MyAdManager");
	}
}
