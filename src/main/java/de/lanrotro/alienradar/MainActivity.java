/*
 * Runs the app's main menu screen. On creation it counts app starts in the private "app_prefs"
 * preferences and, depending on that count, shows a rate-the-app dialog or starts a new-app check.
 * onResume measures the screen, scales the title image and draws six text buttons onto bitmaps,
 * with press feedback and navigation handlers. onStop detaches and recycles those bitmaps and
 * nulls the view fields, so onResume must rebuild them before they are used again. Each lifecycle
 * step is also forwarded to the ad manager, and Back routes through a three-way quit dialog.
 */
package de.lanrotro.alienradar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.lanrotro.alienradar.helper.MyAdManager;
import de.lanrotro.alienradar.helper.MyHelper;
import de.lanrotro.alienradar.helper.MyNewAppsChecker;

public class MainActivity extends Activity {
	// debugging
	private final static String APP_TAG = "de.lanrotro.alienradar";
	/**
	 * Counted in seconds, like timeNow and the stored timestamps: with a last check stored as
	 * 1000, the next check may run once timeNow reaches 87400.
	 */
	private static final int newAppCheckDelay = 86400; // every 24 hours

	// general vars
	private final Integer timeNow = (int) (System.currentTimeMillis() / 1000);
	/**
	 * Filled in onResume from the window's display metrics; both are 0 until then, so drawButton
	 * must not run earlier.
	 */
	private int displayWidth, displayHeight;
	/**
	 * Ratio of screen width to a 1080-pixel-wide reference layout; every pixel size in this class
	 * is written for 1080 and multiplied by it.
	 */
	private float displayScale;
	private DisplayMetrics displayMetrics = new DisplayMetrics();

	// layout
	private Typeface layoutFontFace;
	/**
	 * Each string is parsed with Color.parseColor when a button is drawn, so it must stay in
	 * "#RRGGBB" (or "#AARRGGBB") form; the Up pair is used at rest, the Down pair while a finger
	 * is on the button.
	 */
	private String layoutButtonUpColor = "#0C810B";
	private String layoutButtonDownColor = "#C8E6C9";
	private String layoutButtonUpBgcolor = "#000000";
	private String layoutButtonDownBgcolor = "#000000";
	/**
	 * These view fields are set in onResume and reset to null in onStop after their bitmaps are
	 * recycled; the null checks in onStop rely on that.
	 */
	private ImageView ivTitle = null;
	private ImageView buttonStart = null;
	private ImageView buttonPreferences = null;
	private ImageView buttonMoreApps = null;
	private ImageView buttonAbout = null;
	private ImageView buttonRate = null;
	private ImageView buttonExit = null;
	
	// context
	private Context context = this;
	
	// admanager
	private MyAdManager myAdManager = new MyAdManager(this);
	
