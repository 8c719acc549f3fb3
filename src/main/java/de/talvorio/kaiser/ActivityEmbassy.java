/*
 * Runs the alliance (embassy) screen for the player's current game world. It loads the stored
 * profile and alliance state from that world's preferences, then polls the server for fresh
 * alliance data every ten minutes and redraws the view from it. The poll runnable and each button
 * build a DownloadTask request. Poll replies go through onResponseListener to receiveUpdate;
 * action replies go through onResponseListener2 to LaunchAllianceReturn or AllianceActionReturn,
 * which mostly re-post the poll 100 ms later so the redraw shows the result. Fields such as
 * UserAllianceRole, UserAllianceName and UserAllianceJoinReqUserId are written by the parsers and
 * read by refreshScreen and the click handlers. onCreate must bind every view before onResume
 * starts the poll, and onPause stops it.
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
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The activity is itself the click listener only for the 48 blazon images, which all share onClick
 * below; every other clickable view gets its own anonymous listener in onCreate.
 */
public class ActivityEmbassy extends Activity implements OnClickListener {

	  /**
	   * Preferences of the selected world. World 1 uses the base file name and every other world
	   * appends its id, so each world keeps its own profile and alliance values.
	   */
	  private SharedPreferences appPrefs;
	  /**
	   * Global preferences shared by all worlds; here they are read only to find the selected
	   * world id.
	   */
	  private SharedPreferences appPrefsWorld;
	  /**
	   * Task of the most recent background poll. onResponseListener and receiveUpdate read its
	   * paramFunction, its result and its check flags, so it must be assigned before it executes.
	   */
	  private DownloadTask PollTask;
	  /**
	   * Task of the most recent user action. Each button creates a new one and overwrites this
	   * field, so onResponseListener2 always reads whichever task was created last.
	   */
	  private DownloadTask EmbassyTask;

	  /**
	   * Stays 0 until onCreate reads the stored world id; every request carries it as
	   * paramWorldId.
	   */
	  private Integer WorldId = 0;
	  
	  // User Data / Settings:
	  private String UserName;
	  /**
	   * Read from preferences with "Prince" as the default; only used to build the displayed name
	   * in onCreate.
	   */
	  private String UserTitular;
	  private String UserSex;
	  private String UserTitle;
	  private String UserID;
	  /**
	   * "0" makes onResume show the founding info popup. Closing the popup through its button or
	   * by cancelling sets "1" and stores it, so the popup appears only until it has been closed
	   * once.
	   */
	  private String LaunchAllianceInfoShowed = "0";
	  private String UserYear;
	  private String UserGold;
	  private String UserAllianceName;
	  /**
	   * Member count from the last poll; it is never stored in preferences, so before the first
	   * poll reply the screen shows this default of "1".
	   */
	  private String UserAllianceMembers = "1";
	  /**
	   * Role string that drives the screen and the meaning of button 1: "member", "founder",
	   * "invited" and "requested" each have a branch in refreshScreen and in the button 1 handler;
	   * any other value hides button 1.
	   */
	  private String UserAllianceRole;
	  private String UserAllianceFounder = "-";
	  private String UserAllianceJoinReqName = "-";
	  /**
	   * "0" means no pending join request; refreshScreen shows the join request panel to a founder
	   * only when this differs from "0".
	   */
	  private String UserAllianceJoinReqId = "0";
	  /**
	   * Id of the player who asked to join; the accept and reject buttons send it as
	   * paramToUserId.
	   */
	  private String UserAllianceJoinReqUserId = "0";
	  private String UserAllianceJoinReqPop = "0";
	  private String UserAllianceBlazon;
	  /**
	   * "-" while the last poll carried no attacks and "1" once it did; refreshScreen shows the
	   * attacks panel to members and founders only for "1".
	   */
	  private String UserAllianceAttacks = "-";
	  /**
	   * Message of the day from the last poll. An empty string keeps the read-only message hidden
	   * for members, while founders always get the edit field.
	   */
	  private String UserAllianceMotd = "";
	  /**
	   * true uses the bundled Ballantines fonts, false uses the system serif font with explicit
	   * text sizes.
	   */
	  private Boolean UserFontEnabled = true;
	  /**
	   * Mirrors the spy report checkbox; both the checkbox listener and receiveUpdate keep this
	   * field, the checkbox and the stored preference in step.
	   */
	  private Boolean UserSpyReports2Ally = false;
	  
	  /**
	   * "0" means no blazon picked yet and founding is refused; onClick sets it to "1" through
	   * "48" to match the tapped image.
	   */
	  private String SelectedBlazon = "0";
	  private TextView tVName;
	  private TextView tVResort;
	  private TextView tVAllianceFoundHead;
	  private TextView tVChooseAllianceName;
	  private TextView tVChooseBlazon;
	  private TextView tVFoundAllianceButton;
	  private TextView tVAllianceInfoHead;
	  private TextView tVAllianceNameInfo;
	  private TextView tVAllianceMembersInfo;
	  private TextView tVAllianceMembersState;
	  private TextView tVAllianceButton1;
	  private TextView tVAllianceButton2;
	  private TextView tVAllianceJoinReqName;
	  private TextView tVAllianceJoinReqCitizens;
	  private TextView tVAllianceJoinReqHead;
	  private TextView tVAllianceJoinReqConfBtn;
	  private TextView tVAllianceJoinReqRejBtn;
	  private TextView tVAttacksHead;
	  private TextView tVMsgOfTheDay;
	  private TextView tVAllianceFounderInfo;
	  private EditText eTAllianceName;
	  private EditText eTMsgOfTheDay;
	  private LinearLayout lLFoundAlliance;
	  private LinearLayout LinLayLaunchAlliance;
	  private LinearLayout LinLayAllianceInfo;
	  private LinearLayout LinLayAllianceButton1;
	  private LinearLayout LinLayAllianceButton2;
	  private LinearLayout LinLayTop;
	  private LinearLayout LinLayJoinRequest;
	  private LinearLayout LinLayReqJoinBtnRejct;
	  private LinearLayout LinLayReqJoinBtnAcc;
	  private LinearLayout LinLayAttacks;
	  private LinearLayout LinLayMsgOfTheDaySaveBtn;
	  private LinearLayout LinLayMsgOfTheDay;
	  private CheckBox cbSpy2Ally;
	  private TextView tVSpy2Ally;
	  private ListView lvIncAttacks;
	  
	  /**
	   * Static, so these lists are shared by every instance of the activity. receiveUpdate empties
	   * and refills both on each poll that carries attacks; AllAttacks holds the raw record
	   * strings and AllAttacksIds the numeric first field of each record, in the same order.
	   */
	  static ArrayList<String> AllAttacks = new ArrayList<String>();
	  static ArrayList<Integer> AllAttacksIds = new ArrayList<Integer>();
	  
	  private ImageView iVAllianceOpenInfo;
	  private ImageView iVAllianceLogo;
	  private ImageView iVAlliancePrice;
	  private ImageView iVBlazon1;
	  private ImageView iVBlazon2;
	  private ImageView iVBlazon3;
	  private ImageView iVBlazon4;
	  private ImageView iVBlazon5;
	  private ImageView iVBlazon6;
	  private ImageView iVBlazon7;
	  private ImageView iVBlazon8;
	  private ImageView iVBlazon9;
	  private ImageView iVBlazon10;
	  private ImageView iVBlazon11;
	  private ImageView iVBlazon12;
	  private ImageView iVBlazon13;
	  private ImageView iVBlazon14;
	  private ImageView iVBlazon15;
	  private ImageView iVBlazon16;
	  private ImageView iVBlazon17;
	  private ImageView iVBlazon18;
	  private ImageView iVBlazon19;
	  private ImageView iVBlazon20;
	  private ImageView iVBlazon21;
	  private ImageView iVBlazon22;
	  private ImageView iVBlazon23;
	  private ImageView iVBlazon24;
	  private ImageView iVBlazon25;
	  private ImageView iVBlazon26;
	  private ImageView iVBlazon27;
	  private ImageView iVBlazon28;
	  private ImageView iVBlazon29;
	  private ImageView iVBlazon30;
	  private ImageView iVBlazon31;
	  private ImageView iVBlazon32;
	  private ImageView iVBlazon33;
	  private ImageView iVBlazon34;
	  private ImageView iVBlazon35;
	  private ImageView iVBlazon36;
	  private ImageView iVBlazon37;
	  private ImageView iVBlazon38;
	  private ImageView iVBlazon39;
	  private ImageView iVBlazon40;
	  private ImageView iVBlazon41;
	  private ImageView iVBlazon42;
	  private ImageView iVBlazon43;
	  private ImageView iVBlazon44;
	  private ImageView iVBlazon45;
	  private ImageView iVBlazon46;
	  private ImageView iVBlazon47;
	  private ImageView iVBlazon48;

	  /**
	   * Number of four-blazon rows that still have at least one visible blazon, counted in
	   * receiveUpdate only while the player has no alliance. A value of 0 hides the founding form
	   * and the price image.
	   */
	  private Integer availableAlliances = 0;
	  /**
	   * Created on the main thread, so the poll runnable posted here runs on the UI thread and may
	   * touch views directly.
	   */
	  private Handler mHandler = new Handler();
	  /**
	   * Delay between polls in milliseconds: 600000 ms is 10 minutes.
	   */
	  private static final int REFRESH_INTERVAL = 600000;

