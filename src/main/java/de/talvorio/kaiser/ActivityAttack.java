package de.talvorio.kaiser;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Screen for choosing attack targets. It keeps a sortable, filterable target list, polls the
 * server once a minute and shows a countdown while a sent attack can still be aborted. Every
 * server reply arrives on the main thread through one of the three response listeners below.
 */
public class ActivityAttack extends Activity  implements AbsListView.OnScrollListener{
	private SharedPreferences appPrefs;
	private String UserID;

	private Boolean UserFacMilitSpiesEnabled = false;
	private String UserSpiesSupport = "0";
	private String UserSpies = "0";
	private String UserSpiesInMission = "0";
	private String UserCavalry = "0";
	private String UserCavalryInMission = "0";
	private String UserCavalrySupport = "0";
	private String UserGuards = "0";
	private String UserEmbssy = "0";
	private String UserAllianceId = "0";
	private String UserAllianceInvitation = "0";
	private String UserAllianceAttacks = "0";
	private String UserAllianceInvited = "-";
	private String UserAllianceRequests = "-";
	private String UserAllianceRole = "-";
	private String UserAllianceBlazon = "0";
	private Integer UserFacElseMiningLevel = 0;
	private Boolean UserFontEnabled = true;

	private Integer UserChatHighId = -1;
	private Integer UserTsec = 0;

	private Boolean UserShowSabotageHelp = false;
	private String UserThisYearSabotages = "n/a";
	private String UserThisYearSabotagesDone = "-";
	private Boolean UserFacMilitGuerillaEnabled = false;
	private String abortID = "0";
	private String abortMode = "-";
	private String abortName = "-";
	/**
	 * End of the abort window in epoch milliseconds. 0 means no abort is pending, and the
	 * countdown stops as soon as it sees a value of 0 or less.
	 */
	private Long abortTimeEnd = (long) 0;
	private String abortPenalty = "-";

	private ListView lVTargets;

	private TextView tVResort;
	private TextView tVTabSortByBtn;

	private ImageView iVSortByUpDownBtn;
	private LinearLayout lLSortDropDown;
	private LinearLayout lLSortDropDownDistance;
	private LinearLayout lLSortDropDownNames;		// Layout for Name selection - 1st page
	private LinearLayout lLSortDropDownNames2;		// Layout for Name selection - 2nd page
	private LinearLayout lLSortDropDownNames3;		// Layout for Name selection - 3rd page
	private String sabotageYear1 = "-";
	private String sabotageYear2 = "-";
	private String sabotageYear3 = "-";
	private String sabotageYear4 = "-";
	private String sabotageYear5 = "-";
	private String sabotageYear6 = "-";
	private ProgressBar pBabortAttack;
	/**
	 * Starts true so cancelAttackDisplay returns at once until the countdown is started. The
	 * countdown sets it back to true when it finishes, which makes any stray post exit.
	 */
	private Boolean killRunnable = true;

	private LinearLayout LinLayCancelMove;

	Boolean Resource5kGold = false;
	Boolean Resource10kGold = false;
	Boolean Resource20kGold = false;
	Boolean Resource1Spy = false;
	Boolean Resource5Spies = false;
	Boolean Resource10Spies= false;
	Boolean Resource1Soldier = false;
	Boolean Resource5Soldiers = false;
	Boolean Resource10Soldiers = false;
	String SabotageTarget = "";
	Float SaboteursChance = 0f;

	private String AttackInfoShowed = "0";

	int UserSoldiersInMissionInt = 0;
	int UserSoldiersInt = 0;

	int UserSpiesInMissionInt = 0;
	int UserSpiesInt = 0;

	int UserCavalryInMissionInt = 0;
	int UserCavalryInt = 0;

