/*
 * Robolectric tests for MainActivity. They cover the drawn button bitmaps, the start counters in
 * app_prefs, recycling on stop, touch feedback, the intent of each button and menu item, the rate
 * prompt on certain starts, and the exit and back dialogs. Before each test the active network is
 * cleared, so the new-app check never starts its thread.
 */
package de.lanrotro.alienradar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	private static final int[] BUTTON_IDS = {R.id.ivButtonStart, R.id.ivButtonPreferences, R.id.ivButtonMoreApps, R.id.ivButtonAbout, R.id.ivButtonRate, R.id.ivButtonExit};

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The same prefs file that MainActivity and MyNewAppsChecker use.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

	@Before
	public void offline() {
		// no new-app check while these jobs run
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes MyHelper.isNetworkConnected false.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private Intent click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		// Returns null if the click started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Bitmap bitmap(ImageView button) {
		return ((BitmapDrawable) button.getDrawable()).getBitmap();
	}

	private static int borderColor(ImageView button) {
		Bitmap bitmap = bitmap(button);
		// Samples the middle pixel of the top row, where the button border must lie.
		return bitmap.getPixel(bitmap.getWidth() / 2, 0);
	}

	private static void assertView(String url, Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(url), intent.getData());
	}

	private AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling runs the main-looper work queued by the button handler, such as finishing or
		// starting an activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startDrawsButtonsAndCountsStarts() {
		MainActivity activity = start();
		for (int id : BUTTON_IDS) {
			assertEquals(Color.parseColor("#0C810B"), borderColor((ImageView) activity.findViewById(id)));
		}
		assertNotNull(((ImageView) activity.findViewById(R.id.ivTitle)).getDrawable());
		// The first start stores counter 1 and positive first and last start times.
		assertEquals(1, prefs.getInt("appStartCounter", 0));
		assertTrue(prefs.getInt("appStartFirst", 0) > 0);
		assertTrue(prefs.getInt("appStartLast", 0) > 0);

		// The second start must keep the stored first time and only raise the counter to 2.
		prefs.edit().putInt("appStartFirst", 1000).commit();
		start();
		assertEquals(2, prefs.getInt("appStartCounter", 0));
		assertEquals(1000, prefs.getInt("appStartFirst", 0));
	}

	@Test
	public void stopRecyclesEveryButtonBitmap() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Bitmap[] bitmaps = new Bitmap[BUTTON_IDS.length];
		for (int i = 0; i < BUTTON_IDS.length; i++) {
			bitmaps[i] = bitmap((ImageView) controller.get().findViewById(BUTTON_IDS[i]));
		}
		// Stop must recycle all six bitmaps, and restart plus resume must give the buttons fresh
		// ones.
		controller.pause().stop();
		for (Bitmap bitmap : bitmaps) {
			assertTrue(bitmap.isRecycled());
		}
		controller.restart().resume();
		assertFalse(bitmap((ImageView) controller.get().findViewById(R.id.ivButtonPreferences)).isRecycled());
	}

	@Test
	public void touchDrawsDownAndUpLookAndClickStillFires() {
		MainActivity activity = start();
		ImageView button = (ImageView) activity.findViewById(R.id.ivButtonStart);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// A pressed button is redrawn with a different border colour; cancel restores it without a
		// click.
		assertEquals(Color.parseColor("#C8E6C9"), borderColor(button));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		assertEquals(Color.parseColor("#0C810B"), borderColor(button));

		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(Color.parseColor("#0C810B"), borderColor(button));
		// The click from DOWN followed by UP is queued, so the looper must idle before the started
		// radar intent is visible.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RadarActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startOpensRadar() {
		assertEquals(RadarActivity.class.getName(), click(start(), R.id.ivButtonStart).getComponent().getClassName());
	}

	@Test
	public void preferencesOpensPrefs() {
		assertEquals(PrefsActivity.class.getName(), click(start(), R.id.ivButtonPreferences).getComponent().getClassName());
	}

	@Test
	public void moreAppsOpensMoreGames() {
		assertEquals(MoreGamesActivity.class.getName(), click(start(), R.id.ivButtonMoreApps).getComponent().getClassName());
	}

	@Test
	public void aboutOpensAbout() {
		assertEquals(AboutActivity.class.getName(), click(start(), R.id.ivButtonAbout).getComponent().getClassName());
	}

	@Test
	public void rateOpensStoreLink() {
		assertView(app.getString(R.string.app_marketlink), click(start(), R.id.ivButtonRate));
	}

	@Test
	public void ratePromptOnlyOnTenthStart() {
		// With 8 stored, the next start is the 9th and shows no dialog; the one after is the 10th
		// and prompts.
		prefs.edit().putInt("appStartCounter", 8).commit();
		start();
		assertNull(ShadowDialog.getLatestDialog());

		MainActivity activity = start();
		AlertDialog dialog = latestDialog();
		assertEquals(app.getString(R.string.dialog_ratemarket_question), shadowOf(dialog).getMessage());
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertView(app.getString(R.string.app_marketlink), shadowOf(activity).getNextStartedActivity());

		start();
		// The 11th start shows no new dialog, so the latest dialog is still the one from the 10th.
		assertTrue(latestDialog() == dialog);

		// With 19 stored, the next start is the 20th; the negative button must close the dialog
		// without starting anything.
		prefs.edit().putInt("appStartCounter", 19).commit();
		activity = start();
		dialog = latestDialog();
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void exitYesOpensMoreAppsForQuitAndFinishes() {
		MainActivity activity = start();
		activity.findViewById(R.id.ivButtonExit).performClick();
		// Yes must open MoreGames with QuitApp true and finish this activity.
		press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MoreGamesActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("QuitApp", false));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backAsksBeforeQuitting() {
		MainActivity activity = start();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back dialog's negative button keeps the activity; its neutral button finishes it
		// without starting anything.
		press(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press(latestDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void optionsMenuSharesAndOpens() {
		MainActivity activity = start();
		activity.onCreateOptionsMenu(new RoboMenu(activity));
		shadowOf(activity).clickMenuItem(R.id.menu_sharefriends);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(app.getString(R.string.share_app_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(app.getString(R.string.app_sharelink), share.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(activity).clickMenuItem(R.id.menu_moreapps);
		assertEquals(MoreGamesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.menu_rateapp);
		assertView(app.getString(R.string.app_marketlink), shadowOf(activity).getNextStartedActivity());
	}
}
