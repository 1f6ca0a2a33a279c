/*
 * Robolectric tests for AboutActivity and MoreGamesActivity. They check the scaled title bitmap
 * and text, the options-menu intents, the web view's page and settings, its offline fallback, and
 * how the back key behaves depending on the QuitApp extra.
 */
package de.lanrotro.alienradar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutAndMoreAppsTest {

	/**
	 * A single key-down event, reused by the tests; dispatching it alone is enough to trigger back
	 * handling.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	private static MoreGamesActivity moreApps(boolean quitApp) {
		Intent intent = new Intent().putExtra("QuitApp", quitApp);
		// setup runs create, start and resume, so the views and web view are ready when this
		// returns.
		return Robolectric.buildActivity(MoreGamesActivity.class, intent).setup().get();
	}

	@Test
	public void aboutShowsScaledTitleAndTextAndBackFinishes() {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The same 1080 px base as in RadarActivity: at width 1080 the title must be 980 × 114.
		float scale = activity.getResources().getDisplayMetrics().widthPixels / 1080f;
		Bitmap title = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivTitle)).getDrawable()).getBitmap();
		assertEquals((int) (980 * scale), title.getWidth());
		assertEquals((int) (114 * scale), title.getHeight());
		assertEquals(activity.getString(R.string.app_about), ((TextView) activity.findViewById(R.id.tvAbout)).getText().toString());

		activity.dispatchKeyEvent(BACK);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aboutOptionsMenu() {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		activity.onCreateOptionsMenu(new RoboMenu(activity));
		shadowOf(activity).clickMenuItem(R.id.menu_sharefriends);
		// Sharing goes through a chooser, so the share intent is read from EXTRA_INTENT.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(activity.getString(R.string.app_sharelink), share.getStringExtra(Intent.EXTRA_TEXT));
		// getNextStartedActivity consumes the intent it returns, so each assertion reads the
		// intent of the click just before it.
		shadowOf(activity).clickMenuItem(R.id.menu_moreapps);
		assertEquals(MoreGamesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.menu_rateapp);
		assertEquals(Uri.parse(activity.getString(R.string.app_marketlink)), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void moreAppsLoadsPageAndFallsBackOffline() throws Exception {
		MoreGamesActivity activity = moreApps(false);
		WebView webView = (WebView) activity.findViewById(R.id.wvBrowser);
		assertEquals(activity.getString(R.string.app_moreappsbydeveloper), shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertEquals("de.lanrotro.alienradar", webView.getSettings().getUserAgentString());

		// Calls the client's error callback directly, so the offline path runs without any real
		// network failure.
		webView.getWebViewClient().onReceivedError(webView, -2, "offline", activity.getString(R.string.app_moreappsbydeveloper));
		assertEquals("file:///android_asset/html/offline.html", shadowOf(webView).getLastLoadedUrl());
		assertEquals(activity.getString(R.string.app_moreappsbydeveloper_offline), ShadowToast.getTextOfLatestToast());
		// open throws if the asset is missing, so the test also fails when the offline page is not
		// packaged.
		activity.getAssets().open("html/offline.html").close();
	}

	@Test
	public void moreAppsBackFinishesUnlessQuitting() {
		MoreGamesActivity activity = moreApps(false);
		activity.dispatchKeyEvent(BACK);
		assertTrue(activity.isFinishing());

		activity = moreApps(true);
		// With QuitApp true, back must be consumed (dispatchKeyEvent returns true) and leave the
		// activity running.
		assertTrue(activity.dispatchKeyEvent(BACK));
		assertFalse(activity.isFinishing());
	}
}
