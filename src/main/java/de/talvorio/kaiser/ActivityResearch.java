/*
 * Drives a research screen for one game account. It draws rows of construction, military and other
 * research items, each with a price image, a duration image and a start button, and it sends start
 * requests and periodic state polls to a server. Account state lives in fields that onCreate loads
 * from a per-world SharedPreferences file. receiveUpdate and StartResearchReturn overwrite those
 * fields from server JSON, write them back and call refreshScreen, which turns the fields into
 * most of the views' visibility, text and images. onResume starts the self-reposting poll runnable
 * and onPause removes it, and every reply passes through CheckForErrors before its JSON is parsed.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * The activity is also the click listener for the 17 start buttons registered in onCreate, and
 * onClick tells them apart by view id. The three tab headers use their own anonymous listeners, so
 * a tab click never reaches onClick(View) of this class.
 */
@SuppressWarnings("deprecation")
public class ActivityResearch extends Activity implements OnClickListener {

	/**
	 * Poll period in milliseconds, as Handler.postDelayed expects: 120000 ms is 120 s, so polls
	 * are two minutes apart. It only sets the repeat; the first poll after onResume is posted with
	 * a 100 ms delay instead.
	 */
	private static final int                   REFRESH_INTERVAL     = 120000;

	// Disable or Enable Font
	private Boolean                            UserFontEnabled      = true;
	/**
	 * Created during field initialisation, so it binds to the looper of the thread that builds the
	 * activity, the main thread. mPollTask therefore runs there and can touch views directly.
	 * onResume posts to this handler and onPause removes from it.
	 */
	private Handler                            mHandler             = new Handler();

	/**
	 * Selected category, one of "construction", "military" or "else". Only the tab listeners write
	 * it, and the end of refreshScreen reads it to hide the other two categories. Nothing in this
	 * class saves it, so a freshly created instance starts on the construction tab.
	 */
	private String                             activeTab            = "construction";

	/**
	 * Request for the latest start button press, replaced in onClick on every click.
	 * onResponseListener2 reads this field when its callback fires, so if a second click replaces
	 * it before the first reply arrives, the callback works with the newer task's paramFunction
	 * and result.
	 */
	private DownloadTask                       ResearchTask;
	/**
	 * Replaced on every poll. onResponseListener reads whichever task is current and hands it to
	 * CheckForErrors.
	 */
	private DownloadTask                       PollTask;

	// GetPref - SendPref
	private String                             UserName;
	/**
	 * Account values that onCreate loads from appPrefs. The String fields keep the stored text
	 * form. refreshScreen parses the numeric ones (gold, year, research time, university count) on
	 * each redraw, and the server handlers put the text the JSON carries back into the same
	 * fields.
	 */
	private String                             UserSex;
	private String                             UserTitle;
	private String                             UserID;
	private String                             UserGold;
	/**
	 * Remaining research time as text. After parsing, a value above 0 selects the image named
	 * "timer" + value + "h", so "7" selects timer7h. Values from 0 down to -29 select
	 * timer_less30min, and -30 or lower selects timer_less1h.
	 */
	private String                             UserResearchTime;
	/**
	 * Key of the running research, or "-" when none is running. Other values are the keys onClick
	 * sends as paramResearchWhat, such as "openFacMilit" or "ResearchSpies". refreshScreen matches
	 * them by exact string to pick the one row that shows its countdown.
	 */
	private String                             UserResearchWhat;
	private String                             UserYear;
	/**
	 * University count as text. onCreate sends the user back to ActivityRegister when it is
	 * exactly "0". refreshScreen parses it to shorten the displayed durations, and a poll reply
	 * replaces it with the server's UniCount.
	 */
	private String                             UserUniCount;
	private String                             UserTitular;
	/**
	 * Upgrade levels of the tiered items, read from prefs as ints and boxed. They are compared to
	 * int literals with ==, which unboxes them, so they must not be null; onCreate and
	 * receiveUpdate both supply 0 when a value is missing. refreshScreen shows them against fixed
	 * maxima: 3 for most items, 8 for fortification and 4 for agrar.
	 */
	private Integer                            UserFacConstWallsLevel;
	private Integer                            UserFacMilitSldrsDstrLevel;
	private Integer                            UserFacConstBuildLevel;
	private Integer                            UserFacConstFortLevel;
	private Integer                            UserFacConstMillsLevel;
	private Integer                            UserFacElseAgrarLevel;
	private Integer                            UserFacElseEquaductLevel;
	private Integer                            UserFacElseMiningLevel;
	/**
	 * These flags are of two kinds. The three Fac...Enabled flags decide whether a category shows
	 * its single faculty-opening row or its item rows. The military item flags (guard, spies,
	 * cavalry, guerilla, agency, diplomacy) mark a one-step research as finished, and
	 * refreshScreen shows that by hiding the row's controls and showing a hook image.
	 */
	private Boolean                            UserFacConstEnabled;
	private Boolean                            UserFacMilitEnabled;
	private Boolean                            UserFacMilitGuardEnabled;
	private Boolean                            UserFacMilitSpiesEnabled;
	private Boolean                            UserFacMilitCavalryEnabled;
	private Boolean                            UserFacMilitGuerillaEnabled;
	private Boolean                            UserFacMilitAgencyEnabled;
	private Boolean                            UserFacMilitDplmcyEnabled;
	private Boolean                            UserFacElseEnabled;

	// GetPref - SendPref
	private String                             OpenFacPrice;
	/**
	 * Price and duration of opening a faculty, as text that refreshScreen splices into drawable
	 * names: a price of "25" gives gold_bars_25k and a time of "12" gives timer12h. onCreate
	 * starts them at those values and receiveUpdate overwrites them from oFP and oFT; neither is
	 * written to prefs. OpenFacPrice feeds only the construction and military faculty rows.
	 */
	private String                             OpenFacTime;

	// Layouts
	private LinearLayout                       LinLayFacConst, LinLayFacMilit, LinLayFacElse, LinLayConstWalls;
	/**
	 * Row containers. Each category has one faculty-opening row (LinLayFac...) and a set of item
	 * rows. refreshScreen first sets them from the enabled flags and then hides every row outside
	 * the active tab with View.GONE, so hidden rows take no space.
	 */
	private LinearLayout                       LinLayConstFortification, LinLayConstBuildings, LinLayConstMills;
	private LinearLayout                       LinLayMilitGuard, LinLayMilitSpies, LinLayMilitCavalry;
	private LinearLayout                       LinLayMilitSldrsDstr, LinLayMilitGuerilla, LinLayMilitAgency, LinLayMilitDplmcy;
	private LinearLayout                       LinLayElseAgrar, LinLayElseEquaduct, LinLayElseMining;
	/**
	 * Tab headers. The selected header is drawn at full alpha with a smaller layout weight; the
	 * other two get alpha 0.5 and weight 1.
	 */
	private LinearLayout						lLTabConstruction, lLTabMilitary, lLTabElse;
	/**
	 * Per-world preferences file that holds the account values; onCreate picks the file from
	 * WorldId. appPrefsWorld is the shared file that records the current world and header colour.
	 */
	private SharedPreferences                  appPrefs;
	private SharedPreferences                  appPrefsWorld;
	/**
	 * World number read from the shared file, 0 when none is stored. It picks the prefs file and
	 * goes with every request as paramWorldId.
	 */
	private Integer                            WorldId              = 0;
	/**
	 * Header colour suffix; the value "no" keeps the layout's own header background.
	 */
	private String                             WorldColor           = "no";

	// TextViews
	private TextView                           tVName, tVResort, tVResearchConstDesc, tVResearchOpenFacConst, tVResearchConstInfo;
	/**
	 * Per-item text views follow one pattern. infoLevel shows "level / max", Start shows the start
	 * or researching label, Desc and Info describe the item, and GoldValue shows the player's gold
	 * or, once the item is finished, a done text.
	 */
	private TextView                           tVinfoWallsLevel, tVResearchWallsStart, tVResearchWallsDesc, tVResearchWallsInfo, tVResearchWallsGoldValue;
	private TextView                           tVResearchBuildingsDesc, tVResearchBuildingsInfo, tVResearchBuildingsStart, tVinfoBuildingsLevel, tVResearchBuildingsGoldValue;
	private TextView                           tVResearchMillsDesc, tVResearchMillsInfo, tVResearchMillsStart, tVinfoMillsLevel, tVResearchMillsGoldValue;
	private TextView													tVResearchFacConstGoldValue;
	private TextView                           tVResearchMilitDesc, tVResearchOpenFacMilit;
	private TextView													tVResearchMilitInfo, tVResearchFacMilitGoldValue;
	private TextView                           tVResearchGuardStart, tVResearchGuardDesc, tVResearchGuardInfo, tVResearchGuardGoldValue;
	private TextView                           tVResearchSpiesStart, tVResearchSpiesDesc, tVResearchSpiesInfo, tVResearchSpiesGoldValue;
	private TextView                           tVResearchCavalryStart, tVResearchCavalryDesc, tVResearchCavalryInfo, tVResearchCavalryGoldValue;
	private TextView                           tVinfoSldrsDstrLevel, tVResearchSldrsDstrStart, tVResearchSldrsDstrDesc, tVResearchSldrsDstrInfo, tVResearchSldrsDstrGoldValue;
	private TextView													tVResearchGuerillaStart, tVResearchGuerillaDesc, tVResearchGuerillaInfo, tVResearchGuerillaGoldValue;
	private TextView													tVResearchAgencyStart, tVResearchAgencyDesc, tVResearchAgencyInfo, tVResearchAgencyGoldValue;
	private TextView													tVResearchDplmcyStart, tVResearchDplmcyDesc, tVResearchDplmcyInfo, tVResearchDplmcyGoldValue;
	private TextView													tVResearchElseDesc, tVResearchOpenFacElse, tVResearchElseInfo, tVResearchFacElseGoldValue;
	private TextView													tVResearchFortificationDesc, tVResearchFortificationInfo, tVResearchFortificationStart, tVinfoFortificationLevel, tVResearchFortificationGoldValue;
	private TextView													tVResearchAgrarDesc, tVResearchAgrarInfo, tVResearchAgrarStart, tVinfoAgrarLevel, tVResearchAgrarGoldValue;
	private TextView													tVResearchEquaductDesc, tVResearchEquaductInfo, tVResearchEquaductStart, tVinfoEquaductLevel, tVResearchEquaductGoldValue;
	private TextView													tVResearchMiningDesc, tVResearchMiningInfo, tVResearchMiningStart, tVinfoMiningLevel, tVResearchMiningGoldValue;

	// ImageView Buttons
	private ImageView                          iVResearchFacConstPrice, iVResearchFacConstTime, iVResearchFacConstDo;
	/**
	 * Per-item image triples. Price shows the cost image of the next level, Time shows the
	 * duration or countdown image, and Do is the start button wired to onClick. The ...GoldBars
	 * views declared below are swapped to a hook image when an item is finished.
	 */
	private ImageView                          iVResearchFacMilitPrice, iVResearchFacMilitTime, iVResearchFacMilitDo;
	private ImageView                          iVResearchFacElsePrice, iVResearchFacElseTime, iVResearchFacElseDo;
	private ImageView                          iVResearchWallsPrice, iVResearchWallsTime, iVResearchWallsDo;
	private ImageView                          iVResearchBuildingsPrice, iVResearchBuildingsTime, iVResearchBuildingsDo;
	private ImageView                          iVResearchMillsPrice, iVResearchMillsTime, iVResearchMillsDo;
	private ImageView                          iVResearchGuardPrice, iVResearchGuardTime, iVResearchGuardDo;
	private ImageView                          iVResearchSpiesPrice, iVResearchSpiesTime, iVResearchSpiesDo;
	private ImageView                          iVResearchCavalryPrice, iVResearchCavalryTime, iVResearchCavalryDo;
	private ImageView                          iVResearchSldrsDstrPrice, iVResearchSldrsDstrTime, iVResearchSldrsDstrDo;
	private ImageView                          iVResearchGuerillaPrice, iVResearchGuerillaTime, iVResearchGuerillaDo;
	private ImageView                          iVResearchAgencyPrice, iVResearchAgencyTime, iVResearchAgencyDo;
	private ImageView                          iVResearchDplmcyPrice, iVResearchDplmcyTime, iVResearchDplmcyDo;
	private ImageView													iVResearchFortificationPrice, iVResearchFortificationTime, iVResearchFortificationDo;
	private ImageView													iVResearchAgrarPrice, iVResearchAgrarTime, iVResearchAgrarDo;
	private ImageView													iVResearchEquaductPrice, iVResearchEquaductTime, iVResearchEquaductDo;
	private ImageView													iVResearchMiningPrice, iVResearchMiningTime, iVResearchMiningDo;

	// ImageView Hooks
	private ImageView													iVWallsGoldBars,iVBuildingsGoldBars,iVFortificationGoldBars,iVMillsGoldBars,iVGuardGoldBars,iVSpiesGoldBars,iVCavalryGoldBars,iVSldrsDstrGoldBars,iVGuerillaGoldBars,iVAgencyGoldBars,iVDplmcyGoldBars,iVAgrarGoldBars,iVEquaductGoldBars,iVMiningGoldBars;

	// #################################################
	// ## PollTask Repeater - Start

	private Runnable                           mPollTask            = new Runnable() {
																		// Runnable that is repeatedly posted via the handler
																		@Override
																		public void run() {
																			// Offline mode returns before the repost at the end
																			// of run, so after this one scheduled run nothing
																			// more is posted until the next onResume.
																			if (ActivityMain.runOffline) { return; // Offline
																			}

																			if (ActivityMain.DebugMode) Log.v("POLLTASK", "Executed (Research)");

																			// Connectivity is checked before any request is
																			// built. Without it the screen is left and no
																			// request is made, but run still reaches the repost
																			// at its end.
																			boolean network_ok = ActivityMain.isNetworkAvailable((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE));

																			if (!network_ok) {
																				if (ActivityMain.DebugMode) Log.v("POLLTASK",
																						"no internet skip request (Research)");
																				Toast.makeText(getApplicationContext(),
																						getString(R.string.ErrorNoInternet),
																						Toast.LENGTH_LONG).show();
																				// Leaving here also plays the slide-out transition
																				// set in onBackPressed of this class. run continues
																				// to the repost afterwards; finishing leads to
																				// onPause, which removes that pending post.
																				onBackPressed();
																			} else {
																				// A new DownloadTask is made on every run and stored
																				// in PollTask, with onResponseListener as its
																				// callback, so that listener's onSuccess reads
																				// whichever task this run created.
																				PollTask = new DownloadTask(
																						ActivityResearch.this,
																						getString(R.string.pleaseWaitMsg),
																						onResponseListener);

																				// Request parameters: the world, the function name
																				// "UPDRESEARCH" that onSuccess checks for, the
																				// version string and the account id. UserID is the
																				// value onResume read from prefs.
																				PollTask.paramWorldId = WorldId;
																				PollTask.paramFunction = "UPDRESEARCH";
																				PollTask.paramVersion = "0.761";
																				PollTask.paramID = UserID;
																				// Background polls run without the wait dialog;
																				// requests started by a button press in onClick turn
																				// it on.
																				PollTask.showWaitDialog = false;
																				// Parameters
																				try {
																					PollTask.execute(new String[] { ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"
																							+ ActivityMain.WWWurl });
																				} catch (Exception e) {
																					if (ActivityMain.DebugMode) Log.v("ERROR",
																							"Exception: " + e.getMessage());
																				}

																				// Marks the header with dots while a poll is in
																				// flight. refreshScreen writes the plain title back,
																				// so the dots stay until a later redraw, such as the
																				// one receiveUpdate runs after a valid reply.
																				tVResort.setText("." + getString(R.string.Research)
																						+ ".");
																			} // end else

																			// WAIT
																			// FOR
																			// POLL_INTERVAL
																			mHandler.postDelayed(mPollTask, REFRESH_INTERVAL);
																		}
																	};

	// # LISTENER
	protected DownloadTask.OnResponseListener	onResponseListener	= new DownloadTask.OnResponseListener() {

																		@Override
																		public void onSuccess() {
																			// Acts only while the current PollTask still carries
																			// "UPDRESEARCH" and clears it before passing the
																			// result on, so a second success callback for the
																			// same task is ignored.
																			if (PollTask.paramFunction.equals("UPDRESEARCH")) {
																				PollTask.paramFunction = "";
																				receiveUpdate(PollTask.result);
																			}
																		}

																		@Override
																		public void onFailure(String message) {
																			// Any poll failure shows the no-internet message and
																			// leaves the screen, whatever the failure message
																			// says.
																			if (ActivityMain.DebugMode) Log.v("TMP", "Error: " + message);

																			Toast.makeText(getApplicationContext(),
																					getString(R.string.ErrorNoInternet),
																					Toast.LENGTH_LONG).show();
																			onBackPressed();
																		}
																	};

	// Listeners
	protected DownloadTask.OnResponseListener	onResponseListener2	= new DownloadTask.OnResponseListener() {

																		@Override
																		public void onSuccess() {
																			// Same guard as the poll listener, keyed on
																			// "STARTRESEARCH": the first success for the current
																			// ResearchTask is processed and later ones for that
																			// task are ignored.
																			if (ResearchTask.paramFunction.equals("STARTRESEARCH")) {
																				ResearchTask.paramFunction = "";
																				StartResearchReturn(ResearchTask.result);
																			}
																		}

																		@Override
																		public void onFailure(String message) {
																			// A failed start request leaves the screen like a
																			// failed poll; the button and price that onClick hid
																			// are not restored here.
																			if (ActivityMain.DebugMode) Log.v("TMP", "Error: " + message);

																			Toast.makeText(getApplicationContext(),
																					getString(R.string.ErrorNoInternet),
																					Toast.LENGTH_LONG).show();
																			onBackPressed();
																		}
																	};

