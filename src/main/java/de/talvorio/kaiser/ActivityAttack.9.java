package de.talvorio.kaiser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Screen that lists targets with paged loading and opens dialogs for attacking, supporting and
 * messaging other players. Server replies come back as JSON strings to the receive and Done
 * methods, which update the cached user state and persist it to appPrefs.
 */
public class ActivityAttack extends Activity implements AbsListView.OnScrollListener {

	/**
	 * Passed to the SENDMSGTO request. onResponseListener3 is passed to the GETPIC request.
	 */
	protected DownloadTask.OnResponseListener	onResponseListener2;
	protected DownloadTask.OnResponseListener	onResponseListener3;
	
	/**
	 * Static list, so it is shared by every instance of this activity. Each entry is one target
	 * row with fields joined by "#TD#". Field 0 is the target id sent to the server, fields 1 to 3
	 * build the display name, and field 21 is the picture flag.
	 */
	static ArrayList<String> AllTargets = new ArrayList<String>();
	
	private Dialog								myWriteMsgDialog;
	private Dialog								myAttackDialog;
	
	private DownloadTask						getDataTask;
	private DownloadTask						getDownloadTask;

	private SharedPreferences					appPrefs;
	
	private ImageView							iVAttackDefendHead;
	
	// User Data
	private String								UserGold;
	private String								UserSoldiers = "0";
	private String								UserSoldiersInMission = "0";
	private String								UserSoldiersSupport = "0";
	private String								UserSpies;
	private String								UserSpiesInMission;
	private String								UserSpiesSupport;
	private String								UserCavalry;
	private String								UserCavalryInMission;
	private String								UserCavalrySupport;
	private String								UserEmbssy;
	private String								UserAllianceId;
	private String								UserAllianceBlazon;
	private Integer								UserTsec;
	private String								UserID;
	private String								UserAllianceInvitation;
	private String								UserAllianceAttacks;
	private String								UserAllianceInvited;
	private String								UserAllianceRequests;
	private String								UserAllianceRole;
	private String								UserThisYearSabotages;
	private String								UserThisYearSabotagesDone;
	
	// Abortable Attack
	private String								abortID;
	private String								abortMode;
	private String								abortName;
	private String								abortPenalty;
	private Long								abortTimeEnd;
	
	// Alliance Sabotages last 6 years
	private String								sabotageYear1;
	private String								sabotageYear2;
	private String								sabotageYear3;
	private String								sabotageYear4;
	private String								sabotageYear5;
	private String								sabotageYear6;
	
	// For endless scroll
	private Integer								Loaded;
	private Integer								LoadCount;
	private Boolean								isLoading;
	private Integer								ScrollState;
	
	private Bitmap								profileBitmap;
	
	// Attack stuff
	private Integer SendSoldiersValue;
	private Integer SendCavalryValue;
	private String AttackDefendMode;	// A = Attack
	private String AttackMissionId;
	private String TargetName;

	private Integer								ChatNewMsgs;
	private Integer								WorldId;
	
	private Integer								profilePicLoaded;
	private Boolean								AttackDialogVisible;
	private Boolean								SupportDialogVisible;
	