	private Integer MaxDB = 50;
	private Integer Loaded = 0;
	private Integer LoadCount = 0;
	private Boolean isLoading = false;
	private Integer listPosUsed=0;
	/**
	 * Holds -1 while the abort countdown is ticking. Once it ends, it holds the first visible list
	 * position.
	 */
	private Integer listPosUsedAni=-1;
	private Integer ScrollState = 0;
	private Integer SendSoldiersValue = 0;
	private Integer SendSpiesValue = 0;
	private Integer SendCavalryValue = 0;
	private String AttackDefendMode = "A";
	private int ButtonWidthOrg=0;
	private int ButtonHeightOrg=0;
	private Handler mHandler = new Handler();
	private Handler mHandler2 = new Handler();
	private int Send100Soldiers = 0;
	private DownloadTask getDataTask;
	private DownloadTask getDownloadTask;
	private DownloadTask PollTask;
	private String AttackMissionId = "0";
	private String TargetName = "";
	private String sortBy = "distance";
	private Boolean sortDownUp = true;
	private Boolean dropDownVisible = false;	// Flag to indicate if dropdown is visible
	private Boolean sendHighValues = false;
	private Integer ChatNewMsgs = 0;
	private Integer WorldId=0;				// World ID
	private String WorldColor="no";
	private Integer profilePicLoaded=0;
	private Boolean AttackDialogVisible = false;
	private Boolean SupportDialogVisible = false;
	private Boolean InSupportView = false;
	private String oneUserOnly = "0";

	private Boolean AttackPop = false;
	private String SearchString = "0";
	private int AttackAbortPopUpHeight = 0;

