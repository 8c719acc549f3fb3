package de.talvorio.kaiser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Screen that lists neighbouring targets and opens the send-troops dialog for one of them; it also
 * acts as the list's scroll listener.
 */
public class ActivityAttack extends Activity implements AbsListView.OnScrollListener {
	
	// Application
	
	private DownloadTask getDownloadTask;
	protected DownloadTask.OnResponseListener onResponseListener3;
	private Bitmap profileBitmap;
	float dpWidth;
	/**
	 * Each entry holds one target's fields joined by "#TD#". showAttack reads indices 0 to 21, so
	 * an entry with fewer fields throws when it is opened.
	 */
	static ArrayList<String> AllTargets = new ArrayList<String>();		// All neigbhours (target info)
	/**
	 * Parallel to AllTargets: the same index must refer to the same target in both lists.
	 */
	static ArrayList<Boolean> AllTargetsProtect = new ArrayList<Boolean>();		// Protection flag per neighbour
	
	// Attack Send Dialog
	
	private  SharedPreferences appPrefs;
	private  DownloadTask getDataTask;
	protected DownloadTask.OnResponseListener onResponseListener2;
	private  Dialog myAttackDialog;
	private  String TargetName;
	
	/**
	 * Set when the free soldiers (total minus those in mission) exceed 5000. The +10 and +100
	 * buttons then step by 100 and 1000 instead.
	 */
	private  Boolean sendHighValues;	// More than 5000 soldiers
	/**
	 * Only the twelfth click shows the advice, because the check is for equality. showAttack never
	 * resets this counter, so it keeps counting across dialogs.
	 */
	private  int Send100Soldiers;		// Counts clicks; at 12 the user is advised to send all soldiers at once
	/**
	 * Captured from the start button's layout params before any touch, so that ACTION_UP can
	 * restore the exact size after the press shrink.
	 */
	private  int ButtonWidthOrg;
	private  int ButtonHeightOrg;
	
	/**
	 * "A" for attack or "S" for support. It is sent as paramAttackSupport, so only these two
	 * values are produced here.
	 */
	private  String AttackDefendMode;
	/**
	 * Chosen counts for the open dialog. They are reset to 0 on every showAttack and clamped to
	 * the free troops on every step.
	 */
	private  Integer SendSoldiersValue;
	private  Integer SendSpiesValue;
	private  Integer SendCavalryValue;
	
	// User
	
	private  Boolean AttackDialogVisible;
	private  String UserID;
	private  String UserAllianceId;
	private  String UserAllianceRole;
	private  String UserSoldiersInMission = "0";
	private  String UserSoldiers = "0";
	private  Boolean UserFacMilitSpiesEnabled;
	private  String UserSpiesInMission;
	private  String UserSpies;
	private  String UserCavalryInMission;
	private  String UserCavalry;
	int UserSoldiersInMissionInt;
	int UserSoldiersInt;
	int UserSpiesInMissionInt;
	int UserSpiesInt;
	int UserCavalryInMissionInt;
	int UserCavalryInt;
	private  String UserAllianceInvited;
	private  String UserAllianceRequests;
	private  String UserEmbssy;
	private  Integer UserTsec;
	private  Boolean UserFontEnabled;
	/**
	 * Used two ways: a value other than 0 lets the head icon be replaced by mode symbols, and a
	 * value equal to the target's user id means profileBitmap already holds that target's picture.
	 */
	private  Integer profilePicLoaded;
	private  Integer WorldId;
	private ImageView iVAttackDefendHead;
	