	/**
	 * UserId_Message is used as an index into AllTargets, not as a user id. The entry there must
	 * hold at least 22 "#TD#" fields, or sub[21] throws.
	 */
	public void writeMessage(View view, Integer WorldId_Message, int UserId_Message) {
		int UserGoldInt;
		// An unset or non-numeric gold value counts as 0, so the dialog is refused instead of
		// crashing on the parse.
		try {
			UserGoldInt = Integer.parseInt(UserGold);
		}
		catch (NumberFormatException e) {
			UserGoldInt = 0;
			if (ActivityMain.DebugMode)Log.v("ERROR", "Exception parseInt (UserGoldInt) "+e.getMessage());
		}
		// Messaging needs at least 1000 gold, checked on the client before any dialog is built.
		if (UserGoldInt < 1000) {
			Toast.makeText(getApplicationContext(), getString(R.string.AttackSendMsgErrorGold), Toast.LENGTH_LONG).show();
			return;
		}
		
		final String TargetName = AllTargets.get(UserId_Message);
		final String[] sub = TargetName.split("#TD#");

		myWriteMsgDialog = new Dialog(this);
		myWriteMsgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myWriteMsgDialog.setContentView(R.layout.popup_send_msg);
		myWriteMsgDialog.setCancelable(true);
		
		TextView tVMsgTo = (TextView) myWriteMsgDialog.findViewById(R.id.tVMsgTo);
		tVMsgTo.setTypeface(ActivityMain.typeNormal);
		TextView tVSendContactBtn = (TextView) myWriteMsgDialog.findViewById(R.id.tVSendContactBtn);
		tVSendContactBtn.setTypeface(ActivityMain.typeNormal);
		
		// Enter Text
		final EditText eTenterText = (EditText) myWriteMsgDialog.findViewById(R.id.eTenterText);
		
		LinearLayout lLSendMsgBtn = (LinearLayout) myWriteMsgDialog.findViewById(R.id.lLSendMsgBtn);
		lLSendMsgBtn.setOnClickListener(new LinearLayout.OnClickListener() {
	    	public void onClick(View v) {
	    		// Accepted length is 10 to 500 characters inclusive. Only text inside that range
	    		// reaches the server.
	    		if (eTenterText.getText().toString().length() < 10) {
	    			Toast.makeText(getApplicationContext(), getString(R.string.AttackSendMsgError), Toast.LENGTH_LONG).show();
	    		}
	    		else if (eTenterText.getText().toString().length() > 500) {
	    			Toast.makeText(getApplicationContext(), getString(R.string.AttackSendMsgErrorLong)+" "+String.valueOf(eTenterText.getText().toString().length()), Toast.LENGTH_LONG).show();
	    		}
	    		else {
	    			getDataTask = new DownloadTask(ActivityAttack.this, getString(R.string.pleaseWaitMsg),onResponseListener2);
					getDataTask.paramWorldId = WorldId;
					getDataTask.paramFunction = "SENDMSGTO";
					getDataTask.paramVersion = "0.761";
					// The sender's own id goes in paramID and the recipient's target id in
					// paramToUserId.
					getDataTask.paramID = UserID;
					getDataTask.paramToUserId = sub[0];
					getDataTask.paramText = eTenterText.getText().toString();
					getDataTask.showWaitDialog = true;
					try{getDataTask.execute("https://www.strategy-host.example/"+ActivityMain.WWWurl);} 
					catch(Exception e){if(ActivityMain.DebugMode) Log.v("ERROR","Exception: "+e.getMessage());}
	    		}
	    	}
	    });
				
		tVMsgTo.setText(getString(R.string.AttackSendMsgTo,ActivityMain.getName(sub[1],sub[2],sub[3],false,"")));
		myWriteMsgDialog.show();
		
		// The picture lookup runs only when field 21 is "1". The dialog is already showing, so the
		// image fills in later without blocking it.
		if (sub[21].equals("1")) {
			// Bild anfordern (wenn vorhanden)
			String tmp = ActivityMain.getBase64Pic(WorldId,sub[0],false);
			// "0" marks a cache miss. Anything else is a cached Base64 picture.
			if (!tmp.equals("0")) {	// aus Speicher & Cache, mini-Bild
				if (ActivityMain.DebugMode) Log.v("TMP", "writeMessage / getBase64Pic: Cache Hit");
				// Cached values of 20 characters or fewer are not decoded, so short placeholder
				// entries leave the default logo in place.
				if (tmp.length() > 20) {
					byte[] decodedBytes = Base64.decode(tmp, 0);
					profileBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
					ImageView iVLogo = (ImageView) myWriteMsgDialog.findViewById(R.id.iVLogo);
					iVLogo.setImageBitmap(profileBitmap);
				}
			}
			else {
				if (ActivityMain.DebugMode) Log.v("TMP", "writeMessage / getBase64Pic: No Cache Hit / Trying to get image from server...");
				// Frage nach Bild auf server
				getDownloadTask = new DownloadTask(ActivityAttack.this, getString(R.string.pleaseWaitMsg),onResponseListener3);
				getDownloadTask.paramWorldId = WorldId;
				getDownloadTask.paramFunction = "GETPIC";
				getDownloadTask.paramVersion = "0.761";
				getDownloadTask.paramID = UserID;
				getDownloadTask.paramToUserId = sub[0];
				// No wait dialog is shown, so the picture download never blocks the open message
				// dialog.
				getDownloadTask.showWaitDialog = false;
				try{getDownloadTask.execute("https://www.strategy-host.example/"+ActivityMain.WWWurl);} 
				catch(Exception e){if(ActivityMain.DebugMode) Log.v("ERROR","Exception: "+e.getMessage());}
			}
		}
	}
	
	
	/*
	 * Manage getDownloadTask
	 * RequestResult: getPicResult
	 */
	public void receiveGetPic(String Antwort) {
    	try {
    		JSONObject jsonRootObject = new JSONObject(Antwort);
    		if (jsonRootObject.has("RequestResult") && jsonRootObject.getString("RequestResult").equals("getPicResult")) {
    			if (AttackDialogVisible || SupportDialogVisible) {
    				if (!jsonRootObject.getString("picture").equals("no")) {
			    		byte[] decodedBytes = Base64.decode(jsonRootObject.getString("picture"), 0);
			    		profileBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
			    		iVAttackDefendHead.setImageBitmap(profileBitmap);
			    		// profilePicLoaded records which picture is showing, and 0 means the
			    		// server has none.
			    		profilePicLoaded = jsonRootObject.getInt("PicId");
		    		}
    				else profilePicLoaded = 0;
		    		// The answer is cached even when the picture is "no", so a target without a
		    		// picture is remembered as well.
		    		ActivityMain.saveBase64Pic(WorldId,jsonRootObject.getString("PicId"),jsonRootObject.getString("picture"));	// Save in Memory and Cache
    			}
    			else if (myWriteMsgDialog.isShowing()) {
	    			if (!jsonRootObject.getString("picture").equals("no")) {
	    				ImageView iVLogo = (ImageView) myWriteMsgDialog.findViewById(R.id.iVLogo);
			    		byte[] decodedBytes = Base64.decode(jsonRootObject.getString("picture"), 0);
			    		profileBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
			    		iVLogo.setImageBitmap(profileBitmap);
		    		}
	    			ActivityMain.saveBase64Pic(WorldId,jsonRootObject.getString("PicId"),jsonRootObject.getString("picture"));	// Save in Memory and Cache
    			}
    			
    		}
    	}
    	catch (Exception e) {
    		if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..."+e.getMessage());
    	}
	}