	/**
	 * Window features must be requested before setContentView adds content, so the title bar is
	 * hidden first.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// hide title
		requestWindowFeature(Window.FEATURE_NO_TITLE); 

		super.onCreate(savedInstanceState);
		Log.i(APP_TAG,"onCreate MainActivity");

		// load layout //
		setContentView(R.layout.main_activity);

		// user helper
		MyHelper myHelper = new MyHelper(this);

		// init main banner //
		myAdManager.initAdTypes[0] = true;
		// The flag at index 0 is set before the manager's onCreate so it is already in place when
		// that call reads its settings.
		myAdManager.onCreate();
		myAdManager.loadAd(0);

		// restore/save prefs values
		SharedPreferences prefs = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
		// Missing keys read as 0, so on a first install the counter, first-start time and
		// last-check time all start at zero.
		int prefsStartCounter = prefs.getInt("appStartCounter", 0);
		int prefsStartFirst = prefs.getInt("appStartFirst", 0);
		int prefsLastNewAppCheck = prefs.getInt("appLastNewMsg", 0);
		// Incremented before saving, so the very first launch stores and tests 1.
		prefsStartCounter++;
		
		// save prefs
		SharedPreferences.Editor pre = prefs.edit();
		pre.putInt("appStartCounter",prefsStartCounter);
		// The first-start time is written only while the stored value is 0 or less, so later
		// starts keep the earliest timestamp.
		if(prefsStartFirst <= 0) pre.putInt("appStartFirst", timeNow);
		pre.putInt("appStartLast", timeNow);
		// apply() queues the write asynchronously; the values read above stay in local variables,
		// so the rest of onCreate does not depend on it finishing.
		pre.apply();

		// load main banner again
		myAdManager.loadAd(0);

		// rate app after 10, 20 and 30 starts //
		if (prefsStartCounter == 10 || prefsStartCounter == 20 || prefsStartCounter == 30) {
			// Shown only on exactly the 10th, 20th and 30th start. Because the new-app check sits
			// in the else branch, those starts never run it; starts 2 to 9, 11 to 19 and so on do.
			AlertDialog.Builder dlgRate = new AlertDialog.Builder(this);
			dlgRate.setIcon(android.R.drawable.ic_dialog_alert);
			dlgRate.setTitle(getResources().getString(R.string.app_name));
			dlgRate.setMessage(getResources().getString(R.string.dialog_ratemarket_question));
			// yes
			dlgRate.setPositiveButton(getResources().getString(R.string.dialog_button_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Opens the market URL from resources in whatever app handles
							// ACTION_VIEW for it.
							Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(getResources().getString(R.string.app_marketlink)));
							startActivity(intent);
							dialog.dismiss();
						}
					});

			// no
			dlgRate.setNegativeButton(getResources().getString(R.string.dialog_button_no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			// Both buttons dismiss the dialog explicitly; the no-button does nothing else.
			AlertDialog dialog = dlgRate.create();
			dialog.show();
		} else
		if (prefsStartCounter >= 2) {
			// check for new app every 24 hours //
			if (myHelper.isNetworkConnected()
					&& ((newAppCheckDelay+prefsLastNewAppCheck) <= timeNow))
			{
				// init my checker
				MyNewAppsChecker myNewAppsChecker = new MyNewAppsChecker(this);
				
				// check for new apps
				myNewAppsChecker.doRequest(getResources().getString(R.string.app_newjson));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(APP_TAG, "onResume MainsActivity");

		// screen //
		displayMetrics = new DisplayMetrics();
		// Metrics are re-read on every resume, so a size change is picked up before the title and
		// buttons are rebuilt.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		displayWidth = displayMetrics.widthPixels;
		displayHeight = displayMetrics.heightPixels;
		// Float division keeps the fraction: a 720-pixel-wide screen gives 0.6667, and a
		// 1440-pixel one gives 1.3333.
		displayScale = displayWidth/1080f;

		// set font //
		try {
			// If the asset cannot be loaded, the default typeface is used so drawButton always has
			// a typeface to set.
			layoutFontFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		} catch (Exception e) {
			Log.e(APP_TAG, "Typeface.createFromAsset: "+e);
			layoutFontFace = Typeface.DEFAULT;
		}

		// header //
		ivTitle = (ImageView) findViewById(R.id.ivTitle);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// At a scale of 0.6667 the margins come out as 66 pixels above and 73 below after
		// truncation to int.
		params.setMargins(0, (int)(100f*displayScale), 0, (int)(110f*displayScale));
		params.gravity = Gravity.CENTER_HORIZONTAL;
		Bitmap head_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.title);
		// The decoded resource is resized to 980×114 reference pixels, e.g. 653×76 at scale
		// 0.6667, keeping the title almost the full width.
		head_bitmap = Bitmap.createScaledBitmap(head_bitmap, (int)(980f*displayScale), (int)(114f*displayScale), true);
		ivTitle.setImageBitmap(head_bitmap);
		ivTitle.setLayoutParams(params);

		// buttons //
		buttonStart = (ImageView) findViewById(R.id.ivButtonStart);
		buttonPreferences = (ImageView) findViewById(R.id.ivButtonPreferences);
		buttonMoreApps = (ImageView) findViewById(R.id.ivButtonMoreApps);
		buttonAbout = (ImageView) findViewById(R.id.ivButtonAbout);
		buttonRate = (ImageView) findViewById(R.id.ivButtonRate);
		buttonExit = (ImageView) findViewById(R.id.ivButtonExit);
		// One LayoutParams object is shared by all six buttons, giving each the same
		// 60-reference-pixel bottom gap and horizontal centering.
		LinearLayout.LayoutParams params_button = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params_button.setMargins(0, 0, 0, (int)(60f*displayScale));
		params_button.gravity = Gravity.CENTER_HORIZONTAL;

		// buttonStart
		buttonStart.setImageBitmap(drawButton(getResources().getString(R.string.mainscreen_buttonStart_title), layoutButtonUpColor, layoutButtonUpBgcolor));
		// The click handler opens the radar screen; buttons built in this method all follow the
		// same draw, click, touch and layout pattern.
		buttonStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context,RadarActivity.class);
				startActivity(intent);
			}
		});
		// Swaps in a bitmap drawn with the Down colors on ACTION_DOWN and restores the Up colors
		// on ACTION_UP or ACTION_CANCEL, so a drag off the button also resets it.
		buttonStart.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
					buttonStart.setImageBitmap(drawButton(getResources().getString(R.string.mainscreen_buttonStart_title),layoutButtonDownColor, layoutButtonDownBgcolor));
				} else if(event.getAction() == android.view.MotionEvent.ACTION_UP || event.getAction() == android.view.MotionEvent.ACTION_CANCEL) {
					buttonStart.setImageBitmap(drawButton(getResources().getString(R.string.mainscreen_buttonStart_title), layoutButtonUpColor, layoutButtonUpBgcolor));
				}
				// Returning false leaves the event unconsumed, so the view still sees the touch
				// and the click listener fires on release.
				return false;
			}
		});
		buttonStart.setLayoutParams(params_button);

		// buttonPreferences
		buttonPreferences.setImageBitmap(drawButton(getResources().getString(R.string.mainscreen_buttonPreferences_title), layoutButtonUpColor, layoutButtonUpBgcolor));
		buttonPreferences.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context,PrefsActivity.class);
				startActivity(intent);
			}
		});
		buttonPreferences.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
					buttonPreferences.setImageBitmap(drawButton(getResources().getString(R.string.mainscreen_buttonPreferences_title),layoutButtonDownColor, layoutButtonDownBgcolor));
				} else if(event.getAction() == android.view.MotionEvent.ACTION_UP || event.getAction() == android.view.MotionEvent.ACTION_CANCEL) {
					buttonPreferences.setImageBitmap(drawButton(getResources().getString(R.string.mainscreen_buttonPreferences_title), layoutButtonUpColor, layoutButtonUpBgcolor));
				}
				return false;
			}
		});
		buttonPreferences.setLayoutParams(params_button);
		
		// buttonMoreApps
		buttonMoreApps.setImageBitmap(drawButton(getResources().getString(R.string.mainscreen_buttonMoreApps_title), layoutButtonUpColor, layoutButtonUpBgcolor));
		buttonMoreApps.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context,MoreGamesActivity.class);
				startActivity(intent);
			}
		});
		buttonMoreApps.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
					buttonMoreApps.setImageBitmap(drawButton(getResources().getString(R.string.mainscreen_buttonMoreApps_title),layoutButtonDownColor, layoutButtonDownBgcolor));
				} else if(event.getAction() == android.view.MotionEvent.ACTION_UP || event.getAction() == android.view.MotionEvent.ACTION_CANCEL) {
					buttonMoreApps.setImageBitmap(drawButton(getResources().getString(R.string.mainscreen_buttonMoreApps_title), layoutButtonUpColor, layoutButtonUpBgcolor));
				}
				return false;
			}
		});
		buttonMoreApps.setLayoutParams(params_button);

		// buttonAbout
		buttonAbout.setImageBitmap(drawButton(getResources().getString(R.string.mainscreen_buttonAbout_title), layoutButtonUpColor, layoutButtonUpBgcolor));
		buttonAbout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context,AboutActivity.class);
				startActivity(intent);
			}
		});
		buttonAbout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
					buttonAbout.setImageBitmap(drawButton(getResources().getString(R.string.mainscreen_buttonAbout_title),layoutButtonDownColor, layoutButtonDownBgcolor));
				} else if(event.getAction() == android.view.MotionEvent.ACTION_UP || event.getAction() == android.view.MotionEvent.ACTION_CANCEL) {
					buttonAbout.setImageBitmap(drawButton(getResources().getString(R.string.mainscreen_buttonAbout_title), layoutButtonUpColor, layoutButtonUpBgcolor));
				}
				return false;
			}
		});
		buttonAbout.setLayoutParams(params_button);
		
		// buttonRate
		buttonRate.setImageBitmap(drawButton(getResources().getString(R.string.mainscreen_buttonRate_title), layoutButtonUpColor, layoutButtonUpBgcolor));
		buttonRate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(getResources().getString(R.string.app_marketlink)));
				startActivity(intent);
			}
		});
		buttonRate.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
					buttonRate.setImageBitmap(drawButton(getResources().getString(R.string.mainscreen_buttonRate_title),layoutButtonDownColor, layoutButtonDownBgcolor));
				} else if(event.getAction() == android.view.MotionEvent.ACTION_UP || event.getAction() == android.view.MotionEvent.ACTION_CANCEL) {
					buttonRate.setImageBitmap(drawButton(getResources().getString(R.string.mainscreen_buttonRate_title), layoutButtonUpColor, layoutButtonUpBgcolor));
				}
				return false;
			}
		});
		buttonRate.setLayoutParams(params_button);
		
		// buttonExit
		buttonExit.setImageBitmap(drawButton(getResources().getString(R.string.mainscreen_buttonExit_title), layoutButtonUpColor, layoutButtonUpBgcolor));
		buttonExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Exit does not finish directly; it goes through the same confirmation dialog as
				// the Back key.
				quitApp();
			}
		});
		buttonExit.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
					buttonExit.setImageBitmap(drawButton(getResources().getString(R.string.mainscreen_buttonExit_title),layoutButtonDownColor, layoutButtonDownBgcolor));
				} else if(event.getAction() == android.view.MotionEvent.ACTION_UP || event.getAction() == android.view.MotionEvent.ACTION_CANCEL) {
					buttonExit.setImageBitmap(drawButton(getResources().getString(R.string.mainscreen_buttonExit_title), layoutButtonUpColor, layoutButtonUpBgcolor));
				}
				return false;
			}
		});
		buttonExit.setLayoutParams(params_button);
		
		// refresh adView
		myAdManager.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(APP_TAG,"onPause MainActivity");
		// Forwarded after super.onPause so the ad manager pauses along with the activity.
		myAdManager.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(APP_TAG,"onStop MainActivity");

		// stop ad
		myAdManager.onStop();
		
		// mem clean
		if (ivTitle != null) {
			// The drawable is a BitmapDrawable because onResume filled the view with
			// setImageBitmap; it is captured before the view is cleared so its bitmap can still be
			// reached.
			BitmapDrawable tmpBitmapDrawable = (BitmapDrawable)ivTitle.getDrawable();
			// The view drops its image before the bitmap is recycled, so it never tries to draw a
			// recycled bitmap.
			ivTitle.setImageBitmap(null);
			ivTitle.setImageDrawable(null);
			ivTitle = null;
			if (tmpBitmapDrawable != null) {
				Bitmap tmpBitmap = tmpBitmapDrawable.getBitmap();
				if (tmpBitmap != null) {
					if (!tmpBitmap.isRecycled()) {
						// isRecycled guards against recycling the same bitmap twice.
						tmpBitmap.recycle();
					}
				}
			}
		}
		// Same detach-then-recycle sequence for each button; onResume recreates all of them on the
		// next resume.
		if (buttonStart != null) {
			BitmapDrawable tmpBitmapDrawable = (BitmapDrawable)buttonStart.getDrawable();
			buttonStart.setImageBitmap(null);
			buttonStart.setImageDrawable(null);
			buttonStart = null;
			if (tmpBitmapDrawable != null) {
				Bitmap tmpBitmap = tmpBitmapDrawable.getBitmap();
				if (tmpBitmap != null) {
					if (!tmpBitmap.isRecycled()) {
						tmpBitmap.recycle();
					}
				}
			}
		}
		if (buttonPreferences != null) {
			BitmapDrawable tmpBitmapDrawable = (BitmapDrawable)buttonPreferences.getDrawable();
			buttonPreferences.setImageBitmap(null);
			buttonPreferences.setImageDrawable(null);
			buttonPreferences = null;
			if (tmpBitmapDrawable != null) {
				Bitmap tmpBitmap = tmpBitmapDrawable.getBitmap();
				if (tmpBitmap != null) {
					if (!tmpBitmap.isRecycled()) {
						tmpBitmap.recycle();
					}
				}
			}
		}
		if (buttonMoreApps != null) {
			BitmapDrawable tmpBitmapDrawable = (BitmapDrawable)buttonMoreApps.getDrawable();
			buttonMoreApps.setImageBitmap(null);
			buttonMoreApps.setImageDrawable(null);
			buttonMoreApps = null;
			if (tmpBitmapDrawable != null) {
				Bitmap tmpBitmap = tmpBitmapDrawable.getBitmap();
				if (tmpBitmap != null) {
					if (!tmpBitmap.isRecycled()) {
						tmpBitmap.recycle();
					}
				}
			}
		}
		if (buttonRate != null) {
			BitmapDrawable tmpBitmapDrawable = (BitmapDrawable)buttonRate.getDrawable();
			buttonRate.setImageBitmap(null);
			buttonRate.setImageDrawable(null);
			buttonRate = null;
			if (tmpBitmapDrawable != null) {
				Bitmap tmpBitmap = tmpBitmapDrawable.getBitmap();
				if (tmpBitmap != null) {
					if (!tmpBitmap.isRecycled()) {
						tmpBitmap.recycle();
					}
				}
			}
		}
		if (buttonAbout != null) {
			BitmapDrawable tmpBitmapDrawable = (BitmapDrawable)buttonAbout.getDrawable();
			buttonAbout.setImageBitmap(null);
			buttonAbout.setImageDrawable(null);
			buttonAbout = null;
			if (tmpBitmapDrawable != null) {
				Bitmap tmpBitmap = tmpBitmapDrawable.getBitmap();
				if (tmpBitmap != null) {
					if (!tmpBitmap.isRecycled()) {
						tmpBitmap.recycle();
					}
				}
			}
		}
		if (buttonExit != null) {
			BitmapDrawable tmpBitmapDrawable = (BitmapDrawable)buttonExit.getDrawable();
			buttonExit.setImageBitmap(null);
			buttonExit.setImageDrawable(null);
			buttonExit = null;
			if (tmpBitmapDrawable != null) {
				Bitmap tmpBitmap = tmpBitmapDrawable.getBitmap();	
				if (tmpBitmap != null) {
					if (!tmpBitmap.isRecycled()) {
						tmpBitmap.recycle();
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Forwarded after super.onDestroy so the ad manager can release its resources last.
		super.onDestroy();
		Log.i(APP_TAG,"onDestroy MainActivity");
		
		// destroy ad
		myAdManager.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(APP_TAG,"onSaveInstanceState MainActivity");
		
		// save ad state
		myAdManager.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i(APP_TAG,"onRestoreInstanceState MainActivity");
		
		// restore ad state
		myAdManager.onRestoreInstanceState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	// draw button
	public Bitmap drawButton(String text, String bordercolor, String backgroundcolor) {
		// At a 1080 screen this gives 970×120 pixels; at 720 wide it gives 720 − 73 = 647 by 80. A
		// displayWidth of 0 would make the width non-positive and createBitmap would throw.
		int button_width = displayWidth-(int)(110f*displayScale);
		int button_height = (int)(120f*displayScale);

		// Every call allocates a fresh ARGB_8888 bitmap, including each press and release from the
		// touch listeners.
		Bitmap newBitmap = Bitmap.createBitmap(button_width,button_height,Bitmap.Config.ARGB_8888);
		Canvas newCanvas = new Canvas(newBitmap);
		Paint newPaint = new Paint();

		newPaint.setTypeface(layoutFontFace);
		newPaint.setTextAlign(Paint.Align.CENTER);
		newPaint.setAntiAlias(true);

		// border
		newPaint.setColor(Color.parseColor(bordercolor));
		// The whole rectangle is first filled in the border color; the inset fill below then
		// leaves a 1-pixel rim of it showing.
		newCanvas.drawRoundRect(new RectF(0, 0, newBitmap.getWidth(), newBitmap.getHeight()), 12f, 12f, newPaint);

		// background
		newPaint.setColor(Color.parseColor(backgroundcolor));
		// Inset by one pixel on each side with the same 12-pixel corner radius, so only the outer
		// pixel ring keeps the border color.
		newCanvas.drawRoundRect(new RectF(1, 1, newBitmap.getWidth()-1, newBitmap.getHeight()-1), 12f, 12f, newPaint);

		// font
		newPaint.setColor(Color.parseColor(bordercolor));
		// Text uses the border color at alpha 200 of 255, slightly translucent over the
		// background.
		newPaint.setAlpha(200);
		// 72 reference pixels, e.g. 48 at scale 0.6667, so the text scales with the 120-pixel
		// button height.
		newPaint.setTextSize(72f*displayScale);
		newPaint.setFakeBoldText(false);

		// Align.CENTER centers the text on the x coordinate (integer half of the width); y is the
		// baseline at 84 of 120 reference pixels, leaving room for descenders below.
		newCanvas.drawText(text, (newBitmap.getWidth()/2), 84f*displayScale, newPaint);  

		return newBitmap;
	}

	// do while back button is pressed
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		// For Back, super is not called, so the default back handling is skipped and the quit
		// dialog is shown instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quitApp();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	// ask before quitting
	public void quitApp() {
		// Three outcomes: yes opens the more-apps screen and closes this one, no-thanks just
		// closes, cancel keeps the activity open.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.dialog_quitapp));
		builder.setMessage(getResources().getString(R.string.dialog_quitapp_morequestion));

		builder.setPositiveButton(getResources().getString(R.string.dialog_button_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// open more apps activity

				Log.d(APP_TAG,"load more apps (user clicked yes)");

				Intent intent = new Intent(context,MoreGamesActivity.class);
				// The extra is read by the started screen; this activity only sets it to true on
				// this path.
				intent.putExtra("QuitApp",true);
				startActivity(intent);
				// This activity finishes right after starting the next one, and the zero
				// transition animations make the switch appear instant.
				finish();
				overridePendingTransition(0,0);
			}
		});

		// finish() closes only this activity; nothing else is stopped here.
		builder.setNeutralButton(getResources().getString(R.string.dialog_button_nothanks), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.d(APP_TAG,"quit app");

				// just quit
				finish();
			}
		});

		// AlertDialog buttons dismiss the dialog on their own, so an empty handler just returns to
		// the menu.
		builder.setNegativeButton(getResources().getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.d(APP_TAG,"cancel quit");

				// do nothing
			}
		});

		builder.show();
	}
	
	// add menue
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu resource supplies the three items handled in onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.defaultmenu, menu);
		return true;
	}

	// set menu click listener
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Share uses a chooser over any app accepting plain-text ACTION_SEND; more-apps opens that
		// screen without the quit extra; rate opens the market URL.
		switch (item.getItemId()) {
		case R.id.menu_sharefriends:
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");		
			share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_app_subject));
			share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_sharelink));
			startActivity(Intent.createChooser(share, getResources().getString(R.string.share_via)));
			break;
		case R.id.menu_moreapps:
			Intent moreAppsActivity = new Intent(this,MoreGamesActivity.class);
			startActivity(moreAppsActivity);
			break;
		case R.id.menu_rateapp:
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(getResources().getString(R.string.app_marketlink)));
			startActivity(intent);
			break;
		}

		// True is returned for every item, including ids not matched above, so none falls through
		// to default menu handling.
		return true;
	}
}
