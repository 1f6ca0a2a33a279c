/*
 * doRequest fetches a JSON object with title, message and link on a background thread. It stores
 * the current time in seconds as appLastNewMsg in app_prefs, then shows a dialog on the UI thread
 * whose yes button opens the link. Any failure, whether a network error, bad JSON or a missing
 * key, is only logged, so nothing is stored and no dialog appears. Tests find the worker by its
 * thread name.
 */
package de.lanrotro.alienradar.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import de.lanrotro.alienradar.R;

/**
 * Fetches the developer's new-app message ({"title", "message", "link"}) and shows it in a dialog.
 */
public class MyNewAppsChecker {

	private static final String APP_TAG = "de.lanrotro.alienradar";

	private Activity activity;

	public MyNewAppsChecker(Activity activity) {
		this.activity = activity;
	}

	// request in the background, dialog on the UI thread
	public void doRequest(final String url) {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					// Each timeout is 10 s, so a dead server makes the thread give up rather than
					// hang.
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					StringBuilder body = new StringBuilder();
					try {
						BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
						String line;
						while ((line = reader.readLine()) != null) {
							// The re-added newlines are harmless, since JSON ignores whitespace
							// between tokens.
							body.append(line).append('\n');
						}
						reader.close();
					} finally {
						// The disconnect in finally runs even when reading throws.
						connection.disconnect();
					}
					// JSONObject and getString throw on text that is not JSON or on a missing key,
					// so the time below is stored only when all three fields parsed.
					JSONObject json = new JSONObject(body.toString());
					final String title = json.getString("title");
					final String message = json.getString("message");
					final String link = json.getString("link");

					// seconds, as MainActivity reads it
					activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
							.putInt("appLastNewMsg", (int) (System.currentTimeMillis() / 1000)).apply();

					// The check time is already stored before this post, even if the dialog is
					// later skipped because the activity is finishing.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// The activity may be finishing by the time the post runs, in which
							// case no dialog is shown.
							if (!activity.isFinishing()) {
								showDialog(title, message, link);
							}
						}
					});
				} catch (Exception e) {
					Log.e(APP_TAG, "MyNewAppsChecker.doRequest: " + e);
				}
			}
		}, "MyNewAppsChecker").start();
	}

	private void showDialog(String title, String message, final String link) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		// yes
		builder.setPositiveButton(activity.getResources().getString(R.string.dialog_button_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The link is opened with ACTION_VIEW on whatever app handles its URI.
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
						dialog.dismiss();
					}
				});
		// no
		builder.setNegativeButton(activity.getResources().getString(R.string.dialog_button_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}
}
