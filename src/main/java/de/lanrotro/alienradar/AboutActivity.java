/*
 * Shows an about screen whose title image and text are sized to the display, and forwards every
 * lifecycle callback to an ad manager. onResume measures the display and scales the title bitmap,
 * margins and text size against a 1080-pixel-wide reference. onStop recycles that bitmap and drops
 * the view reference, so the next onResume decodes a fresh one. The options menu offers sharing, a
 * more-apps screen and a store link, and the back key requests an ad before finishing.
 */
package de.lanrotro.alienradar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.lanrotro.alienradar.helper.MyAdManager;

/**
 * About-Activity
 *
 */
public class AboutActivity extends Activity {
	// Debug
	private static final String APP_TAG = "de.lanrotro.alienradar";

	// Display
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	private int displayWidth;
	private int displayHeight;
	/**
	 * Ratio of the actual display width to 1080 pixels, used to scale every size set in onResume.
	 */
	private float displayScale;

	// UI-Elements
	private ImageView ivTitle = null;

	//Ad-Manager
	private MyAdManager myAdManager = new MyAdManager(this);
	
	/**
	 * Lifecycle-Methode
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(APP_TAG, "onCreate AboutActivity");

		// Activity ohne Titelleiste
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Layout festlegen
		setContentView(R.layout.about_activity);

		// Ads laden
		myAdManager.initAdTypes[0] = true;
		// All three ad flags are set before the manager's onCreate is called.
		myAdManager.initAdTypes[1] = true;
		myAdManager.initAdTypes[2] = true;
		myAdManager.onCreate();
		myAdManager.loadAd(0);
		myAdManager.loadAd(1, 1250, 0);
	}

	/**
	 * Lifecycle-Methode
	 */
	public void onResume() {
		super.onResume();		
		Log.i(APP_TAG, "onResume AboutActivity");

		// Maße des Displays ermitteln
		displayMetrics = new DisplayMetrics();
		// Metrics are read again on each resume, so a size change between pauses gives new scaled
		// sizes.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		displayWidth = displayMetrics.widthPixels;
		displayHeight = displayMetrics.heightPixels;
		// For example, a width of 720 gives a scale of about 0.667, so the title becomes 653 by 76
		// pixels and the margins 66 and 73.
		displayScale = displayWidth / 1080.0F;
		
		// Titel
		ivTitle = (ImageView) findViewById(R.id.ivTitle);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, (int)(100 * displayScale), 0, (int)(110 * displayScale));
		params.gravity = Gravity.CENTER_HORIZONTAL;
		Bitmap bmpTitle = BitmapFactory.decodeResource(getResources(), R.drawable.title);
		// The target size comes only from the 980 by 114 reference and the scale, whatever the
		// decoded resource's own size.
		bmpTitle = Bitmap.createScaledBitmap(bmpTitle, (int)(980 * displayScale), (int)(114 * displayScale), true);
		ivTitle.setImageBitmap(bmpTitle);
		ivTitle.setLayoutParams(params);

		// TextView
		TextView tvAbout = (TextView) findViewById(R.id.tvAbout);
		// The product is truncated to an int before being passed, e.g. 48 × 0.667 gives 32.
		tvAbout.setTextSize((int)(48 * displayScale));

		// Ads
		myAdManager.onResume();
	}

	/**
	 * Lifecycle-Methode
	 */
	public void onPause() {
		super.onPause();
		Log.i(APP_TAG, "onPause AboutActivity");

		// Ads
		myAdManager.onPause();
	}

	/**
	 * Lifecycle-Methode
	 */
	public void onStop() {
		super.onStop();		
		Log.i(APP_TAG, "onStop AboutActivity");

		// Ads
		myAdManager.onStop();

		// Views freigeben
		if (ivTitle != null) {
			// The drawable is fetched before the view is cleared, so its bitmap can still be
			// recycled once the view no longer shows it.
			BitmapDrawable tmpBitmapDrawable = (BitmapDrawable)ivTitle.getDrawable();
			ivTitle.setImageBitmap(null);
			ivTitle.setImageDrawable(null);
			// Nulling the field means a second onStop skips the release, and the bitmap is never
			// recycled twice.
			ivTitle = null;
			if (tmpBitmapDrawable != null) {
				Bitmap tmpBitmap = tmpBitmapDrawable.getBitmap();
				if ((tmpBitmap != null) && (!tmpBitmap.isRecycled())) {
					tmpBitmap.recycle();
				}
			}
		}
	}
	
	/**
	 * Lifecycle-Methode
	 */
	protected void onDestroy() {
		super.onDestroy();
		Log.i(APP_TAG, "onDestroy AboutActivity");

		// Ads
		myAdManager.onDestroy();
	}

	/**
	 * Lifecycle-Methode
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(APP_TAG, "onSaveInstanceState AboutActivity");

		// Ads
		myAdManager.onSaveInstanceState(outState);		
	}

	/**
	 * Lifecycle-Methode
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The ad manager restores its state before the superclass restores the views.
		Log.i(APP_TAG, "onRestoreInstanceState AboutActivity");

		// Ads
		myAdManager.onRestoreInstanceState(savedInstanceState);

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Optionen-Menü-ressource aus R.menu.defaultmenu mit menu aufblasen
		getMenuInflater().inflate(R.menu.defaultmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_sharefriends:
			// App mit Freunden teilen
			Intent share = new Intent(android.content.Intent.ACTION_SEND); 
			share.setType("text/plain"); 
			share.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_app_subject));
			share.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.app_sharelink));
			startActivity(Intent.createChooser(share, getResources().getString(R.string.share_via)));
			break;
		case R.id.menu_moreapps:
			// Mehr Apps anzeigen
			Intent moreAppsActivity = new Intent(this, MoreGamesActivity.class);
			startActivity(moreAppsActivity);
			break;
		case R.id.menu_rateapp:
			// App bewerten
			Intent intent = new Intent(Intent.ACTION_VIEW,
			Uri.parse(getResources().getString(R.string.app_marketlink)));
			startActivity(intent);
			break;
		}
		// Returns true for every item, including ids not matched above.
		return true;
	}

	/**
	 * Tasten-Methode
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Ad laden
			myAdManager.loadAd(2);
			// Activity beenden
			finish();

			// The back key is reported as unhandled even though the activity has already been told
			// to finish.
			result = false;
		} else {
			result =  super.onKeyDown(keyCode, event);
		}

		return result;
	}
}