	  /**
	   * Binds every view, loads stored state and wires all listeners; it does not start polling,
	   * which onResume does.
	   */
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // requestWindowFeature has to run before setContentView, otherwise Android throws when the
	    // content is set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_embassy);
	    // fill the screen
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    // no rotation
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		appPrefsWorld = getSharedPreferences("ArtTraderGlobal", MODE_PRIVATE);
		// A missing key yields 0, which takes the else branch below and appends "0" to the
		// preference file name.
		WorldId = appPrefsWorld.getInt("AppPrefsWorldId", 0);
		if (WorldId == 1) {
			appPrefs = getSharedPreferences("ArtTraderPrefs", MODE_PRIVATE);
		} else {
			appPrefs = getSharedPreferences("ArtTraderPrefs" + WorldId, MODE_PRIVATE);
		}
	    // Defaults for a first launch: an alliance name of "-" means no alliance, and
	    // refreshScreen then shows the founding form.
	    UserName = appPrefs.getString("AppPrefsUser", ""); 
	    UserSex = appPrefs.getString("AppPrefsSex", ""); 
	    UserTitle = appPrefs.getString("AppPrefsTitle", ""); 
	    UserID = appPrefs.getString("AppPrefsID", ""); 
	    UserTitular = appPrefs.getString("AppPrefsTitular", "Prince");
	    LaunchAllianceInfoShowed = appPrefs.getString("AppPrefsLaunchAllianceInfoShowed", "0");
	    UserYear = appPrefs.getString("AppPrefsYear", "5");
	    UserGold = appPrefs.getString("AppPrefsGold", "0"); 
	    UserAllianceName = appPrefs.getString("AppPrefsAllianceName", "-");
	    UserAllianceBlazon = appPrefs.getString("AppPrefsAllianceBlazon", "0");
	    UserAllianceRole = appPrefs.getString("AppPrefsAllianceRole", "-");
	    UserAllianceFounder = appPrefs.getString("AppPrefsAllianceFounder", "-");
	    UserFontEnabled = appPrefs.getBoolean("AppPrefsFontEnabled", true);
	    UserSpyReports2Ally = appPrefs.getBoolean("AppPrefsSpyReports2Ally", false);
	    // Both typefaces are loaded from the assets folder once here and reused for every header
	    // and label below.
	    Typeface Ballantines = Typeface.createFromAsset(getAssets(), "fonts/ballantines-big.ttf");
	    Typeface BallantinesSmall = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
	    tVName = (TextView) findViewById(R.id.tVName);
	    tVName.setTypeface(Ballantines);
	    tVResort = (TextView) findViewById(R.id.tVResort);
	    tVResort.setTypeface(BallantinesSmall);
	    tVAllianceFoundHead = (TextView) findViewById(R.id.tVAllianceFoundHead);
	    tVAllianceFoundHead.setTypeface(BallantinesSmall);
	    tVChooseAllianceName = (TextView) findViewById(R.id.tVChooseAllianceName);
	    tVChooseAllianceName.setTypeface(BallantinesSmall);
	    // The header name is built by ActivityMain.getName from sex, title, name and titular.
	    tVName.setText(ActivityMain.getName(UserSex, UserTitle, UserName, true, UserTitular));
	    tVChooseBlazon = (TextView) findViewById(R.id.tVChooseBlazon);
	    tVChooseBlazon.setTypeface(BallantinesSmall);
	    tVFoundAllianceButton = (TextView) findViewById(R.id.tVFoundAllianceButton);
	    tVFoundAllianceButton.setTypeface(BallantinesSmall);
	    tVAllianceInfoHead = (TextView) findViewById(R.id.tVAllianceInfoHead);
	    tVAllianceInfoHead.setTypeface(BallantinesSmall);
	    tVAllianceNameInfo = (TextView) findViewById(R.id.tVAllianceNameInfo);
	    tVAllianceMembersInfo = (TextView) findViewById(R.id.tVAllianceMembersInfo);
	    tVAllianceMembersState = (TextView) findViewById(R.id.tVAllianceMembersState);
	    tVAllianceButton1 = (TextView) findViewById(R.id.tVAllianceButton1);
	    tVAllianceButton1.setTypeface(BallantinesSmall);
	    tVAllianceButton2 = (TextView) findViewById(R.id.tVAllianceButton2);
	    tVAllianceButton2.setTypeface(BallantinesSmall);
	    tVAllianceFounderInfo = (TextView) findViewById(R.id.tVAllianceFounderInfo);
	    tVAllianceJoinReqName = (TextView) findViewById(R.id.tVAllianceJoinReqName);
	    tVAllianceJoinReqCitizens = (TextView) findViewById(R.id.tVAllianceJoinReqCitizens);
	    tVAllianceJoinReqHead = (TextView) findViewById(R.id.tVAllianceJoinReqHead);
	    tVAllianceJoinReqHead.setTypeface(BallantinesSmall);
	    tVAllianceJoinReqConfBtn = (TextView) findViewById(R.id.tVAllianceJoinReqConfBtn);
	    tVAllianceJoinReqConfBtn.setTypeface(BallantinesSmall);
	    tVAllianceJoinReqRejBtn = (TextView) findViewById(R.id.tVAllianceJoinReqRejBtn);
	    tVAllianceJoinReqRejBtn.setTypeface(BallantinesSmall);
	    tVAttacksHead = (TextView) findViewById(R.id.tVAttacksHead);
	    tVAttacksHead.setTypeface(BallantinesSmall);
	    tVMsgOfTheDay = (TextView) findViewById(R.id.tVMsgOfTheDay);
	    tVSpy2Ally = (TextView) findViewById(R.id.tVSpy2Ally);
	    tVSpy2Ally.setTypeface(BallantinesSmall);
	    cbSpy2Ally = (CheckBox) findViewById(R.id.cbSpy2Ally);
	    // The stored state is applied before the listener is attached on the next statement, so
	    // setting it here sends no request.
	    if (this.UserSpyReports2Ally) {
	    	cbSpy2Ally.setChecked(true);
	    } else {
	    	cbSpy2Ally.setChecked(false);
	    }
	    // Fires on every change, including a call to setChecked from receiveUpdate when the
	    // server's value differs. It stores the new flag first and then sends ALLIANCEOPTIONSPY
	    // with "1" or "0", so the preference changes even when there is no network and the request
	    // is skipped.
	    cbSpy2Ally.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
	        	// A fresh task is needed for each request; it replaces EmbassyTask, so
	        	// onResponseListener2 dispatches on this request's function.
	        	EmbassyTask = new DownloadTask(ActivityEmbassy.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
	          	EmbassyTask.paramWorldId = WorldId;
	        	if(isChecked) {
	        		UserSpyReports2Ally = true;
	        		EmbassyTask.paramText = "1";
	        	} else {
	        		UserSpyReports2Ally = false;
	        		EmbassyTask.paramText = "0";
	        	}
	    	    Editor editor = appPrefs.edit();
	    	    editor.putBoolean("AppPrefsSpyReports2Ally", UserSpyReports2Ally);
	    	    editor.commit();
	    		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    		if (!ActivityMain.isNetworkAvailable(cm)) {
	    			Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
	    			return;
	    		} else {
	    	        EmbassyTask.paramFunction = "ALLIANCEOPTIONSPY";
	    	        // Every request of this screen sends the same version string, which the
	    	        // server's version check compares; each call site sets it separately.
	    	        EmbassyTask.paramVersion = "0.761";
	    	        EmbassyTask.paramID = UserID;
	    	        EmbassyTask.showWaitDialog = true;
		    		try {
		    			// Request target assembled from the protocol, server and path held in
		    			// ActivityMain.
		    			EmbassyTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl);
		    		} catch (Exception e) {
			    		if (ActivityMain.DebugMode) Log.v("ERROR","Exception: "+e.getMessage());
		    		}
	    		}
	        }
	    });
	    lvIncAttacks = (ListView) findViewById(R.id.lvIncAttacks);
	    // The attack list sits inside a scrolling parent. On finger down it asks the parent not to
	    // intercept, so vertical drags scroll the list instead of the page, and on finger up it
	    // allows interception again. The event is then passed to the list itself and reported as
	    // consumed.
	    lvIncAttacks.setOnTouchListener(new OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            	// Disallow the parent to intercept touch events.
	                v.getParent().requestDisallowInterceptTouchEvent(true);
	                break;
	            case MotionEvent.ACTION_UP:
	            	// Allow the parent to intercept touch events.
	                v.getParent().requestDisallowInterceptTouchEvent(false);
	                break;
	            }
	            // Handle ListView touch events.
	            v.onTouchEvent(event);
	            return true;
	        }
	    });
	    TextView tVMsgOfTheDayHead = (TextView) findViewById(R.id.tVMsgOfTheDayHead);
	    tVMsgOfTheDayHead.setTypeface(BallantinesSmall);
	    TextView tVMsgOfTheDaySaveBtn = (TextView) findViewById(R.id.tVMsgOfTheDaySaveBtn);
	    tVMsgOfTheDaySaveBtn.setTypeface(BallantinesSmall);
	    
	    // Bundled fonts keep their layout sizes; the serif branch sets sizes explicitly because
	    // the system font renders differently.
	    if (UserFontEnabled) {
		    tVAllianceNameInfo.setTypeface(BallantinesSmall);
		    tVAllianceFounderInfo.setTypeface(Ballantines);
		    tVAllianceMembersInfo.setTypeface(Ballantines);
		    tVAllianceMembersState.setTypeface(Ballantines);
		    tVMsgOfTheDay.setTypeface(Ballantines);
		    // A line spacing multiplier of 0.8 tightens the message of the day under the
		    // decorative font.
		    tVMsgOfTheDay.setLineSpacing(0, (float) 0.8);
		    tVAllianceJoinReqName.setTypeface(Ballantines);
		    tVAllianceJoinReqCitizens.setTypeface(Ballantines);
		    
	    } else {
	  	  Typeface serif = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
	  	  Typeface serifbold = Typeface.create(Typeface.SERIF, Typeface.BOLD);
		    tVAllianceNameInfo.setTypeface(serifbold);
		    tVAllianceNameInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		    tVAllianceFounderInfo.setTypeface(serif);
		    tVAllianceFounderInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		    tVAllianceMembersInfo.setTypeface(serif);
		    tVAllianceMembersInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		    tVAllianceMembersState.setTypeface(serif);
		    tVAllianceMembersState.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		    tVMsgOfTheDay.setTypeface(serifbold);
		    tVMsgOfTheDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		    tVAllianceJoinReqName.setTypeface(serif);
		    tVAllianceJoinReqName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		    tVAllianceJoinReqCitizens.setTypeface(serif);
		    tVAllianceJoinReqCitizens.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		    tVSpy2Ally.setTypeface(serif);
		    tVSpy2Ally.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
	    }
	    
	    iVAllianceOpenInfo = (ImageView) findViewById(R.id.iVAllianceOpenInfo);
	    iVAllianceLogo = (ImageView) findViewById(R.id.iVAllianceLogo);
	    iVAlliancePrice = (ImageView) findViewById(R.id.iVAlliancePrice);
	    iVBlazon1 = (ImageView) findViewById(R.id.iVBlazon1);
	    iVBlazon2 = (ImageView) findViewById(R.id.iVBlazon2);
	    iVBlazon3 = (ImageView) findViewById(R.id.iVBlazon3);
	    iVBlazon4 = (ImageView) findViewById(R.id.iVBlazon4);
	    iVBlazon5 = (ImageView) findViewById(R.id.iVBlazon5);
	    iVBlazon6 = (ImageView) findViewById(R.id.iVBlazon6);
	    iVBlazon7 = (ImageView) findViewById(R.id.iVBlazon7);
	    iVBlazon8 = (ImageView) findViewById(R.id.iVBlazon8);
	    iVBlazon9 = (ImageView) findViewById(R.id.iVBlazon9);
	    iVBlazon10 = (ImageView) findViewById(R.id.iVBlazon10);
	    iVBlazon11 = (ImageView) findViewById(R.id.iVBlazon11);
	    iVBlazon12 = (ImageView) findViewById(R.id.iVBlazon12);
	    iVBlazon13 = (ImageView) findViewById(R.id.iVBlazon13);
	    iVBlazon14 = (ImageView) findViewById(R.id.iVBlazon14);
	    iVBlazon15 = (ImageView) findViewById(R.id.iVBlazon15);
	    iVBlazon16 = (ImageView) findViewById(R.id.iVBlazon16);
	    iVBlazon17 = (ImageView) findViewById(R.id.iVBlazon17);
	    iVBlazon18 = (ImageView) findViewById(R.id.iVBlazon18);
	    iVBlazon19 = (ImageView) findViewById(R.id.iVBlazon19);
	    iVBlazon20 = (ImageView) findViewById(R.id.iVBlazon20);
	    iVBlazon21 = (ImageView) findViewById(R.id.iVBlazon21);
	    iVBlazon22 = (ImageView) findViewById(R.id.iVBlazon22);
	    iVBlazon23 = (ImageView) findViewById(R.id.iVBlazon23);
	    iVBlazon24 = (ImageView) findViewById(R.id.iVBlazon24);
	    iVBlazon25 = (ImageView) findViewById(R.id.iVBlazon25);
	    iVBlazon26 = (ImageView) findViewById(R.id.iVBlazon26);
	    iVBlazon27 = (ImageView) findViewById(R.id.iVBlazon27);
	    iVBlazon28 = (ImageView) findViewById(R.id.iVBlazon28);
	    iVBlazon29 = (ImageView) findViewById(R.id.iVBlazon29);
	    iVBlazon30 = (ImageView) findViewById(R.id.iVBlazon30);
	    iVBlazon31 = (ImageView) findViewById(R.id.iVBlazon31);
	    iVBlazon32 = (ImageView) findViewById(R.id.iVBlazon32);
	    iVBlazon33 = (ImageView) findViewById(R.id.iVBlazon33);
	    iVBlazon34 = (ImageView) findViewById(R.id.iVBlazon34);
	    iVBlazon35 = (ImageView) findViewById(R.id.iVBlazon35);
	    iVBlazon36 = (ImageView) findViewById(R.id.iVBlazon36);
	    iVBlazon37 = (ImageView) findViewById(R.id.iVBlazon37);
	    iVBlazon38 = (ImageView) findViewById(R.id.iVBlazon38);
	    iVBlazon39 = (ImageView) findViewById(R.id.iVBlazon39);
	    iVBlazon40 = (ImageView) findViewById(R.id.iVBlazon40);
	    iVBlazon41 = (ImageView) findViewById(R.id.iVBlazon41);
	    iVBlazon42 = (ImageView) findViewById(R.id.iVBlazon42);
	    iVBlazon43 = (ImageView) findViewById(R.id.iVBlazon43);
	    iVBlazon44 = (ImageView) findViewById(R.id.iVBlazon44);
	    iVBlazon45 = (ImageView) findViewById(R.id.iVBlazon45);
	    iVBlazon46 = (ImageView) findViewById(R.id.iVBlazon46);
	    iVBlazon47 = (ImageView) findViewById(R.id.iVBlazon47);
	    iVBlazon48 = (ImageView) findViewById(R.id.iVBlazon48);

	    eTAllianceName = (EditText) findViewById(R.id.eTAllianceName);
	    eTMsgOfTheDay = (EditText) findViewById(R.id.eTMsgOfTheDay);

	    lLFoundAlliance = (LinearLayout) findViewById(R.id.lLFoundAlliance);
	    LinLayLaunchAlliance = (LinearLayout) findViewById(R.id.LinLayLaunchAlliance);
	    LinLayAllianceInfo = (LinearLayout) findViewById(R.id.LinLayAllianceInfo);
	    LinLayAllianceButton1 = (LinearLayout) findViewById(R.id.LinLayAllianceButton1);
	    LinLayAllianceButton2 = (LinearLayout) findViewById(R.id.LinLayAllianceButton2);
	    LinLayTop = (LinearLayout) findViewById(R.id.LinLayTop);
	    LinLayJoinRequest = (LinearLayout) findViewById(R.id.LinLayJoinRequest);
	    LinLayReqJoinBtnRejct = (LinearLayout) findViewById(R.id.LinLayReqJoinBtnRejct);
	    LinLayReqJoinBtnAcc = (LinearLayout) findViewById(R.id.LinLayReqJoinBtnAcc);
	    LinLayAttacks = (LinearLayout) findViewById(R.id.LinLayAttacks);
	    LinLayMsgOfTheDaySaveBtn = (LinearLayout) findViewById(R.id.LinLayMsgOfTheDaySaveBtn);
	    LinLayMsgOfTheDay = (LinearLayout) findViewById(R.id.LinLayMsgOfTheDay);

	    // All 48 blazon images share the activity's onClick, which tells them apart by view id.
	    iVBlazon1.setOnClickListener(this);
	    iVBlazon2.setOnClickListener(this);
	    iVBlazon3.setOnClickListener(this);
	    iVBlazon4.setOnClickListener(this);
	    iVBlazon5.setOnClickListener(this);
	    iVBlazon6.setOnClickListener(this);
	    iVBlazon7.setOnClickListener(this);
	    iVBlazon8.setOnClickListener(this);
	    iVBlazon9.setOnClickListener(this);
	    iVBlazon10.setOnClickListener(this);
	    iVBlazon11.setOnClickListener(this);
	    iVBlazon12.setOnClickListener(this);
	    iVBlazon13.setOnClickListener(this);
	    iVBlazon14.setOnClickListener(this);
	    iVBlazon15.setOnClickListener(this);
	    iVBlazon16.setOnClickListener(this);
	    iVBlazon17.setOnClickListener(this);
	    iVBlazon18.setOnClickListener(this);
	    iVBlazon19.setOnClickListener(this);
	    iVBlazon20.setOnClickListener(this);
	    iVBlazon21.setOnClickListener(this);
	    iVBlazon22.setOnClickListener(this);
	    iVBlazon23.setOnClickListener(this);
	    iVBlazon24.setOnClickListener(this);
	    iVBlazon25.setOnClickListener(this);
	    iVBlazon26.setOnClickListener(this);
	    iVBlazon27.setOnClickListener(this);
	    iVBlazon28.setOnClickListener(this);
	    iVBlazon29.setOnClickListener(this);
	    iVBlazon30.setOnClickListener(this);
	    iVBlazon31.setOnClickListener(this);
	    iVBlazon32.setOnClickListener(this);
	    iVBlazon33.setOnClickListener(this);
	    iVBlazon34.setOnClickListener(this);
	    iVBlazon35.setOnClickListener(this);
	    iVBlazon36.setOnClickListener(this);
	    iVBlazon37.setOnClickListener(this);
	    iVBlazon38.setOnClickListener(this);
	    iVBlazon39.setOnClickListener(this);
	    iVBlazon40.setOnClickListener(this);
	    iVBlazon41.setOnClickListener(this);
	    iVBlazon42.setOnClickListener(this);
	    iVBlazon43.setOnClickListener(this);
	    iVBlazon44.setOnClickListener(this);
	    iVBlazon45.setOnClickListener(this);
	    iVBlazon46.setOnClickListener(this);
	    iVBlazon47.setOnClickListener(this);
	    iVBlazon48.setOnClickListener(this);
	    
	    // While the founding form is visible, the flag is reset and onResume is called to show the
	    // popup again. onResume also restarts the poll in 100 ms and redraws the screen.
	    // Otherwise the same popup is shown directly, and closing it does not change the stored
	    // flag.
	    iVAllianceOpenInfo.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v) {
	    		if (LinLayLaunchAlliance.getVisibility() == View.VISIBLE) {
	    			// Let onResume show the info popup again
	    			LaunchAllianceInfoShowed = "0";
	    			onResume();
	    		} else {
		    		final Dialog myDialog;
		    		myDialog = new Dialog(ActivityEmbassy.this);
		    		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    		myDialog.setContentView(R.layout.popup_launch_alliance);
		    		myDialog.setCancelable(true);
		    	    // The popup text gets the same font treatment as the one built in onResume.
		    	    TextView tVpopGrainInfo = (TextView) myDialog.findViewById(R.id.tVpopGrainInfo);
		    	    if (UserFontEnabled) {
			    	    tVpopGrainInfo.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf"));
		    	    } else {
		    	    	Typeface serif = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
		    	    	tVpopGrainInfo.setTypeface(serif);
		    	    	tVpopGrainInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		    	    	tVpopGrainInfo.setLineSpacing(0, 1.2f);
		    	    }
		    	    myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

		                     @Override
		                     public void onCancel(DialogInterface dialog) {
		                             myDialog.dismiss();
		                     }
		             });
		    		myDialog.show();
	    		}
	    	}
	    });
	    
	    // Disables itself first so that a second tap or a blazon change (onClick checks this flag)
	    // cannot happen while a founding request is pending. Each local validation failure
	    // re-enables it, and a server error re-enables it when its dialog's OK is pressed in
	    // LaunchAllianceReturn.
	    lLFoundAlliance.setOnClickListener(new OnClickListener() {				      
	        public void onClick(View v) {

	    		lLFoundAlliance.setClickable(false);
	        	
	    		// Empty or whitespace-only names are rejected before anything is sent.
	    		if (eTAllianceName.getText().equals("") || eTAllianceName.getText().toString().trim().length() == 0) {
		    		Toast.makeText(getApplicationContext(), getString(R.string.registerToastNewUserErrorName1), Toast.LENGTH_SHORT).show();
		    		lLFoundAlliance.setClickable(true);
		    		return;
	    		}
	    		// Length is measured after trimming: "  ab " trims to "ab", length 2, and is
	    		// rejected. Further rules such as the maximum length are checked only by the
	    		// server and come back as LaunchAllianceError codes.
	    		if (eTAllianceName.getText().toString().trim().length() < 3) {
		    		Toast.makeText(getApplicationContext(), getString(R.string.registerToastNewUserErrorName2), Toast.LENGTH_SHORT).show();
		    		lLFoundAlliance.setClickable(true);
		    		return;
	    		}
	    		// A blazon must have been tapped, which moves SelectedBlazon away from "0".
	    		if (SelectedBlazon.equals("0")) {
		    		Toast.makeText(getApplicationContext(), getString(R.string.foundAllianceSelectBlazonError), Toast.LENGTH_SHORT).show();
		    		lLFoundAlliance.setClickable(true);
		    		return;  						
	    		}
			    // Laden:
	        	EmbassyTask = new DownloadTask(ActivityEmbassy.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
	          	EmbassyTask.paramWorldId = WorldId;
	    	    EmbassyTask.paramEmbassyBlazon = SelectedBlazon;
	    	    // The trimmed name is sent, matching what the length check measured.
	    	    EmbassyTask.paramEmbassyName = eTAllianceName.getText().toString().trim();
	    		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    		if (!ActivityMain.isNetworkAvailable(cm)) {
	    			Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
	    			return;
	    		} else {
	    	        EmbassyTask.paramFunction = "LAUNCHALLIANCE";
	    	        EmbassyTask.paramVersion = "0.761";
	    	        EmbassyTask.paramID = UserID;
	    	        EmbassyTask.showWaitDialog = true;
		    		try {
		    			EmbassyTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl);
		    		} catch (Exception e) {
			    		if (ActivityMain.DebugMode) Log.v("ERROR","Exception: "+e.getMessage());
		    		}
	    		}
	        }
	    });
	    
	    // Button 1 changes meaning with the role. Members and founders get a confirmation dialog,
	    // and founders see an extra warning in front of the usual text. "invited" accepts the
	    // invitation and "requested" withdraws the join request, both without confirming. Any
	    // other role returns without a request.
	    LinLayAllianceButton1.setOnClickListener(new OnClickListener() {				      
	        public void onClick(View v) {
	      	  	EmbassyTask = new DownloadTask(ActivityEmbassy.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
	    	  	EmbassyTask.paramWorldId = WorldId;
	    	  	EmbassyTask.paramVersion = "0.761";
	    	  	EmbassyTask.paramID = UserID;
	    	  	EmbassyTask.showWaitDialog = true;
	    	  	// "-" marks "nothing to send yet". For members and founders it stays "-" at the
	    	  	// check further down, so their leave request is sent only from the dialog's Yes
	    	  	// button.
	    	  	EmbassyTask.paramFunction = "-";
	    	  	String confirmMsg = getString(R.string.AllianceLeaveConfirm);
	    	  	boolean tmpflag = false;
	    	  	if (UserAllianceRole.equals("founder")) {
	    	  		confirmMsg = getString(R.string.AllianceFounderLeaveConfirm) + confirmMsg;
	    	  		tmpflag = true;
	    	  	}
	    	  	if (UserAllianceRole.equals("member") || tmpflag) {
					new AlertDialog.Builder(ActivityEmbassy.this)
					.setMessage(confirmMsg)
					.setPositiveButton(getString(R.string.DialogYesBtn), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Set only when Yes is pressed, so onResponseListener2 routes the
							// reply to AllianceActionReturn.
							EmbassyTask.paramFunction = "ALLIANCELEAVE";
			    		    try {
				    		  	EmbassyTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl);
				    	    } catch (Exception e) {
				    	    	if (ActivityMain.DebugMode) Log.v("ERROR","Exception: "+e.getMessage());
				    	    }
			    		    // The title wrapped in dots marks a pending request; refreshScreen
			    		    // writes the plain name back after the next poll reply.
			    		    tVResort.setText("." + getString(R.string.EmbassyName) + ".");
						}
					})
					.setNegativeButton(getString(R.string.DialogNoBtn), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					})
					.show();
	    	  	} else if (UserAllianceRole.equals("invited")) {
	    	  		EmbassyTask.paramFunction = "ALLIANCEACCEPTREQ";
	    	  	} else if (UserAllianceRole.equals("requested")) {
	    	  		EmbassyTask.paramFunction = "ALLIANCEABBORTREQ";
	    	  	} else {
	    	  		return;
	    	  	}
	    	  	// Sends right away only for the invited and requested branches; the member and
	    	  	// founder path already returned control to the dialog with the function still "-".
	    	  	if (!EmbassyTask.paramFunction.equals("-")) {
	    		    try {
	    		  		EmbassyTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl);
	    	    	} catch (Exception e) {
	    	    		if (ActivityMain.DebugMode) Log.v("ERROR","Exception: "+e.getMessage());
	    	    	}
	    		    tVResort.setText("." + getString(R.string.EmbassyName) + ".");
	    	  	}
	        }
	    });
	    
	    // refreshScreen shows button 2 only for the "invited" role, where it declines the
	    // invitation with ALLIANCEADECLINEREQ.
	    LinLayAllianceButton2.setOnClickListener(new OnClickListener() {				      
	        public void onClick(View v) {
	      	  	EmbassyTask = new DownloadTask(ActivityEmbassy.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
	    	  	EmbassyTask.paramWorldId = WorldId;
	    	  	EmbassyTask.paramVersion = "0.761";
	    	  	EmbassyTask.paramID = UserID;
	    	  	EmbassyTask.showWaitDialog = true;
	    	  	if (UserAllianceRole.equals("invited")) {
	    	  		EmbassyTask.paramFunction = "ALLIANCEADECLINEREQ";
	    	  	}
    		    try {
    		  		EmbassyTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl);
    	    	} catch (Exception e) {
    	    		if (ActivityMain.DebugMode) Log.v("ERROR","Exception: "+e.getMessage());
    	    	}
    		    tVResort.setText("." + getString(R.string.EmbassyName) + ".");
	        }
	    });
	    
	    // Lets a founder accept the pending join request. The player id comes from the last poll,
	    // so it always refers to the request currently shown.
	    LinLayReqJoinBtnAcc.setOnClickListener(new OnClickListener() {				      
	        public void onClick(View v) {
	      	  	EmbassyTask = new DownloadTask(ActivityEmbassy.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
	    	  	EmbassyTask.paramWorldId = WorldId;
	    	  	EmbassyTask.paramVersion = "0.761";
	    	  	EmbassyTask.paramID = UserID;
	    	  	EmbassyTask.paramToUserId = UserAllianceJoinReqUserId;
	    	  	EmbassyTask.showWaitDialog = true;
	    	  	EmbassyTask.paramFunction = "ALLIANCEJOINACCEPT";
    		    try {
    		  		EmbassyTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl);
    	    	} catch (Exception e) {
    	    		if (ActivityMain.DebugMode) Log.v("ERROR","Exception: "+e.getMessage());
    	    	}
    		    tVResort.setText("." + getString(R.string.EmbassyName) + ".");
	        }
	    });
	    
	    // Rejects the pending join request for the same player id that the accept button would
	    // send.
	    LinLayReqJoinBtnRejct.setOnClickListener(new OnClickListener() {				      
	        public void onClick(View v) {
	      	  	EmbassyTask = new DownloadTask(ActivityEmbassy.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
	    	  	EmbassyTask.paramWorldId = WorldId;
	    	  	EmbassyTask.paramVersion = "0.761";
	    	  	EmbassyTask.paramID = UserID;
	    	  	EmbassyTask.paramToUserId = UserAllianceJoinReqUserId;
	    	  	EmbassyTask.showWaitDialog = true;
	    	  	EmbassyTask.paramFunction = "ALLIANCEJOINREJECT";
    		    try {
    		  		EmbassyTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl);
    	    	} catch (Exception e) {
    	    		if (ActivityMain.DebugMode) Log.v("ERROR","Exception: "+e.getMessage());
    	    	}
    		    tVResort.setText("." + getString(R.string.EmbassyName) + ".");
	        }
	    });
	    
	    // Sends the edit field's text untrimmed as the new message of the day; onResponseListener2
	    // shows a saved toast on success.
	    LinLayMsgOfTheDaySaveBtn.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
				ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				if (!ActivityMain.isNetworkAvailable(cm)) {
					Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
					finish();
				}
				EmbassyTask = new DownloadTask(ActivityEmbassy.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
			  	EmbassyTask.paramWorldId = WorldId;
				EmbassyTask.paramFunction = "SENDALLIANCEMSGOFTHEDAY";
				EmbassyTask.paramVersion = "0.761";
				EmbassyTask.paramID = UserID;
				EmbassyTask.paramText = eTMsgOfTheDay.getText().toString();
				EmbassyTask.showWaitDialog = true;
			    try {
			  		EmbassyTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl);
		    	} catch (Exception e) {
		    		if (ActivityMain.DebugMode) Log.v("ERROR","Exception: "+e.getMessage());
		    	}
	        }
	    });
	}

	/**
	 * Handles taps on the 48 blazons. While a founding request is pending, shown by
	 * lLFoundAlliance being unclickable, taps are ignored so the sent choice cannot change.
	 * Otherwise every highlight is cleared, the tapped image gets the brown2 background and its
	 * number is stored: tapping iVBlazon12 sets SelectedBlazon to "12".
	 */
	@Override
	public void onClick(View v) {
		if (lLFoundAlliance.isClickable() == false) {
			return;
		}
		// Clearing all 48 backgrounds before highlighting leaves exactly one blazon marked after a
		// matching tap.
		iVBlazon1.setBackgroundResource(0);
		iVBlazon2.setBackgroundResource(0);
		iVBlazon3.setBackgroundResource(0);
		iVBlazon4.setBackgroundResource(0);
		iVBlazon5.setBackgroundResource(0);
		iVBlazon6.setBackgroundResource(0);
		iVBlazon7.setBackgroundResource(0);
		iVBlazon8.setBackgroundResource(0);
		iVBlazon9.setBackgroundResource(0);
		iVBlazon10.setBackgroundResource(0);
		iVBlazon11.setBackgroundResource(0);
		iVBlazon12.setBackgroundResource(0);
		iVBlazon13.setBackgroundResource(0);
		iVBlazon14.setBackgroundResource(0);
		iVBlazon15.setBackgroundResource(0);
		iVBlazon16.setBackgroundResource(0);
		iVBlazon17.setBackgroundResource(0);
		iVBlazon18.setBackgroundResource(0);
		iVBlazon19.setBackgroundResource(0);
		iVBlazon20.setBackgroundResource(0);
		iVBlazon21.setBackgroundResource(0);
		iVBlazon22.setBackgroundResource(0);
		iVBlazon23.setBackgroundResource(0);
		iVBlazon24.setBackgroundResource(0);
		iVBlazon25.setBackgroundResource(0);
		iVBlazon26.setBackgroundResource(0);
		iVBlazon27.setBackgroundResource(0);
		iVBlazon28.setBackgroundResource(0);
		iVBlazon29.setBackgroundResource(0);
		iVBlazon30.setBackgroundResource(0);
		iVBlazon31.setBackgroundResource(0);
		iVBlazon32.setBackgroundResource(0);
		iVBlazon33.setBackgroundResource(0);
		iVBlazon34.setBackgroundResource(0);
		iVBlazon35.setBackgroundResource(0);
		iVBlazon36.setBackgroundResource(0);
		iVBlazon37.setBackgroundResource(0);
		iVBlazon38.setBackgroundResource(0);
		iVBlazon39.setBackgroundResource(0);
		iVBlazon40.setBackgroundResource(0);
		iVBlazon41.setBackgroundResource(0);
		iVBlazon42.setBackgroundResource(0);
		iVBlazon43.setBackgroundResource(0);
		iVBlazon44.setBackgroundResource(0);
		iVBlazon45.setBackgroundResource(0);
		iVBlazon46.setBackgroundResource(0);
		iVBlazon47.setBackgroundResource(0);
		iVBlazon48.setBackgroundResource(0);
		
		Boolean errorFlag = false;
		
		// An id that matches no case leaves every highlight cleared and SelectedBlazon unchanged.
		switch (v.getId()) {
	    	case R.id.iVBlazon1:		iVBlazon1.setBackgroundResource(R.color.brown2);
	    								SelectedBlazon = "1";
										break;
	    	case R.id.iVBlazon2:		iVBlazon2.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "2";
										break;
	    	case R.id.iVBlazon3:		iVBlazon3.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "3";
										break;
	    	case R.id.iVBlazon4:		iVBlazon4.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "4";
										break;
	    	case R.id.iVBlazon5:		iVBlazon5.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "5";
										break;
	    	case R.id.iVBlazon6:		iVBlazon6.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "6";
										break;
	    	case R.id.iVBlazon7:		iVBlazon7.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "7";
										break;
	    	case R.id.iVBlazon8:		iVBlazon8.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "8";
										break;
	    	case R.id.iVBlazon9:		iVBlazon9.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "9";
										break;
	    	case R.id.iVBlazon10:		iVBlazon10.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "10";
										break;
	    	case R.id.iVBlazon11:		iVBlazon11.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "11";
										break;
	    	case R.id.iVBlazon12:		iVBlazon12.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "12";
										break;
	    	case R.id.iVBlazon13:		iVBlazon13.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "13";
										break;
	    	case R.id.iVBlazon14:		iVBlazon14.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "14";
										break;
	    	case R.id.iVBlazon15:		iVBlazon15.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "15";
										break;
	    	case R.id.iVBlazon16:		iVBlazon16.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "16";
										break;
	    	case R.id.iVBlazon17:		iVBlazon17.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "17";
										break;
	    	case R.id.iVBlazon18:		iVBlazon18.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "18";
										break;
	    	case R.id.iVBlazon19:		iVBlazon19.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "19";
										break;
	    	case R.id.iVBlazon20:		iVBlazon20.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "20";
										break;
	    	case R.id.iVBlazon21:		iVBlazon21.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "21";
										break;
	    	case R.id.iVBlazon22:		iVBlazon22.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "22";
										break;
	    	case R.id.iVBlazon23:		iVBlazon23.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "23";
										break;
	    	case R.id.iVBlazon24:		iVBlazon24.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "24";
										break;
	    	case R.id.iVBlazon25:		iVBlazon25.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "25";
										break;
	    	case R.id.iVBlazon26:		iVBlazon26.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "26";
										break;
	    	case R.id.iVBlazon27:		iVBlazon27.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "27";
										break;
	    	case R.id.iVBlazon28:		iVBlazon28.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "28";
										break;
	    	case R.id.iVBlazon29:		iVBlazon29.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "29";
										break;
	    	case R.id.iVBlazon30:		iVBlazon30.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "30";
										break;
	    	case R.id.iVBlazon31:		iVBlazon31.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "31";
										break;
	    	case R.id.iVBlazon32:		iVBlazon32.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "32";
										break;
	    	case R.id.iVBlazon33:		iVBlazon33.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "33";
										break;
	    	case R.id.iVBlazon34:		iVBlazon34.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "34";
										break;
	    	case R.id.iVBlazon35:		iVBlazon35.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "35";
										break;
	    	case R.id.iVBlazon36:		iVBlazon36.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "36";
										break;
	    	case R.id.iVBlazon37:		iVBlazon37.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "37";
										break;
	    	case R.id.iVBlazon38:		iVBlazon38.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "38";
										break;
	    	case R.id.iVBlazon39:		iVBlazon39.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "39";
										break;
	    	case R.id.iVBlazon40:		iVBlazon40.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "40";
										break;
	    	case R.id.iVBlazon41:		iVBlazon41.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "41";
										break;
	    	case R.id.iVBlazon42:		iVBlazon42.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "42";
										break;
	    	case R.id.iVBlazon43:		iVBlazon43.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "43";
										break;
	    	case R.id.iVBlazon44:		iVBlazon44.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "44";
										break;
	    	case R.id.iVBlazon45:		iVBlazon45.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "45";
										break;
	    	case R.id.iVBlazon46:		iVBlazon46.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "46";
										break;
	    	case R.id.iVBlazon47:		iVBlazon47.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "47";
										break;
	    	case R.id.iVBlazon48:		iVBlazon48.setBackgroundResource(R.color.brown2);
										SelectedBlazon = "48";
										break;

		}
	}
	/**
	 * Rebuilds the screen from the current fields only and sends nothing. It first resets every
	 * optional panel to its hidden default and then turns panels back on for the current role, so
	 * calling it repeatedly gives the same layout. onResume calls it with the stored values, and
	 * receiveUpdate calls it after each poll.
	 */
	private void refreshScreen(boolean flagla) {
	    // Writing the plain name removes the dotted marker set while a request is pending.
	    tVResort.setText(getString(R.string.EmbassyName));
	    
	    // Both the editable and the read-only view get the message; the role branches below decide
	    // which one is visible.
	    eTMsgOfTheDay.setText(UserAllianceMotd);
	    tVMsgOfTheDay.setText(UserAllianceMotd);
	    
	    LinLayAllianceButton1.setVisibility(View.VISIBLE);
	    LinLayAllianceButton2.setVisibility(View.GONE);
	    LinLayJoinRequest.setVisibility(View.GONE);
	    LinLayAttacks.setVisibility(View.GONE);
	    LinLayMsgOfTheDay.setVisibility(View.GONE);
	    tVMsgOfTheDay.setVisibility(View.GONE);
	    eTMsgOfTheDay.setVisibility(View.GONE);
	    LinLayMsgOfTheDaySaveBtn.setVisibility(View.GONE);
	    
	    tVAllianceInfoHead.setText(getString(R.string.EmbassyInfoAlliance));
	    // "-" means no alliance and leads to the founding form in the else branch; every other
	    // name shows the alliance info panel.
	    if (!UserAllianceName.equals("-")) {
	    	if (ActivityMain.DebugMode) Log.v("DEBUG","Hat was mit Allianz zu tun...");
	    	iVAlliancePrice.setVisibility(View.GONE);
	    	LinLayLaunchAlliance.setVisibility(View.GONE);
	    	LinLayAllianceInfo.setVisibility(View.VISIBLE);
			tVAllianceNameInfo.setText(getString(R.string.AllianceNameInfo)+ ": " + UserAllianceName);
			tVAllianceMembersInfo.setText(getString(R.string.AllianceMembersInfo)+ ": " + UserAllianceMembers);
			tVAllianceFounderInfo.setText(getString(R.string.AllianceFounder)+ ": " + UserAllianceFounder);
			// The background drawable is looked up by resource name at runtime, which is why
			// getIdentifier is used instead of an R.drawable constant.
			LinLayTop.setBackgroundResource(this.getApplicationContext().getResources().getIdentifier("resort_background3", "drawable", this.getApplicationContext().getPackageName()));
			// A member sees the message only when it is non-empty and the attacks panel only when
			// the last poll reported attacks.
			if (UserAllianceRole.equals("member")) {
				tVAllianceMembersState.setText(getString(R.string.AllianceStateInfo)+ ": " + getString(R.string.AllianceStateMember));
				tVAllianceButton1.setText(getString(R.string.AllianceLeave));
				// Show MsgOfTheDay:
				if (!UserAllianceMotd.equals("")) {
				    LinLayMsgOfTheDay.setVisibility(View.VISIBLE);
				    tVMsgOfTheDay.setVisibility(View.VISIBLE);
				}
				// Show Attacks:
				if (!UserAllianceAttacks.equals("-")) {
				    LinLayAttacks.setVisibility(View.VISIBLE);
				}
			} else if (UserAllianceRole.equals("founder")) {
				tVAllianceMembersState.setText(getString(R.string.AllianceStateInfo)+ ": " + getString(R.string.AllianceStateAdmin));
				tVAllianceButton1.setText(getString(R.string.AllianceLeave));
				// Show MsgOfTheDay:
			    LinLayMsgOfTheDay.setVisibility(View.VISIBLE);
			    eTMsgOfTheDay.setVisibility(View.VISIBLE);
			    LinLayMsgOfTheDaySaveBtn.setVisibility(View.VISIBLE);
			    // Show Attacks:
				if (!UserAllianceAttacks.equals("-")) {
				    LinLayAttacks.setVisibility(View.VISIBLE);
				}
				// Show Join Request
				if (!UserAllianceJoinReqId.equals("0")) {
				    LinLayJoinRequest.setVisibility(View.VISIBLE);
				    tVAllianceJoinReqName.setText(getString(R.string.AllianceFounder) + " " + UserAllianceJoinReqName);
				    tVAllianceJoinReqCitizens.setText(getString(R.string.Population) + ": " + ActivityMain.formatValue(UserAllianceJoinReqPop));
				}
			} else if (UserAllianceRole.equals("invited")) {
				if (ActivityMain.DebugMode) Log.v("DEBUG","ist eingeladen");
				tVAllianceMembersState.setText(getString(R.string.AllianceStateInfo)+ ": " + getString(R.string.AllianceStateInvited));
				tVAllianceButton1.setText(getString(R.string.AllianceAccept));
				tVAllianceButton2.setText(getString(R.string.AllianceRefuse));
				LinLayAllianceButton2.setVisibility(View.VISIBLE);
				tVAllianceInfoHead.setText(getString(R.string.AllianceInvitation));
			} else if (UserAllianceRole.equals("requested")) {
				tVAllianceMembersState.setText(getString(R.string.AllianceStateInfo)+ ": " + getString(R.string.AllianceStateRequested));
				tVAllianceButton1.setText(getString(R.string.AllianceAbort));
				tVAllianceInfoHead.setText(getString(R.string.AllianceNameInfo)+ " " + getString(R.string.AllianceStateRequested));
			} else {
				tVAllianceMembersState.setText(getString(R.string.AllianceStateInfo)+ ": -");
				LinLayAllianceButton1.setVisibility(View.GONE);
			}
			// "0" means no blazon and shows the generic embassy symbol.
			if (UserAllianceBlazon.equals("0")) {
				// Kein Wappen
				iVAllianceLogo.setImageResource(this.getApplicationContext().getResources().getIdentifier("symbol_embassy", "drawable", this.getApplicationContext().getPackageName()));
			} else {
				// A real blazon gets a 10 dp top margin and horizontal centring; the image is the
				// drawable named "blazon_" plus the number, so "7" loads blazon_7.
				DisplayMetrics stats = iVAllianceLogo.getResources().getDisplayMetrics();
				int mL = 0;
				int mT = 10;
				int mR = 0;
				int mB = 0;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// Margins are given in dp and converted to pixels for the current density: 10 dp
				// at density 2.0 becomes 20 px.
				params.setMargins(convertDpToPx(mL, stats), convertDpToPx(mT, stats), convertDpToPx(mR, stats), convertDpToPx(mB, stats));
				params.gravity=Gravity.CENTER_HORIZONTAL;
				iVAllianceLogo.setLayoutParams(params);
		        iVAllianceLogo.setImageResource(this.getApplicationContext().getResources().getIdentifier("blazon_" + UserAllianceBlazon, "drawable", this.getApplicationContext().getPackageName()));
			}
	    } else {
	        // The price image is shown only once a poll has counted at least one available blazon
	        // row.
	        if (availableAlliances != 0) {
	        	iVAlliancePrice.setVisibility(View.VISIBLE);
			}
	    	LinLayLaunchAlliance.setVisibility(View.VISIBLE);
	    	LinLayAllianceInfo.setVisibility(View.GONE);
			iVAllianceLogo.setImageResource(this.getApplicationContext().getResources().getIdentifier("symbol_embassy", "drawable", this.getApplicationContext().getPackageName()));
			LinLayTop.setBackgroundResource(this.getApplicationContext().getResources().getIdentifier("resort_background3_5", "drawable", this.getApplicationContext().getPackageName()));
	    }
		return;
	}	
	
	/**
	 * Re-reads the user id, shows the founding info popup if it has not been closed before,
	 * schedules the first poll 100 ms later and redraws at once from the fields already held.
	 * Until that poll returns, the screen shows the values stored in preferences.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
	    // Read again on every resume so requests use the id currently stored for this world.
	    UserID = appPrefs.getString("AppPrefsID", ""); 
	    
	    if (LaunchAllianceInfoShowed.equals("0")) {
    		final Dialog myDialog;
    		myDialog = new Dialog(this);
    		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		myDialog.setContentView(R.layout.popup_launch_alliance);
    		myDialog.setCancelable(true);
    	    TextView tVpopGrainInfo = (TextView) myDialog.findViewById(R.id.tVpopGrainInfo);
    	    if (UserFontEnabled) {
	    	    tVpopGrainInfo.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf"));
    	    } else {
    	    	Typeface serif = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
    	    	tVpopGrainInfo.setTypeface(serif);
    	    	tVpopGrainInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
    	    	tVpopGrainInfo.setLineSpacing(0, 1.2f);
    	    }
    	    LinearLayout lLProtectInfo;
    	    lLProtectInfo = (LinearLayout) myDialog.findViewById(R.id.lLProtectInfo);
    	    // Pressing the popup's info area stores "1" in memory and in preferences before
    	    // closing, exactly as cancelling does below.
    	    lLProtectInfo.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
    	    	    Editor editor = appPrefs.edit();
    	    	    editor.putString("AppPrefsLaunchAllianceInfoShowed", "1");
    	    	    LaunchAllianceInfoShowed = "1";
    	    	    editor.commit();
    
                	myDialog.dismiss();
                }
            });
    	    myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                     @Override
                     public void onCancel(DialogInterface dialog) {

            	    	    Editor editor = appPrefs.edit();
            	    	    editor.putString("AppPrefsLaunchAllianceInfoShowed", "1");
            	    	    LaunchAllianceInfoShowed = "1";
            	    	    editor.commit();

                             myDialog.dismiss();
                     }
             });
    		myDialog.show();
	    }
		// Removing first keeps at most one pending poll even when onResume runs again, for example
		// through the direct call from the info icon.
		mHandler.removeCallbacks(mPollTask);
		mHandler.postDelayed(mPollTask, 100);
		// Drawn right away from the stored values so the screen is filled before the first poll
		// reply.
		refreshScreen(true);
	}

	@Override
	public void onPause() {
		super.onPause();

	    // Stops only the scheduled poll; a task that has already started is not touched here.
	    mHandler.removeCallbacks(mPollTask);
	}
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// The slide animation is applied after the activity has been asked to finish by
		// super.onBackPressed.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	} 
	
	/**
	 * One poll step, run on the main thread. Without a network it shows a toast and leaves the
	 * screen. Otherwise it sends UPEMBASSY, whose reply reaches receiveUpdate. Either way it
	 * re-posts itself 10 minutes later, so the single post from onResume keeps the cycle going
	 * until removeCallbacks stops it.
	 */
	private Runnable mPollTask = new Runnable() {
	   public void run() {
		  if (ActivityMain.DebugMode) Log.v("POLLTASK","Executed (Embassy)");
		  ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		  if (!ActivityMain.isNetworkAvailable(cm)) {
			  if (ActivityMain.DebugMode) Log.v("POLLTASK","no internet skip request (Population)");
			  Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
			  ActivityEmbassy.this.onBackPressed();
		  } else {
	    	  // A new task for each poll replaces PollTask, so onResponseListener checks the
	    	  // function of this request.
	    	  PollTask = new DownloadTask(ActivityEmbassy.this, getString(R.string.pleaseWaitMsg), onResponseListener);
	          PollTask.paramWorldId = WorldId;
	          PollTask.paramFunction = "UPEMBASSY";
	          PollTask.paramVersion = "0.761";
	          PollTask.paramID = UserID;
	    	  // Background polls run without the wait dialog that user actions show.
	    	  PollTask.showWaitDialog = false;
	    	  try {
	    		  PollTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl);
	    	  } catch (Exception e) {
	    	    if (ActivityMain.DebugMode) Log.v("ERROR","Exception: "+e.getMessage());
	    	  }
	    	  // The dotted title marks the poll in flight until refreshScreen restores it.
	    	  ActivityEmbassy.this.tVResort.setText("." + getString(R.string.EmbassyName) + ".");	     
		  }
		  mHandler.postDelayed(mPollTask, REFRESH_INTERVAL);   
	   	}
	};
	/**
	 * Applies a poll reply. Only a RequestResult of "updEmbassy" is handled. Each getString below
	 * throws when its key is missing; the catch at the end then logs it and skips the rest,
	 * leaving fields updated only up to that key and the screen not redrawn.
	 */
	private void receiveUpdate(String results)
	{
	    // Returns early when the user or version check fails; the dialogs shown there close the
	    // screen.
	    if (!CheckForErrors(results, PollTask)) return;
	    try { 
	     JSONObject resultObject = new JSONObject(results);
	     if(resultObject.has("RequestResult") && resultObject.getString("RequestResult").equals("updEmbassy")) {
	     	UserGold = resultObject.getString("gold");
	     	UserAllianceName = resultObject.getString("AllianceName");
	     	UserAllianceBlazon = resultObject.getString("AllianceBlazon");
	     	UserAllianceMembers = resultObject.getString("AllianceMembers");
	     	UserAllianceRole = resultObject.getString("AllianceRole");
	     	UserAllianceFounder = resultObject.getString("AllianceFounder");
	     	UserAllianceJoinReqName = resultObject.getString("AllianceJoinReqName");
	     	UserAllianceJoinReqId = resultObject.getString("AllianceJoinReqId");
	     	UserAllianceJoinReqUserId = resultObject.getString("AllianceJoinReqUserId");
	     	UserAllianceJoinReqPop = resultObject.getString("AllianceJoinReqPop");
	     	UserAllianceMotd = resultObject.getString("AllianceMotd");
	     	
	     	// The presence of AllianceAttacks decides whether there are attacks, and the record
	     	// string itself is read from AllianceAttacksAr.
	     	if(resultObject.has("AllianceAttacks")) {
	     		String AllAttacksStr = "";
	     		AllAttacksStr = resultObject.getString("AllianceAttacksAr");
	     	    // Records are separated by "#TD#" and fields inside a record by "#T#". For
	     	    // "12#T#a#TD#15#T#b", AllAttacksIds becomes [12, 15] and AllAttacks holds "12#T#a"
	     	    // and "15#T#b".
	     	    String[] AllAttacksAr = AllAttacksStr.split("#TD#");
		     	if(ActivityMain.DebugMode) Log.v("DEBUG","AllAttacksStr: "+ AllAttacksAr[0]);
		     	// Arrays leeren:
		     	AllAttacks.removeAll(AllAttacks);
		     	AllAttacksIds.removeAll(AllAttacksIds);
		     	// The old adapter is detached before the lists are rebuilt, and a new adapter is
		     	// attached after.
		     	lvIncAttacks.setAdapter(null);
		     	if(ActivityMain.DebugMode) Log.v("DEBUG","Length: "+String.valueOf(AllAttacksAr.length));
		     	for (int i = 0; i < AllAttacksAr.length; i++) {
		     		String[] SingleAttackAr = AllAttacksAr[i].split("#T#");
		     		// The first field must be an integer: a non-numeric or empty field, including
		     		// the single empty record that an empty string splits into, throws
		     		// NumberFormatException and aborts the rest of the update through the outer
		     		// catch.
		     		AllAttacksIds.add(Integer.valueOf(SingleAttackAr[0]));
		     		if(ActivityMain.DebugMode) Log.v("DEBUG","Pos 0: "+ SingleAttackAr[0]);
		     		AllAttacks.add(AllAttacksAr[i]);
		     	}
			    lvIncAttacks.setVisibility(View.VISIBLE);
			    String[] values = AllAttacks.toArray(new String[0]);
		    	// The adapter receives a copy of the raw record strings and the font flag.
		    	ListArrayAdapterIncAttack adapter = new ListArrayAdapterIncAttack(this, values, UserFontEnabled);
		    	lvIncAttacks.setAdapter(adapter);
			    UserAllianceAttacks = "1";
	     	} else {
			    lvIncAttacks.setVisibility(View.GONE);
			    UserAllianceAttacks = "-";
	     	}
	     	
	     	// The server marks the spy option as on by the key's presence alone. setChecked runs
	     	// only when the value differs, and it triggers the checkbox listener, which stores the
	     	// flag and sends ALLIANCEOPTIONSPY.
	     	if(resultObject.has("AllianceOptionSpyReport2Ally")) {
	     		if (UserSpyReports2Ally == false) {
	     			UserSpyReports2Ally = true;
	     			cbSpy2Ally.setChecked(true);
	     		}
	     	} else {
	     		if (UserSpyReports2Ally == true) {
	     			UserSpyReports2Ally = false;
	     			cbSpy2Ally.setChecked(false);
	     		}
	     	}

	     	// Save Prefs:
	    	Editor editor = appPrefs.edit();
    	    editor.putString("AppPrefsGold", UserGold);
    	    editor.putString("AppPrefsAllianceName", UserAllianceName);
    	    editor.putString("AppPrefsAllianceBlazon", UserAllianceBlazon);
    	    editor.putString("AppPrefsAllianceRole", UserAllianceRole);
    	    editor.putString("AppPrefsAllianceFounder", UserAllianceFounder);
    	    editor.putBoolean("AppPrefsSpyReports2Ally", UserSpyReports2Ally);
    	    editor.commit();
 
    	    // Reset on every poll and recounted only below, so a player in an alliance always ends
    	    // with 0.
    	    availableAlliances = 0;
    	    
		     // Get Available symbols:
		   	  if (UserAllianceName.equals("-")) {
		   		  availableAlliances = 0;
		   		  // Key "Bn" present shows blazon n; absent makes it INVISIBLE, which keeps its
		   		  // slot in its row so the other three blazons stay in place.
		   		  if(resultObject.has("B1")) { iVBlazon1.setVisibility(View.VISIBLE); } else { iVBlazon1.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B2")) { iVBlazon2.setVisibility(View.VISIBLE); } else { iVBlazon2.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B3")) { iVBlazon3.setVisibility(View.VISIBLE); } else { iVBlazon3.setVisibility(View.INVISIBLE); }
		    	  if(resultObject.has("B4")) { iVBlazon4.setVisibility(View.VISIBLE); } else { iVBlazon4.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B5")) { iVBlazon5.setVisibility(View.VISIBLE); } else { iVBlazon5.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B6")) { iVBlazon6.setVisibility(View.VISIBLE); } else { iVBlazon6.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B7")) { iVBlazon7.setVisibility(View.VISIBLE); } else { iVBlazon7.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B8")) { iVBlazon8.setVisibility(View.VISIBLE); } else { iVBlazon8.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B9")) { iVBlazon9.setVisibility(View.VISIBLE); } else { iVBlazon9.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B10")) { iVBlazon10.setVisibility(View.VISIBLE); } else { iVBlazon10.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B11")) { iVBlazon11.setVisibility(View.VISIBLE); } else { iVBlazon11.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B12")) { iVBlazon12.setVisibility(View.VISIBLE); } else { iVBlazon12.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B13")) { iVBlazon13.setVisibility(View.VISIBLE); } else { iVBlazon13.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B14")) { iVBlazon14.setVisibility(View.VISIBLE); } else { iVBlazon14.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B15")) { iVBlazon15.setVisibility(View.VISIBLE); } else { iVBlazon15.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B16")) { iVBlazon16.setVisibility(View.VISIBLE); } else { iVBlazon16.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B17")) { iVBlazon17.setVisibility(View.VISIBLE); } else { iVBlazon17.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B18")) { iVBlazon18.setVisibility(View.VISIBLE); } else { iVBlazon18.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B19")) { iVBlazon19.setVisibility(View.VISIBLE); } else { iVBlazon19.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B20")) { iVBlazon20.setVisibility(View.VISIBLE); } else { iVBlazon20.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B21")) { iVBlazon21.setVisibility(View.VISIBLE); } else { iVBlazon21.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B22")) { iVBlazon22.setVisibility(View.VISIBLE); } else { iVBlazon22.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B23")) { iVBlazon23.setVisibility(View.VISIBLE); } else { iVBlazon23.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B24")) { iVBlazon24.setVisibility(View.VISIBLE); } else { iVBlazon24.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B25")) { iVBlazon25.setVisibility(View.VISIBLE); } else { iVBlazon25.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B26")) { iVBlazon26.setVisibility(View.VISIBLE); } else { iVBlazon26.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B27")) { iVBlazon27.setVisibility(View.VISIBLE); } else { iVBlazon27.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B28")) { iVBlazon28.setVisibility(View.VISIBLE); } else { iVBlazon28.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B29")) { iVBlazon29.setVisibility(View.VISIBLE); } else { iVBlazon29.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B30")) { iVBlazon30.setVisibility(View.VISIBLE); } else { iVBlazon30.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B31")) { iVBlazon31.setVisibility(View.VISIBLE); } else { iVBlazon31.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B32")) { iVBlazon32.setVisibility(View.VISIBLE); } else { iVBlazon32.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B33")) { iVBlazon33.setVisibility(View.VISIBLE); } else { iVBlazon33.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B34")) { iVBlazon34.setVisibility(View.VISIBLE); } else { iVBlazon34.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B35")) { iVBlazon35.setVisibility(View.VISIBLE); } else { iVBlazon35.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B36")) { iVBlazon36.setVisibility(View.VISIBLE); } else { iVBlazon36.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B37")) { iVBlazon37.setVisibility(View.VISIBLE); } else { iVBlazon37.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B38")) { iVBlazon38.setVisibility(View.VISIBLE); } else { iVBlazon38.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B39")) { iVBlazon39.setVisibility(View.VISIBLE); } else { iVBlazon39.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B40")) { iVBlazon40.setVisibility(View.VISIBLE); } else { iVBlazon40.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B41")) { iVBlazon41.setVisibility(View.VISIBLE); } else { iVBlazon41.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B42")) { iVBlazon42.setVisibility(View.VISIBLE); } else { iVBlazon42.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B43")) { iVBlazon43.setVisibility(View.VISIBLE); } else { iVBlazon43.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B44")) { iVBlazon44.setVisibility(View.VISIBLE); } else { iVBlazon44.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B45")) { iVBlazon45.setVisibility(View.VISIBLE); } else { iVBlazon45.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B46")) { iVBlazon46.setVisibility(View.VISIBLE); } else { iVBlazon46.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B47")) { iVBlazon47.setVisibility(View.VISIBLE); } else { iVBlazon47.setVisibility(View.INVISIBLE); }
		   		  if(resultObject.has("B48")) { iVBlazon48.setVisibility(View.VISIBLE); } else { iVBlazon48.setVisibility(View.INVISIBLE); }
		   		  
		   		  
		   		  // Blazons sit in rows of four. A row whose four blazons are all invisible is
		   		  // removed from the layout, and every other row adds one to the count. If only B5
		   		  // and B9 arrive, rows 5 to 8 and 9 to 12 stay, the other ten rows are removed
		   		  // and the count is 2.
		   		  if (iVBlazon1.getVisibility() == View.INVISIBLE && iVBlazon2.getVisibility() == View.INVISIBLE && iVBlazon3.getVisibility() == View.INVISIBLE && iVBlazon4.getVisibility() == View.INVISIBLE) {
		   			  findViewById(R.id.LinLayBlazon1_4).setVisibility(View.GONE);
		   		  } else {
		   			availableAlliances++;
		   		  }
		   		  if (iVBlazon5.getVisibility() == View.INVISIBLE && iVBlazon6.getVisibility() == View.INVISIBLE && iVBlazon7.getVisibility() == View.INVISIBLE && iVBlazon8.getVisibility() == View.INVISIBLE) {
		   			  findViewById(R.id.LinLayBlazon5_8).setVisibility(View.GONE);
		   		  } else {
		   			availableAlliances++;
		   		  }
		   		  if (iVBlazon9.getVisibility() == View.INVISIBLE && iVBlazon10.getVisibility() == View.INVISIBLE && iVBlazon11.getVisibility() == View.INVISIBLE && iVBlazon12.getVisibility() == View.INVISIBLE) {
		   			  findViewById(R.id.LinLayBlazon9_12).setVisibility(View.GONE);
		   		  } else {
		   			availableAlliances++;
		   		  }
		   		  if (iVBlazon13.getVisibility() == View.INVISIBLE && iVBlazon14.getVisibility() == View.INVISIBLE && iVBlazon15.getVisibility() == View.INVISIBLE && iVBlazon16.getVisibility() == View.INVISIBLE) {
		   			  findViewById(R.id.LinLayBlazon13_16).setVisibility(View.GONE);
		   		  } else {
		   			availableAlliances++;
		   		  }
		   		  if (iVBlazon17.getVisibility() == View.INVISIBLE && iVBlazon18.getVisibility() == View.INVISIBLE && iVBlazon19.getVisibility() == View.INVISIBLE && iVBlazon20.getVisibility() == View.INVISIBLE) {
		   			  findViewById(R.id.LinLayBlazon17_20).setVisibility(View.GONE);
		   		  } else {
		   			availableAlliances++;
		   		  }
		   		  if (iVBlazon21.getVisibility() == View.INVISIBLE && iVBlazon22.getVisibility() == View.INVISIBLE && iVBlazon23.getVisibility() == View.INVISIBLE && iVBlazon24.getVisibility() == View.INVISIBLE) {
		   			  findViewById(R.id.LinLayBlazon21_24).setVisibility(View.GONE);
		   		  } else {
		   			availableAlliances++;
		   		  }
		   		  if (iVBlazon25.getVisibility() == View.INVISIBLE && iVBlazon26.getVisibility() == View.INVISIBLE && iVBlazon27.getVisibility() == View.INVISIBLE && iVBlazon28.getVisibility() == View.INVISIBLE) {
		   			  findViewById(R.id.LinLayBlazon25_28).setVisibility(View.GONE);
		   		  } else {
		   			availableAlliances++;
		   		  }
		   		  if (iVBlazon29.getVisibility() == View.INVISIBLE && iVBlazon30.getVisibility() == View.INVISIBLE && iVBlazon31.getVisibility() == View.INVISIBLE && iVBlazon32.getVisibility() == View.INVISIBLE) {
		   			  findViewById(R.id.LinLayBlazon29_32).setVisibility(View.GONE);
		   		  } else {
		   			availableAlliances++;
		   		  }
		   		  if (iVBlazon33.getVisibility() == View.INVISIBLE && iVBlazon34.getVisibility() == View.INVISIBLE && iVBlazon35.getVisibility() == View.INVISIBLE && iVBlazon36.getVisibility() == View.INVISIBLE) {
		   			  findViewById(R.id.LinLayBlazon33_36).setVisibility(View.GONE);
		   		  } else {
		   			availableAlliances++;
		   		  }
		   		  if (iVBlazon37.getVisibility() == View.INVISIBLE && iVBlazon38.getVisibility() == View.INVISIBLE && iVBlazon39.getVisibility() == View.INVISIBLE && iVBlazon40.getVisibility() == View.INVISIBLE) {
		   			  findViewById(R.id.LinLayBlazon37_40).setVisibility(View.GONE);
		   		  } else {
		   			availableAlliances++;
		   		  }
		   		  if (iVBlazon41.getVisibility() == View.INVISIBLE && iVBlazon42.getVisibility() == View.INVISIBLE && iVBlazon43.getVisibility() == View.INVISIBLE && iVBlazon44.getVisibility() == View.INVISIBLE) {
		   			  findViewById(R.id.LinLayBlazon41_44).setVisibility(View.GONE);
		   		  } else {
		   			availableAlliances++;
		   		  }
		   		  if (iVBlazon45.getVisibility() == View.INVISIBLE && iVBlazon46.getVisibility() == View.INVISIBLE && iVBlazon47.getVisibility() == View.INVISIBLE && iVBlazon48.getVisibility() == View.INVISIBLE) {
		   			  findViewById(R.id.LinLayBlazon45_48).setVisibility(View.GONE);
		   		  } else {
		   			availableAlliances++;
		   		  }
		   		  // With no row left, the founding inputs and the price image are hidden and the
		   		  // blazon label shows the not-available text instead.
		   		  if (availableAlliances == 0) {
			   		  tVChooseBlazon.setText(getString(R.string.EmbassyChoseBlazonNA));
			   		  eTAllianceName.setVisibility(View.GONE);
			   		  lLFoundAlliance.setVisibility(View.GONE);
			   		  tVChooseAllianceName.setVisibility(View.GONE);
				      iVAlliancePrice.setVisibility(View.GONE);
		   		  }
		   	  }

	    	  
	    	  // Redraws only after every field has been updated, so the role, name and attacks
	    	  // flag seen by refreshScreen all come from this reply.
	    	  refreshScreen(true);
	    	    		    		    	
	     }	
	    } catch (Exception e) {
	    	// Any JSON or number error ends the update here; the next scheduled poll tries again.
	    	if (ActivityMain.DebugMode) Log.v("ERROR","Exception JSON..." + e.getMessage());
	    }
	    	
	}	
	/**
	 * Handles replies to the background poll. On failure it shows the no-internet toast and leaves
	 * the screen.
	 */
	protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {
		
		@Override
		public void onFailure(String error) {
            if (ActivityMain.DebugMode) Log.v("TMP","Error: "+ error);
            Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
			ActivityEmbassy.this.onBackPressed();
		}

		@Override
		public void onSuccess() {
    		  // Per abfrage entscheiden was ausgeführt wird
    		  if(PollTask.paramFunction.equals("UPEMBASSY")) {
    			  PollTask.paramFunction = "";
    			  receiveUpdate(PollTask.result);
    		  }
		}
	};	
	/**
	 * Handles replies to user actions by the function name of the current EmbassyTask. Each name
	 * is cleared before its handler runs. ALLIANCEOPTIONSPY has no branch, so its reply is
	 * dropped. On failure, as with the poll, a toast is shown and the screen is closed.
	 */
	protected DownloadTask.OnResponseListener onResponseListener2 = new DownloadTask.OnResponseListener() {
		
		@Override
		public void onFailure(String error) {
            if (ActivityMain.DebugMode) Log.v("TMP","Error: "+ error);
            Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
			ActivityEmbassy.this.onBackPressed();
		}

		@Override
		public void onSuccess() {
    		  // Per abfrage entscheiden was ausgeführt wird
    		  if(EmbassyTask.paramFunction.equals("LAUNCHALLIANCE")) {
    			  EmbassyTask.paramFunction = "";
    			  LaunchAllianceReturn(EmbassyTask.result);
    		  } else if(EmbassyTask.paramFunction.equals("ALLIANCELEAVE")) {
    			  EmbassyTask.paramFunction = "";
    			  AllianceActionReturn(EmbassyTask.result);
    		  } else if(EmbassyTask.paramFunction.equals("ALLIANCEACCEPTREQ")) {
    			  EmbassyTask.paramFunction = "";  
    			  AllianceActionReturn(EmbassyTask.result);
    		  } else if(EmbassyTask.paramFunction.equals("ALLIANCEABBORTREQ")) {
    			  EmbassyTask.paramFunction = "";  
    			  AllianceActionReturn(EmbassyTask.result);
    		  } else if(EmbassyTask.paramFunction.equals("ALLIANCEADECLINEREQ")) {
    			  EmbassyTask.paramFunction = "";  
    			  AllianceActionReturn(EmbassyTask.result);
    		  } else if(EmbassyTask.paramFunction.equals("ALLIANCEJOINACCEPT")) {
    			  EmbassyTask.paramFunction = "";  
    			  AllianceActionReturn(EmbassyTask.result);
    		  } else if(EmbassyTask.paramFunction.equals("ALLIANCEJOINREJECT")) {
    			  EmbassyTask.paramFunction = "";  
    			  AllianceActionReturn(EmbassyTask.result);
    		  } else if(EmbassyTask.paramFunction.equals("SENDALLIANCEMSGOFTHEDAY")) {
    			  EmbassyTask.paramFunction = "";  
    			  // Saving the message only confirms with a toast; the text shown elsewhere
    			  // changes after the next poll.
    			  Toast.makeText(getApplicationContext(), getString(R.string.AllianceSaved), Toast.LENGTH_LONG).show();
    		  }
		}
	};
	/**
	 * Handles the founding reply. An error code is mapped to its message and shown in a dialog
	 * whose OK re-enables the found button. Success stores the new alliance fields and schedules a
	 * poll 100 ms later, whose refreshScreen swaps the founding form for the alliance panel.
	 */
	private void LaunchAllianceReturn(String results) {
		if (!CheckForErrors(results, EmbassyTask)) return;
	    String RequestInfos = "";
	    try { 
	    	JSONObject resultObject = new JSONObject(results);
	        if (resultObject.has("RequestResult") && resultObject.getString("RequestResult").equals("returnLaunchAlliance")) {
	        	// Each code is compared with an independent if; a code that matches none leaves
	        	// the message empty and the dialog still appears.
	        	if (resultObject.has("LaunchAllianceError")) {
	        		String ErrorMsg = "";
	        		RequestInfos = resultObject.getString("LaunchAllianceError");
	        		if (RequestInfos.equals("NoEmbassy"))
	    				ErrorMsg = getString(R.string.LaunchEmbassyNoEmbassy);
	        		if (RequestInfos.equals("NameToShort"))
	    				ErrorMsg = getString(R.string.LaunchEmbassyName1);
	        		if (RequestInfos.equals("NameToLong"))
	    				ErrorMsg = getString(R.string.LaunchEmbassyName2);
	        		if (RequestInfos.equals("NoHashTag"))
	    				ErrorMsg = getString(R.string.LaunchEmbassyNoHash);
	        		if (RequestInfos.equals("AlreadyAlliance"))
	    				ErrorMsg = getString(R.string.LaunchEmbassyInAlliance);
	        		if (RequestInfos.equals("NameAlreadyInUse"))
	    				ErrorMsg = getString(R.string.LaunchEmbassyName3);
	        		if (RequestInfos.equals("BlazonAlreadyInUse"))
	    				ErrorMsg = getString(R.string.LaunchEmbassyBlazonAlreadyInUse);
	        		if (RequestInfos.equals("AlreadyOwner"))
	    				ErrorMsg = getString(R.string.LaunchEmbassyAlreadyOwner);
	        		if (RequestInfos.equals("AlreadyOwner"))
	    				ErrorMsg = getString(R.string.LaunchEmbassyAlreadyOwner);
	        		if (RequestInfos.equals("NotEnoughMoney"))
	    				ErrorMsg = getString(R.string.NotEnoughMoney);
	        		if (RequestInfos.equals("2YearLimitation"))
	    				ErrorMsg = getString(R.string.Alliance2YearError);
	        		if (ActivityMain.DebugMode) Log.v("ERROR","Starting Error Dialog: " + ErrorMsg);
					new AlertDialog.Builder(ActivityEmbassy.this)
					.setMessage(ErrorMsg)
					.setCancelable(true)
					.setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
				    		lLFoundAlliance.setClickable(true);
				        }
					})
					.show();
					return;
	        	} else if (resultObject.has("Result") && resultObject.getString("Result").equals("ok")) {
	        		// Each getString throws if the key is missing, which skips storing and the
	        		// poll through the catch below.
	        		UserGold = resultObject.getString("gold");
	        		UserAllianceName = resultObject.getString("AllianceName");
	        		UserAllianceBlazon = resultObject.getString("AllianceBlazon");
	        		UserAllianceRole = resultObject.getString("AllianceRole");
	        		UserAllianceFounder = resultObject.getString("AllianceFounder");
	        	    Editor editor = appPrefs.edit();
	        	    editor.putString("AppPrefsGold", UserGold);
	        	    editor.putString("AppPrefsAllianceName", UserAllianceName);
	        	    editor.putString("AppPrefsAllianceBlazon", UserAllianceBlazon);
	        	    editor.putString("AppPrefsAllianceRole", UserAllianceRole);
	        	    editor.putString("AppPrefsAllianceFounder", UserAllianceFounder);
	        	    editor.commit();
	        	    if (ActivityMain.DebugMode) Log.v("DEBUG","Allianz erfolgreich gegr\ufffdndet...");
			    	mHandler.removeCallbacks(mPollTask);
			    	mHandler.postDelayed(mPollTask, 100);
			    	return;
	        	}
	        	
	        }
	        
	       } catch(Exception e) {
	    	if (ActivityMain.DebugMode) Log.v("ERROR","Exception JSON..." + e.getMessage());
	      }
	}
	/**
	 * Handles the replies to leave, invitation, withdrawal and join-request actions. Every
	 * recognised RequestResult schedules a poll 100 ms later so the screen catches up with the
	 * server, even after an error dialog. An unrecognised RequestResult schedules nothing and the
	 * dotted title stays until the next regular poll.
	 */
	private void AllianceActionReturn(String results) {
		if (!CheckForErrors(results, EmbassyTask)) return;
	    try { 
	    	JSONObject resultObject = new JSONObject(results);
	        if (resultObject.has("RequestResult")) { 
	        	if(resultObject.getString("RequestResult").equals("returnAllianceLeave")) {
			    	mHandler.removeCallbacks(mPollTask);
			    	mHandler.postDelayed(mPollTask, 100);
	        	}
	        	if(resultObject.getString("RequestResult").equals("returnAllianceAcceptReq")) {
	        		// The error dialog is shown before the poll is re-posted; an unknown error
	        		// code produces a dialog with an empty message.
	        		if(resultObject.has("Error")) {
	        			String errorText = "";
	        			
	        			String error = resultObject.getString("Error");
	        			if(error.equals("AllianceFull")) errorText = getString(R.string.AllianceFullError);
	        			if(error.equals("2YearLimitation")) errorText = getString(R.string.Alliance2YearError);
	        			if(error.equals("NewMember24hBlock")) errorText = getString(R.string.Alliance1YearError);
	        		new AlertDialog.Builder(ActivityEmbassy.this)
                    .setMessage(errorText)
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                    	      
                           }
                     }).show();
	        		}
			    	mHandler.removeCallbacks(mPollTask);
			    	mHandler.postDelayed(mPollTask, 100);
	        	}
	        	if(resultObject.getString("RequestResult").equals("returnAllianceAbortReq")) {
			    	mHandler.removeCallbacks(mPollTask);
			    	mHandler.postDelayed(mPollTask, 100);
	        	}
	        	if(resultObject.getString("RequestResult").equals("returnAllianceDeclineReq")) {
			    	mHandler.removeCallbacks(mPollTask);
			    	mHandler.postDelayed(mPollTask, 100);
	        	}
	        	if(resultObject.getString("RequestResult").equals("returnAllianceAcceptJoin")) {
	        		// For a founder accepting a join request, only AllianceFull has a message; the
	        		// poll runs either way.
	        		if(resultObject.has("Error")) {
	        			String error = resultObject.getString("Error");
	        			String errorText = "";
	        			
	        			if(error.equals("AllianceFull")) { errorText = getString(R.string.AllianceFullErrorLeader); }
	        		new AlertDialog.Builder(ActivityEmbassy.this)
                    .setMessage(errorText)
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                           }
                     }).show();
	        		}
			    	mHandler.removeCallbacks(mPollTask);
			    	mHandler.postDelayed(mPollTask, 100);
	        	}
	        	if(resultObject.getString("RequestResult").equals("returnAllianceDeclineJoin")) {
			    	mHandler.removeCallbacks(mPollTask);
			    	mHandler.postDelayed(mPollTask, 100);
	        	}
	    	}
	       } catch(Exception e) {
	    	if (ActivityMain.DebugMode) Log.v("ERROR","Exception JSON..." + e.getMessage());
	      }
	}
    /**
     * Converts dp to whole pixels with the display's density, rounding to the nearest pixel: 10 dp
     * at density 1.5 gives 15.0, so 15, and 3 dp at 1.5 gives 4.5, which Math.round turns into 5.
     */
    private int convertDpToPx(int dp, DisplayMetrics metrics)
    {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,metrics);
        return Math.round(px);
    }
	  /**
	   * Returns false only when the user check or the version check fails. Both of these show a
	   * non-cancelable dialog whose OK button closes the screen. A non-JSON result only logs and
	   * returns true, and the caller's JSON parse then throws into its own catch. An available
	   * newer version shows an optional dialog and still returns true. These checks read the flags
	   * of the task that brought the result.
	   */
	  private boolean CheckForErrors(String results, DownloadTask task) {
		
	    // finish only asks the activity to close; the checks below still run and decide the return
	    // value.
	    if (task.ResultBotVerfiy) this.finish();
	    // Prüfen ob User gelockt ist:
		    if (!task.ResultUserCheck) {
		      new AlertDialog.Builder(this)
		          .setMessage(getString(R.string.ErrorUserCheck)+"\n"+UserID)
		          .setCancelable(false)
		          .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() { 
		             public void onClick(DialogInterface dialog, int which) {
		            	ActivityEmbassy.this.finish(); return;
		             }
		          }).show();
		       return false;
		    }
	    // User Ok: Jetzt die JSON Daten auswerten:
		    if (!task.ResultIsJson) {
		    	if (ActivityMain.DebugMode) Log.v("ERROR","Result is not a JSON-Object (RegisterResult)");	    	
		    } else {
		      // Prüfen auf Version 
			    if (!task.ResultVersionCheck) {
			     new AlertDialog.Builder(this)
			      .setMessage(R.string.ErrorVersionCheck)
			      .setCancelable(false)
			      .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() { 
			        public void onClick(DialogInterface dialog, int which) {
			           // Opens the app's store page through a market: URI built from the package
			           // name; if no app can handle it, a toast is shown instead. The screen
			           // closes in both cases.
			           Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
			           Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
			           try { startActivity(myAppLinkToMarket); } catch (ActivityNotFoundException e) {
			               Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
			           }
			          ActivityEmbassy.this.finish(); return;
			        }
			      }).show();
			      return false;
			    } else {
			  	  // Version check überstanden, jetzt auswerten ob neue Version vorliegt:
				  if (!task.ResultVersionNow.equals("")) {
						new AlertDialog.Builder(ActivityEmbassy.this)
						      .setMessage(R.string.InfoNewVersion)
						      .setCancelable(false)
						      .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() { 
						        public void onClick(DialogInterface dialog, int which) {
						           Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
						           Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
						           try { startActivity(myAppLinkToMarket); } catch (ActivityNotFoundException e) {
						               Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
						           }
						          ActivityEmbassy.this.finish(); return;
						        }
						      }).setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() { 
	                    public void onClick(DialogInterface dialog, int which) {
	                }
			      }).show();
				  }
			    }
			}    
	    return true;
	  }
}
