/*
 * Shows the player's buildings screen for the selected world and lets the player start one
 * construction at a time on the game server. onCreate reads cached state from the world's
 * SharedPreferences and wires the views, then onResume starts mPollTask, which sends UPDBUILDINGS
 * every REFRESH_INTERVAL; receiveUpdate stores each reply in fields and prefs. A tap in onClick
 * sends STARTBUILD, whose reply reaches StartBuildReturn through onResponseListener2. Both reply
 * paths pass CheckForErrors first and end in refreshScreen, which redraws every row from the User*
 * fields alone, so those fields are the state every method shares.
 */
package de.talvorio.kaiser;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Acts as its own click listener so all ten build ImageViews share one onClick, which tells them
 * apart by view id.
 */
public class ActivityBuildings extends Activity implements View.OnClickListener {

	/**
	 * Player state is kept as strings, exactly as stored in prefs or sent by the server.
	 * refreshScreen compares these strings against literals such as "0", "1", "5" or "250000", so
	 * a value written another way, such as "05", matches no branch.
	 */
	private String UserID, UserSex, UserName, UserTitle, UserTitular, UserGold, UserYear;
	/**
	 * Building counts and flags are also strings. UserMineEnabled takes "1" to show the mine build
	 * row, "-1" to show the done row, and any other value hides both. UserGrainCapacity selects
	 * one step of the storage ladder in refreshScreen.
	 */
	private String UserWalls, UserTheatres, UserHospitals, UserPalace, UserUniCount, UserHideoutEnabled, UserHideoutCount, UserMineEnabled = "0", UserGrainCapacity = "10000";
	/**
	 * Upper limits for walls, theatres and hospitals. refreshScreen hides a row's build button
	 * once the parsed count reaches its limit.
	 */
	private Integer UserMaxWalls, UserMaxTheatres, UserMaxHospitals;
	/**
	 * Selects the per-world prefs file in onCreate and is sent as paramWorldId with every request.
	 */
	private Integer WorldId = 0;
	/**
	 * UserBuildTime is "0" when nothing is under construction. Any other value puts refreshScreen
	 * into its in-progress branch, where UserBuilding names the running building with one of the
	 * build* strings that onClick sends.
	 */
	private String UserBuildTime, UserBuilding;
	/**
	 * Set to true by receiveUpdate only when the poll reply contains a WallsRebuild key. It
	 * switches the wall row to the 15-minute timer and 20k price images.
	 */
	private Boolean WallsRebuild = false;
	private Boolean UserFontEnabled = true;
	/**
	 * Unlock flags for the embassy and stable rows. receiveUpdate refreshes only the diplomacy
	 * flag; the cavalry flag keeps the value read in onCreate.
	 */
	private Boolean UserFacMilitDplmcyEnabled, UserFacMilitCavalryEnabled;
	/**
	 * Embassy and stable are single buildings. "1" means built, which hides their build rows and
	 * shows the embassy done row.
	 */
	private String UserEmbssy, UserStable;
	
	/**
	 * Suffix for the header background drawable; "no" keeps the layout's own background.
	 */
	private String WorldColor = "no";
	
	/**
	 * appPrefsWorld is shared by all worlds and only says which world is active. appPrefs is the
	 * per-world store that this activity reads in onCreate and writes after each successful server
	 * reply.
	 */
	private SharedPreferences appPrefsWorld, appPrefs;
	
	// special Buildings
	private Integer UserFacConstWallsLevel, UserFacConstBuildLevel;
	
	/**
	 * Holds the latest STARTBUILD request. A new task replaces it on every tap, and
	 * onResponseListener2 reads its result and paramBuildWhat.
	 */
	private DownloadTask BuildingsTask;
	/**
	 * Holds the latest UPDBUILDINGS poll. It is replaced on each run of mPollTask and read by
	 * onResponseListener.
	 */
	private DownloadTask PollTask;
	
	/**
	 * The ten tappable build buttons, one per building; their ids drive the switch in onClick.
	 */
	private ImageView iVBuildUni, iVBuildHideout, iVBuildStorage, iVBuildWall,
					  iVBuildTheatre, iVBuildHospital, iVBuildPalace, iVBuildEmbssy, 
					  iVBuildStable, iVBuildMine;
	/**
	 * Per building there is a title, a description, a done description, an info text and a gold
	 * label. The gold label shows the player's coins or, once the building is maxed, an all-done
	 * text.
	 */
	private TextView tVName, tVResort, 
		tVBuildUni, tVBuildUniDesc, tVBuildUniDescDone, tVBuildUniInfo, tVBuildUniGoldValue, tVBuildUniGoldValueDone,
		tVBuildHideout, tVBuildHideoutDesc, tVBuildHideoutDescDone, tVBuildHideoutInfo, tVBuildHideoutGoldValue, tVBuildHideoutGoldValueDone,
		tVBuildStorage, tVBuildStorageDesc, tVBuildStorageInfo, tVBuildStorageGoldValue,
		tVBuildWalls, tVBuildWallsDesc, tVBuildWallsInfo, tVBuildWallsGoldValue,
		tVBuildTheatre, tVBuildTheatreDesc, tVBuildTheatreInfo, tVBuildTheatreGoldValue,
		tVBuildHospital, tVBuildHospitalDesc, tVBuildHospitalInfo, tVBuildHospitalGoldValue,
		tVBuildPalace, tVBuildPalaceDesc, tVBuildPalaceInfo, tVBuildPalaceGoldValue,
		tVBuildEmbssy, tVBuildEmbssyDesc, tVBuildEmbssyDescDone, tVBuildEmbssyInfo, tVBuildEmbssyGoldValue, tVBuildEmbssyGoldValueDone,
		tVBuildStable, tVBuildStableDesc, tVBuildStableInfo, tVBuildStableGoldValue,
		tVBuildMine, tVBuildMineDesc, tVBuildMineDescDone, tVBuildMineInfo, tVBuildMineGoldValue, tVBuildMineGoldValueDone;
	
	/**
	 * Counters such as "3 / 5" that show built versus maximum; refreshScreen fills them in.
	 */
	private TextView tVinfoUniAll, tVinfoUniAllDone,
					 tVinfoHideoutAll, tVinfoHideoutAllDone,
					 tVinfoStorageAll, 
					 tVinfoWallsAll, 
					 tVinfoTheatreAll, 
					 tVinfoHospitalAll,
					 tVinfoPalaceAll,
					 tVinfoMineAll,
					 tVinfoEmbssyDone, tVinfoStableDone;
	
	/**
	 * Each building has a price image and a timer image. refreshScreen swaps their drawables by
	 * level and hides them while a building is under construction or maxed.
	 */
	private ImageView iVUniPrice, iVBuildUniTime,
					  iVHideoutPrice, iVBuildHideoutTime,
					  iVStoragePrice, iVBuildStorageTime,
					  iVWallPrice, iVBuildWallTime,
					  iVTheatrePrice, iVBuildTheatreTime,
					  iVHospitalPrice, iVBuildHospitalTime,
					  iVPalacePrice, iVBuildPalaceTime,
					  iVEmbssyPrice, iVBuildEmbssyTime, 
					  iVStablePrice, iVBuildStableTime,
					  iVMinePrice, iVBuildMineTime;
	
	/**
	 * Icons next to the gold labels. refreshScreen replaces them with the hook drawable when a
	 * building is maxed.
	 */
	private ImageView iVGoldBarsUni, iVGoldBarsHideout, iVGoldBarsStorage, iVGoldBarsWalls, 
				iVGoldBarsTheatre, iVGoldBarsHospital, iVGoldBarsPalace, iVGoldBarsEmbssy, iVGoldBarsStable, iVGoldBarsMine;
	
	/**
	 * Whole rows per building. A *Done row replaces its build row once that building can no longer
	 * be built.
	 */
	private LinearLayout LinLayBuildUni, LinLayBuildHideout, LinLayBuildStorage, LinLayBuildWalls,
						 LinLayBuildTheatre, LinLayBuildHospital, LinLayBuildPalace,
						 LinLayBuildUniDone, LinLayBuildHideoutDone,
						 LinLayBuildEmbssy, LinLayBuildEmbssyDone,
						 LinLayBuildStable, LinLayBuildMine, LinLayBuildMineDone;

	/**
	 * Runs mPollTask on the main thread. onResume posts it and onPause removes it, so polling
	 * stops while the activity is not in front.
	 */
	private Handler mHandler = new Handler();
	// 180000 ms = 3 Minuten
	private static final int REFRESH_INTERVAL = 180000; 
	
