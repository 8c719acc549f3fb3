/*
 * Shows the player's land, gold and mills for the current game world, and lets them buy or sell
 * hectares and order new mills through requests to the game server. onCreate loads the cached
 * player values from a per-world preferences file and wires the buttons; onResume shows an intro
 * popup until it is dismissed once and schedules the periodic UPDCOUNTRY poll, whose reply
 * rewrites the cached values and calls refreshScreen. The buy/sell step buttons change a signed
 * amount, which UpdateButton limits by gold and remaining land and prices with calcHaPrice.
 * Purchases use a second DownloadTask whose listener dispatches on the request's function name,
 * and each successful reply is written back to the same preferences.
 */
package de.talvorio.kaiser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Its state sits in fields that the click listeners, the poll runnable and the reply handlers all
 * read and overwrite, so a reply can change values a listener reads later.
 */
public class ActivityCountry extends Activity {

	/**
	 * Poll period in milliseconds: 180000 ms is three minutes between UPDCOUNTRY requests.
	 */
	private static final int REFRESH_INTERVAL = 180000;
	/**
	 * Gold a mill costs; both the local affordability check and the immediate deduction in the
	 * build button use it.
	 */
	private static final int MILL_PRICE = 10000;
	/**
	 * One mill is allowed per 60 ha of land, rounded down: 3000 ha gives 50 mills, 59 ha gives
	 * none.
	 */
	private static final int MILL_PER_HA = 60;
	/**
	 * Absolute mill cap applied on top of the acreage limit; a count exactly at this cap selects
	 * the total-limit message instead of the acreage one.
	 */
	private static final int MAX_MILLS = 350;
	/**
	 * Number of small mill images in the layout, named iVsmallMill1 to iVsmallMill35; mills beyond
	 * this are counted but not drawn.
	 */
	private static final int MAX_MILLS_DRAW = 35;

	private LinearLayout lLBuySell;
	private SharedPreferences appPrefs, appPrefsWorld;
	/**
	 * Player values are kept as strings exactly as stored in preferences and returned by the
	 * server, and are parsed to int each time they are needed.
	 */
	private String UserName, UserSex, UserTitle, UserID, UserTitular, UserGold, UserAcreage, UserMills, UserMillsBuildTime;
	private TextView tVCountryValue, tVName, tVResort, tVMillsDesc, tVCountryDesc, tVinfoMillsAll, tVGoldValue;
	private TextView tVBuy1, tVBuy10, tVBuy100, tVBuy1000, tVSell1, tVSell10, tVSell100, tVSell1000, tVBuySell, tVBuildMill;
	private ImageView iVsmallMill, iVBuildMill, iVBuildTime, iVCountryInfo, iVMillPrice;
	/**
	 * Mill count last drawn by refreshScreen; starting at -1 forces the first refresh to draw,
	 * since no real count equals it.
	 */
	private int LastDrawMills = -1;
	/**
	 * "0" until the intro popup is dismissed or cancelled, then "1"; mirrored in preferences under
	 * AppPrefsCountryInfoShowed.
	 */
	private String CountryInfoShowed="0";
	private Boolean UserFontEnabled=true;