	/**
	 * Shows a dialog for the three known alliance errors. On success it refreshes the invite and
	 * request state, using "-" when a field is absent, and closes the attack dialog.
	 */
	void sendAllianceInvitationDone(String Antwort) {
		try {
    		JSONObject jsonRootObject = new JSONObject(Antwort);
    		if (jsonRootObject.has("Error")) {
    			String ErrorId = jsonRootObject.getString("Error");
    			String ErrorMsg = "";
    			if (ErrorId.equals("AllianceFullInv")) ErrorMsg = getString(R.string.AllianceFullErrorLeader2);
    			if (ErrorId.equals("AllianceFullReq")) ErrorMsg = getString(R.string.AllianceReqFullError);
    			if (ErrorId.equals("2YearLimitation")) ErrorMsg = getString(R.string.Alliance2YearError);
        		new AlertDialog.Builder(this).setMessage(ErrorMsg).setCancelable(true).setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
    		}
    		else if (jsonRootObject.has("RequestResult")) {	// ok
    			// Absent fields reset to "-" so values from an earlier reply are not kept.
    			if (jsonRootObject.has("AllianceInvites")) UserAllianceInvited = jsonRootObject.getString("AllianceInvites");
				else UserAllianceInvited = "-";
    			if (jsonRootObject.has("AllianceRequested")) UserAllianceRequests = jsonRootObject.getString("AllianceRequested");
				else UserAllianceRequests = "-";
				myAttackDialog.dismiss();
    		}
		}
		catch (Exception e) {
			if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..."+e.getMessage());
		}
	}

	/**
	 * After a successful kick the target list is reloaded from the first page.
	 */
	void sendAllianceKickDone(String Antwort) {
		try {
    		JSONObject jsonRootObject = new JSONObject(Antwort);
    		if (jsonRootObject.has("Error")) {
    			Toast.makeText(getApplicationContext(), "Error: "+jsonRootObject.getString("Error"), Toast.LENGTH_LONG).show();
    		}
    		else if (jsonRootObject.has("RequestResult")) {	// ok
				myAttackDialog.dismiss();
				// refresh main screen
				Loaded = 0;
				ScrollState = 0;
				LoadCount = 0;
				if (!isLoading) {
					isLoading = true;
					getTargets(0,false);
				}
    		}
		}
		catch (Exception e) {
			if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..."+e.getMessage());
		}
	}

