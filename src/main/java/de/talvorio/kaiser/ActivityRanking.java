/*
 * Shows the current world's ranking in a paged list, and a tap on another player's row opens
 * ActivityAttack for that player. onCreate reads the signed-in ruler from the chosen world's
 * preferences, wires up the tabs and the list, and starts getRanks. DownloadTask then calls
 * onResponseListener, which passes the reply through CheckForErrors into receiveRanks. The paging
 * state (Loaded, LoadCount, isLoading, ScrollState, activeTab) is shared by onScroll, the tab
 * listener and receiveRanks. LoadCount must be 0 before a fresh load so that the old rows are
 * cleared, and isLoading blocks a second request while one is out.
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
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Ranking of the current world, paged (GETRANKING2 with the kind of the chosen tab: "round", "all" for
 * all rounds, "points" for the ruler's own points by year, which come in one page). With the extra
 * "replyToUserId" only that player is shown; a tap on a player row opens ActivityAttack for that
 * player, where a message to them is written.
 */
public class ActivityRanking extends Activity implements AbsListView.OnScrollListener {

	/**
	 * appPrefsWorld is the global file that records which world is chosen; appPrefs is that
	 * world's own file, picked in onCreate.
	 */
	private SharedPreferences appPrefs, appPrefsWorld;
	private String UserName, UserSex, UserTitle, UserID, UserTitular, UserAllianceBlazon, WorldColor;
	private Boolean UserFontEnabled = true;
	private Integer WorldId = 0;
	/**
	 * Sent as paramToUserId on every request; it stays "0" unless the starting intent carried
	 * replyToUserId.
	 */
	private String oneUserOnly = "0";
	private TextView tVName, tVResort;
	private ListView lVRanks;
	private DownloadTask getDataTask;
	private ArrayList<String> AllRanks = new ArrayList<String>();
	/**
	 * Page size, sent as the limit. Loaded counts rows received over all pages and LoadCount
	 * counts replies since the last reset, so after two full pages Loaded is 100 and LoadCount is
	 * 2.
	 */
	private Integer MaxDB = 50;
	private Integer Loaded = 0;
	private Integer LoadCount = 0;
	/**
	 * Last value from onScrollStateChanged; 0 is SCROLL_STATE_IDLE, so only a touch scroll or a
	 * fling lets onScroll fetch more.
	 */
	private Integer ScrollState = 0;
	/**
	 * True from a request until receiveRanks handles its reply; this keeps onScroll from
	 * requesting the same page twice.
	 */
	private Boolean isLoading = false;
	private String activeTab = "round";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ranking);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// A reply from a message shows only the sender
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			oneUserOnly = extras.getString("replyToUserId");
		}

		appPrefsWorld = getSharedPreferences("ArtTraderGlobal", Context.MODE_PRIVATE);
		WorldId = appPrefsWorld.getInt("AppPrefsWorldId", 0);
		WorldColor = appPrefsWorld.getString("AppPrefsWorldColor", "no");

		// World 1 uses the file name without a suffix, and every other world appends its id, so
		// world 3 reads "ArtTraderPrefs3".
		if (WorldId == 1) {
			appPrefs = getSharedPreferences("ArtTraderPrefs", Context.MODE_PRIVATE);
		} else {
			appPrefs = getSharedPreferences("ArtTraderPrefs" + WorldId, Context.MODE_PRIVATE);
		}

		UserName = appPrefs.getString("AppPrefsUser", "");
		UserSex = appPrefs.getString("AppPrefsSex", "");
		UserTitle = appPrefs.getString("AppPrefsTitle", "");
		UserID = appPrefs.getString("AppPrefsID", "");
		UserTitular = appPrefs.getString("AppPrefsTitular", "Prince");
		UserAllianceBlazon = appPrefs.getString("AppPrefsAllianceBlazon", "0");
		UserFontEnabled = appPrefs.getBoolean("AppPrefsFontEnabled", true);

		// Without a stored name or id there is no ruler to show, so the register screen replaces
		// this one; the return skips all view setup.
		if (UserName.equals("") || UserID.equals("")) {
			Intent intent = new Intent(this, ActivityRegister.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			finish();
			return;
		}

		if (!WorldColor.equals("no")) {
			LinearLayout LinLayHead = (LinearLayout) findViewById(R.id.LinLayHead);
			// The header drawable is looked up by name, so a color value c picks
			// main_head_background_c.
			int resId = getResources().getIdentifier("main_head_background_" + WorldColor, "drawable", getPackageName());
			LinLayHead.setBackgroundResource(resId);
		}

		tVName = (TextView) findViewById(R.id.tVName);
		tVName.setTypeface(ActivityMain.typeBold);
		tVResort = (TextView) findViewById(R.id.tVResort);
		tVResort.setTypeface(ActivityMain.typeNormal);
		tVName.setText(ActivityMain.getName(UserSex, UserTitle, UserName, true, UserTitular));

		lVRanks = (ListView) findViewById(R.id.lVRanks);
		lVRanks.setCacheColorHint(0);
		lVRanks.setOnScrollListener(this);
		lVRanks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// Messages to a player are written in ActivityAttack (one player only)
				// Field 2 of a player row holds the player's id, "me" for the own row
				String[] row = AllRanks.get(position).split("#TD#");
				// Only rows that split into exactly 12 fields are player rows; any other row, and
				// the own row whose id field is "me", does nothing on tap.
				if (row.length != 12 || row[2].equals("me")) return;
				Intent toAttack = new Intent(ActivityRanking.this, ActivityAttack.class);
				Bundle b = new Bundle();
				// ActivityAttack started with attackUserId shows only that player, and a message
				// to them is written there.
				b.putString("attackUserId", row[2]);
				toAttack.putExtras(b);
				startActivity(toAttack);
			}
		});

		// Tabs: each one's tag is its kind; the chosen one is drawn opaque and loads its list from the start
		final int[] tabs = {R.id.tVTabRound, R.id.tVTabAll, R.id.tVTabPoints};
		View.OnClickListener onTab = new View.OnClickListener() {
			@Override
			public void onClick(View tab) {
				for (int id : tabs) {
					findViewById(id).setAlpha(findViewById(id) == tab ? 1.0f : 0.5f);
				}
				activeTab = (String) tab.getTag();
				// Zeroing LoadCount makes receiveRanks clear the previous tab's rows, and zeroing
				// Loaded restarts the full-page check in onScroll; isLoading is set before the
				// request so that a scroll event in between cannot start a second one.
				LoadCount = 0;
				Loaded = 0;
				isLoading = true;
				getRanks(0, true);
			}
		};
		for (int id : tabs) {
			((TextView) findViewById(id)).setTypeface(ActivityMain.typeNormal);
			findViewById(id).setOnClickListener(onTab);
		}

		// The first load starts at offset 0 with the wait dialog, in the same order as a tab
		// switch.
		isLoading = true;
		getRanks(0, true);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.pull_in_top, R.anim.push_out_bottom);
	}

	private void getRanks(Integer Offset, Boolean showDialog) {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a network the screen is left at once, and isLoading is reset first so that it is
		// not left set.
		if (!ActivityMain.isNetworkAvailable(connMgr)) {
			isLoading = false;
			Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
			onBackPressed();
			return;
		}
		// The dotted heading marks a request in flight; receiveRanks sets the plain heading back.
		tVResort.setText("." + getString(R.string.RankHead) + ".");

		// A new task is made for every request; onResponseListener reads this field, so it always
		// refers to the latest request.
		getDataTask = new DownloadTask(this, getString(R.string.pleaseWaitMsg), onResponseListener);
		getDataTask.paramWorldId = WorldId;
		getDataTask.paramFunction = "GETRANKING2";
		getDataTask.paramVersion = "0.761";
		getDataTask.paramID = UserID;
		// The offset is the number of rows already received, so it is 50 for the second page.
		getDataTask.paramOffset = String.valueOf(Offset);
		getDataTask.paramLimit = String.valueOf(MaxDB);
		getDataTask.paramText = activeTab;
		getDataTask.paramToUserId = oneUserOnly;
		getDataTask.showWaitDialog = showDialog;
		try {
			getDataTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl);
		} catch (Exception ex) {
			if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + ex.getMessage());
		}
	}

	/**
	 * Reply: RequestResult "getRanking2", "ranking" = rows joined by "#T#" (12 "#TD#" fields each,
	 * see ListArrayAdapterRank; field 2 is the player's id, or "me" for the own row; on "points" the
	 * points rows ListArrayAdapterRank reads).
	 */
	private void receiveRanks(String result) {
		isLoading = false;
		tVResort.setText(getString(R.string.RankHead));
		// Starts empty, so a reply that is not JSON, carries another RequestResult or has an empty
		// ranking adds no rows but still ends the load.
		String[] allRanks = new String[0];
		try {
			JSONObject JSOResult = new JSONObject(result);
			if (JSOResult.has("RequestResult")) {
				if (JSOResult.getString("RequestResult").equals("getRanking2")) {
					String ranking = JSOResult.getString("ranking");
					if (ranking.length() > 0) {
						allRanks = ranking.split("#T#");
					}
				}
			}
		} catch (Exception e) {
			if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..." + e.getMessage());
		}

		// The first reply after a reset replaces the list; later replies append to it.
		if (LoadCount == 0) {
			AllRanks.clear();
		}
		// Read before the adapter is replaced, because a new adapter starts the list at its top.
		int currentPos = lVRanks.getFirstVisiblePosition();

		// Counted even for an empty reply, so after an empty second page Loaded (50) no longer
		// equals MaxDB * LoadCount (100) and paging stops.
		LoadCount++;

		for (int i = 0; i < allRanks.length; i++) {
			Loaded++;
			AllRanks.add(allRanks[i]);
		}

		// The adapter is rebuilt over all rows so far, and activeTab tells it how to draw them.
		lVRanks.setAdapter(new ListArrayAdapterRank(this, AllRanks.toArray(new String[0]), UserFontEnabled, activeTab, UserAllianceBlazon));
		// For appended pages the list is put back near where the user was, instead of at row 0.
		if (LoadCount > 1) {
			lVRanks.setSelectionFromTop(currentPos + 1, 0);
		}
	}

	protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {
		@Override
		public void onSuccess() {
			// Clearing the function marks the reply as handled, so a repeated callback for the
			// same task does nothing.
			if (getDataTask.paramFunction.equals("GETRANKING2")) {
				getDataTask.paramFunction = "";
				if (CheckForErrors(getDataTask)) {
					receiveRanks(getDataTask.result);
				}
			}
		}

		@Override
		public void onFailure(String error) {
			if (ActivityMain.DebugMode) Log.v("TMP", "Error: " + error);
			Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
			// A failed request leaves the screen, as a missing network does.
			onBackPressed();
		}
	};

	/**
	 * Returns false only for a failed user check or a failed version check, after showing a dialog
	 * whose button finishes the screen or opens the store. A non-JSON reply is only logged and
	 * still passes, and the new-version hint leaves the reply in use. ResultBotVerfiy finishes the
	 * screen but does not stop the checks.
	 */
	private boolean CheckForErrors(DownloadTask DT) {
		if (DT.ResultBotVerfiy) finish();
		if (!DT.ResultUserCheck) {
			AlertDialog.Builder adb = new AlertDialog.Builder(ActivityRanking.this);
			adb.setMessage(getString(R.string.ErrorUserCheck) + "\n" + UserID);
			adb.setCancelable(false);
			adb.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityRanking.this.finish();
				}
			});
			adb.create().show();
			return false;
		}
		if (!DT.ResultIsJson) {
			if (ActivityMain.DebugMode) Log.v("ERROR", "Result is not a JSON-Object (Ranking)");
		} else {
			if (!DT.ResultVersionCheck) {
				AlertDialog.Builder adb = new AlertDialog.Builder(ActivityRanking.this);
				adb.setMessage(R.string.ErrorVersionCheck);
				adb.setCancelable(false);
				adb.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openMarket();
					}
				});
				adb.create().show();
				return false;
			}
			if (!DT.ResultVersionNow.equals("")) {
				AlertDialog.Builder adb = new AlertDialog.Builder(ActivityRanking.this);
				adb.setMessage(R.string.InfoNewVersion);
				adb.setCancelable(false);
				adb.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openMarket();
					}
				});
				adb.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				adb.create().show();
			}
		}
		return true;
	}

	/**
	 * Opens the store page for this package; the screen finishes whether or not a store app was
	 * found.
	 */
	private void openMarket() {
		Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException anfe) {
			Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
		}
		finish();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Nothing is fetched until the last row is on screen.
		if (firstVisibleItem + visibleItemCount < totalItemCount) {
			return;
		}
		// Next page only while every page so far came back full and the user scrolls
		if ((Loaded == MaxDB * LoadCount) && (Loaded > 0) && (!isLoading) && (ScrollState > 0) && !activeTab.equals("points")) {
			// One full page gives Loaded 50 = 50 × 1, so offset 50 is requested. A second page of
			// 30 then leaves Loaded 80 ≠ 100, and no further request is made. The "points" tab
			// never pages.
			isLoading = true;
			getRanks(MaxDB * LoadCount, true);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		ScrollState = scrollState;
	}
}
