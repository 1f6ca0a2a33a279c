/*
 * Shows a web page, whose address comes from a string resource, in a title-less WebView and
 * forwards each lifecycle callback to MyAdManager. The boolean "QuitApp" extra decides when ad
 * slot 2 is loaded: in onCreate when quitting, otherwise on Back just before the activity
 * finishes. The WebView is set up and the page loaded in onResume, so every resume reloads it.
 */
package de.lanrotro.alienradar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import de.lanrotro.alienradar.helper.MyAdManager;

public class MoreGamesActivity extends Activity {

	private static final String APP_TAG = "de.lanrotro.alienradar";

	private Context context = this;
	/**
	 * Built during field initialisation, before onCreate, with this activity passed in.
	 */
	private MyAdManager myAdManager = new MyAdManager(this);
	private boolean isQuitApp = false;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(APP_TAG, "onCreate MoreGamesActivity");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview_activity);
		// Index 2 matches the slot passed to loadAd(2) below; it is flagged before
		// myAdManager.onCreate() runs.
		myAdManager.initAdTypes[2] = true;
		myAdManager.onCreate();

		Bundle startingIntentBundle = getIntent().getExtras();
		if (startingIntentBundle != null) {
			// A missing extra defaults to false, so a plain start takes the non-quit path.
			isQuitApp = startingIntentBundle.getBoolean("QuitApp", false);
		}
		// show ad only if we quit app
		if (isQuitApp) {
			// load ad
			myAdManager.loadAd(2);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(APP_TAG, "onResume MoreGamesActivity");

		// show webpageview
		WebView wvBrowser = (WebView) findViewById(R.id.wvBrowser);
		// set webviewclient
		wvBrowser.setWebViewClient(new WebViewClient() {
			// On a load error the failing page is replaced by the bundled offline page and a long
			// toast is shown.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.d(APP_TAG, "webview-error: " + errorCode);
				view.loadUrl("file:///android_asset/html/offline.html");
				Toast.makeText(context, getResources().getString(R.string.app_moreappsbydeveloper_offline), Toast.LENGTH_LONG).show();
			}
		});
		// set webviewsettings
		wvBrowser.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		wvBrowser.getSettings().setJavaScriptEnabled(true);
		wvBrowser.getSettings().setSupportMultipleWindows(false);
		wvBrowser.getSettings().setSupportZoom(false);
		wvBrowser.setScrollbarFadingEnabled(true);
		wvBrowser.setVerticalScrollBarEnabled(false);
		// set user-agent
		wvBrowser.getSettings().setUserAgentString(APP_TAG);
		// load page
		wvBrowser.loadUrl(getResources().getString(R.string.app_moreappsbydeveloper));
		myAdManager.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(APP_TAG, "onPause MoreGamesActivity");
		myAdManager.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(APP_TAG, "onStop MoreGamesActivity");
		myAdManager.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(APP_TAG, "onDestroy MoreGamesActivity");
		myAdManager.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(APP_TAG, "onSaveInstanceState MoreGamesActivity");
		myAdManager.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i(APP_TAG, "onRestoreInstanceState MoreGamesActivity");
		myAdManager.onRestoreInstanceState(savedInstanceState);
		// The ad manager is restored before the superclass restores view state.
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean consumed = false;
		// When not quitting, Back loads the ad and finishes but still returns false. When
		// quitting, Back gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isQuitApp) {
				// load ad
				myAdManager.loadAd(2);
				this.finish();
			} else {
				consumed = super.onKeyDown(keyCode, msg);
			}
		} else {
			consumed = super.onKeyDown(keyCode, msg);
		}
		return consumed;
	}
}