	/**
	 * Error and success are checked separately, not with else, so one reply can both show an error
	 * dialog and apply the new troop counts.
	 */
	void sendTroopsDone(String Antwort) {
		try {
    		JSONObject jsonRootObject = new JSONObject(Antwort);
    		if (jsonRootObject.has("Error")) {
    			String ErrorId = jsonRootObject.getString("Error");
    			// Unknown error codes are shown as the raw server code. Known codes are mapped to
    			// localized text.
    			String ErrorMsg = ErrorId;
    			if (ErrorId.equals("TargetProtected")) ErrorMsg = getString(R.string.ErrorProtected);
    			if (ErrorId.equals("NoNoneAllySupport")) ErrorMsg = getString(R.string.ErrorNoNoneAllySupport);
    			if (ErrorId.equals("NoLocalAttackByIP")) ErrorMsg = getString(R.string.ErrorNoLocalAttack);
    			if (ErrorId.equals("OnlyAllianceMembersCanSupport")) ErrorMsg = getString(R.string.ErrorOnlyAllianceSupport);
    			if (ErrorId.equals("NoNoneAllySupportSincePalace5")) ErrorMsg = getString(R.string.ErrorOnlySupportTillPalace5);
        		// The dialog is not cancelable, so the attack dialog is closed only through the OK
        		// button.
        		new AlertDialog.Builder(this).setMessage(ErrorMsg).setCancelable(false).setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						myAttackDialog.dismiss();
					}
				}).show();
    		}
    		
    		if (jsonRootObject.has("RequestResult") && jsonRootObject.getString("RequestResult").equals("sendTroops")) {
    			// All these fields are required. One missing key throws, and the whole update is
    			// dropped by the catch below.
    			UserGold = jsonRootObject.getString("gold");
    			UserSoldiers = jsonRootObject.getString("Soldiers");
    			UserSoldiersSupport = jsonRootObject.getString("SoldiersSupport");
    			UserSoldiersInMission = jsonRootObject.getString("SoldiersInMission");
    			UserSpies = jsonRootObject.getString("Spies");
    			UserSpiesSupport = jsonRootObject.getString("SpiesSupport");
    			UserSpiesInMission = jsonRootObject.getString("SpiesInMission");
    			UserCavalry = jsonRootObject.getString("Cavalry");
    			UserCavalrySupport = jsonRootObject.getString("CavalrySupport");
    			UserCavalryInMission = jsonRootObject.getString("CavalryInMission");
    			UserTsec = jsonRootObject.getInt("ts");
    			AttackMissionId = jsonRootObject.getString("mvId");
    			
    			SharedPreferences.Editor editor = appPrefs.edit();
    			editor.putString("AppPrefsGold", UserGold);
    	  		editor.putString("AppPrefsSoldiers", UserSoldiers);
    	  		editor.putString("AppPrefsSoldiersSupport", UserSoldiersSupport);
    	  		editor.putString("AppPrefsSoldiersInMission", UserSoldiersInMission);
    	  		editor.putString("AppPrefsSpies", UserSpies);
    	  		editor.putString("AppPrefsSpiesSupport", UserSpiesSupport);
    	  		editor.putString("AppPrefsSpiesInMission", UserSpiesInMission);
    			editor.putString("AppPrefsCavalry", UserCavalry);
    			editor.putString("AppPrefsCavalrySupport", UserCavalrySupport);
    			editor.putString("AppPrefsCavalryInMission", UserCavalryInMission);
    			editor.putInt("AppPrefsTsec", UserTsec);
    	  		// Committed synchronously before the dialog closes and the wheel screen opens, so
    	  		// a screen that reads these prefs sees the new counts.
    	  		editor.commit();
    	  		
    			myAttackDialog.dismiss();
    			
    			// The wheel opens only for a real attack: mode "A", a mission id other than "0",
    			// and at least one soldier or cavalry unit sent. Support and recall only refresh
    			// the list.
    			if (AttackDefendMode.equals("A") && !AttackMissionId.equals("0") && (SendSoldiersValue > 0 || SendCavalryValue > 0)) {	// Attack action (not support or recall)
    				Intent intent = new Intent(ActivityAttack.this, ActivityAttackWheel.class);
        			intent.putExtra("Mode", "Attack");
        			intent.putExtra("AttackMissionId", AttackMissionId);
        			// This is the TargetName field, not the local of the same name in
        			// writeMessage.
        			intent.putExtra("AttackName", TargetName);
        	        startActivity(intent);
        			overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    			}
    			
    			// refresh main screen
				Loaded = 0;
				ScrollState = 0;
				LoadCount = 0;
				if (!isLoading) {
					isLoading = true;
					getTargets(0,false);
				}
    		}
		}
		catch (Exception e) {
			if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..."+e.getMessage());
		}
	}

	/**
	 * Applies the "updAttack" reply. "gold" and "AllianceId" are required, and most other fields
	 * fall back to "0", "-" or "..." when absent so stale values never survive.
	 */
	private void receiveUpdate(String Antwort) {
		try {
    		JSONObject jsonRootObject = new JSONObject(Antwort);
    		if (jsonRootObject.has("RequestResult") && jsonRootObject.getString("RequestResult").equals("updAttack")) {
    			UserGold = jsonRootObject.getString("gold");
    			if (jsonRootObject.has("Soldiers")) UserSoldiers = jsonRootObject.getString("Soldiers"); else UserSoldiers = "0";
    			if (jsonRootObject.has("SoldiersSupport")) UserSoldiersSupport = jsonRootObject.getString("SoldiersSupport"); else UserSoldiersSupport = "0";
    			if (jsonRootObject.has("SoldiersInMission")) UserSoldiersInMission = jsonRootObject.getString("SoldiersInMission"); else UserSoldiersInMission = "0";
    			if (jsonRootObject.has("Spies")) UserSpies = jsonRootObject.getString("Spies"); else UserSpies = "0";
    			if (jsonRootObject.has("SpiesInMission")) UserSpiesInMission = jsonRootObject.getString("SpiesInMission"); else UserSpiesInMission = "0";
    			if (jsonRootObject.has("SpiesSupport")) UserSpiesSupport = jsonRootObject.getString("SpiesSupport"); else UserSpiesSupport = "0";
    			if (jsonRootObject.has("Cavalry")) UserCavalry = jsonRootObject.getString("Cavalry"); else UserCavalry = "0";
    			if (jsonRootObject.has("CavalryInMission")) UserCavalryInMission = jsonRootObject.getString("CavalryInMission"); else UserCavalryInMission = "0";
    			if (jsonRootObject.has("CavalrySupport")) UserCavalrySupport = jsonRootObject.getString("CavalrySupport"); else UserCavalrySupport = "0";
    			UserAllianceId = jsonRootObject.getString("AllianceId");
    			if (jsonRootObject.has("AllianceInvites")) UserAllianceInvited = jsonRootObject.getString("AllianceInvites");
    			else UserAllianceInvited = "-";
    			if (jsonRootObject.has("AllianceRequested")) UserAllianceRequests = jsonRootObject.getString("AllianceRequested");
    			else UserAllianceRequests = "-";
    			if (jsonRootObject.has("AllianceRole")) UserAllianceRole = jsonRootObject.getString("AllianceRole");
    			else UserAllianceRole = "-";
    			if (jsonRootObject.has("AllianceRequest")) UserAllianceInvitation = jsonRootObject.getString("AllianceRequest");
    			else UserAllianceInvitation = "0";
    			if (jsonRootObject.has("AllianceAttacks")) UserAllianceAttacks = jsonRootObject.getString("AllianceAttacks");
    			else UserAllianceAttacks = "0";
    			if (jsonRootObject.has("AllianceBlazon")) UserAllianceBlazon = jsonRootObject.getString("AllianceBlazon");
    			else UserAllianceBlazon = "0";
    			if (jsonRootObject.has("abortAttackId")) abortID = jsonRootObject.getString("abortAttackId");
    			else abortID = "0";
    			if (jsonRootObject.has("abortAttackMode")) abortMode = jsonRootObject.getString("abortAttackMode");
    			else abortMode = "-";
    			if (jsonRootObject.has("abortAttackTarget")) abortName = jsonRootObject.getString("abortAttackTarget");
    			else abortName = "-";
    			if (jsonRootObject.has("abortAttackPenalty")) abortPenalty = jsonRootObject.getString("abortAttackPenalty");
    			else abortPenalty = "-";
    			if (jsonRootObject.has("allianceNewChatMsgs")) ChatNewMsgs = jsonRootObject.getInt("allianceNewChatMsgs");
    			else ChatNewMsgs = 0;
    			if (jsonRootObject.has("SabotagesDone")) UserThisYearSabotages = jsonRootObject.getString("SabotagesDone");
    			else UserThisYearSabotages = "...";
    			if (jsonRootObject.has("SabotagesData1")) sabotageYear1 = jsonRootObject.getString("SabotagesData1");
    			else sabotageYear1 = "-";
    			if (jsonRootObject.has("SabotagesData2")) sabotageYear2 = jsonRootObject.getString("SabotagesData2");
    			else sabotageYear2 = "-";
    			if (jsonRootObject.has("SabotagesData3")) sabotageYear3 = jsonRootObject.getString("SabotagesData3");
    			else sabotageYear3 = "-";
    			if (jsonRootObject.has("SabotagesData4")) sabotageYear4 = jsonRootObject.getString("SabotagesData4");
    			else sabotageYear4 = "-";
    			if (jsonRootObject.has("SabotagesData5")) sabotageYear5 = jsonRootObject.getString("SabotagesData5");
    			else sabotageYear5 = "-";
    			if (jsonRootObject.has("SabotagesData6")) sabotageYear6 = jsonRootObject.getString("SabotagesData6");
    			else sabotageYear6 = "-";
    			if (jsonRootObject.has("SabotagesDoneThisYear")) UserThisYearSabotagesDone = jsonRootObject.getString("SabotagesDoneThisYear");
    			else UserThisYearSabotagesDone = "-";
    			
    			// Without "ts", the previous UserTsec is kept and written back unchanged.
    			if (jsonRootObject.has("ts")) UserTsec = jsonRootObject.getInt("ts");
    			
    			// Converts the remaining seconds to an absolute end time in milliseconds. For
    			// example, 90 seconds at now = 1,000,000 ms gives 1,090,000 ms. A value of 0 means
    			// no abortable attack.
    			if (jsonRootObject.has("abortAttackSec")) {
    				int abortTimeSec = jsonRootObject.getInt("abortAttackSec");
    				abortTimeEnd = System.currentTimeMillis() + (abortTimeSec * 1000);
    			}
    			else abortTimeEnd = (long) 0;
    			
    			SharedPreferences.Editor editor = appPrefs.edit();
    			
    			
    			editor.putString("AppPrefsGold", UserGold);
    	  		editor.putString("AppPrefsSoldiers", UserSoldiers);
    	  		editor.putString("AppPrefsSoldiersSupport", UserSoldiersSupport);
    	  		editor.putString("AppPrefsSoldiersInMission", UserSoldiersInMission);
    	  		editor.putString("AppPrefsSpies", UserSpies);
    	  		editor.putString("AppPrefsSpiesSupport", UserSpiesSupport);
    	  		editor.putString("AppPrefsSpiesInMission", UserSpiesInMission);
    			editor.putString("AppPrefsCavalry", UserCavalry);
    			editor.putString("AppPrefsCavalrySupport", UserCavalrySupport);
    			editor.putString("AppPrefsCavalryInMission", UserCavalryInMission);
    			editor.putString("AppPrefsAllianceId", UserAllianceId);
    			editor.putString("AppPrefsAllianceBlazon", UserAllianceBlazon);
    			editor.putInt("AppPrefsTsec", UserTsec);
    			// The embassy value is updated and stored only when the server sends it. Otherwise
    			// both the field and the stored pref keep their old values.
    			if (jsonRootObject.has("Embssy")) {
    				UserEmbssy = jsonRootObject.getString("Embssy");
    				editor.putString("AppPrefsEmbassy", UserEmbssy);
    			}
    	  		editor.commit();
    	  		
    			// Runs after commit, so the redraw and anything reading appPrefs see the same
    			// values.
    			refreshScreen(true);
    			
    		}
		}
		catch (Exception e) {
			if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..."+e.getMessage());
		}
	}

}
