/*
 * Activity that shows a player's troops in four tabs (soldiers, guards, spies, cavalry), lets them
 * choose how many units to train, and starts barracks or stable upgrades, keeping everything in
 * sync with a game server. All player state lives in String fields that onCreate loads from a
 * per-world SharedPreferences file. onResume starts mPollTask, which sends an UPDBARRACKS request
 * every 60 seconds; receiveUpdate parses the reply, writes it back to the same preferences and
 * redraws through refreshScreen. Training and build taps go through a second DownloadTask whose
 * reply onResponseListener2 routes by paramFunction to one *Done handler. UpdateButton clamps the
 * chosen count and writes the train button label; activeTab decides which fields both methods
 * read.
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
import android.graphics.Color;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Every unit count, level, price and time is kept as the server's String and parsed to int only
 * where arithmetic or comparisons need it, so a field that fails to parse leaves that local value
 * at its default.
 */
public class ActivityBarracks extends Activity
{
	private TextView tVName;
	private TextView tVSoldiers;
	private TextView tVSoldiersAvailableValue;
	private TextView tVGoldValueSoldiers;
	private TextView tVBarracksDesc;
	private TextView tVMaxTrainSoldiers;
	private TextView tVTrainCostsSoldiers;
	private TextView tVTrainCostsSpies;
	private TextView tVBuy1Soldiers;
	private TextView tVBuy10Soldiers;
	private TextView tVBuy100Soldiers;
	private TextView tVResetSoldiers;
	private TextView tVStartTrainSoldiers;
	private TextView tVSoldiersSupportValue;
	private TextView tVSoldiersMissionValue;
	private TextView tVSoldiersTrainValue;
	private TextView tVSoldiersAvailableDesc;
	private TextView tVSoldiersSupportDesc;
	private TextView tVSoldiersMissionDesc;
	private TextView tVSoldiersTrainDesc;
	private TextView tVTrainSoldiersDesc;
	private TextView tVTrainSpiesDesc;
	private TextView tVinfoBarrack;
	private TextView tVResort;
	private ImageView iVBarracksPrice;
	private ImageView iVBuildTime;
	private ImageView iVBuildBarracks;
	private ImageView iVBarracksInfo;
	private ImageView iVInjuredInfo;
	private ImageView iVTrainTimeSoldiers;
	private ImageView iVPlusSoldier;
	private LinearLayout lLSoldiersImages;
	private LinearLayout lLTrainSoldiers;
	private LinearLayout lLTrain;
	private LinearLayout lLTabSoldiers;
	private LinearLayout lLTabGuards;
	private LinearLayout lLTabSpies;
	private LinearLayout lLTabCavalry;
	private LinearLayout LinLaySoldiersDown;
	private TextView tVBuildBarrack;
	
	/**
	 * Background poll request, rebuilt on every mPollTask run; its reply goes to
	 * onResponseListener.
	 */
	private DownloadTask PollTask;
	/**
	 * Request for user actions (train, build), rebuilt per tap; its reply goes to
	 * onResponseListener2, which reads paramFunction back from this same field.
	 */
	private DownloadTask TrainTask;
	
	/**
	 * Per-world preferences holding the cached player state; chosen in onCreate from WorldId and
	 * read again in onResume.
	 */
	private SharedPreferences appPrefs;
	/**
	 * Global preferences that only supply the world id and header colour.
	 */
	private SharedPreferences appPrefsWorld;

	private String UserName;
	private String UserSex;
	private String UserTitle;
	private String UserID;
	private String UserTitular;
	private String UserGold;
	/**
	 * Count fields start at "0" so the string comparisons in UpdateButton callers and
	 * refreshScreen work before anything is loaded.
	 */
	private String UserSoldiers = "0";
	private String UserSoldiersInTrain = "0";
	private String UserSoldiersInMission = "0";
	private String UserSoldiersTrainTime;
	private String UserSoldiersDown = "0";
	private String UserSoldiersSupport = "0";
	private String UserMaxSoldiers = "0";
	/**
	 * "0" means the intro popup is still due; onResume shows it and the popup's listeners store
	 * "1".
	 */
	private String BarracksInfoShowed = "0";
	private String UserBarrackLevel = "0";
	private String UserBarrackUpgrPrice;
	private String UserBarrackUpgrTime;
	private String UserBarrackBuildTime;
	private String UserStableLevel = "0";
	private String UserStableUpgrPrice;
	private String UserStableUpgrTime;
	private String UserStableBuildTime;
	private String UserGuards = "0";
	private String UserGuardsInTrain = "0";
	private String UserMaxGuards = "0";
	private String UserGuardsDown = "0";
	private String UserSpies = "0";
	private String UserSpiesInTrain = "0";
	private String UserSpiesInMission = "0";
	/**
	 * Spy training time in minutes; receiveUpdate overwrites it only when the reply carries
	 * SpiesTrainTime, and it is never stored in preferences.
	 */
	private String UserSpiesTrainTimeMin = "9";
	private String UserSpiesSupport = "0";
	private String UserCavalry = "0";
	private String UserCavalrySupport = "0";
	private String UserCavalryDown = "0";
	private String UserCavalryInTrain = "0";
	private String UserCavalryInMission = "0";
	private String UserMaxCavalry = "0";
	private String UserCavalryTrainTime;
	/**
	 * Tab switches filled from the presence of FMG, FMS and FMC keys in the poll reply;
	 * refreshScreen shows a tab only when its flag is true.
	 */
	private Boolean UserFacMilitGuardsEnabled = false;
	private Boolean UserFacMilitSpiesEnabled = false;
	private Boolean UserCalvalryEnabled = false;
	private Boolean UserFontEnabled = true;
	private Boolean UserProFlat = false;
	private Integer WorldId = 0;
	private String WorldColor = "no";
	/**
	 * Time value sent as paramDateSec with training requests, only when it is positive.
	 */
	private Integer UserTsec = 0;
	
	
	/**
	 * Handler on the UI thread that runs mPollTask; onResume and onPause add and remove the
	 * scheduled run.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Poll period in milliseconds, so one UPDBARRACKS request per minute while the activity is
	 * resumed.
	 */
	private static final int REFRESH_INTERVAL = 60000;
	/**
	 * Number of units the player currently wants to train; handleClick changes it, UpdateButton
	 * clamps it and the train tap sends it.
	 */
	private int TrainSoldiersValue = 0;
	/**
	 * Original size of the train button, saved in onCreate so the touch listener can shrink it on
	 * press and restore it exactly.
	 */
	private int ButtonWidthOrgSoldiers = 0;
	private int ButtonHeightOrgSoldiers = 0;
	/**
	 * Selected tab: one of "Soldiers", "Guards", "Spies" or "Cavalry"; it picks the fields, cost
	 * formula and request function used everywhere else.
	 */
	private String activeTab = "Soldiers";
	
	
	/**
	 * Sets up the fullscreen portrait layout, loads cached state, redirects unregistered users,
	 * binds views and wires every listener; the first network poll waits for onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or Android throws when the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_barracks);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Preference files are opened in mode 0, which is private mode.
		appPrefsWorld=getSharedPreferences("ArtTraderGlobal", 0);
		WorldId = appPrefsWorld.getInt("AppPrefsWorldId", 0);
		WorldColor = appPrefsWorld.getString("AppPrefsWorldColor", "no");
		
		// World 1 uses the plain file name and any other world appends its id, e.g. world 3 reads
		// "ArtTraderPrefs3".
		if(WorldId == 1){
			appPrefs = getSharedPreferences("ArtTraderPrefs", 0);
		}else{
			appPrefs = getSharedPreferences("ArtTraderPrefs"+WorldId.toString(), 0);
		}
		
		// Each key falls back to a default so a first run with empty preferences still parses; for
		// example the barrack upgrade price defaults to "5000" and the stable price to "80000".
		UserTsec = appPrefs.getInt("AppPrefsTsec", 0);
		UserName = appPrefs.getString("AppPrefsUser", "");
		UserSex = appPrefs.getString("AppPrefsSex", "");
		UserTitle = appPrefs.getString("AppPrefsTitle", "");
		UserID = appPrefs.getString("AppPrefsID", "");
		UserTitular = appPrefs.getString("AppPrefsTitular", "Prince");
		UserGold = appPrefs.getString("AppPrefsGold", "0");
		BarracksInfoShowed = appPrefs.getString("AppPrefsBarracksInfoShowed", "0");
		UserBarrackLevel = appPrefs.getString("AppPrefsBarrackLevel", "0");
		UserStableLevel = appPrefs.getString("AppPrefsStableLevel", "0");
		UserBarrackUpgrPrice = appPrefs.getString("AppPrefsBarrackUpgrPrice", "5000");
		UserBarrackUpgrTime = appPrefs.getString("AppPrefsBarrackUpgrTime", "4");
		UserSoldiersTrainTime = appPrefs.getString("AppPrefsSoldiersTrainTime", "0");
		UserSoldiersInTrain = appPrefs.getString("AppPrefsSoldiersInTrain", "0");
		UserSoldiersInMission = appPrefs.getString("AppPrefsSoldiersInMission", "0");
		UserMaxSoldiers = appPrefs.getString("AppPrefsMaxSoldiers", "0");
		UserBarrackBuildTime = appPrefs.getString("AppPrefsBarrackBuildTime", "0");
		UserStableBuildTime = appPrefs.getString("AppPrefsStableBuildTime", "0");
		UserSoldiers = appPrefs.getString("AppPrefsSoldiers", "0");
		UserSoldiersDown = appPrefs.getString("AppPrefsSoldiersDown", "0");
		UserSoldiersSupport = appPrefs.getString("AppPrefsSoldiersSupport", "0");
		UserFacMilitGuardsEnabled = appPrefs.getBoolean("AppPrefsGuardsEnabled", false);
		UserFacMilitSpiesEnabled = appPrefs.getBoolean("AppPrefsSpiesEnabled", false);
		UserCalvalryEnabled = appPrefs.getBoolean("AppPrefsCavalryEnabled", false);
		UserGuards = appPrefs.getString("AppPrefsGuards", "0");
		UserGuardsInTrain = appPrefs.getString("AppPrefsGuardsInTrain", "0");
		UserMaxGuards = appPrefs.getString("AppPrefsMaxGuards", "0");
		UserGuardsDown = appPrefs.getString("AppPrefsGuardsDown", "0");
		UserSpies = appPrefs.getString("AppPrefsSpies", "0");
		UserSpiesInTrain = appPrefs.getString("AppPrefsSpiesInTrain", "0");
		UserSpiesInMission = appPrefs.getString("AppPrefsSpiesInMission", "0");
		UserSpiesSupport = appPrefs.getString("AppPrefsSpiesSupport", "0");
		UserCavalry = appPrefs.getString("AppPrefsCavalry", "0");
		UserCavalrySupport = appPrefs.getString("AppPrefsCavalrySupport", "0");
		UserCavalryDown = appPrefs.getString("AppPrefsCavalryDown", "0");
		UserCavalryInTrain = appPrefs.getString("AppPrefsCavalryInTrain", "0");
		UserCavalryInMission = appPrefs.getString("AppPrefsCavalryInMission", "0");
		UserCavalryTrainTime = appPrefs.getString("AppPrefsCavalryTrainTime", "0");
		UserMaxCavalry = appPrefs.getString("AppPrefsMaxCavalry", "0");
		UserFontEnabled = appPrefs.getBoolean("AppPrefsFontEnabled", true);
		UserStableUpgrPrice = appPrefs.getString("AppPrefsStableUpgrPrice", "80000");
		UserStableUpgrTime = appPrefs.getString("AppPrefsStableUpgrTime", "5");
		UserProFlat = appPrefs.getBoolean("AppPrefsProFlat", false);
		
		// With no stored name or ID the user goes to registration; finish() does not leave
		// onCreate, so the view setup below still runs on this instance before it closes.
		if(UserName.equals("") || UserID.equals(""))
		{
			Intent introIntent = new Intent(this, ActivityRegister.class);
			introIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(introIntent);
			finish();
		}
		
		// Typefaces come from static fields on ActivityMain, which must already be set when this
		// screen opens.
		tVName = (TextView)findViewById(R.id.tVName);						tVName.setTypeface(ActivityMain.typeBold);
		tVSoldiers = (TextView)findViewById(R.id.tVSoldiers);				tVSoldiers.setTypeface(ActivityMain.typeBold);
		tVResort = (TextView)findViewById(R.id.tVResort);					tVResort.setTypeface(ActivityMain.typeNormal);
		tVBarracksDesc = (TextView)findViewById(R.id.tVBarracksDesc);		tVBarracksDesc.setTypeface(ActivityMain.typeNormal);
		tVBuildBarrack = (TextView)findViewById(R.id.tVBuildBarrack);		tVBuildBarrack.setTypeface(ActivityMain.typeNormal);
		tVTrainSoldiersDesc = (TextView)findViewById(R.id.tVTrainSoldiersDesc);	tVTrainSoldiersDesc.setTypeface(ActivityMain.typeNormal);
		tVinfoBarrack = (TextView)findViewById(R.id.tVinfoBarrack);			tVinfoBarrack.setTypeface(ActivityMain.typeNormal);
		tVGoldValueSoldiers = (TextView)findViewById(R.id.tVGoldValueSoldiers);
		tVSoldiersAvailableValue = (TextView)findViewById(R.id.tVSoldiersAvailableValue);
		tVSoldiersAvailableDesc = (TextView)findViewById(R.id.tVSoldiersAvailableDesc);
		tVSoldiersSupportValue = (TextView)findViewById(R.id.tVSoldiersSupportValue);
		tVSoldiersSupportDesc = (TextView)findViewById(R.id.tVSoldiersSupportDesc);
		tVSoldiersMissionValue = (TextView)findViewById(R.id.tVSoldiersMissionValue);
		tVSoldiersMissionDesc = (TextView)findViewById(R.id.tVSoldiersMissionDesc);
		tVSoldiersTrainValue = (TextView)findViewById(R.id.tVSoldiersTrainValue);
		tVSoldiersTrainDesc = (TextView)findViewById(R.id.tVSoldiersTrainDesc);
		tVMaxTrainSoldiers = (TextView)findViewById(R.id.tVMaxTrainSoldiers);
		tVTrainCostsSoldiers = (TextView)findViewById(R.id.tVTrainCostsSoldiers);
		tVBuy1Soldiers = (TextView)findViewById(R.id.tVBuy1Soldiers);
		tVBuy10Soldiers = (TextView)findViewById(R.id.tVBuy10Soldiers);
		tVBuy100Soldiers = (TextView)findViewById(R.id.tVBuy100Soldiers);
		tVResetSoldiers = (TextView)findViewById(R.id.tVResetSoldiers);
		lLTrainSoldiers = (LinearLayout)findViewById(R.id.lLTrainSoldiers);
		lLTrain = (LinearLayout)findViewById(R.id.lLTrain);
		tVStartTrainSoldiers = (TextView)findViewById(R.id.tVStartTrainSoldiers);
		iVBarracksPrice = (ImageView)findViewById(R.id.iVBarracksPrice);
		iVBuildTime = (ImageView)findViewById(R.id.iVBuildTime);
		iVBuildBarracks = (ImageView)findViewById(R.id.iVBuildBarracks);
		iVTrainTimeSoldiers = (ImageView)findViewById(R.id.iVTrainTimeSoldiers);
		iVBarracksInfo = (ImageView)findViewById(R.id.iVBarracksInfo);
		iVInjuredInfo = (ImageView)findViewById(R.id.iVInjuredInfo);
		iVPlusSoldier = (ImageView)findViewById(R.id.iVPlusSoldier);
		lLSoldiersImages = (LinearLayout)findViewById(R.id.lLSoldiersImages);
		lLTabSoldiers = (LinearLayout)findViewById(R.id.lLTabSoldiers);
		lLTabGuards = (LinearLayout)findViewById(R.id.lLTabGuards);
		lLTabSpies = (LinearLayout)findViewById(R.id.lLTabSpies);
		lLTabCavalry = (LinearLayout)findViewById(R.id.lLTabCavalry);
		LinLaySoldiersDown = (LinearLayout)findViewById(R.id.LinLaySoldiersDown);
		
		// Tab label views are local because only their typeface is set; their parent layouts carry
		// the click listeners.
		TextView tVTabSoldiersBtn = (TextView)findViewById(R.id.tVTabSoldiersBtn);			tVTabSoldiersBtn.setTypeface(ActivityMain.typeNormal);
		TextView tVTabGuardsBtn = (TextView)findViewById(R.id.tVTabGuardsBtn);				tVTabGuardsBtn.setTypeface(ActivityMain.typeNormal);
		TextView tVTabSpiesBtn = (TextView)findViewById(R.id.tVTabSpiesBtn);				tVTabSpiesBtn.setTypeface(ActivityMain.typeNormal);
		TextView tVTabCavalryBtn = (TextView)findViewById(R.id.tVTabCavalryBtn);			tVTabCavalryBtn.setTypeface(ActivityMain.typeNormal);
		
		/** Set the Name (Prince / Princess or User Name) **/
		tVName.setText( ActivityMain.getName(UserSex, UserTitle, UserName, true, UserTitular) );
		
