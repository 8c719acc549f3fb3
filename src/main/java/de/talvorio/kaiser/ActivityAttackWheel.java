/*
 * Runs a fortune wheel that the player spins by finger, either to set an attack's luck multiplier
 * or to draw a daily bonus, chosen by the "Mode" extra. onCreate reads the player and world from
 * preferences, picks the wheel image and prepares a shared rotation matrix. Touches rotate the
 * wheel through getAngle and rotateDialer, and the first touch-down reports a start to the server.
 * A fling posts FlingRunnable, which keeps rotating with decaying speed, maps the final angle to
 * one of eight sectors, shows the outcome and sends it to the server. The server reply then closes
 * the screen through onBackPressed, which stays blocked while the wheel still turns.
 */
package de.talvorio.kaiser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class ActivityAttackWheel extends Activity {
	/**
	 * Reused for every server call: the start report on first touch, and the final result once the
	 * spin stops.
	 */
	private DownloadTask getDataTask;

	private TextView tVName, tVResort, tVAttackInfo, tVResult;
	/**
	 * appPrefsWorld holds only the selected world id; appPrefs is the per-world store that holds
	 * the player data and the info-shown flags.
	 */
	private SharedPreferences appPrefs, appPrefsWorld;
	private Integer WorldId = 0;
	/**
	 * Static, so it outlives one activity instance; onCreate resets it so each new screen starts
	 * unrotated.
	 */
	private static Matrix matrix;
	private ImageView dialer, iVAttackInfo, iVWheel;
	private int dialerHeight, dialerWidth;
	private GestureDetector detector;
	/**
	 * FlingRunOnce locks all further touches after a counted spin, StartReported makes the start
	 * report go out once, and Running blocks back navigation while the fling animation runs.
	 */
	private Boolean FlingRunOnce = false, StartReported = false, Running = false;
	/**
	 * myAngle is the wheel position wrapped by rotateDialer and read to pick the sector; sumAngle
	 * adds up every rotation with no wrapping.
	 */
	private float myAngle = 0, sumAngle = 0;
	/**
	 * Sector number 1 to 8 from FlingRunnable.run; 0 until a fling has run.
	 */
	private int SpinnResult = 0;
	private String TargetName = "";
	float dpWidth;
	private String UserName, UserSex, UserTitle, UserID, UserTitular,
			AttackMissionId = "0", AttackWheelInfoShowed = "0",
			DailyWheelInfoShowed = "0", NrOfDays = "0", Mode = "";
	/**
	 * Kept static and decoded only while null, so later instances reuse the first decoded bitmap.
	 */
	private static Bitmap imageOriginal, imageScaled = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_attack_wheel);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		appPrefsWorld = getSharedPreferences("ArtTraderGlobal",
				Context.MODE_PRIVATE);
		// World 1 uses the unsuffixed store and every other id appends the number, so world 3
		// reads "ArtTraderPrefs3" and the default 0 reads "ArtTraderPrefs0".
		WorldId = appPrefsWorld.getInt("AppPrefsWorldId", 0);
		if (WorldId == 1) {
			appPrefs = getSharedPreferences("ArtTraderPrefs",
					Context.MODE_PRIVATE);
		} else {
			appPrefs = getSharedPreferences("ArtTraderPrefs" + WorldId,
					Context.MODE_PRIVATE);
		}

		UserName = appPrefs.getString("AppPrefsUser", "");
		UserSex = appPrefs.getString("AppPrefsSex", "");
		UserTitle = appPrefs.getString("AppPrefsTitle", "");
		UserID = appPrefs.getString("AppPrefsID", "");
		UserTitular = appPrefs.getString("AppPrefsTitular", "Prince");
		AttackWheelInfoShowed = appPrefs.getString(
				"AppPrefsAttackWheelInfoShowed", "0");
		DailyWheelInfoShowed = appPrefs.getString(
				"AppPrefsDailyWheelInfoShowed", "0");

		// Without a stored name or id the player has not registered, so the register screen is
		// started instead.
		if (UserName.equals("") || UserID.equals("")) {
			Intent i = new Intent(this, ActivityRegister.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			finish();
		}

		// Without extras Mode stays empty, so neither wheel branch below runs; any other mode
		// value closes the screen.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			Mode = (String) extras.get("Mode");
			if (Mode.equals("Attack")) {
				AttackMissionId = (String) extras.get("AttackMissionId");
				TargetName = (String) extras.get("AttackName");
			} else if (Mode.equals("DailyBonus")) {
				NrOfDays = (String) extras.get("NrOfDays");
			} else {
				finish();
			}
		}

		Typeface tfBig = Typeface.createFromAsset(getAssets(),
				"fonts/ballantines-big.ttf");
		Typeface tfThin = Typeface.createFromAsset(getAssets(),
				"fonts/ballantines-demibold.ttf");
		tVName = (TextView) findViewById(R.id.tVName);
		tVName.setTypeface(tfBig);
		tVResort = (TextView) findViewById(R.id.tVResort);
		tVResort.setTypeface(tfThin);
		tVAttackInfo = (TextView) findViewById(R.id.tVAttackInfo);
		tVAttackInfo.setTypeface(tfThin);
		tVResult = (TextView) findViewById(R.id.tVResult);
		tVResult.setTypeface(tfThin);
		iVAttackInfo = (ImageView) findViewById(R.id.iVAttackInfo);
		iVWheel = (ImageView) findViewById(R.id.iVWheel);

		Display display = this.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		final float scale = this.getResources().getDisplayMetrics().density;
		dpWidth = (metrics.widthPixels / scale);
		// Narrow screens get a smaller name, e.g. 1080 px wide at density 3 is 360 dp, below 400,
		// so the text drops to 26 sp.
		if (dpWidth < 400.0f) {
			tVName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26.0f);
		}

		iVAttackInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing only the field lets the onResume call below show the info popup again;
				// onResume writes "1" back when it does.
				AttackWheelInfoShowed = "0";
				onResume();
			}
		});

		tVName.setText(ActivityMain.getName(UserSex, UserTitle, UserName, true,
				UserTitular));

		dialer = (ImageView) findViewById(R.id.iVWheel);

		// In attack mode a mission id of "0" means there is nothing to spin for, so the rest of
		// the setup, including the touch listeners, is skipped.
		if (Mode.equals("Attack")) {
			if (AttackMissionId.equals("0")) {
				return;
			}
			// A target containing the marker after its first character is shown as a goldmine with
			// only the text before the marker, e.g. "Hill##U##7" shows "Goldmine Hill".
			if (TargetName.indexOf("##U##") > 0) {
				String[] Temp = TargetName.split("##U##");
				tVAttackInfo.setText(getString(R.string.AttackTarget2)
						+ " Goldmine " + Temp[0]);
			} else {
				tVAttackInfo.setText(getString(R.string.AttackWheelAttackOn)
						+ " " + TargetName);
			}
			if (imageOriginal == null) {
				imageOriginal = BitmapFactory.decodeResource(getResources(),
						R.drawable.wheel);
			}
			// Large screen layouts get the bigger wheel drawable; the bitmap used for scaling
			// stays the normal one.
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				dialer.setImageResource(R.drawable.wheel_big);
			} else {
				dialer.setImageResource(R.drawable.wheel);
			}
		} else if (Mode.equals("DailyBonus")) {
			// Zero days skips the wheel setup; a value that does not parse stays 0 and reaches the
			// finish call below.
			if (NrOfDays.equals("0")) {
				return;
			}
			int iNrOfDays = 0;
			try {
				iNrOfDays = Integer.parseInt(NrOfDays);
			} catch (NumberFormatException nfe) {
				if (ActivityMain.DebugMode) {
					Log.v("ERROR", "Exception parseInt (GrainMarket) "
							+ nfe.getMessage());
				}
			}
			if (iNrOfDays < 1) {
				finish();
			}
			tVResort.setText(getString(R.string.DailyBonus));
			tVAttackInfo.setText(getString(R.string.DailyBonus) + " "
					+ getString(R.string.For) + " " + NrOfDays + " "
					+ getString(R.string.Days2));
			if (imageOriginal == null) {
				imageOriginal = BitmapFactory.decodeResource(getResources(),
						R.drawable.wheel_daily_bonus);
			}
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				dialer.setImageResource(R.drawable.wheel_daily_bonus_big);
			} else {
				dialer.setImageResource(R.drawable.wheel_daily_bonus);
			}
			tVResult.setText(getString(R.string.DailyBonus));
		}

		// The static matrix carries the rotation of any earlier instance, so it is cleared here
		// before new touches build on it.
		if (matrix == null) {
			matrix = new Matrix();
		} else {
			matrix.reset();
		}

		detector = new GestureDetector(this, new MyGestureDetector());
		dialer.setOnTouchListener(new MyOnTouchListener());
		// View sizes are 0 until layout, so the scaled bitmap can only be built once the first
		// layout pass reports real dimensions.
		dialer.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (dialerHeight == 0 || dialerWidth == 0) {
							dialerHeight = dialer.getHeight();
							dialerWidth = dialer.getWidth();

							// resize
							Matrix resize = new Matrix();
							// Scales both axes by the smaller view side over the image side, so a
							// 1200 x 1200 image in a 600 x 800 view becomes 600 x 600 and fits
							// without distortion.
							resize.postScale(
									(float) Math.min(dialerWidth, dialerHeight)
											/ (float) imageOriginal.getWidth(),
									(float) Math.min(dialerWidth, dialerHeight)
											/ (float) imageOriginal.getHeight());
							imageScaled = Bitmap.createBitmap(imageOriginal, 0,
									0, imageOriginal.getWidth(),
									imageOriginal.getHeight(), resize, false);
						}
					}
				});
	}

	/**
	 * Same one-time measuring and scaling as the layout listener in onCreate, and in addition
	 * centres the scaled bitmap and installs it with the shared matrix.
	 */
	public void onGlobalLayout() {
		if (dialerHeight == 0 || dialerWidth == 0) {
			dialerHeight = dialer.getHeight();
			dialerWidth = dialer.getWidth();

			// resize
			Matrix resize = new Matrix();
			resize.postScale(
					(float) Math.min(dialerWidth, dialerHeight)
							/ (float) imageOriginal.getWidth(),
					(float) Math.min(dialerWidth, dialerHeight)
							/ (float) imageOriginal.getHeight());
			imageScaled = Bitmap.createBitmap(imageOriginal, 0, 0,
					imageOriginal.getWidth(), imageOriginal.getHeight(),
					resize, false);

			// translate to the image view's center
			float translateX = dialerWidth / 2 - imageScaled.getWidth() / 2;
			float translateY = dialerHeight / 2 - imageScaled.getHeight() / 2;
			// Centring offsets for the example above are (600/2 - 600/2, 800/2 - 600/2) = (0,
			// 100); integer division drops any odd pixel.
			matrix.postTranslate(translateX, translateY);
			dialer.setImageBitmap(imageScaled);
			dialer.setImageMatrix(matrix);
		}

	}

	/**
	 * Returns the touch direction seen from the view centre in degrees, 0 to 360, counterclockwise
	 * from the right, e.g. the middle of the top edge of a 200 x 200 view gives x 0, y 100 and 90
	 * degrees.
	 */
	private double getAngle(double xTouch, double yTouch) {
		// Screen y grows downward, so y is flipped here to make "up" positive for the trigonometry
		// below.
		double x = xTouch - (dialerWidth / 2d);
		double y = dialerHeight - yTouch - (dialerHeight / 2d);

		// asin alone only covers -90 to 90 degrees, so the quadrant decides how to fold it into a
		// full turn, e.g. x -100, y 0 falls in quadrant 2 and gives 180.
		switch (getQuadrant(x, y)) {
		case 1:
			return Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
		case 2:
			return 180 - Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
		case 3:
			return 180 + (-1 * Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
		case 4:
			return 360 + Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
		default:
			return 0;
		}
	}

	/**
	 * Points on an axis go to the quadrant with the non-negative side, so the positive x axis is
	 * quadrant 1 and the negative x axis quadrant 2.
	 */
	private static int getQuadrant(double x, double y) {
		if (x >= 0) {
			return y >= 0 ? 1 : 4;
		} else {
			return y >= 0 ? 2 : 3;
		}
	}

	// Rotate the dialer.
	private void rotateDialer(float degrees) {
		// Applies a relative rotation about the view centre; positive degrees turn clockwise on
		// screen because postRotate works in y-down coordinates.
		myAngle += degrees;
		sumAngle += degrees;
		// Wraps by one full turn so myAngle stays near the -360 to 360 range that the sector table
		// in FlingRunnable.run checks.
		if (myAngle > 360f) {
			myAngle = myAngle - 360f;
		}
		if (myAngle < -360f) {
			myAngle = myAngle + 360f;
		}
		matrix.postRotate(degrees, dialerWidth / 2, dialerHeight / 2);
		dialer.setImageMatrix(matrix);
		float[] values = new float[9];
		matrix.getValues(values);
	}

	@Override
	public void onResume() {
		super.onResume();
		UserID = appPrefs.getString("AppPrefsID", "");
		// The info popup appears once per mode; the stored "1" keeps it away on later visits
		// unless the info icon clears the field.
		if ((AttackWheelInfoShowed.equals("0") && Mode.equals("Attack"))
				|| (DailyWheelInfoShowed.equals("0") && Mode
						.equals("DailyBonus"))) {
			final Dialog myDialog = new Dialog(this);
			myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The flag is written before the dialog is shown, so it counts as seen even if the
			// dialog is dismissed at once.
			Editor editor = appPrefs.edit();
			if (Mode.equals("Attack")) {
				myDialog.setContentView(R.layout.popup_attack_wheel_info);
				editor.putString("AppPrefsAttackWheelInfoShowed", "1");
				AttackWheelInfoShowed = "1";
			} else if (Mode.equals("DailyBonus")) {
				myDialog.setContentView(R.layout.popup_daily_wheel_info);
				editor.putString("AppPrefsDailyWheelInfoShowed", "1");
				DailyWheelInfoShowed = "1";
			}
			editor.commit();

			myDialog.setCancelable(true);
			Typeface tf = Typeface.createFromAsset(getAssets(),
					"fonts/ballantines-demibold.ttf");
			TextView tv = (TextView) myDialog
					.findViewById(R.id.tVpopProtectInfo);
			tv.setLineSpacing(0.0f, 0.9f);
			tv.setTypeface(tf);
			LinearLayout lL = (LinearLayout) myDialog
					.findViewById(R.id.lLProtectInfo);
			lL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialog.dismiss();
				}
			});
			myDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					myDialog.dismiss();
				}
			});
			myDialog.show();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private class MyOnTouchListener implements OnTouchListener {
		private double startAngle;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// After a counted spin every touch is swallowed, so the wheel can be turned only once;
			// in offline mode the flag is never set and spins repeat.
			if (FlingRunOnce) {
				return true;
			}
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				// Only the starting direction is stored on touch-down; movement is applied as
				// differences in the move case.
				startAngle = getAngle(event.getX(), event.getY());
				// The first touch of the screen reports the spin start once; its listener ignores
				// both success and failure.
				if (!StartReported) {
					StartReported = true;
					getDataTask = new DownloadTask(ActivityAttackWheel.this,
							getString(R.string.pleaseWaitMsg),
							onResponseListener2);
					getDataTask.paramWorldId = WorldId;
					getDataTask.paramFunction = "SENDTROOPSLUCKSTART";
					getDataTask.paramVersion = "0.761";
					getDataTask.paramID = UserID;
					getDataTask.paramWheelMoveID = AttackMissionId;
					getDataTask.showWaitDialog = false;
					try {
						getDataTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"
								+ ActivityMain.WWWurl);
					} catch (Exception e) {
						if (ActivityMain.DebugMode) {
							Log.v("ERROR", "Exception: " + e.getMessage());
						}
					}
				}
				break;

			case MotionEvent.ACTION_MOVE:
				double currentAngle = getAngle(event.getX(), event.getY());
				// Angles grow counterclockwise while postRotate turns clockwise, so start minus
				// current makes the wheel follow the finger, e.g. moving from 90 to 80 degrees
				// rotates by +10, clockwise.
				rotateDialer((float) (startAngle - currentAngle));
				startAngle = currentAngle;
				break;

			}

			// Every event also goes to the gesture detector so a quick release is seen as a fling
			// and starts FlingRunnable.
			detector.onTouchEvent(event);

			return true;
		}
	}

	/** Rotation runnable */
	private class FlingRunnable implements Runnable {

		/**
		 * Signed speed; each frame rotates by velocity/75 degrees and then divides it by 1.0666.
		 */
		private float velocity;

		public FlingRunnable(float velocity) {
			// A second fling after a counted spin leaves velocity at 0, so its run only recomputes
			// the sector and takes the stop branch at once.
			if (FlingRunOnce) {
				return;
			}
			Log.v("DEBUG", "velocity: " + String.valueOf(velocity));
			// Adds a random boost of 13000 to 32999 so every fling spins a good while, e.g. -2000
			// becomes between -15000 and -34999; speeds of 10000 or more keep their value.
			if (velocity > -10000 && velocity < 0) {
				velocity = velocity - 8000
						- (new Random().nextInt(20000) + 5000);
			} else if (velocity < 10000) {
				velocity = velocity + 8000
						+ (new Random().nextInt(20000) + 5000);
			}
			Log.v("DEBUG", "velocity 2: " + String.valueOf(velocity));
			this.velocity = velocity;
			// Offline play leaves the touch lock off so the wheel can be tried again; Running is
			// set either way to block back navigation.
			if (!ActivityMain.runOffline) {
				FlingRunOnce = true;
			}
			Running = true;
		}

		@Override
		public void run() {

			// Splits the wheel into eight 45 degree sectors; a negative angle maps to the same
			// sector as the angle plus 360, e.g. 100 and -260 both give 5.
			if ((myAngle < 0f && myAngle > -45f)
					|| (myAngle > 315f && myAngle < 360f)) {
				SpinnResult = 4;
			}
			if ((myAngle <= -45f && myAngle >= -90f)
					|| (myAngle >= 270f && myAngle <= 315f)) {
				SpinnResult = 7;
			}
			if ((myAngle < -90f && myAngle > -135f)
					|| (myAngle > 225f && myAngle < 270f)) {
				SpinnResult = 3;
			}
			if ((myAngle <= -135f && myAngle >= -180f)
					|| (myAngle >= 180f && myAngle <= 225f)) {
				SpinnResult = 6;
			}
			if ((myAngle < -180f && myAngle > -225f)
					|| (myAngle > 135f && myAngle < 180f)) {
				SpinnResult = 2;
			}
			if ((myAngle <= -225f && myAngle >= -270f)
					|| (myAngle >= 90f && myAngle <= 135f)) {
				SpinnResult = 5;
			}
			if ((myAngle < -270f && myAngle > -315f)
					|| (myAngle > 45f && myAngle < 90f)) {
				SpinnResult = 1;
			}
			if ((myAngle <= -315f && myAngle > -360f)
					|| (myAngle >= 0f && myAngle <= 45f)) {
				SpinnResult = 8;
			}

			int iNrOfDays = 0;

			// Attack sectors pair up by multiplier, 1 and 8 give 4x, 2 and 7 give 3x, 3 and 6 give
			// 2x, 4 and 5 give 1x, and sectors below 5 count against the player.
			if (Mode.equals("Attack")) {
				if (SpinnResult == 1 || SpinnResult == 8) {
					tVResult.setText("4x ");
				}
				if (SpinnResult == 2 || SpinnResult == 7) {
					tVResult.setText("3x ");
				}
				if (SpinnResult == 3 || SpinnResult == 6) {
					tVResult.setText("2x ");
				}
				if (SpinnResult == 4 || SpinnResult == 5) {
					tVResult.setText("1x ");
				}

				// Appends to the multiplier text set just above, so it only reads right after one
				// of those four cases.
				if (SpinnResult < 5) {
					tVResult.setText(tVResult.getText()
							+ getString(R.string.AttackWheelDisadvantage));
				} else {
					tVResult.setText(tVResult.getText()
							+ getString(R.string.AttackWheelAdvantage));
				}
			} else if (Mode.equals("DailyBonus")) {
				try {
					iNrOfDays = Integer.parseInt(NrOfDays);
				} catch (NumberFormatException nfe) {
					if (ActivityMain.DebugMode) {
						Log.v("ERROR", "Exception parseInt (GrainMarket) "
								+ nfe.getMessage());
					}
				}
				// The label uses at most 10 days, e.g. "14" shows as "10x 2.000" coins for sector
				// 6; the toast further down clamps its own count the same way.
				if (iNrOfDays > 10) {
					NrOfDays = "10";
				}
				if (SpinnResult == 1) {
					tVResult.setText(NrOfDays + "x 75t "
							+ getString(R.string.Grain));
				}
				if (SpinnResult == 2) {
					tVResult.setText(NrOfDays + "x 1 "
							+ getString(R.string.Soldier));
				}
				if (SpinnResult == 3) {
					tVResult.setText(NrOfDays + "x 1 "
							+ getString(R.string.Soldier));
				}
				if (SpinnResult == 4) {
					tVResult.setText(NrOfDays + "x 1.000 "
							+ getString(R.string.Coins));
				}
				if (SpinnResult == 5) {
					tVResult.setText(NrOfDays + "x 1.000 "
							+ getString(R.string.Coins));
				}
				if (SpinnResult == 6) {
					tVResult.setText(NrOfDays + "x 2.000 "
							+ getString(R.string.Coins));
				}
				if (SpinnResult == 7) {
					tVResult.setText(NrOfDays + "x 25t "
							+ getString(R.string.Grain));
				}
				if (SpinnResult == 8) {
					tVResult.setText(NrOfDays + "x 2 "
							+ getString(R.string.BarracksButtonSoldiers));
				}

			}

			// The sector and label are refreshed every frame, so the values left after the last
			// frame are the ones reported when the wheel stops.
			if (Math.abs(velocity) > 5) {
				rotateDialer(velocity / 75);
				// Each frame keeps about 94 percent of the speed, so 20000 needs roughly 130
				// frames to fall to 5.
				velocity /= 1.0666f;
				dialer.post(this);
			} else {
				// Cleared before the request so the response listener's onBackPressed is allowed
				// to close the screen.
				Running = false;

				// In attack mode the result is always sent, offline or not, and the toast spells
				// out the multiplier and whether it helps or hurts.
				if (Mode.equals("Attack")) {

					getDataTask = new DownloadTask(ActivityAttackWheel.this,
							getString(R.string.pleaseWaitMsg),
							onResponseListener);
					getDataTask.paramWorldId = WorldId;
					getDataTask.paramFunction = "SENDTROOPSLUCK";
					getDataTask.paramVersion = "0.761";
					getDataTask.paramID = UserID;
					getDataTask.paramWheelMoveID = AttackMissionId;
					// The sector number itself is sent; the server decides what it means.
					getDataTask.paramWheelLuckID = String.valueOf(SpinnResult);
					getDataTask.showWaitDialog = false;
					try {
						getDataTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"
								+ ActivityMain.WWWurl);
					} catch (Exception e) {
						if (ActivityMain.DebugMode) {
							Log.v("ERROR", "Exception: " + e.getMessage());
						}
					}

					if (SpinnResult == 1) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.AttackWheel4xBad),
								Toast.LENGTH_SHORT).show();
					}
					if (SpinnResult == 2) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.AttackWheel3xBad),
								Toast.LENGTH_SHORT).show();
					}
					if (SpinnResult == 3) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.AttackWheel2xBad),
								Toast.LENGTH_SHORT).show();
					}
					if (SpinnResult == 4) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.AttackWheel1xBad),
								Toast.LENGTH_SHORT).show();
					}
					if (SpinnResult == 5) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.AttackWheel1xGood),
								Toast.LENGTH_SHORT).show();
					}
					if (SpinnResult == 6) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.AttackWheel2xGood),
								Toast.LENGTH_SHORT).show();
					}
					if (SpinnResult == 7) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.AttackWheel3xGood),
								Toast.LENGTH_SHORT).show();
					}
					if (SpinnResult == 8) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.AttackWheel4xGood),
								Toast.LENGTH_SHORT).show();
					}
				} else if (Mode.equals("DailyBonus")) {

					// Offline daily spins end here without a request or toast, so the screen stays
					// open.
					if (ActivityMain.runOffline) {
						return;
					}
					getDataTask = new DownloadTask(ActivityAttackWheel.this,
							getString(R.string.pleaseWaitMsg),
							onResponseListener);
					getDataTask.paramWorldId = WorldId;
					getDataTask.paramFunction = "DAILYBONUS";
					getDataTask.paramVersion = "0.761";
					getDataTask.paramID = UserID;
					getDataTask.paramWheelLuckID = String.valueOf(SpinnResult);
					getDataTask.showWaitDialog = false;
					try {
						getDataTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"
								+ ActivityMain.WWWurl);
					} catch (Exception e) {
						if (ActivityMain.DebugMode) {
							Log.v("ERROR", "Exception: " + e.getMessage());
						}
					}

					// Caps the multiplier so the toast amounts match the label, e.g. 14 days in
					// sector 1 report 10 * 75 = 750 t grain.
					if (iNrOfDays > 10) {
						iNrOfDays = 10;
					}

					if (SpinnResult == 1) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.DailyBonusWin) + " "
										+ String.valueOf(iNrOfDays * 75)
										+ "t " + getString(R.string.Grain)
										+ ". "
										+ getString(R.string.DailyBonusInfo),
								Toast.LENGTH_LONG).show();
					}
					if (SpinnResult == 2) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.DailyBonusWin) + " "
										+ String.valueOf(iNrOfDays) + " "
										+ getString(R.string.Soldiers2) + ". "
										+ getString(R.string.DailyBonusInfo),
								Toast.LENGTH_LONG).show();
					}
					if (SpinnResult == 3) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.DailyBonusWin) + " "
										+ String.valueOf(iNrOfDays) + " "
										+ getString(R.string.Soldiers2) + ". "
										+ getString(R.string.DailyBonusInfo),
								Toast.LENGTH_LONG).show();
					}
					if (SpinnResult == 4) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.DailyBonusWin) + " "
										+ String.valueOf(iNrOfDays * 1000)
										+ " " + getString(R.string.Coins)
										+ ". "
										+ getString(R.string.DailyBonusInfo),
								Toast.LENGTH_LONG).show();
					}
					if (SpinnResult == 5) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.DailyBonusWin) + " "
										+ String.valueOf(iNrOfDays * 1000)
										+ " " + getString(R.string.Coins)
										+ ". "
										+ getString(R.string.DailyBonusInfo),
								Toast.LENGTH_LONG).show();
					}
					if (SpinnResult == 6) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.DailyBonusWin) + " "
										+ String.valueOf(iNrOfDays * 2000)
										+ " " + getString(R.string.Coins)
										+ ". "
										+ getString(R.string.DailyBonusInfo),
								Toast.LENGTH_LONG).show();
					}
					if (SpinnResult == 7) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.DailyBonusWin) + " "
										+ String.valueOf(iNrOfDays * 25) + "t "
										+ getString(R.string.Grain) + ". "
										+ getString(R.string.DailyBonusInfo),
								Toast.LENGTH_LONG).show();
					}
					if (SpinnResult == 8) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.DailyBonusWin) + " "
										+ String.valueOf(iNrOfDays * 2) + " "
										+ getString(R.string.Soldiers2) + ". "
										+ getString(R.string.DailyBonusInfo),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Turns a fling into a FlingRunnable; both axes are summed, so the sign of the sum decides the
	 * spin direction.
	 */
	private class MyGestureDetector extends SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			dialer.post(new FlingRunnable(velocityX + velocityY));
			return true;
		}
	}

	/**
	 * Used for the final result request: success or failure both leave the screen, with a
	 * no-connection toast on failure.
	 */
	protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {
		@Override
		public void onSuccess() {
			onBackPressed();
		}

		@Override
		public void onFailure(String err) {
			if (ActivityMain.DebugMode) {
				Log.v("TMP", "Error: " + err);
			}
			Toast.makeText(getApplicationContext(),
					getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG)
					.show();
			onBackPressed();
		}
	};

	/**
	 * Used for the start report only; its outcome does not change the screen.
	 */
	protected DownloadTask.OnResponseListener onResponseListener2 = new DownloadTask.OnResponseListener() {
		@Override
		public void onSuccess() {
		}

		@Override
		public void onFailure(String err) {
		}
	};

	@Override
	public void onBackPressed() {
		// While the wheel is still spinning back presses are ignored, so the result request is
		// sent before the screen can close.
		if (!Running) {
			super.onBackPressed();
			if (Mode.equals("Attack")) {
				overridePendingTransition(R.anim.pull_in_right,
						R.anim.push_out_left);
			} else if (Mode.equals("DailyBonus")) {
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		}
	}

}