	/**
	 * Sets up a full-screen portrait screen, loads the cached state of the active world, and sends
	 * players without a name or id to registration. It then binds and styles every view. It draws
	 * no game state itself; refreshScreen does that from onResume, which follows.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this order is
		// required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_buildings);
		
		// Vollbild ohne Titel, no Rotation
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Daten holen
		appPrefsWorld = getSharedPreferences("ArtTraderGlobal", 0);
		// Both lookups fall back to values the later code checks. WorldId 0 selects the file
		// "ArtTraderPrefs0", and WorldColor "no" skips the header tint.
		WorldId = appPrefsWorld.getInt("AppPrefsWorldId", 0);
		WorldColor = appPrefsWorld.getString("AppPrefsWorldColor", "no");
		
		// World 1 uses the file name without a suffix, and every other world appends its id; for
		// example, world 3 reads "ArtTraderPrefs3".
		if(WorldId == 1)
			appPrefs = getSharedPreferences("ArtTraderPrefs", 0);
		else
			appPrefs = getSharedPreferences("ArtTraderPrefs" + WorldId , 0);
		
		// An empty name or id triggers the registration redirect below. Gold, year and the counts
		// default to numeric strings, so the parsing in refreshScreen succeeds even with no cached
		// data.
		UserName = appPrefs.getString("AppPrefsUser", "");
		UserSex = appPrefs.getString("AppPrefsSex", "");
		UserTitle = appPrefs.getString("AppPrefsTitle", "");
		UserID = appPrefs.getString("AppPrefsID", "");
		UserTitular = appPrefs.getString("AppPrefsTitular", "Prince");
		UserGold = appPrefs.getString("AppPrefsGold", "0");
		UserYear = appPrefs.getString("AppPrefsYear", "5");
		UserUniCount = appPrefs.getString("AppPrefsUniCount", "0");
		
		UserHideoutEnabled = appPrefs.getString("AppPrefsHideoutEnabled", "0");
		UserHideoutCount = appPrefs.getString("AppPrefsHideoutCount", "0");
		UserBuildTime = appPrefs.getString("AppPrefsBuildTime", "0");
		UserBuilding = appPrefs.getString("AppPrefsBuildingWhat", "-");
		// These levels gate the special rows in refreshScreen. Walls need a walls level other than
		// 0; theatre, hospital and palace need rising build levels.
		UserFacConstWallsLevel = appPrefs.getInt("AppPrefsWallsLevel", 0);
		UserFacConstBuildLevel = appPrefs.getInt("AppPrefsBuildLevel", 0);
		UserWalls = appPrefs.getString("AppPrefsWallsCount", "0");
		// Defaults to 1, so a player with no cached data sees walls as "0 / 1" and is offered a
		// wall.
		UserMaxWalls = appPrefs.getInt("AppPrefsMaxWallsCount", 1);
		
		UserEmbssy = appPrefs.getString("AppPrefsEmbassy", "0");
		UserStable = appPrefs.getString("AppPrefsStable", "0");
		UserFacMilitDplmcyEnabled = appPrefs.getBoolean("AppPrefsDplmcyEnabled", false);
		UserFacMilitCavalryEnabled = appPrefs.getBoolean("AppPrefsCavalryEnabled", false);
		
		UserMineEnabled = appPrefs.getString("AppPrefsMine", "0");
		UserFontEnabled = appPrefs.getBoolean("AppPrefsFontEnabled", true);
		UserGrainCapacity = appPrefs.getString("AppPrefsGrainCapacity", "10000");
		
		// bei Theatres, Hospitals und Palace default auf 1
		UserTheatres = "0";
		// Theatre, hospital and palace counts are not read from prefs. They keep these values
		// until the first poll reply replaces them, about 100 ms after onResume.
		UserMaxTheatres = 1;
		UserHospitals = "0";
		UserMaxHospitals = 1;
		UserPalace = "0";
		
		// ohne Name oder ID zur Registrierung
		if(UserName.equals("") || UserID.equals("") ) {
			// finish() does not return from onCreate, so the view setup below still runs before
			// the activity closes.
			Intent act = new Intent(ActivityBuildings.this, ActivityRegister.class);
			// CLEAR_TOP together with SINGLE_TOP reuses a registration screen already in the back
			// stack instead of stacking a new one. NO_ANIMATION skips the transition.
			act.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(act);
			finish();
		}
		
		// tF styles only the name header. demiB styles titles, buttons and done labels. forSerif
		// is used for the info texts when the custom font is switched off.
		Typeface tF = Typeface.createFromAsset(getAssets(), "fonts/ballantines-big.ttf");
		Typeface demiB = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
		Typeface forSerif = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
		
		// unsere Variablen...
		tVName = (TextView) findViewById(R.id.tVName);
		tVName.setTypeface(tF);
		tVResort = (TextView) findViewById(R.id.tVResort);
		tVResort.setTypeface(demiB);
		
		// Textviews
		tVBuildUniDesc = (TextView) findViewById(R.id.tVBuildUniDesc);
		tVBuildUniDesc.setTypeface(demiB);
		tVBuildUniDescDone = (TextView) findViewById(R.id.tVBuildUniDescDone);
		tVBuildUniDescDone.setTypeface(demiB);
		tVBuildUni = (TextView) findViewById(R.id.tVBuildUni);
		tVBuildUni.setTypeface(demiB);
		tVBuildUniInfo = (TextView) findViewById(R.id.tVBuildUniInfo);
		tVinfoUniAll = (TextView) findViewById(R.id.tVinfoUniAll);
		tVinfoUniAllDone = (TextView) findViewById(R.id.tVinfoUniAllDone);
		tVBuildUniGoldValue = (TextView) findViewById(R.id.tVBuildUniGoldValue);
		tVBuildUniGoldValueDone = (TextView) findViewById(R.id.tVBuildUniGoldValueDone);
		tVBuildUniGoldValueDone.setTypeface(demiB);
		tVBuildHideoutDesc = (TextView) findViewById(R.id.tVBuildHideoutDesc);
		tVBuildHideoutDesc.setTypeface(demiB);
		tVBuildHideoutDescDone = (TextView) findViewById(R.id.tVBuildHideoutDescDone);
		tVBuildHideoutDescDone.setTypeface(demiB);
		tVBuildHideout = (TextView) findViewById(R.id.tVBuildHideout);
		tVBuildHideout.setTypeface(demiB);
		tVBuildHideoutInfo = (TextView) findViewById(R.id.tVBuildHideoutInfo);
		tVinfoHideoutAll = (TextView) findViewById(R.id.tVinfoHideoutAll);
		tVinfoHideoutAllDone = (TextView) findViewById(R.id.tVinfoHideoutAllDone);
		tVBuildHideoutGoldValue = (TextView) findViewById(R.id.tVBuildHideoutGoldValue);
		tVBuildHideoutGoldValueDone = (TextView) findViewById(R.id.tVBuildHideoutGoldValueDone);
		tVBuildHideoutGoldValueDone.setTypeface(demiB);
		tVBuildStorageDesc = (TextView) findViewById(R.id.tVBuildStorageDesc);
		tVBuildStorageDesc.setTypeface(demiB);
		tVBuildStorageInfo = (TextView) findViewById(R.id.tVBuildStorageInfo);
		tVBuildStorage = (TextView) findViewById(R.id.tVBuildStorage);
		tVBuildStorage.setTypeface(demiB);
		tVBuildStorageGoldValue = (TextView) findViewById(R.id.tVBuildStorageGoldValue);
		tVinfoStorageAll = (TextView) findViewById(R.id.tVinfoStorageAll);
		tVBuildWallsDesc = (TextView) findViewById(R.id.tVBuildWallsDesc);
		tVBuildWallsDesc.setTypeface(demiB);
		tVBuildWallsInfo = (TextView) findViewById(R.id.tVBuildWallsInfo);
		tVBuildWalls = (TextView) findViewById(R.id.tVBuildWalls);
		tVBuildWalls.setTypeface(demiB);
		tVinfoWallsAll = (TextView) findViewById(R.id.tVinfoWallsAll);
		tVBuildWallsGoldValue = (TextView) findViewById(R.id.tVBuildWallsGoldValue);
		tVBuildTheatreDesc = (TextView) findViewById(R.id.tVBuildTheatreDesc);
		tVBuildTheatreDesc.setTypeface(demiB);
		tVBuildTheatreInfo = (TextView) findViewById(R.id.tVBuildTheatreInfo);
		tVBuildTheatre = (TextView) findViewById(R.id.tVBuildTheatre);
		tVBuildTheatre.setTypeface(demiB);
		tVinfoTheatreAll = (TextView) findViewById(R.id.tVinfoTheatreAll);
		tVBuildTheatreGoldValue = (TextView) findViewById(R.id.tVBuildTheatreGoldValue);
		tVBuildHospitalDesc = (TextView) findViewById(R.id.tVBuildHospitalDesc);
		tVBuildHospitalDesc.setTypeface(demiB);
		tVBuildHospitalInfo = (TextView) findViewById(R.id.tVBuildHospitalInfo);
		tVBuildHospital = (TextView) findViewById(R.id.tVBuildHospital);
		tVBuildHospital.setTypeface(demiB);
		tVinfoHospitalAll = (TextView) findViewById(R.id.tVinfoHospitalAll);
		tVBuildHospitalGoldValue = (TextView) findViewById(R.id.tVBuildHospitalGoldValue);
		tVBuildPalaceDesc = (TextView) findViewById(R.id.tVBuildPalaceDesc);
		tVBuildPalaceDesc.setTypeface(demiB);
		tVBuildPalaceInfo = (TextView) findViewById(R.id.tVBuildPalaceInfo);
		tVBuildPalace = (TextView) findViewById(R.id.tVBuildPalace);
		tVBuildPalace.setTypeface(demiB);
		tVinfoPalaceAll = (TextView) findViewById(R.id.tVinfoPalaceAll);
		tVBuildPalaceGoldValue = (TextView) findViewById(R.id.tVBuildPalaceGoldValue);
		tVBuildEmbssyDesc = (TextView) findViewById(R.id.tVBuildEmbssyDesc);
		tVBuildEmbssyDesc.setTypeface(demiB);
		tVBuildEmbssyInfo = (TextView) findViewById(R.id.tVBuildEmbssyInfo);
		tVBuildEmbssy = (TextView) findViewById(R.id.tVBuildEmbssy);
		tVBuildEmbssy.setTypeface(demiB);
		tVBuildEmbssyGoldValue = (TextView) findViewById(R.id.tVBuildEmbssyGoldValue);
		tVBuildEmbssyGoldValueDone = (TextView) findViewById(R.id.tVBuildEmbssyGoldValueDone);
		tVBuildEmbssyGoldValueDone.setTypeface(demiB);
		tVBuildEmbssyDescDone = (TextView) findViewById(R.id.tVBuildEmbssyDescDone);
		tVBuildEmbssyDescDone.setTypeface(demiB);
		tVBuildStableDesc = (TextView) findViewById(R.id.tVBuildStableDesc);
		tVBuildStableDesc.setTypeface(demiB);
		tVBuildStableInfo = (TextView) findViewById(R.id.tVBuildStableInfo);
		tVBuildStable = (TextView) findViewById(R.id.tVBuildStable);
		tVBuildStable.setTypeface(demiB);
		tVBuildStableGoldValue = (TextView) findViewById(R.id.tVBuildStableGoldValue);
		tVBuildMineDesc = (TextView) findViewById(R.id.tVBuildMineDesc);
		tVBuildMineDesc.setTypeface(demiB);
		tVBuildMineDescDone = (TextView) findViewById(R.id.tVBuildMineDescDone);
		tVBuildMineDescDone.setTypeface(demiB);
		tVBuildMine = (TextView) findViewById(R.id.tVBuildMine);
		tVBuildMine.setTypeface(demiB);
		tVBuildMineInfo = (TextView) findViewById(R.id.tVBuildMineInfo);
		tVinfoMineAll = (TextView) findViewById(R.id.tVinfoMineAll);
		tVBuildMineGoldValue = (TextView) findViewById(R.id.tVBuildMineGoldValue);
		tVBuildMineGoldValueDone = (TextView) findViewById(R.id.tVBuildMineGoldValueDone);
		tVBuildMineGoldValueDone.setTypeface(demiB);
		
		// x10 Preis Bilder mit Rahmen
		iVUniPrice = (ImageView) findViewById(R.id.iVUniPrice);
		iVBuildUniTime = (ImageView) findViewById(R.id.iVBuildUniTime);
		iVBuildUni = (ImageView) findViewById(R.id.iVBuildUni);
		iVGoldBarsUni = (ImageView) findViewById(R.id.iVGoldBarsUni);
		
		iVHideoutPrice = (ImageView) findViewById(R.id.iVHideoutPrice);
		iVBuildHideoutTime = (ImageView) findViewById(R.id.iVBuildHideoutTime);
		iVBuildHideout = (ImageView) findViewById(R.id.iVBuildHideout);
		iVGoldBarsHideout = (ImageView) findViewById(R.id.iVGoldBarsHideout);
		
		iVStoragePrice = (ImageView) findViewById(R.id.iVStoragePrice);
		iVBuildStorageTime = (ImageView) findViewById(R.id.iVBuildStorageTime);
		iVBuildStorage = (ImageView) findViewById(R.id.iVBuildStorage);
		iVGoldBarsStorage = (ImageView) findViewById(R.id.iVGoldBarsStorage);
		
		iVWallPrice = (ImageView) findViewById(R.id.iVWallPrice);
		iVBuildWallTime = (ImageView) findViewById(R.id.iVBuildWallTime);
		iVBuildWall = (ImageView) findViewById(R.id.iVBuildWall);
		iVGoldBarsWalls = (ImageView) findViewById(R.id.iVGoldBarsWalls);
		
		iVTheatrePrice = (ImageView) findViewById(R.id.iVTheatrePrice);
		iVBuildTheatreTime = (ImageView) findViewById(R.id.iVBuildTheatreTime);
		iVBuildTheatre = (ImageView) findViewById(R.id.iVBuildTheatre);
		iVGoldBarsTheatre = (ImageView) findViewById(R.id.iVGoldBarsTheatre);
		
		iVHospitalPrice = (ImageView) findViewById(R.id.iVHospitalPrice);
		iVBuildHospitalTime = (ImageView) findViewById(R.id.iVBuildHospitalTime);
		iVBuildHospital = (ImageView) findViewById(R.id.iVBuildHospital);
		iVGoldBarsHospital = (ImageView) findViewById(R.id.iVGoldBarsHospital);
		
		iVPalacePrice = (ImageView) findViewById(R.id.iVPalacePrice);
		iVBuildPalaceTime = (ImageView) findViewById(R.id.iVBuildPalaceTime);
		iVBuildPalace = (ImageView) findViewById(R.id.iVBuildPalace);
		iVGoldBarsPalace = (ImageView) findViewById(R.id.iVGoldBarsPalace);
		
		iVEmbssyPrice = (ImageView) findViewById(R.id.iVEmbssyPrice);
		iVBuildEmbssyTime = (ImageView) findViewById(R.id.iVBuildEmbssyTime);
		iVBuildEmbssy = (ImageView) findViewById(R.id.iVBuildEmbssy);
		iVGoldBarsEmbssy = (ImageView) findViewById(R.id.iVGoldBarsEmbssy);
		
		iVStablePrice = (ImageView) findViewById(R.id.iVStablePrice);
		iVBuildStableTime = (ImageView) findViewById(R.id.iVBuildStableTime);
		iVBuildStable = (ImageView) findViewById(R.id.iVBuildStable);
		iVGoldBarsStable = (ImageView) findViewById(R.id.iVGoldBarsStable);
		
		iVMinePrice = (ImageView) findViewById(R.id.iVMinePrice);
		iVBuildMineTime = (ImageView) findViewById(R.id.iVBuildMineTime);
		iVBuildMine = (ImageView) findViewById(R.id.iVBuildMine);
		iVGoldBarsMine = (ImageView) findViewById(R.id.iVGoldBarsMine);
		
		// LinearLayouts aktivieren für Aktionen (z.B.Sichtbarkeit)
		LinLayBuildUni = (LinearLayout) findViewById(R.id.LinLayBuildUni);
		LinLayBuildHideout = (LinearLayout) findViewById(R.id.LinLayBuildHideout);
		LinLayBuildStorage = (LinearLayout) findViewById(R.id.LinLayBuildStorage);
		LinLayBuildWalls = (LinearLayout) findViewById(R.id.LinLayBuildWalls);
		LinLayBuildTheatre = (LinearLayout) findViewById(R.id.LinLayBuildTheatre);
		LinLayBuildHospital = (LinearLayout) findViewById(R.id.LinLayBuildHospital);
		LinLayBuildPalace = (LinearLayout) findViewById(R.id.LinLayBuildPalace);
		LinLayBuildUniDone = (LinearLayout) findViewById(R.id.LinLayBuildUniDone);
		LinLayBuildHideoutDone = (LinearLayout) findViewById(R.id.LinLayBuildHideoutDone);
		LinLayBuildEmbssy = (LinearLayout) findViewById(R.id.LinLayBuildEmbssy);
		LinLayBuildEmbssyDone = (LinearLayout) findViewById(R.id.LinLayBuildEmbssyDone);
		LinLayBuildStable = (LinearLayout) findViewById(R.id.LinLayBuildStable);
		LinLayBuildMine = (LinearLayout) findViewById(R.id.LinLayBuildMine);
		LinLayBuildMineDone = (LinearLayout) findViewById(R.id.LinLayBuildMineDone);
		
		// Kopfhintergrund je nach Weltfarbe
		if(!WorldColor.equals("no")) {
			LinearLayout LinLayHead = (LinearLayout) findViewById(R.id.LinLayHead);
			// The drawable name is built from WorldColor, so each world color needs a matching
			// main_head_background_ drawable. getIdentifier returns 0 when no drawable has that
			// name.
			int resId = getResources().getIdentifier("main_head_background_" + WorldColor,	"drawable", this.getPackageName());
			LinLayHead.setBackgroundResource(resId);
		}
		
		// ActivityMain builds the displayed name from sex, title, name and titular.
		tVName.setText(ActivityMain.getName(UserSex, UserTitle, UserName, true, UserTitular));
		
		// Info texts use the demibold font by default. When the player turns the font off, they
		// fall back to the system serif at 15sp with a 1.1 line-spacing multiplier.
		if(UserFontEnabled) {
			tVBuildUniInfo.setTypeface(demiB);
			tVBuildHideoutInfo.setTypeface(demiB);
			tVBuildStorageInfo.setTypeface(demiB);
			tVBuildWallsInfo.setTypeface(demiB);
			tVBuildEmbssyInfo.setTypeface(demiB);
			tVBuildStableInfo.setTypeface(demiB);
			tVBuildTheatreInfo.setTypeface(demiB);
			tVBuildHospitalInfo.setTypeface(demiB);
			tVBuildPalaceInfo.setTypeface(demiB);
			tVBuildMineInfo.setTypeface(demiB);
		} else {
			tVBuildUniInfo.setTypeface(forSerif);
			tVBuildUniInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tVBuildUniInfo.setLineSpacing(0.0f, 1.1f);
			
			tVBuildHideoutInfo.setTypeface(forSerif);
			tVBuildHideoutInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tVBuildHideoutInfo.setLineSpacing(0.0f, 1.1f);
			
			tVBuildStorageInfo.setTypeface(forSerif);
			tVBuildStorageInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tVBuildStorageInfo.setLineSpacing(0.0f, 1.1f);
			
			tVBuildWallsInfo.setTypeface(forSerif);
			tVBuildWallsInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tVBuildWallsInfo.setLineSpacing(0.0f, 1.1f);
			
			tVBuildEmbssyInfo.setTypeface(forSerif);
			tVBuildEmbssyInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tVBuildEmbssyInfo.setLineSpacing(0.0f, 1.1f);
			
			tVBuildStableInfo.setTypeface(forSerif);
			tVBuildStableInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tVBuildStableInfo.setLineSpacing(0.0f, 1.1f);
			
			tVBuildTheatreInfo.setTypeface(forSerif);
			tVBuildTheatreInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tVBuildTheatreInfo.setLineSpacing(0.0f, 1.1f);
			
			tVBuildHospitalInfo.setTypeface(forSerif);
			tVBuildHospitalInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tVBuildHospitalInfo.setLineSpacing(0.0f, 1.1f);
			
			tVBuildPalaceInfo.setTypeface(forSerif);
			tVBuildPalaceInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tVBuildPalaceInfo.setLineSpacing(0.0f, 1.1f);
			
			tVBuildMineInfo.setTypeface(forSerif);
			tVBuildMineInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tVBuildMineInfo.setLineSpacing(0.0f, 1.1f);
		}
		
		// onClickListener für die Bau-Buttons
		iVBuildUni.setOnClickListener(this);
		iVBuildHideout.setOnClickListener(this);
		iVBuildStorage.setOnClickListener(this);
		iVBuildWall.setOnClickListener(this);
		iVBuildTheatre.setOnClickListener(this);
		iVBuildHospital.setOnClickListener(this);
        iVBuildPalace.setOnClickListener(this);
        iVBuildEmbssy.setOnClickListener(this);
        iVBuildStable.setOnClickListener(this);
        iVBuildMine.setOnClickListener(this);
	}
	
	// Bau eines Gebäudes beim Server starten
	@Override
	public void onClick(View v) {
		
		// Builds a fresh task for each tap and keeps it in BuildingsTask, where
		// onResponseListener2 finds it when the reply arrives.
		BuildingsTask = new DownloadTask(this,
					   this.getString(R.string.pleaseWaitMsg), 
					   onResponseListener2);
		
		// Each case records which building to request and hides that row's button and price at
		// once, so the same button cannot be tapped again while the request is pending. The hidden
		// views come back only when refreshScreen next runs: after a reply, on the next poll, or
		// on resume.
		switch (v.getId()) {
			case R.id.iVBuildUni:
				BuildingsTask.paramBuildWhat = "buildUni";
				iVBuildUni.setVisibility(View.GONE);
				iVUniPrice.setVisibility(View.INVISIBLE);
				break;
			case R.id.iVBuildHideout:
				BuildingsTask.paramBuildWhat = "buildHideout";
				iVBuildHideout.setVisibility(View.GONE);
				iVHideoutPrice.setVisibility(View.INVISIBLE);
				break;
			case R.id.iVBuildStorage:
				BuildingsTask.paramBuildWhat = "buildStorage";
				iVBuildStorage.setVisibility(View.GONE);
				iVStoragePrice.setVisibility(View.INVISIBLE);				
				break;
			case R.id.iVBuildWall:
				BuildingsTask.paramBuildWhat = "buildWall";
				iVBuildWall.setVisibility(View.GONE);
				iVWallPrice.setVisibility(View.INVISIBLE);				
				break;
			case R.id.iVBuildTheatre:
				BuildingsTask.paramBuildWhat = "buildTheatre";
				iVBuildTheatre.setVisibility(View.GONE);
				iVTheatrePrice.setVisibility(View.INVISIBLE);
				// Theatre, hospital, palace, embassy, stable and mine also switch their title to
				// the building text here. Uni, hideout, storage and wall get that text only from
				// refreshScreen.
				tVBuildTheatre.setText(this.getString(R.string.BuildingsBuilding));
				break;
			case R.id.iVBuildHospital:
				BuildingsTask.paramBuildWhat = "buildHospital";
				iVBuildHospital.setVisibility(View.GONE);
				iVHospitalPrice.setVisibility(View.INVISIBLE);
				tVBuildHospital.setText(this.getString(R.string.BuildingsBuilding));				
				break;
			case R.id.iVBuildPalace:
				BuildingsTask.paramBuildWhat = "buildPalace";
				iVBuildPalace.setVisibility(View.GONE);
				iVPalacePrice.setVisibility(View.INVISIBLE);
				tVBuildPalace.setText(this.getString(R.string.BuildingsBuilding));				
				break;
			case R.id.iVBuildEmbssy:
				BuildingsTask.paramBuildWhat = "buildEmbssy";
				iVBuildEmbssy.setVisibility(View.GONE);
				iVEmbssyPrice.setVisibility(View.INVISIBLE);
				tVBuildEmbssy.setText(this.getString(R.string.BuildingsBuilding));				
				break;
			case R.id.iVBuildStable:
				BuildingsTask.paramBuildWhat = "buildStable";
				iVBuildStable.setVisibility(View.GONE);
				iVStablePrice.setVisibility(View.INVISIBLE);
				tVBuildStable.setText(this.getString(R.string.BuildingsBuilding));				
				break;
			case R.id.iVBuildMine:
				BuildingsTask.paramBuildWhat = "buildMine";
				iVBuildMine.setVisibility(View.GONE);
				iVMinePrice.setVisibility(View.INVISIBLE);
				tVBuildMine.setText(this.getString(R.string.BuildingsBuilding));				
				break;
		}
		
		// Without a network, only a toast is shown and no request is sent. The row hidden above
		// then stays hidden until refreshScreen runs again.
		ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if(!ActivityMain.isNetworkAvailable(connectivityManager)) {
			Toast toast = Toast.makeText(getApplicationContext(),getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG);
			toast.show();
		} else {
			// The version string travels with the request; CheckForErrors reacts to the version
			// flags the task reports for the reply.
			BuildingsTask.paramWorldId = WorldId;
			BuildingsTask.paramFunction = "STARTBUILD";
			BuildingsTask.paramVersion = "0.761";
			BuildingsTask.paramID = UserID;
			// Unlike the background poll, a build request asks the task to show its wait dialog.
			BuildingsTask.showWaitDialog = true;
		
			// An exception while starting the task is only logged, in debug mode, and the tap has
			// no further effect.
			try {
				BuildingsTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl);
			} catch (Exception e) {
				if(ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + e.getMessage());
			}
		}
	}
	
	/**
	 * Re-reads the user id from prefs so new requests use the stored value. It then schedules the
	 * first poll 100 ms out and redraws from the current fields.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// Daten holen
		UserID = appPrefs.getString("AppPrefsID", "");
		
		// Potencial deactivate buttons
		iVBuildUni.setEnabled(false);
		// Uni and hideout start disabled here. refreshScreen re-enables each one only while its
		// count is below the maximum and nothing is under construction.
		iVBuildHideout.setEnabled(false);
		
		// Abfrage-Runnable starten...
		mHandler.postDelayed(mPollTask, 100);
		
		// Bildschirm aktualisieren...
		refreshScreen();
	}
	
	/**
	 * Removes any pending poll run, so no request is sent while the screen is paused; onResume
	 * posts a new one.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mHandler.removeCallbacks(mPollTask);
	}
	
	/**
	 * Plays a slide animation when leaving. The failure listeners and the no-network poll also
	 * call this to close the screen.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
	}
	
	/**
	 * Redraws every row from the User* fields without contacting the server, in a fixed order.
	 * Counters and default price and timer images come first. Next comes either the in-progress
	 * branch, which hides every other button, or the idle branch, which shows them. The maxed-out,
	 * unlock and level checks run last and can hide rows again. Because later steps win, a maxed
	 * building stays hidden even though the idle branch showed it.
	 */
	private void refreshScreen() {
		
		// Kopf per Default
		tVResort.setText(this.getString(R.string.Build));
		
		// A NumberFormatException stops parsing at the failing value, so every value after it
		// keeps its default of 0. For example, a non-numeric UserWalls leaves Walls, Theatres,
		// Hospitals and Palace at 0, while Year, Gold and TimeLeft keep their parsed values.
		Integer Year = 0, Gold = 0, TimeLeft = 0, Walls = 0, Theatres = 0, Hospitals = 0, Palace = 0;
		
		try {
	    	Year = Integer.parseInt(UserYear);
	    	Gold = Integer.parseInt(UserGold);
	    	TimeLeft = Integer.parseInt(UserBuildTime);
	    	Walls = Integer.parseInt(UserWalls);
	    	Theatres = Integer.parseInt(UserTheatres);
	    	Hospitals = Integer.parseInt(UserHospitals);
	    	Palace = Integer.parseInt(UserPalace);
	    }
	    catch (NumberFormatException nfe) {
	    	if(ActivityMain.DebugMode) Log.v("ERROR", "Exception parseInt (GrainMarket) "+ nfe.getMessage());
	    }
		
		// Gold des Spielers anzeigen
		tVBuildUniGoldValue.setText(ActivityMain.formatValueLong(UserGold) + " " + this.getString(R.string.Coins));
		// Walls and theatre gold labels are not set here; they are set further down, where each
		// switches between balance and all-done text. Hospital, palace and storage labels are
		// written here and overwritten later when their building is maxed.
		tVBuildHideoutGoldValue.setText(ActivityMain.formatValueLong(UserGold) + " " + this.getString(R.string.Coins));
		tVBuildStorageGoldValue.setText(ActivityMain.formatValueLong(UserGold) + " " + this.getString(R.string.Coins));
		tVBuildHospitalGoldValue.setText(ActivityMain.formatValueLong(UserGold) + " " + this.getString(R.string.Coins));
		tVBuildPalaceGoldValue.setText(ActivityMain.formatValueLong(UserGold) + " " + this.getString(R.string.Coins));
		tVBuildEmbssyGoldValue.setText(ActivityMain.formatValueLong(UserGold) + " " + this.getString(R.string.Coins));
		tVBuildStableGoldValue.setText(ActivityMain.formatValueLong(UserGold) + " " + this.getString(R.string.Coins));
		tVBuildMineGoldValue.setText(ActivityMain.formatValueLong(UserGold) + " " + this.getString(R.string.Coins));
		
		// Anzahl aller Gebäude
		tVinfoUniAll.setText(UserUniCount + " / 5");
		// Uni and hideout counters use fixed maxima of 5 and 3, the same values that hide their
		// build rows further down.
		tVinfoHideoutAll.setText(UserHideoutCount + " / 3");
		
		// Storage steps are keyed on the exact capacity string. Each step shows the current level
		// out of 10 and passes the next level and its capacity into the info text; for example,
		// "15000" shows 2 / 10 and offers level 3 with 20.000. At "250000" the price, timer and
		// info are hidden, and any unlisted capacity leaves these views as they were.
		if (UserGrainCapacity.equals("10000")){
			tVinfoStorageAll.setText("1 / 10");
			iVStoragePrice.setImageResource(R.drawable.gold_bars_20k);
			iVBuildStorageTime.setImageResource(R.drawable.timer2h);
			tVBuildStorageInfo.setText(this.getString(R.string.BuildingsGrainStorageInfo,"2","15.000"));
		}
		else if (UserGrainCapacity.equals("15000")){
			tVinfoStorageAll.setText("2 / 10");
			iVStoragePrice.setImageResource(R.drawable.gold_bars_50k);
			iVBuildStorageTime.setImageResource(R.drawable.timer4h);
			tVBuildStorageInfo.setText(this.getString(R.string.BuildingsGrainStorageInfo,"3","20.000"));
		}
		else if (UserGrainCapacity.equals("20000")){
			tVinfoStorageAll.setText("3 / 10");
			iVStoragePrice.setImageResource(R.drawable.gold_bars_100k);
			iVBuildStorageTime.setImageResource(R.drawable.timer6h);
			tVBuildStorageInfo.setText(this.getString(R.string.BuildingsGrainStorageInfo,"4","30.000"));
		}
		else if (UserGrainCapacity.equals("30000")){
			tVinfoStorageAll.setText("4 / 10");
			iVStoragePrice.setImageResource(R.drawable.gold_bars_160k);
			iVBuildStorageTime.setImageResource(R.drawable.timer8h);
			tVBuildStorageInfo.setText(this.getString(R.string.BuildingsGrainStorageInfo,"5","50.000"));
		}
		else if (UserGrainCapacity.equals("50000")){
			tVinfoStorageAll.setText("5 / 10");
			iVStoragePrice.setImageResource(R.drawable.gold_bars_270k);
			iVBuildStorageTime.setImageResource(R.drawable.timer10h);
			tVBuildStorageInfo.setText(this.getString(R.string.BuildingsGrainStorageInfo,"6","70.000"));
		}
		else if (UserGrainCapacity.equals("70000")){
			tVinfoStorageAll.setText("6 / 10");
			iVStoragePrice.setImageResource(R.drawable.gold_bars_430k);
			iVBuildStorageTime.setImageResource(R.drawable.timer12h);
			tVBuildStorageInfo.setText(this.getString(R.string.BuildingsGrainStorageInfo,"7","100.000"));
		}
		else if (UserGrainCapacity.equals("100000")){
			tVinfoStorageAll.setText("7 / 10");
			iVStoragePrice.setImageResource(R.drawable.gold_bars_500k);
			iVBuildStorageTime.setImageResource(R.drawable.timer12h);
			tVBuildStorageInfo.setText(this.getString(R.string.BuildingsGrainStorageInfo,"8","150.000"));
		}
		else if (UserGrainCapacity.equals("150000")){
			tVinfoStorageAll.setText("8 / 10");
			iVStoragePrice.setImageResource(R.drawable.gold_bars_640k);
			iVBuildStorageTime.setImageResource(R.drawable.timer12h);
			tVBuildStorageInfo.setText(this.getString(R.string.BuildingsGrainStorageInfo,"9","200.000"));
		}
		else if (UserGrainCapacity.equals("200000")){
			tVinfoStorageAll.setText("9 / 10");
			iVStoragePrice.setImageResource(R.drawable.gold_bars_1_5m);
			iVBuildStorageTime.setImageResource(R.drawable.timer12h);
			tVBuildStorageInfo.setText(this.getString(R.string.BuildingsGrainStorageInfo,"10","250.000"));
		}
		else if (UserGrainCapacity.equals("250000")){
			tVinfoStorageAll.setText("10 / 10");
			iVStoragePrice.setVisibility(View.INVISIBLE);
			iVBuildStorageTime.setVisibility(View.INVISIBLE);
			tVBuildStorageInfo.setVisibility(View.GONE);
		}
		
		// The done rows repeat the same counters, so they read correctly when they replace the
		// build rows.
		tVinfoUniAllDone.setText(UserUniCount + " / 5");
		tVinfoHideoutAllDone.setText(UserHideoutCount + " / 3");
		
		// Anzahl der aufgebauten Gebäude / maximale Gebäude
		tVinfoWallsAll.setText(UserWalls + " / " + UserMaxWalls);
		// Palace uses a fixed cap of 10 rather than a server-sent maximum. Count "10" disables its
		// button below, and Palace >= 10 hides its row.
		tVinfoTheatreAll.setText(UserTheatres + " / " + UserMaxTheatres);
		tVinfoHospitalAll.setText(UserHospitals + " / " + UserMaxHospitals);
		tVinfoPalaceAll.setText(UserPalace + " / 10");
		
		// Palacebildpreise
		if (UserPalace.equals("0")){
			// The price image steps up with each palace already built, from the 1m image at count
			// 0 to the 15m image at count 9.
			iVPalacePrice.setImageResource(R.drawable.gold_bars_1m);
		}
		else if (UserPalace.equals("1")){
			iVPalacePrice.setImageResource(R.drawable.gold_bars_2m);
		}
		else if (UserPalace.equals("2")){
			iVPalacePrice.setImageResource(R.drawable.gold_bars_3m);
		}
		else if (UserPalace.equals("3")){
			iVPalacePrice.setImageResource(R.drawable.gold_bars_4m);
		}
		else if (UserPalace.equals("4")){
			iVPalacePrice.setImageResource(R.drawable.gold_bars_5m);
		}
		else if (UserPalace.equals("5")){
			iVPalacePrice.setImageResource(R.drawable.gold_bars_6m);
		}
		else if (UserPalace.equals("6")){
			iVPalacePrice.setImageResource(R.drawable.gold_bars_7m);
		}
		else if (UserPalace.equals("7")){
			iVPalacePrice.setImageResource(R.drawable.gold_bars_8m);
		}
		else if (UserPalace.equals("8")){
			iVPalacePrice.setImageResource(R.drawable.gold_bars_11m);
		}
		else if (UserPalace.equals("9")){
			iVPalacePrice.setImageResource(R.drawable.gold_bars_15m);
		}
		else if (UserPalace.equals("10")){
			// At the cap there is no next price, so the button is disabled instead.
			iVBuildPalace.setEnabled(false);
		}
		
		// Button zum Bau der Gebäude aktivieren
		if (!UserUniCount.equals("5") && UserBuildTime.equals("0")){
			// Each enable needs UserBuildTime "0" and a building that is not maxed. Uni and
			// hideout were disabled in onResume, so they stay off otherwise. The storage, embassy
			// and stable buttons are only switched on here, so they keep whatever state they
			// already had.
			iVBuildUni.setEnabled(true);
		}
		if (!UserHideoutCount.equals("3") && UserBuildTime.equals("0")){
			iVBuildHideout.setEnabled(true);
		}
		if (!UserGrainCapacity.equals("250000") && UserBuildTime.equals("0")){
			iVBuildStorage.setEnabled(true);
		}
		if (!UserEmbssy.equals("1") && UserBuildTime.equals("0")){
			iVBuildEmbssy.setEnabled(true);
		}
		if (!UserStable.equals("1") && UserBuildTime.equals("0")){
			iVBuildStable.setEnabled(true);
		}
		
		// testen ob Mauern reparatur notwendig und zurückstellen
		if (WallsRebuild){
			// Wall images are set before the in-progress branch, so a running wall construction
			// can replace the timer. A rebuild shows the 15-minute and 20k images; a new wall
			// shows the 30-minute and 30k ones.
			iVBuildWallTime.setImageResource(R.drawable.timer15min);
			iVWallPrice.setImageResource(R.drawable.gold_bars_20k);
		}
		else{
			iVBuildWallTime.setImageResource(R.drawable.timer30min);
			iVWallPrice.setImageResource(R.drawable.gold_bars_30k);
		}
			
		// A build time other than "0" means a construction is running. The branch matching
		// UserBuilding shows its timer and hides every other build button. The ifs are
		// independent, and a UserBuilding matching none of them, such as the "-" default, changes
		// nothing here.
		if (!UserBuildTime.equals("0")){
			
			// Gebäude wird gebaut
			if (UserBuilding.equals("buildUni")){
				iVBuildUni.setVisibility(View.GONE);
				iVUniPrice.setVisibility(View.INVISIBLE);
				tVBuildUni.setText(this.getString(R.string.BuildingsBuilding));
				// A positive TimeLeft picks a drawable named from the raw string; for example, "3"
				// resolves to timer3h. Zero or negative values pick a short-time image by
				// threshold: -45 gives timer_less1h, -20 gives timer_less30min, and -10 gives
				// timer_less15min. So does 0, which a non-numeric build time leaves.
				if(TimeLeft > 0) iVBuildUniTime.setImageResource(getApplicationContext().getResources().getIdentifier("timer"+UserBuildTime+"h", "drawable", getApplicationContext().getPackageName()));
                else
                	if (TimeLeft<-29) iVBuildUniTime.setImageResource(R.drawable.timer_less1h);
                	else if (TimeLeft<-14) iVBuildUniTime.setImageResource(R.drawable.timer_less30min);
					else iVBuildUniTime.setImageResource(R.drawable.timer_less15min);
				
				// alles andere ausblenden
				iVBuildHideout.setVisibility(View.INVISIBLE);
				tVBuildHideout.setVisibility(View.INVISIBLE);
				iVBuildStorage.setVisibility(View.INVISIBLE);
				tVBuildStorage.setVisibility(View.INVISIBLE);
				iVBuildWall.setVisibility(View.INVISIBLE);
				tVBuildWalls.setVisibility(View.INVISIBLE);
				tVBuildTheatre.setVisibility(View.INVISIBLE);
				iVBuildTheatre.setVisibility(View.GONE);
				tVBuildHospital.setVisibility(View.INVISIBLE);
				iVBuildHospital.setVisibility(View.GONE);
				tVBuildPalace.setVisibility(View.INVISIBLE);
				iVBuildPalace.setVisibility(View.GONE);
				tVBuildEmbssy.setVisibility(View.INVISIBLE);
				iVBuildEmbssy.setVisibility(View.GONE);
				tVBuildStable.setVisibility(View.INVISIBLE);
				iVBuildStable.setVisibility(View.GONE);
				iVBuildMine.setVisibility(View.INVISIBLE);
				tVBuildMine.setVisibility(View.INVISIBLE);
			}
			if (UserBuilding.equals("buildHideout")){
				iVBuildHideout.setVisibility(View.GONE);
				iVHideoutPrice.setVisibility(View.INVISIBLE);
				tVBuildHideout.setText(this.getString(R.string.BuildingsBuilding));
				// Same timer rule as the uni branch. The other rows are hidden so only the hideout
				// row shows progress.
				if(TimeLeft > 0) iVBuildHideoutTime.setImageResource(getApplicationContext().getResources().getIdentifier("timer"+UserBuildTime+"h", "drawable", getApplicationContext().getPackageName()));
                else
                	if (TimeLeft<-29) iVBuildHideoutTime.setImageResource(R.drawable.timer_less1h);
                	else if (TimeLeft<-14) iVBuildHideoutTime.setImageResource(R.drawable.timer_less30min);
					else iVBuildHideoutTime.setImageResource(R.drawable.timer_less15min);
				
				// alles andere ausblenden
				iVBuildUni.setVisibility(View.INVISIBLE);
				tVBuildUni.setVisibility(View.INVISIBLE);
				iVBuildStorage.setVisibility(View.INVISIBLE);
				tVBuildStorage.setVisibility(View.INVISIBLE);
				iVBuildWall.setVisibility(View.INVISIBLE);
				tVBuildWalls.setVisibility(View.INVISIBLE);
				tVBuildTheatre.setVisibility(View.INVISIBLE);
				iVBuildTheatre.setVisibility(View.GONE);
				tVBuildHospital.setVisibility(View.INVISIBLE);
				iVBuildHospital.setVisibility(View.GONE);
				tVBuildPalace.setVisibility(View.INVISIBLE);
				iVBuildPalace.setVisibility(View.GONE);
				tVBuildEmbssy.setVisibility(View.INVISIBLE);
				iVBuildEmbssy.setVisibility(View.GONE);
				tVBuildStable.setVisibility(View.INVISIBLE);
				iVBuildStable.setVisibility(View.GONE);
				iVBuildMine.setVisibility(View.INVISIBLE);
				tVBuildMine.setVisibility(View.INVISIBLE);
			}
			if (UserBuilding.equals("buildStorage")){
				iVBuildUni.setVisibility(View.INVISIBLE);
				tVBuildUni.setVisibility(View.INVISIBLE);
				iVBuildHideout.setVisibility(View.INVISIBLE);
				tVBuildHideout.setVisibility(View.INVISIBLE);
				iVBuildStorage.setVisibility(View.GONE);
				iVStoragePrice.setVisibility(View.INVISIBLE);
				tVBuildStorage.setText(this.getString(R.string.BuildingsBuilding));
				// Replaces the level-specific storage timer chosen by the capacity ladder above
				// with the remaining-time image.
				if(TimeLeft > 0) iVBuildStorageTime.setImageResource(getApplicationContext().getResources().getIdentifier("timer"+UserBuildTime+"h", "drawable", getApplicationContext().getPackageName()));
                else
                	if (TimeLeft<-29) iVBuildStorageTime.setImageResource(R.drawable.timer_less1h);
                	else if (TimeLeft<-14) iVBuildStorageTime.setImageResource(R.drawable.timer_less30min);
					else iVBuildStorageTime.setImageResource(R.drawable.timer_less15min);
				
				// alles andere ausblenden
				
				iVBuildWall.setVisibility(View.INVISIBLE);
				tVBuildWalls.setVisibility(View.INVISIBLE);
				tVBuildTheatre.setVisibility(View.INVISIBLE);
				iVBuildTheatre.setVisibility(View.GONE);
				tVBuildHospital.setVisibility(View.INVISIBLE);
				iVBuildHospital.setVisibility(View.GONE);
				tVBuildPalace.setVisibility(View.INVISIBLE);
				iVBuildPalace.setVisibility(View.GONE);
				tVBuildEmbssy.setVisibility(View.INVISIBLE);
				iVBuildEmbssy.setVisibility(View.GONE);
				tVBuildStable.setVisibility(View.INVISIBLE);
				iVBuildStable.setVisibility(View.GONE);
				iVBuildMine.setVisibility(View.INVISIBLE);
				tVBuildMine.setVisibility(View.INVISIBLE);
			}
			if (UserBuilding.equals("buildWall")){
				iVBuildUni.setVisibility(View.INVISIBLE);
				tVBuildUni.setVisibility(View.INVISIBLE);
				iVBuildHideout.setVisibility(View.INVISIBLE);
				tVBuildHideout.setVisibility(View.INVISIBLE);
				iVBuildStorage.setVisibility(View.INVISIBLE);
				tVBuildStorage.setVisibility(View.INVISIBLE);
				iVBuildWall.setVisibility(View.GONE);
				iVWallPrice.setVisibility(View.INVISIBLE);
				tVBuildWalls.setText(this.getString(R.string.BuildingsBuilding));
				// Wall thresholds sit one lower than in the other branches. Here -30 selects
				// timer_less30min and -15 selects timer_less15min, while the other branches map
				// -30 to timer_less1h and -15 to timer_less30min.
				if(TimeLeft > 0) iVBuildWallTime.setImageResource(getApplicationContext().getResources().getIdentifier("timer"+UserBuildTime+"h", "drawable", getApplicationContext().getPackageName()));
                else
                	if (TimeLeft<-30) iVBuildWallTime.setImageResource(R.drawable.timer_less1h);
                	else if (TimeLeft<-15) iVBuildWallTime.setImageResource(R.drawable.timer_less30min);
					else iVBuildWallTime.setImageResource(R.drawable.timer_less15min);
				
				// alles andere ausblenden

				tVBuildTheatre.setVisibility(View.INVISIBLE);
				iVBuildTheatre.setVisibility(View.GONE);
				tVBuildHospital.setVisibility(View.INVISIBLE);
				iVBuildHospital.setVisibility(View.GONE);
				tVBuildPalace.setVisibility(View.INVISIBLE);
				iVBuildPalace.setVisibility(View.GONE);
				tVBuildEmbssy.setVisibility(View.INVISIBLE);
				iVBuildEmbssy.setVisibility(View.GONE);
				tVBuildStable.setVisibility(View.INVISIBLE);
				iVBuildStable.setVisibility(View.GONE);
				iVBuildMine.setVisibility(View.INVISIBLE);
				tVBuildMine.setVisibility(View.INVISIBLE);
			}
			if (UserBuilding.equals("buildTheatre")){
				// Besides the uni button and text, the theatre branch also hides the uni price and
				// timer images, which the branches for later rows leave visible.
				iVUniPrice.setVisibility(View.INVISIBLE);
				iVBuildUniTime.setVisibility(View.INVISIBLE);
				iVBuildUni.setVisibility(View.INVISIBLE);
				tVBuildUni.setVisibility(View.INVISIBLE);
				iVBuildHideout.setVisibility(View.INVISIBLE);
				tVBuildHideout.setVisibility(View.INVISIBLE);
				iVBuildStorage.setVisibility(View.INVISIBLE);
				tVBuildStorage.setVisibility(View.INVISIBLE);
				iVBuildWall.setVisibility(View.GONE);
				tVBuildWalls.setVisibility(View.INVISIBLE);
				iVBuildTheatre.setVisibility(View.GONE);
				iVTheatrePrice.setVisibility(View.INVISIBLE);
				tVBuildTheatre.setText(this.getString(R.string.BuildingsBuilding));
				if(TimeLeft > 0) iVBuildTheatreTime.setImageResource(getApplicationContext().getResources().getIdentifier("timer"+UserBuildTime+"h", "drawable", getApplicationContext().getPackageName()));
                else
                	if (TimeLeft<-29) iVBuildTheatreTime.setImageResource(R.drawable.timer_less1h);
                	else if (TimeLeft<-14) iVBuildTheatreTime.setImageResource(R.drawable.timer_less30min);
					else iVBuildTheatreTime.setImageResource(R.drawable.timer_less15min);

				// alles andere ausblenden
				tVBuildHospital.setVisibility(View.INVISIBLE);
				iVBuildHospital.setVisibility(View.GONE);
				tVBuildPalace.setVisibility(View.INVISIBLE);
				iVBuildPalace.setVisibility(View.GONE);
				tVBuildEmbssy.setVisibility(View.INVISIBLE);
				iVBuildEmbssy.setVisibility(View.GONE);
				tVBuildStable.setVisibility(View.INVISIBLE);
				iVBuildStable.setVisibility(View.GONE);
				iVBuildMine.setVisibility(View.INVISIBLE);
				tVBuildMine.setVisibility(View.INVISIBLE);
			}
			if (UserBuilding.equals("buildHospital")){
				iVBuildUni.setVisibility(View.INVISIBLE);
				tVBuildUni.setVisibility(View.INVISIBLE);
				iVBuildHideout.setVisibility(View.INVISIBLE);
				tVBuildHideout.setVisibility(View.INVISIBLE);
				iVBuildStorage.setVisibility(View.INVISIBLE);
				tVBuildStorage.setVisibility(View.INVISIBLE);
				iVBuildWall.setVisibility(View.GONE);
				tVBuildWalls.setVisibility(View.INVISIBLE);
				tVBuildTheatre.setVisibility(View.INVISIBLE);
				iVBuildTheatre.setVisibility(View.GONE);
				tVBuildHospital.setText(this.getString(R.string.BuildingsBuilding));
				// The hospital button is made INVISIBLE rather than GONE, so it keeps its space in
				// the row; the palace branch does the same for its own button.
				iVBuildHospital.setVisibility(View.INVISIBLE);
				iVHospitalPrice.setVisibility(View.INVISIBLE);
				if(TimeLeft > 0) iVBuildHospitalTime.setImageResource(getApplicationContext().getResources().getIdentifier("timer"+UserBuildTime+"h", "drawable", getApplicationContext().getPackageName()));
                else
                	if (TimeLeft<-29) iVBuildHospitalTime.setImageResource(R.drawable.timer_less1h);
                	else if (TimeLeft<-14) iVBuildHospitalTime.setImageResource(R.drawable.timer_less30min);
					else iVBuildHospitalTime.setImageResource(R.drawable.timer_less15min);

				// alles andere ausblenden
				tVBuildPalace.setVisibility(View.INVISIBLE);
				iVBuildPalace.setVisibility(View.GONE);
				tVBuildEmbssy.setVisibility(View.INVISIBLE);
				iVBuildEmbssy.setVisibility(View.GONE);
				tVBuildStable.setVisibility(View.INVISIBLE);
				iVBuildStable.setVisibility(View.GONE);
				iVBuildMine.setVisibility(View.INVISIBLE);
				tVBuildMine.setVisibility(View.INVISIBLE);
				
			}
			
			if (UserBuilding.equals("buildPalace")){
				iVBuildUni.setVisibility(View.INVISIBLE);
				tVBuildUni.setVisibility(View.INVISIBLE);
				iVBuildHideout.setVisibility(View.INVISIBLE);
				tVBuildHideout.setVisibility(View.INVISIBLE);
				iVBuildStorage.setVisibility(View.INVISIBLE);
				tVBuildStorage.setVisibility(View.INVISIBLE);
				iVBuildWall.setVisibility(View.GONE);
				tVBuildWalls.setVisibility(View.INVISIBLE);
				tVBuildTheatre.setVisibility(View.INVISIBLE);
				iVBuildTheatre.setVisibility(View.GONE);
				tVBuildHospital.setVisibility(View.INVISIBLE);
				iVBuildHospital.setVisibility(View.GONE);
				tVBuildPalace.setText(this.getString(R.string.BuildingsBuilding));
				iVBuildPalace.setVisibility(View.INVISIBLE);
				iVPalacePrice.setVisibility(View.INVISIBLE);
				if(TimeLeft > 0) iVBuildPalaceTime.setImageResource(getApplicationContext().getResources().getIdentifier("timer"+UserBuildTime+"h", "drawable", getApplicationContext().getPackageName()));
                else
                	if (TimeLeft<-29) iVBuildPalaceTime.setImageResource(R.drawable.timer_less1h);
                	else if (TimeLeft<-14) iVBuildPalaceTime.setImageResource(R.drawable.timer_less30min);
					else iVBuildPalaceTime.setImageResource(R.drawable.timer_less15min);
				
				// alles andere ausblenden
				tVBuildEmbssy.setVisibility(View.INVISIBLE);
				iVBuildEmbssy.setVisibility(View.GONE);
				tVBuildStable.setVisibility(View.INVISIBLE);
				iVBuildStable.setVisibility(View.GONE);
				iVBuildMine.setVisibility(View.INVISIBLE);
				tVBuildMine.setVisibility(View.INVISIBLE);
				
			}
			
			if (UserBuilding.equals("buildEmbssy")){
				iVBuildUni.setVisibility(View.INVISIBLE);
				tVBuildUni.setVisibility(View.INVISIBLE);
				iVBuildHideout.setVisibility(View.INVISIBLE);
				tVBuildHideout.setVisibility(View.INVISIBLE);
				iVBuildStorage.setVisibility(View.INVISIBLE);
				tVBuildStorage.setVisibility(View.INVISIBLE);
				iVBuildWall.setVisibility(View.INVISIBLE);
				tVBuildWalls.setVisibility(View.INVISIBLE);
				tVBuildTheatre.setVisibility(View.INVISIBLE);
				iVBuildTheatre.setVisibility(View.GONE);
				tVBuildHospital.setVisibility(View.INVISIBLE);
				iVBuildHospital.setVisibility(View.GONE);
				tVBuildPalace.setVisibility(View.INVISIBLE);
				iVBuildPalace.setVisibility(View.GONE);
				iVBuildEmbssy.setVisibility(View.GONE);
				iVEmbssyPrice.setVisibility(View.INVISIBLE);
				tVBuildEmbssy.setText(this.getString(R.string.BuildingsBuilding));
				if(TimeLeft > 0) iVBuildEmbssyTime.setImageResource(getApplicationContext().getResources().getIdentifier("timer"+UserBuildTime+"h", "drawable", getApplicationContext().getPackageName()));
                else
                	if (TimeLeft<-29) iVBuildEmbssyTime.setImageResource(R.drawable.timer_less1h);
                	else if (TimeLeft<-14) iVBuildEmbssyTime.setImageResource(R.drawable.timer_less30min);
					else iVBuildEmbssyTime.setImageResource(R.drawable.timer_less15min);
				
				// alles andere ausblenden
				tVBuildStable.setVisibility(View.INVISIBLE);
				iVBuildStable.setVisibility(View.GONE);
				iVBuildMine.setVisibility(View.INVISIBLE);
				tVBuildMine.setVisibility(View.INVISIBLE);
				
			}
			
			if (UserBuilding.equals("buildStable")){
				iVBuildUni.setVisibility(View.INVISIBLE);
				tVBuildUni.setVisibility(View.INVISIBLE);
				iVBuildHideout.setVisibility(View.INVISIBLE);
				tVBuildHideout.setVisibility(View.INVISIBLE);
				iVBuildStorage.setVisibility(View.INVISIBLE);
				tVBuildStorage.setVisibility(View.INVISIBLE);
				iVBuildWall.setVisibility(View.INVISIBLE);
				tVBuildWalls.setVisibility(View.INVISIBLE);
				tVBuildTheatre.setVisibility(View.INVISIBLE);
				iVBuildTheatre.setVisibility(View.GONE);
				tVBuildHospital.setVisibility(View.INVISIBLE);
				iVBuildHospital.setVisibility(View.GONE);
				tVBuildPalace.setVisibility(View.INVISIBLE);
				iVBuildPalace.setVisibility(View.GONE);
				tVBuildEmbssy.setVisibility(View.INVISIBLE);
				iVBuildEmbssy.setVisibility(View.GONE);
				iVBuildStable.setVisibility(View.GONE);
				iVStablePrice.setVisibility(View.INVISIBLE);
				tVBuildStable.setText(this.getString(R.string.BuildingsBuilding));
				if(TimeLeft > 0) iVBuildStableTime.setImageResource(getApplicationContext().getResources().getIdentifier("timer"+UserBuildTime+"h", "drawable", getApplicationContext().getPackageName()));
                else
                	if (TimeLeft<-29) iVBuildStableTime.setImageResource(R.drawable.timer_less1h);
                	else if (TimeLeft<-14) iVBuildStableTime.setImageResource(R.drawable.timer_less30min);
					else iVBuildStableTime.setImageResource(R.drawable.timer_less15min);
				
				// alles andere ausblenden
				iVBuildMine.setVisibility(View.INVISIBLE);
				tVBuildMine.setVisibility(View.INVISIBLE);
				
			}
			
			// The mine row comes last, so this branch hides every row above it and needs no
			// trailing hides.
			if (UserBuilding.equals("buildMine")){
				iVBuildUni.setVisibility(View.INVISIBLE);
				tVBuildUni.setVisibility(View.INVISIBLE);
				iVBuildHideout.setVisibility(View.INVISIBLE);
				tVBuildHideout.setVisibility(View.INVISIBLE);
				iVBuildStorage.setVisibility(View.INVISIBLE);
				tVBuildStorage.setVisibility(View.INVISIBLE);
				iVBuildWall.setVisibility(View.GONE);
				tVBuildWalls.setVisibility(View.INVISIBLE);
				tVBuildTheatre.setVisibility(View.INVISIBLE);
				iVBuildTheatre.setVisibility(View.GONE);
				tVBuildHospital.setVisibility(View.INVISIBLE);
				iVBuildHospital.setVisibility(View.GONE);
				tVBuildPalace.setVisibility(View.INVISIBLE);
				iVBuildPalace.setVisibility(View.GONE);
				tVBuildEmbssy.setVisibility(View.INVISIBLE);
				iVBuildEmbssy.setVisibility(View.GONE);
				tVBuildStable.setVisibility(View.INVISIBLE);
				iVBuildStable.setVisibility(View.GONE);
				iVBuildMine.setVisibility(View.GONE);
				iVMinePrice.setVisibility(View.INVISIBLE);
				tVBuildMine.setText(this.getString(R.string.BuildingsBuilding));
				if(TimeLeft > 0) iVBuildMineTime.setImageResource(getApplicationContext().getResources().getIdentifier("timer"+UserBuildTime+"h", "drawable", getApplicationContext().getPackageName()));
                else
                	if (TimeLeft<-29) iVBuildMineTime.setImageResource(R.drawable.timer_less1h);
                	else if (TimeLeft<-14) iVBuildMineTime.setImageResource(R.drawable.timer_less30min);
					else iVBuildMineTime.setImageResource(R.drawable.timer_less15min);
				
			}
			
		} else {
			
			// Nichts wird gebaut --> alle Buttons anzeigen
			
			iVBuildUniTime.setImageResource(R.drawable.timer13h);
			// With nothing under construction, every row is shown again and its timer reset to a
			// fixed duration image, undoing what an earlier in-progress pass or an onClick hid.
			// Storage and wall timers are not reset here because the capacity ladder and the
			// WallsRebuild step above already set them.
			iVBuildUniTime.setVisibility(View.VISIBLE);
			iVBuildUni.setVisibility(View.VISIBLE);
			iVUniPrice.setVisibility(View.VISIBLE);
			tVBuildUni.setVisibility(View.VISIBLE);
			tVBuildUni.setText(this.getString(R.string.CountryBuild));
			
			iVBuildHideoutTime.setImageResource(R.drawable.timer2h);
			iVBuildHideout.setVisibility(View.VISIBLE);
			iVHideoutPrice.setVisibility(View.VISIBLE);
			tVBuildHideout.setVisibility(View.VISIBLE);
			tVBuildHideout.setText(this.getString(R.string.CountryBuild));
			
			iVBuildStorage.setVisibility(View.VISIBLE);
			iVStoragePrice.setVisibility(View.VISIBLE);
			tVBuildStorage.setVisibility(View.VISIBLE);
			tVBuildStorage.setText(this.getString(R.string.CountryBuild));
			
			iVBuildHospitalTime.setImageResource(R.drawable.timer4h);
			iVBuildHospital.setVisibility(View.VISIBLE);
			iVHospitalPrice.setVisibility(View.VISIBLE);
			tVBuildHospital.setVisibility(View.VISIBLE);
			tVBuildHospital.setText(this.getString(R.string.CountryBuild));
			
			iVBuildPalaceTime.setImageResource(R.drawable.timer12h);
			iVBuildPalace.setVisibility(View.VISIBLE);
			iVPalacePrice.setVisibility(View.VISIBLE);
			tVBuildPalace.setVisibility(View.VISIBLE);
			tVBuildPalace.setText(this.getString(R.string.CountryBuild));
				
			iVBuildEmbssyTime.setImageResource(R.drawable.timer8h);
			iVBuildEmbssy.setVisibility(View.VISIBLE);
			iVEmbssyPrice.setVisibility(View.VISIBLE);
			tVBuildEmbssy.setVisibility(View.VISIBLE);
			tVBuildEmbssy.setText(this.getString(R.string.CountryBuild));
				
			iVBuildStableTime.setImageResource(R.drawable.timer8h);
			iVBuildStable.setVisibility(View.VISIBLE);
			iVStablePrice.setVisibility(View.VISIBLE);
			tVBuildStable.setVisibility(View.VISIBLE);
			tVBuildStable.setText(this.getString(R.string.CountryBuild));
			
			// Mine rows depend on UserMineEnabled: "1" shows the build row, "-1" the done row, and
			// anything else hides both. The closing check of this method repeats the build-row
			// part so it also holds while something is under construction.
			if (UserMineEnabled.equals("1")){
				iVBuildMineTime.setImageResource(R.drawable.timer12h);
				iVBuildMine.setVisibility(View.VISIBLE);
				iVMinePrice.setVisibility(View.VISIBLE);
				tVBuildMine.setVisibility(View.VISIBLE);
				tVBuildMine.setText(this.getString(R.string.CountryBuild));
				LinLayBuildMineDone.setVisibility(View.GONE);
				LinLayBuildMine.setVisibility(View.VISIBLE);
			}
			else if (UserMineEnabled.equals("-1")){
				LinLayBuildMineDone.setVisibility(View.VISIBLE);
				LinLayBuildMine.setVisibility(View.GONE);
			}
			else {
				LinLayBuildMineDone.setVisibility(View.GONE);
				LinLayBuildMine.setVisibility(View.GONE);
			}
			
			// Walls are hidden once the parsed count reaches UserMaxWalls; for example, "2" with a
			// maximum of 2 hides them, while a maximum of 3 offers a third wall.
			if (Walls >= UserMaxWalls){
				//Button ausblenden
				if (ActivityMain.DebugMode) Log.v("DEBUG", "UserWalls: " + UserWalls + " / UserMaxWalls: " + UserMaxWalls);
				iVBuildWall.setVisibility(View.INVISIBLE);
				tVBuildWalls.setVisibility(View.INVISIBLE);
				iVBuildWallTime.setVisibility(View.INVISIBLE);
				iVWallPrice.setVisibility(View.INVISIBLE);
	        }
			else {
				iVBuildWallTime.setVisibility(View.VISIBLE);
				iVBuildWall.setVisibility(View.VISIBLE);
				iVWallPrice.setVisibility(View.VISIBLE);
				tVBuildWalls.setText(this.getString(R.string.CountryBuild));
				tVBuildWalls.setVisibility(View.VISIBLE);
			}
			
			// Theatre follows the same count-versus-maximum rule. Its timer image is set only in
			// this branch, so it reappears only once no construction runs.
			if (Theatres >= UserMaxTheatres){
				//Button ausblenden
				if (ActivityMain.DebugMode) Log.v("DEBUG", "UserTheatres: " + UserTheatres + " / UserMaxTheatres: " + UserMaxTheatres);
				iVBuildTheatre.setVisibility(View.INVISIBLE);
				tVBuildTheatre.setVisibility(View.INVISIBLE);
				iVBuildTheatreTime.setVisibility(View.INVISIBLE);
				iVTheatrePrice.setVisibility(View.INVISIBLE);
				iVGoldBarsTheatre.setImageResource(R.drawable.hook);
			}
			else {
				iVBuildTheatreTime.setImageResource(R.drawable.timer5h);
				iVBuildTheatre.setVisibility(View.VISIBLE);
				iVTheatrePrice.setVisibility(View.VISIBLE);
				tVBuildTheatre.setVisibility(View.VISIBLE);
				tVBuildTheatre.setText(this.getString(R.string.CountryBuild));
			}
		}
		
		// alles abgefragt --> nun nur noch ein paar sondersachen
		
		if (Walls >= UserMaxWalls){
			// alle max walls
			Typeface demiB = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
			// These label checks run whether or not something is under construction, so a maxed
			// walls or theatre row always shows the hook and all-done text instead of the balance.
			iVGoldBarsWalls.setImageResource(R.drawable.hook);
			tVBuildWallsGoldValue.setTypeface(demiB);
			tVBuildWallsGoldValue.setText(this.getString(R.string.BuildingsAllDone));
		}
		else {
			iVGoldBarsWalls.setImageResource(R.drawable.gold_bars);
			tVBuildWallsGoldValue.setText(ActivityMain.formatValueLong(UserGold) + " " + this.getString(R.string.Coins));
		}
		
		if (Theatres >= UserMaxTheatres){
			// alle max theatres
			Typeface demiB = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
			iVGoldBarsTheatre.setImageResource(R.drawable.hook);
			tVBuildTheatreGoldValue.setTypeface(demiB);
			tVBuildTheatreGoldValue.setText(this.getString(R.string.BuildingsAllDone));
		}
		else {
			iVGoldBarsTheatre.setImageResource(R.drawable.gold_bars);
			tVBuildTheatreGoldValue.setText(ActivityMain.formatValueLong(UserGold) + " " + this.getString(R.string.Coins));
		}
		
		// Änderungen der Uni-Preisbilder
		if (!UserUniCount.equals("0"))
		{
			// The uni price image rises with each university built. At count 0 the layout's own
			// image stays, and at 5 the whole row is swapped for the done row below.
			if (UserUniCount.equals("1"))
				iVUniPrice.setImageResource(R.drawable.gold_bars_80k);
			else if (UserUniCount.equals("2"))
				iVUniPrice.setImageResource(R.drawable.gold_bars_100k);
			else if (UserUniCount.equals("3"))
				iVUniPrice.setImageResource(R.drawable.gold_bars_160k);
			else if (UserUniCount.equals("4"))
				iVUniPrice.setImageResource(R.drawable.gold_bars_320k);
		}
		
		// Reaching the fixed maximum of 5 replaces the build row with the done row.
		if (UserUniCount.equals("5")){
			//Button ausblenden
			LinLayBuildUni.setVisibility(View.GONE);
			LinLayBuildUniDone.setVisibility(View.VISIBLE);
		}
		
		// The hideout rows appear only when the server reported HideoutEnabled. The price and info
		// text step with each hideout built, and at 3 the done row takes over. When hideouts are
		// not enabled, both rows are hidden.
		if (UserHideoutEnabled.equals("1")){
			LinLayBuildHideout.setVisibility(View.VISIBLE);
			LinLayBuildHideoutDone.setVisibility(View.GONE);
			
			// Änderungen der Hideout-Preisbilder
			if (!UserHideoutCount.equals("0"))
			{
				if (UserHideoutCount.equals("1")){
					iVHideoutPrice.setImageResource(R.drawable.gold_bars_50k);
					tVBuildHideoutInfo.setText(this.getString(R.string.BuildingsHideoutDesc2));
				}
				else if (UserHideoutCount.equals("2")){
					iVHideoutPrice.setImageResource(R.drawable.gold_bars_100k);
					tVBuildHideoutInfo.setText(this.getString(R.string.BuildingsHideoutDesc3));
				}
			}
			if (UserHideoutCount.equals("3")){
				//Button ausblenden
				LinLayBuildHideout.setVisibility(View.GONE);
				LinLayBuildHideoutDone.setVisibility(View.VISIBLE);
				tVBuildHideoutInfo.setText(this.getString(R.string.BuildingsHideoutDesc3));
			}
		} else {
			LinLayBuildHideout.setVisibility(View.GONE);
			LinLayBuildHideoutDone.setVisibility(View.GONE);
		}
		
		// A full storage at "250000" turns the row into a finished display with the hook, the
		// all-done text and the resort_background2 background. Otherwise the gold icon is looked
		// up by name at run time and the balance is shown.
		if (UserGrainCapacity.equals("250000")){
			Typeface demiB = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
			iVGoldBarsStorage.setImageResource(R.drawable.hook);
			tVBuildStorageGoldValue.setTypeface(demiB);
			tVBuildStorageGoldValue.setText(this.getString(R.string.BuildingsAllDone));
			iVStoragePrice.setVisibility(View.INVISIBLE);
			tVBuildStorage.setVisibility(View.INVISIBLE);
			iVBuildStorage.setVisibility(View.GONE);
			LinLayBuildStorage.setBackgroundResource(R.drawable.resort_background2);
		}
		else {
			int resId = getApplicationContext().getResources().getIdentifier("gold_bars", "drawable", getApplicationContext().getPackageName());
			iVGoldBarsStorage.setImageResource(resId);
			tVBuildStorageGoldValue.setText(ActivityMain.formatValueLong(UserGold) + " " + this.getString(R.string.Coins));
		}
		
		// Hospitals and palace get the maxed treatment here, after the idle branch has already
		// shown their buttons. Because these steps run later, their hides win.
		if (Hospitals >= UserMaxHospitals){
			// alle max Hospitals
			if (ActivityMain.DebugMode) Log.v("DEBUG", "UserHospitals: " + UserHospitals + " / UserMaxHospitals: " + UserMaxHospitals);
			Typeface demiB = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
			iVBuildHospital.setVisibility(View.INVISIBLE);
			tVBuildHospital.setVisibility(View.INVISIBLE);
			iVBuildHospitalTime.setVisibility(View.INVISIBLE);
			iVHospitalPrice.setVisibility(View.INVISIBLE);
			iVGoldBarsHospital.setImageResource(getApplicationContext().getResources().getIdentifier("hook", "drawable", getApplicationContext().getPackageName()));
			tVBuildHospitalGoldValue.setTypeface(demiB);
			tVBuildHospitalGoldValue.setText(this.getString(R.string.BuildingsAllDone));
		}
		
		// The palace cap of 10 is fixed in code, matching the counter and the price ladder above.
		if (Palace >= 10){
			// alle max Palace
			if (ActivityMain.DebugMode) Log.v("DEBUG", "UserPalace: " + UserPalace + " / 10" );
			Typeface demiB = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
			iVBuildPalace.setVisibility(View.INVISIBLE);
			tVBuildPalace.setVisibility(View.INVISIBLE);
			iVBuildPalaceTime.setVisibility(View.INVISIBLE);
			iVPalacePrice.setVisibility(View.INVISIBLE);
			iVGoldBarsPalace.setImageResource(getApplicationContext().getResources().getIdentifier("hook", "drawable", getApplicationContext().getPackageName()));
			tVBuildPalaceGoldValue.setTypeface(demiB);
			tVBuildPalaceGoldValue.setText(this.getString(R.string.BuildingsAllDone));
		}
		
		//Änderungen bei Embssy und Stable
		if(UserEmbssy.equals("1")){
			// The unlock check further down repeats this hide and makes the final decision for the
			// embassy build row.
			LinLayBuildEmbssy.setVisibility(View.GONE);
			LinLayBuildEmbssyDone.setVisibility(View.VISIBLE);
		}
		
		if(UserStable.equals("1")){
			//Button ausblenden
			LinLayBuildStable.setVisibility(View.GONE);
		}
			
		
		// Level für Sonderbauten (also Walls, Theatres, Hospitals und Palace) überprüfen
		if (UserFacConstWallsLevel == 0){
			// Special rows unlock by level. Walls need a walls level other than 0, theatre a build
			// level other than 0, hospital a build level of at least 2, and palace at least 3. For
			// example, build level 2 shows theatre and hospital but not palace.
			LinLayBuildWalls.setVisibility(View.GONE);
		}
		else {
			LinLayBuildWalls.setVisibility(View.VISIBLE);
		}
		
		if (UserFacConstBuildLevel == 0){
			LinLayBuildTheatre.setVisibility(View.GONE);
		}
		else {
			LinLayBuildTheatre.setVisibility(View.VISIBLE);
		}
		
		if (UserFacConstBuildLevel <= 1){
			LinLayBuildHospital.setVisibility(View.GONE);
		}
		else {
			LinLayBuildHospital.setVisibility(View.VISIBLE);
		}
		
		if (UserFacConstBuildLevel <= 2){
			LinLayBuildPalace.setVisibility(View.GONE);
		}
		else {
			LinLayBuildPalace.setVisibility(View.VISIBLE);
		}
		
		// Embssy und stable abhängig von Freischaltung und bereits vorhandensein aktivieren
		if(UserFacMilitDplmcyEnabled && !UserEmbssy.equals("1")){
			// The embassy and stable rows need their unlock flag and must not be built yet. These
			// checks run last among the settings for those rows, so they decide the final
			// visibility.
			LinLayBuildEmbssy.setVisibility(View.VISIBLE);
		}
		else {
			LinLayBuildEmbssy.setVisibility(View.GONE);
		}
		
		if(UserFacMilitCavalryEnabled && !UserStable.equals("1")){
			LinLayBuildStable.setVisibility(View.VISIBLE);
		}
		else {
			LinLayBuildStable.setVisibility(View.GONE);
		}
		
		//Mine verfügbarkeit überprüfen
		if(UserMineEnabled.equals("1")){
			// Only "1" shows the mine build row. "-1" and every other value hide it, leaving the
			// done row as the idle branch set it.
			LinLayBuildMine.setVisibility(View.VISIBLE);
		}
		else if(UserMineEnabled.equals("-1")){
			LinLayBuildMine.setVisibility(View.GONE);
		}
		else {
			LinLayBuildMine.setVisibility(View.GONE);
		}
		
	}
	