		// All four quantity buttons share handleClick, which tells them apart by view id.
		tVBuy1Soldiers.setOnClickListener(handleClick);
		tVBuy10Soldiers.setOnClickListener(handleClick);
		tVBuy100Soldiers.setOnClickListener(handleClick);
		tVResetSoldiers.setOnClickListener(handleClick);
		
		/****************
		 * Font settings
		 ****************/
		if(UserFontEnabled)
		{
			// In custom-font mode the button text gets tighter line spacing, and the top padding
			// is set to minus twice the left padding to pull the text up.
			tVStartTrainSoldiers.setTypeface(ActivityMain.typeNormal);	tVStartTrainSoldiers.setLineSpacing(0f, 0.6f); tVStartTrainSoldiers.setPadding(tVStartTrainSoldiers.getPaddingLeft(), tVStartTrainSoldiers.getPaddingLeft()*-2, tVStartTrainSoldiers.getPaddingRight(), 0);
			// Only in this mode each description label gets a leading "." prefix.
			tVSoldiersAvailableDesc.setTypeface(ActivityMain.typeNormal);	tVSoldiersAvailableDesc.setText("."+tVSoldiersAvailableDesc.getText());
			tVSoldiersSupportDesc.setTypeface(ActivityMain.typeNormal);	tVSoldiersSupportDesc.setText("."+tVSoldiersSupportDesc.getText());
			tVSoldiersMissionDesc.setTypeface(ActivityMain.typeNormal);	tVSoldiersMissionDesc.setText("."+tVSoldiersMissionDesc.getText());
			tVSoldiersTrainDesc.setTypeface(ActivityMain.typeNormal);	tVSoldiersTrainDesc.setText("."+tVSoldiersTrainDesc.getText());
		}
		else
		{
			// Without the custom font a serif system face is used, with explicit sizes and a 10 px
			// top pad on the labels.
			Typeface tfnormal = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
			Typeface tfbold = Typeface.create(Typeface.SERIF, Typeface.BOLD);
			
			tVStartTrainSoldiers.setTypeface(tfnormal);	tVStartTrainSoldiers.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12); tVStartTrainSoldiers.setLineSpacing(0f, 0.8f);
			