	private View.OnClickListener handleClick=new View.OnClickListener() {
		public void onClick(View v) {
			// Picks which name dropdown page to hide afterwards. Distance sorts and filters keep
			// the default of 1, so they hide the first page.
			Integer DropDownLevel = 1;	// 1 = 1-H, 2 = I-R, 3 = S-X
			SearchString = "0";		// Reset search string after button click
			switch(v.getId()){
				case R.id.lLSortByDistanceDown:
					sortBy = "distance";
					sortDownUp = false;
					break;
				case R.id.lLSortByDistanceTop:
					sortBy = "distance";
					sortDownUp = true;
					break;
				case R.id.lLSortByDistanceDownNoProtect:
					sortBy = "distanceNoPro";
					sortDownUp = false;
					break;
				case R.id.lLSortByDistanceUpNoProtect:
					sortBy = "distanceNoPro";
					sortDownUp = true;
					break;
				case R.id.lLSortByNameTopFrom1:
					sortBy = "nameFrom1";
					sortDownUp = true;
					break;
				case R.id.lLSortByNameTopFromB:
					sortBy = "nameFromB";
					sortDownUp = true;
					break;
				case R.id.lLSortByNameTopFromC:
					sortBy = "nameFromC";
					sortDownUp = true;
					break;
				case R.id.lLSortByNameTopFromD:
					sortBy = "nameFromD";
					sortDownUp = true;
					break;
				case R.id.lLSortByNameTopFromE:
					sortBy = "nameFromE";
					sortDownUp = true;
					break;
				case R.id.lLSortByNameTopFromF:
					sortBy = "nameFromF";
					sortDownUp = true;
					break;
				case R.id.lLSortByNameTopFromG:
					sortBy = "nameFromG";
					sortDownUp = true;
					break;
				case R.id.lLSortByNameTopFromH:
					sortBy = "nameFromH";
					sortDownUp = true;
					break;
				case R.id.lLSortByNameTopFromI:
					sortBy = "nameFromI";
					sortDownUp = true;
					DropDownLevel = 2;
					break;
				case R.id.lLSortByNameTopFromJ:
					sortBy = "nameFromJ";
					sortDownUp = true;
					DropDownLevel = 2;
					break;
				case R.id.lLSortByNameTopFromK:
					sortBy = "nameFromK";
					sortDownUp = true;
					DropDownLevel = 2;
					break;
				case R.id.lLSortByNameTopFromL:
					sortBy = "nameFromL";
					sortDownUp = true;
					DropDownLevel = 2;
					break;
				case R.id.lLSortByNameTopFromM:
					sortBy = "nameFromM";
					sortDownUp = true;
					DropDownLevel = 2;
					break;
				case R.id.lLSortByNameTopFromN:
					sortBy = "nameFromN";
					sortDownUp = true;
					DropDownLevel = 2;
					break;
				case R.id.lLSortByNameTopFromO:
					sortBy = "nameFromO";
					sortDownUp = true;
					DropDownLevel = 2;
					break;
				case R.id.lLSortByNameTopFromP:
					sortBy = "nameFromP";
					sortDownUp = true;
					DropDownLevel = 2;
					break;
				case R.id.lLSortByNameTopFromQ:
					sortBy = "nameFromQ";
					sortDownUp = true;
					DropDownLevel = 2;
					break;
				case R.id.lLSortByNameTopFromR:
					sortBy = "nameFromR";
					sortDownUp = true;
					DropDownLevel = 2;
					break;
				case R.id.lLSortByNameTopFromS:
					sortBy = "nameFromS";
					sortDownUp = true;
					DropDownLevel = 3;
					break;
				case R.id.lLSortByNameTopFromT:
					sortBy = "nameFromT";
					sortDownUp = true;
					DropDownLevel = 3;
					break;
				case R.id.lLSortByNameTopFromU:
					sortBy = "nameFromU";
					sortDownUp = true;
					DropDownLevel = 3;
					break;
				case R.id.lLSortByNameTopFromV:
					sortBy = "nameFromV";
					sortDownUp = true;
					DropDownLevel = 3;
					break;
				case R.id.lLSortByNameTopFromX:
					sortBy = "nameFromX";
					sortDownUp = true;
					DropDownLevel = 3;
					break;
				case R.id.lLFilterAlliance:
					sortBy = "alliance";
					sortDownUp = true;
					break;
				case R.id.lLFilterAllianceOther:
					sortBy = "allianceOther";
					sortDownUp = true;
					break;
				case R.id.lLFilterGoldmines:
					sortBy = "goldmines";
					sortDownUp = true;
					break;
				case R.id.lLFilterUnits:
					sortBy = "units";
					sortDownUp = true;
					break;
				case R.id.lLFilterActions:
					sortBy = "actions";
					sortDownUp = true;
					break;
			}
			// Paging counters start again at zero because the new sort or filter reloads the list
			// from offset 0.
			Loaded = 0;
			ScrollState = 0;
			LoadCount = 0;

			// Only one target load may run at a time. A click during a load still changes sortBy,
			// the label and the saved preference, but it starts no new request.
			if (!isLoading) {
				isLoading = true;
				getTargets(0,true);
			}

			lVTargets.setVisibility(View.VISIBLE);

			// Reset Dropdown
			if (DropDownLevel == 1)
				lLSortDropDownNames.setVisibility(View.GONE);
			else if (DropDownLevel == 2)
				lLSortDropDownNames2.setVisibility(View.GONE);
			else if (DropDownLevel == 3)
				lLSortDropDownNames3.setVisibility(View.GONE);
			lLSortDropDown.setVisibility(View.GONE);
			lLSortDropDownDistance.setVisibility(View.GONE);
			dropDownVisible = false;
			// Every sortBy value set in the switch above has a label here. An id not in the switch
			// leaves both sortBy and the label unchanged.
			if (sortBy.equals("distance")) {
				tVTabSortByBtn.setText(ActivityAttack.this.getString(R.string.AttackSortTime));
			}
			else if (sortBy.equals("distanceNoPro")) {
			tVTabSortByBtn.setText(ActivityAttack.this.getString(R.string.AttackSortTimeNP));
			}
			else if (sortBy.equals("nameFrom1")) {
				tVTabSortByBtn.setText(ActivityAttack.this.getString(R.string.AttackSortNameFrom1));
			}
			else if (sortBy.equals("nameFromB")) {
			tVTabSortByBtn.setText(ActivityAttack.this.getString(R.string.AttackSortNameFromB));
			}
			else if (sortBy.equals("nameFromC")) {
				tVTabSortByBtn.setText(ActivityAttack.this.getString(R.string.AttackSortNameFromC));
			}
			else if (sortBy.equals("nameFromD")) {
			tVTabSortByBtn.setText(ActivityAttack.this.getString(R.string.AttackSortNameFromD));
			}
			else if (sortBy.equals("nameFromE")) {
				tVTabSortByBtn.setText(ActivityAttack.this.getString(R.string.AttackSortNameFromE));
			}
			else if (sortBy.equals("nameFromF")) {
			tVTabSortByBtn.setText(ActivityAttack.this.getString(R.string.AttackSortNameFromF));
			}
			else if (sortBy.equals("nameFromG")) {
				tVTabSortByBtn.setText(ActivityAttack.this.getString(R.string.AttackSortNameFromG));
			}
			else if (sortBy.equals("nameFromH")) {
			tVTabSortByBtn.setText(ActivityAttack.this.getString(R.string.AttackSortNameFromH));
			}
			else if (sortBy.equals("nameFromI")) {
				tVTabSortByBtn.setText(ActivityAttack.this.getString(R.string.AttackSortNameFromI));
			}
			else if (sortBy.equals("nameFromJ")) {
			tVTabSortByBtn.setText(ActivityAttack.this.getString(R.string.AttackSortNameFromJ));
			}
			else if (sortBy.equals("nameFromK")) {
				tVTabSortByBtn.setText(ActivityAttack.this.getString(R.string.AttackSortNameFromK));
			}
			else if (sortBy.equals("nameFromL")) {
			tVTabSortByBtn.setText(ActivityAttack.this.getString(R.string.AttackSortNameFromL));
			}
			else if (sortBy.equals("nameFromM")) {
				tVTabSortByBtn.setText(ActivityAttack.this.getString(R.string.AttackSortNameFromM));
			}
			else if (sortBy.equals("nameFromN")) {
			tVTabSortByBtn.setText(ActivityAttack.this.getString(R.string.AttackSortNameFromN));
			}
			else if (sortBy.equals("nameFromO")) {
				tVTabSortByBtn.setText(ActivityAttack.this.getString(R.string.AttackSortNameFromO));
			}
			else if (sortBy.equals("nameFromP")) {
			tVTabSortByBtn.setText(ActivityAttack.this.getString(R.string.AttackSortNameFromP));
			}
			else if (sortBy.equals("nameFromQ")) {
				tVTabSortByBtn.setText(ActivityAttack.this.getString(R.string.AttackSortNameFromQ));
			}
			else if (sortBy.equals("nameFromR")) {
			tVTabSortByBtn.setText(ActivityAttack.this.getString(R.string.AttackSortNameFromR));
			}
			else if (sortBy.equals("nameFromS")) {
				tVTabSortByBtn.setText(ActivityAttack.this.getString(R.string.AttackSortNameFromS));
			}
			else if (sortBy.equals("nameFromT")) {
			tVTabSortByBtn.setText(ActivityAttack.this.getString(R.string.AttackSortNameFromT));
			}
			else if (sortBy.equals("nameFromU")) {
				tVTabSortByBtn.setText(ActivityAttack.this.getString(R.string.AttackSortNameFromU));
			}
			else if (sortBy.equals("nameFromV")) {
			tVTabSortByBtn.setText(ActivityAttack.this.getString(R.string.AttackSortNameFromV));
			}
			else if (sortBy.equals("nameFromX")) {
				tVTabSortByBtn.setText(ActivityAttack.this.getString(R.string.AttackSortNameFromX));
			}
			else if (sortBy.equals("alliance")) {
			tVTabSortByBtn.setText(ActivityAttack.this.getString(R.string.AttackSortAllianceOwn));
			}
			else if (sortBy.equals("allianceOther")) {
				tVTabSortByBtn.setText(ActivityAttack.this.getString(R.string.AttackSortAllianceOther));
			}
			else if (sortBy.equals("actions")) {
				tVTabSortByBtn.setText(ActivityAttack.this.getString(R.string.AttackFilterAction));
			}
			else if (sortBy.equals("units")) {
				tVTabSortByBtn.setText(ActivityAttack.this.getString(R.string.AttackFilterUnits));
			}
			else if (sortBy.equals("goldmines")) {
				tVTabSortByBtn.setText(ActivityAttack.this.getString(R.string.AttackFilterGoldmines));
			}

			// Update sorting up/down button
			if (sortDownUp) {
				iVSortByUpDownBtn.setImageResource(R.drawable.arrow_up_clicked);
			}
			else if (!sortDownUp) {
				iVSortByUpDownBtn.setImageResource(R.drawable.arrow_down_clicked);
			}
			iVSortByUpDownBtn.setVisibility(View.VISIBLE);

			// Save sort order to application preferences
			SharedPreferences.Editor editor = appPrefs.edit();
			editor.putString("AppPrefsSortTargetsBy", sortBy);
			editor.commit();
		}
	};