	/*====================================================================================================*/

	protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {
		// Handles a poll reply only while the task still carries UPDBUILDINGS, then clears that
		// marker so the same result is not processed twice.
		@Override
		public void onSuccess() {
			if (PollTask.paramFunction.equals("UPDBUILDINGS")) {
				PollTask.paramFunction = "";
				receiveUpdate(PollTask.result);
			}
		}

		// Any poll failure shows the no-internet toast and leaves the screen through
		// onBackPressed.
		@Override
		public void onFailure(final String error) {
			if(ActivityMain.DebugMode) Log.v("TMP", "Error: " + error);
			Toast toast = Toast.makeText(getApplicationContext(),getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG);
            toast.show();
            onBackPressed();
		}
	};
	
	/**
	 * Polls the server for the current building state and reschedules itself. Without a network it
	 * shows a toast and leaves the screen. Otherwise it starts a silent UPDBUILDINGS request,
	 * whose reply reaches receiveUpdate through onResponseListener.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			if (ActivityMain.DebugMode) Log.v("POLLTASK", "Executed (Buildings)");
			
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			
			if(!ActivityMain.isNetworkAvailable(connectivityManager)) {
				if (ActivityMain.DebugMode) Log.v("POLLTASK", "no internet skip request (Buildings)");
				Toast toast = Toast.makeText(getApplicationContext(),getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG);
                toast.show();
                // onBackPressed finishes the activity. The onPause that follows removes the
                // re-post made at the end of this run.
                onBackPressed();
			} else {
				PollTask = new DownloadTask(
                                ActivityBuildings.this,
                                ActivityBuildings.this.getString(R.string.pleaseWaitMsg),
                                onResponseListener);
				PollTask.paramWorldId = WorldId;
	            PollTask.paramFunction = "UPDBUILDINGS";
	            PollTask.paramVersion = "0.761";
	            PollTask.paramID = UserID;
	            // Polls run without the wait dialog, so background refreshes do not interrupt the
	            // player.
	            PollTask.showWaitDialog = false;
	            try {
	            	PollTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl);
	            } catch (Exception e) {
	            	if(ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + e.getMessage());
	            }
	            // Wraps the Build header text in dots while a poll is pending. refreshScreen
	            // resets it to the plain text once the reply has been drawn.
	            tVResort.setText(new StringBuilder(".").append(ActivityBuildings.this.getString(R.string.Build)).append(".").toString());
			}
			
            // Reposts itself on every run, the no-network run included, so polling continues every
            // 180000 ms until onPause removes it.
            mHandler.postDelayed(mPollTask, REFRESH_INTERVAL);
		}
	};
	
	/*====================================================================================================*/
	