	/**
	 * Opens one of two dialogs for AllTargets entry TargetID. The protection info dialog is used
	 * when the target is protected and unsupported; otherwise the send-troops dialog is built and
	 * its handlers are wired. After either one, a "no soldiers" dialog is shown on top when the
	 * user has no free soldiers and no free cavalry.
	 */
	public void showAttack(View v, Integer ShowProtectInfo, final int TargetID) {
    	
		// Index 16 is compared with the user's alliance id below, and "0" there means no alliance.
		// Index 17 is cavalry support, 18 and 19 are own cavalry on the way and on return, 20 is
		// cavalry travel time in seconds, and 21 is "1" when a profile picture exists.
		String[] targetJArray = AllTargets.get(TargetID).split("#TD#");
	    Boolean ThisTargetProtected = AllTargetsProtect.get(TargetID);
	    
		//targetJArray[0]	userid
		//targetJArray[1]	username
		//targetJArray[2]	allianceTag
		//targetJArray[3]	goldmine name
		//targetJArray[4]	distance as secs to reach target
		//targetJArray[5]	population, -1 / -2 for goldmines
		//targetJArray[7]	protecttime in minutes
		//targetJArray[8]	support soldiers
		//targetJArray[9]	own soldiers on the way
		//targetJArray[10]	own soldiers on return
		//targetJArray[11]	support spies
		
		if ((ThisTargetProtected) && (!targetJArray[16].equals(UserAllianceId) || (targetJArray[16].equals("0"))) && (targetJArray[8].equals("0"))&& (targetJArray[11].equals("0")) && (targetJArray[17].equals("0"))) {	
			
			// Protection blocks the send dialog only if the target is not in the user's alliance
			// (an alliance id of "0" never counts as shared) and has no supporting soldiers, spies
			// or cavalry. Any support lets the user open the send dialog to add support.
			final Dialog myDialog = new Dialog(this);
			myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			myDialog.setContentView(R.layout.popup_attack_protected_info);
			myDialog.setCancelable(true);
			
			// Components
			
			Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
			Typeface mySerifTypeface = Typeface.create (Typeface.SERIF, Typeface.NORMAL);
			
			TextView tVpopProtectInfo = (TextView) myDialog.findViewById(R.id.tVpopProtectInfo);
			// Index 7 is protection time in minutes, split into days, hours and minutes. Example:
			// 1530 becomes 1 day (90 left), then 1 hour (30 left), shown as "01d:01h:30min".
			Double myProtectTime = Double.parseDouble(targetJArray[7]);
			Integer days = 0;
			Integer hours = 0;
			String myProtectInfo = getString(R.string.AttackProtectedTime) + ": ";
			
			while (myProtectTime > 1440) {
				myProtectTime = myProtectTime - 1440;
				days++;
			}
			
			while (myProtectTime > 60) {
				myProtectTime = myProtectTime - 60;
				hours++;
			}
			
			// Pads to at least two digits, so 5 prints as "05". A Double remainder is rounded to a
			// whole number.
			DecimalFormat myFormat2 = new DecimalFormat("#00");
			
			if (days > 0) {	myProtectInfo = myProtectInfo + myFormat2.format(days) + "d:";	}
			else			myProtectInfo = myProtectInfo + "00d:";
			
			if (hours > 0)	myProtectInfo = myProtectInfo + myFormat2.format(hours) + "h:";
			else			myProtectInfo = myProtectInfo + "00h:";
			
			myProtectInfo = myProtectInfo + myFormat2.format(myProtectTime) + "min";
			
			// The time is appended under the layout's own text rather than replacing it.
			tVpopProtectInfo.setText(tVpopProtectInfo.getText() + "\n" + myProtectInfo);
			tVpopProtectInfo.setTypeface(myTypeface);
			
			if (UserFontEnabled) {
				// Existing font
				tVpopProtectInfo.setTypeface(myTypeface);
			} else {
				// Serif font
				tVpopProtectInfo.setTypeface(mySerifTypeface);
				tVpopProtectInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				tVpopProtectInfo.setLineSpacing(0, 1.2f);
			}
			
			// Events: Close button
			
			final LinearLayout lLProtectInfo = (LinearLayout) myDialog.findViewById(R.id.lLProtectInfo);        
			lLProtectInfo.setOnClickListener(new View.OnClickListener() {     
				@Override        
				public void onClick(View v){
					
					myDialog.dismiss();
					
				}    
			});
			
			myDialog.show();
			
		} else {
			
			// User - Get troop counts from preferences
			
			UserSoldiersInMission = appPrefs.getString("AppPrefsSoldiersInMission", "0");
			UserSoldiers = appPrefs.getString("AppPrefsSoldiers", "0");
			UserSpiesInMission = appPrefs.getString("AppPrefsSpiesInMission", "0");
			UserSpies = appPrefs.getString("AppPrefsSpies", "0");
			UserCavalryInMission = appPrefs.getString("AppPrefsCavalryInMission", "0");
			UserCavalry = appPrefs.getString("AppPrefsCavalry", "0");
			
			// Parsing stops at the first value that is not a number. That field and all later ones
			// then keep their previous values: the last successful parse, or 0 on first use.
			try {
				UserSoldiersInMissionInt = Integer.parseInt(UserSoldiersInMission);
				UserSoldiersInt = Integer.parseInt(UserSoldiers);
				UserSpiesInMissionInt = Integer.parseInt(UserSpiesInMission);
				UserSpiesInt = Integer.parseInt(UserSpies);
				UserCavalryInMissionInt = Integer.parseInt(UserCavalryInMission);
				UserCavalryInt = Integer.parseInt(UserCavalry);
		          
			} catch (NumberFormatException e) {
				if (ActivityMain.DebugMode){	Log.v("ERROR","Exception parseInt (UserGoldInt) " + e.getMessage());  }
			}
			
			double myDistanceCavalry;
			
			// Every dialog starts with nothing selected; the start button refuses to send while
			// all three are 0.
			SendSoldiersValue = 0;
			SendSpiesValue = 0;
			SendCavalryValue = 0;
			
	    	// Dialog
	    	
	    	myAttackDialog = new Dialog(this);
	    	myAttackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	myAttackDialog.setContentView(R.layout.popup_attack_send_troops);
	        myAttackDialog.setCancelable(true);
	        
	        // Components
	        
	        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
	        TextView tVpopAttacksSend = (TextView) myAttackDialog.findViewById(R.id.tVpopAttacksSend);
	        tVpopAttacksSend.setTypeface(myTypeface);
	        double myDistance;
	 	    DecimalFormat myFormat = new DecimalFormat("##0");
	 	    DecimalFormat myFormat4 = new DecimalFormat("#0.0");
	        // Travel time arrives in seconds and is shown in whole minutes. Example: 150 s gives
	        // 2.5, which rounds to 3 min.
	        myDistance = Math.round(Integer.parseInt(targetJArray[4]) / 60.0);
	        myDistanceCavalry = Math.round(Integer.parseInt(targetJArray[20]) / 60.0);		// (m)
	        if (ActivityMain.DebugMode){	Log.v("DEBUG", "DISTANCE CAVALRY: " + targetJArray[20]);  }
	        // -1 and -2 mark goldmines rather than players, and many branches below switch on
	        // these two values.
	        Integer myPopulation = Integer.parseInt(targetJArray[5]);
	        TextView tVTargetName = (TextView) myAttackDialog.findViewById(R.id.tVTargetName);
			TargetName = ActivityMain.getName(targetJArray[1], targetJArray[2], targetJArray[3],  false, "");
			
			// On narrow screens the custom font gets a fixed 30 sp, so long names fit.
			if (dpWidth < 300 && UserFontEnabled)	tVTargetName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
	        
	    	if (UserFontEnabled) {
				// Existing font
		        tVTargetName.setTypeface(myTypeface);
		        tVTargetName.setText("." + TargetName);
	    	} else {
	    		// Serif font
	    		tVTargetName.setTypeface(Typeface.create (Typeface.SERIF, Typeface.BOLD));
	    		tVTargetName.setText(TargetName);
	    		tVTargetName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
	    		// The density is rounded before use. At a density of 1.5 the scale is 2, giving
	    		// padding of 10 px on top and 20 px at the bottom.
	    		float scale = Math.round(TypedValue.applyDimension (TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
	    		tVTargetName.setPadding(0, (int) (5 * scale), 0, (int) (10 * scale));
	    	}
	        
	        TextView tVBuy1Soldiers = (TextView) myAttackDialog.findViewById(R.id.tVBuy1Soldiers);
	        TextView tVBuy10Soldiers = (TextView) myAttackDialog.findViewById(R.id.tVBuy10Soldiers);
	        TextView tVBuy100Soldiers = (TextView) myAttackDialog.findViewById(R.id.tVBuy100Soldiers);
	        TextView tVResetSoldiers = (TextView) myAttackDialog.findViewById(R.id.tVResetSoldiers);
	        TextView tVSend1Spy = (TextView) myAttackDialog.findViewById(R.id.tVSend1Spy);
	        TextView tVSend10Spies = (TextView) myAttackDialog.findViewById(R.id.tVSend10Spies);
	        TextView tVSend100Spies = (TextView) myAttackDialog.findViewById(R.id.tVSend100Spies);
	        TextView tVResetSpies = (TextView) myAttackDialog.findViewById(R.id.tVResetSpies);
	        TextView tVSend1Cavalry = (TextView) myAttackDialog.findViewById(R.id.tVSend1Cavalry);
	        TextView tVSend10Cavalry = (TextView) myAttackDialog.findViewById(R.id.tVSend10Cavalry);
	        TextView tVSend100Cavalry = (TextView) myAttackDialog.findViewById(R.id.tVSend100Cavalry);
	        TextView tVResetCavalry = (TextView) myAttackDialog.findViewById(R.id.tVResetCavalry);
	        final TextView tVMaxSoldier = (TextView) myAttackDialog.findViewById(R.id.tVMaxSoldier);  
	        tVMaxSoldier.setTypeface(myTypeface);
	        final TextView tVMaxSpies = (TextView) myAttackDialog.findViewById(R.id.tVMaxSpies); 
	        tVMaxSpies.setTypeface(myTypeface);
	        final TextView tVMaxCavalry = (TextView) myAttackDialog.findViewById(R.id.tVMaxCavalry);
	        tVMaxCavalry.setTypeface(myTypeface);
	        TextView tVAttackTime = (TextView) myAttackDialog.findViewById(R.id.tVAttackTime);
	        tVAttackTime.setTypeface(myTypeface);
	        TextView tVAttackTimeCavalry = (TextView) myAttackDialog.findViewById(R.id.tVAttackTimeCavalry);
	        tVAttackTimeCavalry.setTypeface(myTypeface);
	        TextView tVPopulation = (TextView) myAttackDialog.findViewById(R.id.tVPopulation); 
	        TextView tVDistance = (TextView) myAttackDialog.findViewById(R.id.tVDistance);
	        tVDistance.setTypeface(myTypeface);
	        TextView tVButtonStart = (TextView) myAttackDialog.findViewById(R.id.tVButtonStart);
	        tVButtonStart.setTypeface(myTypeface);
	        TextView tVSupportInfo = (TextView) myAttackDialog.findViewById(R.id.tVSupportInfo);
	        tVSupportInfo.setTypeface(myTypeface);
	        TextView tVSupportInfoSpies = (TextView) myAttackDialog.findViewById(R.id.tVSupportInfoSpies);
	        tVSupportInfoSpies.setTypeface(myTypeface);
	        final TextView tVSupportInfoCavalry = (TextView) myAttackDialog.findViewById(R.id.tVSupportInfoCavalry);
	        tVSupportInfoCavalry.setTypeface(myTypeface);
	        final TextView tVOnTheWayInfo = (TextView) myAttackDialog.findViewById(R.id.tVOnTheWayInfo);
	        final TextView tVOnTheWayInfoCavalry = (TextView) myAttackDialog.findViewById(R.id.tVOnTheWayInfoCavalry);
	        TextView tVSupportInfo2 = (TextView) myAttackDialog.findViewById(R.id.tVSupportInfo2);
	        tVSupportInfo2.setTypeface(myTypeface);
	        final ImageView iVAttackDefend = (ImageView) myAttackDialog.findViewById(R.id.iVAttackDefend);
	        iVAttackDefendHead = (ImageView) myAttackDialog.findViewById(R.id.iVAttackDefendHead);
	        final ImageView iVButtonStart = (ImageView) myAttackDialog.findViewById(R.id.iVButtonStart);
	        ImageView iVSupportSoldier = (ImageView) myAttackDialog.findViewById(R.id.iVSupportSoldier);
	        ImageView iVSpyLeft = (ImageView) myAttackDialog.findViewById(R.id.iVSpyLeft);
	        ImageView iVSpyRight = (ImageView) myAttackDialog.findViewById(R.id.iVSpyRight);
	
	        final ImageView iVPlayerLogo = (ImageView) myAttackDialog.findViewById(R.id.iVPlayerLogo);
	        iVPlayerLogo.setImageResource(R.drawable.splashscreen_crown);
			
			final LinearLayout lLSendSpiesButtons = (LinearLayout) myAttackDialog.findViewById(R.id.lLSendSpiesButtons);
			final LinearLayout lLSendSpiesCount = (LinearLayout) myAttackDialog.findViewById(R.id.lLSendSpiesCount);
	        final LinearLayout lLSupportInfoSpies = (LinearLayout) myAttackDialog.findViewById(R.id.lLSupportInfoSpies);
	        final LinearLayout lLSupportTo = (LinearLayout) myAttackDialog.findViewById(R.id.lLSupportTo);
	        final LinearLayout LinLayAllianceInvButton = (LinearLayout) myAttackDialog.findViewById(R.id.LinLayAllianceInvButton);
	        final LinearLayout lLSendCavalryButtons = (LinearLayout) myAttackDialog.findViewById(R.id.lLSendCavalryButtons);
			final LinearLayout lLSendCavalryCount = (LinearLayout) myAttackDialog.findViewById(R.id.lLSendCavalryCount);
	        final LinearLayout lLSupportInfoCavalry = (LinearLayout) myAttackDialog.findViewById(R.id.lLSupportInfoCavalry);
	        final LinearLayout lLCavalryTimeTo = (LinearLayout) myAttackDialog.findViewById(R.id.lLCalvaryTimeTo);
	        
	        // The spy controls stay in their layout default unless the user's spy facility flag is
	        // set.
	        if (UserFacMilitSpiesEnabled) {
	        	iVSpyLeft.setVisibility(View.VISIBLE);
	        	iVSpyRight.setVisibility(View.VISIBLE);
	        	lLSendSpiesButtons.setVisibility(View.VISIBLE);
	        	lLSendSpiesCount.setVisibility(View.VISIBLE);
	        }
	        
	        // This tests total cavalry, not free cavalry, so the row appears even when all cavalry
	        // is in mission.
	        if (UserCavalryInt > 0) {
	        	lLSendCavalryButtons.setVisibility(View.VISIBLE);
	        	lLSendCavalryCount.setVisibility(View.VISIBLE);
	        	lLCavalryTimeTo.setVisibility(View.VISIBLE);
	        	
				// Time
				
		        if (myDistanceCavalry > 1440)	tVAttackTimeCavalry.setText(" = " + myFormat4.format(myDistanceCavalry / 1440) + " d");
		        else {
		        	// Over 1440 min the time shows in days with one decimal (2160 gives "1.5 d").
		        	// Over 180 min it shows in hours (240 gives "4.0 h"). Otherwise it shows in
		        	// whole minutes (90 gives "90 min").
		        	if (myDistanceCavalry > 180)	tVAttackTimeCavalry.setText(" = " + myFormat4.format(myDistanceCavalry / 60) + " h");
		        	else								tVAttackTimeCavalry.setText(" = " + myFormat.format(myDistanceCavalry) + " min");
		        }
		        
	        } else {
	        	lLCavalryTimeTo.setVisibility(View.GONE);
	        	lLSendCavalryCount.setVisibility(View.GONE);
	 	    }
	        
			// Cut font size for small displays         
	        if (ActivityMain.DebugMode){	Log.v("DEBUG", "dpWidth: " + String.valueOf(dpWidth));  }
	        // Below 380 dp width, texts and icons are reduced so the dialog fits.
	        if (dpWidth < 380) {
	        	
	        	tVAttackTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	        	tVAttackTimeCavalry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	        	tVSupportInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	        	tVSupportInfoSpies.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	        	tVSupportInfoCavalry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	        	tVSupportInfo2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	        	tVMaxSoldier.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	        	tVMaxSpies.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	        	tVMaxCavalry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	        	
	        	// Unlike the name padding above, this uses the unrounded density.
	        	float scale = getResources().getDisplayMetrics().density; 
	        	
	        	ImageView iVSoldier = (ImageView) myAttackDialog.findViewById(R.id.iVSoldier);
	        	iVSoldier.setMaxHeight(Math.round(40 * scale));
	        	ImageView iVSpy = (ImageView) myAttackDialog.findViewById(R.id.iVSpy);
	        	iVSpy.setMaxHeight(Math.round(40 * scale));
	        	// One params instance is passed to both iVSpy and iVCavalry, so any later change
	        	// to it reaches both views.
	        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        	params.setMargins(0,0,0, Math.round(3 * scale)); 
	        	iVSpy.setLayoutParams(params);
	        	ImageView iVCavalry = (ImageView) myAttackDialog.findViewById(R.id.iVCavalry);
	        	iVCavalry.setMaxHeight(Math.round(40 * scale));
	        	params.setMargins(Math.round(3 * scale), 0,0, Math.round(4 * scale)); 
	        	iVCavalry.setLayoutParams(params);
	        	
	    		ImageView iVReturnSupport = (ImageView) myAttackDialog.findViewById(R.id.iVReturnSupport);
	    		iVReturnSupport.setMaxHeight(Math.round(20 * scale));
	    		
	        }
	        final ImageView iVReturnSupport = (ImageView) myAttackDialog.findViewById(R.id.iVReturnSupport);
	        
	        // Max values
	        
	        tVMaxSoldier.setText(".max. " + String.valueOf(UserSoldiersInt - UserSoldiersInMissionInt));
	        // The step size is fixed when the dialog opens and does not change as the user adds
	        // soldiers.
	        if (UserSoldiersInt - UserSoldiersInMissionInt > 5000) {
	        	sendHighValues = true;
	            tVBuy10Soldiers.setText("+100");
	        	tVBuy100Soldiers.setText("+1000");
	        } else {
	        	sendHighValues = false;
	            tVBuy10Soldiers.setText("+10");
	        	tVBuy100Soldiers.setText("+100");
	        }
	        
	        tVMaxSpies.setText(".max. " + String.valueOf(UserSpiesInt - UserSpiesInMissionInt));
	        tVMaxCavalry.setText(".max. " + String.valueOf(UserCavalryInt - UserCavalryInMissionInt));
	        
			// Time
			
	        if (myDistance > 1440)		tVAttackTime.setText(" = " + myFormat4.format(myDistance / 1440) + " d");
	        else {
	        	if (myDistance > 180)	tVAttackTime.setText(" = " + myFormat4.format(myDistance / 60) + " h");
	        	else					tVAttackTime.setText(" = " + myFormat.format(myDistance) + " min");
	        }
	        
	        // Population		
			
			if (myPopulation < 5000)			tVPopulation.setText("< 5k "   	+ getString(R.string.Population));
			else if (myPopulation < 10000)		tVPopulation.setText("< 10k " 	+ getString(R.string.Population));
			else if (myPopulation < 50000)		tVPopulation.setText("< 50k " 	+ getString(R.string.Population));
			else if (myPopulation < 100000)		tVPopulation.setText("< 100k " 	+ getString(R.string.Population));
			else if (myPopulation < 500000)		tVPopulation.setText("< 500k " 	+ getString(R.string.Population));
			else if (myPopulation < 1000000)	tVPopulation.setText("< 1M " 	+ getString(R.string.Population));
			else if (myPopulation < 5000000)	tVPopulation.setText("< 5M " 	+ getString(R.string.Population));
			else if (myPopulation < 10000000)	tVPopulation.setText("< 10M " 	+ getString(R.string.Population));
			else if (myPopulation < 50000000)	tVPopulation.setText("< 50M " 	+ getString(R.string.Population));
			else if (myPopulation < 100000000)	tVPopulation.setText("< 100M " 	+ getString(R.string.Population));
			else								tVPopulation.setText("> 100M " 	+ getString(R.string.Population));
			
			// Alliance 
			
			final TextView tVSoldierCount = (TextView) myAttackDialog.findViewById(R.id.tVSoldierCount);
			final TextView tVSpyCount = (TextView) myAttackDialog.findViewById(R.id.tVSpyCount);
			final TextView tVCavalryCount = (TextView) myAttackDialog.findViewById(R.id.tVCavalryCount);
			final TextView tVAllyInfo = (TextView) myAttackDialog.findViewById(R.id.tVAllyInfo);
			final TextView tVAllianceInvButton = (TextView) myAttackDialog.findViewById(R.id.tVAllianceInvButton);
			tVAllianceInvButton.setTypeface(myTypeface);
			
			if (UserFontEnabled) {
				// Existing font
				tVAllyInfo.setTypeface(myTypeface);
				tVPopulation.setTypeface(myTypeface);
				tVOnTheWayInfo.setTypeface(myTypeface);
				tVOnTheWayInfoCavalry.setTypeface(myTypeface);
			} else {
				// Serif font
				Typeface mySerifTypeface = Typeface.create (Typeface.SERIF, Typeface.NORMAL);
				tVAllyInfo.setTypeface(mySerifTypeface);
				tVAllyInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tVPopulation.setTypeface(mySerifTypeface);
				tVPopulation.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				tVOnTheWayInfo.setTypeface(mySerifTypeface);
				tVOnTheWayInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				tVOnTheWayInfoCavalry.setTypeface(mySerifTypeface);
				tVOnTheWayInfoCavalry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			}
			
			// Attack / Defend Button
			
			final LinearLayout lLAttackDefendButton = (LinearLayout) myAttackDialog.findViewById(R.id.lLAttackDefendButton);
			final LinearLayout lLStartButton = (LinearLayout) myAttackDialog.findViewById(R.id.lLStartButton);
			
			final LinearLayout lLAttackButton = (LinearLayout) myAttackDialog.findViewById(R.id.lLAttackButton);
			final LinearLayout lLbuttonProgress = (LinearLayout) myAttackDialog.findViewById(R.id.lLbuttonProgress);
			final LinearLayout lLStartDone2 = (LinearLayout) myAttackDialog.findViewById(R.id.lLStartDone2);
			final LinearLayout lLOnTheWay = (LinearLayout) myAttackDialog.findViewById(R.id.lLOnTheWay);
			final LinearLayout lLOnTheWayCavalry = (LinearLayout) myAttackDialog.findViewById(R.id.lLOnTheWayCavalry);
			
			// Same alliance, and not the "0" no-alliance id: only support is offered, and the
			// attack/support toggle is disabled.
			if (targetJArray[16].equals(UserAllianceId) && (!targetJArray[16].equals("0"))) {
				
				// Support (this user is from same alliance)
				
				AttackDefendMode = "S";
				iVAttackDefend.setImageResource(R.drawable.shield_soldiers_brown);
   			 	if (profilePicLoaded != 0) {
	           	 	iVAttackDefendHead.setImageResource(R.drawable.shield_soldiers);
   			 	}
				iVButtonStart.setImageResource(R.drawable.shield_soldiers_brown);					        	    				        		
				tVpopAttacksSend.setText(getString(R.string.AttackSupport));
				tVButtonStart.setText(getString(R.string.AttackSupport));
				
				// Disable button
				
				lLAttackDefendButton.setEnabled (false);
				
			} else {
	
	    		// Players default to attack. Goldmines (-1 or -2) also get "A", but their toggle
	    		// is disabled and the dialog is restyled for a mine.
	    		if (!targetJArray[5].equals("-1") && !targetJArray[5].equals("-2")) {
	    		
	    			// Attack (default: Player target)
	    			
			    	AttackDefendMode = "A";
	    			iVAttackDefend.setImageResource(R.drawable.symbol_war_brown);					
		    		if (profilePicLoaded != 0) {
		    			iVAttackDefendHead.setImageResource(R.drawable.symbol_war);
		    		}
	    			iVButtonStart.setImageResource(R.drawable.symbol_war_brown);
	    			tVpopAttacksSend.setText(getString(R.string.AttackAttack));
	    			tVButtonStart.setText(getString(R.string.AttackAttack));
	    			
	    		} else {
			    	AttackDefendMode = "A";
	    			if (targetJArray[5].equals("-2")) {			    		
	    				// For -2 goldmines, index 3 must hold "name##U##" plus a second part.
	    				// Index [1] of the split is passed to getName for the occupier line, so a
	    				// value without "##U##" throws here.
	    				String[] targetJArray2 = targetJArray[3].split("##U##");
						if (UserFontEnabled) {
							// Existing font
							tVpopAttacksSend.setText(".Goldmine "+ targetJArray2[0]);
						} else {
							// Serif font
							tVpopAttacksSend.setText("Goldmine "+ targetJArray2[0]);
						}
		        		tVAllyInfo.setText(getString(R.string.AttackOccupied) + " " + ActivityMain.getName(targetJArray[1], targetJArray[2], targetJArray2[1], false, ""));
	    			} else {
						if (UserFontEnabled) {
							// Existing font
							tVpopAttacksSend.setText(".Goldmine "+ targetJArray[3]);
						} else {
							// Serif font
							tVpopAttacksSend.setText("Goldmine "+ targetJArray[3]);
						}
						// -1 goldmines have no occupier part in index 3; their occupier line uses
						// the AttackBarbarians string.
						tVAllyInfo.setText(getString(R.string.AttackOccupied) + " " + getString(R.string.AttackBarbarians));
	    			}
	    			iVAttackDefendHead.setImageResource(R.drawable.gold_bars);
		    		lLAttackDefendButton.setBackgroundResource(R.drawable.mountain2);
		    		lLAttackDefendButton.setEnabled (false);	// Disable button
		    		
		    		// Goldmine images
		    		
	                ImageView imageView1 = (ImageView) myAttackDialog.findViewById(R.id.imageView1);
	                imageView1.setImageResource(R.drawable.mountain);
	                imageView1.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.iVGoldmineHeight);
	                imageView1 = (ImageView) myAttackDialog.findViewById(R.id.ImageView01);
	                imageView1.setImageResource(R.drawable.mountain);
	                imageView1.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.iVGoldmineHeight);
	                
	                imageView1 = (ImageView) myAttackDialog.findViewById(R.id.ImageView03);
	                imageView1.setVisibility(View.GONE);
	                imageView1 = (ImageView) myAttackDialog.findViewById(R.id.ImageView04);
	                imageView1.setVisibility(View.GONE);
	                imageView1 = (ImageView) myAttackDialog.findViewById(R.id.ImageView02);
	                imageView1.setVisibility(View.GONE);
	                imageView1 = (ImageView) myAttackDialog.findViewById(R.id.ImageView05);
	                imageView1.setVisibility(View.GONE);
	                imageView1 = (ImageView) myAttackDialog.findViewById(R.id.imageView6);
	                imageView1.setVisibility(View.GONE);
	                
	                iVAttackDefend.setVisibility(View.GONE);
	                
					if (UserFontEnabled) {
						// Existing font
		            	tVTargetName.setText(".Goldmine");
					} else {
						// Serif font
		            	tVTargetName.setText("Goldmine");
					}
	            	tVAllyInfo.setVisibility(View.VISIBLE);
	            	tVPopulation.setVisibility(View.GONE);
	            	iVButtonStart.setImageResource(R.drawable.mountain3);					
	        		tVButtonStart.setText(getString(R.string.ContactSend));
	    		}
	    	}
			
			// Support is present when soldiers (8), spies (11) or cavalry (17) are non-zero. In
			// that case the mode becomes "S", overriding the choice made above. Player targets
			// also get the support images and texts. Goldmines keep their labels while the mode is
			// still set to "S".
			if (targetJArray[8].equals("0") && targetJArray[11].equals("0") && targetJArray[17].equals("0")) {
				
				// No support for target
				
				lLSupportTo.setVisibility(View.GONE);
				
			} else {
				tVSupportInfo.setText(targetJArray[8]);	
				
				if (targetJArray[11].equals("0"))		lLSupportInfoSpies.setVisibility(View.GONE);
				else {
					lLSupportInfoSpies.setVisibility(View.VISIBLE);
					tVSupportInfoSpies.setText(targetJArray[11]);
				}
					
				if (targetJArray[17].equals("0"))		lLSupportInfoCavalry.setVisibility(View.GONE);
				else {
					lLSupportInfoCavalry.setVisibility(View.VISIBLE);
					tVSupportInfoCavalry.setText(targetJArray[17]);
				}
			
				// Support
				
				AttackDefendMode = "S";
				
				if (!targetJArray[5].equals("-1") && !targetJArray[5].equals("-2")) {
					iVAttackDefend.setImageResource(R.drawable.shield_soldiers_brown);					
		    		if (profilePicLoaded != 0)	iVAttackDefendHead.setImageResource(R.drawable.shield_soldiers);
		    			
					iVButtonStart.setImageResource(R.drawable.shield_soldiers_brown);
					tVpopAttacksSend.setText(getString(R.string.AttackSupport));
					tVButtonStart.setText(getString(R.string.AttackSupport));
				}
			}
				
			// For players, the spy and cavalry support rows are re-applied after the branch above.
			// When all support is 0, the whole lLSupportTo block is already hidden.
			if (!targetJArray[5].equals("-1") && !targetJArray[5].equals("-2")) {
		    	if (targetJArray[11].equals("0"))		lLSupportInfoSpies.setVisibility(View.GONE);
		    	else									lLSupportInfoSpies.setVisibility(View.VISIBLE);	
		    	
		    	if (targetJArray[17].equals("0"))		lLSupportInfoCavalry.setVisibility(View.GONE);
		    	else									lLSupportInfoCavalry.setVisibility(View.VISIBLE);	
			}
	        
	        // Index 9 is own soldiers on the way and 10 is those returning; when both are "0" the
	        // row is hidden. Example: "120" and "0" give "120 " followed by the AttackOnTheWay
	        // text.
	        if (targetJArray[9].equals("0")) {
	        	if (targetJArray[10].equals("0"))		lLOnTheWay.setVisibility(View.GONE);
	        	else									tVOnTheWayInfo.setText(targetJArray[10] + " " + getString(R.string.AttackOnReturn));
	        } else {
	        	if (targetJArray[10].equals("0"))		tVOnTheWayInfo.setText(targetJArray[9] + " " + getString(R.string.AttackOnTheWay));
	        	else									tVOnTheWayInfo.setText(targetJArray[9] + " " + getString(R.string.AttackOnTheWay) + " / " + targetJArray[10] + " " + getString(R.string.AttackOnReturn));
	        }
	        
	        // Same rule for cavalry, using indices 18 and 19.
	        if (targetJArray[18].equals("0")) {
	        	if (targetJArray[19].equals("0"))		lLOnTheWayCavalry.setVisibility(View.GONE);
	        	else									tVOnTheWayInfoCavalry.setText(targetJArray[19] + " " + getString(R.string.AttackOnReturn));
	        } else {
	        	if (targetJArray[19].equals("0"))		tVOnTheWayInfoCavalry.setText(targetJArray[18] + " " + getString(R.string.AttackOnTheWay));
	        	else									tVOnTheWayInfoCavalry.setText(targetJArray[18] + " " + getString(R.string.AttackOnTheWay) + " / " + targetJArray[19] + " " + getString(R.string.AttackOnReturn));
	        }
	        
    		// Alliance
    		
    		if (targetJArray[5].equals("-1") || targetJArray[5].equals("-2")) {
    			iVPlayerLogo.setImageResource(R.drawable.gold_bars);
    		} else {
    			// Index 15 picks the alliance blazon drawable by name ("blazon_" plus the value),
    			// and index 14 is the displayed alliance name.
    			if (!targetJArray[15].equals("0")) {
    				tVAllyInfo.setVisibility(View.VISIBLE);
	        		tVAllyInfo.setText(getString(R.string.AllianceNameInfo) + ": " + targetJArray[14]);
	            	iVPlayerLogo.setImageResource(getApplicationContext().getResources().getIdentifier("blazon_" + targetJArray[15], "drawable", getApplicationContext().getPackageName()));
    			} else {
    				tVAllyInfo.setVisibility(View.GONE);	
    			}
    		}
			
		    // Alliance - Invite Button
    		
    		if (ActivityMain.DebugMode) {	Log.v("DEBUG","USER ROLE: " + UserAllianceRole);  }
    		
    		// A founder may invite a target with no alliance. If the target's user id is already
    		// in the "#NP#"-separated invite list, the button is hidden and "already invited" is
    		// shown. A list of "-" means no invites.
    		if (UserAllianceRole.equals("founder") && targetJArray[16].equals("0")) {
    			
    			// User is alliance founder
    			
    			LinLayAllianceInvButton.setVisibility(View.VISIBLE);
    			if (!UserAllianceInvited.equals("-")) {
    				String[] UserAllianceInvitedArray = UserAllianceInvited.split("#NP#");	// #NP# = no player
    		    	for (int c=0; c < UserAllianceInvitedArray.length; c++) {
    		    		if (UserAllianceInvitedArray[c].equals(targetJArray[0])) {
    		    			LinLayAllianceInvButton.setVisibility(View.GONE);
    		    			final TextView tVAllianceAlreadyInv = (TextView) myAttackDialog.findViewById(R.id.tVAllianceAlreadyInv);
    		    			tVAllianceAlreadyInv.setTypeface(myTypeface);
    		    			tVAllianceAlreadyInv.setVisibility(View.VISIBLE);
    		    		}
    		    	}
    			}

    		} else {
    			// A founder looking at a member of their own alliance gets the button relabelled
    			// as remove.
    			if (UserAllianceRole.equals("founder") && targetJArray[16].equals(UserAllianceId)) {
    				LinLayAllianceInvButton.setVisibility(View.VISIBLE);
    				tVAllianceInvButton.setText(getString(R.string.AllianceRemove));
    			} else {
        			LinLayAllianceInvButton.setVisibility(View.GONE);
    			}
    		}
    		
    		// Goldmines never get the invite or remove button.
    		if (targetJArray[5].equals("-1") || targetJArray[5].equals("-2")) {
    			LinLayAllianceInvButton.setVisibility(View.GONE);
    		}

    		// Request to join alliance

    		if (!UserEmbssy.equals("0") && UserAllianceId.equals("0") && !targetJArray[16].equals("0")) {
    			LinLayAllianceInvButton.setVisibility(View.VISIBLE);
    			tVAllianceInvButton.setText(getString(R.string.AllianceJoinRequest));
    			if (!UserAllianceRequests.equals("-")) {
    				String[] UserAllianceRequestsArray = UserAllianceRequests.split("#NA#");	// #NA# = no alliance
    		    	for (int c=0; c < UserAllianceRequestsArray.length; c++) {
    		    		if (UserAllianceRequestsArray[c].equals(targetJArray[16])) {
    		    			LinLayAllianceInvButton.setVisibility(View.GONE);
    		    			final TextView tVAllianceAlreadyInv = (TextView) myAttackDialog.findViewById(R.id.tVAllianceAlreadyInv);
    		    			tVAllianceAlreadyInv.setTypeface(myTypeface);
    		    			tVAllianceAlreadyInv.setText(getString(R.string.AllianceJoinRequestDone));
    		    			tVAllianceAlreadyInv.setVisibility(View.VISIBLE);
    		    		}
    		    	}
    			}
    		}
    		
    		// Remember the original height and width of the start button
    		
    		ViewGroup.LayoutParams params = lLStartButton.getLayoutParams();
    		ButtonHeightOrg = params.height;
    		ButtonWidthOrg = params.width;
	        
	        // Click: Change Attack/Support
	        
	        lLAttackDefendButton.setOnClickListener(new View.OnClickListener() {
	        	@Override      
	        	public void onClick(View v) {
	    			// Toggles the mode and swaps the same drawables as above, looked up by name
	    			// here.
	    			if (AttackDefendMode.equals("A")) {
	    				AttackDefendMode = "S";
	    				iVAttackDefend.setImageResource(getApplicationContext().getResources().getIdentifier("shield_soldiers_brown", "drawable", getApplicationContext().getPackageName()));

	       			 	if (profilePicLoaded != 0) {
		    				iVAttackDefendHead.setImageResource(getApplicationContext().getResources().getIdentifier("shield_soldiers", "drawable", getApplicationContext().getPackageName()));
	       			 	}
		    			iVButtonStart.setImageResource(getApplicationContext().getResources().getIdentifier("shield_soldiers_brown", "drawable", getApplicationContext().getPackageName()));					        	    				        		
		    			tVpopAttacksSend.setText(getString(R.string.AttackSupport));
		    			tVButtonStart.setText(getString(R.string.AttackSupport));
	    			} else {
	    				AttackDefendMode = "A";
	    				iVAttackDefend.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_war_brown", "drawable", getApplicationContext().getPackageName()));
	    				
			    		if (profilePicLoaded != 0) {
			           	 	iVAttackDefendHead.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_war", "drawable", getApplicationContext().getPackageName()));
			    		}
	    				iVButtonStart.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_war_brown", "drawable", getApplicationContext().getPackageName()));					        	    				        		
	    				tVpopAttacksSend.setText(getString(R.string.AttackAttack));
	    				tVButtonStart.setText(getString(R.string.AttackAttack));
	    			} 
	            }  
	        });
	        
	        // Touch: Attack Button
	        
	        lLAttackDefendButton.setOnTouchListener (new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Pressed feedback only. Returning false leaves the event unconsumed, so the
					// click listener still fires.
					if (event.getAction() == MotionEvent.ACTION_DOWN)			lLAttackDefendButton.setAlpha ((float) 0.75);
					else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL))	lLAttackDefendButton.setAlpha ((float) 1);		
					return false;
				}	        	
	        });	     
	        
	        // Click: Buy 1 Soldiers
	        
	        tVBuy1Soldiers.setOnClickListener(new View.OnClickListener() {
	        	@Override      
	        	public void onClick(View v) {
	        		SendSoldiersValue++;
	        		// Clamped to the free count, with the max label turned red. Example: 25 free
	        		// and 24 chosen, so one more click stays at 25.
	        		if (SendSoldiersValue > UserSoldiersInt - UserSoldiersInMissionInt) {
	        			SendSoldiersValue = UserSoldiersInt - UserSoldiersInMissionInt;
	        			tVMaxSoldier.setTextColor(Color.RED);
	        		} else {
	        			tVMaxSoldier.setTextColor(Color.BLACK);
	        		}
	        		tVSoldierCount.setTextColor(Color.BLACK);
	        		tVSoldierCount.setText(String.valueOf(SendSoldiersValue));
	            }  
	        });
	        
	        // Click: Buy 10 Soldiers
	        
	        tVBuy10Soldiers.setOnClickListener(new View.OnClickListener() {
	        	@Override      
	        	public void onClick(View v) {
	        		
	        		if (sendHighValues) {
	        			// A value of exactly 1 jumps to the step size instead of adding to it.
	        			// With steps of 100, 1 becomes 100, but 2 becomes 102.
	        			if (SendSoldiersValue == 1)	SendSoldiersValue = 100;
	        			else						SendSoldiersValue = SendSoldiersValue + 100;
	        		} else {
		        		if (SendSoldiersValue == 1)	SendSoldiersValue = 10;
		        		else						SendSoldiersValue = SendSoldiersValue + 10;
	        		}
	        		
	        		// Example: 25 free and 20 chosen; +10 gives 30, which is clamped to 25 and
	        		// turns the max label red.
	        		if (SendSoldiersValue > UserSoldiersInt - UserSoldiersInMissionInt) {
	        			SendSoldiersValue = UserSoldiersInt - UserSoldiersInMissionInt;
	        			tVMaxSoldier.setTextColor(Color.RED);
	        		} else {
	        			tVMaxSoldier.setTextColor(Color.BLACK);
	        		}
	        		tVSoldierCount.setTextColor(Color.BLACK);
	        		tVSoldierCount.setText(String.valueOf(SendSoldiersValue));
	            }  
	        });
	        
	        // Click: Buy 100 Soldiers
	        
	        tVBuy100Soldiers.setOnClickListener(new View.OnClickListener() {
	        	@Override      
	        	public void onClick(View v) {
	        		
	        		if (sendHighValues) {
	        			if (SendSoldiersValue == 1)	SendSoldiersValue = 1000;
	        			else						SendSoldiersValue = SendSoldiersValue + 1000;
	        		} else {
		        		if (SendSoldiersValue == 1)	SendSoldiersValue = 100;
		        		else						SendSoldiersValue = SendSoldiersValue + 100;
	        		}
	        		
	        		if (SendSoldiersValue > UserSoldiersInt - UserSoldiersInMissionInt) {
	        			SendSoldiersValue = UserSoldiersInt - UserSoldiersInMissionInt;
	        			tVMaxSoldier.setTextColor(Color.RED);
	        		} else {
	        			tVMaxSoldier.setTextColor(Color.BLACK);
	        		}
	        		tVSoldierCount.setTextColor(Color.BLACK);
	        		tVSoldierCount.setText(String.valueOf(SendSoldiersValue));
	        		// Counts every +100 click, including ones the clamp has cut back.
	        		Send100Soldiers++;
	        		if (Send100Soldiers == 12) {
	    				Toast myToast = Toast.makeText(getApplicationContext(), getString(R.string.SendAllSoldiersLongClickAdvice), Toast.LENGTH_SHORT);
	    				myToast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
	    				myToast.show();
	        		}
	            }  
	        });
	        
	        // Long Click: Buy 100 Soldiers
	        
	        tVBuy100Soldiers.setOnLongClickListener(new View.OnLongClickListener() {
	        	@Override
	        	public boolean onLongClick(View v) {
	        		// Selects all free soldiers. Returning false leaves the long press unconsumed,
	        		// so the click handler also runs on release; its clamp keeps the value at the
	        		// maximum, but it does advance Send100Soldiers.
	        		SendSoldiersValue = UserSoldiersInt - UserSoldiersInMissionInt;
	        		tVMaxSoldier.setTextColor(Color.RED);
	        		tVSoldierCount.setTextColor(Color.BLACK);
	        		tVSoldierCount.setText(String.valueOf(SendSoldiersValue)); 
	        		return false;
	        	}
	        });
	        
	        // Click: Reset Soldiers
	        
	        tVResetSoldiers.setOnClickListener(new View.OnClickListener() {
	        	@Override      
	        	public void onClick(View v) {
	        		SendSoldiersValue = 0;
	        		tVMaxSoldier.setTextColor(Color.BLACK);
	        		tVSoldierCount.setText(String.valueOf(SendSoldiersValue));
	            }  
	        });
	        
	        // Click: Buy 1 Spies
	        
	        tVSend1Spy.setOnClickListener(new View.OnClickListener() {
	        	@Override      
	        	public void onClick(View v) {
	        		SendSpiesValue++;
	        		if (SendSpiesValue > UserSpiesInt - UserSpiesInMissionInt) {
	        			SendSpiesValue = UserSpiesInt - UserSpiesInMissionInt;
	        			tVMaxSpies.setTextColor(Color.RED);
	        		} else {
	        			tVMaxSpies.setTextColor(Color.BLACK);
	        		}
	        		tVSpyCount.setTextColor(Color.BLACK);
	        		tVSpyCount.setText(String.valueOf(SendSpiesValue));
	            }  
	        });
	        
	        // Click: Buy 10 Spies
	        
	        tVSend10Spies.setOnClickListener(new View.OnClickListener() {
	        	@Override      
	        	public void onClick(View v) {
	        		// Spies have no high-value mode; steps are always 1, 10 and 100, with the same
	        		// rule that 1 jumps to the step size.
	        		if (SendSpiesValue == 1)	SendSpiesValue = 10;
	        		else						SendSpiesValue = SendSpiesValue + 10;
	        		if (SendSpiesValue > UserSpiesInt - UserSpiesInMissionInt) {
	        			SendSpiesValue = UserSpiesInt - UserSpiesInMissionInt;
	        			tVMaxSpies.setTextColor(Color.RED);
	        		} else {
	        			tVMaxSpies.setTextColor(Color.BLACK);
	        		}
	        		tVSpyCount.setTextColor(Color.BLACK);
	        		tVSpyCount.setText(String.valueOf(SendSpiesValue));
	            }  
	        });
	        
	        // Click: Buy 100 Spies
	        
	        tVSend100Spies.setOnClickListener(new View.OnClickListener() {
	        	@Override      
	        	public void onClick(View v) {
	        		if (SendSpiesValue == 1)	SendSpiesValue = 100;
	        		else						SendSpiesValue = SendSpiesValue + 100;
	        		if (SendSpiesValue > UserSpiesInt - UserSpiesInMissionInt) {
	        			SendSpiesValue = UserSpiesInt - UserSpiesInMissionInt;
	        			tVMaxSpies.setTextColor(Color.RED);
	        		} else {
	        			tVMaxSpies.setTextColor(Color.BLACK);
	        		}
	        		tVSpyCount.setTextColor(Color.BLACK);
	        		tVSpyCount.setText(String.valueOf(SendSpiesValue));
	            }  
	        });
	        
	        // Long Click: Buy 100 Spies
	        
	        tVSend100Spies.setOnLongClickListener(new View.OnLongClickListener() {
	        	@Override
	        	public boolean onLongClick(View v) {
	        		SendSpiesValue = UserSpiesInt - UserSpiesInMissionInt;
	        		tVMaxSpies.setTextColor(Color.RED);
	        		tVSpyCount.setTextColor(Color.BLACK);
	        		tVSpyCount.setText(String.valueOf(SendSpiesValue)); 
	        		return false;
	        	}
	        });
	        
	        // Click: Reset Spies
	        
	        tVResetSpies.setOnClickListener(new View.OnClickListener() {
	        	@Override      
	        	public void onClick(View v) {
	        		SendSpiesValue = 0;
	        		tVMaxSpies.setTextColor(Color.BLACK);
	        		tVSpyCount.setText(String.valueOf(SendSpiesValue));
	            }  
	        });
	        
	        // Click: Buy 1 Cavalry
	        
	        tVSend1Cavalry.setOnClickListener(new View.OnClickListener() {
	        	@Override      
	        	public void onClick(View v) {
	        		SendCavalryValue++;
	        		if (SendCavalryValue > UserCavalryInt - UserCavalryInMissionInt) {
	        			SendCavalryValue = UserCavalryInt - UserCavalryInMissionInt;
	        			tVMaxCavalry.setTextColor(Color.RED);
	        		} else {
	        			tVMaxCavalry.setTextColor(Color.BLACK);
	        		}
	        		tVCavalryCount.setTextColor(Color.BLACK);
	        		tVCavalryCount.setText(String.valueOf(SendCavalryValue));
	            }  
	        });
	        
	        // Click: Buy 10 Cavalry
	        
	        tVSend10Cavalry.setOnClickListener(new View.OnClickListener() {
	        	@Override      
	        	public void onClick(View v) {
	        		// Cavalry follows the same step and clamp rules as spies.
	        		if (SendCavalryValue == 1)	SendCavalryValue = 10;
	        		else						SendCavalryValue = SendCavalryValue + 10;
	        		if (SendCavalryValue > UserCavalryInt - UserCavalryInMissionInt) {
	        			SendCavalryValue = UserCavalryInt - UserCavalryInMissionInt;
	        			tVMaxCavalry.setTextColor(Color.RED);
	        		} else {
	        			tVMaxCavalry.setTextColor(Color.BLACK);
	        		}
	        		tVCavalryCount.setTextColor(Color.BLACK);
	        		tVCavalryCount.setText(String.valueOf(SendCavalryValue));
	            }  
	        });
	        
	        // Click: Buy 100 Cavalry
	        
	        tVSend100Cavalry.setOnClickListener(new View.OnClickListener() {
	        	@Override      
	        	public void onClick(View v) {
	        		if (SendCavalryValue == 1)	SendCavalryValue = 100;
	        		else						SendCavalryValue = SendCavalryValue + 100;
	        		if (SendCavalryValue > UserCavalryInt - UserCavalryInMissionInt) {
	        			SendCavalryValue = UserCavalryInt - UserCavalryInMissionInt;
	        			tVMaxCavalry.setTextColor(Color.RED);
	        		} else {
	        			tVMaxCavalry.setTextColor(Color.BLACK);
	        		}
	        		tVCavalryCount.setTextColor(Color.BLACK);
	        		tVCavalryCount.setText(String.valueOf(SendCavalryValue));
	            }  
	        });
	        
	        // Long Click: Buy 100 Cavalry
	        
	        tVSend100Cavalry.setOnLongClickListener(new View.OnLongClickListener() {
	        	@Override
	        	public boolean onLongClick(View v) {
	        		SendCavalryValue = UserCavalryInt - UserCavalryInMissionInt;
	        		tVMaxCavalry.setTextColor(Color.RED);
	        		tVCavalryCount.setTextColor(Color.BLACK);
	        		tVCavalryCount.setText(String.valueOf(SendCavalryValue)); 
	        		return false;
	        	}
	        });
	        
	        // Click: Reset Cavalry
	        
	        tVResetCavalry.setOnClickListener(new View.OnClickListener() {
	        	@Override      
	        	public void onClick(View v) {
	        		SendCavalryValue = 0;
	        		tVMaxCavalry.setTextColor(Color.BLACK);
	        		tVCavalryCount.setText(String.valueOf(SendCavalryValue));
	            }  
	        });
	        
	        // Click: Button - Start
	        
	        lLStartButton.setOnClickListener(new View.OnClickListener() {
	        	@Override      
	        	public void onClick(View v) {
	        		// Nothing selected: the three counts turn red and no request is sent.
	        		if (SendSoldiersValue == 0 && SendSpiesValue == 0 && SendCavalryValue == 0) {
	        			tVSoldierCount.setTextColor(Color.RED);
	        			tVSpyCount.setTextColor(Color.RED);
	        			tVCavalryCount.setTextColor(Color.RED);
	        		} else {
		    			// Network availability is checked first, so without a connection the
		    			// buttons stay enabled and nothing changes.
		    			ConnectivityManager myConMan = (ConnectivityManager) ActivityAttack.this.getSystemService(Context.CONNECTIVITY_SERVICE);
		    			if (!ActivityMain.isNetworkAvailable(myConMan)) {
		    				 Toast myToast = Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG);
		                     myToast.show();
		    			} else {
	
			            	// Change button to progress
			        		
			        		lLStartButton.setEnabled (false);
			        		lLAttackDefendButton.setEnabled (false);	// Disable button
			    				        	            
			            	lLAttackButton.setVisibility(LinearLayout.GONE); 
			                lLbuttonProgress.setVisibility(LinearLayout.VISIBLE);
			                lLStartDone2.setVisibility(LinearLayout.GONE);
			                lLStartButton.setAlpha((float) 0.7);
			                
				        	    // Start background task to GET DATA
			    			
				        	    getDataTask = new DownloadTask(ActivityAttack.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
				        	    getDataTask.paramWorldId = WorldId;
				        	    getDataTask.paramFunction = "SENDTROOPS";
				        	    getDataTask.paramVersion = "0.761";
				        	    getDataTask.paramID = UserID;
				        	    getDataTask.paramToUserId = targetJArray[0];
				        	    getDataTask.paramAttackSupport = AttackDefendMode;
				        	    getDataTask.paramAttackSoldiers = String.valueOf(SendSoldiersValue);
				        	    getDataTask.paramAttackSpies = String.valueOf(SendSpiesValue);
				        	    getDataTask.paramAttackCavalry = String.valueOf(SendCavalryValue);
				        	    // The time value is sent only when it is positive.
				        	    if (UserTsec > 0)	getDataTask.paramDateSec = UserTsec;
				        	    // No wait dialog is used; lLbuttonProgress is the only progress
				        	    // shown.
				        	    getDataTask.showWaitDialog = false;
				        	    try {                       
				        	        getDataTask.execute(new String[] {"https://www.game-server.example/" + ActivityMain.WWWurl});
				        	   } catch (Exception e) {
						    	   if (ActivityMain.DebugMode){	Log.v("ERROR","Exception: " + e.getMessage());  }
				        	   }
			    		}
	        		} 
	            }  
	        });	        
	        
	        // Touch: Button - Start button
	        
	        lLStartButton.setOnTouchListener (new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					// While pressed the button is shrunk by 10 px in height and 15 px in width, so
					// 200x80 becomes 185x70. Returning false lets the click still be delivered.
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						
			            // Shrink the button while pressed
						lLStartButton.getLayoutParams().height = ButtonHeightOrg - 10;
						lLStartButton.getLayoutParams().width = ButtonWidthOrg - 15;
						lLStartButton.requestLayout();
			            
			        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)	{
			        	
			            // Restore the original button size
			        	lLStartButton.getLayoutParams().height = ButtonHeightOrg;
			        	lLStartButton.getLayoutParams().width = ButtonWidthOrg;
			        	lLStartButton.requestLayout();
			        }
					return false;
					
				}	        	
	        });	        
	
	        // Click: GiveUp Support
	        
	        iVReturnSupport.setOnClickListener(new View.OnClickListener() {      
	        	@Override      
	        	public void onClick(View v) {
	        		
	        		// Change button to progress
	        		
	        		iVReturnSupport.setEnabled (false);
	        		lLAttackDefendButton.setEnabled (false);	// Disable button
	        		lLAttackButton.setEnabled (false);
	        		iVReturnSupport.setAlpha((float) 0.7);
	        	    
			        // Start background task to GET DATA
					
			        getDataTask = new DownloadTask(ActivityAttack.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
			        getDataTask.paramWorldId = WorldId;
			        getDataTask.paramFunction = "RETURNTROOPS";
			        getDataTask.paramVersion = "0.761";
			        getDataTask.paramID = UserID; 
			        getDataTask.paramToUserId = targetJArray[0];
			        getDataTask.showWaitDialog = false;
			        try {                       
			           getDataTask.execute(new String[] {"https://www.game-server.example/" + ActivityMain.WWWurl});
			       } catch (Exception e) {
				    	   if (ActivityMain.DebugMode){	Log.v("ERROR","Exception: " + e.getMessage());  }
			       }
	            }  
	        });
	        
	        // Click: Button - Alliance invite / join request / remove
	        
	        LinLayAllianceInvButton.setOnClickListener(new View.OnClickListener() {      
	        	@Override      
	        	public void onClick(View v) {
	        			     	            
		    		if (ActivityMain.DebugMode) {
			      	    for (String temp : targetJArray){
			      	        Log.v("DEBUG","One: " + temp );
			      	    }
		    		}
            	    // Start background task to GET DATA
		    			
            	    getDataTask = new DownloadTask(ActivityAttack.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
            	    getDataTask.paramWorldId = WorldId;
            	    // With no alliance the user sends a join request. A founder acting on a member
            	    // of their own alliance kicks them. Any other case sends an invite.
            	    if (UserAllianceId.equals("0")) {
            	    	// Request to join alliance
            	    	getDataTask.paramFunction = "ALLIANCEREQUEST";
            	    } else {
            	    	if (UserAllianceRole.equals("founder") && targetJArray[16].equals(UserAllianceId)) {
            	    		// Remove from alliance
                	    	getDataTask.paramFunction = "ALLIANCEKICK";
            	    	} else {
            	    		// Send to alliance
                	    	getDataTask.paramFunction = "ALLIANCEINVITE";
            	    	}
            	    }
            	    getDataTask.paramVersion = "0.761";
            	    getDataTask.paramID = UserID;
            	    // A join request is addressed to the target's alliance id (index 16). Invite
            	    // and kick are addressed to the target's user id (index 0). The condition
            	    // matches the one that relabelled the button.
            	    if (!UserEmbssy.equals("0") && UserAllianceId.equals("0") && !targetJArray[16].equals("0"))	getDataTask.paramToUserId = targetJArray[16]; 
            	    else																						getDataTask.paramToUserId = targetJArray[0]; 
            	    getDataTask.showWaitDialog = true;
            	    try {                       
            	        getDataTask.execute(new String[] {"https://www.game-server.example/" + ActivityMain.WWWurl});
            	   } catch (Exception e) {
			    	   if (ActivityMain.DebugMode){	Log.v("ERROR","Exception: " + e.getMessage());  }
            	   }
	            }  
	        });
	        
	        // OnDismiss
	        
	        myAttackDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	            @Override
	            public void onDismiss(DialogInterface dialog) {
	            	// Cleared on every dismiss, including cancel by back press or by tapping
	            	// outside.
	            	AttackDialogVisible = false;
	            }
	        });
	        
	        // Show Dialog
	        
	        myAttackDialog.show();
	        // Set after show(), so it is true only once the dialog has been displayed.
	        AttackDialogVisible = true;
	        
            // Loading the profile picture starts after the dialog is shown, so the dialog is not
            // held up waiting for it.
            if (targetJArray[21].equals("1")) { 
            	// Profile pic available ...

           	 	if (!targetJArray[0].equals(String.valueOf(profilePicLoaded))) {
					// The cache returns "0" on a miss; a miss starts a GETPIC download handled by
					// onResponseListener3.
					String getCache = ActivityMain.getBase64Pic(WorldId, targetJArray[0], false);
					if (!getCache.equals("0")) {
	   			 		// Use Cache
		   			 	if (ActivityMain.DebugMode){	Log.v("TMP","showAttack / getBase64Pic: Cache Hit!");  }
						// Cached strings of 20 characters or fewer are not decoded, and the head
						// icon keeps its current image.
						if (getCache.length() > 20) {
				           byte[] bitMapData = Base64.decode(getCache,Base64.DEFAULT);
				        	profileBitmap = BitmapFactory.decodeByteArray(bitMapData, 0, bitMapData.length);
				        	iVAttackDefendHead.setImageBitmap(profileBitmap);
				        }
					} else {
						// Start background task to GET PIC
						getDownloadTask = new DownloadTask(ActivityAttack.this, getString(R.string.pleaseWaitMsg), onResponseListener3);
						getDownloadTask.paramWorldId = WorldId;
						getDownloadTask.paramFunction = "GETPIC";
						getDownloadTask.paramVersion = "0.761";
						getDownloadTask.paramID = UserID;
						getDownloadTask.paramToUserId = targetJArray[0];
						getDownloadTask.showWaitDialog = false;
						try {
						   getDownloadTask.execute(new String[] {"https://www.game-server.example/" + ActivityMain.WWWurl});
						} catch (Exception e) {
							if (ActivityMain.DebugMode){	Log.v("ERROR","Exception: " + e.getMessage());  }
						}
					}
           	 	} else {
           	 		// The same target as last time: the bitmap already decoded in profileBitmap is
           	 		// reused without a cache lookup.
           	 		iVAttackDefendHead.setImageBitmap(profileBitmap);
           	 	}
            }
		}
			
		// Runs after both branches and opens on top of whichever dialog is showing. The protected
		// branch does not re-read the troop counts, so there the test uses the values from the
		// last parse (0 before any).
		if (UserSoldiersInt - UserSoldiersInMissionInt <= 0 && UserCavalryInt - UserCavalryInMissionInt <= 0) {
			
			final Dialog myDialog = new Dialog(this);
			myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			myDialog.setContentView(R.layout.popup_attack_protected_info);
			myDialog.setCancelable(true);
			
			// Components
			
			Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
			TextView tVpopProtectInfo = (TextView) myDialog.findViewById(R.id.tVpopProtectInfo);
			tVpopProtectInfo.setText(getString(R.string.AttackNoSoldiers));
			tVpopProtectInfo.setTypeface(myTypeface);
			LinearLayout lLLogo = (LinearLayout) myDialog.findViewById(R.id.lLLogo);
			lLLogo.setBackgroundResource(getApplicationContext().getResources().getIdentifier("symbol_soldier", "drawable", getApplicationContext().getPackageName()));			
			
			// Events: Close button
			
			final LinearLayout lLProtectInfo = (LinearLayout) myDialog.findViewById(R.id.lLProtectInfo);        
			lLProtectInfo.setOnClickListener(new View.OnClickListener() {     
			        
				@Override        
				public void onClick(View v){
					myDialog.dismiss();
				}
			});
			
			ImageView iVLogo = (ImageView) myDialog.findViewById(R.id.iVLogo);
			iVLogo.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_soldier", "drawable", getApplicationContext().getPackageName()));			
			
			myDialog.show();
		}
	}
}