	/**
	 * Loads state, binds views, applies styling and registers listeners, in that order. It draws
	 * no data itself, because onResume, which runs next, calls refreshScreen. The registration
	 * checks come after the layout is set, so the views exist and are bound even when the activity
	 * is finishing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// requestWindowFeature has to run before content is set, so it stays ahead of
		// setContentView; the fullscreen flag and the portrait lock follow.
		setContentView(R.layout.activity_research);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Get Local Saves and extras
		appPrefsWorld = getSharedPreferences("ArtTraderGlobal", MODE_PRIVATE);
		// World number and header colour come from a shared file that is the same for every world;
		// the account values come from the per-world file chosen next.
		WorldId = appPrefsWorld.getInt("AppPrefsWorldId", 0);
		WorldColor = appPrefsWorld.getString("AppPrefsWorldColor", "no");

		// World 1 uses the file without a suffix. Any other number, the default 0 included, is
		// appended, so world 3 reads "ArtTraderPrefs3".
		if (WorldId == 1) {
			appPrefs = getSharedPreferences("ArtTraderPrefs", MODE_PRIVATE);
		} else {
			appPrefs = getSharedPreferences("ArtTraderPrefs" + WorldId, MODE_PRIVATE);
		}

		// These defaults decide first-run behaviour: an empty name or id sends the user to
		// registration below, a university count of "0" does the same, and a research key of "-"
		// means nothing is running.
		UserName = appPrefs.getString("AppPrefsUser", "");
		UserSex = appPrefs.getString("AppPrefsSex", "");
		UserTitle = appPrefs.getString("AppPrefsTitle", "");
		UserID = appPrefs.getString("AppPrefsID", "");
		UserTitular = appPrefs.getString("AppPrefsTitular", "Prince");
		UserGold = appPrefs.getString("AppPrefsGold", "0");
		UserYear = appPrefs.getString("AppPrefsYear", "5");
		UserUniCount = appPrefs.getString("AppPrefsUniCount", "0");

		UserResearchTime = appPrefs.getString("AppPrefsResearchTime", "0");
		UserResearchWhat = appPrefs.getString("AppPrefsResearchWhat", "-");

		// Missing levels default to 0, which selects the first price image in refreshScreen.
		UserFacConstWallsLevel = appPrefs.getInt("AppPrefsWallsLevel", 0);
		UserFacMilitSldrsDstrLevel = appPrefs.getInt("AppPrefsSldrsDstrLevel", 0);
		UserFacConstFortLevel = appPrefs.getInt("AppPrefsFortLevel", 0);
		UserFacConstBuildLevel = appPrefs.getInt("AppPrefsBuildLevel", 0);
		UserFacConstMillsLevel = appPrefs.getInt("AppPrefsMillsLevel", 0);

		// Missing flags default to false, so a fresh install shows the faculty-opening rows
		// instead of item rows, and no item is marked done.
		UserFacConstEnabled = appPrefs.getBoolean("AppPrefsFacConstEnabled", false);
		UserFacMilitEnabled = appPrefs.getBoolean("AppPrefsFacMilitEnabled", false);
		UserFacMilitGuardEnabled = appPrefs.getBoolean("AppPrefsGuardEnabled", false);
		UserFacMilitSpiesEnabled = appPrefs.getBoolean("AppPrefsSpiesEnabled", false);
		UserFacMilitCavalryEnabled = appPrefs.getBoolean("AppPrefsCavalryEnabled", false);
		UserFacMilitDplmcyEnabled = appPrefs.getBoolean("AppPrefsDplmcyEnabled", false);
		UserFacMilitGuerillaEnabled = appPrefs.getBoolean("AppPrefsGuerillaEnabled", false);
		UserFacMilitAgencyEnabled = appPrefs.getBoolean("AppPrefsAgencyEnabled", false);
		UserFacElseEnabled = appPrefs.getBoolean("AppPrefsFacElseEnabled", false);

		UserFacElseAgrarLevel = appPrefs.getInt("AppPrefsAgrarLevel", 0);
		UserFacElseEquaductLevel = appPrefs.getInt("AppPrefsEquaductLevel", 0);
		UserFacElseMiningLevel = appPrefs.getInt("AppPrefsMiningLevel", 0);

		// Chooses between the two typeface and text-size setups further down.
		UserFontEnabled = appPrefs.getBoolean("AppPrefsFontEnabled", true);
		// Starting values for the faculty price and time until the first poll reply replaces them;
		// they are not read from prefs.
		OpenFacPrice = "25";
		OpenFacTime = "12";

		// Layouts
		LinLayFacConst = (LinearLayout) findViewById(R.id.LinLayFacConst);
		LinLayFacMilit = (LinearLayout) findViewById(R.id.LinLayFacMilit);
		LinLayFacElse = (LinearLayout) findViewById(R.id.LinLayFacElse);

		LinLayConstWalls = (LinearLayout) findViewById(R.id.LinLayConstWalls);
		LinLayConstFortification = (LinearLayout) findViewById(R.id.LinLayConstFortification);
		LinLayConstBuildings = (LinearLayout) findViewById(R.id.LinLayConstBuildings);
		LinLayConstMills = (LinearLayout) findViewById(R.id.LinLayConstMills);
		LinLayMilitGuard = (LinearLayout) findViewById(R.id.LinLayMilitGuard);
		LinLayMilitSpies = (LinearLayout) findViewById(R.id.LinLayMilitSpies);
		LinLayMilitCavalry = (LinearLayout) findViewById(R.id.LinLayMilitCavalry);
		LinLayMilitSldrsDstr = (LinearLayout) findViewById(R.id.LinLayMilitSldrsDstr);
		LinLayMilitGuerilla = (LinearLayout) findViewById(R.id.LinLayMilitGuerilla);
		LinLayMilitAgency = (LinearLayout) findViewById(R.id.LinLayMilitAgency);
		LinLayMilitDplmcy = (LinearLayout) findViewById(R.id.LinLayMilitDplmcy);
		LinLayElseAgrar = (LinearLayout) findViewById(R.id.LinLayElseAgrar);
		LinLayElseEquaduct = (LinearLayout) findViewById(R.id.LinLayElseEquaduct);
		LinLayElseMining = (LinearLayout) findViewById(R.id.LinLayElseMining);
		
		lLTabConstruction = (LinearLayout) findViewById(R.id.lLTabConstruction);
		lLTabMilitary = (LinearLayout) findViewById(R.id.lLTabMilitary);
		lLTabElse = (LinearLayout) findViewById(R.id.lLTabElse);
		
		// UserRegistration Check
		if (UserName.equals("") || UserID.equals("")) {
			// Redirect to registration when the name or the id is empty. finish() does not end
			// onCreate, so the remaining views are still bound and listeners set. The university
			// check below is independent, so with an empty name and a count of "0" startActivity
			// is called twice.
			Intent i = new Intent(this, ActivityRegister.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			finish();
		}

		// University Check
		if (UserUniCount.equals("0")) {
			// A university count of exactly "0" shows a message and goes to the same registration
			// screen with the same flags.
			Toast.makeText(getApplicationContext(), getString(R.string.noUniError), Toast.LENGTH_LONG).show();
			Intent i = new Intent(this, ActivityRegister.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
			finish();
		}

		// Title - Name
		tVName = (TextView) findViewById(R.id.tVName);
		// Typefaces come from static fields of ActivityMain and are applied as each view is looked
		// up.
		tVName.setTypeface(ActivityMain.typeBold);

		// Ressort
		tVResort = (TextView) findViewById(R.id.tVResort);
		tVResort.setTypeface(ActivityMain.typeNormal);

		tVResearchConstDesc = (TextView) findViewById(R.id.tVResearchConstDesc);
		tVResearchConstDesc.setTypeface(ActivityMain.typeNormal);
		tVResearchConstDesc.setSelected(true);

		tVResearchOpenFacConst = (TextView) findViewById(R.id.tVResearchOpenFacConst);
		tVResearchOpenFacConst.setTypeface(ActivityMain.typeNormal);

		tVResearchConstInfo = (TextView) findViewById(R.id.tVResearchConstInfo);
		tVResearchFacConstGoldValue = (TextView) findViewById(R.id.tVResearchFacConstGoldValue);
		
		tVResearchMilitDesc = (TextView) findViewById(R.id.tVResearchMilitDesc);
		tVResearchMilitDesc.setTypeface(ActivityMain.typeNormal);
		tVResearchMilitDesc.setSelected(true);

		tVResearchOpenFacMilit = (TextView) findViewById(R.id.tVResearchOpenFacMilit);
		tVResearchOpenFacMilit.setTypeface(ActivityMain.typeNormal);

		tVResearchMilitInfo = (TextView) findViewById(R.id.tVResearchMilitInfo);
		tVResearchFacMilitGoldValue = (TextView) findViewById(R.id.tVResearchFacMilitGoldValue);
		
		tVResearchElseDesc = (TextView) findViewById(R.id.tVResearchElseDesc);
		tVResearchElseDesc.setTypeface(ActivityMain.typeNormal);
		tVResearchElseDesc.setSelected(true);

		tVResearchOpenFacElse = (TextView) findViewById(R.id.tVResearchOpenFacElse);
		tVResearchOpenFacElse.setTypeface(ActivityMain.typeNormal);

		tVResearchElseInfo = (TextView) findViewById(R.id.tVResearchElseInfo);
		tVResearchFacElseGoldValue = (TextView) findViewById(R.id.tVResearchFacElseGoldValue);

		tVinfoWallsLevel = (TextView) findViewById(R.id.tVinfoWallsLevel);

		tVResearchWallsStart = (TextView) findViewById(R.id.tVResearchWallsStart);
		tVResearchWallsStart.setTypeface(ActivityMain.typeNormal);
		
		tVResearchWallsDesc = (TextView) findViewById(R.id.tVResearchWallsDesc);
		tVResearchWallsDesc.setTypeface(ActivityMain.typeNormal);
		
		tVResearchWallsInfo = (TextView) findViewById(R.id.tVResearchWallsInfo);
		tVResearchWallsInfo.setTypeface(ActivityMain.typeNormal);
		tVResearchWallsGoldValue = (TextView) findViewById(R.id.tVResearchWallsGoldValue);
		
		tVResearchBuildingsDesc = (TextView) findViewById(R.id.tVResearchBuildingsDesc);
		tVResearchBuildingsDesc.setTypeface(ActivityMain.typeNormal);
		
		tVResearchBuildingsInfo = (TextView) findViewById(R.id.tVResearchBuildingsInfo);
		
		tVResearchBuildingsStart = (TextView) findViewById(R.id.tVResearchBuildingsStart);
		tVResearchBuildingsStart.setTypeface(ActivityMain.typeNormal);
		
		tVinfoBuildingsLevel = (TextView) findViewById(R.id.tVinfoBuildingsLevel);
		tVResearchBuildingsGoldValue = (TextView) findViewById(R.id.tVResearchBuildingsGoldValue);

		tVResearchMillsDesc = (TextView) findViewById(R.id.tVResearchMillsDesc);
		tVResearchMillsDesc.setTypeface(ActivityMain.typeNormal);
		
		tVResearchMillsInfo = (TextView) findViewById(R.id.tVResearchMillsInfo);
		
		tVResearchMillsStart = (TextView) findViewById(R.id.tVResearchMillsStart);
		tVResearchMillsStart.setTypeface(ActivityMain.typeNormal);
		
		tVinfoMillsLevel = (TextView) findViewById(R.id.tVinfoMillsLevel);
		tVResearchMillsGoldValue = (TextView) findViewById(R.id.tVResearchMillsGoldValue);

		tVResearchGuardStart = (TextView) findViewById(R.id.tVResearchGuardStart);
		tVResearchGuardStart.setTypeface(ActivityMain.typeNormal);
		
		tVResearchGuardDesc = (TextView) findViewById(R.id.tVResearchGuardDesc);
		tVResearchGuardDesc.setTypeface(ActivityMain.typeNormal);
		
		tVResearchGuardInfo = (TextView) findViewById(R.id.tVResearchGuardInfo);
		tVResearchGuardGoldValue = (TextView) findViewById(R.id.tVResearchGuardGoldValue);

		tVResearchSpiesStart = (TextView) findViewById(R.id.tVResearchSpiesStart);
		tVResearchSpiesStart.setTypeface(ActivityMain.typeNormal);
		
		tVResearchSpiesDesc = (TextView) findViewById(R.id.tVResearchSpiesDesc);
		tVResearchSpiesDesc.setTypeface(ActivityMain.typeNormal);
		
		tVResearchSpiesInfo = (TextView) findViewById(R.id.tVResearchSpiesInfo);
		tVResearchSpiesGoldValue = (TextView) findViewById(R.id.tVResearchSpiesGoldValue);
		
		tVResearchCavalryStart = (TextView) findViewById(R.id.tVResearchCavalryStart);
		tVResearchCavalryStart.setTypeface(ActivityMain.typeNormal);
		
		tVResearchCavalryDesc = (TextView) findViewById(R.id.tVResearchCavalryDesc);
		tVResearchCavalryDesc.setTypeface(ActivityMain.typeNormal);
		
		tVResearchCavalryInfo = (TextView) findViewById(R.id.tVResearchCavalryInfo);
		tVResearchCavalryGoldValue = (TextView) findViewById(R.id.tVResearchCavalryGoldValue);
		
		tVinfoSldrsDstrLevel = (TextView) findViewById(R.id.tVinfoSldrsDstrLevel);
		tVResearchSldrsDstrStart = (TextView) findViewById(R.id.tVResearchSldrsDstrStart);
		tVResearchSldrsDstrStart.setTypeface(ActivityMain.typeNormal);
		
		tVResearchSldrsDstrDesc = (TextView) findViewById(R.id.tVResearchSldrsDstrDesc);
		tVResearchSldrsDstrDesc.setTypeface(ActivityMain.typeNormal);
		
		tVResearchSldrsDstrInfo = (TextView) findViewById(R.id.tVResearchSldrsDstrInfo);
		tVResearchSldrsDstrGoldValue = (TextView) findViewById(R.id.tVResearchSldrsDstrGoldValue);
		
		tVResearchGuerillaStart = (TextView) findViewById(R.id.tVResearchGuerillaStart);
		tVResearchGuerillaStart.setTypeface(ActivityMain.typeNormal);
		
		tVResearchGuerillaDesc = (TextView) findViewById(R.id.tVResearchGuerillaDesc);
		tVResearchGuerillaDesc.setTypeface(ActivityMain.typeNormal);
		
		tVResearchGuerillaInfo = (TextView) findViewById(R.id.tVResearchGuerillaInfo);
		tVResearchGuerillaGoldValue = (TextView) findViewById(R.id.tVResearchGuerillaGoldValue);
		
		tVResearchAgencyStart = (TextView) findViewById(R.id.tVResearchAgencyStart);
		tVResearchAgencyStart.setTypeface(ActivityMain.typeNormal);
		
		tVResearchAgencyDesc = (TextView) findViewById(R.id.tVResearchAgencyDesc);
		tVResearchAgencyDesc.setTypeface(ActivityMain.typeNormal);
		
		tVResearchAgencyInfo = (TextView) findViewById(R.id.tVResearchAgencyInfo);
		tVResearchAgencyGoldValue = (TextView) findViewById(R.id.tVResearchAgencyGoldValue);
		
		tVResearchDplmcyStart = (TextView) findViewById(R.id.tVResearchDplmcyStart);
		tVResearchDplmcyStart.setTypeface(ActivityMain.typeNormal);
		
		tVResearchDplmcyDesc = (TextView) findViewById(R.id.tVResearchDplmcyDesc);
		tVResearchDplmcyDesc.setTypeface(ActivityMain.typeNormal);
		
		tVResearchDplmcyInfo = (TextView) findViewById(R.id.tVResearchDplmcyInfo);
		tVResearchDplmcyGoldValue = (TextView) findViewById(R.id.tVResearchDplmcyGoldValue);
		
		tVResearchFortificationDesc = (TextView) findViewById(R.id.tVResearchFortificationDesc);
		tVResearchFortificationDesc.setTypeface(ActivityMain.typeNormal);
		
		tVResearchFortificationInfo = (TextView) findViewById(R.id.tVResearchFortificationInfo);
		tVResearchFortificationStart = (TextView) findViewById(R.id.tVResearchFortificationStart);
		tVResearchFortificationStart.setTypeface(ActivityMain.typeNormal);
		
		tVinfoFortificationLevel = (TextView) findViewById(R.id.tVinfoFortificationLevel);
		tVResearchFortificationGoldValue = (TextView) findViewById(R.id.tVResearchFortificationGoldValue);
		
		tVResearchAgrarDesc = (TextView) findViewById(R.id.tVResearchAgrarDesc);
		tVResearchAgrarDesc.setTypeface(ActivityMain.typeNormal);
		
		tVResearchAgrarInfo = (TextView) findViewById(R.id.tVResearchAgrarInfo);
		tVResearchAgrarStart = (TextView) findViewById(R.id.tVResearchAgrarStart);
		tVResearchAgrarStart.setTypeface(ActivityMain.typeNormal);
		
		tVinfoAgrarLevel = (TextView) findViewById(R.id.tVinfoAgrarLevel);
		tVResearchAgrarGoldValue = (TextView) findViewById(R.id.tVResearchAgrarGoldValue);
		
		tVResearchEquaductDesc = (TextView) findViewById(R.id.tVResearchEquaductDesc);
		tVResearchEquaductDesc.setTypeface(ActivityMain.typeNormal);
		
		tVResearchEquaductInfo = (TextView) findViewById(R.id.tVResearchEquaductInfo);
		tVResearchEquaductStart = (TextView) findViewById(R.id.tVResearchEquaductStart);
		tVResearchEquaductStart.setTypeface(ActivityMain.typeNormal);
		
		tVinfoEquaductLevel = (TextView) findViewById(R.id.tVinfoEquaductLevel);
		tVResearchEquaductGoldValue = (TextView) findViewById(R.id.tVResearchEquaductGoldValue);
		
		tVResearchMiningDesc = (TextView) findViewById(R.id.tVResearchMiningDesc);
		tVResearchMiningDesc.setTypeface(ActivityMain.typeNormal);
		
		tVResearchMiningInfo = (TextView) findViewById(R.id.tVResearchMiningInfo);
		tVResearchMiningStart = (TextView) findViewById(R.id.tVResearchMiningStart);
		tVResearchMiningStart.setTypeface(ActivityMain.typeNormal);
		
		tVinfoMiningLevel = (TextView) findViewById(R.id.tVinfoMiningLevel);
		tVResearchMiningGoldValue = (TextView) findViewById(R.id.tVResearchMiningGoldValue);
		
		// The tab labels are locals because only onCreate styles them. The military and else
		// labels get typeNormal here, while the construction label receives a typeface only in the
		// font block below.
		TextView tVTabConstructionBtn = (TextView) findViewById(R.id.tVTabConstructionBtn);
		TextView tVTabMilitaryBtn = (TextView) findViewById(R.id.tVTabMilitaryBtn);
		tVTabMilitaryBtn.setTypeface(ActivityMain.typeNormal);
		TextView tVTabElseBtn = (TextView) findViewById(R.id.tVTabElseBtn);
		tVTabElseBtn.setTypeface(ActivityMain.typeNormal);
		
		// ImageView
		iVResearchFacConstPrice = (ImageView) findViewById(R.id.iVResearchFacConstPrice);
		iVResearchFacConstTime = (ImageView) findViewById(R.id.iVResearchFacConstTime);
		iVResearchFacConstDo = (ImageView) findViewById(R.id.iVResearchFacConstDo);
		iVResearchFacMilitPrice = (ImageView) findViewById(R.id.iVResearchFacMilitPrice);
		iVResearchFacMilitTime = (ImageView) findViewById(R.id.iVResearchFacMilitTime);
		iVResearchFacMilitDo = (ImageView) findViewById(R.id.iVResearchFacMilitDo);
		iVResearchFacElsePrice = (ImageView) findViewById(R.id.iVResearchFacElsePrice);
		iVResearchFacElseTime = (ImageView) findViewById(R.id.iVResearchFacElseTime);
		iVResearchFacElseDo = (ImageView) findViewById(R.id.iVResearchFacElseDo);
		iVResearchWallsPrice = (ImageView) findViewById(R.id.iVResearchWallsPrice);
		iVResearchWallsTime = (ImageView) findViewById(R.id.iVResearchWallsTime);
		iVResearchWallsDo = (ImageView) findViewById(R.id.iVResearchWallsDo);
		// The GoldBars images sit next to each row's gold value and become a hook image when the
		// item is finished.
		iVWallsGoldBars = (ImageView) findViewById(R.id.iVWallsGoldBars);
		iVResearchBuildingsPrice = (ImageView) findViewById(R.id.iVResearchBuildingsPrice);
		iVResearchBuildingsTime = (ImageView) findViewById(R.id.iVResearchBuildingsTime);
		iVBuildingsGoldBars = (ImageView) findViewById(R.id.iVBuildingsGoldBars);
		iVResearchBuildingsDo = (ImageView) findViewById(R.id.iVResearchBuildingsDo);
		iVResearchFortificationPrice = (ImageView) findViewById(R.id.iVResearchFortificationPrice);
		iVResearchFortificationTime = (ImageView) findViewById(R.id.iVResearchFortificationTime);
		iVFortificationGoldBars = (ImageView) findViewById(R.id.iVFortificationGoldBars);
		iVResearchFortificationDo = (ImageView) findViewById(R.id.iVResearchFortificationDo);
		iVResearchMillsPrice = (ImageView) findViewById(R.id.iVResearchMillsPrice);
		iVResearchMillsTime = (ImageView) findViewById(R.id.iVResearchMillsTime);
		iVMillsGoldBars = (ImageView) findViewById(R.id.iVMillsGoldBars);
		iVResearchMillsDo = (ImageView) findViewById(R.id.iVResearchMillsDo);
		iVResearchGuardPrice = (ImageView) findViewById(R.id.iVResearchGuardPrice);
		iVResearchGuardTime = (ImageView) findViewById(R.id.iVResearchGuardTime);
		iVResearchGuardDo = (ImageView) findViewById(R.id.iVResearchGuardDo);
		iVGuardGoldBars = (ImageView) findViewById(R.id.iVGuardGoldBars);
		iVResearchSpiesPrice = (ImageView) findViewById(R.id.iVResearchSpiesPrice);
		iVResearchSpiesTime = (ImageView) findViewById(R.id.iVResearchSpiesTime);
		iVResearchSpiesDo = (ImageView) findViewById(R.id.iVResearchSpiesDo);
		iVSpiesGoldBars = (ImageView) findViewById(R.id.iVSpiesGoldBars);
		iVResearchCavalryPrice = (ImageView) findViewById(R.id.iVResearchCavalryPrice);
		iVResearchCavalryTime = (ImageView) findViewById(R.id.iVResearchCavalryTime);
		iVResearchCavalryDo = (ImageView) findViewById(R.id.iVResearchCavalryDo);
		iVCavalryGoldBars = (ImageView) findViewById(R.id.iVCavalryGoldBars);
		iVResearchSldrsDstrPrice = (ImageView) findViewById(R.id.iVResearchSldrsDstrPrice);
		iVResearchSldrsDstrTime = (ImageView) findViewById(R.id.iVResearchSldrsDstrTime);
		iVResearchSldrsDstrDo = (ImageView) findViewById(R.id.iVResearchSldrsDstrDo);
		iVSldrsDstrGoldBars = (ImageView) findViewById(R.id.iVSldrsDstrGoldBars);
		iVResearchGuerillaPrice = (ImageView) findViewById(R.id.iVResearchGuerillaPrice);
		iVResearchGuerillaTime = (ImageView) findViewById(R.id.iVResearchGuerillaTime);
		iVResearchGuerillaDo = (ImageView) findViewById(R.id.iVResearchGuerillaDo);
		iVGuerillaGoldBars = (ImageView) findViewById(R.id.iVGuerillaGoldBars);
		iVResearchAgencyPrice = (ImageView) findViewById(R.id.iVResearchAgencyPrice);
		iVResearchAgencyTime = (ImageView) findViewById(R.id.iVResearchAgencyTime);
		iVResearchAgencyDo = (ImageView) findViewById(R.id.iVResearchAgencyDo);
		iVAgencyGoldBars = (ImageView) findViewById(R.id.iVAgencyGoldBars);
		iVResearchDplmcyPrice = (ImageView) findViewById(R.id.iVResearchDplmcyPrice);
		iVResearchDplmcyTime = (ImageView) findViewById(R.id.iVResearchDplmcyTime);
		iVResearchDplmcyDo = (ImageView) findViewById(R.id.iVResearchDplmcyDo);
		iVDplmcyGoldBars = (ImageView) findViewById(R.id.iVDplmcyGoldBars);
		iVResearchAgrarPrice = (ImageView) findViewById(R.id.iVResearchAgrarPrice);
		iVResearchAgrarTime = (ImageView) findViewById(R.id.iVResearchAgrarTime);
		iVAgrarGoldBars = (ImageView) findViewById(R.id.iVAgrarGoldBars);
		iVResearchAgrarDo = (ImageView) findViewById(R.id.iVResearchAgrarDo);
		iVResearchEquaductPrice = (ImageView) findViewById(R.id.iVResearchEquaductPrice);
		iVResearchEquaductTime = (ImageView) findViewById(R.id.iVResearchEquaductTime);
		iVEquaductGoldBars = (ImageView) findViewById(R.id.iVEquaductGoldBars);
		iVResearchEquaductDo = (ImageView) findViewById(R.id.iVResearchEquaductDo);
		iVResearchMiningPrice = (ImageView) findViewById(R.id.iVResearchMiningPrice);
		iVResearchMiningTime = (ImageView) findViewById(R.id.iVResearchMiningTime);
		iVMiningGoldBars = (ImageView) findViewById(R.id.iVMiningGoldBars);
		iVResearchMiningDo = (ImageView) findViewById(R.id.iVResearchMiningDo);
		
		// Layout World Depended
		if (!WorldColor.equals("no")) {
			// With a colour set, the header background is looked up by name at runtime: a colour
			// value X selects drawable main_head_background_X. getIdentifier returns 0 when no
			// drawable has that name.
			LinearLayout LinLayHead = (LinearLayout) findViewById(R.id.LinLayHead);
			LinLayHead.setBackgroundResource(getResources().getIdentifier("main_head_background_" + WorldColor,
					"drawable", getPackageName()));
		}

		// Name Title Convert
		tVName.setText(ActivityMain.getName(UserSex, UserTitle, UserName, true, UserTitular));

		// Button Listener
		iVResearchFacConstDo.setOnClickListener(this);
		// Every start button goes to onClick(View) of this activity, which branches on the view
		// id.
		iVResearchFacMilitDo.setOnClickListener(this);
		iVResearchFacElseDo.setOnClickListener(this);
		iVResearchWallsDo.setOnClickListener(this);
		iVResearchBuildingsDo.setOnClickListener(this);
		iVResearchMillsDo.setOnClickListener(this);
		iVResearchGuardDo.setOnClickListener(this);
		iVResearchSpiesDo.setOnClickListener(this);
		iVResearchCavalryDo.setOnClickListener(this);
		iVResearchDplmcyDo.setOnClickListener(this);
		iVResearchSldrsDstrDo.setOnClickListener(this);
		iVResearchGuerillaDo.setOnClickListener(this);
		iVResearchAgencyDo.setOnClickListener(this);
		iVResearchFortificationDo.setOnClickListener(this);
		iVResearchAgrarDo.setOnClickListener(this);
		iVResearchEquaductDo.setOnClickListener(this);
		iVResearchMiningDo.setOnClickListener(this);

		// There are two styling setups for the info texts and tab labels. With the font enabled,
		// typeNormal is used and only narrow screens change size; otherwise typeNormalAlt is used
		// with explicit sizes and taller lines.
		if (UserFontEnabled) {
			// Main Info
			tVResearchMilitInfo.setTypeface(ActivityMain.typeNormal);
			tVResearchSldrsDstrInfo.setTypeface(ActivityMain.typeNormal);
			tVResearchDplmcyInfo.setTypeface(ActivityMain.typeNormal);
			tVResearchSpiesInfo.setTypeface(ActivityMain.typeNormal);
			tVResearchGuardInfo.setTypeface(ActivityMain.typeNormal);
			tVResearchCavalryInfo.setTypeface(ActivityMain.typeNormal);
			
			tVResearchConstInfo.setTypeface(ActivityMain.typeNormal);
			tVResearchWallsInfo.setTypeface(ActivityMain.typeNormal);
			tVResearchMillsInfo.setTypeface(ActivityMain.typeNormal);
			tVResearchBuildingsInfo.setTypeface(ActivityMain.typeNormal);
			tVResearchFortificationInfo.setTypeface(ActivityMain.typeNormal);
			
			tVResearchElseInfo.setTypeface(ActivityMain.typeNormal);
			tVResearchAgrarInfo.setTypeface(ActivityMain.typeNormal);
			tVResearchEquaductInfo.setTypeface(ActivityMain.typeNormal);
			tVResearchMiningInfo.setTypeface(ActivityMain.typeNormal);
			tVResearchGuerillaInfo.setTypeface(ActivityMain.typeNormal);
			tVResearchAgencyInfo.setTypeface(ActivityMain.typeNormal);
			
			tVTabConstructionBtn.setTypeface(ActivityMain.typeNormal);
			tVTabMilitaryBtn.setTypeface(ActivityMain.typeNormal);
			tVTabElseBtn.setTypeface(ActivityMain.typeNormal);

			// Small Size - TextSize
			if (ActivityMain.dpWidth <= 340) {
				// Narrow screens, 340 dp wide or less according to ActivityMain.dpWidth, get 16 sp
				// info text; wider screens keep the layout's size.
				tVResearchMilitInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tVResearchSldrsDstrInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tVResearchDplmcyInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				
				tVResearchGuardInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tVResearchSpiesInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				
				tVResearchCavalryInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tVResearchGuerillaInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tVResearchAgencyInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tVResearchConstInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				
				tVResearchWallsInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tVResearchMillsInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tVResearchBuildingsInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				
				tVResearchFortificationInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tVResearchElseInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tVResearchAgrarInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tVResearchEquaductInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tVResearchMiningInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			}
		} else {
			// Small Size - TextSize
			if (ActivityMain.dpWidth <= 340) {
				// Without the custom font, info text is 10 sp on screens 340 dp wide or less and
				// 15 sp on wider ones.
				tVResearchMilitInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				tVResearchSldrsDstrInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				tVResearchDplmcyInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				
				tVResearchGuardInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				tVResearchSpiesInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				
				tVResearchCavalryInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				tVResearchGuerillaInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				tVResearchAgencyInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				tVResearchConstInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				
				tVResearchWallsInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				tVResearchMillsInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				tVResearchBuildingsInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				
				tVResearchFortificationInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				tVResearchElseInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				tVResearchAgrarInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				tVResearchEquaductInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				tVResearchMiningInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			} else {
				tVResearchMilitInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tVResearchSldrsDstrInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tVResearchDplmcyInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				
				tVResearchGuardInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tVResearchSpiesInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				
				tVResearchCavalryInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tVResearchGuerillaInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tVResearchAgencyInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tVResearchConstInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				
				tVResearchWallsInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tVResearchMillsInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tVResearchBuildingsInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				
				tVResearchFortificationInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tVResearchElseInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tVResearchAgrarInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tVResearchEquaductInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tVResearchMiningInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			}

			// Main Info
			tVResearchMilitInfo.setTypeface(ActivityMain.typeNormalAlt);
			tVResearchMilitInfo.setLineSpacing(0f, 1.1f);
			
			tVResearchSldrsDstrInfo.setTypeface(ActivityMain.typeNormalAlt);
			tVResearchSldrsDstrInfo.setLineSpacing(0f, 1.1f);
			
			tVResearchDplmcyInfo.setTypeface(ActivityMain.typeNormalAlt);
			tVResearchDplmcyInfo.setLineSpacing(0f, 1.1f);
			
			tVResearchGuardInfo.setTypeface(ActivityMain.typeNormalAlt);
			tVResearchGuardInfo.setLineSpacing(0f, 1.1f);
			
			tVResearchSpiesInfo.setTypeface(ActivityMain.typeNormalAlt);
			tVResearchSpiesInfo.setLineSpacing(0f, 1.1f);
			
			tVResearchCavalryInfo.setTypeface(ActivityMain.typeNormalAlt);
			tVResearchCavalryInfo.setLineSpacing(0f, 1.1f);
			
			tVResearchGuerillaInfo.setTypeface(ActivityMain.typeNormalAlt);
			tVResearchGuerillaInfo.setLineSpacing(0f, 1.1f);
			
			tVResearchAgencyInfo.setTypeface(ActivityMain.typeNormalAlt);
			tVResearchAgencyInfo.setLineSpacing(0f, 1.1f);
			
			tVResearchConstInfo.setTypeface(ActivityMain.typeNormalAlt);
			tVResearchConstInfo.setLineSpacing(0f, 1.1f);
			
			tVResearchWallsInfo.setTypeface(ActivityMain.typeNormalAlt);
			tVResearchWallsInfo.setLineSpacing(0f, 1.1f);
			
			tVResearchMillsInfo.setTypeface(ActivityMain.typeNormalAlt);
			tVResearchMillsInfo.setLineSpacing(0f, 1.1f);
			
			tVResearchBuildingsInfo.setTypeface(ActivityMain.typeNormalAlt);
			tVResearchBuildingsInfo.setLineSpacing(0f, 1.1f);
			
			tVResearchFortificationInfo.setTypeface(ActivityMain.typeNormalAlt);
			tVResearchFortificationInfo.setLineSpacing(0f, 1.1f);
			
			tVResearchElseInfo.setTypeface(ActivityMain.typeNormalAlt);
			tVResearchElseInfo.setLineSpacing(0f, 1.1f);
			
			tVResearchAgrarInfo.setTypeface(ActivityMain.typeNormalAlt);
			tVResearchAgrarInfo.setLineSpacing(0f, 1.1f);
			
			tVResearchEquaductInfo.setTypeface(ActivityMain.typeNormalAlt);
			tVResearchEquaductInfo.setLineSpacing(0f, 1.1f);
			
			tVResearchMiningInfo.setTypeface(ActivityMain.typeNormalAlt);
			tVResearchMiningInfo.setLineSpacing(0f, 1.1f);
			
			tVTabConstructionBtn.setTypeface(ActivityMain.typeNormalAlt);
			// Tab labels get 17 sp only in this branch; with the font enabled they keep the layout
			// size.
			tVTabConstructionBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			
			tVTabMilitaryBtn.setTypeface(ActivityMain.typeNormalAlt);
			tVTabMilitaryBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			
			tVTabElseBtn.setTypeface(ActivityMain.typeNormalAlt);
			tVTabElseBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		}

		// Selecting a tab records it in activeTab, sets alpha 1 and weight 0.8 on the chosen
		// header and alpha 0.5 and weight 1 on the other two, then redraws. setLayoutParams is
		// called again after each weight edit so the view lays out with the new value.
		lLTabConstruction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activeTab = "construction";
				lLTabConstruction.setAlpha(1f);
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) lLTabConstruction.getLayoutParams();
				param.weight = 0.8f;
				lLTabConstruction.setLayoutParams(param);
				
				lLTabMilitary.setAlpha(0.5f);
				param = (LinearLayout.LayoutParams) lLTabMilitary.getLayoutParams();
				param.weight = 1f;
				lLTabMilitary.setLayoutParams(param);
				
				lLTabElse.setAlpha(0.5f);
				param = (LinearLayout.LayoutParams) lLTabElse.getLayoutParams();
				param.weight = 1f;
				lLTabElse.setLayoutParams(param);
				
				// refreshScreen decides which rows are visible, so the new tab takes effect only
				// with this call.
				refreshScreen();
			}
		});
		
		lLTabMilitary.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activeTab = "military";
				lLTabConstruction.setAlpha(0.5f);
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) lLTabConstruction.getLayoutParams();
				param.weight = 1f;
				lLTabConstruction.setLayoutParams(param);
				
				lLTabMilitary.setAlpha(1f);
				param = (LinearLayout.LayoutParams) lLTabMilitary.getLayoutParams();
				param.weight = 0.8f;
				lLTabMilitary.setLayoutParams(param);
				
				lLTabElse.setAlpha(0.5f);
				param = (LinearLayout.LayoutParams) lLTabElse.getLayoutParams();
				param.weight = 1f;
				lLTabElse.setLayoutParams(param);
				
				refreshScreen();
			}
		});
		
		lLTabElse.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activeTab = "else";
				lLTabConstruction.setAlpha(0.5f);
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) lLTabConstruction.getLayoutParams();
				param.weight = 1f;
				lLTabConstruction.setLayoutParams(param);
				
				lLTabMilitary.setAlpha(0.5f);
				param = (LinearLayout.LayoutParams) lLTabMilitary.getLayoutParams();
				param.weight = 1f;
				lLTabMilitary.setLayoutParams(param);
				
				lLTabElse.setAlpha(1f);
				param = (LinearLayout.LayoutParams) lLTabElse.getLayoutParams();
				// The else tab shrinks its header to weight 0.6 instead of the 0.8 the other two
				// tabs use.
				param.weight = 0.6f;
				lLTabElse.setLayoutParams(param);
				
				refreshScreen();
			}
		});
	}

	/**
	 * Builds a start request for the pressed button. It records the research key in
	 * paramResearchWhat and hides that row's button and price, plus the label on faculty rows, so
	 * the row cannot be pressed again while waiting. It then checks the network and sends the
	 * request with the wait dialog. The reply reaches StartResearchReturn through
	 * onResponseListener2.
	 */
	@Override
	public void onClick(View v) {
		// Start the research belonging to the clicked ImageView
		ResearchTask = new DownloadTask(ActivityResearch.this, getString(R.string.pleaseWaitMsg), onResponseListener2);

		// Each case maps a button id to the key the server receives; the same keys come back as
		// UserResearchWhat and are matched in refreshScreen. An id outside these cases leaves
		// paramResearchWhat unset.
		switch (v.getId()) {
		case R.id.iVResearchFacConstDo:
			ResearchTask.paramResearchWhat = "openFacConst";
			// Faculty rows also hide their opening label; item rows hide only the button and price
			// and keep the start label.
			iVResearchFacConstDo.setVisibility(View.INVISIBLE);
			iVResearchFacConstPrice.setVisibility(View.INVISIBLE);
			tVResearchOpenFacConst.setVisibility(View.INVISIBLE);
			break;

		case R.id.iVResearchFacMilitDo:
			ResearchTask.paramResearchWhat = "openFacMilit";
			iVResearchFacMilitDo.setVisibility(View.INVISIBLE);
			iVResearchFacMilitPrice.setVisibility(View.INVISIBLE);
			tVResearchOpenFacMilit.setVisibility(View.INVISIBLE);
			break;

		case R.id.iVResearchFacElseDo:
			ResearchTask.paramResearchWhat = "openFacElse";
			iVResearchFacElseDo.setVisibility(View.INVISIBLE);
			iVResearchFacElsePrice.setVisibility(View.INVISIBLE);
			tVResearchOpenFacElse.setVisibility(View.INVISIBLE);
			break;

		case R.id.iVResearchWallsDo:
			ResearchTask.paramResearchWhat = "ResearchWalls";
			iVResearchWallsDo.setVisibility(View.INVISIBLE);
			iVResearchWallsPrice.setVisibility(View.INVISIBLE);
			break;

		case R.id.iVResearchBuildingsDo:
			ResearchTask.paramResearchWhat = "ResearchBuildings";
			iVResearchBuildingsDo.setVisibility(View.INVISIBLE);
			iVResearchBuildingsPrice.setVisibility(View.INVISIBLE);
			break;

		case R.id.iVResearchFortificationDo:
			ResearchTask.paramResearchWhat = "ResearchFortification";
			iVResearchFortificationDo.setVisibility(View.INVISIBLE);
			iVResearchFortificationPrice.setVisibility(View.INVISIBLE);
			break;

		case R.id.iVResearchMillsDo:
			ResearchTask.paramResearchWhat = "ResearchMills";
			iVResearchMillsDo.setVisibility(View.INVISIBLE);
			iVResearchMillsPrice.setVisibility(View.INVISIBLE);
			break;

		case R.id.iVResearchGuardDo:
			ResearchTask.paramResearchWhat = "ResearchGuard";
			iVResearchGuardDo.setVisibility(View.INVISIBLE);
			iVResearchGuardPrice.setVisibility(View.INVISIBLE);
			break;

		case R.id.iVResearchSpiesDo:
			ResearchTask.paramResearchWhat = "ResearchSpies";
			iVResearchSpiesDo.setVisibility(View.INVISIBLE);
			iVResearchSpiesPrice.setVisibility(View.INVISIBLE);
			break;

		case R.id.iVResearchCavalryDo:
			ResearchTask.paramResearchWhat = "ResearchCavalry";
			iVResearchCavalryDo.setVisibility(View.INVISIBLE);
			iVResearchCavalryPrice.setVisibility(View.INVISIBLE);
			break;

		case R.id.iVResearchSldrsDstrDo:
			ResearchTask.paramResearchWhat = "ResearchSldrsDstr";
			iVResearchSldrsDstrDo.setVisibility(View.INVISIBLE);
			iVResearchSldrsDstrPrice.setVisibility(View.INVISIBLE);
			break;

		case R.id.iVResearchGuerillaDo:
			ResearchTask.paramResearchWhat = "ResearchGuerilla";
			iVResearchGuerillaDo.setVisibility(View.INVISIBLE);
			iVResearchGuerillaPrice.setVisibility(View.INVISIBLE);
			break;
			
		case R.id.iVResearchAgencyDo:
			ResearchTask.paramResearchWhat = "ResearchAgency";
			iVResearchAgencyDo.setVisibility(View.INVISIBLE);
			iVResearchAgencyPrice.setVisibility(View.INVISIBLE);
			break;
			
		case R.id.iVResearchDplmcyDo:
			ResearchTask.paramResearchWhat = "ResearchDplmcy";
			iVResearchDplmcyDo.setVisibility(View.INVISIBLE);
			iVResearchDplmcyPrice.setVisibility(View.INVISIBLE);
			break;
			
		case R.id.iVResearchAgrarDo:
			ResearchTask.paramResearchWhat = "ResearchAgrar";
			iVResearchAgrarDo.setVisibility(View.INVISIBLE);
			iVResearchAgrarPrice.setVisibility(View.INVISIBLE);
			break;
			
		case R.id.iVResearchEquaductDo:
			ResearchTask.paramResearchWhat = "ResearchEquaduct";
			iVResearchEquaductDo.setVisibility(View.INVISIBLE);
			iVResearchEquaductPrice.setVisibility(View.INVISIBLE);
			break;
			
		case R.id.iVResearchMiningDo:
			ResearchTask.paramResearchWhat = "ResearchMining";
			iVResearchMiningDo.setVisibility(View.INVISIBLE);
			iVResearchMiningPrice.setVisibility(View.INVISIBLE);
			break;

		}

		// The network check comes after the views were hidden. With no connection the row stays
		// without its button until refreshScreen runs again, for example after the next poll reply
		// or on onResume.
		boolean network_ok = ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
		if (!network_ok) {
			Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
			return;
		}

		// Same parameters as the poll, but with the function "STARTRESEARCH" that
		// onResponseListener2 waits for.
		ResearchTask.paramWorldId = WorldId;
		ResearchTask.paramFunction = "STARTRESEARCH";
		ResearchTask.paramVersion = "0.761";
		ResearchTask.paramID = UserID;
		// A request the user started shows the wait dialog.
		ResearchTask.showWaitDialog = true;

		try {
			ResearchTask.execute(new String[] { ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl });
		} catch (Exception e) {
			if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + e.getMessage());
		}
	}

	/**
	 * Resumes polling and redraws from cached state. UserID is read again in case it changed while
	 * paused, the first poll is posted 100 ms later, and refreshScreen draws at once from the
	 * fields without waiting for the server.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Refresh UserID
		UserID = appPrefs.getString("AppPrefsID", "");

		mHandler.postDelayed(mPollTask, 100);

		// Drawing here means the screen shows the values loaded in onCreate or kept from the last
		// reply before any new data arrives.
		refreshScreen();
	} // // onResume()

	/**
	 * Removes every pending post of mPollTask, so no poll runs while the activity is paused;
	 * onResume posts it again.
	 */
	@Override
	public void onPause() {
		super.onPause();

		mHandler.removeCallbacks(mPollTask);
	} // onPause()

	/**
	 * Used by the back key and also by the poll and request failure paths. The transition is set
	 * after super so it applies to the finishing activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	// -----------------------------------------------------------------------------------------
	// # Refresh Screen
	private void refreshScreen() {

		// Rebuilds the screen from the fields in passes whose order matters: gold labels,
		// per-category rows and price images, duration images, running or idle controls,
		// finished-item overrides and finally the tab filter. Later passes overwrite earlier ones,
		// so a finished item stays hidden even though the idle pass showed it, and the tab filter
		// hides rows the category pass had shown. Offline mode first forces three universities and
		// all three faculties open.
		if (ActivityMain.runOffline) {
			UserUniCount = "3";
			UserFacConstEnabled = true;
			UserFacMilitEnabled = true;
			UserFacElseEnabled = true;
		}

		// Writes the plain title back, replacing the dotted marker a poll sets when it starts.
		tVResort.setText(getString(R.string.Research));

		// Int Counter
		Integer UserUniCountInt = 0;
		// Both counters start at 0 and keep that value when parsing fails.
		Integer UserResearchTimeInt = 0;

		// Parse Int
		try {
			// The four parses run in order inside one try. The year and gold results are not kept,
			// but a non-numeric year or gold throws first, which leaves research time and
			// university count at 0. With gold "abc" the durations are drawn without a university
			// bonus and a running row shows timer_less30min.
			Integer.parseInt(UserYear);
			Integer.parseInt(UserGold);
			UserResearchTimeInt = Integer.parseInt(UserResearchTime);
			UserUniCountInt = Integer.parseInt(UserUniCount);
		} catch (NumberFormatException e) {
			// Parser Fehler
			if (ActivityMain.DebugMode) Log.v("ERROR", "Exception parseInt (Research) " + e.getMessage());
		}
		
		// Every row's gold label shows the same value, the player's gold formatted by
		// ActivityMain.formatValueLong followed by the coins word. The finished-item pass later
		// replaces the label of finished rows with a done text.
		tVResearchFacConstGoldValue.setText(ActivityMain.formatValueLong(UserGold) + " " + getString(R.string.Coins));
		tVResearchFacMilitGoldValue.setText(ActivityMain.formatValueLong(UserGold) + " " + getString(R.string.Coins));
		tVResearchFacElseGoldValue.setText(ActivityMain.formatValueLong(UserGold) + " " + getString(R.string.Coins));

		tVResearchWallsGoldValue.setText(ActivityMain.formatValueLong(UserGold) + " " + getString(R.string.Coins));
		tVResearchBuildingsGoldValue.setText(ActivityMain.formatValueLong(UserGold) + " " + getString(R.string.Coins));
		tVResearchFortificationGoldValue.setText(ActivityMain.formatValueLong(UserGold) + " " + getString(R.string.Coins));
		tVResearchMillsGoldValue.setText(ActivityMain.formatValueLong(UserGold) + " " + getString(R.string.Coins));
		tVResearchGuardGoldValue.setText(ActivityMain.formatValueLong(UserGold) + " " + getString(R.string.Coins));
		tVResearchSpiesGoldValue.setText(ActivityMain.formatValueLong(UserGold) + " " + getString(R.string.Coins));
		tVResearchCavalryGoldValue.setText(ActivityMain.formatValueLong(UserGold) + " " + getString(R.string.Coins));
		tVResearchSldrsDstrGoldValue.setText(ActivityMain.formatValueLong(UserGold) + " " + getString(R.string.Coins));
		tVResearchGuerillaGoldValue.setText(ActivityMain.formatValueLong(UserGold) + " " + getString(R.string.Coins));
		tVResearchAgencyGoldValue.setText(ActivityMain.formatValueLong(UserGold) + " " + getString(R.string.Coins));
		tVResearchDplmcyGoldValue.setText(ActivityMain.formatValueLong(UserGold) + " " + getString(R.string.Coins));
		tVResearchAgrarGoldValue.setText(ActivityMain.formatValueLong(UserGold) + " " + getString(R.string.Coins));
		tVResearchEquaductGoldValue.setText(ActivityMain.formatValueLong(UserGold) + " " + getString(R.string.Coins));
		tVResearchMiningGoldValue.setText(ActivityMain.formatValueLong(UserGold) + " " + getString(R.string.Coins));
		
		if (ActivityMain.DebugMode) Log.v("KaiserTag", "RefreshScreen - ResearchTime: " + UserResearchTime);
		if (ActivityMain.DebugMode) Log.v("KaiserTag", "UniCount: " + UserUniCount);
		if (ActivityMain.DebugMode) Log.v("KaiserTag", "FortifyLevel: " + UserFacConstFortLevel);

		// Hide the ConstructionLayouts when you not have enabled it ;)
		if (UserFacConstEnabled) {
			// With construction open, its faculty-opening row is removed and the four item rows
			// are shown with their level counters and next-level prices.
			LinLayFacConst.setVisibility(View.GONE);
			
			LinLayConstWalls.setVisibility(View.VISIBLE);
			LinLayConstBuildings.setVisibility(View.VISIBLE);
			LinLayConstFortification.setVisibility(View.VISIBLE);
			LinLayConstMills.setVisibility(View.VISIBLE);

			// Counters print the level against a fixed maximum: walls at level 2 read "2 / 3" and
			// fortification at level 5 reads "5 / 8".
			tVinfoWallsLevel.setText(UserFacConstWallsLevel + " / 3");
			tVinfoBuildingsLevel.setText(UserFacConstBuildLevel + " / 3");
			tVinfoFortificationLevel.setText(UserFacConstFortLevel + " / 8");
			tVinfoMillsLevel.setText(UserFacConstMillsLevel + " / 3");

			// Price image of the next level. Levels 0 to 2 each name a drawable; level 3, the
			// maximum, matches no branch and keeps the previous image, and the finished-item pass
			// later hides it.
			if (UserFacConstWallsLevel == 0) {
				iVResearchWallsPrice.setImageResource(getApplicationContext().getResources().getIdentifier(
						"gold_bars_40k", "drawable", getApplicationContext().getPackageName()));
			} else if (UserFacConstWallsLevel == 1) {
				iVResearchWallsPrice.setImageResource(getApplicationContext().getResources().getIdentifier(
						"gold_bars_100k", "drawable", getApplicationContext().getPackageName()));
			} else if (UserFacConstWallsLevel == 2) {
				iVResearchWallsPrice.setImageResource(getApplicationContext().getResources().getIdentifier(
						"gold_bars_200k", "drawable", getApplicationContext().getPackageName()));
			}

			// Buildings follow the same pattern with their own price steps, and level 3 again has
			// no branch.
			if (UserFacConstBuildLevel == 0) {
				iVResearchBuildingsPrice.setImageResource(getApplicationContext().getResources().getIdentifier(
						"gold_bars_80k", "drawable", getApplicationContext().getPackageName()));
			} else if (UserFacConstBuildLevel == 1) {
				iVResearchBuildingsPrice.setImageResource(getApplicationContext().getResources().getIdentifier(
						"gold_bars_160k", "drawable", getApplicationContext().getPackageName()));
			} else if (UserFacConstBuildLevel == 2) {
				iVResearchBuildingsPrice.setImageResource(getApplicationContext().getResources().getIdentifier(
						"gold_bars_1m", "drawable", getApplicationContext().getPackageName()));
			}

			if (UserFacConstMillsLevel == 0) {
				iVResearchMillsPrice.setImageResource(getApplicationContext().getResources().getIdentifier(
						"gold_bars_30k", "drawable", getApplicationContext().getPackageName()));
			} else if (UserFacConstMillsLevel == 1) {
				iVResearchMillsPrice.setImageResource(getApplicationContext().getResources().getIdentifier(
						"gold_bars_80k", "drawable", getApplicationContext().getPackageName()));
			} else if (UserFacConstMillsLevel == 2) {
				iVResearchMillsPrice.setImageResource(getApplicationContext().getResources().getIdentifier(
						"gold_bars_160k", "drawable", getApplicationContext().getPackageName()));
			}

			// Fortification has eight steps, with levels 0 to 7 each naming a price; at level 8
			// the image stays unchanged and the row is marked finished further down.
			if (UserFacConstFortLevel == 0) {
				iVResearchFortificationPrice.setImageResource(getApplicationContext().getResources().getIdentifier(
						"gold_bars_80k", "drawable", getApplicationContext().getPackageName()));
			} else if (UserFacConstFortLevel == 1) {
				iVResearchFortificationPrice.setImageResource(getApplicationContext().getResources().getIdentifier(
						"gold_bars_100k", "drawable", getApplicationContext().getPackageName()));
			} else if (UserFacConstFortLevel == 2) {
				iVResearchFortificationPrice.setImageResource(getApplicationContext().getResources().getIdentifier(
						"gold_bars_320k", "drawable", getApplicationContext().getPackageName()));
			} else if (UserFacConstFortLevel == 3) {
				iVResearchFortificationPrice.setImageResource(getApplicationContext().getResources().getIdentifier(
						"gold_bars_500k", "drawable", getApplicationContext().getPackageName()));
			} else if (UserFacConstFortLevel == 4) {
				iVResearchFortificationPrice.setImageResource(getApplicationContext().getResources().getIdentifier(
						"gold_bars_640k", "drawable", getApplicationContext().getPackageName()));
			} else if (UserFacConstFortLevel == 5) {
				iVResearchFortificationPrice.setImageResource(getApplicationContext().getResources().getIdentifier(
						"gold_bars_1m", "drawable", getApplicationContext().getPackageName()));
			} else if (UserFacConstFortLevel == 6) {
				iVResearchFortificationPrice.setImageResource(getApplicationContext().getResources().getIdentifier(
						"gold_bars_2m", "drawable", getApplicationContext().getPackageName()));
			} else if (UserFacConstFortLevel == 7) {
				iVResearchFortificationPrice.setImageResource(getApplicationContext().getResources().getIdentifier(
						"gold_bars_6m", "drawable", getApplicationContext().getPackageName()));
			}
		} else {
			// With construction closed, only its faculty-opening row is shown and the four item
			// rows are removed.
			LinLayFacConst.setVisibility(View.VISIBLE);
			
			LinLayConstWalls.setVisibility(View.GONE);
			LinLayConstBuildings.setVisibility(View.GONE);
			LinLayConstFortification.setVisibility(View.GONE);
			LinLayConstMills.setVisibility(View.GONE);
		}

		// Hide the MilitaryLayouts when you not have enabled it ;)
		if (UserFacMilitEnabled) {
			// Military has one tiered item, SldrsDstr, with three levels; its six other items are
			// single-step and have no level counter.
			LinLayFacMilit.setVisibility(View.GONE);
			
			LinLayMilitGuard.setVisibility(View.VISIBLE);
			LinLayMilitSpies.setVisibility(View.VISIBLE);
			LinLayMilitCavalry.setVisibility(View.VISIBLE);
			LinLayMilitSldrsDstr.setVisibility(View.VISIBLE);
			LinLayMilitGuerilla.setVisibility(View.VISIBLE);
			LinLayMilitAgency.setVisibility(View.VISIBLE);
			LinLayMilitDplmcy.setVisibility(View.VISIBLE);

			tVinfoSldrsDstrLevel.setText(UserFacMilitSldrsDstrLevel + " / 3");

			if (UserFacMilitSldrsDstrLevel == 0) {
				// These use compile-time R.drawable ids instead of runtime name lookups like the
				// construction rows; the drawn image is the same either way.
				iVResearchSldrsDstrPrice.setImageResource(R.drawable.gold_bars_100k);
			} else if (UserFacMilitSldrsDstrLevel == 1) {
				iVResearchSldrsDstrPrice.setImageResource(R.drawable.gold_bars_200k);
			} else if (UserFacMilitSldrsDstrLevel == 2) {
				iVResearchSldrsDstrPrice.setImageResource(R.drawable.gold_bars_270k);
			}
		} else {
			// With military closed, its faculty row is shown and all seven item rows are removed.
			LinLayFacMilit.setVisibility(View.VISIBLE);
			
			LinLayMilitGuard.setVisibility(View.GONE);
			LinLayMilitSpies.setVisibility(View.GONE);
			LinLayMilitCavalry.setVisibility(View.GONE);
			LinLayMilitSldrsDstr.setVisibility(View.GONE);
			LinLayMilitGuerilla.setVisibility(View.GONE);
			LinLayMilitAgency.setVisibility(View.GONE);
			LinLayMilitDplmcy.setVisibility(View.GONE);
		}

		// Hide the ElseLayouts when you not have enabled it ;)
		if (UserFacElseEnabled) {
			LinLayFacElse.setVisibility(View.GONE);

			LinLayElseAgrar.setVisibility(View.VISIBLE);
			LinLayElseEquaduct.setVisibility(View.VISIBLE);
			LinLayElseMining.setVisibility(View.VISIBLE);
			
			// Agrar counts up to 4, equaduct and mining up to 3. Each item gets a next-level price
			// for every level below its maximum.
			tVinfoAgrarLevel.setText(UserFacElseAgrarLevel + " / 4");
			tVinfoEquaductLevel.setText(UserFacElseEquaductLevel + " / 3");
			tVinfoMiningLevel.setText(UserFacElseMiningLevel + " / 3");

			if (UserFacElseAgrarLevel == 0) {
				iVResearchAgrarPrice.setImageResource(getApplicationContext().getResources().getIdentifier(
						"gold_bars_160k", "drawable", getApplicationContext().getPackageName()));
			} else if (UserFacElseAgrarLevel == 1) {
				iVResearchAgrarPrice.setImageResource(getApplicationContext().getResources().getIdentifier(
						"gold_bars_320k", "drawable", getApplicationContext().getPackageName()));
			} else if (UserFacElseAgrarLevel == 2) {
				iVResearchAgrarPrice.setImageResource(getApplicationContext().getResources().getIdentifier(
						"gold_bars_640k", "drawable", getApplicationContext().getPackageName()));
			} else if (UserFacElseAgrarLevel == 3) {
				iVResearchAgrarPrice.setImageResource(getApplicationContext().getResources().getIdentifier(
						"gold_bars_1m", "drawable", getApplicationContext().getPackageName()));
			}

			// Equaduct prices step through levels 0 to 2; at level 3 the image is left as it was.
			if (UserFacElseEquaductLevel == 0) {
				iVResearchEquaductPrice.setImageResource(getApplicationContext().getResources().getIdentifier(
						"gold_bars_320k", "drawable", getApplicationContext().getPackageName()));
			} else if (UserFacElseEquaductLevel == 1) {
				iVResearchEquaductPrice.setImageResource(getApplicationContext().getResources().getIdentifier(
						"gold_bars_430k", "drawable", getApplicationContext().getPackageName()));
			} else if (UserFacElseEquaductLevel == 2) {
				iVResearchEquaductPrice.setImageResource(getApplicationContext().getResources().getIdentifier(
						"gold_bars_640k", "drawable", getApplicationContext().getPackageName()));
			}

			if (UserFacElseMiningLevel == 0) {
				iVResearchMiningPrice.setImageResource(getApplicationContext().getResources().getIdentifier(
						"gold_bars_200k", "drawable", getApplicationContext().getPackageName()));
			} else if (UserFacElseMiningLevel == 1) {
				iVResearchMiningPrice.setImageResource(getApplicationContext().getResources().getIdentifier(
						"gold_bars_320k", "drawable", getApplicationContext().getPackageName()));
			} else if (UserFacElseMiningLevel == 2) {
				iVResearchMiningPrice.setImageResource(getApplicationContext().getResources().getIdentifier(
						"gold_bars_500k", "drawable", getApplicationContext().getPackageName()));
			}
		} else {
			// With the else category closed, its faculty row is shown and its three item rows are
			// removed.
			LinLayFacElse.setVisibility(View.VISIBLE);

			LinLayElseAgrar.setVisibility(View.GONE);
			LinLayElseEquaduct.setVisibility(View.GONE);
			LinLayElseMining.setVisibility(View.GONE);
		}

		// Research duration shrinks by 5 hours per university
		Integer UserResearchSpecialTime = UserUniCountInt * ActivityMain.RESEARCH_UNI_BONUS_TIME_H;
		// For example, with three universities this is RESEARCH_TIME_H − 3 ×
		// RESEARCH_UNI_BONUS_TIME_H, and the images below are named "timer" + that number + "h".
		// getIdentifier returns 0 when no drawable has that name.
		UserResearchSpecialTime = (ActivityMain.RESEARCH_TIME_H - UserResearchSpecialTime);

		if (ActivityMain.DebugMode) Log.v("KaiserTag", "RefreshScreen ResearchTime:" + String.valueOf(UserResearchSpecialTime));

		// These run before the in-progress block, so a running row's countdown image replaces the
		// fixed duration from UserResearchSpecialTime. The three faculty rows are not touched here.
		iVResearchWallsTime.setImageResource(getApplicationContext().getResources().getIdentifier(
				"timer" + UserResearchSpecialTime + "h", "drawable",
				getApplicationContext().getPackageName()));
		iVResearchBuildingsTime.setImageResource(getApplicationContext().getResources().getIdentifier(
				"timer" + UserResearchSpecialTime + "h", "drawable",
				getApplicationContext().getPackageName()));
		iVResearchFortificationTime.setImageResource(getApplicationContext().getResources().getIdentifier(
				"timer" + UserResearchSpecialTime + "h", "drawable",
				getApplicationContext().getPackageName()));
		iVResearchMillsTime.setImageResource(getApplicationContext().getResources().getIdentifier(
				"timer" + UserResearchSpecialTime + "h", "drawable",
				getApplicationContext().getPackageName()));
		iVResearchGuardTime.setImageResource(getApplicationContext().getResources().getIdentifier(
				"timer" + UserResearchSpecialTime + "h", "drawable",
				getApplicationContext().getPackageName()));
		iVResearchSpiesTime.setImageResource(getApplicationContext().getResources().getIdentifier(
				"timer" + UserResearchSpecialTime + "h", "drawable",
				getApplicationContext().getPackageName()));
		iVResearchCavalryTime.setImageResource(getApplicationContext().getResources().getIdentifier(
				"timer" + UserResearchSpecialTime + "h", "drawable",
				getApplicationContext().getPackageName()));
		iVResearchSldrsDstrTime.setImageResource(getApplicationContext().getResources().getIdentifier(
				"timer" + UserResearchSpecialTime + "h", "drawable",
				getApplicationContext().getPackageName()));
		iVResearchGuerillaTime.setImageResource(getApplicationContext().getResources().getIdentifier(
				"timer" + UserResearchSpecialTime + "h", "drawable",
				getApplicationContext().getPackageName()));
		iVResearchAgencyTime.setImageResource(getApplicationContext().getResources().getIdentifier(
				"timer" + UserResearchSpecialTime + "h", "drawable",
				getApplicationContext().getPackageName()));
		// Diplomacy starts from its own base, RESEARCH_TIME_DIPLMCY_H, and subtracts the same
		// per-university bonus, so its duration can differ from the shared one.
		iVResearchDplmcyTime.setImageResource(getApplicationContext().getResources().getIdentifier(
				"timer" + (ActivityMain.RESEARCH_TIME_DIPLMCY_H - (ActivityMain.RESEARCH_UNI_BONUS_TIME_H * UserUniCountInt)) + "h", "drawable",
				getApplicationContext().getPackageName()));
		iVResearchAgrarTime.setImageResource(getApplicationContext().getResources().getIdentifier(
				"timer" + UserResearchSpecialTime + "h", "drawable",
				getApplicationContext().getPackageName()));
		iVResearchEquaductTime.setImageResource(getApplicationContext().getResources().getIdentifier(
				"timer" + UserResearchSpecialTime + "h", "drawable",
				getApplicationContext().getPackageName()));
		iVResearchMiningTime.setImageResource(getApplicationContext().getResources().getIdentifier(
				"timer" + UserResearchSpecialTime + "h", "drawable",
				getApplicationContext().getPackageName()));
		
		// Research in progress
		if (!UserResearchWhat.equals("-")) {
			// While a research runs, every start label and button is hidden first. The branch
			// matching UserResearchWhat then shows its own time image and label again, so one row
			// shows a countdown and none can be started. A key that matches no branch leaves every
			// start control hidden.
			if (ActivityMain.DebugMode) Log.v("KaiserTag", "RefreshScreen (ResearchInProgress) - Research: " + UserResearchWhat);

			tVResearchOpenFacConst.setVisibility(View.INVISIBLE);
			iVResearchFacConstDo.setVisibility(View.INVISIBLE);
			tVResearchOpenFacMilit.setVisibility(View.INVISIBLE);
			iVResearchFacMilitDo.setVisibility(View.INVISIBLE);
			tVResearchOpenFacElse.setVisibility(View.INVISIBLE);
			iVResearchFacElseDo.setVisibility(View.INVISIBLE);
			tVResearchWallsStart.setVisibility(View.INVISIBLE);
			iVResearchWallsDo.setVisibility(View.INVISIBLE);
			tVResearchBuildingsStart.setVisibility(View.INVISIBLE);
			iVResearchBuildingsDo.setVisibility(View.INVISIBLE);
			tVResearchFortificationStart.setVisibility(View.INVISIBLE);
			iVResearchFortificationDo.setVisibility(View.INVISIBLE);
			tVResearchMillsStart.setVisibility(View.INVISIBLE);
			iVResearchMillsDo.setVisibility(View.INVISIBLE);
			tVResearchGuardStart.setVisibility(View.INVISIBLE);
			iVResearchGuardDo.setVisibility(View.INVISIBLE);
			tVResearchSpiesStart.setVisibility(View.INVISIBLE);
			iVResearchSpiesDo.setVisibility(View.INVISIBLE);
			tVResearchCavalryStart.setVisibility(View.INVISIBLE);
			iVResearchCavalryDo.setVisibility(View.INVISIBLE);
			tVResearchSldrsDstrStart.setVisibility(View.INVISIBLE);
			iVResearchSldrsDstrDo.setVisibility(View.INVISIBLE);
			tVResearchGuerillaStart.setVisibility(View.INVISIBLE);
			iVResearchGuerillaDo.setVisibility(View.INVISIBLE);
			tVResearchAgencyStart.setVisibility(View.INVISIBLE);
			iVResearchAgencyDo.setVisibility(View.INVISIBLE);
			tVResearchDplmcyStart.setVisibility(View.INVISIBLE);
			iVResearchDplmcyDo.setVisibility(View.INVISIBLE);
			tVResearchAgrarStart.setVisibility(View.INVISIBLE);
			iVResearchAgrarDo.setVisibility(View.INVISIBLE);
			tVResearchEquaductStart.setVisibility(View.INVISIBLE);
			iVResearchEquaductDo.setVisibility(View.INVISIBLE);
			tVResearchMiningStart.setVisibility(View.INVISIBLE);
			iVResearchMiningDo.setVisibility(View.INVISIBLE);

			// Faculty rows show the opening label with the countdown. For example, a time of 5
			// gives timer5h, 0 or -10 gives timer_less30min, and -30 gives timer_less1h.
			if (UserResearchWhat.equals("openFacConst")) {
				if (ActivityMain.DebugMode) Log.v("KaiserTag", "RefreshScreen (Research: openFacConst)");

				// Only the opening label and time image come back here; the faculty button stays
				// hidden from the block above, so a second opening cannot start.
				iVResearchFacConstTime.setVisibility(View.VISIBLE);
				tVResearchOpenFacConst.setText(getString(R.string.ResearchOpenFac));
				tVResearchOpenFacConst.setVisibility(View.VISIBLE);
				
				if (UserResearchTimeInt > 0) {
					iVResearchFacConstTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier(
									"timer" + String.valueOf(UserResearchTimeInt) + "h",
									"drawable",
									getApplicationContext().getPackageName()));
				} else if (UserResearchTimeInt < -29) {
					iVResearchFacConstTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less1h",
							"drawable", getApplicationContext().getPackageName()));
				} else {
					iVResearchFacConstTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less30min",
							"drawable", getApplicationContext().getPackageName()));
				}
			} else if (UserResearchWhat.equals("openFacMilit")) {
				if (ActivityMain.DebugMode) Log.v("KaiserTag", "RefreshScreen (Research: openFacConst)");

				iVResearchFacMilitTime.setVisibility(View.VISIBLE);
				tVResearchOpenFacMilit.setText(getString(R.string.ResearchOpenFac));
				tVResearchOpenFacMilit.setVisibility(View.VISIBLE);
				
				if (UserResearchTimeInt > 0) {
					iVResearchFacMilitTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier(
									"timer" + String.valueOf(UserResearchTimeInt) + "h",
									"drawable", getApplicationContext().getPackageName()));	
				} else if (UserResearchTimeInt < -29) {
					iVResearchFacMilitTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less1h",
							"drawable", getApplicationContext().getPackageName()));
				} else {
					iVResearchFacMilitTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less30min",
							"drawable", getApplicationContext().getPackageName()));
				}
				
			} else if (UserResearchWhat.equals("openFacElse")) {
				if (ActivityMain.DebugMode) Log.v("KaiserTag", "RefreshScreen (Research: openFacElse)");

				iVResearchFacElseTime.setVisibility(View.VISIBLE);
				tVResearchOpenFacElse.setText(getString(R.string.ResearchOpenFac));
				tVResearchOpenFacElse.setVisibility(View.VISIBLE);
				
				if (UserResearchTimeInt > 0) {
					iVResearchFacElseTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier(
									"timer" + String.valueOf(UserResearchTimeInt) + "h",
									"drawable",
									getApplicationContext().getPackageName()));
				} else if (UserResearchTimeInt < -29) {
					iVResearchFacElseTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less1h",
							"drawable", getApplicationContext().getPackageName()));
				} else {
					iVResearchFacElseTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less30min",
							"drawable", getApplicationContext().getPackageName()));
				}
			} else if (UserResearchWhat.equals("ResearchWalls")) {
				if (ActivityMain.DebugMode) Log.v("KaiserTag", "RefreshScreen (Research: ResearchWalls)");

				// Item rows switch their start label to the researching text while their countdown
				// shows.
				iVResearchWallsTime.setVisibility(View.VISIBLE);
				tVResearchWallsStart.setVisibility(View.VISIBLE);
				tVResearchWallsStart.setText(getString(R.string.ResearchResearching));

				if (UserResearchTimeInt > 0) {
					iVResearchWallsTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier(
									"timer" + String.valueOf(UserResearchTimeInt) + "h",
									"drawable",
									getApplicationContext().getPackageName()));
				} else if (UserResearchTimeInt < -29) {
					iVResearchWallsTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less1h",
							"drawable", getApplicationContext().getPackageName()));
				} else {
					iVResearchWallsTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less30min",
							"drawable", getApplicationContext().getPackageName()));
				}
			} else if (UserResearchWhat.equals("ResearchBuildings")) {
				if (ActivityMain.DebugMode) Log.v("KaiserTag", "RefreshScreen (Research: ResearchBuildings)");

				iVResearchBuildingsTime.setVisibility(View.VISIBLE);
				tVResearchBuildingsStart.setVisibility(View.VISIBLE);
				tVResearchBuildingsStart.setText(getString(R.string.ResearchResearching));
				
				if (UserResearchTimeInt > 0) {
					iVResearchBuildingsTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier(
									"timer" + String.valueOf(UserResearchTimeInt) + "h",
									"drawable",
									getApplicationContext().getPackageName()));	
				} else if (UserResearchTimeInt < -29) {
					iVResearchBuildingsTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less1h",
							"drawable", getApplicationContext().getPackageName()));
				} else {
					iVResearchBuildingsTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less30min",
							"drawable", getApplicationContext().getPackageName()));
				}
			} else if (UserResearchWhat.equals("ResearchFortification")) {
				if (ActivityMain.DebugMode) Log.v("KaiserTag", "RefreshScreen (Research: ResearchFortification)");

				iVResearchFortificationTime.setVisibility(View.VISIBLE);
				tVResearchFortificationStart.setVisibility(View.VISIBLE);
				tVResearchFortificationStart.setText(getString(R.string.ResearchResearching));
				
				if (UserResearchTimeInt > 0) {
					iVResearchFortificationTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier(
									"timer" + String.valueOf(UserResearchTimeInt) + "h",
									"drawable",
									getApplicationContext().getPackageName()));
				} else if (UserResearchTimeInt < -29) {
					iVResearchFortificationTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less1h",
							"drawable", getApplicationContext().getPackageName()));
				} else {
					iVResearchFortificationTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less30min",
							"drawable", getApplicationContext().getPackageName()));
				}
			} else if (UserResearchWhat.equals("ResearchMills")) {
				if (ActivityMain.DebugMode) Log.v("KaiserTag", "RefreshScreen (Research: ResearchMills)");

				iVResearchMillsTime.setVisibility(View.VISIBLE);
				tVResearchMillsStart.setVisibility(View.VISIBLE);
				tVResearchMillsStart.setText(getString(R.string.ResearchResearching));
				
				if (UserResearchTimeInt > 0) {
					iVResearchMillsTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier(
									"timer" + String.valueOf(UserResearchTimeInt) + "h",
									"drawable",
									getApplicationContext().getPackageName()));
				} else if (UserResearchTimeInt < -29) {
					iVResearchMillsTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less1h",
							"drawable", getApplicationContext().getPackageName()));
				} else {
					iVResearchMillsTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less30min",
							"drawable", getApplicationContext().getPackageName()));
				}
			} else if (UserResearchWhat.equals("ResearchGuard")) {
				if (ActivityMain.DebugMode) Log.v("KaiserTag", "RefreshScreen (Research: ResearchGuard)");

				iVResearchGuardTime.setVisibility(View.VISIBLE);
				tVResearchGuardStart.setVisibility(View.VISIBLE);
				tVResearchGuardStart.setText(getString(R.string.ResearchResearching));
				
				if (UserResearchTimeInt > 0) {
					iVResearchGuardTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier(
									"timer" + String.valueOf(UserResearchTimeInt) + "h",
									"drawable",
									getApplicationContext().getPackageName()));	
				} else if (UserResearchTimeInt < -29) {
					iVResearchGuardTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less1h",
							"drawable", getApplicationContext().getPackageName()));
				} else {
					iVResearchGuardTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less30min",
							"drawable", getApplicationContext().getPackageName()));
				}
			} else if (UserResearchWhat.equals("ResearchSpies")) {
				if (ActivityMain.DebugMode) Log.v("KaiserTag", "RefreshScreen (Research: ResearchSpies)");

				iVResearchSpiesTime.setVisibility(View.VISIBLE);
				tVResearchSpiesStart.setVisibility(View.VISIBLE);
				tVResearchSpiesStart.setText(getString(R.string.ResearchResearching));
				
				if (UserResearchTimeInt > 0) {
					iVResearchSpiesTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier(
									"timer" + String.valueOf(UserResearchTimeInt) + "h",
									"drawable",
									getApplicationContext().getPackageName()));
				} else if (UserResearchTimeInt < -29) {
					iVResearchSpiesTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less1h",
							"drawable", getApplicationContext().getPackageName()));
				} else {
					iVResearchSpiesTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less30min",
							"drawable", getApplicationContext().getPackageName()));
				}
			} else if (UserResearchWhat.equals("ResearchCavalry")) {
				if (ActivityMain.DebugMode) Log.v("KaiserTag", "RefreshScreen (Research: ResearchCavalry)");

				iVResearchCavalryTime.setVisibility(View.VISIBLE);
				tVResearchCavalryStart.setVisibility(View.VISIBLE);
				tVResearchCavalryStart.setText(getString(R.string.ResearchResearching));
				
				if (UserResearchTimeInt > 0) {
					iVResearchCavalryTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier(
									"timer" + String.valueOf(UserResearchTimeInt) + "h",
									"drawable",
									getApplicationContext().getPackageName()));		
				} else if (UserResearchTimeInt < -29) {
					iVResearchCavalryTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less1h",
							"drawable", getApplicationContext().getPackageName()));
				} else {
					iVResearchCavalryTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less30min",
							"drawable", getApplicationContext().getPackageName()));
				}
			} else if (UserResearchWhat.equals("ResearchSldrsDstr")) {
				if (ActivityMain.DebugMode) Log.v("KaiserTag", "RefreshScreen (Research: ResearchWalls)");

				iVResearchSldrsDstrTime.setVisibility(View.VISIBLE);
				tVResearchSldrsDstrStart.setVisibility(View.VISIBLE);
				tVResearchSldrsDstrStart.setText(getString(R.string.ResearchResearching));

				if (UserResearchTimeInt > 0) {
					iVResearchSldrsDstrTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier(
									"timer" + String.valueOf(UserResearchTimeInt) + "h",
									"drawable",
									getApplicationContext().getPackageName()));	
				} else if (UserResearchTimeInt < -29) {
					iVResearchSldrsDstrTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less1h",
							"drawable", getApplicationContext().getPackageName()));
				} else {
					iVResearchSldrsDstrTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less30min",
							"drawable", getApplicationContext().getPackageName()));
				}
			} else if (UserResearchWhat.equals("ResearchGuerilla")) {
				if (ActivityMain.DebugMode) Log.v("KaiserTag", "RefreshScreen (Research: ResearchGuerilla)");

				iVResearchGuerillaTime.setVisibility(View.VISIBLE);
				tVResearchGuerillaStart.setVisibility(View.VISIBLE);
				tVResearchGuerillaStart.setText(getString(R.string.ResearchResearching));
				
				if (UserResearchTimeInt > 0) {
					iVResearchGuerillaTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier(
									"timer" + String.valueOf(UserResearchTimeInt) + "h",
									"drawable",
									getApplicationContext().getPackageName()));
				} else if (UserResearchTimeInt < -29) {
					iVResearchGuerillaTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less1h",
							"drawable", getApplicationContext().getPackageName()));
				} else {
					iVResearchGuerillaTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less30min",
							"drawable", getApplicationContext().getPackageName()));
				}
			} else if (UserResearchWhat.equals("ResearchAgency")) {
				if (ActivityMain.DebugMode) Log.v("KaiserTag", "RefreshScreen (Research: ResearchAgency)");

				iVResearchAgencyTime.setVisibility(View.VISIBLE);
				tVResearchAgencyStart.setVisibility(View.VISIBLE);
				tVResearchAgencyStart.setText(getString(R.string.ResearchResearching));
				
				if (UserResearchTimeInt > 0) {
					iVResearchAgencyTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier(
									"timer" + String.valueOf(UserResearchTimeInt) + "h",
									"drawable",
									getApplicationContext().getPackageName()));	
				} else if (UserResearchTimeInt < -29) {
					iVResearchAgencyTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less1h",
							"drawable", getApplicationContext().getPackageName()));
				} else {
					iVResearchAgencyTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less30min",
							"drawable", getApplicationContext().getPackageName()));
				}
			} else if (UserResearchWhat.equals("ResearchDplmcy")) {
				if (ActivityMain.DebugMode) Log.v("KaiserTag", "RefreshScreen (Research: ResearchDplmcy)");

				iVResearchDplmcyTime.setVisibility(View.VISIBLE);
				tVResearchDplmcyStart.setVisibility(View.VISIBLE);
				tVResearchDplmcyStart.setText(getString(R.string.ResearchResearching));
				
				if (UserResearchTimeInt > 0) {
					iVResearchDplmcyTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier(
									"timer" + String.valueOf(UserResearchTimeInt) + "h",
									"drawable",
									getApplicationContext().getPackageName()));	
				} else if (UserResearchTimeInt < -29) {
					iVResearchDplmcyTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less1h",
							"drawable", getApplicationContext().getPackageName()));
				} else {
					iVResearchDplmcyTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less30min",
							"drawable", getApplicationContext().getPackageName()));
				}
			} else if (UserResearchWhat.equals("ResearchAgrar")) {
				if (ActivityMain.DebugMode) Log.v("KaiserTag", "RefreshScreen (Research: ResearchAgrar)");

				iVResearchAgrarTime.setVisibility(View.VISIBLE);
				tVResearchAgrarStart.setVisibility(View.VISIBLE);
				tVResearchAgrarStart.setText(getString(R.string.ResearchResearching));
				
				if (UserResearchTimeInt > 0) {
					iVResearchAgrarTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier(
									"timer" + String.valueOf(UserResearchTimeInt) + "h",
									"drawable",
									getApplicationContext().getPackageName()));
				} else if (UserResearchTimeInt < -29) {
					iVResearchAgrarTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less1h",
							"drawable", getApplicationContext().getPackageName()));
				} else {
					iVResearchAgrarTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less30min",
							"drawable", getApplicationContext().getPackageName()));
				}
			} else if (UserResearchWhat.equals("ResearchEquaduct")) {
				if (ActivityMain.DebugMode) Log.v("KaiserTag", "RefreshScreen (Research: ResearchEquaduct)");

				iVResearchEquaductTime.setVisibility(View.VISIBLE);
				tVResearchEquaductStart.setVisibility(View.VISIBLE);
				tVResearchEquaductStart.setText(getString(R.string.ResearchResearching));

				if (UserResearchTimeInt > 0) {
					iVResearchEquaductTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier(
									"timer" + String.valueOf(UserResearchTimeInt) + "h",
									"drawable",
									getApplicationContext().getPackageName()));	
				} else if (UserResearchTimeInt < -29) {
					iVResearchEquaductTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less1h",
							"drawable", getApplicationContext().getPackageName()));
				} else {
					iVResearchEquaductTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less30min",
							"drawable", getApplicationContext().getPackageName()));
				}
			} else if (UserResearchWhat.equals("ResearchMining")) {
				if (ActivityMain.DebugMode) Log.v("KaiserTag", "RefreshScreen (Research: ResearchMining)");
				
				iVResearchMiningTime.setVisibility(View.VISIBLE);
				tVResearchMiningStart.setVisibility(View.VISIBLE);
				tVResearchMiningStart.setText(getString(R.string.ResearchResearching));
				
				if (UserResearchTimeInt > 0) {
					iVResearchMiningTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier(
									"timer" + String.valueOf(UserResearchTimeInt) + "h",
									"drawable",
									getApplicationContext().getPackageName()));
				} else if (UserResearchTimeInt < -29) {
					iVResearchMiningTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less1h",
							"drawable", getApplicationContext().getPackageName()));
				} else {
					iVResearchMiningTime.setImageResource(getApplicationContext()
							.getResources().getIdentifier("timer_less30min",
							"drawable", getApplicationContext().getPackageName()));
				}
			}
		} else {
			// No research in progress
			if (ActivityMain.DebugMode) Log.v("KaiserTag", "RefreshScreen (NoResearchInProgress)");

			// When idle, all three faculty rows show their price, duration and button. The
			// construction and military prices use OpenFacPrice, so "25" selects gold_bars_25k,
			// and all three durations use OpenFacTime, so "12" selects timer12h.
			iVResearchFacConstPrice.setImageResource(getApplicationContext().getResources().getIdentifier(
					"gold_bars_" + OpenFacPrice + "k", "drawable", getApplicationContext().getPackageName()));
			iVResearchFacConstTime.setImageResource(getApplicationContext().getResources().getIdentifier(
					"timer" + OpenFacTime + "h", "drawable", getApplicationContext().getPackageName()));
			iVResearchFacConstPrice.setVisibility(View.VISIBLE);
			iVResearchFacConstTime.setVisibility(View.VISIBLE);
			tVResearchOpenFacConst.setVisibility(View.VISIBLE);
			iVResearchFacConstDo.setVisibility(View.VISIBLE);

			iVResearchFacMilitPrice.setImageResource(getApplicationContext().getResources().getIdentifier(
					"gold_bars_" + OpenFacPrice + "k", "drawable", getApplicationContext().getPackageName()));
			iVResearchFacMilitTime.setImageResource(getApplicationContext().getResources().getIdentifier(
					"timer" + OpenFacTime + "h", "drawable", getApplicationContext().getPackageName()));
			iVResearchFacMilitPrice.setVisibility(View.VISIBLE);
			iVResearchFacMilitTime.setVisibility(View.VISIBLE);
			tVResearchOpenFacMilit.setVisibility(View.VISIBLE);
			iVResearchFacMilitDo.setVisibility(View.VISIBLE);

			// The else faculty price is a fixed 50k image and does not follow OpenFacPrice.
			iVResearchFacElsePrice.setImageResource(R.drawable.gold_bars_50k);
			iVResearchFacElseTime.setImageResource(getApplicationContext().getResources().getIdentifier(
					"timer" + OpenFacTime + "h", "drawable", getApplicationContext().getPackageName()));
			iVResearchFacElsePrice.setVisibility(View.VISIBLE);
			iVResearchFacElseTime.setVisibility(View.VISIBLE);
			tVResearchOpenFacElse.setVisibility(View.VISIBLE);
			iVResearchFacElseDo.setVisibility(View.VISIBLE);
			
			// Construction
			iVResearchWallsPrice.setVisibility(View.VISIBLE);
			// Every item row gets its controls and start label back; the finished-item checks that
			// follow hide them again for items already completed.
			iVResearchWallsTime.setVisibility(View.VISIBLE);
			tVResearchWallsStart.setVisibility(View.VISIBLE);
			tVResearchWallsStart.setText(getString(R.string.ResearchStart));
			iVResearchWallsDo.setVisibility(View.VISIBLE);

			iVResearchBuildingsPrice.setVisibility(View.VISIBLE);
			iVResearchBuildingsTime.setVisibility(View.VISIBLE);
			tVResearchBuildingsStart.setVisibility(View.VISIBLE);
			tVResearchBuildingsStart.setText(getString(R.string.ResearchStart));
			iVResearchBuildingsDo.setVisibility(View.VISIBLE);
			
			iVResearchFortificationPrice.setVisibility(View.VISIBLE);
			iVResearchFortificationTime.setVisibility(View.VISIBLE);
			tVResearchFortificationStart.setVisibility(View.VISIBLE);
			tVResearchFortificationStart.setText(getString(R.string.ResearchStart));
			iVResearchFortificationDo.setVisibility(View.VISIBLE);
			
			iVResearchMillsPrice.setVisibility(View.VISIBLE);
			iVResearchMillsTime.setVisibility(View.VISIBLE);
			tVResearchMillsStart.setVisibility(View.VISIBLE);
			tVResearchMillsStart.setText(getString(R.string.ResearchStart));
			iVResearchMillsDo.setVisibility(View.VISIBLE);

			// Military
			iVResearchGuardPrice.setVisibility(View.VISIBLE);
			iVResearchGuardTime.setVisibility(View.VISIBLE);
			tVResearchGuardStart.setVisibility(View.VISIBLE);
			tVResearchGuardStart.setText(getString(R.string.ResearchStart));
			iVResearchGuardDo.setVisibility(View.VISIBLE);
			
			iVResearchSpiesPrice.setVisibility(View.VISIBLE);
			iVResearchSpiesTime.setVisibility(View.VISIBLE);
			tVResearchSpiesStart.setVisibility(View.VISIBLE);
			tVResearchSpiesStart.setText(getString(R.string.ResearchStart));
			iVResearchSpiesDo.setVisibility(View.VISIBLE);
			
			iVResearchCavalryPrice.setVisibility(View.VISIBLE);
			iVResearchCavalryTime.setVisibility(View.VISIBLE);
			tVResearchCavalryStart.setVisibility(View.VISIBLE);
			tVResearchCavalryStart.setText(getString(R.string.ResearchStart));
			iVResearchCavalryDo.setVisibility(View.VISIBLE);
			
			iVResearchSldrsDstrPrice.setVisibility(View.VISIBLE);
			iVResearchSldrsDstrTime.setVisibility(View.VISIBLE);
			tVResearchSldrsDstrStart.setVisibility(View.VISIBLE);
			tVResearchSldrsDstrStart.setText(getString(R.string.ResearchStart));
			iVResearchSldrsDstrDo.setVisibility(View.VISIBLE);
			
			iVResearchGuerillaPrice.setVisibility(View.VISIBLE);
			iVResearchGuerillaTime.setVisibility(View.VISIBLE);
			tVResearchGuerillaStart.setVisibility(View.VISIBLE);
			tVResearchGuerillaStart.setText(getString(R.string.ResearchStart));
			iVResearchGuerillaDo.setVisibility(View.VISIBLE);
			
			iVResearchAgencyPrice.setVisibility(View.VISIBLE);
			iVResearchAgencyTime.setVisibility(View.VISIBLE);
			tVResearchAgencyStart.setVisibility(View.VISIBLE);
			tVResearchAgencyStart.setText(getString(R.string.ResearchStart));
			iVResearchAgencyDo.setVisibility(View.VISIBLE);
			
			iVResearchDplmcyPrice.setVisibility(View.VISIBLE);
			iVResearchDplmcyTime.setVisibility(View.VISIBLE);
			tVResearchDplmcyStart.setVisibility(View.VISIBLE);
			tVResearchDplmcyStart.setText(getString(R.string.ResearchStart));
			iVResearchDplmcyDo.setVisibility(View.VISIBLE);
			
			// Else
			iVResearchAgrarPrice.setVisibility(View.VISIBLE);
			iVResearchAgrarTime.setVisibility(View.VISIBLE);
			tVResearchAgrarStart.setVisibility(View.VISIBLE);
			tVResearchAgrarStart.setText(getString(R.string.ResearchStart));
			iVResearchAgrarDo.setVisibility(View.VISIBLE);
			
			iVResearchEquaductPrice.setVisibility(View.VISIBLE);
			iVResearchEquaductTime.setVisibility(View.VISIBLE);
			tVResearchEquaductStart.setVisibility(View.VISIBLE);
			tVResearchEquaductStart.setText(getString(R.string.ResearchStart));
			iVResearchEquaductDo.setVisibility(View.VISIBLE);
			
			iVResearchMiningPrice.setVisibility(View.VISIBLE);
			iVResearchMiningTime.setVisibility(View.VISIBLE);
			tVResearchMiningStart.setVisibility(View.VISIBLE);
			tVResearchMiningStart.setText(getString(R.string.ResearchStart));
			iVResearchMiningDo.setVisibility(View.VISIBLE);
		}

		// ###################################################
		// # Build Info Layout (GREEN INFO TEXT)

		// # Construction
		if (UserFacConstWallsLevel == 1) {
			// Info text per level. Level 0 keeps the layout's text and each higher level sets a
			// later text; nothing here sets it back on later refreshes.
			tVResearchWallsInfo.setText(getString(R.string.ResearchWalls2));
		}

		if (UserFacConstWallsLevel == 2) {
			tVResearchWallsInfo.setText(getString(R.string.ResearchWalls3));
		}

		if (UserFacConstWallsLevel == 3) {
			// Walls at level 3 are finished. The controls are hidden, the gold label shows the
			// all-done text in a typeface loaded from the assets on each such refresh, and the
			// gold bars become a hook. This runs after the idle pass, so it wins over the
			// visibility set there.
			if (ActivityMain.DebugMode) Log.v("KaiserTag", "WALL LEVEL 3?");

			Typeface AllDoneFont = Typeface.createFromAsset(getAssets(),
					"fonts/ballantines-demibold.ttf");
			iVResearchWallsPrice.setVisibility(View.INVISIBLE);
			iVResearchWallsTime.setVisibility(View.INVISIBLE);
			tVResearchWallsStart.setVisibility(View.INVISIBLE);
			iVResearchWallsDo.setVisibility(View.INVISIBLE);

			tVResearchWallsGoldValue.setText(getString(R.string.ResearchAllDone));
			tVResearchWallsGoldValue.setTypeface(AllDoneFont);

			iVWallsGoldBars.setImageResource(getApplicationContext().getResources()
					.getIdentifier("hook", "drawable", getApplicationContext().getPackageName()));
		}

		if (UserFacConstBuildLevel == 3) {
			// Buildings have no per-level info text; only reaching level 3 changes the row.
			if (ActivityMain.DebugMode) Log.v("KaiserTag", "ERW. GEB\u00c4UDE LEVEL 3?");

			Typeface AllDoneFont = Typeface.createFromAsset(getAssets(),
					"fonts/ballantines-demibold.ttf");
			iVResearchBuildingsPrice.setVisibility(View.INVISIBLE);
			iVResearchBuildingsTime.setVisibility(View.INVISIBLE);
			tVResearchBuildingsStart.setVisibility(View.INVISIBLE);
			iVResearchBuildingsDo.setVisibility(View.INVISIBLE);

			tVResearchBuildingsGoldValue.setText(getString(R.string.ResearchAllDone));
			tVResearchBuildingsGoldValue.setTypeface(AllDoneFont);

			iVBuildingsGoldBars.setImageResource(getApplicationContext().getResources()
					.getIdentifier("hook", "drawable", getApplicationContext().getPackageName()));
		}
		
		// ALL Fortify Done?
		if (UserFacConstFortLevel == 8) {
			// Fortification finishes at level 8, the same maximum its counter shows.
			if (ActivityMain.DebugMode) Log.v("KaiserTag", "BEFESTIGUNG LEVEL 8?");

			Typeface AllDoneFont = Typeface.createFromAsset(getAssets(),
					"fonts/ballantines-demibold.ttf");
			iVResearchFortificationPrice.setVisibility(View.INVISIBLE);
			iVResearchFortificationTime.setVisibility(View.INVISIBLE);
			tVResearchFortificationStart.setVisibility(View.INVISIBLE);
			iVResearchFortificationDo.setVisibility(View.INVISIBLE);

			tVResearchFortificationGoldValue.setText(getString(R.string.ResearchAllDone));
			tVResearchFortificationGoldValue.setTypeface(AllDoneFont);

			iVFortificationGoldBars.setImageResource(getApplicationContext().getResources()
					.getIdentifier("hook", "drawable", getApplicationContext().getPackageName()));
		}

		// Mills Info
		if (UserFacConstMillsLevel == 1) {
			tVResearchMillsInfo.setText(getString(R.string.ResearchMills2));
		}

		if (UserFacConstMillsLevel == 2) {
			tVResearchMillsInfo.setText(getString(R.string.ResearchMills3));
		}

		if (UserFacConstMillsLevel == 3) {
			// Mills show the done state in typeNormal instead of the asset typeface the other
			// finished construction rows use.
			if (ActivityMain.DebugMode) Log.v("KaiserTag", "M\ufffdhlen LEVEL 3?");

			iVResearchMillsPrice.setVisibility(View.INVISIBLE);
			iVResearchMillsTime.setVisibility(View.INVISIBLE);
			tVResearchMillsStart.setVisibility(View.INVISIBLE);
			iVResearchMillsDo.setVisibility(View.INVISIBLE);

			tVResearchMillsGoldValue.setText(getString(R.string.ResearchAllDone));
			tVResearchMillsGoldValue.setTypeface(ActivityMain.typeNormal);

			iVMillsGoldBars.setImageResource(getApplicationContext().getResources()
					.getIdentifier("hook", "drawable", getApplicationContext().getPackageName()));
			
		}
		
		// ###################################################
		// # MILITARY
		
		// Spies - Research Done?
		if (UserFacMilitSpiesEnabled) {
			// Single-step items use the flag alone. Once it is set, the row shows the plain done
			// text instead of the all-done text that tiered items use.
			if (ActivityMain.DebugMode) Log.v("KaiserTag", "Spione schon erforscht?");

			iVResearchSpiesPrice.setVisibility(View.INVISIBLE);
			iVResearchSpiesTime.setVisibility(View.INVISIBLE);
			tVResearchSpiesStart.setVisibility(View.INVISIBLE);
			iVResearchSpiesDo.setVisibility(View.INVISIBLE);

			tVResearchSpiesGoldValue.setText(getString(R.string.ResearchDone));
			tVResearchSpiesGoldValue.setTypeface(ActivityMain.typeNormal);

			iVSpiesGoldBars.setImageResource(getApplicationContext().getResources()
					.getIdentifier("hook", "drawable", getApplicationContext().getPackageName()));
		}
		
		// Guard - Research Done?
		if (UserFacMilitGuardEnabled) {
			if (ActivityMain.DebugMode) Log.v("KaiserTag", "Garde schon erforscht?");

			iVResearchGuardPrice.setVisibility(View.INVISIBLE);
			iVResearchGuardTime.setVisibility(View.INVISIBLE);
			tVResearchGuardStart.setVisibility(View.INVISIBLE);
			iVResearchGuardDo.setVisibility(View.INVISIBLE);

			tVResearchGuardGoldValue.setText(getString(R.string.ResearchDone));
			tVResearchGuardGoldValue.setTypeface(ActivityMain.typeNormal);

			iVGuardGoldBars.setImageResource(getApplicationContext().getResources()
					.getIdentifier("hook", "drawable", getApplicationContext().getPackageName()));
		}
		
		// Cavalry - Research Done?
		if (UserFacMilitCavalryEnabled) {
			// Cavalry, guerilla, agency and diplomacy show their done text in the asset typeface,
			// while spies and guard use typeNormal.
			if (ActivityMain.DebugMode) Log.v("KaiserTag", "Kavallerie schon erforscht?");

			Typeface AllDoneFont = Typeface.createFromAsset(getAssets(),
					"fonts/ballantines-demibold.ttf");
			iVResearchCavalryPrice.setVisibility(View.INVISIBLE);
			iVResearchCavalryTime.setVisibility(View.INVISIBLE);
			tVResearchCavalryStart.setVisibility(View.INVISIBLE);
			iVResearchCavalryDo.setVisibility(View.INVISIBLE);

			tVResearchCavalryGoldValue.setText(getString(R.string.ResearchDone));
			tVResearchCavalryGoldValue.setTypeface(AllDoneFont);

			iVCavalryGoldBars.setImageResource(getApplicationContext().getResources()
					.getIdentifier("hook", "drawable", getApplicationContext().getPackageName()));
		}

		// Enhanced Upgrade Sondiers ;)
		if (UserFacMilitSldrsDstrLevel == 1) {
			// SldrsDstr info text follows its level like the construction items, and level 3 hides
			// the row's controls.
			tVResearchSldrsDstrInfo.setText(getString(R.string.ResearchSldrsDstrInfo2));
		}

		if (UserFacMilitSldrsDstrLevel == 2) {
			tVResearchSldrsDstrInfo.setText(getString(R.string.ResearchSldrsDstrInfo3));
		}

		if (UserFacMilitSldrsDstrLevel == 3) {
			if (ActivityMain.DebugMode) Log.v("KaiserTag", "SOLDIERS DESTRUCTION LEVEL 3?");

			Typeface AllDoneFont = Typeface.createFromAsset(getAssets(),
					"fonts/ballantines-demibold.ttf");
			iVResearchSldrsDstrPrice.setVisibility(View.INVISIBLE);
			iVResearchSldrsDstrTime.setVisibility(View.INVISIBLE);
			tVResearchSldrsDstrStart.setVisibility(View.INVISIBLE);
			iVResearchSldrsDstrDo.setVisibility(View.INVISIBLE);

			tVResearchSldrsDstrGoldValue.setText(getString(R.string.ResearchAllDone));
			tVResearchSldrsDstrGoldValue.setTypeface(AllDoneFont);

			iVSldrsDstrGoldBars.setImageResource(getApplicationContext().getResources()
					.getIdentifier("hook", "drawable", getApplicationContext().getPackageName()));
		}
		
		// Guerilla - Research Done?
		if (UserFacMilitGuerillaEnabled) {
			if (ActivityMain.DebugMode) Log.v("KaiserTag", "Guerilla schon erforscht?");

			Typeface AllDoneFont = Typeface.createFromAsset(getAssets(),
					"fonts/ballantines-demibold.ttf");
			iVResearchGuerillaPrice.setVisibility(View.INVISIBLE);
			iVResearchGuerillaTime.setVisibility(View.INVISIBLE);
			tVResearchGuerillaStart.setVisibility(View.INVISIBLE);
			iVResearchGuerillaDo.setVisibility(View.INVISIBLE);

			tVResearchGuerillaGoldValue.setText(getString(R.string.ResearchDone));
			tVResearchGuerillaGoldValue.setTypeface(AllDoneFont);

			iVGuerillaGoldBars.setImageResource(getApplicationContext().getResources()
					.getIdentifier("hook", "drawable", getApplicationContext().getPackageName()));
		}
		
		// Agency - Research Done?
		if (UserFacMilitAgencyEnabled) {
			if (ActivityMain.DebugMode) Log.v("KaiserTag", "Agency schon erforscht?");

			Typeface AllDoneFont = Typeface.createFromAsset(getAssets(),
					"fonts/ballantines-demibold.ttf");
			iVResearchAgencyPrice.setVisibility(View.INVISIBLE);
			iVResearchAgencyTime.setVisibility(View.INVISIBLE);
			tVResearchAgencyStart.setVisibility(View.INVISIBLE);
			iVResearchAgencyDo.setVisibility(View.INVISIBLE);

			tVResearchAgencyGoldValue.setText(getString(R.string.ResearchDone));
			tVResearchAgencyGoldValue.setTypeface(AllDoneFont);

			iVAgencyGoldBars.setImageResource(getApplicationContext().getResources()
					.getIdentifier("hook", "drawable", getApplicationContext().getPackageName()));
		}
		
		// Dplmcy - Research Done?
		if (UserFacMilitDplmcyEnabled) {
			if (ActivityMain.DebugMode) Log.v("KaiserTag", "Diplomatie schon erforscht?");

			Typeface AllDoneFont = Typeface.createFromAsset(getAssets(),
					"fonts/ballantines-demibold.ttf");
			iVResearchDplmcyPrice.setVisibility(View.INVISIBLE);
			iVResearchDplmcyTime.setVisibility(View.INVISIBLE);
			tVResearchDplmcyStart.setVisibility(View.INVISIBLE);
			iVResearchDplmcyDo.setVisibility(View.INVISIBLE);

			tVResearchDplmcyGoldValue.setText(getString(R.string.ResearchDone));
			tVResearchDplmcyGoldValue.setTypeface(AllDoneFont);

			iVDplmcyGoldBars.setImageResource(getApplicationContext().getResources()
					.getIdentifier("hook", "drawable", getApplicationContext().getPackageName()));
		}
		
		// ###################################################
		// # Else
		// ###################################################
		
		// Agrar Info
		if (UserFacElseAgrarLevel == 1) {
			tVResearchAgrarInfo.setText(getString(R.string.ResearchAgrar2));
		}

		if (UserFacElseAgrarLevel == 2) {
			tVResearchAgrarInfo.setText(getString(R.string.ResearchAgrar3));
		}

		if (UserFacElseAgrarLevel == 3) {
			tVResearchAgrarInfo.setText(getString(R.string.ResearchAgrar4));
		}

		if (UserFacElseAgrarLevel == 4) {
			if (ActivityMain.DebugMode) Log.v("KaiserTag", "Agrar LEVEL  4?");
			// Agrar finishes at 4 and, unlike walls, also replaces its info text with a done text.
			tVResearchAgrarInfo.setText(getString(R.string.ResearchAgrarDone));

			Typeface AllDoneFont = Typeface.createFromAsset(getAssets(),
					"fonts/ballantines-demibold.ttf");
			iVResearchAgrarPrice.setVisibility(View.INVISIBLE);
			iVResearchAgrarTime.setVisibility(View.INVISIBLE);
			tVResearchAgrarStart.setVisibility(View.INVISIBLE);
			iVResearchAgrarDo.setVisibility(View.INVISIBLE);

			tVResearchAgrarGoldValue.setText(getString(R.string.ResearchAllDone));
			tVResearchAgrarGoldValue.setTypeface(AllDoneFont);

			iVAgrarGoldBars.setImageResource(getApplicationContext().getResources()
					.getIdentifier("hook", "drawable", getApplicationContext().getPackageName()));
		}
		
		// Equaduct Info
		if (UserFacElseEquaductLevel == 1) {
			tVResearchEquaductInfo.setText(getString(R.string.ResearchEquaduct2));
		}

		if (UserFacElseEquaductLevel == 2) {
			tVResearchEquaductInfo.setText(getString(R.string.ResearchEquaduct3));
		}

		if (UserFacElseEquaductLevel == 3) {
			if (ActivityMain.DebugMode) Log.v("KaiserTag", "Equaduct LEVEL  3?");
			// Equaduct also sets a done info text at its maximum of 3.
			tVResearchEquaductInfo.setText(getString(R.string.ResearchEquaductDone));

			Typeface AllDoneFont = Typeface.createFromAsset(getAssets(),
					"fonts/ballantines-demibold.ttf");
			iVResearchEquaductPrice.setVisibility(View.INVISIBLE);
			iVResearchEquaductTime.setVisibility(View.INVISIBLE);
			tVResearchEquaductStart.setVisibility(View.INVISIBLE);
			iVResearchEquaductDo.setVisibility(View.INVISIBLE);

			tVResearchEquaductGoldValue.setText(getString(R.string.ResearchAllDone));
			tVResearchEquaductGoldValue.setTypeface(AllDoneFont);

			iVEquaductGoldBars.setImageResource(getApplicationContext().getResources()
					.getIdentifier("hook", "drawable", getApplicationContext().getPackageName()));
		}
		
		// Mining Info
		if (UserFacElseMiningLevel == 1) {
			tVResearchMiningInfo.setText(getString(R.string.ResearchMining2));
		}

		if (UserFacElseMiningLevel == 2) {
			tVResearchMiningInfo.setText(getString(R.string.ResearchMining3));
		}

		if (UserFacElseMiningLevel == 3) {
			// Mining sets no info text at level 3; it only hides the controls and shows the done
			// label and hook.
			if (ActivityMain.DebugMode) Log.v("KaiserTag", "Mining LEVEL 3?");

			Typeface AllDoneFont = Typeface.createFromAsset(getAssets(),
					"fonts/ballantines-demibold.ttf");
			iVResearchMiningPrice.setVisibility(View.INVISIBLE);
			iVResearchMiningTime.setVisibility(View.INVISIBLE);
			tVResearchMiningStart.setVisibility(View.INVISIBLE);
			iVResearchMiningDo.setVisibility(View.INVISIBLE);

			tVResearchMiningGoldValue.setText(getString(R.string.ResearchAllDone));
			tVResearchMiningGoldValue.setTypeface(AllDoneFont);

			iVMiningGoldBars.setImageResource(getApplicationContext().getResources()
					.getIdentifier("hook", "drawable", getApplicationContext().getPackageName()));
		}
		
		// # ###################################################
		// # Tab layout
		if(activeTab.equals("construction")) {
			// The tab filter runs last so it overrides the category pass. Each tab removes the
			// faculty row and item rows of the other two categories and leaves its own rows as set
			// above.
			LinLayFacMilit.setVisibility(View.GONE);
			LinLayMilitGuard.setVisibility(View.GONE);
			LinLayMilitSpies.setVisibility(View.GONE);
			LinLayMilitCavalry.setVisibility(View.GONE);
			LinLayMilitSldrsDstr.setVisibility(View.GONE);
			LinLayMilitGuerilla.setVisibility(View.GONE);
			LinLayMilitAgency.setVisibility(View.GONE);
			LinLayMilitDplmcy.setVisibility(View.GONE);

			LinLayFacElse.setVisibility(View.GONE);
			LinLayElseAgrar.setVisibility(View.GONE);
			LinLayElseEquaduct.setVisibility(View.GONE);
			LinLayElseMining.setVisibility(View.GONE);
		} else if(activeTab.equals("military")) {
			LinLayFacConst.setVisibility(View.GONE);
			LinLayConstWalls.setVisibility(View.GONE);
			LinLayConstMills.setVisibility(View.GONE);
			LinLayConstBuildings.setVisibility(View.GONE);
			LinLayConstFortification.setVisibility(View.GONE);

			LinLayFacElse.setVisibility(View.GONE);
			LinLayElseAgrar.setVisibility(View.GONE);
			LinLayElseEquaduct.setVisibility(View.GONE);
			LinLayElseMining.setVisibility(View.GONE);
		} else if(activeTab.equals("else")) {
			LinLayFacMilit.setVisibility(View.GONE);
			LinLayMilitGuard.setVisibility(View.GONE);
			LinLayMilitSpies.setVisibility(View.GONE);
			LinLayMilitCavalry.setVisibility(View.GONE);
			LinLayMilitSldrsDstr.setVisibility(View.GONE);
			LinLayMilitGuerilla.setVisibility(View.GONE);
			LinLayMilitAgency.setVisibility(View.GONE);
			LinLayMilitDplmcy.setVisibility(View.GONE);

			LinLayFacConst.setVisibility(View.GONE);
			LinLayConstWalls.setVisibility(View.GONE);
			LinLayConstMills.setVisibility(View.GONE);
			LinLayConstBuildings.setVisibility(View.GONE);
			LinLayConstFortification.setVisibility(View.GONE);
		}
		

		// Logs the final visibility of the fortification price view; unlike the other logs in this
		// method, these three are not gated by DebugMode.
		if (iVResearchFortificationPrice.getVisibility() == View.VISIBLE) {
			Log.v("KaiserTag", "Visible");
		}
		
		if (iVResearchFortificationPrice.getVisibility() == View.INVISIBLE) {
			Log.v("KaiserTag", "InVisible");
		}

		if (iVResearchFortificationPrice.getVisibility() == View.GONE) {
			Log.v("KaiserTag", "Gone");
		}
	} // end function Refreshscreen

	// -----------------------------------------------------------------------------------------
	// # StartResearchReturn from Site ...
	private void StartResearchReturn(String jsonData) {
		// Errorhandling 
		// Check if Site ...
		// - has a bot verification or user check error
		// - have a version Error
		if (!CheckForErrors(jsonData, ResearchTask)) {
			// Error... nor continoue parsing
			return;
		}

		// Handles the reply to a start request once CheckForErrors has passed ResearchTask. The
		// body either shows a ResearchError dialog or, for returnStartResearch, stores the new
		// gold, time and running key. Any exception, including one for a missing key, is logged
		// and skips the redraw.
		try {
			JSONObject jsonObj = new JSONObject(jsonData);

			// Check for Error (example.. if you have wrong number or not enough gold)
			if (jsonObj.has("ResearchError")) {
				// Known error codes map to localised messages; a code outside this set leaves
				// ErrorMsg empty, so the dialog opens with no text.
				String Error = jsonObj.getString("ResearchError");
				String ErrorMsg = "";

				if (Error.equals("NoUniversity")) {
					ErrorMsg = getString(R.string.ResearchNoUniError);
				}
				if (Error.equals("NotEnoughMoney")) {
					ErrorMsg = getString(R.string.NotEnoughMoney);
				}
				if (Error.equals("ResearchInProgress")) {
					ErrorMsg = getString(R.string.ResearchInProgressError);
				}
				if (Error.equals("UnknownResearch")) {
					ErrorMsg = getString(R.string.ResearchUnknownError);
				}
				if (Error.equals("FacultyFail")) {
					ErrorMsg = getString(R.string.ResearchFacultyFailError);
				}
				if (Error.equals("MaxResearchError")) {
					ErrorMsg = getString(R.string.ResearchMaxResearchError);
				}
				
				if (ActivityMain.DebugMode) Log.v("ERROR", "Starting Error Dialog: " + ErrorMsg);

				// The OK button only dismisses the dialog; an error reply changes no state.
				new AlertDialog.Builder(ActivityResearch.this)
						.setMessage(ErrorMsg).setCancelable(true)
						.setPositiveButton(getString(R.string.DialogOkBtn),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).show();

			} else if (jsonObj.has("RequestResult")) {
				// Only "returnStartResearch" updates state; any other RequestResult value goes
				// straight to the redraw with the fields unchanged.
				String Func = jsonObj.getString("RequestResult");
				
				// Switch...
				if (Func.equals("returnStartResearch")) {
					// gold, ResearchTime and Res must all be present. getString throws for a
					// missing key, which skips the prefs write and the redraw but keeps the fields
					// already assigned.
					UserGold = jsonObj.getString("gold");
					UserResearchTime = jsonObj.getString("ResearchTime");
					UserResearchWhat = jsonObj.getString("Res");

					SharedPreferences.Editor editor = appPrefs.edit();
					editor.putString("AppPrefsGold", UserGold);
					editor.putString("AppPrefsResearchTime", UserResearchTime);
					editor.putString("AppPrefsResearchWhat", UserResearchWhat);
					// commit writes synchronously, so the values are stored before the redraw, and
					// a later onCreate reads these same keys.
					editor.commit();
		
					if (ActivityMain.DebugMode) Log.v("KaiserTag", "BuildUniReturn - UserUniBuildTime: " + UserResearchTime);
				}

			}
			// This redraw also runs after an error reply, so the button and price that onClick hid
			// come back from the unchanged state.
			refreshScreen();

		} catch (Exception je) {
			if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..." + je.getMessage());
		}

	} // end StartResearchReturn

	// -----------------------------------------------------------------------------------------
	// # Receive Update from Site ...
	private void receiveUpdate(String jsonData) {
		// Errorhandling 
		// Check if Site ...
		// - has a bot verification or user check error
		// - have a version Error
		if (!CheckForErrors(jsonData, PollTask)) {
			// Error... nor continoue parsing
			return;
		}

		// Applies a poll reply. After CheckForErrors passes, an "updResearch" result replaces the
		// account fields, saves them under the keys onCreate reads, and redraws. Replies with
		// another RequestResult, or without one, change nothing.
		try {
			JSONObject jsonObj = new JSONObject(jsonData);

			if (jsonObj.has("RequestResult")) {
				String Func = jsonObj.getString("RequestResult");

				if (Func.equals("updResearch")) {
					// Global
					UserGold = jsonObj.getString("gold");
					// ResearchTime may be absent; the value "0" then makes a running row show
					// timer_less30min.
					if (jsonObj.has("ResearchTime")) {
						UserResearchTime = jsonObj.getString("ResearchTime");
					} else {
						UserResearchTime = "0";
					}
					UserResearchWhat = jsonObj.getString("Res");
					UserUniCount = jsonObj.getString("UniCount");
					// Faculty price and time are kept only in fields, not in prefs, so a new
					// instance starts from the onCreate defaults until its first reply.
					OpenFacPrice = jsonObj.getString("oFP");
					OpenFacTime = jsonObj.getString("oFT");

					// Saves only send the bool exists
					UserFacConstEnabled = jsonObj.has("FCE") ? true : false;
					// Flags are sent only when true, so presence alone sets them and a missing key
					// means false. Levels are read with getInt and default to 0 when absent; a
					// level key whose value getInt cannot convert throws, which skips saving and
					// redrawing.
					UserFacConstWallsLevel = jsonObj.has("FCLWa") ? jsonObj.getInt("FCLWa") : 0;
					UserFacConstMillsLevel = jsonObj.has("FCLMi") ? jsonObj.getInt("FCLMi") : 0;
					UserFacConstBuildLevel = jsonObj.has("FCLBu") ? jsonObj.getInt("FCLBu") : 0;
					UserFacConstFortLevel = jsonObj.has("FCLFo") ? jsonObj.getInt("FCLFo") : 0;
					
					UserFacMilitEnabled = jsonObj.has("FME") ? true : false;
					UserFacMilitSldrsDstrLevel = jsonObj.has("FMLSd") ? jsonObj.getInt("FMLSd") : 0;

					UserFacElseEnabled = jsonObj.has("FEE") ? true : false;
					UserFacElseAgrarLevel = jsonObj.has("FELGr") ? jsonObj.getInt("FELGr") : 0;
					UserFacElseEquaductLevel = jsonObj.has("FELEd") ? jsonObj.getInt("FELEd") : 0;
					UserFacElseMiningLevel = jsonObj.has("FELMi") ? jsonObj.getInt("FELMi") : 0;
					
					// Single-step military items follow the same presence rule.
					UserFacMilitGuardEnabled = jsonObj.has("FMG") ? true : false;
					UserFacMilitSpiesEnabled = jsonObj.has("FMS") ? true : false;
					UserFacMilitCavalryEnabled = jsonObj.has("FMC") ? true : false;
					UserFacMilitDplmcyEnabled = jsonObj.has("FMD") ? true : false;
					UserFacMilitGuerillaEnabled = jsonObj.has("FMGue") ? true : false;
					UserFacMilitAgencyEnabled = jsonObj.has("FMAgc") ? true : false;

					// Every value just parsed is written back, so an item missing from the reply
					// is saved as 0 or false instead of keeping its earlier value.
					SharedPreferences.Editor editor = appPrefs.edit();
					editor.putString("AppPrefsGold", UserGold);
					editor.putString("AppPrefsResearchTime", UserResearchTime);
					editor.putString("AppPrefsResearchWhat", UserResearchWhat);
					editor.putString("AppPrefsUniCount", UserUniCount);
					editor.putInt("AppPrefsWallsLevel", UserFacConstWallsLevel);
					editor.putInt("AppPrefsBuildLevel", UserFacConstBuildLevel);
					editor.putInt("AppPrefsFortLevel", UserFacConstFortLevel);
					editor.putInt("AppPrefsMillsLevel", UserFacConstMillsLevel);
					editor.putBoolean("AppPrefsFacConstEnabled", UserFacConstEnabled);
					editor.putBoolean("AppPrefsFacMilitEnabled", UserFacMilitEnabled);
					editor.putBoolean("AppPrefsGuardEnabled", UserFacMilitGuardEnabled);
					editor.putBoolean("AppPrefsSpiesEnabled", UserFacMilitSpiesEnabled);
					editor.putBoolean("AppPrefsCavalryEnabled", UserFacMilitCavalryEnabled);
					editor.putBoolean("AppPrefsGuerillaEnabled", UserFacMilitGuerillaEnabled);
					editor.putBoolean("AppPrefsAgencyEnabled", UserFacMilitAgencyEnabled);
					editor.putInt("AppPrefsSldrsDstrLevel", UserFacMilitSldrsDstrLevel);
					editor.putBoolean("AppPrefsDplmcyEnabled", UserFacMilitDplmcyEnabled);
					editor.putBoolean("AppPrefsFacElseEnabled", UserFacElseEnabled);
					editor.putInt("AppPrefsAgrarLevel", UserFacElseAgrarLevel);
					editor.putInt("AppPrefsEquaductLevel", UserFacElseEquaductLevel);
					editor.putInt("AppPrefsMiningLevel", UserFacElseMiningLevel);
					editor.commit();

					// Redraws only after a recognised update; other replies leave the screen as it
					// was.
					refreshScreen();
				}

			}

		} catch (Exception je) {
			if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..." + je.getMessage());
		}

	} // end receiveUpdate

	// -----------------------------------------------------------------------------------------
	// # CheckForErrors
	// - Bot verification or failed user check
	// - have a wrong version
	private boolean CheckForErrors(String jsonData, DownloadTask task) {
		// Finish App when Result is a Botverfiy
		if (task.ResultBotVerfiy) {
			// Bot verification finishes the activity but does not return, so the checks below
			// still run and can still return true.
			finish();
		}

		// Check Site - My ID Check
		if (!task.ResultUserCheck) {
			// Shared gate for both reply handlers. A failed user check shows a non-cancelable
			// dialog with the account id, finishes the activity on OK and returns false. A failed
			// version check does the same with a store link. Every other path returns true, and
			// callers parse JSON only then.
			new AlertDialog.Builder(ActivityResearch.this)
					.setMessage(getString(R.string.ErrorUserCheck) + "\n" + UserID)
					.setCancelable(false)
					.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									finish();
								}
							}).show();

			return false;
		}

		// Check Site - If JSON-Error?
		if (!task.ResultIsJson) {
			// A non-JSON reply is only logged and the method goes on to return true; the caller's
			// JSONObject constructor then throws, and its catch logs the exception.
			if (ActivityMain.DebugMode) Log.v("ERROR", "Result is not a JSON-Object (RegisterResult)");
		} else {

			// Check Site -Version
			if (!task.ResultVersionCheck) {
				new AlertDialog.Builder(ActivityResearch.this)
						.setMessage(R.string.ErrorVersionCheck)
						.setCancelable(false)
						.setPositiveButton(getString(android.R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// Opens the store page through a market: URI built from
										// the package name. When no app handles it, a toast is
										// shown instead, and the activity finishes either way.
										Uri uri = Uri.parse("market://details?id="
												+ getApplicationContext().getPackageName());
										Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
										try {
											startActivity(goToMarket);
										} catch (ActivityNotFoundException e) {
											Toast.makeText(getApplicationContext(),
													"Couldn't launch the market",
													Toast.LENGTH_LONG).show();
										}
										finish();
									}
								}).show();
				return false;
			}

			// Check by Site - Check when new Version called.
			if (!task.ResultVersionNow.equals("")) {
				// A non-empty ResultVersionNow announces a newer version without blocking. The
				// dialog offers the store or a dismiss button, and the method still returns true,
				// so parsing goes on behind the dialog.
				new AlertDialog.Builder(ActivityResearch.this)
						.setMessage(R.string.InfoNewVersion)
						.setCancelable(false)
						.setPositiveButton(getString(android.R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {

										Uri uri = Uri.parse("market://details?id="
												+ getApplicationContext().getPackageName());
										Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
										try {
											startActivity(goToMarket);
										} catch (ActivityNotFoundException e) {
											Toast.makeText(getApplicationContext(),
													"Couldn't launch the market",
													Toast.LENGTH_LONG).show();
										}
										finish();
									}

								})
						.setNegativeButton(getString(android.R.string.no),
								new DialogInterface.OnClickListener() {
									// The negative button only dismisses the dialog and leaves the
									// screen running.
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								}).show();
			}
		}

		// Reached after a passed user check, including the non-JSON and new-version cases above.
		return true;
	} // end CheckForErrors

} // end Activity