	protected DownloadTask.OnResponseListener onResponseListener2 = new DownloadTask.OnResponseListener() {
		// Handles the build reply once, clearing the STARTBUILD marker before passing the result
		// to StartBuildReturn.
		@Override
		public void onSuccess() {
			if (BuildingsTask.paramFunction.equals("STARTBUILD")) {
				BuildingsTask.paramFunction = "";
				StartBuildReturn(BuildingsTask.result);
			}
		}

		// A failed build request leaves the screen just as a failed poll does; the views hidden in
		// onClick are not restored first.
		@Override
		public void onFailure(final String error) {
			if(ActivityMain.DebugMode) Log.v("TMP", "Error: " + error);
			Toast toast = Toast.makeText(getApplicationContext(),getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG);
            toast.show();
            onBackPressed();
		}
	};
	
	/**
	 * Processes the server's answer to a STARTBUILD request once CheckForErrors passes. A
	 * BuildError key becomes a dialog message. A returnStartBuild result copies the new counts and
	 * build state into the fields and saves part of them to prefs. Both paths end in
	 * refreshScreen, which also brings back the button and price that onClick hid when the server
	 * refused the build.
	 */
	private void StartBuildReturn(String result) {
		if (!CheckForErrors(result, BuildingsTask))
			return;
		
		try {
			String BuildError;
			JSONObject json = new JSONObject(result);
			// BuildError codes map to messages, and an unlisted code leaves the message empty, so
			// the dialog opens with no text. AlreadyMaximum is resolved per building through
			// paramBuildWhat; buildEmbssy and buildStable have no entry there and also give an
			// empty message.
			if (json.has("BuildError")) {
				BuildError = json.getString("BuildError");
				
				String message = "";
				
				if (BuildError.equals("AlreadyBuilding"))
					message = this.getString(R.string.BuildingsUniError);
				if (BuildError.equals("NotEnoughMoney"))
					message = this.getString(R.string.NotEnoughMoney);
				if (BuildError.equals("UnknownBuilding"))
					message = this.getString(R.string.BuildingsUnknownError);
				if (BuildError.equals("RequirementFailure"))
					message = this.getString(R.string.BuildingsMissReqError);
				if (BuildError.equals("NoEmperror"))
					message = this.getString(R.string.BuildingsNoEmperrorError);
				if (BuildError.equals("AlreadyMaximum")){
					if (BuildingsTask.paramBuildWhat.equals("buildUni"))
						message = this.getString(R.string.BuildingsMaxUniError);
					else if (BuildingsTask.paramBuildWhat.equals("buildHideout"))
						message = this.getString(R.string.BuildingsMaxHideoutError);
					else if (BuildingsTask.paramBuildWhat.equals("buildStorage"))
						message = this.getString(R.string.BuildingsMaxStorageError);
					else if (BuildingsTask.paramBuildWhat.equals("buildWall"))
						message = this.getString(R.string.BuildingsMaxWallsError);
					else if (BuildingsTask.paramBuildWhat.equals("buildTheatre"))
						message = this.getString(R.string.BuildingsMaxTheatreError);
					else if (BuildingsTask.paramBuildWhat.equals("buildHospital"))
						message = this.getString(R.string.BuildingsMaxHospitalError);
					else if (BuildingsTask.paramBuildWhat.equals("buildPalace"))
						message = this.getString(R.string.BuildingsMaxPalaceError);
					else if (BuildingsTask.paramBuildWhat.equals("buildMine"))
						message = this.getString(R.string.BuildingsMaxMineError);
				}
				// The dialog's OK button only closes it; no state changes.
				if(ActivityMain.DebugMode) Log.v("ERROR", "Starting Error Dialog: " + message);
					new AlertDialog.Builder(this)
					.setMessage(message)
					.setCancelable(true)
					.setPositiveButton(this.getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {return;}}).show();
				
			} else {
				if (json.has("RequestResult")) {
					if (json.getString("RequestResult").equals("returnStartBuild")) {
						// getString and getInt throw when a key is missing. The catch below then
						// skips both the save and refreshScreen, but fields assigned before the
						// failing key keep their new values.
						UserGold = json.getString("gold");
						UserUniCount = json.getString("UniCount");
						UserBuildTime = json.getString("BuildTime");
						UserBuilding = json.getString("Building");
						UserWalls = json.getString("WallsCount");
						UserMaxWalls = json.getInt("MaxWalls");
						UserTheatres = json.getString("TheatresCount");
						UserMaxTheatres = json.getInt("MaxTheatres");
						UserHospitals = json.getString("HospitalsCount");
						UserMaxHospitals = json.getInt("MaxHospitals");
						UserPalace = json.getString("PalaceCount");
						UserFacConstWallsLevel = json.getInt("FCLWa");
						UserFacConstBuildLevel = json.getInt("FCLBu");
						
						// Daten speichern
						SharedPreferences.Editor editor = appPrefs.edit();
						// Theatre, hospital and palace counts and the theatre and hospital maxima
						// stay in fields only, matching onCreate, which does not read them from
						// prefs. commit() writes synchronously before returning.
						editor.putString("AppPrefsGold", UserGold);
						editor.putString("AppPrefsUniCount", UserUniCount);
						editor.putString("AppPrefsBuildTime", UserBuildTime);
						editor.putString("AppPrefsBuildingWhat", UserBuilding);
						editor.putInt("AppPrefsWallsLevel", UserFacConstWallsLevel);
						editor.putInt("AppPrefsBuildLevel", UserFacConstBuildLevel);
						editor.putString("AppPrefsWallsCount", UserWalls);
						editor.putInt("AppPrefsMaxWallsCount", UserMaxWalls);
						editor.commit();
						
						if(ActivityMain.DebugMode) Log.v("DEBUG", "BuildReturn - UserBuildTime: " + UserBuildTime);
					}
				}
			}
			
			// Runs after both the error and the success path. After an error the fields are
			// unchanged, so the rows return to how they looked before the tap.
			refreshScreen();
		} catch (Exception e) {
			if(ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..." + e.getMessage());
		}
	}
	