	private Runnable mPollTask = new Runnable() {
		public void run() {
			if (ActivityMain.DebugMode) Log.v("POLLTASK","Executed (Attack)");
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no network the screen toasts and closes itself. The re-post below still runs in
			// this branch.
			if (!ActivityMain.isNetworkAvailable(cm)) {
				if (ActivityMain.DebugMode) Log.v("POLLTASK","no internet skip request (Attack)");
				Toast.makeText(getApplicationContext(), ActivityAttack.this.getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
				ActivityAttack.this.onBackPressed();
			}
			else {
				PollTask = new DownloadTask(ActivityAttack.this,ActivityAttack.this.getString(R.string.pleaseWaitMsg),onResponseListener);
				PollTask.paramWorldId = WorldId;		// World ID
				PollTask.paramFunction = "UPDATTACK";
				PollTask.paramVersion = "0.761";
				PollTask.paramID = UserID;				// User id
				// Sent as text, so the initial -1 goes out as "-1".
				PollTask.paramChatHighId = String.valueOf(UserChatHighId);
				PollTask.showWaitDialog = false;
				try {
					PollTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);		// Starts the query
				} catch (Exception ex) {
					if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + ex.getMessage());
				}
				tVResort.setText("."+ActivityAttack.this.getString(R.string.AttackHead)+".");
			}
			// Re-posts itself on mHandler in both branches. The interval is 60 * 1000 = 60,000 ms,
			// one minute, and polling goes on until the callback is removed from mHandler.
			mHandler.postDelayed(mPollTask, 60*1000);
		}
	};

	private Runnable cancelAttackDisplay = new Runnable() {
		public void run() {

			// Guard that ends the one-second loop. Without it, a pending post would keep touching
			// the views after the abort window has closed.
			if (killRunnable) {
				return;
			}

			TextView tVTimer = (TextView)findViewById(R.id.tVTimer);
			// Seconds left, shown one second early. For example, abortTimeEnd = now + 31,000 gives
			// 30,000 / 1000 = 30. Long division drops the fraction before rounding.
			pBabortAttack.setProgress(Math.round((abortTimeEnd-1000-System.currentTimeMillis())/1000));

			// Ends the countdown once less than a second is left, or when no abort time is set.
			if (abortTimeEnd-1000 <= System.currentTimeMillis() || abortTimeEnd <= 0) {
				listPosUsedAni = lVTargets.getFirstVisiblePosition();

				LinearLayout LinLayCancel = (LinearLayout)findViewById(R.id.LinLayCancelMove);
				// Restores the stored popup height before hiding, so the next popup starts from
				// the same size.
				LinLayCancel.getLayoutParams().height = Math.round(AttackAbortPopUpHeight);
				LinLayCancel.setVisibility(View.GONE);

				TextView tVCancelInfo = (TextView)findViewById(R.id.tVCancelAttackInfo);
				tVCancelInfo.setVisibility(View.GONE);

				LinearLayout LinLayLine = (LinearLayout)findViewById(R.id.LinLayLine);
				LinLayLine.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_bottom));
				LinLayLine.setVisibility(View.VISIBLE);

				// Clearing both fields marks that no abort is pending and stops any later tick.
				abortTimeEnd = (long) 0;
				killRunnable = true;

				LinearLayout LinLayButtons = (LinearLayout)findViewById(R.id.LinLayCancelButtons);
				LinLayCancel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_bottom));
				LinLayButtons.setVisibility(View.GONE);

				// Restores the timer's normal text size: 16sp with the font option enabled, 12sp
				// without it.
				if (UserFontEnabled) tVTimer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				else tVTimer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			}
			else {
				listPosUsedAni = -1;
				// Ticks once per second until the condition above holds.
				mHandler.postDelayed(cancelAttackDisplay, 1000);
			}
		}
	};

	protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {
		@Override
		public void onSuccess() {
			// paramFunction is cleared before handling, so a repeated onSuccess for the same task
			// cannot process its result twice.
			if (PollTask.paramFunction.equals("UPDATTACK")) {
				PollTask.paramFunction = "";
				// The poll result is used only if CheckForErrors passes.
				if (ActivityAttack.this.CheckForErrors(PollTask)) {
					ActivityAttack.this.receiveUpdate(PollTask.result);
				}
			}
		}

		@Override
		public void onFailure(String error) {
			// Any failure is reported as a missing connection and closes the screen.
			if (ActivityMain.DebugMode) Log.v("TMP","Error: " + error);
			Toast.makeText(getApplicationContext(), ActivityAttack.this.getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
			ActivityAttack.this.onBackPressed();
		}
	};

	protected DownloadTask.OnResponseListener onResponseListener2 = new DownloadTask.OnResponseListener() {
		@Override
		public void onSuccess() {
			// Dispatch on the request name stored in getDataTask. Each branch clears the name
			// first, so only one branch runs per reply. Only the task currently held in
			// getDataTask is checked.
			if (getDataTask.paramFunction.equals("ATTACKGETTARGETS2")) {
				getDataTask.paramFunction = "";
				// Target and support lists skip CheckForErrors and go straight to their receivers.
				receiveTargets(getDataTask.result);
			}
			if (getDataTask.paramFunction.equals("ATTACKGETSUPPORTS")) {
				getDataTask.paramFunction = "";
				receiveSupports(getDataTask.result);
			}
			if (getDataTask.paramFunction.equals("SENDTROOPS")) {
				getDataTask.paramFunction = "";
				if (ActivityAttack.this.CheckForErrors(getDataTask)) {
					ActivityAttack.this.sendTroopsDone(getDataTask.result);
				}
			}
			if (getDataTask.paramFunction.equals("RETURNTROOPS")) {
				getDataTask.paramFunction = "";
				if (ActivityAttack.this.CheckForErrors(getDataTask)) {
					ActivityAttack.this.returnTroopsDone(getDataTask.result);
				}
			}
			if (getDataTask.paramFunction.equals("ALLIANCEINVITE")) {
				getDataTask.paramFunction = "";
				if (ActivityAttack.this.CheckForErrors(getDataTask)) {
					ActivityAttack.this.sendAllianceInvitationDone(getDataTask.result);
				}
			}
			if (getDataTask.paramFunction.equals("ALLIANCEKICK")) {
				getDataTask.paramFunction = "";
				if (ActivityAttack.this.CheckForErrors(getDataTask)) {
					ActivityAttack.this.sendAllianceKickDone(getDataTask.result);
				}
			}
			if (getDataTask.paramFunction.equals("ALLIANCEREQUEST")) {
				getDataTask.paramFunction = "";
				if (ActivityAttack.this.CheckForErrors(getDataTask)) {
					// Alliance requests share the completion handler of alliance invitations.
					ActivityAttack.this.sendAllianceInvitationDone(getDataTask.result);
				}
			}
			if (getDataTask.paramFunction.equals("SENDMSGTO")) {
				getDataTask.paramFunction = "";
				if (ActivityAttack.this.CheckForErrors(getDataTask)) {
					ActivityAttack.this.receiveMsgSend(getDataTask.result);
				}
			}
			if (getDataTask.paramFunction.equals("CANCELATTACK")) {
				getDataTask.paramFunction = "";
				if (ActivityAttack.this.CheckForErrors(getDataTask)) {
					ActivityAttack.this.receiveCancelAttack(getDataTask.result);
				}
			}
			if (getDataTask.paramFunction.equals("SENDSABOTEURS")) {
				getDataTask.paramFunction = "";
				if (ActivityAttack.this.CheckForErrors(getDataTask)) {
					ActivityAttack.this.receiveSendSaboteurs(getDataTask.result);
				}
			}
		}

		@Override
		public void onFailure(String error) {
			// As with the poll, any failure toasts the no-internet message and leaves the screen.
			if (ActivityMain.DebugMode) Log.v("TMP","Error: " + error);
			Toast.makeText(getApplicationContext(), ActivityAttack.this.getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
			ActivityAttack.this.onBackPressed();
		}
	};

	protected DownloadTask.OnResponseListener onResponseListener3 = new DownloadTask.OnResponseListener() {
		@Override
		public void onSuccess() {
			// The picture download has its own task and listener, so it never overwrites
			// getDataTask or PollTask.
			if (getDownloadTask.paramFunction.equals("GETPIC")) {
				getDownloadTask.paramFunction = "";
				receiveGetPic(getDownloadTask.result);
			}
		}

		@Override
		public void onFailure(String error) {
			if (ActivityMain.DebugMode) Log.v("TMP","Error: " + error);
			Toast.makeText(getApplicationContext(), ActivityAttack.this.getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
			ActivityAttack.this.onBackPressed();
		}
	};

}
