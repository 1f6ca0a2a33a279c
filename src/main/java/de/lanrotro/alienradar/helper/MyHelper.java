/*
 * Wraps a Context to tell whether the device has a connected active network; with no active
 * network at all it answers false.
 */
package de.lanrotro.alienradar.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Small helpers for the activities.
 */
public class MyHelper {

	private Context context;

	public MyHelper(Context context) {
		this.context = context;
	}

	// true while the active network is connected
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}
}
