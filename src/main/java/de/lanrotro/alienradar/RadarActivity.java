/*
 * Animates a radar screen. onResume sizes a square bitmap from the screen width, places a random
 * alien and posts the sweep runnable on a main-thread handler. Each tick advances the sweep angle,
 * starts a new turn once the angle passes 360, and on the first tick past the alien's bearing
 * shows its distance and bearing and beeps. drawRadar repaints the whole bitmap on every tick.
 * onPause removes the runnable and releases the tone generator, so the sweep, bitmap and views are
 * only in use between onResume and onPause.
 */
package de.lanrotro.alienradar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

/**
 * Radar: the sweep turns 6 degrees every 50 ms and each turn finds one alien.
 */
public class RadarActivity extends Activity {
	// Debug
	private static final String APP_TAG = "de.lanrotro.alienradar";
	/**
	 * With SWEEP_STEP 6, one full turn takes 360 / 6 = 60 ticks, so 60 × 50 = 3000 ms.
	 */
	private static final int SWEEP_DELAY = 50;
	private static final int SWEEP_STEP = 6;

	// Display
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	/**
	 * Screen width divided by 1080, set in onResume; it scales the bitmap size, stroke width and
	 * alien dot, e.g. 1440 px wide gives 1.333.
	 */
	private float displayScale;

	// UI-Elements
	private ImageView ivRadar = null;
	private TextView tvRadar = null;
	/**
	 * A new bitmap is made on every onResume; drawRadar draws into it in place and ivRadar shows
	 * it.
	 */
	private Bitmap bmpRadar = null;
	private Paint paint = new Paint();

	// Radar
	private Handler handler = new Handler(Looper.getMainLooper());
	private Random random = new Random();
	/**
	 * Stays null when the sound preference is off or after onPause; the sweep checks for null
	 * before beeping.
	 */
	private ToneGenerator toneGenerator = null;
	// sweep angle at the end of the sector swept so far in this turn, 0 to 360
	private int sweepAngle;
	/**
	 * Set by newTurn: bearing 0 to 359 degrees, distance 10 to 1000.
	 */
	private int alienBearing;
	private int alienDistance;
	/**
	 * Makes the find happen once per turn and tells drawRadar to paint the dot.
	 */
	private boolean alienFound;

	private Runnable sweep = new Runnable() {
		public void run() {
			// Trace: 354 goes to 360, which is not above 360, so the 360 position is drawn and any
			// bearing up to 359 is passed. The next tick gives 366, which starts a new turn.
			sweepAngle += SWEEP_STEP;
			if (sweepAngle > 360) {
				newTurn();
				// Restarting at SWEEP_STEP rather than 0 keeps the 6-degree spacing. A new alien
				// with a bearing below 6 is found in this same tick, because the check follows.
				sweepAngle = SWEEP_STEP;
			}
			// the sweep has passed the alien's bearing
			if (!alienFound && alienBearing < sweepAngle) {
				// Setting the flag stops the text and beep from repeating for the rest of the
				// turn.
				alienFound = true;
				// The format arguments are the distance first, then the bearing.
				tvRadar.setText(getResources().getString(R.string.radar_found, alienDistance, alienBearing));
				if (toneGenerator != null) {
					toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
				}
			}
			drawRadar();
			// Re-posting itself is the only thing that keeps the sweep going; it stops only when
			// onPause removes the callback.
			handler.postDelayed(this, SWEEP_DELAY);
		}
	};

	/**
	 * Lifecycle-Methode
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(APP_TAG, "onCreate RadarActivity");

		// no title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.radar_activity);
	}

	/**
	 * Lifecycle-Methode
	 */
	public void onResume() {
		super.onResume();
		Log.i(APP_TAG, "onResume RadarActivity");

		// layout is designed for a 1080 px wide screen
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// For example, 1080 px gives 1.0 and 720 px gives 0.667.
		displayScale = displayMetrics.widthPixels / 1080.0F;

		// radar bitmap
		int size = (int)(980 * displayScale);
		// For example, 1440 px wide gives a side of (int)(980 × 1.333) = 1306 px.
		bmpRadar = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		ivRadar = (ImageView) findViewById(R.id.ivRadar);
		ivRadar.setImageBitmap(bmpRadar);
		tvRadar = (TextView) findViewById(R.id.tvRadar);

		// sound
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sound", true)) {
			// The "sound" preference defaults to true, so sound is on until it is switched off.
			// Volume 100 is the ToneGenerator maximum.
			toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
		}

		// start sweep
		newTurn();
		// The turn is set up before the first draw, and the first tick then moves the sweep to 6
		// degrees.
		sweepAngle = 0;
		drawRadar();
		handler.postDelayed(sweep, SWEEP_DELAY);
	}

	/**
	 * Lifecycle-Methode
	 */
	public void onPause() {
		// Removing the sweep callback below is what stops the animation. Without it, the next
		// onResume would post a second loop and the sweep would run twice as fast.
		super.onPause();
		Log.i(APP_TAG, "onPause RadarActivity");

		// stop sweep
		handler.removeCallbacks(sweep);
		if (toneGenerator != null) {
			toneGenerator.release();
			// Cleared so that the next onResume decides again, from the preference, whether to
			// make one.
			toneGenerator = null;
		}
	}

	// place a new unseen alien
	private void newTurn() {
		// Gives a bearing of 0 to 359. The distance is 10 plus 0 to 990, so 10 to 1000.
		alienBearing = random.nextInt(360);
		alienDistance = 10 + random.nextInt(991);
		alienFound = false;
	}

	// draw rings, cross, sweep line and a found alien
	private void drawRadar() {
		Canvas canvas = new Canvas(bmpRadar);
		float center = bmpRadar.getWidth() / 2f;
		// The 2 px margin keeps ring strokes inside the bitmap edge, e.g. 980 px gives center 490
		// and radius 488.
		float radius = center - 2;
		// Clears the previous frame, since the same bitmap is reused.
		canvas.drawColor(Color.BLACK);

		// paint is shared, so all its settings are set again here, undoing the fill colour and
		// style left by the alien dot in the last frame.
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#0C810B"));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3 * displayScale);
		for (int i = 1; i <= 3; i++) {
			// Rings at one third, two thirds and the full radius.
			canvas.drawCircle(center, center, radius * i / 3, paint);
		}
		canvas.drawLine(center - radius, center, center + radius, center, paint);
		canvas.drawLine(center, center - radius, center, center + radius, paint);

		// bearing 0 is up, clockwise
		double sweepRad = Math.toRadians(sweepAngle);
		// x uses sin and y subtracts cos because screen y grows downward: at 90 degrees the end
		// point is (center + radius, center), to the right.
		canvas.drawLine(center, center, center + radius * (float) Math.sin(sweepRad), center - radius * (float) Math.cos(sweepRad), paint);

		if (alienFound) {
			double alienRad = Math.toRadians(alienBearing);
			// Distance 1000 maps to the outer ring and 500 to half the radius.
			float alienRadius = radius * alienDistance / 1000f;
			paint.setColor(Color.parseColor("#C8E6C9"));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(center + alienRadius * (float) Math.sin(alienRad), center - alienRadius * (float) Math.cos(alienRad), 20 * displayScale, paint);
		}
		// Needed because the bitmap changed in place without another setImageBitmap call.
		ivRadar.invalidate();
	}
}