	/**
	 * Task for the periodic UPDCOUNTRY poll; its listener and CheckForErrors read its result
	 * flags.
	 */
	private DownloadTask PollTask;
	/**
	 * Task for the user-started BUYMILL and BUYSELLCOUNTRY requests; both share this field and one
	 * listener, which tells them apart by paramFunction.
	 */
	private DownloadTask BuildMillTask;
	private Handler mHandler = new Handler();
	/**
	 * BuySellValue is the pending land change in ha: positive buys, negative sells, zero hides the
	 * buy/sell panel, and handleClick keeps it within -1000 to 1000. The Org sizes are the
	 * unpressed sizes the touch listeners restore.
	 */
	private int RefreshCount=0, BuySellValue=0, ButtonWidthOrg=0, ButtonHeightOrg=0, ButtonWidthOrg2=0, ButtonHeightOrg2=0;
  /**
   * Selects the preferences file and is sent with every request; WorldColor picks a header
   * background, with "no" keeping the layout default.
   */
  private Integer WorldId=0;
  private String WorldColor="no";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_country);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    // The global file holds which world is active; the player's own values live in a separate file
    // per world.
    appPrefsWorld = getSharedPreferences("ArtTraderGlobal", 0);
    WorldId=appPrefsWorld.getInt("AppPrefsWorldId", 0);
    WorldColor=appPrefsWorld.getString("AppPrefsWorldColor", "no");

    // World 1 reads the unsuffixed file and any other world appends its id, e.g. world 3 reads
    // "ArtTraderPrefs3".
    if (WorldId==1) {
      appPrefs = getSharedPreferences("ArtTraderPrefs", 0); // 0 - for private mode
    } else {
      appPrefs = getSharedPreferences("ArtTraderPrefs"+WorldId, 0); // 0 - for private mode
    }

		UserName=appPrefs.getString("AppPrefsUser","");
		UserSex=appPrefs.getString("AppPrefsSex","");
		UserTitle=appPrefs.getString("AppPrefsTitle","");
		UserID=appPrefs.getString("AppPrefsID","");
		UserTitular=appPrefs.getString("AppPrefsTitular","Prince");
		UserGold=appPrefs.getString("AppPrefsGold","0");
		UserAcreage=appPrefs.getString("AppPrefsAcreage","0");
		UserMills=appPrefs.getString("AppPrefsMills","0");
		UserMillsBuildTime=appPrefs.getString("AppPrefsMillBuildTime","0");
		CountryInfoShowed=appPrefs.getString("AppPrefsCountryInfoShowed","0");
		UserFontEnabled=appPrefs.getBoolean("AppPrefsFontEnabled",true);

		// Without a stored name or ID the player isn't registered, so the register screen is
		// opened and this activity is finished.
		if (UserName.equals("") || UserID.equals("")) {
			Intent i = new Intent(this, ActivityRegister.class);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			finish();
		}

    // Both faces come from the app's assets: the big one for the player's name, the demibold one
    // for the other titles.
    Typeface fontCustom = Typeface.createFromAsset(getAssets(), "fonts/ballantines-big.ttf");
    Typeface fontCustom2 = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");

		tVName=(TextView) findViewById(R.id.tVName);
    tVName.setTypeface(fontCustom);
		tVResort=(TextView)findViewById(R.id.tVResort);
    tVResort.setTypeface(fontCustom2);
		tVMillsDesc=(TextView)findViewById(R.id.tVMillsDesc);
    tVMillsDesc.setTypeface(fontCustom2);
		tVCountryDesc=(TextView)findViewById(R.id.tVCountryDesc);
    tVCountryDesc.setTypeface(fontCustom2);
		tVinfoMillsAll= (TextView) findViewById(R.id.tVinfoMillsAll);
    tVBuildMill= (TextView) findViewById(R.id.tVBuildMill);
    tVBuildMill.setTypeface(fontCustom2);
		tVGoldValue = (TextView) findViewById(R.id.tVGoldValueSoldiers);
		tVCountryValue = (TextView) findViewById(R.id.tVCountryValue);
		tVBuy1 = (TextView) findViewById(R.id.tVBuy1Soldiers);
		tVBuy10 = (TextView) findViewById(R.id.tVBuy10Soldiers);
		tVBuy100 = (TextView) findViewById(R.id.tVBuy100Soldiers);
		tVBuy1000 = (TextView) findViewById(R.id.tVBuy1000);
    tVSell1 = (TextView) findViewById(R.id.tVSell1);
    tVSell10 = (TextView) findViewById(R.id.tVSell10);
    tVSell100 = (TextView) findViewById(R.id.tVSell100);
    tVSell1000 = (TextView) findViewById(R.id.tVSell1000);
		iVBuildMill= (ImageView) findViewById(R.id.iVBuildMill);
		iVMillPrice= (ImageView) findViewById(R.id.iVMillPrice);
		iVBuildTime= (ImageView) findViewById(R.id.iVBuildTime);
		iVCountryInfo= (ImageView) findViewById(R.id.iVCountryInfo);

    // The header background is looked up by name from the colour value, e.g. "blue" needs a
    // drawable called main_head_background_blue.
    if (!WorldColor.equals("no")){
      LinearLayout layout = (LinearLayout) findViewById(R.id.LinLayHead);
      int resID = getResources().getIdentifier("main_head_background_"+WorldColor, "drawable", getPackageName());
      layout.setBackgroundResource(resID);
    }

    // The buy/sell panel's size from the layout is saved so its touch listener can shrink it while
    // pressed and restore it exactly.
    ViewGroup.LayoutParams mLayoutParams = (lLBuySell = (LinearLayout) findViewById(R.id.lLBuySell)).getLayoutParams();
    ButtonHeightOrg2 = mLayoutParams.height;
    ButtonWidthOrg2 = mLayoutParams.width;

    tVBuySell = (TextView) findViewById(R.id.tVBuySell);
    tVBuySell.setTypeface(fontCustom2);
    // All eight step buttons share one listener, which tells them apart by view id.
    tVBuy1.setOnClickListener(handleClick);
    tVBuy10.setOnClickListener(handleClick);
    tVBuy100.setOnClickListener(handleClick);
    tVBuy1000.setOnClickListener(handleClick);
    tVSell1.setOnClickListener(handleClick);
    tVSell10.setOnClickListener(handleClick);
    tVSell100.setOnClickListener(handleClick);
    tVSell1000.setOnClickListener(handleClick);

		// Saved for the same press effect on the mill button, which shrinks both sides by 10.
		ViewGroup.LayoutParams mImgLayoutParams = iVBuildMill.getLayoutParams();
		ButtonHeightOrg=mImgLayoutParams.height;
		ButtonWidthOrg=mImgLayoutParams.width;


    // Buy or sell land; large sales need a confirmation
    lLBuySell.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (ActivityMain.isNetworkAvailable(connMgr)) {
          // Only a sale of the full 1000 ha, the lowest value handleClick allows, asks for
          // confirmation; every buy and every smaller sale is sent straight away.
          if (BuySellValue<-999) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCountry.this);
            builder.setMessage(getString(R.string.CountryConfirmSell,Integer.toString(BuySellValue*-1)))
              .setCancelable(false)
              .setNegativeButton(getString(R.string.DialogNoBtn), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                }
              })
              .setPositiveButton(getString(R.string.DialogYesBtn), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {

                  // The panel is hidden before sending so it can't be tapped twice; it reappears
                  // only when a later step button makes UpdateButton produce a nonzero amount.
                  lLBuySell.setVisibility(View.GONE);
                  BuildMillTask = new DownloadTask(ActivityCountry.this, getString(R.string.pleaseWaitMsg),onResponseListener2);
                  BuildMillTask.paramWorldId = WorldId;
                  BuildMillTask.paramFunction = "BUYSELLCOUNTRY";
                  BuildMillTask.paramVersion = "0.761";
                  BuildMillTask.paramID = UserID;
                  // The signed amount is sent unchanged, so a sale goes out as a negative number
                  // such as "-1000".
                  BuildMillTask.paramCountryChange = String.valueOf(BuySellValue);
                  BuildMillTask.showWaitDialog = true;
                  try {
                    BuildMillTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl);
                  } catch (Exception e) {
                    if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: "+e.getMessage());
                  }
                }
              })
              .show();
          } else {
            // Same request as in the confirmed branch above, without the dialog.
            lLBuySell.setVisibility(View.GONE);
            BuildMillTask = new DownloadTask(ActivityCountry.this, getString(R.string.pleaseWaitMsg),onResponseListener2);
            BuildMillTask.paramWorldId = WorldId;
            BuildMillTask.paramFunction = "BUYSELLCOUNTRY";
            BuildMillTask.paramVersion = "0.761";
            BuildMillTask.paramID = UserID;
            BuildMillTask.paramCountryChange = String.valueOf(BuySellValue);
            BuildMillTask.showWaitDialog = true;
            try {
              BuildMillTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl);
            } catch (Exception e) {
              if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: "+e.getMessage());
            }
          }
        } else {
          Toast.makeText(ActivityCountry.this.getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
        }
      }
    });
    // Shrinks the panel by 10 px in height and 15 px in width and dims it while a finger is down;
    // UP or CANCEL restores the saved size, so an aborted tap doesn't leave it small.
    lLBuySell.setOnTouchListener(new View.OnTouchListener(){
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN){
          lLBuySell.getLayoutParams().height=ButtonHeightOrg2-10;
          lLBuySell.getLayoutParams().width=ButtonWidthOrg2-15;
          lLBuySell.requestLayout();
          lLBuySell.setAlpha(0.85f);
        }
        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
          lLBuySell.getLayoutParams().height=ButtonHeightOrg2;
          lLBuySell.getLayoutParams().width=ButtonWidthOrg2;
          lLBuySell.requestLayout();
          lLBuySell.setAlpha(1f);
        }
        return false; // avoid consuming the event, let other listeners handle this event
      }
    });

    // A simulated tap on "buy 1" from 0 sets BuySellValue to 1 and runs UpdateButton, so the panel
    // starts on a one-hectare purchase, or is hidden if gold is below one hectare's price.
    tVBuy1.performClick();

		// The displayed name is built from sex, title, name and titular by ActivityMain.getName.
		tVName.setText(ActivityMain.getName(UserSex,UserTitle,UserName, true, UserTitular));

		iVBuildMill.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
        if (ActivityMain.DebugMode) Log.v("DEBUG", ""+event.getAction());
				// While pressed the button is 10 px smaller each way; UP and CANCEL both restore
				// it.
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					iVBuildMill.getLayoutParams().height=ButtonHeightOrg-10;
					iVBuildMill.getLayoutParams().width=ButtonWidthOrg-10;
					iVBuildMill.requestLayout();
          if (ActivityMain.DebugMode) Log.v("DEBUG", "DOWN DONE");
				}      else if (event.getAction() == MotionEvent.ACTION_UP  || event.getAction() == MotionEvent.ACTION_CANCEL) {
					iVBuildMill.getLayoutParams().height=ButtonHeightOrg;
					iVBuildMill.getLayoutParams().width=ButtonWidthOrg;
					iVBuildMill.requestLayout();
				}
				return false; // avoid consuming the event, let other listeners handle this event
			}
		});
		// Checks run locally in a fixed order, gold, then the mill limit, then a running build,
		// and only the first failure is shown; the server reports the same cases through
		// BuyMillDone.
		iVBuildMill.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int tmpUserGold=0, tmpUserAcreage=0, tmpUserMills=0, MaxMills=0;

        try {
          tmpUserGold = Integer.parseInt(UserGold);
          tmpUserAcreage = Integer.parseInt(UserAcreage);
					tmpUserMills = Integer.parseInt(UserMills);
        } catch (NumberFormatException e) {
          if (ActivityMain.DebugMode) Log.v("ERROR", "Exception parseInt (UserGoldInt) " + e.getMessage());
        }

				// Example: 21500 ha / 60 = 358.3, floored to 358 and capped to 350. If gold failed
				// to parse, acreage and mills stay 0 and the limit is 0.
				MaxMills = (int) Math.floor(tmpUserAcreage / (double) MILL_PER_HA);
				if(MaxMills>MAX_MILLS) MaxMills=MAX_MILLS;

				String ErrorMsg="";
				if (tmpUserGold < MILL_PRICE) {
					ErrorMsg=getString(R.string.NotEnoughMoney);
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCountry.this);
					builder.setMessage(ErrorMsg)
						.setCancelable(true)
						.setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
							}
						})
						.show();
				}	else if (tmpUserMills >= MaxMills) {
					// At the absolute cap the total-limit message is shown; below it the player
					// only needs more land.
					if(tmpUserMills==MAX_MILLS){
						ErrorMsg=getString(R.string.CountryTotalMaxMillsError);
					} else {
						ErrorMsg=getString(R.string.CountryMaxMillsError);
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCountry.this);
					builder.setMessage(ErrorMsg)
						.setCancelable(true)
						.setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
							}
						})
						.show();
				} else if (!UserMillsBuildTime.equals("0")) {
					// A build time other than "0" means a mill is already under construction.
					ErrorMsg=getString(R.string.CountryMillBuildError);
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCountry.this);
					builder.setMessage(ErrorMsg)
						.setCancelable(true)
						.setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
							}
						})
						.show();
				} else {

					// Gold is reduced and shown before the server answers; the gold in the
					// BuyMillDone reply or in the next poll replaces this value. Hiding the button
					// prevents a second order while the request runs.
					int newGold = tmpUserGold - MILL_PRICE;
					UserGold = String.valueOf(newGold);
					tVGoldValue.setText(NumberFormat.getNumberInstance(Locale.GERMAN).format(newGold));
					iVBuildMill.setVisibility(View.INVISIBLE);
					ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					if (ActivityMain.isNetworkAvailable(connMgr)) {
						BuildMillTask = new DownloadTask(ActivityCountry.this, getString(R.string.pleaseWaitMsg),onResponseListener2);
						BuildMillTask.paramWorldId = WorldId;
						BuildMillTask.paramFunction = "BUYMILL";
						BuildMillTask.paramVersion = "0.761";
						BuildMillTask.paramID = UserID;
						BuildMillTask.showWaitDialog = true;
						try {
							BuildMillTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl);
						} catch (Exception e) {
              if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: "+e.getMessage());
						}
					} else {
						Toast.makeText(ActivityCountry.this.getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
					}

				}

			}
		});
		iVCountryInfo.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View arg0)
      {
        // Resetting the flag and rerunning onResume shows the intro popup again. onResume also
        // restarts the poll and redraws the screen.
        CountryInfoShowed="0";
        onResume();
      }
    });
	}

	/**
	 * Sends one UPDCOUNTRY request without a wait dialog and reposts itself; onResume starts the
	 * chain and onPause removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
      if (ActivityMain.DebugMode) Log.v("POLLTASK", "Executed (Country)");
			ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      if (ActivityMain.isNetworkAvailable(connMgr)) {
				PollTask = new DownloadTask(ActivityCountry.this, getString(R.string.pleaseWaitMsg),onResponseListener);
        PollTask.paramWorldId = WorldId;
				PollTask.paramFunction = "UPDCOUNTRY";
				PollTask.paramVersion = "0.761";
				PollTask.paramID = UserID;
				PollTask.showWaitDialog = false;
				try {
					PollTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl);
				} catch (Exception e) {
          if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: "+e.getMessage());
				}

				// Dots around the title mark a poll in flight; refreshScreen writes the title back
				// without them after a successful reply.
				tVResort.setText("."+getString(R.string.CountryAndMills)+".");
			} else {
        if (ActivityMain.DebugMode) Log.v("POLLTASK", "no internet skip request (Country)");
				Toast.makeText(ActivityCountry.this.getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
				// Without a connection the screen is closed; the repost below still runs, but
				// onPause removes it as the activity goes away.
				onBackPressed();
			}
			// Reposted on every pass, so polls continue every three minutes while the activity is
			// resumed.
			mHandler.postDelayed(mPollTask, REFRESH_INTERVAL);
		}
	};

	protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {
		public void onSuccess() {
			// Clearing paramFunction after the first match means a second onSuccess for the same
			// task does nothing.
			if (PollTask.paramFunction.equals("UPDCOUNTRY")) {
				PollTask.paramFunction = "";
				if (CheckForErrors()) {
					receiveUpdate(PollTask.result);
				}
			}
		}
		public void onFailure(String message) {
      if (ActivityMain.DebugMode) Log.v("TMP", "Error: "+message);
			Toast.makeText(ActivityCountry.this.getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
			onBackPressed();
		}
	};

	/**
	 * One listener serves both purchase requests, since both use BuildMillTask.
	 */
	protected DownloadTask.OnResponseListener onResponseListener2 = new DownloadTask.OnResponseListener() {
		public void onSuccess() {
			// Each branch clears the name before handling, so at most one of the two branches runs
			// per reply.
			if (BuildMillTask.paramFunction.equals("BUYMILL")) {
				BuildMillTask.paramFunction = "";
				BuyMillDone(BuildMillTask.result);
			}
      if (BuildMillTask.paramFunction.equals("BUYSELLCOUNTRY")) {
        BuildMillTask.paramFunction = "";
        BuySellCountryDone(BuildMillTask.result);
      }
		}
		public void onFailure(String message) {
      if (ActivityMain.DebugMode) Log.v("TMP", "Error: "+message);
			Toast.makeText(ActivityCountry.this.getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
			onBackPressed();
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		// The ID is reread on every resume, so requests use the value currently stored in
		// preferences.
		UserID=appPrefs.getString("AppPrefsID","");

		// show the intro popup until it has been dismissed once
		if(CountryInfoShowed.equals("0")) {
			// The popup appears while the flag is "0", including after the info button resets it.
			final Dialog myDialog = new Dialog(this);
			myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			myDialog.setContentView(R.layout.popup_country_intro);
			myDialog.setCancelable(true);

			TextView tmpTextView = (TextView) myDialog.findViewById(R.id.tVpopGrainInfo);
			// Without the custom font the popup text falls back to a serif face at 17 sp.
			if (UserFontEnabled) {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
        tmpTextView.setTypeface(font);
      } else {
        Typeface font2 = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
        tmpTextView.setTypeface(font2);
        tmpTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
      }

			LinearLayout lLProtectInfo = (LinearLayout) myDialog.findViewById(R.id.lLProtectInfo);
			// Tapping the popup's box and cancelling it by back or an outside tap both store "1",
			// so it isn't shown on later visits.
			lLProtectInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences.Editor prefsFontEdit = appPrefs.edit();
					prefsFontEdit.putString("AppPrefsCountryInfoShowed","1");
					CountryInfoShowed="1";
					prefsFontEdit.commit();
					myDialog.dismiss();
				}
			});
			myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					SharedPreferences.Editor prefsFontEdit = appPrefs.edit();
					prefsFontEdit.putString("AppPrefsCountryInfoShowed","1");
					CountryInfoShowed="1";
					prefsFontEdit.commit();
					myDialog.dismiss();
				}
			});
			myDialog.show();
		}

		// Removing before posting keeps a single pending poll when onResume runs again, as the
		// info button makes it do; the first poll then follows half a second later.
		mHandler.removeCallbacks(mPollTask);
		mHandler.postDelayed(mPollTask, 500);

		// Draws from the cached values at once, before the poll's reply arrives.
		refreshScreen();

	}

	@Override
	public void onPause() {
		super.onPause();
		// With the poll removed here, no requests are sent while the screen isn't in front.
		mHandler.removeCallbacks(mPollTask);
	}

	@Override
	public void onBackPressed() {
		// Also used by the no-network and failure paths to close the screen, with a slide
		// transition to the right.
		super.onBackPressed();

		finish();
    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

	}

  /**
   * Each step button changes BuySellValue by its step. A value of exactly 1, the start state, is
   * replaced instead of added to, so after the initial "buy 1" a tap on "buy 10" gives 10, not 11,
   * and "sell 100" gives -100.
   */
  private View.OnClickListener handleClick = new View.OnClickListener(){
    public void onClick(View V) {
      switch (V.getId()) {
        case (R.id.tVBuy1Soldiers) :
          // Here -1 is replaced by 1 instead of becoming 0.
          if (BuySellValue==-1) {
            BuySellValue=1;
          } else {
            BuySellValue=BuySellValue+1;
          }
          break;
        case (R.id.tVBuy10Soldiers) :
          if (BuySellValue==1) {
            BuySellValue=10;
          } else {
            BuySellValue=BuySellValue+10;
          }
          break;
        case (R.id.tVBuy100Soldiers) :
          if (BuySellValue==1) {
            BuySellValue=100;
          } else {
            BuySellValue=BuySellValue+100;
          }
          break;
        case (R.id.tVBuy1000) :
          if (BuySellValue==1) {
            BuySellValue=1000;
          } else {
            BuySellValue=BuySellValue+1000;
          }
          break;
        case (R.id.tVSell1) :
          if (BuySellValue==1) {
            BuySellValue=-1;
          } else {
            BuySellValue=BuySellValue-1;
          }
          break;
        case (R.id.tVSell10) :
          if (BuySellValue==1) {
            BuySellValue=-10;
          } else {
            BuySellValue=BuySellValue-10;
          }
          break;
        case (R.id.tVSell100) :
          if (BuySellValue==1) {
            BuySellValue=-100;
          } else {
            BuySellValue=BuySellValue-100;
          }
          break;
        case (R.id.tVSell1000) :
          // Here the replacement is followed by the subtraction as well: 1 becomes -2000, which
          // the clamp below turns into -1000.
          if (BuySellValue==1) {
            BuySellValue=-1000;
          }
          BuySellValue=BuySellValue-1000;
          break;
      }

      // Limits one transaction to 1000 ha either way, e.g. 800 plus 1000 becomes 1000.
      if(BuySellValue<-1000){
        BuySellValue=-1000;
      }
      if(BuySellValue>1000){
        BuySellValue=1000;
      }

      UpdateButton();
    }
  };

  /**
   * Limits BuySellValue to what the player can afford or give up and writes the panel label.
   * Buying is cut to the hectares the gold covers; selling is cut to the land owned while keeping
   * at least 800 ha. The limited amount is written back to BuySellValue, so the next step button
   * starts from it.
   */
  private void UpdateButton() {
    int NewCountry = 0, tmpUserGold = 0, tmpUserAcreage = 0;

    try {
      tmpUserGold = Integer.parseInt(UserGold);
      tmpUserAcreage = Integer.parseInt(UserAcreage);
    } catch (NumberFormatException e) {
      if (ActivityMain.DebugMode) Log.v("ERROR", "Exception parseInt (GrainMarket) " + e.getMessage());
    }
    NewCountry = BuySellValue;

    // With gold of 0 or more only purchases can pass this test, since a sale gives a negative
    // cost. Example: 900 ha owned, price 200, amount 100: 20000 exceeds 5000 gold, so the amount
    // becomes 5000 / 200 = 25.
    if(BuySellValue*calcHaPrice(tmpUserAcreage,false)>tmpUserGold) {
      // Integer division already drops the fraction before Math.round: 5100 / 200 gives 25, not
      // 26.
      NewCountry = Math.round(tmpUserGold/calcHaPrice(tmpUserAcreage,false));
      BuySellValue = NewCountry;
    } else {
      // Not more land than the player have or must be less than 800 ha left
      if(BuySellValue < 0) {
        // Works with the positive size of the sale, e.g. -500 becomes 500.
        NewCountry = NewCountry*-1;
        if(NewCountry>tmpUserAcreage) NewCountry = tmpUserAcreage;
        // A player below 800 ha can't sell at all.
        if(tmpUserAcreage < 800) {
        	NewCountry=0;
          Toast.makeText(getApplicationContext(), getString(R.string.CountryErrorLessLand), Toast.LENGTH_LONG).show();
        } else if((tmpUserAcreage-NewCountry) < 800) {
          // Otherwise the sale is cut to leave exactly 800 ha: owning 1000 ha, a sale of 500
          // becomes 200.
          NewCountry = tmpUserAcreage-800;
          Toast.makeText(getApplicationContext(), getString(R.string.CountryErrorLessLand), Toast.LENGTH_LONG).show();
        }
      	BuySellValue = NewCountry*-1;
      }
        
    }

    // Zero, whether from lack of gold or of land, hides the panel.
    if(BuySellValue == 0) {
      lLBuySell.setVisibility(View.GONE);
    } else {
      lLBuySell.setVisibility(View.VISIBLE);
    }

    // Sales use the 80% sell rate and buys the full rate, both for the current acreage, and German
    // formatting groups thousands with dots. Example: selling 200 ha while owning 1000 ha gives
    // 200 × 160 = 32000 coins, shown as "32.000".
    if(BuySellValue < 0) {
      tVBuySell.setText(getString(R.string.SellS)+" "+String.valueOf(NewCountry)+" ha "+getString(R.string.For)+" "+ NumberFormat.getNumberInstance(Locale.GERMAN).format(Math.round(BuySellValue * calcHaPrice(tmpUserAcreage,true) * -1)) + " "+ getString(R.string.CoinsInText));
    } else {
      tVBuySell.setText(getString(R.string.BuyS)+" "+String.valueOf(NewCountry)+" ha  "+getString(R.string.For)+" "+ NumberFormat.getNumberInstance(Locale.GERMAN).format(BuySellValue * calcHaPrice(tmpUserAcreage,false)) + " "+ getString(R.string.CoinsInText));
    }
  }

	/**
	 * Applies a poll reply: only an "updCountry" result is used and all four keys are required. A
	 * missing key throws and is logged; values read before it stay changed in memory, but nothing
	 * is written to preferences and the screen isn't redrawn.
	 */
	private void receiveUpdate(String JSONresult){
		try {
			JSONObject jsonObj = new JSONObject(JSONresult);
			if(jsonObj.has("RequestResult") && jsonObj.getString("RequestResult").equals("updCountry")) {
				UserGold=jsonObj.getString("gold");
				UserAcreage=jsonObj.getString("acreage");
				UserMills=jsonObj.getString("mills");
				UserMillsBuildTime=jsonObj.getString("millBuild");

				SharedPreferences.Editor prefsEditor = appPrefs.edit();
				prefsEditor.putString("AppPrefsGold", UserGold);
				prefsEditor.putString("AppPrefsAcreage", UserAcreage);
				prefsEditor.putString("AppPrefsMills", UserMills);
				prefsEditor.putString("AppPrefsMillBuildTime", UserMillsBuildTime);
				prefsEditor.commit();

				refreshScreen();

        if (ActivityMain.DebugMode) Log.v("DEBUG", "Build Time: "+UserMillsBuildTime);
			}
		}	catch (Exception e) {
      if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..." + e.getMessage());
		}
	}

	/**
	 * Handles the BUYMILL reply. An Error key shows a dialog and a BuyMillRes result updates gold
	 * and build time; both are tested, so a reply carrying both shows the dialog and applies the
	 * update. The mill count isn't read here and changes only with the next poll.
	 */
	private void BuyMillDone(String JSONresult){
		try{
			JSONObject jsonObj = new JSONObject(JSONresult);

			if (jsonObj.has("Error")) {
				String ResMessage="";
				String Error = jsonObj.getString("Error");
				// An unknown error code leaves the message empty, and the dialog still opens.
				if(Error.equals("NotEnoughMoney")) {
					ResMessage=getString(R.string.NotEnoughMoney);
				}
				if(Error.equals("MaxCalcMills")) {
					ResMessage=getString(R.string.CountryMaxMillsError);
				}
				if(Error.equals("MaxTotalMills")) {
					ResMessage=getString(R.string.CountryTotalMaxMillsError);
				}
				if(Error.equals("AlreadyBuilding")) {
					ResMessage=getString(R.string.CountryMillBuildError);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCountry.this);
				builder.setMessage(ResMessage)
					.setCancelable(true)
					.setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
						}
				}).show();
			}

			// The returned build time makes refreshScreen hide the build button and show the
			// timer.
			if(jsonObj.has("RequestResult") && jsonObj.getString("RequestResult").equals("BuyMillRes")) {
				UserGold=jsonObj.getString("gold");
				UserMillsBuildTime=jsonObj.getString("millBuild");

				SharedPreferences.Editor prefsEditor = appPrefs.edit();
				prefsEditor.putString("AppPrefsGold", UserGold);
				prefsEditor.putString("AppPrefsMillBuildTime", UserMillsBuildTime);
				prefsEditor.commit();

				refreshScreen();
			}

		}	catch (Exception e) {
      if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..."+e.getMessage());
		}
	}

  /**
   * Handles the BUYSELLCOUNTRY reply the same way, updating gold and acreage on success.
   */
  private void BuySellCountryDone(String JSONresult){
    try{
      JSONObject jsonObj = new JSONObject(JSONresult);

      if (jsonObj.has("Error")) {
        String ResMessage="";
        String Error = jsonObj.getString("Error");
        if(Error.equals("NotEnoughMoney")) {
          ResMessage=getString(R.string.NotEnoughMoney);
        }
        if(Error.equals("LandToSmall")) {
          ResMessage=getString(R.string.CountryErrorLessLand);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCountry.this);
        builder.setMessage(ResMessage)
          .setCancelable(true)
          .setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
            }
          }).show();
      }
      if(jsonObj.has("RequestResult") && jsonObj.getString("RequestResult").equals("BuySellCountryRes")) {
        UserGold = jsonObj.getString("gold");
        UserAcreage = jsonObj.getString("acreage");

        SharedPreferences.Editor prefsEditor = appPrefs.edit();
        prefsEditor.putString("AppPrefsGold", UserGold);
        prefsEditor.putString("AppPrefsAcreage", UserAcreage);
        prefsEditor.commit();

        refreshScreen();
      }

      // Reset after any reply that parses, errors included; UpdateButton isn't called, so the
      // panel stays hidden until the next step button, which then counts from 0. A reply that
      // isn't JSON skips this reset.
      BuySellValue = 0;

    }	catch (Exception e) {
      if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..."+e.getMessage());
    }
  }

  /**
   * The price per hectare depends on the land already owned, not on the amount traded. Tiers are
   * tested from lowest to highest and each match overwrites the price, so the highest threshold
   * exceeded wins; thresholds are strict, so 1000 ha costs 200 and 1001 ha costs 210. Zero or
   * negative acreage gets the base price.
   */
  private int calcHaPrice(int acreage, boolean sell) {

    int NewPrice = 200;

    if(acreage>1000){
      NewPrice=210;
    }
    if(acreage>2000){
      NewPrice=220;
    }
    if(acreage>3000){
      NewPrice=230;
    }
    if(acreage>5000){
      NewPrice=250;
    }
    if(acreage>7000){
      NewPrice=300;
    }
    if(acreage>10000){
      NewPrice=350;
    }
    if(acreage>15000){
      NewPrice=400;
    }

    if(acreage>20000){
      NewPrice=450;
    }
    if(acreage>25000){
      NewPrice=520;
    }
    if(acreage>30000){
      NewPrice=600;
    }
    if(acreage>35000){
      NewPrice=750;
    }
    if(acreage>40000){
      NewPrice=930;
    }

    if(acreage>50000){
      NewPrice=1100;
    }
    if(acreage>65000){
      NewPrice=1375;
    }

    if(acreage>80000){
      NewPrice=1700;
    }

    if(acreage>90000){
      NewPrice=2000;
    }

    if(acreage>100000){
      NewPrice=2300;
    }

    if(acreage>120000){
      NewPrice=2800;
    }

    if(acreage>150000){
      NewPrice=3400;
    }

    if(acreage>170000){
      NewPrice=4200;
    }
    if(acreage>200000){
      NewPrice=5200;
    }

    if(acreage>230000){
      NewPrice=6400;
    }

    if(acreage>250000){
      NewPrice=7800;
    }

    if(acreage>280000){
      NewPrice=9600;
    }

    if(acreage>300000){
      NewPrice=11800;
    }

    if(acreage>320000){
      NewPrice=14600;
    }

    if(acreage>350000){
      NewPrice=18000;
    }

    if(acreage>400000){
      NewPrice=22400;
    }

    if(acreage>500000){
      NewPrice=27600;
    }

    // selling pays 80% of the price
    if(sell) NewPrice=(int) Math.round(NewPrice*0.8);

    // Example: owning 1001 ha, a hectare sells for round(210 × 0.8) = 168; the top tier of 27600
    // sells for 22080.
    return NewPrice;
  }


	/**
	 * Redraws everything from the cached string fields; onResume and each successful reply handler
	 * call it.
	 */
	private void refreshScreen() {
		RefreshCount=RefreshCount+1;

		// Removes the loading dots the poll adds.
		tVResort.setText(getString(R.string.CountryAndMills));

		int tmpUserMills=0;
		int tmpUserGold=0;
		int tmpUserAcreage=0;
		int tmpUserAcreageShown=0;
		// A value that doesn't parse leaves itself and those after it at 0; the order is mills,
		// acreage, gold.
		try {
			tmpUserMills = Integer.parseInt(UserMills);
			tmpUserAcreage = Integer.parseInt(UserAcreage);
			tmpUserGold = Integer.parseInt(UserGold);
			tmpUserAcreageShown = Integer.parseInt(UserAcreage);
		} catch (NumberFormatException e) {
      if (ActivityMain.DebugMode) Log.v("ERROR", "Exception parseInt (PopChangInt) "+e.getMessage());
		}

		tVGoldValue.setText(NumberFormat.getNumberInstance(Locale.GERMAN).format(tmpUserGold));
		tVCountryValue.setText(NumberFormat.getNumberInstance(Locale.GERMAN).format(tmpUserAcreageShown)+" ha");

		// Mill images are rebuilt only when the count changed, so polls with the same count don't
		// restart the fade.
		if(LastDrawMills!=tmpUserMills) {
			// All 35 slots are hidden first so a smaller count leaves no old images; their ids are
			// looked up by name.
			for(int i=1;i<=MAX_MILLS_DRAW;i++) {
				iVsmallMill = (ImageView) findViewById(this.getResources().getIdentifier("iVsmallMill"+Integer.toString(i),"id", this.getPackageName()));
				iVsmallMill.setVisibility(View.INVISIBLE);
			}

			// One shared animation fades each drawn mill in over two seconds, and fillAfter keeps
			// it at full opacity after it ends.
			AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
			aa.setDuration(2000);
			aa.setFillAfter(true);

			int Zaehler=0;
			LastDrawMills=tmpUserMills;
			// LastDrawMills keeps the real count while drawing stops at 35, e.g. 40 mills draws 35
			// images.
			if(tmpUserMills>MAX_MILLS_DRAW) tmpUserMills=MAX_MILLS_DRAW;
			for(int i=1;i<=tmpUserMills;i++) {
				iVsmallMill = (ImageView) findViewById(this.getResources().getIdentifier("iVsmallMill"+Integer.toString(i),"id", this.getPackageName()));
				iVsmallMill.startAnimation(aa);
				Zaehler++;
				if(Zaehler==tmpUserMills) break; // Schleife beenden
			}
		}

		// Same limit as the build button, acreage / 60 rounded down and at most 350; the label
		// shows the stored mill string against it, e.g. "12/50".
		int MaxMills = (int) Math.floor(tmpUserAcreage / (double) MILL_PER_HA);
		if(MaxMills>MAX_MILLS) MaxMills=MAX_MILLS;
		tVinfoMillsAll.setText(UserMills+"/"+Integer.toString(MaxMills));

		// Any build time other than "0" means construction is running: the build button and price
		// are hidden and the timer shows the hours left.
		if (!UserMillsBuildTime.equals("0")) {
			iVBuildMill.setVisibility(View.GONE);
			iVMillPrice.setVisibility(View.INVISIBLE);
			tVBuildMill.setText(getString(R.string.BuildingsBuilding));
			if (UserMillsBuildTime.equals("5h")) {
				iVBuildTime.setImageResource(getApplicationContext().getResources().getIdentifier("timer5h", "drawable",getApplicationContext().getPackageName()));
			} else if (UserMillsBuildTime.equals("4h")) {
				iVBuildTime.setImageResource(getApplicationContext().getResources().getIdentifier("timer4h", "drawable",getApplicationContext().getPackageName()));
			} else if (UserMillsBuildTime.equals("3h")) {
				iVBuildTime.setImageResource(getApplicationContext().getResources().getIdentifier("timer3h", "drawable",getApplicationContext().getPackageName()));
			} else if (UserMillsBuildTime.equals("2h")) {
				iVBuildTime.setImageResource(getApplicationContext().getResources().getIdentifier("timer2h", "drawable",getApplicationContext().getPackageName()));
			} else if (UserMillsBuildTime.equals("1h")) {
				iVBuildTime.setImageResource(getApplicationContext().getResources().getIdentifier("timer1h", "drawable",getApplicationContext().getPackageName()));
			} else {
				// Any other value besides "0" and "1h" to "5h" shows the under-one-hour timer.
				iVBuildTime.setImageResource(getApplicationContext().getResources().getIdentifier("timer_less1h", "drawable",getApplicationContext().getPackageName()));
			}
		} else {
			// Idle state: the timer icon goes back to 1h and the build button and price reappear.
			iVBuildTime.setImageResource(getApplicationContext().getResources().getIdentifier("timer1h", "drawable",getApplicationContext().getPackageName()));
			iVBuildMill.setVisibility(View.VISIBLE);
			iVMillPrice.setVisibility(View.VISIBLE);
			tVBuildMill.setText(getString(R.string.CountryBuild));
		}
	}

	/**
	 * Tests the poll task's flags in a fixed order and shows a dialog for the first problem found.
	 * It returns false when the reply must not be applied: timeout, failed user check or outdated
	 * version. A non-JSON reply is only logged and still returns true, and receiveUpdate then
	 * drops it when parsing fails.
	 */
	private boolean CheckForErrors() {
		String ErrorMsg="";
		// This finishes the activity but doesn't return, so the checks below still run.
		if(PollTask.ResultBotVerfiy) {
			finish();
		}
		// The timeout dialog can't be cancelled, so its OK button, which closes the screen, is the
		// only way out.
		if(PollTask.resultTimeout) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCountry.this);
			builder.setMessage(getString(R.string.ErrorTimeout))
				.setCancelable(false)
				.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				finish();
					}
				})
				.show();
			if (ActivityMain.DebugMode) Log.v("TMP", "DEBUG: RETURN TIMEOUT");
			return false;
		} else if (!PollTask.ResultUserCheck) {
			// The message ends with the stored ID on its own line.
			ErrorMsg=getString(R.string.ErrorUserCheck)+"\n"+UserID;
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCountry.this);
			builder.setMessage(ErrorMsg)
				.setCancelable(false)
				.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						finish();
					}
				})
				.show();
			return false;
		} else if (!PollTask.ResultIsJson) {
			if (ActivityMain.DebugMode) Log.v("ERROR", "Result is not a JSON-Object (RegisterResult)");
		} else if (!PollTask.ResultVersionCheck) {
			// A failed version check opens the store page for this package and then closes the
			// screen, whether or not a store app opened.
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCountry.this);
			builder.setMessage(R.string.ErrorVersionCheck)
				.setCancelable(false)
				.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						final Uri marketUri = Uri.parse("market://details?id="+getApplicationContext().getPackageName());
						final Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
						try {
							startActivity(intent);
						} catch (final ActivityNotFoundException e) {
							Toast.makeText(ActivityCountry.this.getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
						}
						finish();
					}
				})
				.show();
			return false;
		} else if(!PollTask.ResultVersionNow.equals("")){
			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCountry.this);
			builder.setMessage(R.string.InfoNewVersion)
				.setCancelable(false)
				.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						final Uri marketUri = Uri.parse("market://details?id="+getApplicationContext().getPackageName());
						final Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
						try {
							startActivity(intent);
						} catch (final ActivityNotFoundException e) {
							Toast.makeText(ActivityCountry.this.getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
						}
						finish();
					}
				})
				.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
					}
				})
				.show();
		}
		return true;
	}

}