	/**
	 * Applies a UPDBUILDINGS reply. Required keys are read directly, optional keys fall back to
	 * defaults when absent, the cached values are saved to prefs, and the screen is redrawn.
	 */
	private void receiveUpdate(String result) {
		if (!CheckForErrors(result, PollTask)) {
			return;
		}
		
		try {
			JSONObject json = new JSONObject(result);
			if (json.has("RequestResult")) {
				if (json.getString("RequestResult").equals("updBuildings")) {
					// gold, the three maxima, FCLWa, FCLBu and FMD must be present. If any is
					// missing, the JSONException is caught below and neither the save nor the
					// redraw happens, though fields assigned earlier keep their new values.
					UserGold = json.getString("gold");
					UserMaxWalls = json.getInt("MaxWalls");
					UserMaxTheatres = json.getInt("MaxTheatres");
					UserMaxHospitals = json.getInt("MaxHospitals");
					UserFacConstWallsLevel = json.getInt("FCLWa");
					UserFacConstBuildLevel = json.getInt("FCLBu");

					// Absent optional keys reset to idle defaults. For example, a reply without
					// BuildTime and Building yields "0" and "-", which refreshScreen draws as
					// nothing under construction.
					if(json.has("BuildTime"))
                        UserBuildTime = json.getString("BuildTime");
                    else UserBuildTime = "0";
					if(json.has("UniCount"))
                        UserUniCount = json.getString("UniCount");
                    else UserUniCount = "0";
					if(json.has("Building"))
                        UserBuilding = json.getString("Building");
                    else UserBuilding = "-";
					if(json.has("WallsCount"))
                        UserWalls = json.getString("WallsCount");
                    else UserWalls = "0";
					if(json.has("TheatresCount"))
						UserTheatres = json.getString("TheatresCount");
                    else UserTheatres = "0";
					if(json.has("HospitalsCount"))
                        UserHospitals = json.getString("HospitalsCount");
                    else UserHospitals = "0";
					if(json.has("PalaceCount"))
                        UserPalace = json.getString("PalaceCount");
                    else UserPalace = "0";
					if(json.has("Embssy"))
                        UserEmbssy = json.getString("Embssy");
                    else UserEmbssy = "0";
					if(json.has("Stable"))
                        UserStable = json.getString("Stable");
                    else UserStable = "0";

					// Only the string "1" enables the embassy unlock; any other FMD value disables
					// it.
					if(json.getString("FMD").equals("1"))
						UserFacMilitDplmcyEnabled = true;
                    else UserFacMilitDplmcyEnabled = false;
					if(json.has("grainCap"))
                        UserGrainCapacity = json.getString("grainCap");
                    else UserGrainCapacity = "10000";
					// WallsRebuild and HideoutEnabled are presence flags: their values are never
					// read, only whether the key exists.
					if(json.has("WallsRebuild"))
						WallsRebuild = true;
                    else WallsRebuild = false;
					if(json.has("HideoutEnabled"))
                        UserHideoutEnabled = "1";
                    else UserHideoutEnabled = "0";
					if(json.has("HideoutCount"))
                        UserHideoutCount = json.getString("HideoutCount");
                    else UserHideoutCount = "0";
					// BuildMine is copied as sent, so its "1", "-1" or other value drives the mine
					// rows in refreshScreen.
					if(json.has("BuildMine"))
						UserMineEnabled = json.getString("BuildMine");
                    else UserMineEnabled = "0";
					
					// Daten speichern
					SharedPreferences.Editor editor = appPrefs.edit();
					// Unlike the save in StartBuildReturn, this one leaves out the uni count and
					// adds grain capacity, hideout, embassy, stable, mine and the diplomacy
					// unlock.
					editor.putString("AppPrefsGold", UserGold);
					editor.putString("AppPrefsGrainCapacity", UserGrainCapacity);
					editor.putString("AppPrefsHideoutEnabled", UserHideoutEnabled);
					editor.putString("AppPrefsHideoutCount", UserHideoutCount);
					editor.putString("AppPrefsBuildTime", UserBuildTime);
					editor.putString("AppPrefsBuildingWhat", UserBuilding);
					editor.putString("AppPrefsWallsCount", UserWalls);
					editor.putInt("AppPrefsMaxWallsCount", UserMaxWalls);
					editor.putInt("AppPrefsWallsLevel", UserFacConstWallsLevel);
					editor.putInt("AppPrefsBuildLevel", UserFacConstBuildLevel);
					editor.putString("AppPrefsEmbassy", UserEmbssy);
					editor.putString("AppPrefsStable", UserStable);
					editor.putString("AppPrefsMine", UserMineEnabled);
					editor.putBoolean("AppPrefsDplmcyEnabled", UserFacMilitDplmcyEnabled);
					editor.commit();
					
					refreshScreen();
				}
			}
		} catch (Exception e) {
			if(ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..." + e.getMessage());
		}
	}
	
	/*====================================================================================================*/
	
	private boolean CheckForErrors(String result, DownloadTask task) {
		// Checks the task's status flags before a reply is used. It returns false, telling the
		// caller to stop, only when the user check or the forced version check fails. A failed bot
		// check calls finish() without returning, so the later checks still run and can still
		// return true.
		if(task.ResultBotVerfiy) finish();
		
		if(!task.ResultUserCheck) {
			// The dialog cannot be cancelled and shows the stored user id; its OK button closes
			// the activity.
			new AlertDialog.Builder(this)
			.setMessage(getString(R.string.ErrorUserCheck) + "\n" + UserID)
			.setCancelable(false)
			.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			}).show();
			
			return false;
		} else {
		
			// A non-JSON result is only logged, and the method still returns true. The caller's
			// JSON parse then throws, and its catch ends the handling.
			if (!task.ResultIsJson) {
				if(ActivityMain.DebugMode) Log.v("ERROR", "Result is not a JSON-Object (RegisterResult)");
			} else {
				// A failed version check forces an update. OK opens the store page for this
				// package through a market: URI and closes the activity even when no app can
				// handle that URI.
				if (!task.ResultVersionCheck) {
					new AlertDialog.Builder(this)
					.setMessage(R.string.ErrorVersionCheck)
					.setCancelable(false)
					.setPositiveButton(getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Uri uri = Uri.parse("market://details?id=" + ActivityBuildings.this.getApplicationContext().getPackageName()); 
				
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				
								try {
									startActivity(intent);
								} catch (ActivityNotFoundException exc) {
									Toast toast = Toast.makeText(getApplicationContext(),
						             	"Couldn't launch the market", Toast.LENGTH_LONG);
									toast.show();
								}
								
								finish();
							}
						}).show();
						
					return false;
				} else {
					// A non-empty ResultVersionNow only offers an update. OK opens the store and
					// closes the activity, while No keeps the screen. The dialog does not block,
					// so the method returns true and the reply is still processed.
					if(!task.ResultVersionNow.equals("")) {
						new AlertDialog.Builder(this)
						.setMessage(R.string.InfoNewVersion)
						.setCancelable(false)
						.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Uri uri = Uri.parse("market://details?id=" + ActivityBuildings.this.getApplicationContext().getPackageName()); 
				
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				
								try {
									startActivity(intent);
								} catch (ActivityNotFoundException exc) {
									Toast toast = Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG);
					                toast.show();
								}
								
								finish();
							}
						}).setNegativeButton(getString(android.R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// nothing happens
								}
							}).show();
					}
				}
			}
		}
		
		// Reached for every reply that did not fail the user check or the forced version check.
		return true;
	}
}