			tVSoldiersAvailableDesc.setTypeface(tfbold);	tVSoldiersAvailableDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);	tVSoldiersAvailableDesc.setPadding(0, 10, 0, 0);
			tVSoldiersSupportDesc.setTypeface(tfbold);	tVSoldiersSupportDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);	tVSoldiersSupportDesc.setPadding(0, 10, 0, 0);
			tVSoldiersMissionDesc.setTypeface(tfbold);	tVSoldiersMissionDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);	tVSoldiersMissionDesc.setPadding(0, 10, 0, 0);
			tVSoldiersTrainDesc.setTypeface(tfbold);	tVSoldiersTrainDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);	tVSoldiersTrainDesc.setPadding(0, 10, 0, 0);
		}
		
		
		// Narrow screens
		if(ActivityMain.dpWidth <= 360)
		{
			((ImageView)findViewById(R.id.iVUnitTrain3)).setVisibility(View.GONE);
			// At 360 dp wide or less one training icon is removed and two value texts are shrunk
			// so the row still fits.
			tVMaxTrainSoldiers.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			tVGoldValueSoldiers.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}
		
		
		// Read before any touch so the saved values are the untouched layout size.
		ViewGroup.LayoutParams params = lLTrainSoldiers.getLayoutParams();
		ButtonHeightOrgSoldiers = params.height;
		ButtonWidthOrgSoldiers = params.width;



		/******************************
		 * Header background selection
		 ******************************/
		if(!WorldColor.equals("no"))
		{
			// The header drawable name is built from the world colour, e.g. colour "red" loads
			// main_head_background_red; "no" keeps the layout default.
			LinearLayout LinLayHead = (LinearLayout)findViewById(R.id.LinLayHead);
			LinLayHead.setBackgroundResource(getResources().getIdentifier("main_head_background_"+WorldColor, "drawable", getPackageName()));
		}

		// Sends the training request for the current tab with TrainSoldiersValue units.
		lLTrainSoldiers.setOnClickListener(new View.OnClickListener()
        {
    		@Override
            public void onClick(View view)
            {
    			// Hiding the button first blocks a second tap while the request runs; UpdateButton
    			// or a *Done handler sets its visibility again.
    			lLTrainSoldiers.setVisibility(View.INVISIBLE);
    			
    	    	// Without a network only a toast appears and the button stays invisible until the
    	    	// next UpdateButton call.
    	    	if(!ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)))
    	    	{
    	    		Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG ).show();
    	    	}
    	    	else
    	    	{

    				// The tab chooses the server function and which param field carries the count;
    				// the reply is dispatched by this same function name.
    				TrainTask = new DownloadTask(ActivityBarracks.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
    	    		TrainTask.paramWorldId = WorldId;
    	    		if(UserTsec>0){ TrainTask.paramDateSec = UserTsec; }
    	    		if(activeTab.equals("Soldiers"))
    	    		{
    	    			TrainTask.paramFunction = "BARRACKSTRAIN";
    	    			TrainTask.paramTrainSoldiers = Integer.toString(TrainSoldiersValue);
    	    		}
    	    		else if(activeTab.equals("Guards"))
    	    		{
    	    			TrainTask.paramFunction = "BARRACKSTRAINGUARDS";
    	    			TrainTask.paramTrainGuards = Integer.toString(TrainSoldiersValue);
    	    		}
    	    		else if(activeTab.equals("Spies"))
    	    		{
    	    			TrainTask.paramFunction = "BARRACKSTRAINSPIES";
    	    			TrainTask.paramTrainSpies = Integer.toString(TrainSoldiersValue);
    	    		}
    	    		else if(activeTab.equals("Cavalry"))
    	    		{
    	    			TrainTask.paramFunction = "STABLETRAINCAVALRY";
    	    			TrainTask.paramTrainCavalry = Integer.toString(TrainSoldiersValue);
    	    		}
    	    		TrainTask.paramVersion = "0.761";
    	    		TrainTask.paramID = UserID;
    	    		TrainTask.showWaitDialog = true;
    				// Any exception from starting the request is only logged, and only in debug
    				// mode.
    				try { TrainTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"+ActivityMain.WWWurl); }
    				catch(Exception e){if(ActivityMain.DebugMode){ Log.v("ERROR", "Exception: " + e.getMessage()); }}
    				
    	    	}
            }
        });

		// Press feedback for the train button: it shrinks by 10 px in height and 15 px in width
		// and dims while pressed.
		lLTrainSoldiers.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				// ACTION_UP and ACTION_CANCEL both restore the saved size, so a finger sliding off
				// the button does not leave it shrunk.
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					lLTrainSoldiers.getLayoutParams().height = ButtonHeightOrgSoldiers-10;
					lLTrainSoldiers.getLayoutParams().width = ButtonWidthOrgSoldiers-15;
					lLTrainSoldiers.requestLayout();
					lLTrainSoldiers.setAlpha(0.85f);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
				{
					lLTrainSoldiers.getLayoutParams().height = ButtonHeightOrgSoldiers;
					lLTrainSoldiers.getLayoutParams().width = ButtonWidthOrgSoldiers;
					lLTrainSoldiers.requestLayout();
					lLTrainSoldiers.setAlpha(1f);
				}

				// Returning false leaves the event unconsumed, so the click listener above still
				// fires.
				return false;
			}
		});
		
		// activeTab is still its initial "Soldiers" here, so only the last branch can match in
		// onCreate; performClick on the +1 button raises TrainSoldiersValue from 0 to 1 and runs
		// UpdateButton to draw the label.
		if(activeTab.equals("Guards"))
		{
			if(!UserGuardsInTrain.equals(UserMaxGuards)){ tVBuy1Soldiers.performClick(); }
			else{ lLTrainSoldiers.setVisibility(View.GONE); }
		}
		else if(activeTab.equals("Spies"))
		{
			if(!UserSpiesInTrain.equals(UserBarrackLevel)){ tVBuy1Soldiers.performClick(); }
			else{ lLTrainSoldiers.setVisibility(View.GONE); }
		}
		else if(activeTab.equals("Cavalry"))
		{
			if(!UserCavalryInTrain.equals(UserMaxCavalry)){ tVBuy1Soldiers.performClick(); }
			else{ lLTrainSoldiers.setVisibility(View.GONE); }
		}
		else if(activeTab.equals("Soldiers"))
		{
			// The counts are compared as strings, so the button hides only when the in-training
			// text exactly equals the maximum text.
			if(!UserSoldiersInTrain.equals(UserMaxSoldiers)){ tVBuy1Soldiers.performClick(); }
			else{ lLTrainSoldiers.setVisibility(View.GONE); }
		}
		
		// Starts a barracks upgrade, or a stable upgrade on the Cavalry tab, after checking gold
		// and that no build is already running.
		iVBuildBarracks.setOnClickListener(new View.OnClickListener()
        {
    		@Override
            public void onClick(View view)
            {
    			// If parsing fails the price falls back to 5000 and gold stays 0, so the "not
    			// enough money" dialog appears.
    			int UserGoldInt = 0;
    			int UserBarrackUpgrPriceInt = 5000;
    			
    			try
    	    	{
    	    		UserGoldInt = Integer.parseInt(UserGold);
    	    		
    	    		if(activeTab.equals("Cavalry")){UserBarrackUpgrPriceInt = Integer.parseInt(UserStableUpgrPrice);}
    	    		else{UserBarrackUpgrPriceInt = Integer.parseInt(UserBarrackUpgrPrice);}
    	    	}
    	    	catch(NumberFormatException nfe){ if(ActivityMain.DebugMode){ Log.v("ERROR", "Exception parseInt (UserGoldInt) " + nfe.getMessage()); } UserBarrackUpgrPriceInt = 5000; }
    			
    			// The build time string doubles as the busy flag: anything other than "0" means a
    			// build is already running.
    			String MsgString = UserBarrackBuildTime;
    			if(activeTab.equals("Cavalry")){MsgString = UserStableBuildTime;}
    			
    			// Example: 4000 gold against a 5000 price shows the money dialog and sends
    			// nothing.
    			if(UserGoldInt < UserBarrackUpgrPriceInt)
    			{
    				MsgString = getString(R.string.NotEnoughMoney);
    				new AlertDialog.Builder(ActivityBarracks.this) .setMessage(MsgString) .setCancelable(true)
    				.setPositiveButton( getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener()
    				{
    					public void onClick(DialogInterface dialog, int id) {}
    				}).show();
    			}
    			else
    			{
    				// Reached only with enough gold; a running build shows the barracks or stable
    				// error instead of a request.
    				if(!MsgString.equals("0"))
    				{
    					MsgString = getString(R.string.BarracksBuildError);
    					if(activeTab.equals("Cavalry")){MsgString = getString(R.string.StableBuildError);}
    					
    					new AlertDialog.Builder(ActivityBarracks.this) .setMessage(MsgString) .setCancelable(true)
    					.setPositiveButton( getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener()
    					{
    						public void onClick(DialogInterface dialog, int id) {}
    					}).show();
    				}
    				else
    				{
    					// Build controls are hidden before the network check; refreshScreen makes
    					// them visible again on its next run.
    					iVBuildBarracks.setVisibility(View.INVISIBLE);
    					tVBuildBarrack.setVisibility(View.INVISIBLE);
    					iVBarracksPrice.setVisibility(View.INVISIBLE);
    					
    					if(!ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)))
    			    	{
    			    		Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG ).show();
    			    	}
    			    	else
    			    	{
        					// The build request carries no count; its reply goes to
        					// UpgrBarracksDone or UpgrStableDone through onResponseListener2.
        					TrainTask = new DownloadTask(ActivityBarracks.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
        		    		TrainTask.paramWorldId = WorldId;
        		    		TrainTask.paramFunction = "BUILDBARRACKS";
    		    			if(activeTab.equals("Cavalry")){ TrainTask.paramFunction = "BUILDSTABLE"; }
        		    		TrainTask.paramVersion = "0.761";
        		    		TrainTask.paramID = UserID;
        		    		TrainTask.showWaitDialog = true;
        					try { TrainTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"+ActivityMain.WWWurl); }
        					catch(Exception e){if(ActivityMain.DebugMode){ Log.v("ERROR", "Exception: " + e.getMessage()); }}
    			    	}
    				}
    			}
            }
        });
		
		// Lets the player reopen the intro popup.
		iVBarracksInfo.setOnClickListener(new View.OnClickListener()
        {
    		@Override
            public void onClick(View view)
            {
    			// Resetting the flag and calling onResume directly shows the popup again, restarts
    			// the poll timer and redraws the screen.
    			BarracksInfoShowed = "0";
    			onResume();
            }
        });
		
		// The four tab listeners below share one pattern: record the tab, highlight it, swap the
		// unit icons and labels, reset the count and redraw.
		lLTabSoldiers.setOnClickListener(new View.OnClickListener()
        {
    		@Override
            public void onClick(View view)
            {
    			activeTab = "Soldiers";
    			// The chosen tab gets full opacity and layout weight 10; the other three get half
    			// opacity and weight 20.
    			lLTabSoldiers.setAlpha(1f);
    			LinearLayout.LayoutParams parSol = (LinearLayout.LayoutParams) lLTabSoldiers.getLayoutParams();
    			parSol.weight = 10;
    			lLTabSoldiers.setLayoutParams(parSol);
    			
    			lLTabSpies.setAlpha(0.5f);
    			LinearLayout.LayoutParams parSpi = (LinearLayout.LayoutParams) lLTabSpies.getLayoutParams();
    			parSpi.weight = 20;
    			lLTabSpies.setLayoutParams(parSpi);
    			
    			lLTabGuards.setAlpha(0.5f);
    			LinearLayout.LayoutParams parGua = (LinearLayout.LayoutParams) lLTabGuards.getLayoutParams();
    			parGua.weight = 20;
    			lLTabGuards.setLayoutParams(parGua);

    			lLTabCavalry.setAlpha(0.5f);
    			LinearLayout.LayoutParams parCav = (LinearLayout.LayoutParams) lLTabCavalry.getLayoutParams();
    			parCav.weight = 20;
    			lLTabCavalry.setLayoutParams(parCav);

    			// Every tab switch starts again from one unit; UpdateButton may still lower this
    			// to the free capacity or affordable amount.
    			TrainSoldiersValue = 1;
    			ImageView iVUnitAvailableLogo = (ImageView)findViewById(R.id.iVUnitAvailableLogo);
    			ImageView iVUnitSupportLogo = (ImageView)findViewById(R.id.iVUnitSupportLogo);
    			ImageView iVUnitMissionLogo = (ImageView)findViewById(R.id.iVUnitMissionLogo);
    			ImageView iVUnitTrainLogo = (ImageView)findViewById(R.id.iVUnitTrainLogo);
    	    	ImageView iVUnitTrain1 = (ImageView)findViewById(R.id.iVUnitTrain1);
    	    	ImageView iVUnitTrain2 = (ImageView)findViewById(R.id.iVUnitTrain2);
    	    	ImageView iVUnitTrain3 = (ImageView)findViewById(R.id.iVUnitTrain3);
    	    	ImageView iVUnitTrain4 = (ImageView)findViewById(R.id.iVUnitTrain4);
    	    	iVUnitAvailableLogo.setImageResource(R.drawable.symbol_soldier);
    			iVUnitSupportLogo.setImageResource(R.drawable.symbol_soldier_green);
    			iVUnitMissionLogo.setImageResource(R.drawable.symbol_soldier_red);
    			iVUnitTrainLogo.setImageResource(R.drawable.symbol_soldier);
    			iVUnitTrain1.setImageResource(R.drawable.symbol_soldier);
    			iVUnitTrain2.setImageResource(R.drawable.symbol_soldier);
				iVUnitTrain3.setImageResource(R.drawable.symbol_soldier);
				iVUnitTrain4.setImageResource(R.drawable.symbol_soldier);
				// Only the training description changes; the count labels are refilled by
				// refreshScreen.
				tVTrainSoldiersDesc.setText(getString(R.string.BarracksTrainSoldiers2));

				// UpdateButton must run after activeTab is set, because it picks the cost formula
				// and capacity from it.
				UpdateButton();
				refreshScreen(true);
            }
        });
		
		// Guards tab; it sets no support or mission icons because refreshScreen hides those rows
		// for guards.
		lLTabGuards.setOnClickListener(new View.OnClickListener()
        {
    		@Override
            public void onClick(View view)
            {
    			activeTab = "Guards";
    			lLTabGuards.setAlpha(1f);
    			LinearLayout.LayoutParams parGua = (LinearLayout.LayoutParams) lLTabGuards.getLayoutParams();
    			parGua.weight = 10;
    			lLTabGuards.setLayoutParams(parGua);
    			
    			lLTabSpies.setAlpha(0.5f);
    			LinearLayout.LayoutParams parSpi = (LinearLayout.LayoutParams) lLTabSpies.getLayoutParams();
    			parSpi.weight = 20;
    			lLTabSpies.setLayoutParams(parSpi);
    			
    			lLTabSoldiers.setAlpha(0.5f);
    			LinearLayout.LayoutParams parSol = (LinearLayout.LayoutParams) lLTabSoldiers.getLayoutParams();
    			parSol.weight = 20;
    			lLTabSoldiers.setLayoutParams(parSol);
    			
    			lLTabCavalry.setAlpha(0.5f);
    			LinearLayout.LayoutParams parCav = (LinearLayout.LayoutParams) lLTabCavalry.getLayoutParams();
    			parCav.weight = 20;
    			lLTabCavalry.setLayoutParams(parCav);

    			TrainSoldiersValue = 1;
    			ImageView iVUnitAvailableLogo = (ImageView)findViewById(R.id.iVUnitAvailableLogo);
    			ImageView iVUnitSupportLogo = (ImageView)findViewById(R.id.iVUnitSupportLogo);
    			ImageView iVUnitMissionLogo = (ImageView)findViewById(R.id.iVUnitMissionLogo);
    			ImageView iVUnitTrainLogo = (ImageView)findViewById(R.id.iVUnitTrainLogo);
    	    	ImageView iVUnitTrain1 = (ImageView)findViewById(R.id.iVUnitTrain1);
    	    	ImageView iVUnitTrain2 = (ImageView)findViewById(R.id.iVUnitTrain2);
    	    	ImageView iVUnitTrain3 = (ImageView)findViewById(R.id.iVUnitTrain3);
    	    	ImageView iVUnitTrain4 = (ImageView)findViewById(R.id.iVUnitTrain4);
    			// Guard symbols go only on the available and training icons.
    			iVUnitAvailableLogo.setImageResource(R.drawable.symbol_guard);
    			iVUnitTrainLogo.setImageResource(R.drawable.symbol_guard);
    			iVUnitTrain1.setImageResource(R.drawable.symbol_guard);
    			iVUnitTrain2.setImageResource(R.drawable.symbol_guard);
				iVUnitTrain3.setImageResource(R.drawable.symbol_guard);
				iVUnitTrain4.setImageResource(R.drawable.symbol_guard);
				tVTrainSoldiersDesc.setText(getString(R.string.BarracksTrainGuards));
				
				UpdateButton();
				refreshScreen(true);
            }
        });
		
		// Spies tab; capacity for spies comes from the barrack level in UpdateButton.
		lLTabSpies.setOnClickListener(new View.OnClickListener()
        {
    		@Override
            public void onClick(View view)
            {
    			activeTab = "Spies";
    			lLTabSpies.setAlpha(1f);
    			LinearLayout.LayoutParams parSpi = (LinearLayout.LayoutParams) lLTabSpies.getLayoutParams();
    			parSpi.weight = 10;
    			lLTabSpies.setLayoutParams(parSpi);
    			
    			lLTabSoldiers.setAlpha(0.5f);
    			LinearLayout.LayoutParams parSol = (LinearLayout.LayoutParams) lLTabSoldiers.getLayoutParams();
    			parSol.weight = 20;
    			lLTabSoldiers.setLayoutParams(parSol);
    			
    			lLTabGuards.setAlpha(0.5f);
    			LinearLayout.LayoutParams parGua = (LinearLayout.LayoutParams) lLTabGuards.getLayoutParams();
    			parGua.weight = 20;
    			lLTabGuards.setLayoutParams(parGua);

    			lLTabCavalry.setAlpha(0.5f);
    			LinearLayout.LayoutParams parCav = (LinearLayout.LayoutParams) lLTabCavalry.getLayoutParams();
    			parCav.weight = 20;
    			lLTabCavalry.setLayoutParams(parCav);

    			TrainSoldiersValue = 1;
    			ImageView iVUnitAvailableLogo = (ImageView)findViewById(R.id.iVUnitAvailableLogo);
    			ImageView iVUnitSupportLogo = (ImageView)findViewById(R.id.iVUnitSupportLogo);
    			ImageView iVUnitMissionLogo = (ImageView)findViewById(R.id.iVUnitMissionLogo);
    			ImageView iVUnitTrainLogo = (ImageView)findViewById(R.id.iVUnitTrainLogo);
    	    	ImageView iVUnitTrain1 = (ImageView)findViewById(R.id.iVUnitTrain1);
    	    	ImageView iVUnitTrain2 = (ImageView)findViewById(R.id.iVUnitTrain2);
    	    	ImageView iVUnitTrain3 = (ImageView)findViewById(R.id.iVUnitTrain3);
    	    	ImageView iVUnitTrain4 = (ImageView)findViewById(R.id.iVUnitTrain4);
    			iVUnitAvailableLogo.setImageResource(R.drawable.symbol_spy);
    			iVUnitSupportLogo.setImageResource(R.drawable.symbol_spy_green);
    			iVUnitMissionLogo.setImageResource(R.drawable.symbol_spy_red);
    			iVUnitTrainLogo.setImageResource(R.drawable.symbol_spy);
    			iVUnitTrain1.setImageResource(R.drawable.symbol_spy);
    			iVUnitTrain2.setImageResource(R.drawable.symbol_spy);
				iVUnitTrain3.setImageResource(R.drawable.symbol_spy);
				iVUnitTrain4.setImageResource(R.drawable.symbol_spy);
				tVTrainSoldiersDesc.setText(getString(R.string.BarracksTrainSpies));
				
				UpdateButton();
				refreshScreen(true);
            }
        });

		// Cavalry tab; refreshScreen and the build button read stable fields instead of barrack
		// fields while it is active.
		lLTabCavalry.setOnClickListener(new View.OnClickListener()
        {
    		@Override
            public void onClick(View view)
            {
    			activeTab = "Cavalry";
    			lLTabCavalry.setAlpha(1f);
    			LinearLayout.LayoutParams parCav = (LinearLayout.LayoutParams) lLTabCavalry.getLayoutParams();
    			parCav.weight = 10;
    			lLTabCavalry.setLayoutParams(parCav);
    			
    			lLTabSpies.setAlpha(0.5f);
    			LinearLayout.LayoutParams parSpi = (LinearLayout.LayoutParams) lLTabSpies.getLayoutParams();
    			parSpi.weight = 20;
    			lLTabSpies.setLayoutParams(parSpi);
    			
    			lLTabGuards.setAlpha(0.5f);
    			LinearLayout.LayoutParams parGua = (LinearLayout.LayoutParams) lLTabGuards.getLayoutParams();
    			parGua.weight = 20;
    			lLTabGuards.setLayoutParams(parGua);

    			lLTabSoldiers.setAlpha(0.5f);
    			LinearLayout.LayoutParams parSol = (LinearLayout.LayoutParams) lLTabSoldiers.getLayoutParams();
    			parSol.weight = 20;
    			lLTabSoldiers.setLayoutParams(parSol);

    			TrainSoldiersValue = 1;
    			ImageView iVUnitAvailableLogo = (ImageView)findViewById(R.id.iVUnitAvailableLogo);
    			ImageView iVUnitSupportLogo = (ImageView)findViewById(R.id.iVUnitSupportLogo);
    			ImageView iVUnitMissionLogo = (ImageView)findViewById(R.id.iVUnitMissionLogo);
    			ImageView iVUnitTrainLogo = (ImageView)findViewById(R.id.iVUnitTrainLogo);
    	    	ImageView iVUnitTrain1 = (ImageView)findViewById(R.id.iVUnitTrain1);
    	    	ImageView iVUnitTrain2 = (ImageView)findViewById(R.id.iVUnitTrain2);
    	    	ImageView iVUnitTrain3 = (ImageView)findViewById(R.id.iVUnitTrain3);
    	    	ImageView iVUnitTrain4 = (ImageView)findViewById(R.id.iVUnitTrain4);
    			iVUnitAvailableLogo.setImageResource(R.drawable.symbol_cavalry);
    			iVUnitSupportLogo.setImageResource(R.drawable.symbol_cavalry_green);
    			iVUnitMissionLogo.setImageResource(R.drawable.symbol_cavalry_red);
    			iVUnitTrainLogo.setImageResource(R.drawable.symbol_cavalry);
    			iVUnitTrain1.setImageResource(R.drawable.symbol_cavalry);
    			iVUnitTrain2.setImageResource(R.drawable.symbol_cavalry);
				iVUnitTrain3.setImageResource(R.drawable.symbol_cavalry);
				iVUnitTrain4.setImageResource(R.drawable.symbol_cavalry);
				tVTrainSoldiersDesc.setText(getString(R.string.BarracksTrainCavalry));
				
				UpdateButton();
				refreshScreen(true);
            }
        });
		
		
		// With the ProFlat flag a logo appears, using the English image for every locale whose
		// language is not German.
		if(UserProFlat)
		{
			ImageView iVProtectFlatLogo = (ImageView)findViewById(R.id.iVProtectFlatLogo);
			iVProtectFlatLogo.setVisibility(View.VISIBLE);
			if(!Locale.getDefault().getLanguage().equals("de")){
				iVProtectFlatLogo.setImageResource(R.drawable.flatrate_protection_en);
			}
		}
		
	}
	
	
	/**
	 * Reloads the user ID, shows the intro popup when due, restarts polling and redraws.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		// The ID is read again in case it changed in preferences while this screen was in the
		// background.
		UserID = appPrefs.getString("AppPrefsID", "");
		
		// Popup shown while the flag is "0"; tapping its info area or cancelling it stores "1", so
		// it does not return on later visits.
		if(BarracksInfoShowed.equals("0"))
		{
			final Dialog myDialog = new Dialog(ActivityBarracks.this);
			myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			myDialog.setContentView(R.layout.popup_barracks_intro);
			myDialog.setCancelable(true);
			
			TextView tVpopBarracksInfo = (TextView)myDialog.findViewById(R.id.tVpopBarracksInfo);
			if(UserFontEnabled)
			{
				// The popup font is loaded from assets on every showing.
				Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf"); 
				tVpopBarracksInfo.setTypeface(typeface);
			}
			else
			{
				tVpopBarracksInfo.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
				tVpopBarracksInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17); tVpopBarracksInfo.setLineSpacing(0f, 1.2f);
			}
			
			// Both this tap and cancelling persist the flag with commit, which writes
			// synchronously.
			LinearLayout LinLayProInfo = (LinearLayout)myDialog.findViewById(R.id.lLProtectInfo);
			LinLayProInfo.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					SharedPreferences.Editor editor = appPrefs.edit();
					editor.putString("AppPrefsBarracksInfoShowed", "1");
					BarracksInfoShowed = "1";
					editor.commit();
					myDialog.dismiss();
				}
			});
			
			myDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					SharedPreferences.Editor editor = appPrefs.edit();
					editor.putString("AppPrefsBarracksInfoShowed", "1");
					BarracksInfoShowed = "1";
					editor.commit();
					myDialog.dismiss();
				}
			});
			
			myDialog.show();
		}
		
		// Removing any pending run first keeps a single poll chain even when onResume runs again,
		// as the info icon triggers it; the first poll runs after 500 ms.
		mHandler.removeCallbacks(mPollTask);
		mHandler.postDelayed(mPollTask, 500);
		refreshScreen(true);
	}
	
	/**
	 * Stops the poll chain so no requests are sent while the screen is not in front.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		mHandler.removeCallbacks(mPollTask);
	}
	
	/**
	 * Back navigation, also called when a request fails or the network is missing, finishes with a
	 * slide animation.
	 */
	@Override
    public void onBackPressed()
	{
	    super.onBackPressed();
	    overridePendingTransition( R.anim.pull_in_right, R.anim.push_out_left);
	}
	
	
    /**
     * Changes the wanted unit count from the +1, +10, +100 and reset buttons, then lets
     * UpdateButton clamp it and redraw the label.
     */
    private View.OnClickListener handleClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.tVBuy1Soldiers:
					TrainSoldiersValue++;
				break;
				case R.id.tVBuy10Soldiers:
					// From the starting value of 1 the +10 button jumps to 10 rather than 11; from
					// 3 it goes to 13. The +100 button follows the same rule.
					if(TrainSoldiersValue == 1){ TrainSoldiersValue = 10; }
					else{ TrainSoldiersValue = TrainSoldiersValue+10; }
				break;
				case R.id.tVBuy100Soldiers:
					if(TrainSoldiersValue == 1){ TrainSoldiersValue = 100; }
					else{ TrainSoldiersValue = TrainSoldiersValue+100; }
				break;
				case R.id.tVResetSoldiers:
					TrainSoldiersValue = 1;
				break;
			}
			
			// A negative count, e.g. after a clamp in UpdateButton, goes back to 1 before
			// UpdateButton clamps again.
			if(TrainSoldiersValue < 0){ TrainSoldiersValue = 1; }
			UpdateButton();
		}
	};
	
	
	/**
	 * Limits TrainSoldiersValue to the free training slots and to what the gold can pay for,
	 * colours the limiting value red, hides the button when nothing can be trained and writes the
	 * label with the total price.
	 */
	private void UpdateButton()
	{
		int UserBarrackLevelInt = 0;
		int UserStableLevelInt = 0;
		int UserMaxSoldiersTrainingInt = 0;
		int UserSoldiersInTrainInt = 0;
    	int UserGoldInt = 0;
    	int SoldierCost = 0;
    	
    	// Guards and Soldiers have separate maxima from the server, while the spy maximum is the
    	// barrack level, e.g. level 4 allows 4 spies in training. A parse failure leaves the
    	// remaining values at 0.
    	try
    	{
    		UserGoldInt = Integer.parseInt(UserGold);
    		UserBarrackLevelInt = Integer.parseInt(UserBarrackLevel);
    		UserStableLevelInt = Integer.parseInt(UserStableLevel);
    		if(activeTab.equals("Soldiers")){ UserSoldiersInTrainInt = Integer.parseInt(UserSoldiersInTrain); UserMaxSoldiersTrainingInt = Integer.parseInt(UserMaxSoldiers); }
    		else if(activeTab.equals("Guards")){ UserSoldiersInTrainInt = Integer.parseInt(UserGuardsInTrain); UserMaxSoldiersTrainingInt = Integer.parseInt(UserMaxGuards); }
    		else if(activeTab.equals("Spies")){ UserSoldiersInTrainInt = Integer.parseInt(UserSpiesInTrain); UserMaxSoldiersTrainingInt = UserBarrackLevelInt; }
    		else if(activeTab.equals("Cavalry")){ UserSoldiersInTrainInt = Integer.parseInt(UserCavalryInTrain); UserMaxSoldiersTrainingInt = Integer.parseInt(UserMaxCavalry); }
    	}
    	catch(NumberFormatException nfe){ if(ActivityMain.DebugMode){ Log.v("ERROR", "Exception parseInt (Barracks) " + nfe.getMessage()); }}

    	
    	int UpdateTrainSoldiersValue = TrainSoldiersValue;
    	// Unit price per tab. Soldiers cost (2L)² plus a base cost plus L times a per-level cost,
    	// where L is the barrack level; level 3 adds 36 plus three per-level costs to the base.
    	// Cavalry uses the same shape with the stable level.
    	if(activeTab.equals("Soldiers")){ SoldierCost = ((UserBarrackLevelInt*2)*(UserBarrackLevelInt*2))+ActivityMain.SOLDIER_TRAIN_COST+(UserBarrackLevelInt*ActivityMain.SOLDIERS_TRAIN_COST_P_BARRACKLEVEL); }
    	else if(activeTab.equals("Guards")){ SoldierCost = ActivityMain.GUARD_TRAIN_COST + (UserBarrackLevelInt*100); }
    	else if(activeTab.equals("Spies")){ SoldierCost = ActivityMain.SPY_TRAIN_COST; }
    	else if(activeTab.equals("Cavalry")){ SoldierCost = ActivityMain.CAVALRY_TRAIN_COST+((UserStableLevelInt*2)*(UserStableLevelInt*2))+(UserStableLevelInt*ActivityMain.CAVALRY_TRAIN_COST_P_BARRACKLEVEL); }
    	
    	// Capacity clamp: with max 50 and 45 already in training, a request for 10 becomes 5 and
    	// the max label turns red.
    	if(TrainSoldiersValue+UserSoldiersInTrainInt > UserMaxSoldiersTrainingInt)
    	{
    		tVMaxTrainSoldiers.setTextColor(Color.RED);
    		TrainSoldiersValue = (UserMaxSoldiersTrainingInt-UserSoldiersInTrainInt);
    		UpdateTrainSoldiersValue = TrainSoldiersValue;
    	}
    	else
    	{
    		tVMaxTrainSoldiers.setTextColor(Color.BLACK);
    	}
    	
    	if(ActivityMain.DebugMode){ Log.v("DEBUG", "training: "+String.valueOf(TrainSoldiersValue)); }

    	
    	// Gold clamp: 5 units at 300 cost 1500, more than 1000 gold, so the count becomes 1000/300
    	// = 3. The division is integer division, so Math.round has nothing left to round.
    	if(TrainSoldiersValue*SoldierCost > UserGoldInt)
    	{
    		tVGoldValueSoldiers.setTextColor(Color.RED);
    		UpdateTrainSoldiersValue = Math.round(UserGoldInt/SoldierCost);
    		TrainSoldiersValue = UpdateTrainSoldiersValue;
    	}
    	else
    	{
    		tVGoldValueSoldiers.setTextColor(Color.BLACK);
    	}
    	
    	// The gold turns red whenever even one unit is unaffordable, even if the count was already
    	// clamped to 0 above.
    	if(SoldierCost>UserGoldInt){ tVGoldValueSoldiers.setTextColor(Color.RED); }
    	
    	// The button shows only when at least one unit can be trained and the tab has a positive
    	// capacity.
    	if(TrainSoldiersValue <= 0 || UserMaxSoldiersTrainingInt <= 0){ lLTrainSoldiers.setVisibility(View.GONE); }
    	else{ lLTrainSoldiers.setVisibility(View.VISIBLE); }
    	
    	// The label is "train N <unit> for X coins", with X grouped in German style, e.g. 12345
    	// becomes "12.345".
    	if(activeTab.equals("Soldiers"))
    	{
	    	if(UpdateTrainSoldiersValue == 1){ tVStartTrainSoldiers.setText(getString(R.string.BarracksTrain)+" "+String.valueOf(UpdateTrainSoldiersValue)+" "+getString(R.string.BarracksButtonSoldiers)+" "+getString(R.string.For)+" "+NumberFormat.getNumberInstance(Locale.GERMAN).format(UpdateTrainSoldiersValue*SoldierCost)+" "+getString(R.string.CoinsInText)+" "+getString(R.string.BarracksAus)); }
	    	else{ tVStartTrainSoldiers.setText(getString(R.string.BarracksTrain)+" "+String.valueOf(UpdateTrainSoldiersValue)+" "+getString(R.string.BarracksButtonSoldiers)+" "+getString(R.string.For)+" "+NumberFormat.getNumberInstance(Locale.GERMAN).format(UpdateTrainSoldiersValue*SoldierCost)+" "+getString(R.string.CoinsInText)+" "+getString(R.string.BarracksAus)); }
    	}
    	else if(activeTab.equals("Guards"))
    	{
	    	if(UpdateTrainSoldiersValue == 1){ tVStartTrainSoldiers.setText(getString(R.string.BarracksTrain)+" "+String.valueOf(UpdateTrainSoldiersValue)+" "+getString(R.string.BarracksButtonGuards)+" "+getString(R.string.For)+" "+NumberFormat.getNumberInstance(Locale.GERMAN).format(UpdateTrainSoldiersValue*SoldierCost)+" "+getString(R.string.CoinsInText)+" "+getString(R.string.BarracksAus)); }
	    	else{ tVStartTrainSoldiers.setText(getString(R.string.BarracksTrain)+" "+String.valueOf(UpdateTrainSoldiersValue)+" "+getString(R.string.BarracksButtonGuards)+" "+getString(R.string.For)+" "+NumberFormat.getNumberInstance(Locale.GERMAN).format(UpdateTrainSoldiersValue*SoldierCost)+" "+getString(R.string.CoinsInText)+" "+getString(R.string.BarracksAus)); }
    	}
    	else if(activeTab.equals("Spies"))
    	{
	    	// Only the spy label picks a singular unit word for a count of 1.
	    	if(UpdateTrainSoldiersValue == 1){ tVStartTrainSoldiers.setText(getString(R.string.BarracksTrain)+" "+String.valueOf(UpdateTrainSoldiersValue)+" "+getString(R.string.BarracksButtonSpy)+" "+getString(R.string.For)+" "+NumberFormat.getNumberInstance(Locale.GERMAN).format(UpdateTrainSoldiersValue*SoldierCost)+" "+getString(R.string.CoinsInText)+" "+getString(R.string.BarracksAus)); }
	    	else{ tVStartTrainSoldiers.setText(getString(R.string.BarracksTrain)+" "+String.valueOf(UpdateTrainSoldiersValue)+" "+getString(R.string.BarracksButtonSpies)+" "+getString(R.string.For)+" "+NumberFormat.getNumberInstance(Locale.GERMAN).format(UpdateTrainSoldiersValue*SoldierCost)+" "+getString(R.string.CoinsInText)+" "+getString(R.string.BarracksAus)); }
    	}
    	else if(activeTab.equals("Cavalry"))
    	{
	    	if(UpdateTrainSoldiersValue == 1){ tVStartTrainSoldiers.setText(getString(R.string.BarracksTrain)+" "+String.valueOf(UpdateTrainSoldiersValue)+" "+getString(R.string.BarracksButtonCavalry)+" "+getString(R.string.For)+" "+NumberFormat.getNumberInstance(Locale.GERMAN).format(UpdateTrainSoldiersValue*SoldierCost)+" "+getString(R.string.CoinsInText)+" "+getString(R.string.BarracksAus)); }
	    	else{ tVStartTrainSoldiers.setText(getString(R.string.BarracksTrain)+" "+String.valueOf(UpdateTrainSoldiersValue)+" "+getString(R.string.BarracksButtonCavalry)+" "+getString(R.string.For)+" "+NumberFormat.getNumberInstance(Locale.GERMAN).format(UpdateTrainSoldiersValue*SoldierCost)+" "+getString(R.string.CoinsInText)+" "+getString(R.string.BarracksAus)); }
    	}

	}
	
	
	/** 
	 * Refresh the screen (and the Soldiers Unit)
	 **/
	private void refreshScreen(boolean refreshSoldierUnit)
	{
    	// Redraws the whole screen from the fields for the active tab; refreshSoldierUnit also
    	// rebuilds the counts and the unit symbol grid, which pollers skip when no soldier numbers
    	// changed.
    	int UserBarrackUpgrTimeInt = 0;
    	int UserBarrackBuildTimeInt = 0;
    	int UserBarrackLevelInt = 0;
    	int SoldierCost = 0;
		
    	try
    	{
    		// On the Cavalry tab the stable's level, build time and upgrade time stand in for the
    		// barrack's, so the build section below reads the right building.
    		if(activeTab.equals("Cavalry"))
    		{
    			UserBarrackLevelInt = Integer.parseInt(UserStableLevel);
    			UserBarrackBuildTimeInt = Integer.parseInt(UserStableBuildTime);
    			UserBarrackUpgrTimeInt = Integer.parseInt(UserStableUpgrTime);
    		}
    		else
    		{
    			UserBarrackLevelInt = Integer.parseInt(UserBarrackLevel);
    			UserBarrackBuildTimeInt = Integer.parseInt(UserBarrackBuildTime);
    			UserBarrackUpgrTimeInt = Integer.parseInt(UserBarrackUpgrTime);
    		}
    	}
    	catch(NumberFormatException nfe){ if(ActivityMain.DebugMode){ Log.v("ERROR", "Exception parseInt (GrainMarket) " + nfe.getMessage()); }}

		
		ImageView iVUnitSupportLogo = (ImageView)findViewById(R.id.iVUnitSupportLogo);
		ImageView iVUnitMissionLogo = (ImageView)findViewById(R.id.iVUnitMissionLogo);
		
		// Guards have no support or mission counts, so those rows are hidden and the plus icon
		// showing spare soldiers is shown instead.
		if(activeTab.equals("Guards"))
		{
			iVPlusSoldier.setVisibility(View.VISIBLE);
			iVUnitSupportLogo.setVisibility(View.GONE);
			tVSoldiersSupportValue.setVisibility(View.GONE);
			tVSoldiersSupportDesc.setVisibility(View.GONE);
			iVUnitMissionLogo.setVisibility(View.GONE);
			tVSoldiersMissionValue.setVisibility(View.GONE);
			tVSoldiersMissionDesc.setVisibility(View.GONE);
		}
		else
		{
			iVPlusSoldier.setVisibility(View.GONE);
			iVUnitSupportLogo.setVisibility(View.VISIBLE);
			tVSoldiersSupportValue.setVisibility(View.VISIBLE);
			tVSoldiersSupportDesc.setVisibility(View.VISIBLE);
			iVUnitMissionLogo.setVisibility(View.VISIBLE);
			tVSoldiersMissionValue.setVisibility(View.VISIBLE);
			tVSoldiersMissionDesc.setVisibility(View.VISIBLE);
		}
		
		
		/*****************************
		 * PRÄSENTIERE DEINE HELDEN :)
		 *****************************/
		// IST EINER SCHWER VERLETZT?
		if(UserCavalryDown.equals("0") && UserSoldiersDown.equals("0") && UserGuardsDown.equals("0"))
		{
			// The injured panel appears when any of soldiers, cavalry or guards has a non-"0"
			// injured count.
			LinLaySoldiersDown.setVisibility(View.GONE);
		}
		else
		{
			LinLaySoldiersDown.setVisibility(View.VISIBLE);
			
			// The custom font is loaded from assets on each refresh that shows the panel.
			Typeface typefaceheader = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
			Typeface typeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
			
			final TextView tVSoldiersDown = (TextView)findViewById(R.id.tVSoldiersDown);
			final TextView tVSoldiersDownInfo = (TextView)findViewById(R.id.tVSoldiersDownInfo);
			// The listener is set again on every refresh; tapping it swaps the info icon for the
			// explanatory text.
			iVInjuredInfo.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					iVInjuredInfo.setVisibility(View.INVISIBLE);
					tVSoldiersDownInfo.setVisibility(View.VISIBLE);
				}
			});
			
			if(UserFontEnabled)
			{
				tVSoldiersDown.setTypeface(typefaceheader);
				tVSoldiersDownInfo.setTypeface(typefaceheader);
			}
			else
			{
				tVSoldiersDown.setTypeface(typeface);
				tVSoldiersDownInfo.setTypeface(typeface);
				tVSoldiersDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tVSoldiersDownInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			}
			
			
			// The text is built as one line per injured unit type, each appended after a newline,
			// e.g. soldiers and guards give two lines.
			if(!UserSoldiersDown.equals("0"))
			{
				tVSoldiersDown.setText(getString( R.string.BarracksSoldiersDownInfo, UserSoldiersDown));
			}
			else{ tVSoldiersDown.setText(""); }
			
			if(!UserCavalryDown.equals("0")){ tVSoldiersDown.setText(tVSoldiersDown.getText()+"\n"+getString( R.string.BarracksCavalryDownInfo, UserCavalryDown)); }
			if(!UserGuardsDown.equals("0")){ tVSoldiersDown.setText(tVSoldiersDown.getText()+"\n"+getString( R.string.BarracksGuardsDownInfo, UserGuardsDown)); }
		}
		
		
		// ALLGEMEINE INFORMATIONEN
		tVResort.setText(getString(R.string.Barracks));
		
		// The level and name shown follow the building that owns the active tab.
		if(activeTab.equals("Cavalry"))
		{
			tVinfoBarrack.setText(getString(R.string.BarracksLevel)+" "+UserStableLevel);
			tVBarracksDesc.setText(getString(R.string.BuildingsStable));
		}
		else
		{
			tVinfoBarrack.setText(getString(R.string.BarracksLevel)+" "+UserBarrackLevel);
			tVBarracksDesc.setText(getString(R.string.Barracks));
		}
		// Gold is redrawn here; UpdateButton later colours it red if the player cannot afford a
		// unit.
		tVGoldValueSoldiers.setText(ActivityMain.formatValueLong(UserGold));
		
		
		if(activeTab.equals("Soldiers"))
		{
			tVMaxTrainSoldiers.setText("max. "+ActivityMain.formatValueLong(UserMaxSoldiers));
			// Same price formula as UpdateButton, so the unit price shown here matches the
			// button's total.
			SoldierCost = ((UserBarrackLevelInt*2)*(UserBarrackLevelInt*2))+ActivityMain.SOLDIER_TRAIN_COST+(UserBarrackLevelInt*ActivityMain.SOLDIERS_TRAIN_COST_P_BARRACKLEVEL);
			tVTrainCostsSoldiers.setText(NumberFormat.getNumberInstance(Locale.GERMAN).format((long) SoldierCost));
			
			// Train times of 1 to 15 or 18 minutes have their own timer image; 0.5 and 0.25 use
			// the 30-second and 15-second images; anything else shows the 9-minute image.
			if(UserSoldiersTrainTime.equals("1") || UserSoldiersTrainTime.equals("2") || UserSoldiersTrainTime.equals("3") ||
			   UserSoldiersTrainTime.equals("4") || UserSoldiersTrainTime.equals("5") || UserSoldiersTrainTime.equals("6") ||
			   UserSoldiersTrainTime.equals("7") || UserSoldiersTrainTime.equals("8") || UserSoldiersTrainTime.equals("9") ||
			   UserSoldiersTrainTime.equals("10") || UserSoldiersTrainTime.equals("11") || UserSoldiersTrainTime.equals("12") ||
			   UserSoldiersTrainTime.equals("13") || UserSoldiersTrainTime.equals("14") || UserSoldiersTrainTime.equals("15") ||
			   UserSoldiersTrainTime.equals("18"))
			{
				iVTrainTimeSoldiers.setImageResource(getApplicationContext().getResources().getIdentifier("timer"+UserSoldiersTrainTime+"min", "drawable", getApplicationContext().getPackageName()));
			}
			else if(UserSoldiersTrainTime.equals("0.5"))
			{
				iVTrainTimeSoldiers.setImageResource(getApplicationContext().getResources().getIdentifier("timer_30s", "drawable", getApplicationContext().getPackageName()));
			}
			else if(UserSoldiersTrainTime.equals("0.25"))
			{
				iVTrainTimeSoldiers.setImageResource(getApplicationContext().getResources().getIdentifier("timer_15s", "drawable", getApplicationContext().getPackageName()));
			}
			else
			{
				iVTrainTimeSoldiers.setImageResource(getApplicationContext().getResources().getIdentifier("timer9min", "drawable", getApplicationContext().getPackageName()));
			}
		}
		else if(activeTab.equals("Guards"))
		{
			tVMaxTrainSoldiers.setText("max. "+ActivityMain.formatValueLong(UserMaxGuards));
			SoldierCost = ActivityMain.GUARD_TRAIN_COST + (UserBarrackLevelInt*100);
			tVTrainCostsSoldiers.setText(NumberFormat.getNumberInstance(Locale.GERMAN).format((long) SoldierCost));
			// Guard training always shows the one-minute timer.
			iVTrainTimeSoldiers.setImageResource(getApplicationContext().getResources().getIdentifier("timer1min", "drawable", getApplicationContext().getPackageName()));
		}
		else if(activeTab.equals("Spies"))
		{
			// The spy maximum is the barrack level itself, as in UpdateButton.
			tVMaxTrainSoldiers.setText("max. "+UserBarrackLevel);
			SoldierCost = ActivityMain.SPY_TRAIN_COST;
			tVTrainCostsSoldiers.setText(NumberFormat.getNumberInstance(Locale.GERMAN).format((long) SoldierCost));
			
			// Spy timers follow the same set of minute images, with 9 minutes as the fallback.
			if(UserSpiesTrainTimeMin.equals("1") || UserSpiesTrainTimeMin.equals("2") || UserSpiesTrainTimeMin.equals("3") ||
			   UserSpiesTrainTimeMin.equals("4") || UserSpiesTrainTimeMin.equals("5") || UserSpiesTrainTimeMin.equals("6") ||
			   UserSpiesTrainTimeMin.equals("7") || UserSpiesTrainTimeMin.equals("8") || UserSpiesTrainTimeMin.equals("9") ||
			   UserSpiesTrainTimeMin.equals("10") || UserSpiesTrainTimeMin.equals("11") || UserSpiesTrainTimeMin.equals("12") ||
			   UserSpiesTrainTimeMin.equals("13") || UserSpiesTrainTimeMin.equals("14") || UserSpiesTrainTimeMin.equals("15") ||
			   UserSpiesTrainTimeMin.equals("18"))
			{
				iVTrainTimeSoldiers.setImageResource(getApplicationContext().getResources().getIdentifier("timer"+UserSpiesTrainTimeMin+"min", "drawable", getApplicationContext().getPackageName()));
			}
			else
			{
				iVTrainTimeSoldiers.setImageResource(getApplicationContext().getResources().getIdentifier("timer9min", "drawable", getApplicationContext().getPackageName()));
			}
		}
		else if(activeTab.equals("Cavalry"))
		{
			tVMaxTrainSoldiers.setText("max. "+ActivityMain.formatValueLong(UserMaxCavalry));
			// UserBarrackLevelInt holds the stable level here because of the Cavalry branch at the
			// top.
			SoldierCost = ActivityMain.CAVALRY_TRAIN_COST+((UserBarrackLevelInt*2)*(UserBarrackLevelInt*2))+(UserBarrackLevelInt*ActivityMain.CAVALRY_TRAIN_COST_P_BARRACKLEVEL);
			tVTrainCostsSoldiers.setText(NumberFormat.getNumberInstance(Locale.GERMAN).format((long) SoldierCost));
			iVTrainTimeSoldiers.setImageResource(getApplicationContext().getResources().getIdentifier("timer"+UserCavalryTrainTime+"min", "drawable", getApplicationContext().getPackageName()));
		}
		
		
		// Each enabled extra tab also forces the soldiers tab visible and hides the plain soldiers
		// heading, so tabs replace the heading.
		if(UserFacMilitGuardsEnabled)
		{
			lLTabGuards.setVisibility(View.VISIBLE);
			lLTabGuards.setVisibility(View.VISIBLE);
			tVSoldiers.setVisibility(View.GONE);
		}
		else
		{
			lLTabGuards.setVisibility(View.GONE);
		}
		
		if(UserFacMilitSpiesEnabled)
		{
			lLTabSoldiers.setVisibility(View.VISIBLE);
			lLTabSpies.setVisibility(View.VISIBLE);
			tVSoldiers.setVisibility(View.GONE);
		}
		else
		{
			lLTabSpies.setVisibility(View.GONE);
		}
		
		// Cavalry also needs a stable level other than "-1".
		if(UserCalvalryEnabled == true && !UserStableLevel.equals("-1"))
		{
			lLTabSoldiers.setVisibility(View.VISIBLE);
			lLTabCavalry.setVisibility(View.VISIBLE);
			tVSoldiers.setVisibility(View.GONE);
		}
		else
		{
			lLTabCavalry.setVisibility(View.GONE);
		}
		
		// With no extra tab visible the soldiers tab is pointless, so it is hidden and the plain
		// heading returns.
		if(lLTabSpies.getVisibility() != View.VISIBLE && lLTabCavalry.getVisibility() != View.VISIBLE && lLTabGuards.getVisibility() != View.VISIBLE)
		{
			lLTabSoldiers.setVisibility(View.GONE);
			tVSoldiers.setVisibility(View.VISIBLE);
		}
			
		// Build section: at the highest level (stable "5", barracks "10") the build controls
		// vanish; during a build a timer shows; otherwise the upgrade time, price image and build
		// button appear.
		if(activeTab.equals("Cavalry"))
		{
			if(UserStableLevel.equals("5"))
			{
				iVBuildBarracks.setVisibility(View.GONE);
				iVBarracksPrice.setVisibility(View.INVISIBLE);
				tVBuildBarrack.setVisibility(View.GONE);
				iVBuildTime.setVisibility(View.GONE);
			}
			else
			{
				tVBuildBarrack.setVisibility(View.VISIBLE);
				iVBuildTime.setVisibility(View.VISIBLE);
				// A build time other than "0" means a build is running, so the button and price
				// are hidden.
				if(!UserStableBuildTime.equals("0"))
				{
					iVBuildBarracks.setVisibility(View.GONE);
					iVBarracksPrice.setVisibility(View.GONE);
					tVBuildBarrack.setText(getString(R.string.BuildingsBuilding));
					// Positive values pick an hour timer image by name, e.g. 3 loads timer3h.
					// Values below -29 show the under-one-hour image, and the rest (-29 to 0) show
					// the under-30-minutes image, e.g. -45 and -10.
					if(UserBarrackBuildTimeInt > 0)
					{
						iVBuildTime.setImageResource(getApplicationContext().getResources().getIdentifier("timer"+String.valueOf(UserBarrackBuildTimeInt)+"h", "drawable", getApplicationContext().getPackageName()));
					}
					else if(UserBarrackBuildTimeInt < -29){ iVBuildTime.setImageResource(R.drawable.timer_less1h); }
					else{ iVBuildTime.setImageResource(R.drawable.timer_less30min); }
				}
				else
				{
					// The upgrade time picks an hour timer by name, e.g. "5" loads timer5h.
					iVBuildTime.setImageResource(getApplicationContext().getResources().getIdentifier("timer"+String.valueOf(UserBarrackUpgrTimeInt)+"h", "drawable", getApplicationContext().getPackageName()));
					
					// The price image is matched by exact price string; an unknown price only logs
					// and keeps whatever image was shown before.
					if(UserStableUpgrPrice.equals("40000"))
						iVBarracksPrice.setImageResource(R.drawable.gold_bars_40k);
					else if(UserStableUpgrPrice.equals("80000"))
						iVBarracksPrice.setImageResource(R.drawable.gold_bars_80k);
					else if(UserStableUpgrPrice.equals("160000"))
						iVBarracksPrice.setImageResource(R.drawable.gold_bars_160k);
					else if(UserStableUpgrPrice.equals("320000"))
						iVBarracksPrice.setImageResource(R.drawable.gold_bars_320k);
					else if(UserStableUpgrPrice.equals("640000"))
						iVBarracksPrice.setImageResource(R.drawable.gold_bars_640k);
					else if(UserStableUpgrPrice.equals("1500000"))
						iVBarracksPrice.setImageResource(R.drawable.gold_bars_1_5m);
					else{ Log.v("DEBUG", "KEIN BETRAG MATCH? "); }
					
					iVBuildBarracks.setVisibility(View.VISIBLE);
					iVBarracksPrice.setVisibility(View.VISIBLE);
					tVBuildBarrack.setText(getString(R.string.BarracksBuild));
				}
			}
		}
		else
		{
			// Barracks branch; the same structure with its own maximum level and price list.
			if(UserBarrackLevel.equals("10"))
			{
				iVBuildBarracks.setVisibility(View.GONE);
				iVBarracksPrice.setVisibility(View.INVISIBLE);
				tVBuildBarrack.setVisibility(View.GONE);
				iVBuildTime.setVisibility(View.GONE);
			}
			else
			{
				tVBuildBarrack.setVisibility(View.VISIBLE);
				iVBuildTime.setVisibility(View.VISIBLE);
				// A running barracks build hides the button, just as the stable branch does.
				if(!UserBarrackBuildTime.equals("0"))
				{
					iVBuildBarracks.setVisibility(View.GONE);
					iVBarracksPrice.setVisibility(View.GONE);
					tVBuildBarrack.setText(getString(R.string.BuildingsBuilding));
					if(UserBarrackBuildTimeInt > 0)
					{
						iVBuildTime.setImageResource(getApplicationContext().getResources().getIdentifier("timer"+String.valueOf(UserBarrackBuildTimeInt)+"h", "drawable", getApplicationContext().getPackageName()));
					}
					else if(UserBarrackBuildTimeInt < -29){ iVBuildTime.setImageResource(R.drawable.timer_less1h); }
					else{ iVBuildTime.setImageResource(R.drawable.timer_less30min); }
				}
				else
				{
					// The image name is built from the parsed upgrade time, which stays 0 if
					// parsing failed.
					iVBuildTime.setImageResource(getApplicationContext().getResources().getIdentifier("timer"+String.valueOf(UserBarrackUpgrTimeInt)+"h", "drawable", getApplicationContext().getPackageName()));
					if(UserBarrackUpgrPrice.equals("5000"))
						iVBarracksPrice.setImageResource(R.drawable.gold_bars_5k);
					else if(UserBarrackUpgrPrice.equals("10000"))
						iVBarracksPrice.setImageResource(R.drawable.gold_bars_10k);
					else if(UserBarrackUpgrPrice.equals("20000"))
						iVBarracksPrice.setImageResource(R.drawable.gold_bars_20k);
					else if(UserBarrackUpgrPrice.equals("40000"))
						iVBarracksPrice.setImageResource(R.drawable.gold_bars_40k);
					else if(UserBarrackUpgrPrice.equals("80000"))
						iVBarracksPrice.setImageResource(R.drawable.gold_bars_80k);
					else if(UserBarrackUpgrPrice.equals("160000"))
						iVBarracksPrice.setImageResource(R.drawable.gold_bars_160k);
					else if(UserBarrackUpgrPrice.equals("320000"))
						iVBarracksPrice.setImageResource(R.drawable.gold_bars_320k);
					else if(UserBarrackUpgrPrice.equals("640000"))
						iVBarracksPrice.setImageResource(R.drawable.gold_bars_640k);
					else if(UserBarrackUpgrPrice.equals("1500000"))
						iVBarracksPrice.setImageResource(R.drawable.gold_bars_1_5m);
					else if(UserBarrackUpgrPrice.equals("3000000"))
						iVBarracksPrice.setImageResource(R.drawable.gold_bars_3m);
					else if(UserBarrackUpgrPrice.equals("5000000"))
						iVBarracksPrice.setImageResource(R.drawable.gold_bars_5m);
					else{ Log.v("DEBUG", "KEIN BETRAG MATCH? "); }
					
					iVBuildBarracks.setVisibility(View.VISIBLE);
					iVBarracksPrice.setVisibility(View.VISIBLE);
					tVBuildBarrack.setText(getString(R.string.BarracksBuild));
				}
			}
		}
		

		// Aktualisiere die Einheiten - realtime or not
		if(refreshSoldierUnit)
		{
			// Counts for the grid; a parse failure leaves them at 0 and skips the two value
			// labels.
			int SoldiersTotalInt = 0;
	    	int SoldiersInTrainInt = 0;
			int SoldiersInMissionInt = 0;
			int SoldiersSupportInt = 0;
			int GuardsSoldiersInt = 0;
			int GuardsSoldiersInMissionInt = 0;
			// Guards read soldier totals as well, since guard training draws on free soldiers.
			try
	    	{
				if(activeTab.equals("Soldiers"))
				{
					SoldiersTotalInt = Integer.parseInt(UserSoldiers);
					SoldiersSupportInt = Integer.parseInt(UserSoldiersSupport);
					SoldiersInTrainInt = Integer.parseInt(UserSoldiersInTrain);
					SoldiersInMissionInt = Integer.parseInt(UserSoldiersInMission);
				}
				else if(activeTab.equals("Guards"))
				{
					SoldiersTotalInt = Integer.parseInt(UserGuards);
					SoldiersInTrainInt = Integer.parseInt(UserGuardsInTrain);
					// Soldiers are needed to train guards
					GuardsSoldiersInt = Integer.parseInt(UserSoldiers);
					GuardsSoldiersInMissionInt = Integer.parseInt(UserSoldiersInMission);
				}
				else if(activeTab.equals("Spies"))
				{
					SoldiersTotalInt = Integer.parseInt(UserSpies);
					SoldiersSupportInt = Integer.parseInt(UserSpiesSupport);
					SoldiersInTrainInt = Integer.parseInt(UserSpiesInTrain);
					SoldiersInMissionInt = Integer.parseInt(UserSpiesInMission);
				}
				else if(activeTab.equals("Cavalry"))
				{
					SoldiersTotalInt = Integer.parseInt(UserCavalry);
					SoldiersSupportInt = Integer.parseInt(UserCavalrySupport);
					SoldiersInTrainInt = Integer.parseInt(UserCavalryInTrain);
					SoldiersInMissionInt = Integer.parseInt(UserCavalryInMission);
				}
				
				// Available means total minus those on a mission.
				tVSoldiersAvailableValue.setText(ActivityMain.formatValueVeryLong(Integer.toString((SoldiersTotalInt-SoldiersInMissionInt))) );
				tVSoldiersSupportValue.setText(ActivityMain.formatValueVeryLong(Integer.toString(SoldiersSupportInt)));
				
		    	// From here on SoldiersTotalInt includes units in training and in support, because
		    	// the grid draws all of them.
		    	SoldiersTotalInt = SoldiersTotalInt+SoldiersInTrainInt+SoldiersSupportInt;
	    	}
	    	catch(NumberFormatException nfe){if(ActivityMain.DebugMode){ Log.v("ERROR", "Exception parseInt (UserSoldiersInt, Barracks) " + nfe.getMessage()); }}

	    	
			// Raw server strings are shown for training and mission; guards have no mission count,
			// so "0" is shown.
			if(activeTab.equals("Soldiers"))
			{
				tVSoldiersTrainValue.setText(ActivityMain.formatValueVeryLong(UserSoldiersInTrain));
				tVSoldiersMissionValue.setText(ActivityMain.formatValueVeryLong(UserSoldiersInMission));
			}
			else if(activeTab.equals("Guards"))
			{
				tVSoldiersTrainValue.setText(ActivityMain.formatValueVeryLong(UserGuardsInTrain));
				tVSoldiersMissionValue.setText("0");
				
				// With no free soldiers (total minus those on a mission is 0) the plus icon turns
				// red, since no more guards can be trained.
				if((GuardsSoldiersInt-GuardsSoldiersInMissionInt) == 0) // Genug Truppen vorhanden für eine weitere militärische Einheit?
				{
					iVPlusSoldier.setImageResource(R.drawable.symbol_soldier_red);
				}
				else{ iVPlusSoldier.setImageResource(R.drawable.symbol_soldier); }
			}
			else if(activeTab.equals("Spies"))
			{
				tVSoldiersTrainValue.setText(ActivityMain.formatValueVeryLong(UserSpiesInTrain));
				tVSoldiersMissionValue.setText(ActivityMain.formatValueVeryLong(UserSpiesInMission));
			}
			else if(activeTab.equals("Cavalry"))
			{
				tVSoldiersTrainValue.setText(ActivityMain.formatValueVeryLong(UserCavalryInTrain));
				tVSoldiersMissionValue.setText(ActivityMain.formatValueVeryLong(UserCavalryInMission));
			}
			
			// Old symbol rows are removed first, so each refresh draws the grid from scratch.
			if(lLSoldiersImages.getChildCount() > 0) lLSoldiersImages.removeAllViews();
			
			// The type is part of every drawable name below, e.g. "symbol_spy100_red".
			String SoldierType = "soldier";
			if(activeTab.equals("Guards")) SoldierType = "guard";
			if(activeTab.equals("Spies")) SoldierType = "spy";
			if(activeTab.equals("Cavalry")) SoldierType = "cavalry";
	    	
			// With no units only the type's base symbol is set and no grid is drawn.
			if(SoldiersTotalInt <= 0){ ((ImageView)findViewById(R.id.iVUnitLogo)).setImageResource(getApplicationContext().getResources().getIdentifier("symbol_"+SoldierType, "drawable", getApplicationContext().getPackageName())); }
			else
			{
		    	// One animation instance is shared by every symbol added in this pass.
		    	Animation animTranslate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move); // Animation laden
		    	// Symbol size unit: 15 dp in pixels, e.g. 30 px at density 2.
		    	int width = (int) (15 * getResources().getDisplayMetrics().density);
		    	
		    	// Umrechnungen: ein Symbol steht für 10, 100, 1000 oder 10000 Einheiten
		    	String SymbolScale = "";
		    	
		    	// The largest grid holds 286 symbols, so bigger totals switch to one symbol per
		    	// 10, 100, 1000 or 10000 units. Each band ends at ten times 268, and integer
		    	// division truncates, e.g. 950 becomes 95 symbols at scale 10.
		    	if(SoldiersTotalInt > 286 && SoldiersTotalInt <= 2680 )
		    	{
		    		SoldiersTotalInt = Math.round(SoldiersTotalInt/10);
		    		SoldiersInMissionInt = Math.round(SoldiersInMissionInt/10);
		    		SoldiersInTrainInt = Math.round(SoldiersInTrainInt/10);
		    		SoldiersSupportInt = Math.round(SoldiersSupportInt/10);
		    		SymbolScale = "10";
		    	}
		    	else if(SoldiersTotalInt > 2680 && SoldiersTotalInt <= 26800 )
		    	{
		    		SoldiersTotalInt = Math.round(SoldiersTotalInt/100);
		    		SoldiersInMissionInt = Math.round(SoldiersInMissionInt/100);
		    		SoldiersInTrainInt = Math.round(SoldiersInTrainInt/100);
		    		SoldiersSupportInt = Math.round(SoldiersSupportInt/100);
		    		SymbolScale = "100";
		    	}
		    	else if(SoldiersTotalInt > 26800 && SoldiersTotalInt <= 268000 )
		    	{
		    		SoldiersTotalInt = Math.round(SoldiersTotalInt/1000);
		    		SoldiersInMissionInt = Math.round(SoldiersInMissionInt/1000);
		    		SoldiersInTrainInt = Math.round(SoldiersInTrainInt/1000);
		    		SoldiersSupportInt = Math.round(SoldiersSupportInt/1000);
		    		SymbolScale = "1000";
		    	}
		    	else if(SoldiersTotalInt > 268000 && SoldiersTotalInt <= 2680000 )
		    	{
		    		SoldiersTotalInt = Math.round(SoldiersTotalInt/10000);
		    		SoldiersInMissionInt = Math.round(SoldiersInMissionInt/10000);
		    		SoldiersInTrainInt = Math.round(SoldiersInTrainInt/10000);
		    		SoldiersSupportInt = Math.round(SoldiersSupportInt/10000);
		    		SymbolScale = "10000";
		    	}
		    	
		    	((ImageView)findViewById(R.id.iVUnitLogo)).setImageResource(getApplicationContext().getResources().getIdentifier("symbol_"+SoldierType+SymbolScale, "drawable", getApplicationContext().getPackageName()));
		    	
		    	// Rows / columns and symbol size of the grid
		    	int Hoehe = 0;
		    	// Grid size by symbol count; each limit equals rows times columns (32 = 4×8, 66 =
		    	// 6×11, 135 = 9×15, 198 = 11×18, 286 = 13×22). Denser grids get smaller symbols,
		    	// and cavalry symbols are kept smaller still.
		    	int Breite = 0;
		    	int MaxHeight = 0;
		    	boolean isCavalry = activeTab.equals("Cavalry");
		    	
		    	if(SoldiersTotalInt <= 32)
				{
			    	Hoehe = 4;
					Breite = 8;
					if(isCavalry){ MaxHeight = width*2; } else{ MaxHeight = width*3; }
		    	}
				else if(SoldiersTotalInt <= 66)
				{
					Hoehe = 6;
					Breite = 11;
					if(isCavalry){ MaxHeight = (int) Math.round(width*1.5); } else{ MaxHeight = width*2; }
				}
				else if(SoldiersTotalInt <= 135)
				{
					Hoehe = 9;
					Breite = 15;
					if(isCavalry){ MaxHeight = (int) Math.round(width*1.15); } else{ MaxHeight = (int) Math.round(width*1.5); }
				}
				else if(SoldiersTotalInt <= 198)
				{
					Hoehe = 11;
					Breite = 18;
					if(isCavalry){ MaxHeight = (int) Math.round(width*0.95); } else{ MaxHeight = (int) Math.round(width*1.25); }
				}
				else if(SoldiersTotalInt <= 286)
				{
					Hoehe = 13;
					Breite = 22;
					if(isCavalry){ MaxHeight = (int) Math.round(width*0.75); } else{ MaxHeight = width; }
				}
				
		    	// Order: available, support (green), in mission (red), in training (faded)
		    	int SoldiersShown = 0;
				// Rows are filled left to right and top to bottom until SoldiersShown reaches the
				// total, so the last row may be partial.
				for(int y=1; y<=Hoehe; y++)
				{
					LinearLayout ll = new LinearLayout(this);
					ll.setOrientation(LinearLayout.HORIZONTAL);
					ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					
					for(int x=1; x<=Breite; x++)
					{
						ImageView iVNewSoldier = new ImageView(this);
						// Units not in training or on a mission; this bounds the plain and support
						// runs below.
						int SoldiersNotInTrainInt = SoldiersTotalInt-SoldiersInMissionInt-SoldiersInTrainInt;
						
						// Colour runs in order: plain for available, green for support, red for on
						// a mission, faded for in training. With 20 soldiers, 5 support, 3
						// training and 4 on a mission the total is 28: 16 plain, 5 green, 4 red
						// and 3 faded.
						if(SoldiersShown < SoldiersNotInTrainInt-SoldiersSupportInt)
						{
							iVNewSoldier.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_"+SoldierType+SymbolScale, "drawable", getApplicationContext().getPackageName()));
						}
						else if(SoldiersShown < SoldiersNotInTrainInt)
						{
							iVNewSoldier.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_"+SoldierType+SymbolScale+"_green", "drawable", getApplicationContext().getPackageName()));
						}
						else if(SoldiersShown < SoldiersTotalInt-SoldiersInTrainInt)
						{
							iVNewSoldier.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_"+SoldierType+SymbolScale+"_red", "drawable", getApplicationContext().getPackageName()));
						}
						else
						{
							// Units in training use the normal symbol at 30% opacity.
							iVNewSoldier.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_"+SoldierType+SymbolScale, "drawable", getApplicationContext().getPackageName()));
							iVNewSoldier.setAlpha(0.3f);
						}
						
						// FIT_XY with adjusted bounds and a maximum height makes the grid's
						// MaxHeight control the symbol size.
						iVNewSoldier.setScaleType(ImageView.ScaleType.FIT_XY);
						iVNewSoldier.setAdjustViewBounds(true);
						iVNewSoldier.setMaxHeight(MaxHeight);
						
						ll.addView(iVNewSoldier);
						iVNewSoldier.setVisibility(View.VISIBLE);
						iVNewSoldier.startAnimation(animTranslate);
						
						SoldiersShown++;
						// Leaves the row once all symbols are placed; the matching check after
						// addView stops the outer loop, so no empty rows are added.
						if(SoldiersShown == SoldiersTotalInt) break;
					}
					
					lLSoldiersImages.addView(ll);
					
					if(SoldiersShown == SoldiersTotalInt) break;
				}
			}

		}
	}
	
	/**
	 * Periodic server poll; the run reschedules itself every REFRESH_INTERVAL, and only onPause
	 * removes it.
	 */
	private Runnable mPollTask = new Runnable()
	{
	    @Override
		public void run()
		{
	    	if(ActivityMain.DebugMode){ Log.v("POLLTASK", "Executed (Barracks)"); }
	    		
	    	// With no network the user gets a toast and the screen is closed through
	    	// onBackPressed; the next run is still scheduled below.
	    	if(!ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)))
    		{
	    		if(ActivityMain.DebugMode){ Log.v("POLLTASK", "no internet skip request (Population)"); }
	    		Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG ).show();
	    		onBackPressed();
    		}
    		else
    		{
    			// A new DownloadTask for each poll, sent with the world id, the user ID and the
    			// UPDBARRACKS function.
    			PollTask = new DownloadTask(ActivityBarracks.this, getString(R.string.pleaseWaitMsg), onResponseListener);
                PollTask.paramWorldId = WorldId;
	    		PollTask.paramFunction = "UPDBARRACKS";
	    		PollTask.paramVersion = "0.761";
	    		PollTask.paramID = UserID;
	    		// The background poll sets showWaitDialog to false, unlike the user-triggered
	    		// requests, which set it to true.
	    		PollTask.showWaitDialog = false;
	    		
				try { PollTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"+ActivityMain.WWWurl); }
				catch(Exception e){if(ActivityMain.DebugMode){ Log.v("ERROR", "Exception: " + e.getMessage()); }}
				
				// The dots around the heading mark a poll in progress; refreshScreen resets the
				// plain text once a reply is drawn.
				tVResort.setText("."+getString(R.string.Barracks)+".");
    		}
	    	
		    // Rescheduling after both branches keeps the poll chain alive until onPause removes
		    // it.
		    mHandler.postDelayed(mPollTask, REFRESH_INTERVAL);
	    }
	};
	
	
	/**
	 * Handles poll replies: the function name is checked and then cleared, so the same reply is
	 * not processed twice, and the result goes to CheckForErrors before receiveUpdate.
	 */
	protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener()
	{
		@Override
		public void onSuccess()
		{
			if(PollTask.paramFunction.equals("UPDBARRACKS"))
			{
				PollTask.paramFunction = "";
				if(CheckForErrors(PollTask)){ receiveUpdate(PollTask.result); }
			}
		}

		@Override
		public void onFailure(String msg)
		{
			// Any failed poll shows the no-internet toast and leaves the screen.
			if(ActivityMain.DebugMode){ Log.v("TMP", "Error: "+msg); }
			Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG ).show();
			onBackPressed();
		}
	};
	
	/**
	 * Handles TrainTask replies; each branch clears paramFunction before calling its handler, so
	 * the later checks fail and only one handler runs per reply. These replies do not go through
	 * CheckForErrors.
	 */
	protected DownloadTask.OnResponseListener onResponseListener2 = new DownloadTask.OnResponseListener()
	{
		@Override
		public void onSuccess()
		{
	    	if(TrainTask.paramFunction.equals("BARRACKSTRAIN"))
			{
	    		TrainTask.paramFunction = "";
				TrainSoldiersDone(TrainTask.result);
			}
	    	if(TrainTask.paramFunction.equals("BARRACKSTRAINGUARDS"))
			{
	    		TrainTask.paramFunction = "";
				TrainGuardsDone(TrainTask.result);
			}
	    	if(TrainTask.paramFunction.equals("BARRACKSTRAINSPIES"))
			{
	    		TrainTask.paramFunction = "";
				TrainSpiesDone(TrainTask.result);
			}
	    	if(TrainTask.paramFunction.equals("STABLETRAINCAVALRY"))
			{
	    		TrainTask.paramFunction = "";
				TrainCavalryDone(TrainTask.result);
			}
	    	if(TrainTask.paramFunction.equals("BUILDBARRACKS"))
			{
	    		TrainTask.paramFunction = "";
				UpgrBarracksDone(TrainTask.result);
			}
	    	if(TrainTask.paramFunction.equals("BUILDSTABLE"))
			{
	    		TrainTask.paramFunction = "";
				UpgrStableDone(TrainTask.result);
			}
		}

		// A failed training or build request closes the screen just as a failed poll does.
		@Override
		public void onFailure(String msg)
		{
			if(ActivityMain.DebugMode){ Log.v("TMP", "Error: "+msg); }
			Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG ).show();
			onBackPressed();
		}
	};

	
	/**
	 * Applies an "updBarracks" poll reply: updates every field, persists them to appPrefs and
	 * redraws. Only changes in the soldier counts trigger a rebuild of the unit grid.
	 */
	private void receiveUpdate(String ReceivedString)
	{
		try
		{
			JSONObject jObject = new JSONObject(ReceivedString);
			
			// Replies without this RequestResult value are ignored.
			if(jObject.has("RequestResult")){ if(jObject.getString("RequestResult").equals("updBarracks"))
			{
				// Many many many Required Values
				UserGold = jObject.getString("gold");
				// Set whenever soldiers, support, training or mission counts differ from the
				// cached strings, so an unchanged poll redraws text without rebuilding and
				// re-animating the grid.
				Boolean refreshSoldierUnit = false;
				if(!UserSoldiers.equals(jObject.getString("Soldiers"))){refreshSoldierUnit = true;}
				
				// Optional keys missing from the reply fall back to "0"; required keys use
				// getString directly, which throws JSONException when absent. The catch below then
				// drops the rest of the update, and nothing is persisted.
				if(jObject.has("BarrackLevel")) UserBarrackLevel = jObject.getString("BarrackLevel");
				else UserBarrackLevel = "0";
				
				UserSoldiers = jObject.getString("Soldiers");
				
				// Optional Values
				if(jObject.has("SoldiersDown")) UserSoldiersDown = jObject.getString("SoldiersDown");
				else UserSoldiersDown = "0";
				
				// A missing support key counts as "0", which still flags a rebuild when the cached
				// value was not "0".
				if(jObject.has("SoldiersSupport"))
				{
					if(!UserSoldiersSupport.equals(jObject.getString("SoldiersSupport"))){refreshSoldierUnit = true;}
					UserSoldiersSupport = jObject.getString("SoldiersSupport");
				}
				else
				{
					if(!UserSoldiersSupport.equals("0")){refreshSoldierUnit = true;}
					UserSoldiersSupport = "0";
				}
				
				UserBarrackUpgrPrice = jObject.getString("upgrBarrackCost");
				UserBarrackUpgrTime = jObject.getString("upgrBarrackTime");
				
				
				UserSoldiersTrainTime = jObject.getString("SoldiersTrainingTime");
				if(jObject.has("SoldiersInTrain"))
				{
					if(!UserSoldiersInTrain.equals(jObject.getString("SoldiersInTrain"))){refreshSoldierUnit = true;}
					UserSoldiersInTrain = jObject.getString("SoldiersInTrain");
				}
				else
				{
					if(!UserSoldiersInTrain.equals("0")){refreshSoldierUnit = true;}
					UserSoldiersInTrain = "0";
				}
				
				if(jObject.has("SoldiersInMission"))
				{
					if(!UserSoldiersInMission.equals(jObject.getString("SoldiersInMission"))){refreshSoldierUnit = true;}
					UserSoldiersInMission = jObject.getString("SoldiersInMission");
				}
				else
				{
					if(!UserSoldiersInMission.equals("0"))
					{
						refreshSoldierUnit = true;
					}
					UserSoldiersInMission = "0";
				}
				
				// The soldier training maximum is a required key, unlike the guard and cavalry
				// maxima below.
				UserMaxSoldiers = jObject.getString("MaxSoldiersTraining");
				
				if(jObject.has("BarrackBuildTime")) UserBarrackBuildTime = jObject.getString("BarrackBuildTime");
				else UserBarrackBuildTime = "0";
				
				// Guard, Spy and Cavalry
				if(jObject.has("FMG")) UserFacMilitGuardsEnabled = true;
				else UserFacMilitGuardsEnabled = false;
				
				// Guard, spy and cavalry values are all optional and reset to "0" when absent, so
				// a disabled feature clears its counts.
				if(jObject.has("Guards")) UserGuards = jObject.getString("Guards");
				else UserGuards = "0";
				
				if(jObject.has("GuardsInTrain")) UserGuardsInTrain = jObject.getString("GuardsInTrain");
				else UserGuardsInTrain = "0";
				
				if(jObject.has("MaxGuardsTraining")) UserMaxGuards = jObject.getString("MaxGuardsTraining");
				else UserMaxGuards = "0";
				
				if(jObject.has("GuardsDown")) UserGuardsDown = jObject.getString("GuardsDown");
				else UserGuardsDown = "0";
				
				// Feature flags depend only on whether the key is present, not on its value.
				if(jObject.has("FMS")) UserFacMilitSpiesEnabled = true;
				else UserFacMilitSpiesEnabled = false;
				
				if(jObject.has("Spies")) UserSpies = jObject.getString("Spies");
				else UserSpies = "0";
				
				if(jObject.has("SpiesInTrain")) UserSpiesInTrain = jObject.getString("SpiesInTrain");
				else UserSpiesInTrain = "0";
				
				if(jObject.has("SpiesInMission")) UserSpiesInMission = jObject.getString("SpiesInMission");
				else UserSpiesInMission = "0";
				
				if(jObject.has("SpiesSupport")) UserSpiesSupport = jObject.getString("SpiesSupport");
				else UserSpiesSupport = "0";
				
				// The one optional field without a fallback: when absent, the previous spy
				// training time is kept.
				if(jObject.has("SpiesTrainTime")) UserSpiesTrainTimeMin = jObject.getString("SpiesTrainTime");
				
				if(jObject.has("FMC")) UserCalvalryEnabled = true;
				else UserCalvalryEnabled = false;
				
				if(jObject.has("StableLevel")) UserStableLevel = jObject.getString("StableLevel");
				else UserStableLevel = "0";
				
				if(jObject.has("StableBuildTime")) UserStableBuildTime = jObject.getString("StableBuildTime");
				else UserStableBuildTime = "0";
				
				if(jObject.has("upgrStableCost")) UserStableUpgrPrice = jObject.getString("upgrStableCost");
				else UserStableUpgrPrice = "0";
				
				if(jObject.has("upgrStableTime")) UserStableUpgrTime = jObject.getString("upgrStableTime");
				else UserStableUpgrTime = "0";
				
				if(jObject.has("Cavalry")) UserCavalry = jObject.getString("Cavalry");
				else UserCavalry = "0";
				
				if(jObject.has("CavalryDown")) UserCavalryDown = jObject.getString("CavalryDown");
				else UserCavalryDown = "0";
				
				if(jObject.has("CavalrySupport")) UserCavalrySupport = jObject.getString("CavalrySupport");
				else UserCavalrySupport = "0";
				
				if(jObject.has("CavalryInTrain")) UserCavalryInTrain = jObject.getString("CavalryInTrain");
				else UserCavalryInTrain = "0";
				
				if(jObject.has("CavalryInMission")) UserCavalryInMission = jObject.getString("CavalryInMission");
				else UserCavalryInMission = "0";
				
				if(jObject.has("MaxCavalryTraining")) UserMaxCavalry = jObject.getString("MaxCavalryTraining");
				else UserMaxCavalry = "0";
				
				if(jObject.has("CavalryTrainingTime")) UserCavalryTrainTime = jObject.getString("CavalryTrainingTime");
				else UserCavalryTrainTime = "0";
				
				// ProFlat, like the FM flags, depends only on the key's presence.
				if(jObject.has("ProFlat")){ UserProFlat = true; } else { UserProFlat = false; }
				
				
				// Everything except the spy training time is written back, so the next onCreate
				// starts from this reply.
				SharedPreferences.Editor editor = appPrefs.edit();
				editor.putString("AppPrefsGold", UserGold);
				editor.putString("AppPrefsBarrackLevel", UserBarrackLevel);
				editor.putString("AppPrefsBarrackUpgrPrice", UserBarrackUpgrPrice);
				editor.putString("AppPrefsBarrackUpgrTime", UserBarrackUpgrTime);
				editor.putString("AppPrefsStableLevel", UserStableLevel);
				editor.putString("AppPrefsStableUpgrPrice", UserStableUpgrPrice);
				editor.putString("AppPrefsStableUpgrTime", UserStableUpgrTime);
				editor.putString("AppPrefsStableBuildTime", UserStableBuildTime);
				editor.putString("AppPrefsSoldiers", UserSoldiers);
				editor.putString("AppPrefsSoldiersDown", UserSoldiersDown);
				editor.putString("AppPrefsSoldiersSupport", UserSoldiersSupport);
				editor.putString("AppPrefsSoldiersTrainTime", UserSoldiersTrainTime);
				editor.putString("AppPrefsSoldiersInTrain", UserSoldiersInTrain);
				editor.putString("AppPrefsSoldiersInMission", UserSoldiersInMission);
				editor.putString("AppPrefsMaxSoldiers", UserMaxSoldiers);
				editor.putString("AppPrefsBarrackBuildTime", UserBarrackBuildTime);
				
				editor.putBoolean("AppPrefsGuardsEnabled", UserFacMilitGuardsEnabled);
				editor.putBoolean("AppPrefsSpiesEnabled", UserFacMilitSpiesEnabled);
				editor.putBoolean("AppPrefsCavalryEnabled", UserCalvalryEnabled);
				editor.putString("AppPrefsGuards", UserGuards);
				editor.putString("AppPrefsGuardsInTrain", UserGuardsInTrain);
				editor.putString("AppPrefsGuardsDown", UserGuardsDown);
				editor.putString("AppPrefsMaxGuards", UserMaxGuards);
				editor.putString("AppPrefsSpies", UserSpies);
				editor.putString("AppPrefsSpiesInTrain", UserSpiesInTrain);
				editor.putString("AppPrefsSpiesInMission", UserSpiesInMission);
				editor.putString("AppPrefsSpiesSupport", UserSpiesSupport);
				editor.putString("AppPrefsCavalry", UserCavalry);
				editor.putString("AppPrefsCavalryDown", UserCavalryDown);
				editor.putString("AppPrefsCavalrySupport", UserCavalrySupport);
				editor.putString("AppPrefsCavalryInTrain", UserCavalryInTrain);
				editor.putString("AppPrefsCavalryInMission", UserCavalryInMission);
				editor.putString("AppPrefsCavalryTrainTime", UserCavalryTrainTime);
				editor.putString("AppPrefsMaxCavalry", UserMaxCavalry);
				
				editor.putBoolean("AppPrefsProFlat", UserProFlat);
				
				// commit writes synchronously before the redraw.
				editor.commit();
				
				// Runs after the fields are saved, with the flag deciding whether the unit grid is
				// rebuilt.
				refreshScreen(refreshSoldierUnit);
			}}
		}
		catch(Exception ex)
		{
			if(ActivityMain.DebugMode){ Log.v("ERROR", "Exception JSON..." + ex.getMessage()); }
		}
	}
	
	/**
	 * Handles the soldier training reply: shows a dialog for an Error key, and on a
	 * "BarracksTrain" result stores the new gold, soldier and training counts and redraws. Both
	 * keys may appear in one reply, and each is handled on its own.
	 */
	private void TrainSoldiersDone(String ReceivedString)
	{
		try
		{
			JSONObject jObject = new JSONObject(ReceivedString);
			
			// Known error codes map to messages. Only "SystemRequestError[ts]" closes the
			// activity, when its dialog is confirmed.
			if(jObject.has("Error"))
			{
				final String Error = jObject.getString("Error");
				String MsgString = "";
				
				if(Error.equals("NotEnoughMoney"))
				{
					MsgString = getString(R.string.NotEnoughMoney);
				}
				if(Error.equals("NoBarracks"))
				{
					MsgString = getString(R.string.BarracksNoError);
				}
				if(Error.equals("MoreTrainingThanCapacity"))
				{
					MsgString = getString(R.string.BarracksNoTrainCapacityError);
				}
				if(Error.equals("SystemRequestError[ts]"))
				{
					MsgString = getString(R.string.SystemRequestErrorTs);
				}
				
				new AlertDialog.Builder(ActivityBarracks.this) .setMessage(MsgString) .setCancelable(true)
				.setPositiveButton( getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						if(Error.equals("SystemRequestError[ts]")){ finish(); }
					}
				}).show();
			}
			
			// A success reply carries gold, the soldier total and the new training count, which
			// are persisted before the grid is rebuilt.
			if(jObject.has("RequestResult")){ if(jObject.getString("RequestResult").equals("BarracksTrain"))
			{
				UserGold = jObject.getString("gold");
				UserSoldiers = jObject.getString("Soldiers");
				UserSoldiersInTrain = jObject.getString("SoldiersInTrain");
				
				SharedPreferences.Editor editor = appPrefs.edit();
				editor.putString("AppPrefsGold", UserGold);
				editor.putString("AppPrefsSoldiers", UserSoldiers);
				editor.putString("AppPrefsSoldiersInTrain", UserSoldiersInTrain);
				editor.commit();
				
				refreshScreen(true);
			}}
			
			// Resetting to 0 lets the performClick below raise the count to exactly 1 through
			// handleClick and UpdateButton.
			TrainSoldiersValue = 0;
		}
		catch(Exception ex)
		{
			if(ActivityMain.DebugMode){ Log.v("ERROR", "Exception JSON..." + ex.getMessage()); }
		}
    	
    	// Runs even after a JSON error: the button stays available while the training count
    	// differs from the maximum, and is hidden when they are equal.
    	if(!UserSoldiersInTrain.equals(UserMaxSoldiers)){ tVBuy1Soldiers.performClick(); }
    	else{ lLTrainSoldiers.setVisibility(View.GONE); }
		
	}
	
	/**
	 * Guard version of TrainSoldiersDone; success also updates the soldier total, since guards are
	 * trained from soldiers, and capacity errors use a guard-specific message.
	 */
	private void TrainGuardsDone(String ReceivedString)
	{
		if(ActivityMain.DebugMode){ Log.v("TMP", "TRAIN GUARDS DONE!"); }
		
		try
		{
			JSONObject jObject = new JSONObject(ReceivedString);
			
			if(jObject.has("Error"))
			{
				final String Error = jObject.getString("Error");
				String MsgString = "";
				
				if(Error.equals("NotEnoughMoney"))
				{
					MsgString = getString(R.string.NotEnoughMoney);
				}
				if(Error.equals("NoBarracks"))
				{
					MsgString = getString(R.string.BarracksNoError);
				}
				if(Error.equals("MoreTrainingThanCapacity"))
				{
					MsgString = getString(R.string.BarracksNoTrainCapacityErrorGuard);
				}
				if(Error.equals("SystemRequestError[ts]"))
				{
					MsgString = getString(R.string.SystemRequestErrorTs);
				}
				
				new AlertDialog.Builder(ActivityBarracks.this) .setMessage(MsgString) .setCancelable(true)
				.setPositiveButton( getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						if(Error.equals("SystemRequestError[ts]")){ finish(); }
					}
				}).show();
			}
			
			if(jObject.has("RequestResult")){ if(jObject.getString("RequestResult").equals("BarracksTrainGuards"))
			{
				// The soldier total is stored too, so the plus icon check in refreshScreen uses
				// the new value.
				UserGold = jObject.getString("gold");
				UserSoldiers = jObject.getString("Soldiers");
				UserGuards = jObject.getString("Guards");
				UserGuardsInTrain = jObject.getString("GuardsInTrain");
				
				SharedPreferences.Editor editor = appPrefs.edit();
				editor.putString("AppPrefsGold", UserGold);
				editor.putString("AppPrefsSoldiers", UserSoldiers);
				editor.putString("AppPrefsGuards", UserGuards);
				editor.putString("AppPrefsGuardsInTrain", UserGuardsInTrain);
				editor.commit();
				
				refreshScreen(true);
			}}
			
			TrainSoldiersValue = 0;
		}
		catch(Exception ex)
		{
			if(ActivityMain.DebugMode){ Log.v("ERROR", "Exception JSON..." + ex.getMessage()); }
		}
    	
    	// The guard training count is checked against the guard maximum from the last poll.
    	if(!UserGuardsInTrain.equals(UserMaxGuards)){ tVBuy1Soldiers.performClick(); }
    	else{ lLTrainSoldiers.setVisibility(View.GONE); }
		
	}
	
	/**
	 * Spy version of TrainSoldiersDone; success stores gold, spies and spies in training.
	 */
	private void TrainSpiesDone(String ReceivedString)
	{
		if(ActivityMain.DebugMode){ Log.v("TMP", "TRAIN SPIES DONE!"); }
		
		try
		{
			JSONObject jObject = new JSONObject(ReceivedString);
			
			if(jObject.has("Error"))
			{
				final String Error = jObject.getString("Error");
				String MsgString = "";
				
				if(Error.equals("NotEnoughMoney"))
				{
					MsgString = getString(R.string.NotEnoughMoney);
				}
				if(Error.equals("NoBarracks"))
				{
					MsgString = getString(R.string.BarracksNoError);
				}
				if(Error.equals("MoreTrainingThanCapacity"))
				{
					MsgString = getString(R.string.BarracksNoTrainCapacityError);
				}
				if(Error.equals("SystemRequestError[ts]"))
				{
					MsgString = getString(R.string.SystemRequestErrorTs);
				}
				
				new AlertDialog.Builder(ActivityBarracks.this) .setMessage(MsgString) .setCancelable(true)
				.setPositiveButton( getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						if(Error.equals("SystemRequestError[ts]")){ finish(); }
					}
				}).show();
			}
			
			if(jObject.has("RequestResult")){ if(jObject.getString("RequestResult").equals("BarracksTrainSpies"))
			{
				UserGold = jObject.getString("gold");
				UserSpies = jObject.getString("Spies");
				UserSpiesInTrain = jObject.getString("SpiesInTrain");
				
				SharedPreferences.Editor editor = appPrefs.edit();
				editor.putString("AppPrefsGold", UserGold);
				editor.putString("AppPrefsSpies", UserSpies);
				editor.putString("AppPrefsSpiesInTrain", UserSpiesInTrain);
				editor.commit();
				
				refreshScreen(true);
			}}
			
			TrainSoldiersValue = 0;
		}
		catch(Exception ex)
		{
			if(ActivityMain.DebugMode){ Log.v("ERROR", "Exception JSON..." + ex.getMessage()); }
		}
    	
    	// The spy training count is compared with the barrack level, which is the spy capacity.
    	if(!UserSpiesInTrain.equals(UserBarrackLevel)){ tVBuy1Soldiers.performClick(); }
    	else{ lLTrainSoldiers.setVisibility(View.GONE); }
		
	}
	
	/**
	 * Cavalry version; its error codes name the stable instead of the barracks.
	 */
	private void TrainCavalryDone(String ReceivedString)
	{
		if(ActivityMain.DebugMode){ Log.v("TMP", "TRAIN CAVALRY DONE!"); }
		
		try
		{
			JSONObject jObject = new JSONObject(ReceivedString);
			
			if(jObject.has("Error"))
			{
				final String Error = jObject.getString("Error");
				String MsgString = "";
				
				if(Error.equals("NotEnoughMoney"))
				{
					MsgString = getString(R.string.NotEnoughMoney);
				}
				if(Error.equals("NoStable"))
				{
					MsgString = getString(R.string.StableNoError);
				}
				if(Error.equals("MoreTrainingThanCapacity"))
				{
					MsgString = getString(R.string.StableNoTrainCapacityError);
				}
				if(Error.equals("SystemRequestError[ts]"))
				{
					MsgString = getString(R.string.SystemRequestErrorTs);
				}
				
				new AlertDialog.Builder(ActivityBarracks.this) .setMessage(MsgString) .setCancelable(true)
				.setPositiveButton( getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id) {
						if(Error.equals("SystemRequestError[ts]")){ finish(); }
					}
				}).show();
			}
			
			if(jObject.has("RequestResult")){ if(jObject.getString("RequestResult").equals("StableTrain"))
			{
				UserGold = jObject.getString("gold");
				// Only gold and the training count are taken from the reply; the cavalry total is
				// left for the next poll.
				UserCavalryInTrain = jObject.getString("CavalryInTrain");
				
				SharedPreferences.Editor editor = appPrefs.edit();
				editor.putString("AppPrefsGold", UserGold);
				editor.putString("AppPrefsCavalryInTrain", UserCavalryInTrain);
				editor.commit();
				
				refreshScreen(true);
			}}
			
			TrainSoldiersValue = 0;
		}
		catch(Exception ex)
		{
			if(ActivityMain.DebugMode){ Log.v("ERROR", "Exception JSON..." + ex.getMessage()); }
		}
    	
    	// The button state follows the cavalry training maximum.
    	if(!UserCavalryInTrain.equals(UserMaxCavalry)){ tVBuy1Soldiers.performClick(); }
    	else{ lLTrainSoldiers.setVisibility(View.GONE); }
		
	}
	
	/**
	 * Handles the barracks build reply: shows an error dialog, or on success stores the new gold
	 * and build time and redraws without rebuilding the grid.
	 */
	private void UpgrBarracksDone(String ReceivedString)
	{
		try
		{
			JSONObject jObject = new JSONObject(ReceivedString);
			
			if(jObject.has("Error"))
			{
				String Error = jObject.getString("Error");
				String MsgString = "";
				
				if(Error.equals("AlreadyBuilding"))
				{
					MsgString = getString(R.string.BarracksBuildError);
				}
				if(Error.equals("NotEnoughMoney"))
				{
					MsgString = getString(R.string.NotEnoughMoney);
				}
				if(Error.equals("MaxLevelReached"))
				{
					MsgString = getString(R.string.BarracksMaxLevelReachedError);
				}
				
				// Build errors only inform; confirming does nothing more.
				new AlertDialog.Builder(ActivityBarracks.this) .setMessage(MsgString) .setCancelable(true)
				.setPositiveButton( getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
					}
				}).show();
			}
			
			// After a build starts, BarrackBuildTime is no longer "0", so refreshScreen hides the
			// build button and shows the timer.
			if(jObject.has("RequestResult")){ if(jObject.getString("RequestResult").equals("UpgrBarracksRes"))
			{
				UserGold = jObject.getString("gold");
				UserBarrackBuildTime = jObject.getString("BarrackBuildTime");
				
				SharedPreferences.Editor editor = appPrefs.edit();
				editor.putString("AppPrefsGold", UserGold);
				editor.putString("AppPrefsBarrackBuildTime", UserBarrackBuildTime);
				editor.commit();
				
				// false skips the grid rebuild, because a build changes no unit counts.
				refreshScreen(false);
			}}
		}
		catch(Exception ex)
		{
			if(ActivityMain.DebugMode){ Log.v("ERROR", "Exception JSON..." + ex.getMessage()); }
		}
		
	}
	
	/**
	 * Stable version of UpgrBarracksDone, updating StableBuildTime so the Cavalry tab shows the
	 * running build.
	 */
	private void UpgrStableDone(String ReceivedString)
	{
		try
		{
			JSONObject jObject = new JSONObject(ReceivedString);
			
			if(jObject.has("Error"))
			{
				String Error = jObject.getString("Error");
				String MsgString = "";
				
				if(Error.equals("AlreadyBuilding"))
				{
					MsgString = getString(R.string.StableBuildError);
				}
				if(Error.equals("NotEnoughMoney"))
				{
					MsgString = getString(R.string.NotEnoughMoney);
				}
				if(Error.equals("MaxLevelReached"))
				{
					MsgString = getString(R.string.StableMaxLevelReachedError);
				}
				
				new AlertDialog.Builder(ActivityBarracks.this) .setMessage(MsgString) .setCancelable(true)
				.setPositiveButton( getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
					}
				}).show();
			}
			
			// The result name differs from the barracks reply ("UpgrStableRes").
			if(jObject.has("RequestResult")){ if(jObject.getString("RequestResult").equals("UpgrStableRes"))
			{
				UserGold = jObject.getString("gold");
				UserStableBuildTime = jObject.getString("StableBuildTime");
				
				SharedPreferences.Editor editor = appPrefs.edit();
				editor.putString("AppPrefsGold", UserGold);
				editor.putString("AppPrefsStableBuildTime", UserStableBuildTime);
				editor.commit();
				
				// The grid is not rebuilt, as with the barracks upgrade.
				refreshScreen(false);
			}}
		}
		catch(Exception ex)
		{
			if(ActivityMain.DebugMode){ Log.v("ERROR", "Exception JSON..." + ex.getMessage()); }
		}
		
	}
	
	
	/**
	 * Check on Errors after calling a Server-Request
	 * 
	 * @param checkTask DownloadTask to check
	 * @return false if the user or version check failed, else true
	 */
	private boolean CheckForErrors(final DownloadTask checkTask)
	{
		// A failed bot check finishes the activity but does not return; the checks below still
		// run.
		if(checkTask.ResultBotVerfiy) finish();
		// A failed user check shows a dialog with the user ID that cannot be dismissed except
		// through OK, which closes the screen, and returns false so receiveUpdate is skipped.
		if(!checkTask.ResultUserCheck)
		{
			new AlertDialog.Builder(ActivityBarracks.this) .setMessage(getString(R.string.ErrorUserCheck)+"\n"+UserID) .setCancelable(false)
			.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					finish();
				}
			}).show();
			
			return false;
		}
		else
		{
			// A non-JSON result is only logged and still yields true; receiveUpdate's own catch
			// then absorbs the parse failure.
			if(!checkTask.ResultIsJson)
			{
				if(ActivityMain.DebugMode){ Log.v("ERROR", "Result is not a JSON-Object (RegisterResult)"); }
			}
			else
			{
				// A failed version check opens a blocking dialog whose OK tries to open the app's
				// store page and then closes the screen; it returns false.
				if(!checkTask.ResultVersionCheck)
				{
		            new AlertDialog.Builder(ActivityBarracks.this)
		            .setMessage(R.string.ErrorVersionCheck)
		            .setCancelable(false)
		            .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener()
		            {
		                @Override
		                public void onClick(DialogInterface dialog, int id)
		                {
		                	//launch the market for the app
		                	Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
		                    Intent myAppStoreIntent = new Intent(Intent.ACTION_VIEW, uri);
		                    try
		                    {
		                    	startActivity(myAppStoreIntent);
		                    }
		                    catch (ActivityNotFoundException ex)
		                    {
		                    	Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
		                    }
		                    // finish runs whether or not the store intent could be launched.
		                    finish();
		                }
		            })
		            .show();
		            
		            return false;
	        	}
				else
				{
		            // A non-empty ResultVersionNow only offers an update; "no" dismisses the
		            // dialog, and the reply is still processed.
		            if(!checkTask.ResultVersionNow.equals(""))
		            {
		            	new AlertDialog.Builder(ActivityBarracks.this)
			            .setMessage(R.string.InfoNewVersion)
			            .setCancelable(false)
			            .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener()
			            {
			                @Override
			                public void onClick(DialogInterface dialog, int id)
			                {
			                	//launch the market for the app
			                	Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
			                    Intent myAppStoreIntent = new Intent(Intent.ACTION_VIEW, uri);
			                    try
			                    {
			                    	startActivity(myAppStoreIntent);
			                    }
			                    catch (ActivityNotFoundException ex)
			                    {
			                    	Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
			                    }
			                    finish();
			                }
			            })
			            .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener()
			            {
			            	@Override
			            	public void onClick(DialogInterface dialog, int id) {
			            	}
			            })
			            .show();
		            }
				}
			}
		}
		
		// Reached when the user and version checks pass, including the optional-update and
		// non-JSON paths.
		return true;
	}
}
