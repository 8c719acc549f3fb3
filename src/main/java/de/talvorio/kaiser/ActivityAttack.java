/*
 * Shows the other players of the current world as a paged, sortable list fetched from the game
 * server. From a chosen row it opens dialogs to attack, support, recall troops, sabotage, send a
 * message or handle alliance membership. getTargets and getSupports request pages through
 * onResponseListenerTargets; receiveTargets and receiveSupports append the "#TD#"-separated rows
 * to the static lists AllTargets, AllTargetsIds and AllTargetsProtect, and row clicks index back
 * into them by list position. Action requests share getDataTask and onResponseListener2, which
 * dispatches on paramFunction. A poll runnable repeats an UPDATTACK request every minute while the
 * screen is resumed, and receiveUpdate stores the answer in fields and preferences before
 * refreshScreen redraws.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implementing OnScrollListener lets the activity page the target list itself:
 * onScrollStateChanged records whether the user is scrolling, and onScroll asks for the next page
 * once the last row becomes visible.
 */
public class ActivityAttack extends Activity  implements AbsListView.OnScrollListener{
	/**
	 * Preference file of the current world, chosen in onCreate from WorldId. It holds the stored
	 * troop counts, sort order and flags, and receiveUpdate, sendTroopsDone and the sort handlers
	 * write back into it.
	 */
	private SharedPreferences appPrefs;
	/**
	 * Account id sent as paramID with every request. onCreate reads it and onResume reads it
	 * again; an empty value in onCreate sends the user to registration instead.
	 */
	private String UserID;

	private Boolean UserFacMilitSpiesEnabled = false;
	/**
	 * Troop and alliance values are kept as the strings found in the preferences and in the server
	 * JSON. Visibility rules compare them to "0" as text; the int fields further down are parsed
	 * from them only when a dialog needs arithmetic.
	 */
	private String UserSpiesSupport = "0";
	private String UserSpies = "0";
	private String UserSpiesInMission = "0";
	private String UserCavalry = "0";
	private String UserCavalryInMission = "0";
	private String UserCavalrySupport = "0";
	private String UserGuards = "0";
	/**
	 * Embassy flag. "0" hides the other-alliance filter and disables the join request path, while
	 * refreshScreen shows the embassy and chat icons only when the value is exactly "1".
	 */
	private String UserEmbssy = "0";
	/**
	 * Own alliance id, "0" when the user has none. Rows whose alliance field equals a non-zero
	 * value here are treated as allies in showAttack and get support mode.
	 */
	private String UserAllianceId = "0";
	/**
	 * Pending alliance request count as text from the update reply; refreshScreen shows its badge
	 * when it is not "0" and the embassy flag is "1".
	 */
	private String UserAllianceInvitation = "0";
	private String UserAllianceAttacks = "0";
	/**
	 * "-" means nobody is invited; otherwise the ids of invited players joined with "#NP#".
	 * showAttack and selectAction split it to hide the invite button for a player already on the
	 * list.
	 */
	private String UserAllianceInvited = "-";
	/**
	 * "-" means no open join requests; otherwise alliance ids joined with "#NA#", used to show the
	 * already-requested note instead of the request button.
	 */
	private String UserAllianceRequests = "-";
	/**
	 * Only the value "founder" matters in this class: it enables the invite and remove buttons for
	 * a target. "-" is the fallback when the update reply carries no role.
	 */
	private String UserAllianceRole = "-";
	private String UserAllianceBlazon = "0";
	/**
	 * A value above 0 keeps the goldmine filter in the sort dropdown; at 0 onCreate hides that
	 * entry.
	 */
	private Integer UserFacElseMiningLevel = 0;
	/**
	 * true selects the custom typeface from ActivityMain; false switches every dialog to the
	 * alternative or serif font with explicit sizes.
	 */
	private Boolean UserFontEnabled = true;

	/**
	 * Highest chat message id known from the preferences, sent with each poll; -1 when none is
	 * stored.
	 */
	private Integer UserChatHighId = -1;
	/**
	 * Server time stamp from the "ts" field of replies. It is stored in the preferences and sent
	 * as paramDateSec on troop and sabotage requests, but only when it is above 0.
	 */
	private Integer UserTsec = 0;

	/**
	 * Help texts in the sabotage dialog are shown while this is true; the help icon flips it
	 * together with the visibility of the four help texts.
	 */
	private Boolean UserShowSabotageHelp = false;
	/**
	 * Sabotage count text shown in brackets in the sabotage dialog head. Replies without the count
	 * set it to "..." (update) or "n/a" (sabotage reply).
	 */
	private String UserThisYearSabotages = "n/a";
	/**
	 * When this equals "0", doSabotage switches to the free attack mode that hides the resource
	 * pickers and preselects the largest option of each group, and setResourceInfo keeps the
	 * resource line hidden.
	 */
	private String UserThisYearSabotagesDone = "-";
	/**
	 * When true, calcSabotageChance doubles any chance of at least 0.1.
	 */
	private Boolean UserFacMilitGuerillaEnabled = false;
	// Abortable Attack
	private String abortID = "0";
	/**
	 * "Support" or "Attack" picks green or red icons for the abort panel in refreshScreen; any
	 * other value leaves the icons as they were.
	 */
	private String abortMode = "-";
	/**
	 * Target name and penalty text from the last update, shown together when the abort panel is
	 * expanded.
	 */
	private String abortName = "-";
	/**
	 * Epoch milliseconds at which the current abortable move can no longer be cancelled; 0 means
	 * there is none. receiveUpdate sets it from abortAttackSec and the countdown clears it when it
	 * runs out.
	 */
	private Long abortTimeEnd = (long) 0;
	private String abortPenalty = "-";

	/**
	 * Single list view for both targets and supporters; the adapter is replaced on every reply.
	 */
	private ListView lVTargets;

	/**
	 * Header text. A request in flight wraps the title in dots and refreshScreen sets it back to
	 * the plain title, so the dots stay while a reply is pending.
	 */
	private TextView tVResort;
	/**
	 * Label of the sort button, matched to sortBy after each change and set to the dropdown title
	 * while the dropdown is open.
	 */
	private TextView tVTabSortByBtn;

	/**
	 * Up or down arrow beside the sort label, hidden while the dropdown is open.
	 */
	private ImageView iVSortByUpDownBtn;
	/**
	 * Top page of the sort dropdown. It, the distance page and the three name pages are shown one
	 * at a time in place of the list, and lVTargets is hidden while dropDownVisible is true.
	 */
	private LinearLayout lLSortDropDown;
	private LinearLayout lLSortDropDownDistance;
	private LinearLayout lLSortDropDownNames;		// Layout for Name selection - 1st page
	private LinearLayout lLSortDropDownNames2;		// Layout for Name selection - 2nd page
	private LinearLayout lLSortDropDownNames3;		// Layout for Name selection - 3rd page
	/**
	 * Up to six sabotage results of this year. Each is "-" or a "##D##" string whose parts are
	 * target kind, outcome ("fail", "success" or another value), result text and name; doSabotage
	 * turns each into one history row.
	 */
	private String sabotageYear1 = "-";
	private String sabotageYear2 = "-";
	private String sabotageYear3 = "-";
	private String sabotageYear4 = "-";
	private String sabotageYear5 = "-";
	private String sabotageYear6 = "-";
	/**
	 * Countdown bar of the abort panel; cancelAttackDisplay sets its progress to the whole seconds
	 * left.
	 */
	private ProgressBar pBabortAttack;
	/**
	 * Stops the countdown loop: cancelAttackDisplay returns at once while this is true. Only
	 * refreshScreen sets it false, when an abortable move is active; onPause and the end of the
	 * countdown set it true again.
	 */
	private Boolean killRunnable = true;

	/**
	 * Abort panel at the bottom of the screen. onCreate stores its layout height as the collapsed
	 * height before any expansion.
	 */
	private LinearLayout LinLayCancelMove;

	// Gewählte Ressourcen für die Sabotage
	/**
	 * The nine resource flags (three gold, three spy, three soldier) are boxed. All of them start
	 * as false, because setResourceInfo and calcSabotageChance unbox every one of them.
	 */
	Boolean Resource5kGold = false;
	Boolean Resource10kGold = false;
	Boolean Resource20kGold = false;
	Boolean Resource1Spy = false;
	Boolean Resource5Spies = false;
	Boolean Resource10Spies= false;
	Boolean Resource1Soldier = false;
	Boolean Resource5Soldiers = false;
	Boolean Resource10Soldiers = false;
	/**
	 * Chosen sabotage target kind such as "Barracks"; "" means none, which keeps the chance at 0
	 * and makes the send button show an error instead of sending.
	 */
	String SabotageTarget = "";
	/**
	 * Chance computed by calcSabotageChance and shown with a percent sign. The send button refuses
	 * values under 0.1 and transmits the value multiplied by 100.
	 */
	Float SaboteursChance = 0f;

	/**
	 * "0" shows the attack info dialog on the next onResume; the dialog writes "1" to the
	 * preferences when it is tapped or cancelled.
	 */
	private String AttackInfoShowed = "0";

	/**
	 * Parsed counts. What can still be sent is the total minus the part in a mission, e.g. 120
	 * soldiers with 30 away leaves 90. A failed parse leaves the previous value in place.
	 */
	int UserSoldiersInMissionInt = 0;
	int UserSoldiersInt = 0;

	int UserSpiesInMissionInt = 0;
	int UserSpiesInt = 0;

	int UserCavalryInMissionInt = 0;
	int UserCavalryInt = 0;

	// Data load limit
	private Integer MaxDB = 50;
	/**
	 * Paging counters: Loaded counts rows appended and LoadCount counts replies. onScroll only
	 * asks for more while Loaded equals MaxDB * LoadCount, that is while every page so far came
	 * back full; after pages of 50 and 30, Loaded is 80 against 100 and paging stops.
	 */
	private Integer Loaded = 0;
	private Integer LoadCount = 0;
	/**
	 * Set to true just before getTargets or getSupports is called and cleared when the reply is
	 * handled, so a second list request is not started while one is pending.
	 */
	private Boolean isLoading = false;
	/**
	 * First visible row saved when a row is tapped. After the next reload, receiveTargets keeps
	 * fetching pages until this row is loaded, scrolls there and resets the value to 0.
	 */
	private Integer listPosUsed=0;
	/**
	 * Row to scroll back to after the next global layout, or -1 for none. The abort panel handlers
	 * set it because resizing the panel relays out the list and would otherwise move it.
	 */
	private Integer listPosUsedAni=-1;
	/**
	 * Last scroll state from onScrollStateChanged. It starts at 0 and every new sort resets it to
	 * 0, so paging starts only after the user has scrolled.
	 */
	private Integer ScrollState = 0;
	/**
	 * Units chosen in the attack dialog; showAttack resets all three to 0 and SENDTROOPS sends
	 * them as strings.
	 */
	private Integer SendSoldiersValue = 0;
	private Integer SendSpiesValue = 0;
	private Integer SendCavalryValue = 0;
	/**
	 * "A" to attack or "S" to support. It is sent as paramAttackSupport and checked in
	 * sendTroopsDone before the attack wheel opens.
	 */
	private String AttackDefendMode = "A";
	/**
	 * Start button size read from its layout params when the attack dialog opens; the touch
	 * handler shrinks the button from these values while pressed and restores them on release.
	 */
	private int ButtonWidthOrg=0;
	private int ButtonHeightOrg=0;
	/**
	 * Carries the poll runnable and the repeating countdown ticks; mHandler2 only posts the first
	 * countdown tick from refreshScreen.
	 */
	private Handler mHandler = new Handler();
	private Handler mHandler2 = new Handler();
	/**
	 * Counts taps on the largest soldier step; on exactly the twelfth tap a toast suggests the
	 * long click that selects all free soldiers.
	 */
	private int Send100Soldiers = 0;
	/**
	 * Each response listener reads its reply from one of these fields, so a field must still hold
	 * the task whose reply arrives: getDataTask for actions, getDownloadTask for pictures,
	 * getTargetsTask for list pages and PollTask for updates.
	 */
	private DownloadTask getDataTask;
	private DownloadTask getDownloadTask;
	private DownloadTask getTargetsTask;
	private DownloadTask PollTask;
	/**
	 * Move id ("mvId") from the last send reply; "0" keeps the attack wheel from opening in
	 * sendTroopsDone.
	 */
	private String AttackMissionId = "0";
	/**
	 * Display name of the target whose dialog was opened last; sendTroopsDone passes it to the
	 * attack wheel.
	 */
	private String TargetName = "";
	/**
	 * Current list order or filter key. It is saved to the preferences on change and mapped to a
	 * server sort code in getTargets.
	 */
	private String sortBy = "distance";
	/**
	 * true shows the up arrow; for the two distance keys it also selects one of two server sort
	 * codes.
	 */
	private Boolean sortDownUp = true;
	private Boolean dropDownVisible = false;	// Flag to indicate if dropdown is visible
	/**
	 * Set when more than 5000 soldiers are free, turning the +10 and +100 soldier steps into +100
	 * and +1000.
	 */
	private Boolean sendHighValues = false;
	/**
	 * New alliance chat messages from the update reply; a value above 0 shows the chat badge with
	 * this number.
	 */
	private Integer ChatNewMsgs = 0;
	/**
	 * World id from the global preferences; it selects the world's preference file and is sent as
	 * paramWorldId on every request.
	 */
	private Integer WorldId=0;				// World ID
	/**
	 * Name suffix of the head background drawable; "no" keeps the layout's own background.
	 */
	private String WorldColor="no";
	/**
	 * PicId of the picture last decoded into profileBitmap, 0 when none. The dialogs reuse
	 * profileBitmap when the target id equals this value and then ask neither the cache nor the
	 * server.
	 */
	private Integer profilePicLoaded=0;
	/**
	 * Set while the attack or support dialog is open; receiveGetPic and returnTroopsDone use them
	 * to decide which dialog a reply belongs to.
	 */
	private Boolean AttackDialogVisible = false;
	private Boolean SupportDialogVisible = false;
	/**
	 * true while the list shows supporters instead of targets; the support icon toggles it.
	 */
	private Boolean InSupportView = false;
	/**
	 * "0" lists all players. Any other value comes from the "attackUserId" extra, is sent as
	 * paramToUserId, hides the sort button and opens the attack dialog for the first row once.
	 */
	private String oneUserOnly = "0";

	/**
	 * Ensures the automatic attack dialog for oneUserOnly opens only on the first list reply of
	 * this instance.
	 */
	private Boolean AttackPop = false;
	/**
	 * Search text for the "search" order, at least 3 characters long; "0" when no search is
	 * active. Every click in the shared sort handler resets it.
	 */
	private String SearchString = "0";
	/**
	 * Collapsed height of the abort panel; expanding sets six times this value and every collapse
	 * restores it.
	 */
	private int AttackAbortPopUpHeight = 0;

	/**
	 * Global preference file shared by all worlds; it holds the world id and the world colour.
	 */
	private SharedPreferences appPrefsWorld;
	private String UserName, UserSex, UserTitle, UserTitular, UserYear;
	private String UserGold;
	/**
	 * The soldier counts start at "0" so they parse before any data arrives. The other counts
	 * above start at "0" as well; only UserGold has no default.
	 */
	private String UserSoldiers = "0";
	private String UserSoldiersInMission = "0";
	private String UserSoldiersSupport = "0";

	private LinearLayout LinLayAllianceRequest, LinLayAllianceAttacks, lLSortBy;
	private TextView tVName, tVPopulationDesc;
	private ImageView iVAttackLogo, iVAttackInfo;
	private TextView tVAllianceAttacks, tVAllianceRequest, tVChat, tVEmbssy, tVSupport;
	private ImageView iVEmbssy, iVChat, iVSupport;
	private ImageView iVAttackDefendHead;
	/**
	 * Last decoded profile picture, shared by the attack, support, sabotage and message dialogs.
	 */
	private Bitmap profileBitmap;
	/**
	 * Screen width in dp, used to shrink fonts below 300 and 380 dp.
	 */
	float dpWidth;

	/**
	 * Dialogs kept as fields so reply handlers can dismiss them or check isShowing after the
	 * building method has returned.
	 */
	private Dialog mySearchDialog;
	private Dialog mySelectDialog;
	private Dialog myAttackDialog;
	private Dialog mySupportDialog;
	private Dialog mySabotageDialog;
	private Dialog myWriteMsgDialog;

	/**
	 * Static, so they are shared by all instances of this activity. For the target list the three
	 * lists run in parallel: index i holds the raw "#TD#" row, its player id and its protection
	 * flag, and list positions from clicks index all three.
	 */
	static ArrayList<String> AllTargets = new ArrayList<String>();
	static ArrayList<Integer> AllTargetsIds = new ArrayList<Integer>();
	static ArrayList<Boolean> AllTargetsProtect = new ArrayList<Boolean>();

	// MCrypt class
	MCrypt mcrypt;

	/**
	 * Shared handler of the sort and filter entries. It sets sortBy and the direction from the
	 * clicked view id, reloads the list from offset 0, closes the dropdown, updates the sort label
	 * and arrow and saves the order.
	 */
	private View.OnClickListener handleClick=new View.OnClickListener() {
		public void onClick(View v) {
			Integer DropDownLevel = 1;	// 1 = 1-H, 2 = I-R, 3 = S-X
			SearchString = "0";		// Reset search string after button click
			// Only these ids change sortBy; a click from any other view keeps the current order
			// but still reloads and closes the dropdown.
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
				// Letters S to X live on the third name page.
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
				// Filters are stored in sortBy like the orders and reach the server as sort codes
				// in getTargets.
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
			// Resetting the counters makes receiveTargets treat the next reply as a first page,
			// clearing the lists instead of appending.
			Loaded = 0;
			ScrollState = 0;
			LoadCount = 0;

			// If a list request is already pending, no new one starts; the pending reply is the
			// one shown, with the sort code it was sent with.
			if (!isLoading) {
				isLoading = true;
				getTargets(0,true);
			}

			// Brings the list back, since opening the dropdown hid it.
			lVTargets.setVisibility(View.VISIBLE);

			// Reset Dropdown
			if (DropDownLevel == 1)
				lLSortDropDownNames.setVisibility(View.GONE);
			else if (DropDownLevel == 2)
				lLSortDropDownNames2.setVisibility(View.GONE);
			else if (DropDownLevel == 3)
				lLSortDropDownNames3.setVisibility(View.GONE);
			// DropDownLevel 1 closes the first name page, which also covers distance and filter
			// clicks; the top page, the distance page and the dropdown flag are reset in every
			// case.
			lLSortDropDown.setVisibility(View.GONE);
			lLSortDropDownDistance.setVisibility(View.GONE);
			dropDownVisible = false;
			// Sets the label for the chosen key. "search" is not set by this handler, so it has no
			// branch in this chain.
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
				// The arrow image follows the direction just chosen and becomes visible again
				// after the dropdown hid it.
				iVSortByUpDownBtn.setImageResource(R.drawable.arrow_up_clicked);
			}
			else if (!sortDownUp) {
				iVSortByUpDownBtn.setImageResource(R.drawable.arrow_down_clicked);
			}
			iVSortByUpDownBtn.setVisibility(View.VISIBLE);

			// Save sort order to application preferences
			SharedPreferences.Editor editor = appPrefs.edit();
			// Only the key is saved; the direction is not stored, so onCreate starts with the
			// field default of up.
			editor.putString("AppPrefsSortTargetsBy", sortBy);
			// commit writes synchronously, so the order is stored before the click returns.
			editor.commit();
		}
	};

	/**
	 * Update loop: each run sends one UPDATTACK request and schedules itself again one minute
	 * later. onResume starts it after 100 ms and onPause removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			if (ActivityMain.DebugMode) Log.v("POLLTASK","Executed (Attack)");
			// Without a network it shows a toast and leaves the screen, but the next run is still
			// scheduled at the end.
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (!ActivityMain.isNetworkAvailable(cm)) {
				if (ActivityMain.DebugMode) Log.v("POLLTASK","no internet skip request (Attack)");
				Toast.makeText(getApplicationContext(), ActivityAttack.this.getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
				ActivityAttack.this.onBackPressed();
			}
			else {
				// A new task for every run, handled by onResponseListener through the PollTask
				// field.
				PollTask = new DownloadTask(ActivityAttack.this,ActivityAttack.this.getString(R.string.pleaseWaitMsg),onResponseListener);
				PollTask.paramWorldId = WorldId;		// World ID
				PollTask.paramFunction = "UPDATTACK";
				PollTask.paramVersion = "0.761";
				PollTask.paramID = UserID;				// User id
				// The chat high id goes as text, "-1" when none is stored.
				PollTask.paramChatHighId = String.valueOf(UserChatHighId);
				// No wait dialog, since this runs in the background every minute.
				PollTask.showWaitDialog = false;
				try {
					// The server address is assembled from the protocol, host and path kept in
					// ActivityMain; failures to start are only logged in debug mode.
					PollTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl);		// Starts the query
				} catch (Exception ex) {
					if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + ex.getMessage());
				}
				// Dots around the title mark the pending refresh; refreshScreen removes them when
				// the reply is applied.
				tVResort.setText("."+ActivityAttack.this.getString(R.string.AttackHead)+".");
			}
			// Rescheduling at the end keeps the one-minute rhythm even when the request could not
			// start.
			mHandler.postDelayed(mPollTask, 60*1000);
		}
	};

	/**
	 * Countdown tick for the abort panel: it updates the bar once a second and, once the deadline
	 * has passed, collapses the panel and stops itself.
	 */
	private Runnable cancelAttackDisplay = new Runnable() {
		public void run() {

			// onPause and the end of a countdown set this flag, so stale ticks that are still
			// queued do nothing.
			if (killRunnable) {
				return;
			}

			TextView tVTimer = (TextView)findViewById(R.id.tVTimer);
			// Whole seconds left before the final second: with abortTimeEnd 30500 ms ahead, (30500
			// - 1000) / 1000 in long division gives 29.
			pBabortAttack.setProgress(Math.round((abortTimeEnd-1000-System.currentTimeMillis())/1000));

			// The move counts as over one second before abortTimeEnd; a value of 0 or less also
			// ends the countdown.
			if (abortTimeEnd-1000 <= System.currentTimeMillis() || abortTimeEnd <= 0) {
				// The list position is saved so the global layout listener can scroll back after
				// the panel shrinks.
				listPosUsedAni = lVTargets.getFirstVisiblePosition();

				LinearLayout LinLayCancel = (LinearLayout)findViewById(R.id.LinLayCancelMove);
				// Restores the collapsed height, so the next abortable move opens the panel small.
				LinLayCancel.getLayoutParams().height = Math.round(AttackAbortPopUpHeight);
				LinLayCancel.setVisibility(View.GONE);

				TextView tVCancelInfo = (TextView)findViewById(R.id.tVCancelAttackInfo);
				tVCancelInfo.setVisibility(View.GONE);

				LinearLayout LinLayLine = (LinearLayout)findViewById(R.id.LinLayLine);
				// The dividing line slides back in where the panel was.
				LinLayLine.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_bottom));
				LinLayLine.setVisibility(View.VISIBLE);

				// Clearing the end time keeps refreshScreen from reopening the panel until an
				// update brings a new deadline.
				abortTimeEnd = (long) 0;
				killRunnable = true;

				LinearLayout LinLayButtons = (LinearLayout)findViewById(R.id.LinLayCancelButtons);
				LinLayCancel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_bottom));
				LinLayButtons.setVisibility(View.GONE);

				// The timer text returns to its collapsed size, 16 sp with the custom font and 12
				// sp without.
				if (UserFontEnabled) tVTimer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				else tVTimer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			}
			else {
				// -1 keeps the layout listener from scrolling while the countdown runs.
				listPosUsedAni = -1;
				// The next tick follows in one second on mHandler, not on mHandler2.
				mHandler.postDelayed(cancelAttackDisplay, 1000);
			}
		}
	};

	/**
	 * Handles poll replies only; onFailure leaves the screen after a no-internet toast.
	 */
	protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {
		@Override
		public void onSuccess() {
			// Clearing paramFunction before use means a second success callback for the same task
			// is ignored.
			if (PollTask.paramFunction.equals("UPDATTACK")) {
				PollTask.paramFunction = "";
				// CheckForErrors shows blocking dialogs for account or version problems and
				// returns false for them, so the update is then skipped.
				if (ActivityAttack.this.CheckForErrors(PollTask)) {
					ActivityAttack.this.receiveUpdate(PollTask.result);
				}
			}
		}

		@Override
		public void onFailure(String error) {
			if (ActivityMain.DebugMode) Log.v("TMP","Error: " + error);
			Toast.makeText(getApplicationContext(), ActivityAttack.this.getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
			ActivityAttack.this.onBackPressed();
		}
	};

	/**
	 * Handles action replies. It reads the task from getDataTask when the callback fires, so only
	 * one action request should be pending at a time.
	 */
	protected DownloadTask.OnResponseListener onResponseListener2 = new DownloadTask.OnResponseListener() {
		@Override
		public void onSuccess() {
			// Each branch clears paramFunction first, so the checks below see "" and exactly one
			// receiver runs per reply.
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
			// A join request reply carries the same fields as an invitation reply, so both share
			// sendAllianceInvitationDone.
			if (getDataTask.paramFunction.equals("ALLIANCEREQUEST")) {
				getDataTask.paramFunction = "";
				if (ActivityAttack.this.CheckForErrors(getDataTask)) {
					ActivityAttack.this.sendAllianceInvitationDone(getDataTask.result);
				}
			}
			if (getDataTask.paramFunction.equals("SENDMSGTO")) {
				getDataTask.paramFunction = "";
				if (ActivityAttack.this.CheckForErrors(getDataTask)) {
					ActivityAttack.this.receiveMsgSend(getDataTask.result);
				}
			}
			// Reply to the abort button inside the abort panel.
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
			// Any failed action request leaves the screen after a toast.
			if (ActivityMain.DebugMode) Log.v("TMP","Error: " + error);
			Toast.makeText(getApplicationContext(), ActivityAttack.this.getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
			ActivityAttack.this.onBackPressed();
		}
	};

	private DownloadTask.OnResponseListener onResponseListenerTargets = new DownloadTask.OnResponseListener() {
		@Override
		public void onSuccess() {
			// Target and supporter pages have their own task, so other requests cannot take over
			// their reply. They skip CheckForErrors and go straight to their receivers.
			if (getTargetsTask.paramFunction.equals("ATTACKGETTARGETS2")) {
				getTargetsTask.paramFunction = "";
				receiveTargets(getTargetsTask.result);
			}
			if (getTargetsTask.paramFunction.equals("ATTACKGETSUPPORTS")) {
				getTargetsTask.paramFunction = "";
				receiveSupports(getTargetsTask.result);
			}
		}

		@Override
		public void onFailure(String error) {
			// Failed list requests are treated like failed action requests.
			onResponseListener2.onFailure(error);
		}
	};

	/**
	 * Handles profile picture replies; they skip CheckForErrors and go straight to receiveGetPic.
	 */
	protected DownloadTask.OnResponseListener onResponseListener3 = new DownloadTask.OnResponseListener() {
		@Override
		public void onSuccess() {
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


    /**
     * Reads the world and user state from the preferences, binds the views, wires the sort
     * dropdown, search, support switch and abort panel, and sends the first target request.
     * Without a stored name or id it starts registration first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // no title on top
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must come before setContentView, which is why the title is removed
        // first.
        setContentView(R.layout.activity_attack);
        // fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // portrait mode only, disable landscape
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // get user id, if one attack for only this user
        Bundle extras = getIntent().getExtras();
        // Without extras the list shows all players; an "attackUserId" extra limits it to one
        // player.
        oneUserOnly = "0";
        if (extras != null) {
            oneUserOnly = extras.getString("attackUserId");
        }

        // world id
        appPrefsWorld = getSharedPreferences("ArtTraderGlobal", Context.MODE_PRIVATE);
        // 0 is the fallback world id; world 1 maps to the unnumbered preference file below.
        WorldId = appPrefsWorld.getInt("AppPrefsWorldId", 0);
        WorldColor = appPrefsWorld.getString("AppPrefsWorldColor", "no");

        // get user preferences
        if (WorldId == 1) {
            // World 1 user prefs
            appPrefs = getSharedPreferences("ArtTraderPrefs", MODE_PRIVATE);
        } else {
            // other worlds user prefs
            appPrefs = getSharedPreferences("ArtTraderPrefs" + WorldId, MODE_PRIVATE);
        }

        // user prefs
        UserTsec = appPrefs.getInt("AppPrefsTsec", 0);
        // String defaults keep the comparisons below working when a key was never written.
        UserName = appPrefs.getString("AppPrefsUser", "");
        UserSex = appPrefs.getString("AppPrefsSex", "");
        UserTitle = appPrefs.getString("AppPrefsTitle", "");
        UserID = appPrefs.getString("AppPrefsID", "");
        UserTitular = appPrefs.getString("AppPrefsTitular", "Prince");
        UserGold = appPrefs.getString("AppPrefsGold", "0");
        AttackInfoShowed = appPrefs.getString("AppPrefsAttackInfoShowed", "0");
        UserYear = appPrefs.getString("AppPrefsYear", "5");
        UserSoldiersInMission = appPrefs.getString("AppPrefsSoldiersInMission", "0");
        UserSoldiers = appPrefs.getString("AppPrefsSoldiers", "0");
        UserSoldiersSupport = appPrefs.getString("AppPrefsSoldiersSupport", "0");
        UserFacMilitSpiesEnabled = appPrefs.getBoolean("AppPrefsSpiesEnabled", false);
        UserSpiesInMission = appPrefs.getString("AppPrefsSpiesInMission", "0");
        UserSpiesSupport = appPrefs.getString("AppPrefsSpiesSupport", "0");
        UserSpies = appPrefs.getString("AppPrefsSpies", "0");
        UserCavalryInMission = appPrefs.getString("AppPrefsCavalryInMission", "0");
        UserCavalrySupport = appPrefs.getString("AppPrefsCavalrySupport", "0");
        UserCavalry = appPrefs.getString("AppPrefsCavalry", "0");
        UserGuards = appPrefs.getString("AppPrefsGuards", "0");
        UserEmbssy = appPrefs.getString("AppPrefsEmbassy", "0");
        UserAllianceId = appPrefs.getString("AppPrefsAllianceId", "0");
        UserAllianceBlazon = appPrefs.getString("AppPrefsAllianceBlazon", "0");
        UserFacElseMiningLevel = appPrefs.getInt("AppPrefsMiningLevel", 0);
        UserFacMilitGuerillaEnabled = appPrefs.getBoolean("AppPrefsGuerillaEnabled", false);
        UserFontEnabled = appPrefs.getBoolean("AppPrefsFontEnabled", true);
        // The last order is restored; a saved search also restores its text, otherwise
        // SearchString stays "0".
        sortBy = appPrefs.getString("AppPrefsSortTargetsBy", "distance");
        if (sortBy.equals("search")) {
            SearchString = appPrefs.getString("AppPrefsSortSearchString", "0");
        }

        // Both counts parse inside one try, so a bad soldiers-in-mission value also skips the
        // soldiers count, which then keeps its field default.
        try {
            UserSoldiersInMissionInt = Integer.parseInt(UserSoldiersInMission);
            UserSoldiersInt          = Integer.parseInt(UserSoldiers);
        } catch (NumberFormatException e) {
            if (ActivityMain.DebugMode) {
                Log.v("ERROR", "Exception parseInt (UserSoldiersInt) " + e.getMessage());
            }
        }

        // register done?
        if (UserName.equals("") || UserID.equals("")) {
            // no, not done, REGISTER FIRST
            Intent i = new Intent(this, ActivityRegister.class);
            // SINGLE_TOP with CLEAR_TOP reuses a running registration screen and removes the
            // screens above it.
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            // finish() only schedules the close; the setup below still runs for this instance.
            finish();
        }

        // User name with title
        tVName = (TextView) this.findViewById(R.id.tVName);
        // Typefaces come from static fields of ActivityMain.
        tVName.setTypeface(ActivityMain.typeBold);

        tVResort = (TextView) this.findViewById(R.id.tVResort);
        tVResort.setTypeface(ActivityMain.typeNormal);

        tVPopulationDesc = (TextView) this.findViewById(R.id.tVPopulationDesc);
        tVPopulationDesc.setTypeface(ActivityMain.typeNormal);

        tVEmbssy = (TextView) this.findViewById(R.id.tVEmbssy);
        tVEmbssy.setTypeface(ActivityMain.typeNormal);

        tVAllianceAttacks = (TextView) this.findViewById(R.id.tVAllianceAttacks);

        tVAllianceRequest = (TextView) this.findViewById(R.id.tVAllianceRequest);

        tVTabSortByBtn = (TextView) this.findViewById(R.id.tVTabSortByBtn);

        tVChat = (TextView) this.findViewById(R.id.tVChat);
        tVChat.setTypeface(ActivityMain.typeNormal);

        tVSupport = (TextView) this.findViewById(R.id.tVSupport);
        tVSupport.setTypeface(ActivityMain.typeNormal);

        // Labels of the sort dropdown pages, styled together below according to the font choice.
        final TextView tVSortDistance = (TextView) this.findViewById(R.id.tVSortDistance);
        final TextView tVSortDistanceBack = (TextView) this.findViewById(R.id.tVSortDistanceBack);
        final TextView tVSortDistanceUp = (TextView) this.findViewById(R.id.tVSortDistanceUp);
        final TextView tVSortDistanceDown = (TextView) this.findViewById(R.id.tVSortDistanceDown);
        final TextView tVSortDistanceUpNoProtect = (TextView) this.findViewById(R.id.tVSortDistanceUpNoProtect);
        final TextView tVSortDistanceDownNoProtect = (TextView) this.findViewById(R.id.tVSortDistanceDownNoProtect);
        final TextView tVSortNameUp = (TextView) this.findViewById(R.id.tVSortNameUp);
        final TextView tVSortName2Up = (TextView) this.findViewById(R.id.tVSortName2Up);
        final TextView tVSortName3Up = (TextView) this.findViewById(R.id.tVSortName3Up);
        final TextView tVSortNameBack = (TextView) this.findViewById(R.id.tVSortNameBack);
        final TextView tVSortName2Back = (TextView) this.findViewById(R.id.tVSortName2Back);
        final TextView tVSortName3Back = (TextView) this.findViewById(R.id.tVSortName3Back);
        final TextView tVSortNameFrom1Up = (TextView) this.findViewById(R.id.tVSortNameFrom1Up);
        final TextView tVSortNameFromBUp = (TextView) this.findViewById(R.id.tVSortNameFromBUp);
        final TextView tVSortNameFromCUp = (TextView) this.findViewById(R.id.tVSortNameFromCUp);
        final TextView tVSortNameFromDUp = (TextView) this.findViewById(R.id.tVSortNameFromDUp);
        final TextView tVSortNameFromEUp = (TextView) this.findViewById(R.id.tVSortNameFromEUp);
        final TextView tVSortNameFromFUp = (TextView) this.findViewById(R.id.tVSortNameFromFUp);
        final TextView tVSortNameFromGUp = (TextView) this.findViewById(R.id.tVSortNameFromGUp);
        final TextView tVSortNameFromHUp = (TextView) this.findViewById(R.id.tVSortNameFromHUp);
        final TextView tVSortNameFromIUp = (TextView) this.findViewById(R.id.tVSortNameFromIUp);
        final TextView tVSortNameFromJUp = (TextView) this.findViewById(R.id.tVSortNameFromJUp);
        final TextView tVSortNameFromKUp = (TextView) this.findViewById(R.id.tVSortNameFromKUp);
        final TextView tVSortNameFromLUp = (TextView) this.findViewById(R.id.tVSortNameFromLUp);
        final TextView tVSortNameFromMUp = (TextView) this.findViewById(R.id.tVSortNameFromMUp);
        final TextView tVSortNameFromNUp = (TextView) this.findViewById(R.id.tVSortNameFromNUp);
        final TextView tVSortNameFromOUp = (TextView) this.findViewById(R.id.tVSortNameFromOUp);
        final TextView tVSortNameFromPUp = (TextView) this.findViewById(R.id.tVSortNameFromPUp);
        final TextView tVSortNameFromQUp = (TextView) this.findViewById(R.id.tVSortNameFromQUp);
        final TextView tVSortNameFromRUp = (TextView) this.findViewById(R.id.tVSortNameFromRUp);
        final TextView tVSortNameFromSUp = (TextView) this.findViewById(R.id.tVSortNameFromSUp);
        final TextView tVSortNameFromTUp = (TextView) this.findViewById(R.id.tVSortNameFromTUp);
        final TextView tVSortNameFromUUp = (TextView) this.findViewById(R.id.tVSortNameFromUUp);
        final TextView tVSortNameFromVUp = (TextView) this.findViewById(R.id.tVSortNameFromVUp);
        final TextView tVSortNameFromXUp = (TextView) this.findViewById(R.id.tVSortNameFromXUp);
        final TextView tVFilterAllianz = (TextView) this.findViewById(R.id.tVFilterAllianz);
        final TextView tVFilterAllianzOther = (TextView) this.findViewById(R.id.tVFilterAllianzOther);
        final TextView tVFilterActions = (TextView) this.findViewById(R.id.tVFilterActions);
        final TextView tVFilterUnits = (TextView) this.findViewById(R.id.tVFilterUnits);
        final TextView tVFilterSearch = (TextView) this.findViewById(R.id.tVFilterSearch);
        final TextView tVFilterGoldmines = (TextView) this.findViewById(R.id.tVFilterGoldmines);
        final TextView tVTimer = (TextView) this.findViewById(R.id.tVTimer);

        pBabortAttack = (ProgressBar) this.findViewById(R.id.pBabortAttack);

        // get window width and use as dpWidth
        Display display = getWindowManager().getDefaultDisplay();
        // Width in dp is pixels divided by density: 1080 px at density 3.0 gives 360 dp, which is
        // below 380 and gets the smaller dialog fonts in showAttack.
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        float density  = getResources().getDisplayMetrics().density;
        dpWidth  = outMetrics.widthPixels / density;

        // Font choice [fonts defined in Main]
        if (UserFontEnabled) {
            // Ballantines font
            tVSortDistance.setTypeface(ActivityMain.typeNormal);
            tVSortDistanceBack.setTypeface(ActivityMain.typeNormal);
            tVSortDistanceUp.setTypeface(ActivityMain.typeNormal);
            tVSortDistanceDown.setTypeface(ActivityMain.typeNormal);
            tVSortDistanceUpNoProtect.setTypeface(ActivityMain.typeNormal);
            tVSortDistanceDownNoProtect.setTypeface(ActivityMain.typeNormal);
            tVSortNameUp.setTypeface(ActivityMain.typeNormal);
            tVSortName2Up.setTypeface(ActivityMain.typeNormal);
            tVSortName3Up.setTypeface(ActivityMain.typeNormal);
            tVSortNameBack.setTypeface(ActivityMain.typeNormal);
            tVSortName2Back.setTypeface(ActivityMain.typeNormal);
            tVSortName3Back.setTypeface(ActivityMain.typeNormal);
            tVSortNameFrom1Up.setTypeface(ActivityMain.typeNormal);
            tVSortNameFromBUp.setTypeface(ActivityMain.typeNormal);
            tVSortNameFromCUp.setTypeface(ActivityMain.typeNormal);
            tVSortNameFromDUp.setTypeface(ActivityMain.typeNormal);
            tVSortNameFromEUp.setTypeface(ActivityMain.typeNormal);
            tVSortNameFromFUp.setTypeface(ActivityMain.typeNormal);
            tVSortNameFromGUp.setTypeface(ActivityMain.typeNormal);
            tVSortNameFromHUp.setTypeface(ActivityMain.typeNormal);
            tVSortNameFromIUp.setTypeface(ActivityMain.typeNormal);
            tVSortNameFromJUp.setTypeface(ActivityMain.typeNormal);
            tVSortNameFromKUp.setTypeface(ActivityMain.typeNormal);
            tVSortNameFromLUp.setTypeface(ActivityMain.typeNormal);
            tVSortNameFromMUp.setTypeface(ActivityMain.typeNormal);
            tVSortNameFromNUp.setTypeface(ActivityMain.typeNormal);
            tVSortNameFromOUp.setTypeface(ActivityMain.typeNormal);
            tVSortNameFromPUp.setTypeface(ActivityMain.typeNormal);
            tVSortNameFromQUp.setTypeface(ActivityMain.typeNormal);
            tVSortNameFromRUp.setTypeface(ActivityMain.typeNormal);
            tVSortNameFromSUp.setTypeface(ActivityMain.typeNormal);
            tVSortNameFromTUp.setTypeface(ActivityMain.typeNormal);
            tVSortNameFromUUp.setTypeface(ActivityMain.typeNormal);
            tVSortNameFromVUp.setTypeface(ActivityMain.typeNormal);
            tVSortNameFromXUp.setTypeface(ActivityMain.typeNormal);
            tVFilterAllianz.setTypeface(ActivityMain.typeNormal);
            tVFilterAllianzOther.setTypeface(ActivityMain.typeNormal);
            tVFilterActions.setTypeface(ActivityMain.typeNormal);
            tVFilterUnits.setTypeface(ActivityMain.typeNormal);
            tVFilterSearch.setTypeface(ActivityMain.typeNormal);
            tVFilterGoldmines.setTypeface(ActivityMain.typeNormal);
            tVTabSortByBtn.setTypeface(ActivityMain.typeNormal);
        } else {
            // alternative font
            tVSortDistance.setTypeface(ActivityMain.typeNormalAlt);
            tVSortDistanceBack.setTypeface(ActivityMain.typeNormalAlt);
            tVSortDistanceUp.setTypeface(ActivityMain.typeNormalAlt);
            tVSortDistanceDown.setTypeface(ActivityMain.typeNormalAlt);
            tVSortDistanceUpNoProtect.setTypeface(ActivityMain.typeNormalAlt);
            tVSortDistanceDownNoProtect.setTypeface(ActivityMain.typeNormalAlt);
            tVSortNameUp.setTypeface(ActivityMain.typeNormalAlt);
            tVSortName2Up.setTypeface(ActivityMain.typeNormalAlt);
            tVSortName3Up.setTypeface(ActivityMain.typeNormalAlt);
            tVSortNameBack.setTypeface(ActivityMain.typeNormalAlt);
            tVSortName2Back.setTypeface(ActivityMain.typeNormalAlt);
            tVSortName3Back.setTypeface(ActivityMain.typeNormalAlt);
            tVSortNameFrom1Up.setTypeface(ActivityMain.typeNormalAlt);
            tVSortNameFromBUp.setTypeface(ActivityMain.typeNormalAlt);
            tVSortNameFromCUp.setTypeface(ActivityMain.typeNormalAlt);
            tVSortNameFromDUp.setTypeface(ActivityMain.typeNormalAlt);
            tVSortNameFromEUp.setTypeface(ActivityMain.typeNormalAlt);
            tVSortNameFromFUp.setTypeface(ActivityMain.typeNormalAlt);
            tVSortNameFromGUp.setTypeface(ActivityMain.typeNormalAlt);
            tVSortNameFromHUp.setTypeface(ActivityMain.typeNormalAlt);
            tVSortNameFromIUp.setTypeface(ActivityMain.typeNormalAlt);
            tVSortNameFromJUp.setTypeface(ActivityMain.typeNormalAlt);
            tVSortNameFromKUp.setTypeface(ActivityMain.typeNormalAlt);
            tVSortNameFromLUp.setTypeface(ActivityMain.typeNormalAlt);
            tVSortNameFromMUp.setTypeface(ActivityMain.typeNormalAlt);
            tVSortNameFromNUp.setTypeface(ActivityMain.typeNormalAlt);
            tVSortNameFromOUp.setTypeface(ActivityMain.typeNormalAlt);
            tVSortNameFromPUp.setTypeface(ActivityMain.typeNormalAlt);
            tVSortNameFromQUp.setTypeface(ActivityMain.typeNormalAlt);
            tVSortNameFromRUp.setTypeface(ActivityMain.typeNormalAlt);
            tVSortNameFromSUp.setTypeface(ActivityMain.typeNormalAlt);
            tVSortNameFromTUp.setTypeface(ActivityMain.typeNormalAlt);
            tVSortNameFromUUp.setTypeface(ActivityMain.typeNormalAlt);
            tVSortNameFromVUp.setTypeface(ActivityMain.typeNormalAlt);
            tVSortNameFromXUp.setTypeface(ActivityMain.typeNormalAlt);
            tVFilterAllianz.setTypeface(ActivityMain.typeNormalAlt);
            tVFilterAllianzOther.setTypeface(ActivityMain.typeNormalAlt);
            tVFilterActions.setTypeface(ActivityMain.typeNormalAlt);
            tVFilterUnits.setTypeface(ActivityMain.typeNormalAlt);
            tVFilterSearch.setTypeface(ActivityMain.typeNormalAlt);
            tVFilterGoldmines.setTypeface(ActivityMain.typeNormalAlt);
            tVTabSortByBtn.setTypeface(ActivityMain.typeNormalAlt);
            // With the alternative font the dropdown labels are 13 sp below 300 dp and 16 sp
            // otherwise.
            int textTitle;
            if (dpWidth < 300) {
                textTitle  = 13;
            } else {
                textTitle  = 16;
            }
            tVSortDistance.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortDistanceBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortDistanceUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortDistanceDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortDistanceUpNoProtect.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortDistanceDownNoProtect.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortNameUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortName2Up.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortName3Up.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortNameBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortName2Back.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortName3Back.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortNameFrom1Up.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortNameFromBUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortNameFromCUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortNameFromDUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortNameFromEUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortNameFromFUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortNameFromGUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortNameFromHUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortNameFromIUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortNameFromJUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortNameFromKUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortNameFromLUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortNameFromMUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortNameFromNUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortNameFromOUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortNameFromPUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortNameFromQUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortNameFromRUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortNameFromSUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortNameFromTUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortNameFromUUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortNameFromVUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVSortNameFromXUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVFilterAllianz.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVFilterAllianzOther.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVFilterActions.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVFilterUnits.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVFilterSearch.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVFilterGoldmines.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
            tVTabSortByBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, textTitle);
        }

        // images
        iVAttackInfo = (ImageView) this.findViewById(R.id.iVAttackInfo);
        iVEmbssy = (ImageView) this.findViewById(R.id.iVEmbssy);
        iVChat = (ImageView) this.findViewById(R.id.iVChat);
        iVAttackLogo = (ImageView) this.findViewById(R.id.iVAttackLogo);
        iVSortByUpDownBtn = (ImageView) this.findViewById(R.id.iVSortByUpDownBtn);
        iVSupport = (ImageView) this.findViewById(R.id.iVSupport);

        LinLayAllianceRequest = (LinearLayout) this.findViewById(R.id.LinLayAllianceRequest);
        LinLayAllianceAttacks = (LinearLayout) this.findViewById(R.id.LinLayAllianceAttacks);

        // Sort by button
        lLSortBy = (LinearLayout) this.findViewById(R.id.lLSortBy);
        // Dropdown
        lLSortDropDown = (LinearLayout) this.findViewById(R.id.lLSortDropDown);
        // Names
        lLSortDropDownNames = (LinearLayout) this.findViewById(R.id.lLSortDropDownNames);
        lLSortDropDownNames2 = (LinearLayout) this.findViewById(R.id.lLSortDropDownNames2);
        lLSortDropDownNames3 = (LinearLayout) this.findViewById(R.id.lLSortDropDownNames3);
        // Distance
        lLSortDropDownDistance = (LinearLayout) this.findViewById(R.id.lLSortDropDownDistance);

        // back ground for head can be a world color
        if (!WorldColor.equals("no")) {
            // The drawable is looked up by name, so a world colour "red" would use
            // "main_head_background_red".
            LinearLayout lLHead = (LinearLayout) this.findViewById(R.id.LinLayHead);
            int resId = getResources().getIdentifier("main_head_background_" + WorldColor, "drawable", getPackageName());
            lLHead.setBackgroundResource(resId);
        }

        // target list
        lVTargets = (ListView) this.findViewById(R.id.lVTargets);
        // ALWAYS_SCROLL makes the list jump to its bottom when its data changes; receiveTargets
        // and the layout listener set the selection afterwards to put it where the user was.
        lVTargets.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // scroll listener
        lVTargets.setOnScrollListener(this);

        // Set the listview after loading the list to the right last_visible position.
        ViewTreeObserver vto = lVTargets.getViewTreeObserver();
        // Runs on every layout pass; it scrolls once to listPosUsedAni and clears it, so later
        // layouts leave the list alone.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener () {
            @Override
            public void onGlobalLayout() {
                if (listPosUsedAni > -1) {
                    lVTargets.setSelectionFromTop(listPosUsedAni, 0);
                    listPosUsedAni = -1;
                }
            }
        });

        // Builds the display name with title via ActivityMain.getName.
        tVName.setText(ActivityMain.getName(UserSex, UserTitle, UserName, true, UserTitular));
        // First page request from offset 0, with a wait dialog.
        if (!isLoading) {
            isLoading = true;
            getTargets(0, true);
        }

        // show infos from actions (battles, spy acts) again
        iVAttackInfo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Resetting the flag and calling onResume directly shows the info dialog again;
                // that call also restarts the poll and redraws the screen.
                AttackInfoShowed = "0";
                onResume();
            }
        });

        // embassy
        iVEmbssy.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent nextScreenE = new Intent(ActivityAttack.this, ActivityEmbassy.class);
                startActivity(nextScreenE);
                // use my own transition
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        // chat
        iVChat.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent nextScreenE = new Intent(ActivityAttack.this, ActivityChat.class);
                startActivity(nextScreenE);
                // use my own transition
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        // switch attack/support view
        iVSupport.setOnClickListener(new OnClickListener() {
            // Switching views clears the shared lists and the adapter first, because targets and
            // supporters both live in AllTargets.
            public void onClick(View v) {
                // reset
                Loaded = 0;
                LoadCount = 0;
                // removeAll with the list itself removes every element.
                AllTargets.removeAll(AllTargets);
                AllTargetsIds.removeAll(AllTargetsIds);
                AllTargetsProtect.removeAll(AllTargetsProtect);
                lVTargets.setAdapter(null);

                // switch view
                if (!InSupportView) {
                    // SUPPORT Open
                    tVPopulationDesc.setText(getString(R.string.AttackSupporter));
                    tVSupport.setText(getString(R.string.Attacks));
                    iVSupport.setImageResource(R.drawable.symbol_war);
                    iVAttackLogo.setImageResource(R.drawable.shield_soldiers);

                    // hide dropdowns
                    lLSortBy.setVisibility(View.INVISIBLE);
                    // Sort and filter do not apply to supporters, so every dropdown page is
                    // hidden.
                    lLSortDropDown.setVisibility(View.GONE);
                    lLSortDropDownDistance.setVisibility(View.GONE);
                    lLSortDropDownNames.setVisibility(View.GONE);
                    lLSortDropDownNames2.setVisibility(View.GONE);
                    lLSortDropDownNames3.setVisibility(View.GONE);

                    InSupportView = true;
                    // If a list request is pending, no supporter request is sent here.
                    if (!isLoading) {
                        isLoading = true;
                        getSupports(true);
                    }
                } else {
                    // ATTACK View
                    tVPopulationDesc.setText(getString(R.string.AttackTarget));
                    // Back to targets: the sort button returns and targets reload from offset 0.
                    lLSortBy.setVisibility(View.VISIBLE);
                    tVSupport.setText("Support");
                    // switch pic
                    iVSupport.setImageResource(R.drawable.shield_soldiers);
                    iVAttackLogo.setImageResource(R.drawable.symbol_war);

                    InSupportView = false;
                    if (!isLoading) {
                        isLoading = true;
                        getTargets(0, true);
                    }
                }
            }
        });

        // sort by button
        lLSortBy.setOnClickListener(new OnClickListener() {
            // Toggles the dropdown: opening hides the list and the arrow, closing brings back the
            // list, closes the name pages and restores label and arrow.
            public void onClick(View v) {
                if (ActivityMain.DebugMode) {
                    Log.v("DEBUNG", "lLSortBy.setOnClickListener");
                }
                if (!dropDownVisible) {
                    // hide attack list
                    lVTargets.setVisibility(View.GONE);
                    // The dropdown takes the place of the list while it is open.
                    lLSortDropDown.setVisibility(View.VISIBLE);
                    dropDownVisible = true;
                    tVTabSortByBtn.setText(getString(R.string.AttackSort));
                    iVSortByUpDownBtn.setVisibility(View.GONE);
                } else {
                    lVTargets.setVisibility(View.VISIBLE);
                    lLSortDropDown.setVisibility(View.GONE);
                    lLSortDropDownNames.setVisibility(View.GONE);
                    lLSortDropDownNames2.setVisibility(View.GONE);
                    lLSortDropDownNames3.setVisibility(View.GONE);
                    dropDownVisible = false;

                    // Only the "distance" and "name" keys get their label back here; for other
                    // keys the label keeps the dropdown title it got when opening.
                    if (sortBy.equals("distance")) {
                        tVTabSortByBtn.setText(getString(R.string.AttackSortTime));
                    } else if (sortBy.equals("name")) {
                        tVTabSortByBtn.setText(getString(R.string.AttackSortName));
                    }
                    if (sortDownUp) {
                        iVSortByUpDownBtn.setImageResource(R.drawable.arrow_up_clicked);
                    } else if (sortDownUp) {
                        iVSortByUpDownBtn.setImageResource(R.drawable.arrow_down_clicked);
                    }
                    iVSortByUpDownBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        // sort by distance sub buttons use the shared click handler
        LinearLayout lLSortByDistanceTop = (LinearLayout) this.findViewById(R.id.lLSortByDistanceTop);
        // The four distance entries share handleClick, which derives key and direction from the
        // view id.
        lLSortByDistanceTop.setOnClickListener(handleClick);
        LinearLayout lLSortByDistanceDown = (LinearLayout) this.findViewById(R.id.lLSortByDistanceDown);
        lLSortByDistanceDown.setOnClickListener(handleClick);
        LinearLayout lLSortByDistanceUpNoProtect = (LinearLayout) this.findViewById(R.id.lLSortByDistanceUpNoProtect);
        lLSortByDistanceUpNoProtect.setOnClickListener(handleClick);
        LinearLayout lLSortByDistanceDownNoProtect = (LinearLayout) this.findViewById(R.id.lLSortByDistanceDownNoProtect);
        lLSortByDistanceDownNoProtect.setOnClickListener(handleClick);

        // Name dropdown top level
        LinearLayout lLSortByNameTop = (LinearLayout) this.findViewById(R.id.lLSortByNameTop);
        // The name and distance entries only switch pages inside the dropdown; the BACK entries
        // return to the top page.
        lLSortByNameTop.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                lLSortDropDown.setVisibility(View.GONE);
                lLSortDropDownNames.setVisibility(View.VISIBLE);
            }
        });

        // Name dropdown BACK[ToSort] top level
        LinearLayout lLSortByNameBack = (LinearLayout) this.findViewById(R.id.lLSortByNameBack);
        lLSortByNameBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                lLSortDropDown.setVisibility(View.VISIBLE);
                lLSortDropDownNames.setVisibility(View.GONE);
            }
        });

        // Name dropdown 2 BACK[ToSort] top level
        LinearLayout lLSortByName2Back = (LinearLayout) this.findViewById(R.id.lLSortByName2Back);
        lLSortByName2Back.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                lLSortDropDown.setVisibility(View.VISIBLE);
                lLSortDropDownNames2.setVisibility(View.GONE);
            }
        });

        // Name dropdown 3 BACK[ToSort] top level
        LinearLayout lLSortByName3Back = (LinearLayout) this.findViewById(R.id.lLSortByName3Back);
        lLSortByName3Back.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                lLSortDropDown.setVisibility(View.VISIBLE);
                lLSortDropDownNames3.setVisibility(View.GONE);
            }
        });

        // Name dropdown 2
        LinearLayout lLSortByName2Top = (LinearLayout) this.findViewById(R.id.lLSortByName2Top);
        lLSortByName2Top.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                lLSortDropDown.setVisibility(View.GONE);
                lLSortDropDownNames2.setVisibility(View.VISIBLE);
            }
        });

        // Name dropdown 3
        LinearLayout lLSortByName3Top = (LinearLayout) this.findViewById(R.id.lLSortByName3Top);
        lLSortByName3Top.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                lLSortDropDown.setVisibility(View.GONE);
                lLSortDropDownNames3.setVisibility(View.VISIBLE);
            }
        });

        // Distance dropdown
        LinearLayout lLSortByDistance = (LinearLayout) this.findViewById(R.id.lLSortByDistance);
        lLSortByDistance.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                lLSortDropDown.setVisibility(View.GONE);
                lLSortDropDownDistance.setVisibility(View.VISIBLE);
            }
        });

        // Distance dropdown BACK
        LinearLayout lLSortByDistanceBack = (LinearLayout) this.findViewById(R.id.lLSortByDistanceBack);
        lLSortByDistanceBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                lLSortDropDown.setVisibility(View.VISIBLE);
                lLSortDropDownDistance.setVisibility(View.GONE);
            }
        });

        // sort by name from 1...9, shared click handler
        LinearLayout lLSortByNameTopFrom1 = (LinearLayout) this.findViewById(R.id.lLSortByNameTopFrom1);
        // Each letter entry uses handleClick; the view id alone selects the key and the page to
        // close.
        lLSortByNameTopFrom1.setOnClickListener(handleClick);

        // sort by name from B
        LinearLayout lLSortByNameTopFromB = (LinearLayout) this.findViewById(R.id.lLSortByNameTopFromB);
        lLSortByNameTopFromB.setOnClickListener(handleClick);

        // sort by name from C
        LinearLayout lLSortByNameTopFromC = (LinearLayout) this.findViewById(R.id.lLSortByNameTopFromC);
        lLSortByNameTopFromC.setOnClickListener(handleClick);

        // sort by name from D
        LinearLayout lLSortByNameTopFromD = (LinearLayout) this.findViewById(R.id.lLSortByNameTopFromD);
        lLSortByNameTopFromD.setOnClickListener(handleClick);

        // sort by name from E
        LinearLayout lLSortByNameTopFromE = (LinearLayout) this.findViewById(R.id.lLSortByNameTopFromE);
        lLSortByNameTopFromE.setOnClickListener(handleClick);

        // sort by name from F
        LinearLayout lLSortByNameTopFromF = (LinearLayout) this.findViewById(R.id.lLSortByNameTopFromF);
        lLSortByNameTopFromF.setOnClickListener(handleClick);

        // sort by name from G
        LinearLayout lLSortByNameTopFromG = (LinearLayout) this.findViewById(R.id.lLSortByNameTopFromG);
        lLSortByNameTopFromG.setOnClickListener(handleClick);

        // sort by name from H
        LinearLayout lLSortByNameTopFromH = (LinearLayout) this.findViewById(R.id.lLSortByNameTopFromH);
        lLSortByNameTopFromH.setOnClickListener(handleClick);

        // sort by name from I
        LinearLayout lLSortByNameTopFromI = (LinearLayout) this.findViewById(R.id.lLSortByNameTopFromI);
        lLSortByNameTopFromI.setOnClickListener(handleClick);

        // sort by name from J
        LinearLayout lLSortByNameTopFromJ = (LinearLayout) this.findViewById(R.id.lLSortByNameTopFromJ);
        lLSortByNameTopFromJ.setOnClickListener(handleClick);

        // sort by name from K
        LinearLayout lLSortByNameTopFromK = (LinearLayout) this.findViewById(R.id.lLSortByNameTopFromK);
        lLSortByNameTopFromK.setOnClickListener(handleClick);

        // sort by name from L
        LinearLayout lLSortByNameTopFromL = (LinearLayout) this.findViewById(R.id.lLSortByNameTopFromL);
        lLSortByNameTopFromL.setOnClickListener(handleClick);

        // sort by name from M
        LinearLayout lLSortByNameTopFromM = (LinearLayout) this.findViewById(R.id.lLSortByNameTopFromM);
        lLSortByNameTopFromM.setOnClickListener(handleClick);

        // sort by name from N
        LinearLayout lLSortByNameTopFromN = (LinearLayout) this.findViewById(R.id.lLSortByNameTopFromN);
        lLSortByNameTopFromN.setOnClickListener(handleClick);

        // sort by name from O
        LinearLayout lLSortByNameTopFromO = (LinearLayout) this.findViewById(R.id.lLSortByNameTopFromO);
        lLSortByNameTopFromO.setOnClickListener(handleClick);

        // sort by name from P
        LinearLayout lLSortByNameTopFromP = (LinearLayout) this.findViewById(R.id.lLSortByNameTopFromP);
        lLSortByNameTopFromP.setOnClickListener(handleClick);

        // sort by name from Q
        LinearLayout lLSortByNameTopFromQ = (LinearLayout) this.findViewById(R.id.lLSortByNameTopFromQ);
        lLSortByNameTopFromQ.setOnClickListener(handleClick);

        // sort by name from R
        LinearLayout lLSortByNameTopFromR = (LinearLayout) this.findViewById(R.id.lLSortByNameTopFromR);
        lLSortByNameTopFromR.setOnClickListener(handleClick);

        // sort by name from S
        LinearLayout lLSortByNameTopFromS = (LinearLayout) this.findViewById(R.id.lLSortByNameTopFromS);
        lLSortByNameTopFromS.setOnClickListener(handleClick);

        // sort by name from T
        LinearLayout lLSortByNameTopFromT = (LinearLayout) this.findViewById(R.id.lLSortByNameTopFromT);
        lLSortByNameTopFromT.setOnClickListener(handleClick);

        // sort by name from U
        LinearLayout lLSortByNameTopFromU = (LinearLayout) this.findViewById(R.id.lLSortByNameTopFromU);
        lLSortByNameTopFromU.setOnClickListener(handleClick);

        // sort by name from V
        LinearLayout lLSortByNameTopFromV = (LinearLayout) this.findViewById(R.id.lLSortByNameTopFromV);
        lLSortByNameTopFromV.setOnClickListener(handleClick);

        // sort by name from X
        LinearLayout lLSortByNameTopFromX = (LinearLayout) this.findViewById(R.id.lLSortByNameTopFromX);
        lLSortByNameTopFromX.setOnClickListener(handleClick);

        // Alliance own and other
        LinearLayout lLFilterAlliance = (LinearLayout) this.findViewById(R.id.lLFilterAlliance);
        // Users without an alliance do not see the own-alliance filter.
        if (UserAllianceId.equals("0")) {
            // no alliance member? hide it
            lLFilterAlliance.setVisibility(View.GONE);
        } else {
            // member? ok, the click
            lLFilterAlliance.setOnClickListener(handleClick);
        }

        LinearLayout lLFilterAllianceOther = (LinearLayout) this.findViewById(R.id.lLFilterAllianceOther);
        // The other-alliances filter needs the embassy.
        if (UserEmbssy.equals("0")) {
            // no embssy? hide it
            lLFilterAllianceOther.setVisibility(View.GONE);
        } else {
            // embssy? ok, the click
            lLFilterAllianceOther.setOnClickListener(handleClick);
        }

        // Actions
        LinearLayout lLFilterActions = (LinearLayout) this.findViewById(R.id.lLFilterActions);
        lLFilterActions.setOnClickListener(handleClick);

        // Units
        LinearLayout lLFilterUnits = (LinearLayout) this.findViewById(R.id.lLFilterUnits);
        lLFilterUnits.setOnClickListener(handleClick);

        // Search
        LinearLayout lLFilterSearch = (LinearLayout) this.findViewById(R.id.lLFilterSearch);
        // Opens a search dialog. The enter key and the send button run the same steps: at least 3
        // characters, then sortBy "search" with the text, a reload from offset 0, and the text
        // saved so the next onCreate restores it.
        lLFilterSearch.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Search dialog
    	        mySearchDialog = new Dialog(ActivityAttack.this);
    	        // The title has to be removed before setContentView.
    	        mySearchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    			mySearchDialog.setContentView(R.layout.popup_attack_filter_search);
    			mySearchDialog.setCancelable(true);
    			
    			TextView tVSearchHead = (TextView) mySearchDialog.findViewById(R.id.tVSearchHead);
        		tVSearchHead.setTypeface(ActivityMain.typeNormal);

        		final TextView tVSendSearchBtn = (TextView) mySearchDialog.findViewById(R.id.tVSendSearchBtn);
        		tVSendSearchBtn.setTypeface(ActivityMain.typeNormal);
        		
        		final EditText eTenterText = (EditText) mySearchDialog.findViewById(R.id.eTenterText);
        		eTenterText.setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Reacts only to the key-down of enter; returning false lets the text
                        // field handle the key as well.
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                            // Texts shorter than 3 characters get a toast and the dialog stays
                            // open.
                            if (eTenterText.getText().toString().length() < 3) {
                            	Toast.makeText(getApplicationContext(), getString(R.string.AttackSearchErrorShort), Toast.LENGTH_LONG).show();
                            } else {
                        		SearchString = eTenterText.getText().toString();
                            	mySearchDialog.dismiss();
	
	    						sortBy = "search";
	    						sortDownUp = true;  
	
	    						// Counters reset so the reply replaces the list instead of
	    						// appending to it.
	    						Loaded = 0;
	    						ScrollState = 0;
	    	    				LoadCount = 0;
	    				        if (!isLoading) {
	    				        	isLoading = true;
	    				        	getTargets(0, true);
	    				        }
	    						lVTargets.setVisibility(View.VISIBLE);	
	    						lLSortDropDown.setVisibility(View.GONE);			
	    						lLSortDropDownDistance.setVisibility(View.GONE);			
			
	    						// save last sort status
	    						SharedPreferences.Editor editor = appPrefs.edit();
	    						// Both the key and the text are saved; onCreate reads the text
	    						// only when the key is "search".
	    						editor.putString("AppPrefsSortTargetsBy", "search");
	    						editor.putString("AppPrefsSortSearchString", SearchString);
	    						editor.commit();
			
	    						// change text top right
	    						tVTabSortByBtn.setText(getString(R.string.AttackFilterSearch));
			
	    						// The dropdown counts as closed, so the next tap on the sort
	    						// button opens it again.
	    						dropDownVisible = false;
                            }
                        }
                        return false;
                    }
                });

        		final LinearLayout lLSendMsgBtn = (LinearLayout) mySearchDialog.findViewById(R.id.lLSendMsgBtn);
        		lLSendMsgBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// Same rules and steps as the enter key above.
                    	if (eTenterText.getText().toString().length() < 3) {
                        	Toast.makeText(getApplicationContext(), getString(R.string.AttackSearchErrorShort), Toast.LENGTH_LONG).show();
                        } else {
	                    	SearchString = eTenterText.getText().toString();
	                    	mySearchDialog.dismiss();
	                    	
	    					sortBy = "search";
	    					sortDownUp = true;    
	    					
	    					Loaded = 0;
	    					ScrollState = 0;
	    					LoadCount = 0;
	    			        if (!isLoading) {
	    			        	isLoading = true;
	    			        	getTargets(0, true);
	    			        }
	    					lVTargets.setVisibility(View.VISIBLE);	
	    					lLSortDropDown.setVisibility(View.GONE);			
	    					lLSortDropDownDistance.setVisibility(View.GONE);			
	    					
	        				// save last sort status
	    					SharedPreferences.Editor editor = appPrefs.edit();
	         				editor.putString("AppPrefsSortTargetsBy", "search");
	         				editor.putString("AppPrefsSortSearchString", SearchString);
	         				editor.commit();
	        						
	    					// change text top right
	    					tVTabSortByBtn.setText(getString(R.string.AttackFilterSearch));
	    					
	    					dropDownVisible = false;
                        }
                    }
        		});
    			// The search dialog is rebuilt on every tap of the search entry.
    			mySearchDialog.show();
            }
        });

        // Goldmines
        LinearLayout lLFilterGoldmines = (LinearLayout) this.findViewById(R.id.lLFilterGoldmines);
        // Users with mining level 0 do not see the goldmine filter.
        if (UserFacElseMiningLevel > 0) {
        	lLFilterGoldmines.setOnClickListener(handleClick);
        } else {
        	// if no goldmines people, hide the filter button
        	lLFilterGoldmines.setVisibility(View.GONE);
        }

        // set top text
		if (sortBy.equals("distance")) {
			// Label for the restored order; "search" appears in this chain because it can come
			// from the preferences.
			tVTabSortByBtn.setText(getString(R.string.AttackSortTime));
		} else if (sortBy.equals("distanceNoPro")) {
			tVTabSortByBtn.setText(getString(R.string.AttackSortTimeNP));
		} else if (sortBy.equals("name")) {
			tVTabSortByBtn.setText(getString(R.string.AttackSortName));
		} else if (sortBy.equals("nameFrom1")) {
			tVTabSortByBtn.setText(getString(R.string.AttackSortNameFrom1));
		} else if (sortBy.equals("nameFromB")) {
			tVTabSortByBtn.setText(getString(R.string.AttackSortNameFromB));
		} else if (sortBy.equals("nameFromD")) {
			tVTabSortByBtn.setText(getString(R.string.AttackSortNameFromD));
		} else if (sortBy.equals("nameFromE")) {
			tVTabSortByBtn.setText(getString(R.string.AttackSortNameFromE));
		} else if (sortBy.equals("nameFromF")) {
			tVTabSortByBtn.setText(getString(R.string.AttackSortNameFromF));
		} else if (sortBy.equals("nameFromG")) {
			tVTabSortByBtn.setText(getString(R.string.AttackSortNameFromG));
		} else if (sortBy.equals("nameFromH")) {
			tVTabSortByBtn.setText(getString(R.string.AttackSortNameFromH));
		} else if (sortBy.equals("nameFromI")) {
			tVTabSortByBtn.setText(getString(R.string.AttackSortNameFromI));
		} else if (sortBy.equals("nameFromJ")) {
			tVTabSortByBtn.setText(getString(R.string.AttackSortNameFromJ));
		} else if (sortBy.equals("nameFromK")) {
			tVTabSortByBtn.setText(getString(R.string.AttackSortNameFromK));
		} else if (sortBy.equals("nameFromL")) {
			tVTabSortByBtn.setText(getString(R.string.AttackSortNameFromL));
		} else if (sortBy.equals("nameFromM")) {
			tVTabSortByBtn.setText(getString(R.string.AttackSortNameFromM));
		} else if (sortBy.equals("nameFromN")) {
			tVTabSortByBtn.setText(getString(R.string.AttackSortNameFromN));
		} else if (sortBy.equals("nameFromO")) {
			tVTabSortByBtn.setText(getString(R.string.AttackSortNameFromO));
		} else if (sortBy.equals("nameFromP")) {
			tVTabSortByBtn.setText(getString(R.string.AttackSortNameFromP));
		} else if (sortBy.equals("nameFromQ")) {
			tVTabSortByBtn.setText(getString(R.string.AttackSortNameFromQ));
		} else if (sortBy.equals("nameFromR")) {
			tVTabSortByBtn.setText(getString(R.string.AttackSortNameFromR));
		} else if (sortBy.equals("nameFromS")) {
			tVTabSortByBtn.setText(getString(R.string.AttackSortNameFromS));
		} else if (sortBy.equals("nameFromT")) {
			tVTabSortByBtn.setText(getString(R.string.AttackSortNameFromT));
		} else if (sortBy.equals("nameFromU")) {
			tVTabSortByBtn.setText(getString(R.string.AttackSortNameFromU));
		} else if (sortBy.equals("nameFromV")) {
			tVTabSortByBtn.setText(getString(R.string.AttackSortNameFromV));
		} else if (sortBy.equals("nameFromX")) {
			tVTabSortByBtn.setText(getString(R.string.AttackSortNameFromX));
		} else if (sortBy.equals("alliance")) {
    		tVTabSortByBtn.setText(getString(R.string.AttackSortAllianceOwn));
		} else if (sortBy.equals("allianceOther")) {
    		tVTabSortByBtn.setText(getString(R.string.AttackSortAllianceOther));
		} else if (sortBy.equals("actions")) {
			tVTabSortByBtn.setText(getString(R.string.AttackFilterAction));
		} else if (sortBy.equals("units")) {
			tVTabSortByBtn.setText(getString(R.string.AttackFilterUnits));
		} else if (sortBy.equals("goldmines")) {
			tVTabSortByBtn.setText(getString(R.string.AttackFilterGoldmines));
		} else if (sortBy.equals("search")) {
			tVTabSortByBtn.setText(getString(R.string.AttackFilterSearch));
		}
		if (sortDownUp) {
			iVSortByUpDownBtn.setImageResource(R.drawable.arrow_up_clicked);
		} else if (!sortDownUp) {
			iVSortByUpDownBtn.setImageResource(R.drawable.arrow_down_clicked);
		}
		iVSortByUpDownBtn.setVisibility(View.VISIBLE);

		// remember the collapsed height of the abort attack window
		LinLayCancelMove = (LinearLayout) this.findViewById(R.id.LinLayCancelMove);
		// The layout height of the panel is the collapsed size; expansion and every collapse refer
		// back to it.
		AttackAbortPopUpHeight = LinLayCancelMove.getLayoutParams().height;

		// tap expands the abort attack window
        LinLayCancelMove.setOnClickListener(new OnClickListener() {
        	// Tapping the panel expands it to six times the collapsed height, shows the abort and
        	// continue buttons and fills the info text.
        	public void onClick(View v) {
        		if (ActivityMain.DebugMode) {
        			Log.v("DEBUNG", "LinLayCancelMove.setOnClickListener");
        		}
					// Saved so the layout listener restores the list position after the panel
					// grows.
					listPosUsedAni = lVTargets.getFirstVisiblePosition();

					// make visible and change up from height
					LinLayCancelMove.getLayoutParams().height = Math.round(AttackAbortPopUpHeight * 6);
					// With a collapsed height of 40 px the panel becomes 240 px before the
					// slide-in animation starts.
					Animation myFadeInFromBottomAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_bottom);
		        	LinLayCancelMove.startAnimation(myFadeInFromBottomAnimation);

					TextView tVTimer2 = (TextView) findViewById(R.id.tVTimer);

					// show abort buttons
					LinearLayout LinLayCancelButtons = (LinearLayout) findViewById(R.id.LinLayCancelButtons);
					// The abort and continue buttons only exist in the expanded state; every
					// collapse hides them again.
					LinLayCancelButtons.setVisibility(View.VISIBLE);

					// make infos
					TextView tVCancelAttackInfo = (TextView) findViewById(R.id.tVCancelAttackInfo);

					TextView tVAbortAttackBtn = (TextView) findViewById(R.id.tVAbortAttackBtn);
					TextView tVContinueAttackBtn = (TextView) findViewById(R.id.tVContinueAttackBtn);

					// Font choice
					if (UserFontEnabled) {
						// Ballantines font
			        	Typeface typeBtn = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
			        	// The font file is loaded from the assets again on every tap.
			        	tVCancelAttackInfo.setTypeface(typeBtn);
			        	tVCancelAttackInfo.setLineSpacing(0.0f, 0.8f);

			        	tVAbortAttackBtn.setTypeface(typeBtn);
			        	tVContinueAttackBtn.setTypeface(typeBtn);

			        	tVTimer2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
					} else {
						// system serif font
						Typeface typeBtn = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
			        	// Without the custom font the serif system font is used with smaller
			        	// explicit sizes.
			        	tVCancelAttackInfo.setTypeface(typeBtn);
			        	tVCancelAttackInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

			        	tVAbortAttackBtn.setTypeface(typeBtn);
			        	tVAbortAttackBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			        	tVContinueAttackBtn.setTypeface(typeBtn);
			        	tVContinueAttackBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

			        	tVTimer2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					}
		        	tVCancelAttackInfo.setVisibility(View.VISIBLE);
		        	// The info text names the move target and adds the penalty text on a second
		        	// line, both from the last update.
		        	tVCancelAttackInfo.setText(getString(R.string.AttackCancelAttack, abortName) + "\n" + abortPenalty);
        	}
		});

        // continue attack: collapse the abort window again
        LinearLayout lLContinueAttack = (LinearLayout) this.findViewById(R.id.lLContinueAttack);
        // Continue keeps the move and collapses the panel back to its stored height.
        lLContinueAttack.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		if (ActivityMain.DebugMode) {
        			Log.v("DEBUNG", "lLContinueAttack.setOnClickListener");
        		}
				listPosUsedAni = lVTargets.getFirstVisiblePosition();

				// This local shadows the field of the same name; both refer to the same view.
				LinearLayout LinLayCancelMove = (LinearLayout) findViewById(R.id.LinLayCancelMove);
       			// back to collapsed height
       			LinLayCancelMove.getLayoutParams().height = Math.round(AttackAbortPopUpHeight);
       			Animation myFadeInFromBottomAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_bottom);

       			// requestLayout applies the height change before the slide-out animation.
       			LinLayCancelMove.requestLayout();
       			LinLayCancelMove.startAnimation(myFadeInFromBottomAnimation);

       			TextView tVCancelAttackInfo = (TextView) findViewById(R.id.tVCancelAttackInfo);
       			tVCancelAttackInfo.setVisibility(View.GONE);
       			LinearLayout LinLayCancelButtons = (LinearLayout) findViewById(R.id.LinLayCancelButtons);
       			LinLayCancelButtons.setVisibility(View.GONE);
       			TextView tVTimer2 = (TextView) findViewById(R.id.tVTimer);

				// Font choice
				if (UserFontEnabled) {
					// The timer returns to its collapsed size, 16 sp with the custom font and 12
					// sp without.
					tVTimer2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				} else {
					tVTimer2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				}
        	}
		});

        // abort attack button inside abort extra tab
        LinearLayout lLAbortAttack = (LinearLayout) this.findViewById(R.id.lLAbortAttack);
        // Abort sends CANCELATTACK with the id from the last update; receiveCancelAttack collapses
        // the panel when the server confirms.
        lLAbortAttack.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		if (ActivityMain.DebugMode) {
        			Log.v("DEBUNG", "lLAbortAttack.setOnClickListener");
        		}
				listPosUsedAni = lVTargets.getFirstVisiblePosition();

        		getDataTask = new DownloadTask(ActivityAttack.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
    			getDataTask.paramWorldId = WorldId;
    			getDataTask.paramFunction = "CANCELATTACK";
        		getDataTask.paramVersion = "0.761";
        		getDataTask.paramID = UserID;
        		getDataTask.paramAttackCancelId = abortID;
        		// A wait dialog shows while the cancel request runs.
        		getDataTask.showWaitDialog = true;
    			try {
    				// Simply executes the AsyncTask
    				getDataTask.execute(new String[] { ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl });
    			} catch (Exception e) {
    				if (ActivityMain.DebugMode) {
    					Log.v("ERROR", "Exception: " + e.getMessage());
    				}
    			}
        	}
		});

        // MCrypt key from user name
        String UserRandomKey = "-KEY-PLACEHOLDER-" + ActivityMain.md5(UserName) + "-KEY-PLACEHOLDER-";
        mcrypt = new MCrypt(UserRandomKey);
    }

    /**
     * Re-reads the account id and chat id, shows the attack info dialog when it has not been
     * confirmed, restarts the poll after 100 ms and redraws from the current fields.
     */
    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences sharedPreferences;
        // WorldId starts at 0 and onCreate reads it from the global prefs. World 1 uses the bare
        // preference file name; any other world gets its number appended, e.g. world 3 reads
        // "ArtTraderPrefs3".
        if (WorldId == 1) {
            sharedPreferences = getSharedPreferences("ArtTraderPrefs", Context.MODE_PRIVATE);
        } else {
            sharedPreferences = getSharedPreferences("ArtTraderPrefs" + WorldId, Context.MODE_PRIVATE);
        }
        // Read on each resume, so the poll sends the stored values of that moment.
        UserID = sharedPreferences.getString("AppPrefsID", "");
        UserChatHighId = sharedPreferences.getInt("AppPrefsChatHighId", -1);

        // The dialog reuses the protected-info layout with the war symbol and a shield as logo.
        if (AttackInfoShowed.equals("0")) {
            final Dialog myDialog = new Dialog(ActivityAttack.this);
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            myDialog.setContentView(R.layout.popup_attack_protected_info);
            myDialog.setCancelable(true);
            TextView tVpopProtectInfo = (TextView) myDialog.findViewById(R.id.tVpopProtectInfo);
            if (UserFontEnabled) {
                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
                tVpopProtectInfo.setTypeface(font);
            } else {
                Typeface font = Typeface.create(Typeface.SERIF, Typeface.NORMAL); // KAISER-ONLINE-DISPLAY-FONT
                tVpopProtectInfo.setTypeface(font); // KAISER-ONLINE-DISPLAY-FONT
                tVpopProtectInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                tVpopProtectInfo.setLineSpacing(0, 1.2f);
            }
            LinearLayout LLProtectInfo = (LinearLayout) myDialog.findViewById(R.id.lLProtectInfo);
            LinearLayout LLLogo = (LinearLayout) myDialog.findViewById(R.id.lLLogo);
            ImageView iVLogo = (ImageView) myDialog.findViewById(R.id.iVLogo);
            // Drawables are resolved by name at run time.
            int resid = getApplicationContext().getResources().getIdentifier("symbol_war", "drawable", getApplicationContext().getPackageName());
            iVLogo.setImageResource(resid);
            resid = getApplicationContext().getResources().getIdentifier("shield", "drawable", getApplicationContext().getPackageName());
            LLLogo.setBackgroundResource(resid);
            tVpopProtectInfo.setText(getString(R.string.AttackInfo));

            // Tapping the box and cancelling with back both store "1", so the dialog appears once
            // until the info icon resets the flag.
            LLProtectInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor prefEditor = appPrefs.edit();
                    prefEditor.putString("AppPrefsAttackInfoShowed", "1"); // string
                    AttackInfoShowed = "1";
                    prefEditor.commit(); // applies changes

                    myDialog.dismiss();
                }
            });

            myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    SharedPreferences.Editor prefEditor = appPrefs.edit();
                    prefEditor.putString("AppPrefsAttackInfoShowed", "1"); // string
                    AttackInfoShowed = "1";
                    prefEditor.commit(); // applies changes

                    myDialog.dismiss();
                }
            });

            myDialog.show();
        }

        // Removing first leaves only one pending poll even when onResume runs twice in a row.
        mHandler.removeCallbacks(mPollTask);
        mHandler.postDelayed(mPollTask, 100);

        // Redraws from the fields already held; the poll reply redraws again with fresh data.
        refreshScreen(true);
    }

    /**
     * Stops the update loop and the abort countdown while the screen is not visible; requests
     * already sent still deliver their replies.
     */
    @Override
    public void onPause(){
        super.onPause();
        mHandler.removeCallbacks(mPollTask);
        // The countdown checks this flag on its next tick and stops.
        killRunnable = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Custom slide animation for leaving the screen, replacing the default exit transition.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * showDialog is unboxed, so null is not allowed. The response is handled by
     * onResponseListenerTargets.
     */
    private void getSupports(Boolean showDialog) {
        // The dots mark the pending request until refreshScreen runs.
        tVResort.setText("." + getString(R.string.AttackHead) + ".");

        // getDataTask is borrowed to build the request and restored at the end, so an action reply
        // still pending finds its own task in the field.
        DownloadTask previousDataTask = getDataTask;
        getDataTask = new DownloadTask(ActivityAttack.this, getString(R.string.pleaseWaitLoadEmperrorsMsg), onResponseListenerTargets);
        getDataTask.paramWorldId = WorldId;

        getDataTask.paramFunction = "ATTACKGETSUPPORTS";
        getDataTask.paramVersion = "0.761"; // KAISER-ONLINE-VERSION!
        getDataTask.paramID = UserID;
        if (showDialog) { getDataTask.showWaitDialog = true; }
        // The list listener reads getTargetsTask, so the new task is registered there before it
        // starts.
        getTargetsTask = getDataTask;
        try {
            getDataTask.execute(new String[]{ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl});
        } catch (Exception ignored) {
            if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + ignored.getMessage());
        }
        // Restores the action task that getDataTask held before this call.
        getDataTask = previousDataTask;
    }

    /**
     * Requests one page of targets starting at listPosition, using the current sortBy, direction,
     * search text and oneUserOnly; the reply goes to receiveTargets through
     * onResponseListenerTargets.
     */
    private void getTargets(Integer listPosition, Boolean showDialog) {
        tVResort.setText("." + getString(R.string.AttackHead) + ".");

        // Borrows getDataTask the same way as getSupports and restores it below.
        DownloadTask previousDataTask = getDataTask;
        getDataTask = new DownloadTask(ActivityAttack.this, getString(R.string.pleaseWaitLoadEmperrorsMsg), onResponseListenerTargets);
        getDataTask.paramWorldId = WorldId;
        getDataTask.paramFunction = "ATTACKGETTARGETS2";
        getDataTask.paramVersion = "0.761"; // KAISER-ONLINE-VERSION!
        getDataTask.paramID = UserID;
        // "0" asks for all players, any other value for that single player.
        getDataTask.paramToUserId = oneUserOnly;
        // Paging offsets are multiples of MaxDB: 0, 50, 100 and so on.
        getDataTask.paramOffset = String.valueOf(listPosition);

        // Maps key and direction to a server sort code. Distance upwards and the plain "name" key
        // upwards fall through to "0"; distance downwards is "1"; the no-protection distance pair
        // is "30" up and "31" down. Letter keys, filters and search ignore the direction, so
        // "nameFromM" sends "9" either way.
        if (sortBy.equals("distance") && !sortDownUp) {
            getDataTask.paramSortOrder = "1";
        } else if (sortBy.equals("distanceNoPro") && sortDownUp) {
            getDataTask.paramSortOrder = "30";
        } else if (sortBy.equals("distanceNoPro") && !sortDownUp) {
            getDataTask.paramSortOrder = "31";
        } else if (sortBy.equals("nameFrom1")) {
            getDataTask.paramSortOrder = "2";
        } else if (sortBy.equals("name") && !sortDownUp) {
            getDataTask.paramSortOrder = "3";
        } else if (sortBy.equals("alliance")) {
            getDataTask.paramSortOrder = "4";
        } else if (sortBy.equals("allianceOther")) {
            getDataTask.paramSortOrder = "20";
        } else if (sortBy.equals("actions")) {
            getDataTask.paramSortOrder = "5";
        } else if (sortBy.equals("units")) {
            getDataTask.paramSortOrder = "6";
        } else if (sortBy.equals("goldmines")) {
            getDataTask.paramSortOrder = "7";
        } else if (sortBy.equals("nameFromB")) {
            getDataTask.paramSortOrder = "12";
        } else if (sortBy.equals("nameFromC")) {
            getDataTask.paramSortOrder = "17";
        } else if (sortBy.equals("nameFromD")) {
            getDataTask.paramSortOrder = "10";
        } else if (sortBy.equals("nameFromE")) {
            getDataTask.paramSortOrder = "18";
        } else if (sortBy.equals("nameFromF")) {
            getDataTask.paramSortOrder = "13";
        } else if (sortBy.equals("nameFromG")) {
            getDataTask.paramSortOrder = "19";
        } else if (sortBy.equals("nameFromH")) {
            getDataTask.paramSortOrder = "8";
        } else if (sortBy.equals("nameFromI")) {
            getDataTask.paramSortOrder = "21";
        } else if (sortBy.equals("nameFromJ")) {
            getDataTask.paramSortOrder = "22";
        } else if (sortBy.equals("nameFromK")) {
            getDataTask.paramSortOrder = "14";
        } else if (sortBy.equals("nameFromL")) {
            getDataTask.paramSortOrder = "23";
        } else if (sortBy.equals("nameFromM")) {
            getDataTask.paramSortOrder = "9";
        } else if (sortBy.equals("nameFromN")) {
            getDataTask.paramSortOrder = "24";
        } else if (sortBy.equals("nameFromO")) {
            getDataTask.paramSortOrder = "25";
        } else if (sortBy.equals("nameFromP")) {
            getDataTask.paramSortOrder = "15";
        } else if (sortBy.equals("nameFromQ")) {
            getDataTask.paramSortOrder = "26";
        } else if (sortBy.equals("nameFromR")) {
            getDataTask.paramSortOrder = "27";
        } else if (sortBy.equals("nameFromS")) {
            getDataTask.paramSortOrder = "11";
        } else if (sortBy.equals("nameFromT")) {
            getDataTask.paramSortOrder = "28";
        } else if (sortBy.equals("nameFromU")) {
            getDataTask.paramSortOrder = "29";
        } else if (sortBy.equals("nameFromV")) {
            getDataTask.paramSortOrder = "16";
        } else if (sortBy.equals("nameFromX")) {
            getDataTask.paramSortOrder = "32";
        } else if (sortBy.equals("search")) {
            // A search also sends the typed text as paramText.
            getDataTask.paramSortOrder = "100";
            getDataTask.paramText = SearchString;
        } else { // Sorting "distance"
            // Any key not matched above, including unknown values read from the preferences, sends
            // "0".
            getDataTask.paramSortOrder = "0";
        }

        // showDialog only switches the wait dialog on; false leaves the task's own default.
        if (showDialog) { getDataTask.showWaitDialog = true; }
        getTargetsTask = getDataTask;
        try {
            getDataTask.execute(new String[]{ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl});
        } catch (Exception ignored) {
            if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + ignored.getMessage());
        }
        getDataTask = previousDataTask;
    }

    /**
     * Redraws the header area from fields: title, alliance badges, embassy and chat icons, chat
     * badge, the abort panel while a move can still be cancelled, the support switch and the sort
     * button.
     */
    private void refreshScreen(boolean screenRefresh) {
        // The plain title replaces the dotted loading title.
        tVResort.setText(getString(R.string.AttackHead));

        // Alliance invitation
        LinLayAllianceRequest.setVisibility(View.GONE);
        // Both badges are hidden first and reappear only with the embassy and a count other than
        // "0".
        LinLayAllianceAttacks.setVisibility(View.GONE);
        if (UserEmbssy.equals("1")) {
            if (!UserAllianceInvitation.equals("0")) {
                LinLayAllianceRequest.setVisibility(View.VISIBLE);
                tVAllianceRequest.setText(UserAllianceInvitation);
            }
            if (!UserAllianceAttacks.equals("0")) {
                LinLayAllianceAttacks.setVisibility(View.VISIBLE);
                tVAllianceAttacks.setText(UserAllianceAttacks);
            }
        }

        TextView tVChatNewMsgs = (TextView) findViewById(R.id.tVChatNewMsgs);
        if (UserEmbssy.equals("1")) {
            tVEmbssy.setVisibility(View.VISIBLE);
            iVEmbssy.setVisibility(View.VISIBLE);

            // Chat requires both the embassy and an alliance.
            if (!UserAllianceId.equals("0")) {
                iVChat.setVisibility(View.VISIBLE);
                tVChat.setVisibility(View.VISIBLE);
            } else {
                iVChat.setVisibility(View.GONE);
                tVChat.setVisibility(View.GONE);
            }

            if (!UserAllianceBlazon.equals("0")) {
                // The alliance blazon replaces the embassy icon, looked up by the name "blazon_"
                // plus the blazon id.
                int resid = getApplicationContext().getResources().getIdentifier("blazon_" + UserAllianceBlazon, "drawable", getApplicationContext().getPackageName());
                iVEmbssy.setImageResource(resid);
            }
        } else {
            tVEmbssy.setVisibility(View.GONE);
            iVEmbssy.setVisibility(View.GONE);

            iVChat.setVisibility(View.GONE);
            tVChat.setVisibility(View.GONE);
            // Without the embassy the icon falls back to the default embassy symbol.
            iVEmbssy.setImageResource(R.drawable.symbol_embassy);
        }

        // The badge shows the count from the last update and hides at 0.
        if (ChatNewMsgs > 0) {
            tVChatNewMsgs.setVisibility(View.VISIBLE);
            tVChatNewMsgs.setText(String.valueOf(ChatNewMsgs));
        } else {
            tVChatNewMsgs.setVisibility(View.GONE);
        }

        // Abort Attack Timer
        if (abortTimeEnd > System.currentTimeMillis()) {
            // While abortTimeEnd lies in the future, the line slides out, the abort panel slides
            // in with the timer font and mode icons, and the countdown starts.
            listPosUsedAni = lVTargets.getFirstVisiblePosition();
            // Tints the countdown bar red.
            pBabortAttack.getProgressDrawable().setColorFilter(getResources().getColor(R.color.red), android.graphics.PorterDuff.Mode.SRC_IN);

            final LinearLayout LinLayLine = (LinearLayout) findViewById(R.id.LinLayLine);
            Animation animOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_bottom);
            LinLayLine.startAnimation(animOut);
            LinLayLine.setVisibility(View.GONE);

            Animation animIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_bottom_task);
            LinLayCancelMove.startAnimation(animIn);
            LinLayCancelMove.setVisibility(View.VISIBLE);

            ImageView iVAttackCancel1 = (ImageView) findViewById(R.id.iVAttackCancel1);
            ImageView iVAttackCancel2 = (ImageView) findViewById(R.id.iVAttackCancel2);
            final TextView tVTimer = (TextView) findViewById(R.id.tVTimer);

            if (UserFontEnabled) {
                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
                tVTimer.setTypeface(font);
            } else {
                Typeface font = Typeface.create(Typeface.SERIF, Typeface.NORMAL); // KAISER-ONLINE-DISPLAY-FONT
                tVTimer.setTypeface(font); // KAISER-ONLINE-DISPLAY-FONT
                tVTimer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }


            if (abortMode.equals("Support")) {
                iVAttackCancel1.setImageResource(R.drawable.symbol_war_green);
                iVAttackCancel2.setImageResource(R.drawable.symbol_war_green);
            } else if (abortMode.equals("Attack")) {
                iVAttackCancel1.setImageResource(R.drawable.symbol_war_red);
                iVAttackCancel2.setImageResource(R.drawable.symbol_war_red);
            }

            // Clearing the stop flag lets the countdown run; its first tick follows after 1 ms.
            killRunnable = false;
            mHandler2.postDelayed(cancelAttackDisplay, 1);

            if (ActivityMain.DebugMode) Log.v("DEBUG", "XXX listPosUsed " + listPosUsed);
        } else {
            // -1 keeps the layout listener from moving the list.
            listPosUsedAni = -1;
        }

        // The support switch shows when any of the three support counts is not "0".
        if (UserSoldiersSupport.equals("0") && UserSpiesSupport.equals("0") && UserCavalrySupport.equals("0")) {
            iVSupport.setVisibility(View.GONE);
            tVSupport.setVisibility(View.GONE);
        } else {
            iVSupport.setVisibility(View.VISIBLE);
            tVSupport.setVisibility(View.VISIBLE);
        }

        // With a single target there is nothing to sort.
        if (!oneUserOnly.equals("0")) {
            lLSortBy.setVisibility(View.GONE);
        }
    }

    /**
     * Builds and shows the support dialog for a target, fills it with the
     * target's troop and timing data, and wires up the send-back button and
     * the target's profile picture.
     */
    public void showSupport(Integer regionID, int position) {

        // The row at this list position is split into "#TD#" fields: [0] player id, [1] to [3]
        // name parts, [4] and [11] travel seconds of soldiers and cavalry, [5] to [7] soldier, spy
        // and cavalry counts, [8] alliance name, [9] blazon id and [12] the picture flag.
        String all = AllTargets.get(position);
        final String[] TargetDataExt = all.split("#TD#");

        mySupportDialog = new Dialog(this);
        mySupportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mySupportDialog.setContentView(R.layout.popup_attack_support);
        mySupportDialog.setCancelable(true);

        TextView txtSend = (TextView) mySupportDialog
                .findViewById(R.id.tVpopAttacksSend);
        txtSend.setTypeface(ActivityMain.typeNormal);
        // TargetName is kept in the field, like in showAttack.
        TargetName = ActivityMain.getName(TargetDataExt[1], TargetDataExt[2],
                TargetDataExt[3], false, "");
        txtSend.setText(getString(R.string.AttackSupporterReturn, TargetName));

        TextView txtAllyInfo = (TextView) mySupportDialog
                .findViewById(R.id.tVAllyInfo);

        final TextView txtStart = (TextView) mySupportDialog.findViewById(R.id.tVButtonStart);
        txtStart.setTypeface(ActivityMain.typeNormal);

        TextView txtDistance = (TextView) mySupportDialog.findViewById(R.id.tVDistance);
        txtDistance.setTypeface(ActivityMain.typeNormal);

        final TextView txtAttackTime2Target = (TextView) mySupportDialog
                .findViewById(R.id.tVAttackTime);
        txtAttackTime2Target.setTypeface(ActivityMain.typeNormal);

        final TextView txtAttackTime2TargetCavalry = (TextView) mySupportDialog
                .findViewById(R.id.tVAttackTimeCavalry);
        txtAttackTime2TargetCavalry.setTypeface(ActivityMain.typeNormal);

        final TextView txtCavalryCount = (TextView) mySupportDialog
                .findViewById(R.id.tVCavalryCount);
        final TextView txtSpyCount = (TextView) mySupportDialog.findViewById(R.id.tVSpyCount);
        final TextView txtSoldierCount = (TextView) mySupportDialog.findViewById(R.id.tVSoldierCount);

        TextView txtSupporterReturn = (TextView) mySupportDialog
                .findViewById(R.id.tVSupportSendBackInfo);

        iVAttackDefendHead = (ImageView) mySupportDialog.findViewById(R.id.iVAttackDefendHead);
        ImageView iVPlayerLogo = (ImageView) mySupportDialog.findViewById(R.id.iVPlayerLogo);
        // The crown is the default logo until an alliance blazon replaces it.
        iVPlayerLogo.setImageResource(R.drawable.splashscreen_crown);

        LinearLayout lLCalvaryTime = (LinearLayout) mySupportDialog
                .findViewById(R.id.lLCalvaryTimeTo);
        LinearLayout lLSendSoldierCount = (LinearLayout) mySupportDialog
                .findViewById(R.id.lLSendSoldiersCount);
        LinearLayout lLSendCavalryCount = (LinearLayout) mySupportDialog
                .findViewById(R.id.lLSendCavalryCount);
        LinearLayout lLSendSpyCount = (LinearLayout) mySupportDialog
                .findViewById(R.id.lLSendSpiesCount);

        final LinearLayout lLStartButton = (LinearLayout) mySupportDialog
                .findViewById(R.id.lLStartButton);
        final LinearLayout lLbuttonProgress = (LinearLayout) mySupportDialog
                .findViewById(R.id.lLbuttonProgress);
        final LinearLayout lLStartDone = (LinearLayout) mySupportDialog
                .findViewById(R.id.lLStartDone2);
        final LinearLayout lLSattel = (LinearLayout) mySupportDialog
                .findViewById(R.id.lLAttackButton);

        DecimalFormat df1 = new DecimalFormat("##0");
        DecimalFormat df2 = new DecimalFormat("#0.0");

        // Seconds become rounded minutes: 7350 s is 122.5 min and Math.round gives 123.
        double MinAttackTime = Math.round((Integer
                .parseInt(TargetDataExt[4]) / 60.0));
        double MinCavalryTime = Math.round((Integer
                .parseInt(TargetDataExt[11]) / 60.0));

        // UserFontEnabled starts as true and onCreate reads it from the prefs.
        if (UserFontEnabled) {
            txtAllyInfo.setTypeface(ActivityMain.typeNormal);
            txtSupporterReturn.setTypeface(ActivityMain.typeNormal);
        } else {
            txtAllyInfo.setTypeface(ActivityMain.typeNormalAlt);
            txtAllyInfo.setTextSize(2, 16);
            txtSupporterReturn.setTextSize(2, 12);
        }

        // A blazon id other than "0" shows the alliance name and its blazon.
        if (!TargetDataExt[9].equals("0")) {
            txtAllyInfo.setVisibility(View.VISIBLE);
            txtAllyInfo.setText(getString(R.string.AllianceNameInfo) + ": "
                    + TargetDataExt[8]);

            iVPlayerLogo.setImageResource(getApplicationContext()
                    .getResources()
                    .getIdentifier("blazon_" + TargetDataExt[9], "drawable",
                            getApplicationContext().getPackageName()));
        } else {
            txtAllyInfo.setVisibility(View.GONE);
        }

        // Above 1440 min the time is shown in days with one decimal, above 180 min in hours,
        // otherwise in minutes: 123 gives " = 123 min", 300 gives " = 5.0 h" and 2880 gives " =
        // 2.0 d".
        if (MinAttackTime > 1440.0) {
            txtAttackTime2Target.setText(" = " + df2.format(MinAttackTime / 1440.0) + " d");
        } else if (MinAttackTime > 180.0) {
            txtAttackTime2Target.setText(" = " + df2.format(MinAttackTime / 60.0) + " h");
        } else {
            txtAttackTime2Target.setText(" = " + df1.format(MinAttackTime) + " min");
        }

        // Cavalry time and count rows appear only when the supporter has cavalry stationed here.
        if (!TargetDataExt[7].equals("0")) {

            if (MinCavalryTime > 1440.0) {
                txtAttackTime2TargetCavalry.setText(" = " + df2.format(MinCavalryTime / 1440.0) + " d");
            } else if (MinCavalryTime > 180.0) {
                txtAttackTime2TargetCavalry.setText(" = " + df2.format(MinCavalryTime / 60.0) + " h");
            } else {
                txtAttackTime2TargetCavalry.setText(" = " + df1.format(MinCavalryTime) + " min");
            }

            txtCavalryCount.setText(TargetDataExt[7]);
        } else {
            lLCalvaryTime.setVisibility(View.GONE);
            lLSendCavalryCount.setVisibility(View.GONE);
        }

        // Unit rows with a count of "0" are hidden.
        if (TargetDataExt[6].equals("0")) {
            lLSendSpyCount.setVisibility(View.GONE);
        } else {
            txtSpyCount.setText(TargetDataExt[6]);
        }

        if (TargetDataExt[5].equals("0")) {
            lLSendSoldierCount.setVisibility(View.GONE);
        } else {
            txtSoldierCount.setText(TargetDataExt[5]);
        }

        lLStartButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // With no units at all the counts turn red and nothing is sent.
                if (TargetDataExt[5].equals("0") && TargetDataExt[6].equals("0") && TargetDataExt[7].equals("0")) {
                    txtSoldierCount.setTextColor(Color.RED);
                    txtSpyCount.setTextColor(Color.RED);
                    txtCavalryCount.setTextColor(Color.RED);
                } else {

                    // The network check runs before the button is disabled, so a failed check
                    // leaves it usable.
                    if (!ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
                        Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
                    } else {
                        // The button is disabled and a progress view replaces the label while the
                        // recall runs.
                        lLStartButton.setEnabled(false);

                        lLbuttonProgress.setVisibility(View.VISIBLE);
                        lLSattel.setVisibility(View.GONE);
                        lLStartDone.setVisibility(View.GONE);

                        lLStartButton.setAlpha(0.7F);

                        getDataTask = new DownloadTask(ActivityAttack.this,
                                getString(R.string.pleaseWaitMsg),
                                onResponseListener2);
                        getDataTask.paramWorldId = WorldId;
                        getDataTask.paramFunction = "RETURNTROOPS";
                        getDataTask.paramVersion = "0.761";
                        getDataTask.paramID = UserID;
                        getDataTask.paramToUserId = TargetDataExt[0];
                        // paramText "sendBack" marks the recall from the support list; the recall
                        // button in showAttack sends no text.
                        getDataTask.paramText = "sendBack";
                        getDataTask.showWaitDialog = false;
                        try {
                            getDataTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl);
                        } catch (Exception ex) {
                            if (ActivityMain.DebugMode) {
                                Log.v("ERROR", "Exception: " + ex.getMessage());
                            }
                        }

                    }
                }
            }
        });

        mySupportDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                SupportDialogVisible = false;
            }
        });
        mySupportDialog.show();

        // Set after show, so receiveGetPic places a picture reply into this dialog.
        SupportDialogVisible = true;

        // With picture flag "1" the head image comes from profileBitmap, the cache or the server,
        // in that order.
        if (TargetDataExt[12].equals("1")) {
            // The picture is reused only when its target matches profilePicLoaded.
            if (!TargetDataExt[0].equals(String.valueOf(profilePicLoaded))) {

                String pic = ActivityMain.getBase64Pic(WorldId, TargetDataExt[0], false);
                // "0" from getBase64Pic means no cached picture, and the task below asks the
                // server instead.
                if (!pic.equals("0")) {
                    if (ActivityMain.DebugMode) {
                        Log.v("TMP", "showAttack / getBase64Pic: Cache Hit!");
                    }

                    // Cached strings of 20 characters or fewer are not decoded.
                    if (pic.length() > 20) {
                        byte[] decodedString = Base64.decode(pic, Base64.DEFAULT);
                        profileBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        iVAttackDefendHead.setImageBitmap(profileBitmap);
                    }

                } else {
                    // The reply goes to receiveGetPic, which fills iVAttackDefendHead of this
                    // dialog.
                    getDownloadTask = new DownloadTask(ActivityAttack.this,
                            getString(R.string.pleaseWaitMsg),
                            onResponseListener3);
                    getDownloadTask.paramWorldId = WorldId;
                    getDownloadTask.paramFunction = "GETPIC";
                    getDownloadTask.paramVersion = "0.761";
                    getDownloadTask.paramID = UserID;
                    getDownloadTask.paramToUserId = TargetDataExt[0];
                    getDownloadTask.showWaitDialog = false;

                    try {
                        getDownloadTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl);
                    } catch (Exception ex) {
                        if (ActivityMain.DebugMode) {
                            Log.v("ERROR", "Exception: " + ex.getMessage());
                        }
                    }
                }
            } else {
                iVAttackDefendHead.setImageBitmap(profileBitmap);
            }
        }

    }

	/**
	 * Opens either the protected-target info or the send-troops dialog for the row at TargetID,
	 * which is a list position; afterwards a no-soldiers notice can open on top.
	 */
	public void showAttack(View v, Integer ShowProtectInfo, final int TargetID) {
    	
		// Player rows hold at least 22 "#TD#" fields. As used here: [4] and [20] travel seconds,
		// [5] population with -1 and -2 marking goldmines, [7] protection minutes, [8], [11] and
		// [17] support counts, [9], [10], [18] and [19] units on the way and returning, [14] to
		// [16] alliance name, blazon and id, [21] picture flag.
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
			
			// The info dialog opens only for a protected target outside the user's own non-zero
			// alliance that has no supporting soldiers, spies or cavalry; otherwise the send
			// dialog opens.
			final Dialog myDialog = new Dialog(this);
			myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			myDialog.setContentView(R.layout.popup_attack_protected_info);
			myDialog.setCancelable(true);
			
			// Components
			
			Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
			Typeface mySerifTypeface = Typeface.create (Typeface.SERIF, Typeface.NORMAL);
			
			TextView tVpopProtectInfo = (TextView) myDialog.findViewById(R.id.tVpopProtectInfo);
			// Protection minutes are split into days, hours and minutes: 1530 gives 1 day, the
			// remaining 90 give 1 hour, leaving 30, shown as "01d:01h:30min".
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
			
			// "#00" pads to two digits, so 5 becomes "05".
			DecimalFormat myFormat2 = new DecimalFormat("#00");
			
			if (days > 0) {	myProtectInfo = myProtectInfo + myFormat2.format(days) + "d:";	}
			else			myProtectInfo = myProtectInfo + "00d:";
			
			if (hours > 0)	myProtectInfo = myProtectInfo + myFormat2.format(hours) + "h:";
			else			myProtectInfo = myProtectInfo + "00h:";
			
			myProtectInfo = myProtectInfo + myFormat2.format(myProtectTime) + "min";
			
			// The time is appended below the layout's own text.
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
			// Counts are read fresh from the preferences, which receiveUpdate and sendTroopsDone
			// keep current.
			UserSoldiers = appPrefs.getString("AppPrefsSoldiers", "0");
			UserSpiesInMission = appPrefs.getString("AppPrefsSpiesInMission", "0");
			UserSpies = appPrefs.getString("AppPrefsSpies", "0");
			UserCavalryInMission = appPrefs.getString("AppPrefsCavalryInMission", "0");
			UserCavalry = appPrefs.getString("AppPrefsCavalry", "0");
			
			// One try block: a failed parse leaves that int and all later ones at their previous
			// values.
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
			
			// Every dialog starts with nothing selected.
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
	        // Minutes rounded from seconds: 95 s gives 1.58, rounded to 2.
	        myDistance = Math.round(Integer.parseInt(targetJArray[4]) / 60.0);
	        myDistanceCavalry = Math.round(Integer.parseInt(targetJArray[20]) / 60.0);		// (m)
	        if (ActivityMain.DebugMode){	Log.v("DEBUG", "DISTANCE CAVALRY: " + targetJArray[20]);  }
	        // The population is bucketed further down into labels such as "< 100k" for 72000;
	        // goldmine rows carry -1 or -2 and fall into "< 5k".
	        Integer myPopulation = Integer.parseInt(targetJArray[5]);
	        TextView tVTargetName = (TextView) myAttackDialog.findViewById(R.id.tVTargetName);
			// Kept in TargetName so sendTroopsDone can pass it to the attack wheel.
			TargetName = ActivityMain.getName(targetJArray[1], targetJArray[2], targetJArray[3],  false, "");
			
			// Small screens with the custom font get a 30 sp name.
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
	    		// One dp in pixels, rounded: 3 at density 3.0, giving top and bottom padding of 15
	    		// and 30 px.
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
	        // The crown is replaced by a blazon or gold bars further down.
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
	        
	        // Spy controls become visible only when spies are enabled.
	        if (UserFacMilitSpiesEnabled) {
	        	iVSpyLeft.setVisibility(View.VISIBLE);
	        	iVSpyRight.setVisibility(View.VISIBLE);
	        	lLSendSpiesButtons.setVisibility(View.VISIBLE);
	        	lLSendSpiesCount.setVisibility(View.VISIBLE);
	        }
	        
	        // Cavalry controls and travel time appear only when the user owns cavalry; the time
	        // uses the same day, hour and minute thresholds as soldiers.
	        if (UserCavalryInt > 0) {
	        	lLSendCavalryButtons.setVisibility(View.VISIBLE);
	        	lLSendCavalryCount.setVisibility(View.VISIBLE);
	        	lLCavalryTimeTo.setVisibility(View.VISIBLE);
	        	
				// Time
				
		        if (myDistanceCavalry > 1440)	tVAttackTimeCavalry.setText(" = " + myFormat4.format(myDistanceCavalry / 1440) + " d");
		        else {
		        	if (myDistanceCavalry > 180)	tVAttackTimeCavalry.setText(" = " + myFormat4.format(myDistanceCavalry / 60) + " h");
		        	else								tVAttackTimeCavalry.setText(" = " + myFormat.format(myDistanceCavalry) + " min");
		        }
		        
	        } else {
	        	lLCavalryTimeTo.setVisibility(View.GONE);
	        	lLSendCavalryCount.setVisibility(View.GONE);
	 	    }
	        
			// Cut font size for small displays         
	        if (ActivityMain.DebugMode){	Log.v("DEBUG", "dpWidth: " + String.valueOf(dpWidth));  }
	        // Below 380 dp fonts and icons shrink to fit.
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
	        	
	        	// Pixel values scale with density: 40 dp becomes 120 px at density 3.0.
	        	float scale = getResources().getDisplayMetrics().density; 
	        	
	        	ImageView iVSoldier = (ImageView) myAttackDialog.findViewById(R.id.iVSoldier);
	        	iVSoldier.setMaxHeight(Math.round(40 * scale));
	        	ImageView iVSpy = (ImageView) myAttackDialog.findViewById(R.id.iVSpy);
	        	iVSpy.setMaxHeight(Math.round(40 * scale));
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
	        // Above 5000 free soldiers the middle and large steps become +100 and +1000.
	        if (UserSoldiersInt - UserSoldiersInMissionInt > 5000) {
	        	sendHighValues = true;
	            tVBuy10Soldiers.setText("+100");
	        	tVBuy100Soldiers.setText("+1000");
	        } else {
	        	sendHighValues = false;
	            tVBuy10Soldiers.setText("+10");
	        	tVBuy100Soldiers.setText("+100");
	        }
	        
	        // The max labels show the total minus the units in a mission.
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
			
			// Font choice as elsewhere: the custom typeface, or serif with explicit sizes.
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
			
			// A row in the user's own non-zero alliance starts in support mode with the mode
			// switch disabled.
			if (targetJArray[16].equals(UserAllianceId) && (!targetJArray[16].equals("0"))) {
				
				// Support (this user is from same alliance)
				
				AttackDefendMode = "S";
				iVAttackDefend.setImageResource(R.drawable.shield_soldiers_brown);
   			 	// The head image is reset to the mode symbol only while profilePicLoaded is
   			 	// non-zero; the picture logic at the end may then draw a bitmap over it.
   			 	if (profilePicLoaded != 0) {
	           	 	iVAttackDefendHead.setImageResource(R.drawable.shield_soldiers);
   			 	}
				iVButtonStart.setImageResource(R.drawable.shield_soldiers_brown);					        	    				        		
				tVpopAttacksSend.setText(getString(R.string.AttackSupport));
				tVButtonStart.setText(getString(R.string.AttackSupport));
				
				// Disable button
				
				lLAttackDefendButton.setEnabled (false);
				
			} else {
	
	    		// Population -1 or -2 marks a goldmine; other rows are players and start in attack
	    		// mode.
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
	    			// -2 is an occupied goldmine: field [3] splits on "##U##" into the mine name
	    			// and the occupant's name part.
	    			if (targetJArray[5].equals("-2")) {			    		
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
						// -1 is a goldmine held by barbarians.
						tVAllyInfo.setText(getString(R.string.AttackOccupied) + " " + getString(R.string.AttackBarbarians));
	    			}
	    			// Goldmines get mountain images, a disabled mode switch and no population, and
	    			// the start button label reads like sending.
	    			iVAttackDefendHead.setImageResource(R.drawable.gold_bars);
		    		lLAttackDefendButton.setBackgroundResource(R.drawable.mountain2);
		    		lLAttackDefendButton.setEnabled (false);	// Disable button
		    		
		    		// Goldmine images
		    		
	                ImageView imageView1 = (ImageView) myAttackDialog.findViewById(R.id.imageView1);
	                // The first two images become mountains with the goldmine width; five others
	                // are hidden.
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
			
			// Rows without any support hide the support block; with support the mode switches to
			// support, and for players the icon and labels follow.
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
				
			// For players the spy and cavalry support rows are set again from [11] and [17].
			if (!targetJArray[5].equals("-1") && !targetJArray[5].equals("-2")) {
		    	if (targetJArray[11].equals("0"))		lLSupportInfoSpies.setVisibility(View.GONE);
		    	else									lLSupportInfoSpies.setVisibility(View.VISIBLE);	
		    	
		    	if (targetJArray[17].equals("0"))		lLSupportInfoCavalry.setVisibility(View.GONE);
		    	else									lLSupportInfoCavalry.setVisibility(View.VISIBLE);	
			}
	        
	        // The on-the-way line joins outgoing and returning soldiers, e.g. [9] "20" and [10]
	        // "5" give "20 <on the way> / 5 <on return>"; with both "0" the line is hidden.
	        if (targetJArray[9].equals("0")) {
	        	if (targetJArray[10].equals("0"))		lLOnTheWay.setVisibility(View.GONE);
	        	else									tVOnTheWayInfo.setText(targetJArray[10] + " " + getString(R.string.AttackOnReturn));
	        } else {
	        	if (targetJArray[10].equals("0"))		tVOnTheWayInfo.setText(targetJArray[9] + " " + getString(R.string.AttackOnTheWay));
	        	else									tVOnTheWayInfo.setText(targetJArray[9] + " " + getString(R.string.AttackOnTheWay) + " / " + targetJArray[10] + " " + getString(R.string.AttackOnReturn));
	        }
	        
	        // Same for cavalry from [18] and [19].
	        if (targetJArray[18].equals("0")) {
	        	if (targetJArray[19].equals("0"))		lLOnTheWayCavalry.setVisibility(View.GONE);
	        	else									tVOnTheWayInfoCavalry.setText(targetJArray[19] + " " + getString(R.string.AttackOnReturn));
	        } else {
	        	if (targetJArray[19].equals("0"))		tVOnTheWayInfoCavalry.setText(targetJArray[18] + " " + getString(R.string.AttackOnTheWay));
	        	else									tVOnTheWayInfoCavalry.setText(targetJArray[18] + " " + getString(R.string.AttackOnTheWay) + " / " + targetJArray[19] + " " + getString(R.string.AttackOnReturn));
	        }
	        
    		// Alliance
    		
    		if (targetJArray[5].equals("-1") || targetJArray[5].equals("-2")) {
    			// Goldmines show gold bars as logo; players with a blazon id other than "0" show
    			// alliance name and blazon.
    			iVPlayerLogo.setImageResource(R.drawable.gold_bars);
    		} else {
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
    		
    		// A founder sees the invite button for players without alliance, unless the player's
    		// id is in the "#NP#" invite list.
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
    			// A founder sees a remove button for members of the own alliance.
    			if (UserAllianceRole.equals("founder") && targetJArray[16].equals(UserAllianceId)) {
    				LinLayAllianceInvButton.setVisibility(View.VISIBLE);
    				tVAllianceInvButton.setText(getString(R.string.AllianceRemove));
    			} else {
        			LinLayAllianceInvButton.setVisibility(View.GONE);
    			}
    		}
    		
    		// Goldmines get no alliance button.
    		if (targetJArray[5].equals("-1") || targetJArray[5].equals("-2")) {
    			LinLayAllianceInvButton.setVisibility(View.GONE);
    		}

    		// Request to join alliance

    		if (!UserEmbssy.equals("0") && UserAllianceId.equals("0") && !targetJArray[16].equals("0")) {
    			// A user with embassy but without alliance can ask to join the target's alliance,
    			// unless its id is already in the "#NA#" request list. This check runs last and
    			// can show the button after the rules above hid it.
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
    		// Remembered so the press effect below can restore the exact size.
    		ButtonHeightOrg = params.height;
    		ButtonWidthOrg = params.width;
	        
	        // Click: Change Attack/Support
	        
	        lLAttackDefendButton.setOnClickListener(new View.OnClickListener() {
	        	@Override      
	        	public void onClick(View v) {
	    			// The switch flips between attack and support, changing icons and labels.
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
				// Dims the switch while pressed; returning false lets the click handler run too.
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN)			lLAttackDefendButton.setAlpha ((float) 0.75);
					else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL))	lLAttackDefendButton.setAlpha ((float) 1);		
					return false;
				}	        	
	        });	     
	        
	        // Click: Buy 1 Soldiers
	        
	        tVBuy1Soldiers.setOnClickListener(new View.OnClickListener() {
	        	@Override      
	        	public void onClick(View v) {
	        		// Adds one and clamps to the free soldiers; the max label turns red when the
	        		// value was clamped.
	        		SendSoldiersValue++;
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
	        		
	        		// When the value is exactly 1 the step replaces it instead of adding: 1
	        		// becomes 10, while 0 becomes 10 and 10 becomes 20.
	        		if (sendHighValues) {
	        			if (SendSoldiersValue == 1)	SendSoldiersValue = 100;
	        			else						SendSoldiersValue = SendSoldiersValue + 100;
	        		} else {
		        		if (SendSoldiersValue == 1)	SendSoldiersValue = 10;
		        		else						SendSoldiersValue = SendSoldiersValue + 10;
	        		}
	        		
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
	        		
	        		// Same replacement rule for the large step: 1 becomes 100, or 1000 with high
	        		// values.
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
	        		Send100Soldiers++;
	        		// The hint appears on exactly the twelfth tap.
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
	        		// Long click selects every free soldier. Returning false does not consume the
	        		// event, so the click handler may also run on release; its clamp keeps the
	        		// maximum.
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
	        		// Reset returns to 0 and clears the red max label.
	        		SendSoldiersValue = 0;
	        		tVMaxSoldier.setTextColor(Color.BLACK);
	        		tVSoldierCount.setText(String.valueOf(SendSoldiersValue));
	            }  
	        });
	        
	        // Click: Buy 1 Spies
	        
	        tVSend1Spy.setOnClickListener(new View.OnClickListener() {
	        	@Override      
	        	public void onClick(View v) {
	        		// Spies follow the same steps and clamp as soldiers, without the high-value
	        		// steps.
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
	        		// Cavalry follows the same rules as spies.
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
	        		// Sending needs at least one unit; otherwise all three counts turn red.
	        		if (SendSoldiersValue == 0 && SendSpiesValue == 0 && SendCavalryValue == 0) {
	        			tVSoldierCount.setTextColor(Color.RED);
	        			tVSpyCount.setTextColor(Color.RED);
	        			tVCavalryCount.setTextColor(Color.RED);
	        		} else {
		    			ConnectivityManager myConMan = (ConnectivityManager) ActivityAttack.this.getSystemService(Context.CONNECTIVITY_SERVICE);
		    			if (!ActivityMain.isNetworkAvailable(myConMan)) {
		    				 Toast myToast = Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG);
		                     myToast.show();
		    			} else {
	
			            	// Change button to progress
			        		
			        		lLStartButton.setEnabled (false);
			        		// Both buttons are disabled, so a second tap cannot send again while
			        		// the request runs.
			        		lLAttackDefendButton.setEnabled (false);	// Disable button
			    				        	            
			            	lLAttackButton.setVisibility(LinearLayout.GONE); 
			                lLbuttonProgress.setVisibility(LinearLayout.VISIBLE);
			                lLStartDone2.setVisibility(LinearLayout.GONE);
			                lLStartButton.setAlpha((float) 0.7);
			                
				        	    // Start background task to GET DATA
			    			
				        	    getDataTask = new DownloadTask(ActivityAttack.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
				        	    // SENDTROOPS carries the target id, the mode and the three counts;
				        	    // the reply goes to sendTroopsDone.
				        	    getDataTask.paramWorldId = WorldId;
				        	    getDataTask.paramFunction = "SENDTROOPS";
				        	    getDataTask.paramVersion = "0.761";
				        	    getDataTask.paramID = UserID;
				        	    getDataTask.paramToUserId = targetJArray[0];
				        	    getDataTask.paramAttackSupport = AttackDefendMode;
				        	    getDataTask.paramAttackSoldiers = String.valueOf(SendSoldiersValue);
				        	    getDataTask.paramAttackSpies = String.valueOf(SendSpiesValue);
				        	    getDataTask.paramAttackCavalry = String.valueOf(SendCavalryValue);
				        	    // ts is sent only once a server time stamp is known.
				        	    if (UserTsec > 0)	getDataTask.paramDateSec = UserTsec;
				        	    getDataTask.showWaitDialog = false;
				        	    try {                       
				        	        getDataTask.execute(new String[] {ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl});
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
					
					// Press effect: the button shrinks by 10 px in height and 15 px in width and
					// gets its stored size back on release or cancel; returning false keeps the
					// click working.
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
	        		// Recall disables the controls of the dialog and sends RETURNTROOPS for this
	        		// target; returnTroopsDone refreshes the list and closes the dialog.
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
			           getDataTask.execute(new String[] {ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl});
			       } catch (Exception e) {
				    	   if (ActivityMain.DebugMode){	Log.v("ERROR","Exception: " + e.getMessage());  }
			       }
	            }  
	        });
	        
	        // Click: Button - Alliance invite / join request / remove
	        
	        LinLayAllianceInvButton.setOnClickListener(new View.OnClickListener() {      
	        	@Override      
	        	public void onClick(View v) {
	        			     	            
		    		// In debug mode every field of the row is logged.
		    		if (ActivityMain.DebugMode) {
			      	    for (String temp : targetJArray){
			      	        Log.v("DEBUG","One: " + temp );
			      	    }
		    		}
            	    // Start background task to GET DATA
		    			
            	    getDataTask = new DownloadTask(ActivityAttack.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
            	    getDataTask.paramWorldId = WorldId;
            	    // The server function depends on the user's state: no alliance asks to join, a
            	    // founder removes a member of the own alliance, otherwise an invitation goes
            	    // out.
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
            	    // Join requests address the target's alliance id; the other functions address
            	    // the player id.
            	    if (!UserEmbssy.equals("0") && UserAllianceId.equals("0") && !targetJArray[16].equals("0"))	getDataTask.paramToUserId = targetJArray[16]; 
            	    else																						getDataTask.paramToUserId = targetJArray[0]; 
            	    getDataTask.showWaitDialog = true;
            	    try {                       
            	        getDataTask.execute(new String[] {ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl});
            	   } catch (Exception e) {
			    	   if (ActivityMain.DebugMode){	Log.v("ERROR","Exception: " + e.getMessage());  }
            	   }
	            }  
	        });
	        
	        // OnDismiss
	        
	        myAttackDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	            @Override
	            public void onDismiss(DialogInterface dialog) {
	            	AttackDialogVisible = false;
	            }
	        });
	        
	        // Show Dialog
	        
	        myAttackDialog.show();
	        // Set after show so picture replies land in this dialog.
	        AttackDialogVisible = true;
	        
            // Picture handling as in showSupport, but the flag is field [21].
            if (targetJArray[21].equals("1")) { 
            	// Profile pic available ...

           	 	if (!targetJArray[0].equals(String.valueOf(profilePicLoaded))) {
					String getCache = ActivityMain.getBase64Pic(WorldId, targetJArray[0], false);
					if (!getCache.equals("0")) {
	   			 		// Use Cache
		   			 	if (ActivityMain.DebugMode){	Log.v("TMP","showAttack / getBase64Pic: Cache Hit!");  }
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
						   getDownloadTask.execute(new String[] {ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl});
						} catch (Exception e) {
							if (ActivityMain.DebugMode){	Log.v("ERROR","Exception: " + e.getMessage());  }
						}
					}
           	 	} else {
           	 		iVAttackDefendHead.setImageBitmap(profileBitmap);
           	 	}
            }
		}
			
		// Runs after either dialog: with no free soldiers and no free cavalry a notice opens on
		// top.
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
			// The soldier symbol serves as both background and logo of the notice.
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

		// receive data from asynctask
		private void receiveCancelAttack(String result) 
		{
			// Handles the CANCELATTACK reply: an error opens a dialog, and "AttackCanceld" "1"
			// collapses the abort panel and reloads the list from offset 0 without a wait dialog.
			try 
			{
				JSONObject jData = null;
				jData = new JSONObject(result);

				if (jData.has("Error") ) 
				{
					String ErrorMsg = jData.getString("Error");
					 
					// Only the time-out error gets a translated text; others show the server
					// string.
					if (ErrorMsg.equals("AttackCancelTimeOut")) ErrorMsg = getString(R.string.AttackAbortError);
					
					// The OK button only closes the alert.
					new AlertDialog.Builder(this)
					.setMessage(ErrorMsg)
					.setCancelable(true)
					.setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
						{

						}
					}).show();
				} 
				else 
				{
					if (jData.has("AttackCanceld")) 
					{
						String AttackCanceld = jData.getString("AttackCanceld");

						if (AttackCanceld.equals("1")) 
						{
							Toast.makeText(getApplicationContext(),getString(R.string.AttackAbortDone), Toast.LENGTH_LONG).show();
							LinearLayout lLCancelMove = (LinearLayout) findViewById(R.id.LinLayCancelMove);
							LayoutParams Parames = lLCancelMove.getLayoutParams();
							// Back to the collapsed height before hiding, so the next move opens
							// the panel small.
							Parames.height = Math.round(AttackAbortPopUpHeight);
							lLCancelMove.setVisibility(LinearLayout.GONE);

							TextView tVCancelAttackInfo = (TextView) findViewById(R.id.tVCancelAttackInfo);
							tVCancelAttackInfo.setVisibility(TextView.GONE);

							LinearLayout lLCancelButtons = (LinearLayout) findViewById(R.id.LinLayCancelButtons);
							lLCancelButtons.setVisibility(LinearLayout.GONE);

							lLCancelButtons = (LinearLayout) findViewById(R.id.LinLayLine);
							lLCancelButtons.setVisibility(LinearLayout.VISIBLE);

							TextView TimerText = (TextView) findViewById(R.id.tVTimer);

							if (UserFontEnabled)
							{
								TimerText.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
							}
							else
							{
								TimerText.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
							}

							Loaded = 0;
							ScrollState = 0;
							LoadCount = 0;
							// The reload starts only when no list request is pending.
							if (isLoading == false) 
							{
								isLoading = true;
								getTargets(0,false);
							}
						}
					}
				}
			}  
			catch (Exception e) 
			{
				if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..." + e.getMessage()); 
			}
		}

		/**
		 * Long-press menu for the row at position: message, sabotage and, for founders, an
		 * alliance invitation. Both sub-actions receive the list position as the index they use.
		 */
		public void selectAction( View caller , final Integer TargetId, final int position)
		{ 
			//variablen:
			final String target = AllTargets.get(position);

			// Fields [0] and [16] of the row are read here: player id and alliance id.
			final String[] split2 = target.split("#TD#");
			
			mySelectDialog = new Dialog(ActivityAttack.this);
			mySelectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mySelectDialog.setContentView(R.layout.popup_attack_select_action);
			mySelectDialog.setCancelable(true);
			// Transparent window background, so only the layout's own shapes show.
			mySelectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

			//Schriftarten
			((TextView)mySelectDialog.findViewById(R.id.tVSabotageButton)).setTypeface(ActivityMain.typeNormal);
			((TextView)mySelectDialog.findViewById(R.id.tVMessageButton)).setTypeface(ActivityMain.typeNormal);
			((TextView)mySelectDialog.findViewById(R.id.tVInviteAllianceButton)).setTypeface(ActivityMain.typeNormal);

			//onClick for message Button
			LinearLayout lLyout = (LinearLayout)mySelectDialog.findViewById(R.id.lLMessageBtn);
			lLyout.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					mySelectDialog.dismiss();

					// writeMessage reads its third argument as the list index.
					writeMessage(v,AllTargetsIds.get(position),position);
				}
			});

			//onClick for sabotage Button
			lLyout = (LinearLayout)mySelectDialog.findViewById(R.id.lLSabotageBtn);
			lLyout.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					mySelectDialog.dismiss();

					// doSabotage also uses its third argument as the list index.
					doSabotage(v,AllTargetsIds.get(position),position);
				}
			});

			//alliance invite button
			lLyout = (LinearLayout)mySelectDialog.findViewById(R.id.lLInviteAllianceBtn);
			
			//Diesem Spieler eine Allianzeneinladung schicken
			//die vorraussetzungen für eine Allianzeneinladung sind, man muss Gründer einer Allianz sein
			//und der Spieler darf nicht in einer Allianz sein und nicht schon auf der Einladungsliste stehen.
			
			if (UserAllianceRole.equals("founder") && split2[16].equals("0"))
			{
				// Visible for a founder and a player without alliance; INVISIBLE instead of GONE
				// keeps the menu's layout in place when the player is already invited.
				lLyout.setVisibility(LinearLayout.VISIBLE);
				
				if (UserAllianceInvited.equals("-") == false){
					
					String[] splitInvited = UserAllianceInvited.split("#NP#");
					
					for(int i = 0;i < splitInvited.length;i++){
						
						if(splitInvited[i].equals(split2[0])){
							
							lLyout.setVisibility(LinearLayout.INVISIBLE);
						}
					}
				}
			}
			else if (UserAllianceRole.equals("founder") && split2[16].equals(UserAllianceId))
			{
				lLyout.setVisibility(LinearLayout.INVISIBLE);
			}
			else
			{
				lLyout.setVisibility(LinearLayout.INVISIBLE);
			}

			// Sends ALLIANCEINVITE and closes the menu; the reply goes to
			// sendAllianceInvitationDone.
			lLyout.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					getDataTask = new DownloadTask(ActivityAttack.this,getString(R.string.pleaseWaitMsg),onResponseListener2);

					getDataTask.paramWorldId = WorldId;
					getDataTask.paramFunction = "ALLIANCEINVITE";
					getDataTask.paramVersion = "0.761";
					getDataTask.paramID = UserID;
					// Same recipient rule as the alliance button in showAttack.
					if (UserEmbssy.equals("0") == false && UserAllianceId.equals("0") && !split2[16].equals("0")){
						
						getDataTask.paramToUserId = split2[16];
					}
					else {
						
						getDataTask.paramToUserId = split2[0];
					}
						
					getDataTask.showWaitDialog = true;

					try 
					{
						getDataTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl);
					} 
					catch (Exception e) 
					{
						if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + e.getMessage());
					}
					
					mySelectDialog.dismiss();
				}
			});
			
			//und los gehts.
			mySelectDialog.show();
		}

	// Baut den Sabotage-Dialog für das gewählte Ziel auf
	@SuppressWarnings("deprecation")
	public void doSabotage(View vMainMail, Integer DeviceDensityDPI, int targetId) {
		// Werte auf die Startwerte zurücksetzen und lesen
		SaboteursChance = 0F;
		// false is passed on to getName and getBase64Pic below.
		Boolean popUpSabotReport = false;
		// Gold, spies, soldiers and guards start at 0 here and one try block parses them in order;
		// a failed parse leaves the rest at 0, which disables the matching resource options below.
		UserSoldiersInt = 0;
		UserSpiesInt = 0;
		int UserGoldInt = 0;
		int jgvInt = 0;
		try {
			UserGoldInt = Integer.parseInt(UserGold);
			UserSpiesInt = Integer.parseInt(UserSpies);
			UserSpiesInMissionInt = Integer.parseInt(UserSpiesInMission);
			UserSoldiersInt = Integer.parseInt(UserSoldiers);
			UserSoldiersInMissionInt = Integer.parseInt(UserSoldiersInMission);
			jgvInt = Integer.parseInt(UserGuards);
		} catch(NumberFormatException e) {
			if (ActivityMain.DebugMode) Log.v("ERROR","Exception parseInt (UserGoldInt) " + e.getMessage());
		}
		//User-Details aufsplitten
		final String[] currentTargetSplit = AllTargets.get(targetId).split("#TD#");

    	// Create our dialog
    	mySabotageDialog = new Dialog(this);
    	
    	// Popup-Oberfläche definieren, Inhalt laden
		mySabotageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog is shown before the views are configured because setTarget, setResourceInfo
		// and calcSabotageChance act only while it is showing; the setTarget("") call also clears
		// a target left from an earlier dialog.
		mySabotageDialog.setContentView(R.layout.popup_attack_sabotage);

    	// Popup kann abgebrochen werden
    	mySabotageDialog.setCancelable(true);
		
		// Popup-Oberfläche anzeigen
		mySabotageDialog.show();

		// Alle Schrift mit "normal"-Font definieren (falls gewählt)
		setTarget("");
		calcSabotageChance();
		final TextView tVMainMailHead = (TextView) mySabotageDialog.findViewById(R.id.tVSabToHead);
		final TextView tVMainMailHelp = (TextView) mySabotageDialog.findViewById(R.id.tVSabotageHelp);
		final TextView tVMainMailHelp2 = (TextView) mySabotageDialog.findViewById(R.id.tVSabotageHelp2);
		final TextView tVMainMailHelp3 = (TextView) mySabotageDialog.findViewById(R.id.tVSabotageHelp3);
		final TextView tVMainMailHelp4 = (TextView) mySabotageDialog.findViewById(R.id.tVSabotageHelp4);
		final TextView tVMainMailText = (TextView) mySabotageDialog.findViewById(R.id.tVRessourcesHead);
		final TextView tVMainMailName = (TextView) mySabotageDialog.findViewById(R.id.tVTargetHead);
		final TextView tVMainMailDate = (TextView) mySabotageDialog.findViewById(R.id.tVChanceOfSuccess);
		final TextView tVMainMailBtn = (TextView) mySabotageDialog.findViewById(R.id.tVSendSaboteursBtn);
  	    tVMainMailBtn.setTypeface(ActivityMain.typeNormal);
		if(UserFontEnabled) {
			tVMainMailHead.setTypeface(ActivityMain.typeNormal);
			tVMainMailHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
			tVMainMailText.setTypeface(ActivityMain.typeNormal);
			tVMainMailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
			// The custom font gets a leading dot in front of the layout's text.
			String rTmp = "." + tVMainMailText.getText();
			tVMainMailText.setText(rTmp);
			tVMainMailName.setTypeface(ActivityMain.typeNormal);
			tVMainMailName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
			rTmp = "." + tVMainMailName.getText();
			tVMainMailName.setText(rTmp);
			tVMainMailDate.setTypeface(ActivityMain.typeNormal);
			rTmp = "." + tVMainMailDate.getText();
			tVMainMailDate.setText(rTmp);
			tVMainMailDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
			tVMainMailHelp.setTypeface(ActivityMain.typeNormal);
			tVMainMailHelp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tVMainMailHelp2.setTypeface(ActivityMain.typeNormal);
			tVMainMailHelp2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tVMainMailHelp3.setTypeface(ActivityMain.typeNormal);
			tVMainMailHelp3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tVMainMailHelp4.setTypeface(ActivityMain.typeNormal);
			tVMainMailHelp4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		} else {
			tVMainMailText.setTypeface(ActivityMain.typeNormalAlt);
			tVMainMailName.setTypeface(ActivityMain.typeNormalAlt);
			tVMainMailHead.setTypeface(ActivityMain.typeNormalAlt);
			tVMainMailDate.setTypeface(ActivityMain.typeNormalAlt);
			tVMainMailHelp.setTypeface(ActivityMain.typeNormalAlt);
			tVMainMailHelp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tVMainMailHelp2.setTypeface(ActivityMain.typeNormalAlt);
			tVMainMailHelp2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tVMainMailHelp3.setTypeface(ActivityMain.typeNormalAlt);
			tVMainMailHelp3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tVMainMailHelp4.setTypeface(ActivityMain.typeNormalAlt);
			tVMainMailHelp4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}
		
		// Klickaktion für "Saboteure abschicken" definieren
		final LinearLayout lLMainMailSendBtn = (LinearLayout) mySabotageDialog.findViewById(R.id.lLSendSaboteursBtn);
		// Send checks that a target is chosen and the chance is at least 0.1, then sends
		// SENDSABOTEURS at once without asking again.
		lLMainMailSendBtn.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			if(SabotageTarget.equals("")) {
				new AlertDialog.Builder(ActivityAttack.this).setMessage(getString(R.string.AttackSabotageErrorNoTarget)).setCancelable(true).setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
				}}).show();
			} else if(SaboteursChance<0.1F) {
				new AlertDialog.Builder(ActivityAttack.this).setMessage(getString(R.string.AttackSabotageErrorNoChance)).setCancelable(true).setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {
				}}).show();
			} else {
				// Wir fragen gar nicht erst nach, sondern schicken sofort die Saboteure los
				getDataTask = new DownloadTask(ActivityAttack.this,getString(R.string.pleaseWaitMsg),onResponseListener2);
				getDataTask.paramWorldId = WorldId;
				getDataTask.paramFunction = "SENDSABOTEURS";
				getDataTask.paramVersion = "0.761";
				getDataTask.paramID = UserID;
				// Player id from field [0] and the target kind as paramText.
				getDataTask.paramToUserId = currentTargetSplit[0];
				getDataTask.paramText = SabotageTarget;
				getDataTask.showWaitDialog = true;
				// The pickers keep at most one option per group set, so at most one line per group
				// assigns its parameter.
				if(Resource5kGold) getDataTask.paramKingMoney = "5000";
				if(Resource10kGold) getDataTask.paramKingMoney = "10000";
				if(Resource20kGold) getDataTask.paramKingMoney = "20000";
				if(Resource1Soldier) getDataTask.paramAttackSoldiers = "1";
				if(Resource5Soldiers) getDataTask.paramAttackSoldiers = "5";
				if(Resource10Soldiers) getDataTask.paramAttackSoldiers = "10";
				if(Resource1Spy) getDataTask.paramAttackSpies = "1";
				if(Resource5Spies) getDataTask.paramAttackSpies = "5";
				if(Resource10Spies) getDataTask.paramAttackSpies = "10";
				// Chance in Prozent übertragen
				SaboteursChance = SaboteursChance * 100;
				// The chance goes out in hundredths: 12.5 is sent as "1250.0" and divided back
				// afterwards.
				getDataTask.paramLimit = SaboteursChance.toString();
				SaboteursChance = SaboteursChance / 100;
				// UserTsec starts at 0, so without a stored time no ts is sent.
				if(UserTsec>0) getDataTask.paramDateSec = UserTsec;

				// Do the work (in a thread)
				try {
					getDataTask.execute(new String[] { ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl });
				} catch(Exception e) { if (ActivityMain.DebugMode) Log.v("ERROR","Exception: " + e.getMessage()); }
			}
		}});
		// Klickaktion für Hilfetexte anzeigen/ausblenden
		final ImageView iVMainMailHelp = (ImageView) mySabotageDialog.findViewById(R.id.iVHelpText);
		// Toggles the four help texts together with UserShowSabotageHelp.
		iVMainMailHelp.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			if(UserShowSabotageHelp) {
				UserShowSabotageHelp = false;
				tVMainMailHelp.setVisibility(View.GONE);
				tVMainMailHelp2.setVisibility(View.GONE);
				tVMainMailHelp3.setVisibility(View.GONE);
				tVMainMailHelp4.setVisibility(View.GONE);
			} else {
				UserShowSabotageHelp = true;
				tVMainMailHelp.setVisibility(View.VISIBLE);
				tVMainMailHelp2.setVisibility(View.VISIBLE);
				tVMainMailHelp3.setVisibility(View.VISIBLE);
				tVMainMailHelp4.setVisibility(View.VISIBLE);
			}
		}});

		// Text in der Überschrift korrigieren
		tVMainMailHead.setText(getString(R.string.AttackSendSabotage, "["+UserThisYearSabotages+"]", ActivityMain.getName(currentTargetSplit[1],currentTargetSplit[2],currentTargetSplit[3],popUpSabotReport,"")));
		
		// Profilbild aus dem Cache laden, falls vorhanden
		final ImageView iVMainMailProfil = (ImageView) mySabotageDialog.findViewById(R.id.iVProfil);
		// The profile picture comes from the cache only; when none is cached the view keeps its
		// layout image.
		if(currentTargetSplit[21].equals("1")) {
			final String base64picture = ActivityMain.getBase64Pic(WorldId,currentTargetSplit[0],popUpSabotReport);
			if(!base64picture.equals("0")) {
				if (ActivityMain.DebugMode) Log.v("TMP","writeMessage / getBase64Pic: Cache Hit");
				//Bitmap (Bild) erzeugen
		    	if(base64picture.length()>20) {
		    		final byte[] decodedString = Base64.decode(base64picture, Base64.DEFAULT);
		    		profileBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		    		iVMainMailProfil.setImageBitmap(profileBitmap);
		    	}
			}
		} else {
			// Rows without the picture flag hide the picture view.
			iVMainMailProfil.setVisibility(View.GONE);
		}

	    // Haken-Symbole zunächst ausblenden
		final ImageView iVRes5kGoldHook = (ImageView) mySabotageDialog.findViewById(R.id.iVRes5kGoldHook);
		// All options start unchecked; the free attack block further down may check some again.
		iVRes5kGoldHook.setVisibility(View.GONE);
		Resource5kGold = false;
		final ImageView iVRes10kGoldHook = (ImageView) mySabotageDialog.findViewById(R.id.iVRes10kGoldHook);
		iVRes10kGoldHook.setVisibility(View.GONE);
		Resource10kGold = false;
		final ImageView iVRes20kGoldHook = (ImageView) mySabotageDialog.findViewById(R.id.iVRes20kGoldHook);
		iVRes20kGoldHook.setVisibility(View.GONE);
		Resource20kGold = false;
		//Klick-Aktion für Res-Money
		final LinearLayout lLMainMailAttackGold5k = (LinearLayout) mySabotageDialog.findViewById(R.id.lLResMoney5k);
		// Gold options act like radio buttons that can be cleared: choosing one clears the other
		// two, and tapping the chosen one again clears it. Spies and soldiers follow the same
		// pattern.
		lLMainMailAttackGold5k.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			// andere Gold-Symbole deaktivieren
			iVRes10kGoldHook.setVisibility(View.GONE);
			Resource10kGold = false;
			iVRes20kGoldHook.setVisibility(View.GONE);
			Resource20kGold = false;
			// 5k umschalten
			if(Resource5kGold) {
				iVRes5kGoldHook.setVisibility(View.GONE);
				Resource5kGold = false;
			} else {
				iVRes5kGoldHook.setVisibility(View.VISIBLE);
				Resource5kGold = true;
			}
			// Textzeile neu setzen
			setResourceInfo();
		}});
		// 5k deaktivieren, wenn weniger Gold vorhanden
		if(UserGoldInt<5000) {
			// Options the user cannot pay are disabled and dimmed to 30 % opacity; 5k needs at
			// least 5000 gold.
			lLMainMailAttackGold5k.setEnabled(false);
			lLMainMailAttackGold5k.setAlpha((float) 0.3);
		}
		//10k 
		final LinearLayout lLMainMailAttackGold10k = (LinearLayout) mySabotageDialog.findViewById(R.id.lLResMoney10k);
		lLMainMailAttackGold10k.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			// andere Gold-Symbole deaktivieren
			iVRes5kGoldHook.setVisibility(View.GONE);
			Resource5kGold = false;
			iVRes20kGoldHook.setVisibility(View.GONE);
			Resource20kGold = false;
			// 10k umschalten
			if(Resource10kGold) {
				iVRes10kGoldHook.setVisibility(View.GONE);
				Resource10kGold = false;
			} else {
				iVRes10kGoldHook.setVisibility(View.VISIBLE);
				Resource10kGold = true;
			}
			// Textzeile neu setzen
			setResourceInfo();
		}});
		// 10k deaktivieren, wenn weniger Gold vorhanden
		if(UserGoldInt<10000) {
			lLMainMailAttackGold10k.setEnabled(false);
			lLMainMailAttackGold10k.setAlpha((float) 0.3);
		}
		//20k 
		final LinearLayout lLMainMailAttackGold20k = (LinearLayout) mySabotageDialog.findViewById(R.id.lLResMoney20k);
		lLMainMailAttackGold20k.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			// andere Gold-Symbole deaktivieren
			iVRes5kGoldHook.setVisibility(View.GONE);
			Resource5kGold = false;
			iVRes10kGoldHook.setVisibility(View.GONE);
			Resource10kGold = false;
			// 20k umschalten
			if(Resource20kGold) {
				iVRes20kGoldHook.setVisibility(View.GONE);
				Resource20kGold = false;
			} else {
				iVRes20kGoldHook.setVisibility(View.VISIBLE);
				Resource20kGold = true;
			}
			// Textzeile neu setzen
			setResourceInfo();
		}});
		// 20k deaktivieren, wenn weniger Gold vorhanden
		if(UserGoldInt<20000) {
			lLMainMailAttackGold20k.setEnabled(false);
			lLMainMailAttackGold20k.setAlpha((float) 0.3);
		}
		
		// Haken-Symbole zunächst ausblenden
		final ImageView iVRes1SpyHook = (ImageView) mySabotageDialog.findViewById(R.id.iVRes1SpyHook);
		iVRes1SpyHook.setVisibility(View.GONE);
		Resource1Spy = false;
		final ImageView iVRes5SpiesHook = (ImageView) mySabotageDialog.findViewById(R.id.iVRes5SpiesHook);
		iVRes5SpiesHook.setVisibility(View.GONE);
		Resource5Spies = false;
		final ImageView iVRes10SpiesHook = (ImageView) mySabotageDialog.findViewById(R.id.iVRes10SpiesHook);
		iVRes10SpiesHook.setVisibility(View.GONE);
		Resource10Spies = false;
		//Klick-Aktion für ResSpies 1
		final LinearLayout lLRes1Spies = (LinearLayout) mySabotageDialog.findViewById(R.id.lLResSpies1);
		lLRes1Spies.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			// Symbole deaktivieren
			iVRes5SpiesHook.setVisibility(View.GONE);
			Resource5Spies = false;
			iVRes10SpiesHook.setVisibility(View.GONE);
			Resource10Spies = false;
			// 1 umschalten
			if(Resource1Spy) {
				iVRes1SpyHook.setVisibility(View.GONE);
				Resource1Spy = false;
			} else {
				iVRes1SpyHook.setVisibility(View.VISIBLE);
				Resource1Spy = true;
			}
			// Textzeile neu setzen
			setResourceInfo();
		}});
		// 1 Spion nur aktivierbar, wenn mindestens 1 Spion verfügbar ist
		if((UserSpiesInt - UserSpiesInMissionInt)<1) {
			// Free spies are total minus those in a mission; 1, 5 and 10 each need that many free.
			lLRes1Spies.setEnabled(false);
			lLRes1Spies.setAlpha((float) 0.3);
		}
		//5 
		final LinearLayout lLRes5Spies = (LinearLayout) mySabotageDialog.findViewById(R.id.lLResSpies5);
		lLRes5Spies.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			// Symbole für 1 deaktivieren
			iVRes1SpyHook.setVisibility(View.GONE);
			Resource1Spy = false;
			// Symbole für 10 deaktivieren
			iVRes10SpiesHook.setVisibility(View.GONE);
			Resource10Spies = false;
			// 5 umschalten
			if(Resource5Spies) {
				iVRes5SpiesHook.setVisibility(View.GONE);
				Resource5Spies = false;
			} else {
				iVRes5SpiesHook.setVisibility(View.VISIBLE);
				Resource5Spies = true;
			}
			// Textzeile neu setzen
			setResourceInfo();
		}});
		// 5 Spione deaktivieren, wenn weniger als 5 Spione verfügbar
		if((UserSpiesInt - UserSpiesInMissionInt)<5) {
			lLRes5Spies.setEnabled(false);
			lLRes5Spies.setAlpha((float) 0.3);
		}
		//10 
		final LinearLayout lLRes10Spies = (LinearLayout) mySabotageDialog.findViewById(R.id.lLResSpies10);
		lLRes10Spies.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			// Symbole für 1 deaktivieren
			iVRes1SpyHook.setVisibility(View.GONE);
			Resource1Spy = false;
			// Symbole für 5 deaktivieren
			iVRes5SpiesHook.setVisibility(View.GONE);
			Resource5Spies = false;
			// 10 umschalten
			if(Resource10Spies) {
				iVRes10SpiesHook.setVisibility(View.GONE);
				Resource10Spies = false;
			} else {
				iVRes10SpiesHook.setVisibility(View.VISIBLE);
				Resource10Spies = true;
			}
			// Textzeile neu setzen
			setResourceInfo();
		}});
		// 10 Spione deaktivieren, wenn weniger als 10 Spione verfügbar
		if((UserSpiesInt - UserSpiesInMissionInt)<10) {
			lLRes10Spies.setEnabled(false);
			lLRes10Spies.setAlpha((float) 0.3);
		}

		// Haken-Symbole zunächst ausblenden
		final ImageView iVRes1SoldierHook = (ImageView) mySabotageDialog.findViewById(R.id.iVRes1SoldierHook);
		iVRes1SoldierHook.setVisibility(View.GONE);
		Resource1Soldier = false;
		final ImageView iVRes5SoldiersHook = (ImageView) mySabotageDialog.findViewById(R.id.iVRes5SoldierHook);
		iVRes5SoldiersHook.setVisibility(View.GONE);
		Resource5Soldiers = false;
		final ImageView iVRes10SoldiersHook = (ImageView) mySabotageDialog.findViewById(R.id.iVRes10SoldierHook);
		iVRes10SoldiersHook.setVisibility(View.GONE);
		Resource10Soldiers = false;
		//Klick-Aktion für ResSoldiers 1
		final LinearLayout lLRes1Soldiers = (LinearLayout) mySabotageDialog.findViewById(R.id.lLResSoldiers1);
		lLRes1Soldiers.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			// Symbole deaktivieren
			iVRes5SoldiersHook.setVisibility(View.GONE);
			Resource5Soldiers = false;
			iVRes10SoldiersHook.setVisibility(View.GONE);
			Resource10Soldiers = false;
			// 1 umschalten
			if(Resource1Soldier) {
				iVRes1SoldierHook.setVisibility(View.GONE);
				Resource1Soldier = false;
			} else {
				iVRes1SoldierHook.setVisibility(View.VISIBLE);
				Resource1Soldier = true;
			}
			// Textzeile neu setzen
			setResourceInfo();
		}});
		// 1 Soldat nur aktivierbar, wenn mindestens 1 Soldat verfügbar ist
		if((UserSoldiersInt - UserSoldiersInMissionInt)<1) {
			lLRes1Soldiers.setEnabled(false);
			lLRes1Soldiers.setAlpha((float) 0.3);
		}
		//5 
		final LinearLayout lLRes5Soldiers = (LinearLayout) mySabotageDialog.findViewById(R.id.lLResSoldiers5);
		lLRes5Soldiers.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			// Symbole für 1 deaktivieren
			iVRes1SoldierHook.setVisibility(View.GONE);
			Resource1Soldier = false;
			// Symbole für 10 deaktivieren
			iVRes10SoldiersHook.setVisibility(View.GONE);
			Resource10Soldiers = false;
			// 5 umschalten
			if(Resource5Soldiers) {
				iVRes5SoldiersHook.setVisibility(View.GONE);
				Resource5Soldiers = false;
			} else {
				iVRes5SoldiersHook.setVisibility(View.VISIBLE);
				Resource5Soldiers = true;
			}
			// Textzeile neu setzen
			setResourceInfo();
		}});
		// 5 Soldaten deaktivieren, wenn weniger als 5 Soldaten verfügbar
		if((UserSoldiersInt - UserSoldiersInMissionInt)<5) {
			lLRes5Soldiers.setEnabled(false);
			lLRes5Soldiers.setAlpha((float) 0.3);
		}
		//10 
		final LinearLayout lLRes10Soldiers = (LinearLayout) mySabotageDialog.findViewById(R.id.lLResSoldiers10);
		lLRes10Soldiers.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			// Symbole für 1 deaktivieren
			iVRes1SoldierHook.setVisibility(View.GONE);
			Resource1Soldier = false;
			// Symbole für 5 deaktivieren
			iVRes5SoldiersHook.setVisibility(View.GONE);
			Resource5Soldiers = false;
			// 10 umschalten
			if(Resource10Soldiers) {
				iVRes10SoldiersHook.setVisibility(View.GONE);
				Resource10Soldiers = false;
			} else {
				iVRes10SoldiersHook.setVisibility(View.VISIBLE);
				Resource10Soldiers = true;
			}
			// Textzeile neu setzen
			setResourceInfo();
		}});
		// 10 Soldaten deaktivieren, wenn weniger als 10 Soldaten verfügbar
		if((UserSoldiersInt - UserSoldiersInMissionInt)<10) {
			lLRes10Soldiers.setEnabled(false);
			lLRes10Soldiers.setAlpha((float) 0.3);
		}

		// Wenn es in diesem Jahr noch keine Sabotage gab, die Ressourcen ausblenden (freier Angriff mit vollen Ressourcen)
		if(UserThisYearSabotagesDone.equals("0")) {
			// Before the first sabotage of the year the pickers are hidden and the largest option
			// of each group is set, giving the highest chance for the chosen target.
			LinearLayout lLMoney = (LinearLayout) mySabotageDialog.findViewById(R.id.lLResMoney);
			lLMoney.setVisibility(View.GONE);
			LinearLayout lLSpies = (LinearLayout) mySabotageDialog.findViewById(R.id.lLResSpies);
			lLSpies.setVisibility(View.GONE);
			LinearLayout lLSoldiers = (LinearLayout) mySabotageDialog.findViewById(R.id.lLResSoldiers);
			lLSoldiers.setVisibility(View.GONE);
			TextView tVFreeAttack = (TextView) mySabotageDialog.findViewById(R.id.tVFreeAttack);
			tVFreeAttack.setVisibility(View.VISIBLE);
			if(UserFontEnabled) {
				tVFreeAttack.setTypeface(ActivityMain.typeNormal);
				tVFreeAttack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
			} else {
				tVFreeAttack.setTypeface(ActivityMain.typeNormalAlt);
			}
			Resource20kGold = true;
			Resource10Spies = true;
			Resource10Soldiers = true;
			setResourceInfo();
		}
		
		//Klick-Aktion für Sabotageziel wählen
		LinearLayout lLTargetBarracks = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTargetBarracks);
		lLTargetBarracks.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			setTarget("Barracks");
		}});
		LinearLayout lLTargetPopulation = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTargetPopulation);
		lLTargetPopulation.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			setTarget("Population");
		}});
		LinearLayout lLTargetMills = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTargetMills);
		lLTargetMills.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			setTarget("Mills");
		}});
		LinearLayout lLTargetResearch = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTargetResearch);
		lLTargetResearch.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			setTarget("Research");
		}});
		LinearLayout lLTargetBuilding = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTargetBuilding);
		lLTargetBuilding.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			setTarget("Building");
		}});
		LinearLayout lLTargetGrain = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTargetGrain);
		lLTargetGrain.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			setTarget("Grain");
		}});
		LinearLayout lLTargetSoldiers = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTargetSoldiers);
		lLTargetSoldiers.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			setTarget("Soldiers");
		}});
		LinearLayout lLTargetSpies = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTargetSpies);
		lLTargetSpies.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			setTarget("Spies");
		}});
		LinearLayout lLTargetGuards = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTargetGuards);
		// The guards target is hidden once the user's own guards exceed 1150.
		if(jgvInt>1150) {
			lLTargetGuards.setVisibility(LinearLayout.GONE);
		} else {
			lLTargetGuards.setVisibility(LinearLayout.VISIBLE);
		}
		lLTargetGuards.setOnClickListener(new OnClickListener() { public void onClick(final View v) {
			setTarget("Guards");
		}});
		
		// Ergebnisse der bisherigen Sabotagen in diesem Jahr anzeigen
		final LinearLayout lLTarget1 = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTarget1);
		// Six history rows, one per sabotageYear field; "-" hides a row.
		final LinearLayout lLTarget2 = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTarget2);
		final LinearLayout lLTarget3 = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTarget3);
		final LinearLayout lLTarget4 = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTarget4);
		final LinearLayout lLTarget5 = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTarget5);
		final LinearLayout lLTarget6 = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTarget6);
		if(!sabotageYear1.equals("-")) {
			final String[] sYear1 = sabotageYear1.split("##D##");
			lLTarget1.setVisibility(LinearLayout.VISIBLE);
			final TextView tVTarget1Result = (TextView) mySabotageDialog.findViewById(R.id.tVTarget1Result);
			// Outcome colours: "fail" red without result text, "success" green, any other value
			// blue; the symbol background follows with red, green or grey.
			if(sYear1[1].equals("fail")) {
				lLTarget1.setBackgroundResource(R.drawable.resort_background_red_sml);
				tVTarget1Result.setVisibility(LinearLayout.GONE);
			} else if(sYear1[1].equals("success")) {
				lLTarget1.setBackgroundResource(R.drawable.resort_background_green_sml);
				tVTarget1Result.setText(sYear1[2]);
			} else {
				lLTarget1.setBackgroundResource(R.drawable.resort_background_blue_sml);
				tVTarget1Result.setText(sYear1[2]);
			}
			final ImageView iVTarget1Image = (ImageView) mySabotageDialog.findViewById(R.id.iVTarget1);
			// Target kind picks the icon; an unknown kind keeps the layout's image.
			if(sYear1[0].equals("Barracks")) iVTarget1Image.setImageResource(R.drawable.symbol_barracks);
			if(sYear1[0].equals("Population")) iVTarget1Image.setImageResource(R.drawable.symbol_farmer);
			if(sYear1[0].equals("Mills")) iVTarget1Image.setImageResource(R.drawable.symbol_mill);
			if(sYear1[0].equals("Research")) iVTarget1Image.setImageResource(R.drawable.symbol_university);
			if(sYear1[0].equals("Building")) iVTarget1Image.setImageResource(R.drawable.symbol_build);
			if(sYear1[0].equals("Grain")) iVTarget1Image.setImageResource(R.drawable.grain_storage_full);
			if(sYear1[0].equals("Soldiers")) iVTarget1Image.setImageResource(R.drawable.symbol_soldier);
			if(sYear1[0].equals("Spies")) iVTarget1Image.setImageResource(R.drawable.symbol_spy);
			if(sYear1[0].equals("Guards")) iVTarget1Image.setImageResource(R.drawable.symbol_guard);
			final LinearLayout lLTarget1Symbol = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTarget1Symbol);
			if(sYear1[1].equals("fail")) {
				lLTarget1Symbol.setBackgroundResource(R.drawable.notify_red);
			} else if(sYear1[1].equals("success")) {
				lLTarget1Symbol.setBackgroundResource(R.drawable.notify_green);
			} else {
				lLTarget1Symbol.setBackgroundResource(R.drawable.notify_grey);
			}
			final TextView tVTarget1Name = (TextView) mySabotageDialog.findViewById(R.id.tVTarget1Name);
			if(UserFontEnabled) {
				tVTarget1Name.setTypeface(ActivityMain.typeNormal);
				tVTarget1Name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				tVTarget1Result.setTypeface(ActivityMain.typeNormal);
				tVTarget1Result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			} else {
				tVTarget1Name.setTypeface(ActivityMain.typeNormalAlt);
				tVTarget1Result.setTypeface(ActivityMain.typeNormalAlt);
			}
			// Field [3] names the row.
			tVTarget1Name.setText(sYear1[3]);
		} else {
			lLTarget1.setVisibility(LinearLayout.GONE);
		}
		// Rows two to six repeat the same steps with their own views.
		if(!sabotageYear2.equals("-")) {
			final String[] sYear2 = sabotageYear2.split("##D##");
			lLTarget2.setVisibility(LinearLayout.VISIBLE);
			final TextView tVTarget2Result = (TextView) mySabotageDialog.findViewById(R.id.tVTarget2Result);
			if(sYear2[1].equals("fail")) {
				lLTarget2.setBackgroundResource(R.drawable.resort_background_red_sml);
				tVTarget2Result.setVisibility(LinearLayout.GONE);
			} else if(sYear2[1].equals("success")) {
				lLTarget2.setBackgroundResource(R.drawable.resort_background_green_sml);
				tVTarget2Result.setText(sYear2[2]);
			} else {
				lLTarget2.setBackgroundResource(R.drawable.resort_background_blue_sml);
				tVTarget2Result.setText(sYear2[2]);
			}
			final ImageView iVTarget2Image = (ImageView) mySabotageDialog.findViewById(R.id.iVTarget2);
			if(sYear2[0].equals("Barracks")) iVTarget2Image.setImageResource(R.drawable.symbol_barracks);
			if(sYear2[0].equals("Population")) iVTarget2Image.setImageResource(R.drawable.symbol_farmer);
			if(sYear2[0].equals("Mills")) iVTarget2Image.setImageResource(R.drawable.symbol_mill);
			if(sYear2[0].equals("Research")) iVTarget2Image.setImageResource(R.drawable.symbol_university);
			if(sYear2[0].equals("Building")) iVTarget2Image.setImageResource(R.drawable.symbol_build);
			if(sYear2[0].equals("Grain")) iVTarget2Image.setImageResource(R.drawable.grain_storage_full);
			if(sYear2[0].equals("Soldiers")) iVTarget2Image.setImageResource(R.drawable.symbol_soldier);
			if(sYear2[0].equals("Spies")) iVTarget2Image.setImageResource(R.drawable.symbol_spy);
			if(sYear2[0].equals("Guards")) iVTarget2Image.setImageResource(R.drawable.symbol_guard);
			final LinearLayout lLTarget2Symbol = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTarget2Symbol);
			if(sYear2[1].equals("fail")) {
				lLTarget2Symbol.setBackgroundResource(R.drawable.notify_red);
			} else if(sYear2[1].equals("success")) {
				lLTarget2Symbol.setBackgroundResource(R.drawable.notify_green);
			} else {
				lLTarget2Symbol.setBackgroundResource(R.drawable.notify_grey);
			}
			final TextView tVTarget2Name = (TextView) mySabotageDialog.findViewById(R.id.tVTarget2Name);
			if(UserFontEnabled) {
				tVTarget2Name.setTypeface(ActivityMain.typeNormal);
				tVTarget2Name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				tVTarget2Result.setTypeface(ActivityMain.typeNormal);
				tVTarget2Result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			} else {
				tVTarget2Name.setTypeface(ActivityMain.typeNormalAlt);
				tVTarget2Result.setTypeface(ActivityMain.typeNormalAlt);
			}
			tVTarget2Name.setText(sYear2[3]);
		} else {
			lLTarget2.setVisibility(LinearLayout.GONE);
		}
		if(!sabotageYear3.equals("-")) {
			final String[] sYear3 = sabotageYear3.split("##D##");
			lLTarget3.setVisibility(LinearLayout.VISIBLE);
			final TextView tVTarget3Result = (TextView) mySabotageDialog.findViewById(R.id.tVTarget3Result);
			if(sYear3[1].equals("fail")) {
				lLTarget3.setBackgroundResource(R.drawable.resort_background_red_sml);
				tVTarget3Result.setVisibility(LinearLayout.GONE);
			} else if(sYear3[1].equals("success")) {
				lLTarget3.setBackgroundResource(R.drawable.resort_background_green_sml);
				tVTarget3Result.setText(sYear3[2]);
			} else {
				lLTarget3.setBackgroundResource(R.drawable.resort_background_blue_sml);
				tVTarget3Result.setText(sYear3[2]);
			}
			final ImageView iVTarget3Image = (ImageView) mySabotageDialog.findViewById(R.id.iVTarget3);
			if(sYear3[0].equals("Barracks")) iVTarget3Image.setImageResource(R.drawable.symbol_barracks);
			if(sYear3[0].equals("Population")) iVTarget3Image.setImageResource(R.drawable.symbol_farmer);
			if(sYear3[0].equals("Mills")) iVTarget3Image.setImageResource(R.drawable.symbol_mill);
			if(sYear3[0].equals("Research")) iVTarget3Image.setImageResource(R.drawable.symbol_university);
			if(sYear3[0].equals("Building")) iVTarget3Image.setImageResource(R.drawable.symbol_build);
			if(sYear3[0].equals("Grain")) iVTarget3Image.setImageResource(R.drawable.grain_storage_full);
			if(sYear3[0].equals("Soldiers")) iVTarget3Image.setImageResource(R.drawable.symbol_soldier);
			if(sYear3[0].equals("Spies")) iVTarget3Image.setImageResource(R.drawable.symbol_spy);
			if(sYear3[0].equals("Guards")) iVTarget3Image.setImageResource(R.drawable.symbol_guard);
			final LinearLayout lLTarget3Symbol = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTarget3Symbol);
			if(sYear3[1].equals("fail")) {
				lLTarget3Symbol.setBackgroundResource(R.drawable.notify_red);
			} else if(sYear3[1].equals("success")) {
				lLTarget3Symbol.setBackgroundResource(R.drawable.notify_green);
			} else {
				lLTarget3Symbol.setBackgroundResource(R.drawable.notify_grey);
			}
			final TextView tVTarget3Name = (TextView) mySabotageDialog.findViewById(R.id.tVTarget3Name);
			if(UserFontEnabled) {
				tVTarget3Name.setTypeface(ActivityMain.typeNormal);
				tVTarget3Name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				tVTarget3Result.setTypeface(ActivityMain.typeNormal);
				tVTarget3Result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			} else {
				tVTarget3Name.setTypeface(ActivityMain.typeNormalAlt);
				tVTarget3Result.setTypeface(ActivityMain.typeNormalAlt);
			}
			tVTarget3Name.setText(sYear3[3]);
		} else {
			lLTarget3.setVisibility(LinearLayout.GONE);
		}
		if(!sabotageYear4.equals("-")) {
			final String[] sYear4 = sabotageYear4.split("##D##");
			lLTarget4.setVisibility(LinearLayout.VISIBLE);
			final TextView tVTarget4Result = (TextView) mySabotageDialog.findViewById(R.id.tVTarget4Result);
			if(sYear4[1].equals("fail")) {
				lLTarget4.setBackgroundResource(R.drawable.resort_background_red_sml);
				tVTarget4Result.setVisibility(LinearLayout.GONE);
			} else if(sYear4[1].equals("success")) {
				lLTarget4.setBackgroundResource(R.drawable.resort_background_green_sml);
				tVTarget4Result.setText(sYear4[2]);
			} else {
				lLTarget4.setBackgroundResource(R.drawable.resort_background_blue_sml);
				tVTarget4Result.setText(sYear4[2]);
			}
			final ImageView iVTarget4Image = (ImageView) mySabotageDialog.findViewById(R.id.iVTarget4);
			if(sYear4[0].equals("Barracks")) iVTarget4Image.setImageResource(R.drawable.symbol_barracks);
			if(sYear4[0].equals("Population")) iVTarget4Image.setImageResource(R.drawable.symbol_farmer);
			if(sYear4[0].equals("Mills")) iVTarget4Image.setImageResource(R.drawable.symbol_mill);
			if(sYear4[0].equals("Research")) iVTarget4Image.setImageResource(R.drawable.symbol_university);
			if(sYear4[0].equals("Building")) iVTarget4Image.setImageResource(R.drawable.symbol_build);
			if(sYear4[0].equals("Grain")) iVTarget4Image.setImageResource(R.drawable.grain_storage_full);
			if(sYear4[0].equals("Soldiers")) iVTarget4Image.setImageResource(R.drawable.symbol_soldier);
			if(sYear4[0].equals("Spies")) iVTarget4Image.setImageResource(R.drawable.symbol_spy);
			if(sYear4[0].equals("Guards")) iVTarget4Image.setImageResource(R.drawable.symbol_guard);
			final LinearLayout lLTarget4Symbol = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTarget4Symbol);
			if(sYear4[1].equals("fail")) {
				lLTarget4Symbol.setBackgroundResource(R.drawable.notify_red);
			} else if(sYear4[1].equals("success")) {
				lLTarget4Symbol.setBackgroundResource(R.drawable.notify_green);
			} else {
				lLTarget4Symbol.setBackgroundResource(R.drawable.notify_grey);
			}
			final TextView tVTarget4Name = (TextView) mySabotageDialog.findViewById(R.id.tVTarget4Name);
			if(UserFontEnabled) {
				tVTarget4Name.setTypeface(ActivityMain.typeNormal);
				tVTarget4Name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				tVTarget4Result.setTypeface(ActivityMain.typeNormal);
				tVTarget4Result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			} else {
				tVTarget4Name.setTypeface(ActivityMain.typeNormalAlt);
				tVTarget4Result.setTypeface(ActivityMain.typeNormalAlt);
			}
			tVTarget4Name.setText(sYear4[3]);
		} else {
			lLTarget4.setVisibility(LinearLayout.GONE);
		}
		if(!sabotageYear5.equals("-")) {
			final String[] sYear5 = sabotageYear5.split("##D##");
			lLTarget5.setVisibility(LinearLayout.VISIBLE);
			final TextView tVTarget5Result = (TextView) mySabotageDialog.findViewById(R.id.tVTarget5Result);
			if(sYear5[1].equals("fail")) {
				lLTarget5.setBackgroundResource(R.drawable.resort_background_red_sml);
				tVTarget5Result.setVisibility(LinearLayout.GONE);
			} else if(sYear5[1].equals("success")) {
				lLTarget5.setBackgroundResource(R.drawable.resort_background_green_sml);
				tVTarget5Result.setText(sYear5[2]);
			} else {
				lLTarget5.setBackgroundResource(R.drawable.resort_background_blue_sml);
				tVTarget5Result.setText(sYear5[2]);
			}
			final ImageView iVTarget5Image = (ImageView) mySabotageDialog.findViewById(R.id.iVTarget5);
			if(sYear5[0].equals("Barracks")) iVTarget5Image.setImageResource(R.drawable.symbol_barracks);
			if(sYear5[0].equals("Population")) iVTarget5Image.setImageResource(R.drawable.symbol_farmer);
			if(sYear5[0].equals("Mills")) iVTarget5Image.setImageResource(R.drawable.symbol_mill);
			if(sYear5[0].equals("Research")) iVTarget5Image.setImageResource(R.drawable.symbol_university);
			if(sYear5[0].equals("Building")) iVTarget5Image.setImageResource(R.drawable.symbol_build);
			if(sYear5[0].equals("Grain")) iVTarget5Image.setImageResource(R.drawable.grain_storage_full);
			if(sYear5[0].equals("Soldiers")) iVTarget5Image.setImageResource(R.drawable.symbol_soldier);
			if(sYear5[0].equals("Spies")) iVTarget5Image.setImageResource(R.drawable.symbol_spy);
			if(sYear5[0].equals("Guards")) iVTarget5Image.setImageResource(R.drawable.symbol_guard);
			final LinearLayout lLTarget5Symbol = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTarget5Symbol);
			if(sYear5[1].equals("fail")) {
				lLTarget5Symbol.setBackgroundResource(R.drawable.notify_red);
			} else if(sYear5[1].equals("success")) {
				lLTarget5Symbol.setBackgroundResource(R.drawable.notify_green);
			} else {
				lLTarget5Symbol.setBackgroundResource(R.drawable.notify_grey);
			}
			final TextView tVTarget5Name = (TextView) mySabotageDialog.findViewById(R.id.tVTarget5Name);
			if(UserFontEnabled) {
				tVTarget5Name.setTypeface(ActivityMain.typeNormal);
				tVTarget5Name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				tVTarget5Result.setTypeface(ActivityMain.typeNormal);
				tVTarget5Result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			} else {
				tVTarget5Name.setTypeface(ActivityMain.typeNormalAlt);
				tVTarget5Result.setTypeface(ActivityMain.typeNormalAlt);
			}
			tVTarget5Name.setText(sYear5[3]);
		} else {
			lLTarget5.setVisibility(LinearLayout.GONE);
		}
		if(!sabotageYear6.equals("-")) {
			final String[] sYear6 = sabotageYear6.split("##D##");
			lLTarget6.setVisibility(LinearLayout.VISIBLE);
			final TextView tVTarget6Result = (TextView) mySabotageDialog.findViewById(R.id.tVTarget6Result);
			if(sYear6[1].equals("fail")) {
				lLTarget6.setBackgroundResource(R.drawable.resort_background_red_sml);
				tVTarget6Result.setVisibility(LinearLayout.GONE);
			} else if(sYear6[1].equals("success")) {
				lLTarget6.setBackgroundResource(R.drawable.resort_background_green_sml);
				tVTarget6Result.setText(sYear6[2]);
			} else {
				lLTarget6.setBackgroundResource(R.drawable.resort_background_blue_sml);
				tVTarget6Result.setText(sYear6[2]);
			}
			final ImageView iVTarget6Image = (ImageView) mySabotageDialog.findViewById(R.id.iVTarget6);
			if(sYear6[0].equals("Barracks")) iVTarget6Image.setImageResource(R.drawable.symbol_barracks);
			if(sYear6[0].equals("Population")) iVTarget6Image.setImageResource(R.drawable.symbol_farmer);
			if(sYear6[0].equals("Mills")) iVTarget6Image.setImageResource(R.drawable.symbol_mill);
			if(sYear6[0].equals("Research")) iVTarget6Image.setImageResource(R.drawable.symbol_university);
			if(sYear6[0].equals("Building")) iVTarget6Image.setImageResource(R.drawable.symbol_build);
			if(sYear6[0].equals("Grain")) iVTarget6Image.setImageResource(R.drawable.grain_storage_full);
			if(sYear6[0].equals("Soldiers")) iVTarget6Image.setImageResource(R.drawable.symbol_soldier);
			if(sYear6[0].equals("Spies")) iVTarget6Image.setImageResource(R.drawable.symbol_spy);
			if(sYear6[0].equals("Guards")) iVTarget6Image.setImageResource(R.drawable.symbol_guard);
			final LinearLayout lLTarget6Symbol = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTarget6Symbol);
			if(sYear6[1].equals("fail")) {
				lLTarget6Symbol.setBackgroundResource(R.drawable.notify_red);
			} else if(sYear6[1].equals("success")) {
				lLTarget6Symbol.setBackgroundResource(R.drawable.notify_green);
			} else {
				lLTarget6Symbol.setBackgroundResource(R.drawable.notify_grey);
			}
			final TextView tVTarget6Name = (TextView) mySabotageDialog.findViewById(R.id.tVTarget6Name);
			if(UserFontEnabled) {
				tVTarget6Name.setTypeface(ActivityMain.typeNormal);
				tVTarget6Name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				tVTarget6Result.setTypeface(ActivityMain.typeNormal);
				tVTarget6Result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			} else {
				tVTarget6Name.setTypeface(ActivityMain.typeNormalAlt);
				tVTarget6Result.setTypeface(ActivityMain.typeNormalAlt);
			}
			tVTarget6Name.setText(sYear6[3]);
		} else {
			lLTarget6.setVisibility(LinearLayout.GONE);
		}
		final TextView tVSabotageThisYear = (TextView) mySabotageDialog.findViewById(R.id.tVSabotageThisYear);
		// With no history rows the separator and the year heading are hidden.
		if(lLTarget1.getVisibility()==LinearLayout.GONE && lLTarget2.getVisibility()==LinearLayout.GONE
				&& lLTarget3.getVisibility()==LinearLayout.GONE && lLTarget4.getVisibility()==LinearLayout.GONE
				&& lLTarget5.getVisibility()==LinearLayout.GONE && lLTarget6.getVisibility()==LinearLayout.GONE) {
			LinearLayout lLTargetLine = (LinearLayout) mySabotageDialog.findViewById(R.id.lLTargetLine);
			lLTargetLine.setVisibility(LinearLayout.GONE);
			tVSabotageThisYear.setVisibility(TextView.GONE);
		} else {
			if(UserFontEnabled) {
				tVSabotageThisYear.setTypeface(ActivityMain.typeNormal);
				tVSabotageThisYear.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			} else {
				tVSabotageThisYear.setTypeface(ActivityMain.typeNormalAlt);
			}
		}
	}

    /**
     * Marks SelectedTarget in the open sabotage dialog by hiding all nine hooks and showing the
     * matching one, stores it in SabotageTarget and recomputes the chance; an unknown value leaves
     * every hook hidden.
     */
    public void setTarget(String SelectedTarget) {
        // Nothing changes unless the dialog is showing; calcSabotageChance below checks the same
        // condition.
        if (mySabotageDialog.isShowing()) {
            ImageView ivBarr = (ImageView) mySabotageDialog.findViewById(R.id.iVTargetBarracksHook);
            ivBarr.setVisibility(View.INVISIBLE);
            ImageView ivPop = (ImageView) mySabotageDialog.findViewById(R.id.iVTargetPopulationHook);
            ivPop.setVisibility(View.INVISIBLE);
            ImageView ivMills = (ImageView) mySabotageDialog.findViewById(R.id.iVTargetMillsHook);
            ivMills.setVisibility(View.INVISIBLE);
            ImageView ivRes = (ImageView) mySabotageDialog.findViewById(R.id.iVTargetResearchHook);
            ivRes.setVisibility(View.INVISIBLE);
            ImageView ivBuild = (ImageView) mySabotageDialog.findViewById(R.id.iVTargetBuildingHook);
            ivBuild.setVisibility(View.INVISIBLE);
            ImageView ivGrain = (ImageView) mySabotageDialog.findViewById(R.id.iVTargetGrainHook);
            ivGrain.setVisibility(View.INVISIBLE);
            ImageView ivSoldiers = (ImageView) mySabotageDialog.findViewById(R.id.iVTargetSoldiersHook);
            ivSoldiers.setVisibility(View.INVISIBLE);
            ImageView ivSpies = (ImageView) mySabotageDialog.findViewById(R.id.iVTargetSpiesHook);
            ivSpies.setVisibility(View.INVISIBLE);
            ImageView ivGuards = (ImageView) mySabotageDialog.findViewById(R.id.iVTargetGuardHook);
            ivGuards.setVisibility(View.INVISIBLE);


            SabotageTarget = SelectedTarget;
            TextView tVTarget = (TextView) mySabotageDialog.findViewById(R.id.targetChosen);
            // The chosen-target line is hidden for "".
            if (!SabotageTarget.equals("")) {
                tVTarget.setVisibility(View.VISIBLE);
            } else {
                tVTarget.setVisibility(View.INVISIBLE);
            }

            if (SabotageTarget.equals("Barracks")) {
                tVTarget.setText(getString(R.string.AttackSabotageTargetBarracks));
                ivBarr.setVisibility(View.VISIBLE);
            } else if (SabotageTarget.equals("Population")) {
                tVTarget.setText(getString(R.string.AttackSabotageTargetPopulation));
                ivPop.setVisibility(View.VISIBLE);
            } else if (SabotageTarget.equals("Mills")) {
                tVTarget.setText(getString(R.string.AttackSabotageTargetMills));
                ivMills.setVisibility(View.VISIBLE);
            } else if (SabotageTarget.equals("Research")) {
                tVTarget.setText(getString(R.string.AttackSabotageTargetResearch));
                ivRes.setVisibility(View.VISIBLE);
            } else if (SabotageTarget.equals("Building")) {
                tVTarget.setText(getString(R.string.AttackSabotageTargetBuilding));
                ivBuild.setVisibility(View.VISIBLE);
            } else if (SabotageTarget.equals("Grain")) {
                tVTarget.setText(getString(R.string.AttackSabotageTargetGrain));
                ivGrain.setVisibility(View.VISIBLE);
            } else if (SabotageTarget.equals("Soldiers")) {
                tVTarget.setText(getString(R.string.AttackSabotageTargetSoldiers));
                ivSoldiers.setVisibility(View.VISIBLE);
            } else if (SabotageTarget.equals("Spies")) {
                tVTarget.setText(getString(R.string.AttackSabotageTargetSpies));
                ivSpies.setVisibility(View.VISIBLE);
            } else if (SabotageTarget.equals("Guards")) {
                tVTarget.setText(getString(R.string.AttackSabotageTargetGuards));
                ivGuards.setVisibility(View.VISIBLE);
            }
        }
        calcSabotageChance();
    }

    /**
     * Lists the chosen resources in one line, e.g. 10k gold and 5 spies give "10.000 <COINS>, 5
     * <SPIES>" after the trailing separator is cut, then recomputes the chance.
     */
    public void setResourceInfo() {
        if (mySabotageDialog.isShowing()) {
            TextView tVRes = (TextView) mySabotageDialog.findViewById(R.id.tVRessourcesChosen);
            // Starts empty; each group appends its text and ", ".
            tVRes.setText("");
            if (Resource5kGold) {
                tVRes.setText("5.000 " + getString(R.string.CoinsInText).toUpperCase());
            } else if (Resource10kGold) {
                tVRes.setText("10.000 " + getString(R.string.CoinsInText).toUpperCase());
            } else if (Resource20kGold) {
                tVRes.setText("20.000 " + getString(R.string.CoinsInText).toUpperCase());
            }

            if (Resource5kGold || Resource10kGold || Resource20kGold) {
                tVRes.setText(tVRes.getText() + ", ");
            }

            // One spy uses the singular label, 5 and 10 the plural; soldiers below follow the same
            // rule.
            if (Resource1Spy) {
                tVRes.setText(tVRes.getText() + "1 " + getString(R.string.BarracksButtonSpy).toUpperCase());
            } else if (Resource5Spies) {
                tVRes.setText(tVRes.getText() + "5 " + getString(R.string.BarracksButtonSpies).toUpperCase());
            } else if (Resource10Spies) {
                tVRes.setText(tVRes.getText() + "10 " + getString(R.string.BarracksButtonSpies).toUpperCase());
            }

            if (Resource1Spy || Resource5Spies || Resource10Spies) {
                tVRes.setText(tVRes.getText() + ", ");
            }

            if (Resource1Soldier) {
                tVRes.setText(tVRes.getText() + "1 " + getString(R.string.Soldier).toUpperCase());
            } else if (Resource5Soldiers) {
                tVRes.setText(tVRes.getText() + "5 " + getString(R.string.BarracksButtonSoldiers).toUpperCase());
            } else if (Resource10Soldiers) {
                tVRes.setText(tVRes.getText() + "10 " + getString(R.string.BarracksButtonSoldiers).toUpperCase());
            }

            if (Resource1Soldier || Resource5Soldiers || Resource10Soldiers) {
                tVRes.setText(tVRes.getText() + ", ");
            }

            // Trailing ", " is cut off before showing the list
            String tmpString = (String) tVRes.getText();
            // Cuts the last two characters, the trailing ", ", when anything was chosen; in free
            // attack mode the line stays hidden.
            if (tmpString.length() > 1 && !(UserThisYearSabotagesDone.equals("0"))) {
                tVRes.setText(tmpString.substring(0, tmpString.length() - 2));

                tVRes.setVisibility(View.VISIBLE);
            } else {
                tVRes.setVisibility(View.INVISIBLE);
            }
        }

        calcSabotageChance();
    }

    /**
     * Adds a weight per chosen option for the current target, adds a base bonus when the sum is
     * positive, subtracts penalties for missing groups, drops results under 0.1 to 0 and doubles
     * the rest with guerilla. It acts only while the dialog is showing.
     */
    public void calcSabotageChance() {
        if (mySabotageDialog.isShowing()) {
            TextView tVSucc = (TextView) mySabotageDialog.findViewById(R.id.tVChanceOfSuccess);
            SaboteursChance = 0.0F;
            // Shown with two decimals, e.g. 5.3 as "5.30".
            DecimalFormat df = new DecimalFormat("0.00");

            // && binds tighter than ||, so the chance is 0 when no option at all is chosen or when
            // no target is set.
            if (!Resource5kGold && !Resource10kGold && !Resource20kGold && !Resource1Spy && !Resource5Spies
                    && !Resource10Spies && !Resource1Soldier && !Resource5Soldiers && !Resource10Soldiers || SabotageTarget.equals("")) {
                tVSucc.setText(getString(R.string.AttackSabotageChance) + " 0.00% ");
            } else {
                // Barracks example: 5k gold and 1 spy give 0.8 + 0.5 = 1.3, plus the base 4.0 is
                // 5.3; gold and spies are present, so no penalty applies, and guerilla would make
                // it 10.6.
                if (SabotageTarget.equals("Barracks")) {
                    if (Resource5kGold) {
                        SaboteursChance += 0.8F;
                    }
                    if (Resource10kGold) {
                        SaboteursChance += 1.4F;
                    }
                    if (Resource20kGold) {
                        SaboteursChance += 2.4F;
                    }
                    if (Resource1Spy) {
                        SaboteursChance += 0.5F;
                    }
                    if (Resource5Spies) {
                        SaboteursChance += 1.2F;
                    }
                    if (Resource10Spies) {
                        SaboteursChance += 2.8F;
                    }
                    if (Resource1Soldier) {
                        SaboteursChance += 0.8F;
                    }
                    if (Resource5Soldiers) {
                        SaboteursChance += 1.5F;
                    }
                    if (Resource10Soldiers) {
                        SaboteursChance += 3.0F;
                    }

                    // The base bonus applies only once some option has added weight.
                    if (SaboteursChance > 0F) {
                        SaboteursChance += 4.0F;
                    }

                    // For barracks, missing gold, missing spies and having neither spies nor
                    // soldiers each cost 2.0.
                    if (!Resource5kGold && !Resource10kGold && !Resource20kGold) {
                        SaboteursChance -= 2.0F;
                    }

                    if (!Resource1Spy && !Resource5Spies && !Resource10Spies) {
                        SaboteursChance -= 2.0F;
                    }

                    if (!Resource1Spy && !Resource5Spies && !Resource10Spies && !Resource1Soldier
                            && !Resource5Soldiers && !Resource10Soldiers) {
                        SaboteursChance -= 2.0F;
                    }

                } else if (SabotageTarget.equals("Population")) {

                    // Population example: 10 soldiers alone give 2.5 + 4.0 = 6.5, minus 2.0 for no
                    // gold, so 4.5; spies are not required here.
                    if (Resource5kGold) {
                        SaboteursChance += 0.5F;
                    }
                    if (Resource10kGold) {
                        SaboteursChance += 1.0F;
                    }
                    if (Resource20kGold) {
                        SaboteursChance += 2.5F;
                    }
                    if (Resource1Spy) {
                        SaboteursChance += 0.4F;
                    }
                    if (Resource5Spies) {
                        SaboteursChance += 0.8F;
                    }
                    if (Resource10Spies) {
                        SaboteursChance += 1.5F;
                    }
                    if (Resource1Soldier) {
                        SaboteursChance += 0.5F;
                    }
                    if (Resource5Soldiers) {
                        SaboteursChance += 1.2F;
                    }
                    if (Resource10Soldiers) {
                        SaboteursChance += 2.5F;
                    }

                    if (SaboteursChance > 0F) {
                        SaboteursChance += 4.0F;
                    }

                    if (!Resource5kGold && !Resource10kGold && !Resource20kGold) {
                        SaboteursChance -= 2.0F;
                    }

                    // Population penalises missing soldiers, not missing spies.
                    if (!Resource1Soldier && !Resource5Soldiers && !Resource10Soldiers) {
                        SaboteursChance -= 2.0F;
                    }

                } else if (SabotageTarget.equals("Mills")) {

                    // Mills example: 1 spy alone gives 0.2 + 1.0 = 1.2, minus 1.0 for no gold and
                    // 1.0 for no soldiers, so -0.8, which the final check turns into 0.
                    if (Resource5kGold) {
                        SaboteursChance += 0.4F;
                    }
                    if (Resource10kGold) {
                        SaboteursChance += 0.8F;
                    }
                    if (Resource20kGold) {
                        SaboteursChance += 1.6F;
                    }
                    if (Resource1Spy) {
                        SaboteursChance += 0.2F;
                    }
                    if (Resource5Spies) {
                        SaboteursChance += 1.0F;
                    }
                    if (Resource10Spies) {
                        SaboteursChance += 2.0F;
                    }
                    if (Resource1Soldier) {
                        SaboteursChance += 0.3F;
                    }
                    if (Resource5Soldiers) {
                        SaboteursChance += 1.5F;
                    }
                    if (Resource10Soldiers) {
                        SaboteursChance += 3.0F;
                    }

                    if (SaboteursChance > 0F) {
                        SaboteursChance += 1F;
                    }

                    if (!Resource5kGold && !Resource10kGold && !Resource20kGold) {
                        SaboteursChance -= 1.0F;
                    }

                    if (!Resource1Soldier && !Resource5Soldiers && !Resource10Soldiers) {
                        SaboteursChance -= 1.0F;
                    }

                } else if (SabotageTarget.equals("Research")) {
                    // Research penalises missing gold and missing spies by 1.3 each.
                    if (Resource5kGold) {
                        SaboteursChance += 0.3F;
                    }
                    if (Resource10kGold) {
                        SaboteursChance += 0.6F;
                    }
                    if (Resource20kGold) {
                        SaboteursChance += 1.2F;
                    }
                    if (Resource1Spy) {
                        SaboteursChance += 0.4F;
                    }
                    if (Resource5Spies) {
                        SaboteursChance += 1.2F;
                    }
                    if (Resource10Spies) {
                        SaboteursChance += 2.3F;
                    }
                    if (Resource1Soldier) {
                        SaboteursChance += 0.2F;
                    }
                    if (Resource5Soldiers) {
                        SaboteursChance += 0.4F;
                    }
                    if (Resource10Soldiers) {
                        SaboteursChance += 0.8F;
                    }

                    if (SaboteursChance > 0F) {
                        SaboteursChance += 3.3F;
                    }

                    if (!Resource5kGold && !Resource10kGold && !Resource20kGold) {
                        SaboteursChance -= 1.3F;
                    }

                    if (!Resource1Spy && !Resource5Spies && !Resource10Spies) {
                        SaboteursChance -= 1.3F;
                    }

                } else if (SabotageTarget.equals("Building")) {

                    // Building penalises missing gold and missing soldiers by 1.8 each.
                    if (Resource5kGold) {
                        SaboteursChance += 0.3F;
                    }
                    if (Resource10kGold) {
                        SaboteursChance += 0.7F;
                    }
                    if (Resource20kGold) {
                        SaboteursChance += 1.2F;
                    }
                    if (Resource1Spy) {
                        SaboteursChance += 0.2F;
                    }
                    if (Resource5Spies) {
                        SaboteursChance += 0.4F;
                    }
                    if (Resource10Spies) {
                        SaboteursChance += 0.8F;
                    }
                    if (Resource1Soldier) {
                        SaboteursChance += 0.4F;
                    }
                    if (Resource5Soldiers) {
                        SaboteursChance += 1.5F;
                    }
                    if (Resource10Soldiers) {
                        SaboteursChance += 3.0F;
                    }

                    if (SaboteursChance > 0F) {
                        SaboteursChance += 3.5F;
                    }


                    if (!Resource5kGold && !Resource10kGold && !Resource20kGold) {
                        SaboteursChance -= 1.8F;
                    }

                    if (!Resource1Soldier && !Resource5Soldiers && !Resource10Soldiers) {
                        SaboteursChance -= 1.8F;
                    }

                } else if (SabotageTarget.equals("Grain")) {
                    // Grain has three penalties of 1.0: no gold, no soldiers, and neither spies
                    // nor soldiers.
                    if (Resource5kGold) {
                        SaboteursChance += 0.4F;
                    }
                    if (Resource10kGold) {
                        SaboteursChance += 0.8F;
                    }
                    if (Resource20kGold) {
                        SaboteursChance += 1.5F;
                    }
                    if (Resource1Spy) {
                        SaboteursChance += 0.2F;
                    }
                    if (Resource5Spies) {
                        SaboteursChance += 1.0F;
                    }
                    if (Resource10Spies) {
                        SaboteursChance += 2.0F;
                    }
                    if (Resource1Soldier) {
                        SaboteursChance += 0.1F;
                    }
                    if (Resource5Soldiers) {
                        SaboteursChance += 0.3F;
                    }
                    if (Resource10Soldiers) {
                        SaboteursChance += 0.7F;
                    }

                    if (SaboteursChance > 0F) {
                        SaboteursChance += 3.0F;
                    }

                    if (!Resource5kGold && !Resource10kGold && !Resource20kGold) {
                        SaboteursChance -= 1.0F;
                    }

                    if (!Resource1Soldier && !Resource5Soldiers && !Resource10Soldiers) {
                        SaboteursChance -= 1.0F;
                    }

                    if (!Resource1Spy && !Resource5Spies && !Resource10Spies && !Resource1Soldier
                            && !Resource5Soldiers && !Resource10Soldiers) {
                        SaboteursChance -= 1.0F;
                    }
                } else if (SabotageTarget.equals("Soldiers")) {
                    // Soldiers, spies and guards share a base of 2.0 and penalties of 1.5 for no
                    // gold and for neither spies nor soldiers; only the weights differ between
                    // them.
                    if (Resource5kGold) {
                        SaboteursChance += 0.5F;
                    }
                    if (Resource10kGold) {
                        SaboteursChance += 1.0F;
                    }
                    if (Resource20kGold) {
                        SaboteursChance += 2.0F;
                    }
                    if (Resource1Spy) {
                        SaboteursChance += 0.1F;
                    }
                    if (Resource5Spies) {
                        SaboteursChance += 0.4F;
                    }
                    if (Resource10Spies) {
                        SaboteursChance += 0.8F;
                    }
                    if (Resource1Soldier) {
                        SaboteursChance += 0.15F;
                    }
                    if (Resource5Soldiers) {
                        SaboteursChance += 0.5F;
                    }
                    if (Resource10Soldiers) {
                        SaboteursChance += 0.9F;
                    }

                    if (SaboteursChance > 0F) {
                        SaboteursChance += 2.0F;
                    }

                    if (!Resource5kGold && !Resource10kGold && !Resource20kGold) {
                        SaboteursChance -= 1.5F;
                    }

                    if (!Resource1Spy && !Resource5Spies && !Resource10Spies && !Resource1Soldier
                            && !Resource5Soldiers && !Resource10Soldiers) {
                        SaboteursChance -= 1.5F;
                    }

                } else if (SabotageTarget.equals("Spies")) {
                    if (Resource5kGold) {
                        SaboteursChance += 0.5F;
                    }
                    if (Resource10kGold) {
                        SaboteursChance += 1.0F;
                    }
                    if (Resource20kGold) {
                        SaboteursChance += 2.0F;
                    }
                    if (Resource1Spy) {
                        SaboteursChance += 0.15F;
                    }
                    if (Resource5Spies) {
                        SaboteursChance += 0.5F;
                    }
                    if (Resource10Spies) {
                        SaboteursChance += 0.9F;
                    }
                    if (Resource1Soldier) {
                        SaboteursChance += 0.1F;
                    }
                    if (Resource5Soldiers) {
                        SaboteursChance += 0.4F;
                    }
                    if (Resource10Soldiers) {
                        SaboteursChance += 0.8F;
                    }

                    if (SaboteursChance > 0F) {
                        SaboteursChance += 2.0F;
                    }

                    if (!Resource5kGold && !Resource10kGold && !Resource20kGold) {
                        SaboteursChance -= 1.5F;
                    }

                    if (!Resource1Spy && !Resource5Spies && !Resource10Spies && !Resource1Soldier
                            && !Resource5Soldiers && !Resource10Soldiers) {
                        SaboteursChance -= 1.5F;
                    }

                } else if (SabotageTarget.equals("Guards")) {
                    if (Resource5kGold) {
                        SaboteursChance += 0.5F;
                    }
                    if (Resource10kGold) {
                        SaboteursChance += 1.0F;
                    }
                    if (Resource20kGold) {
                        SaboteursChance += 2.0F;
                    }
                    if (Resource1Spy) {
                        SaboteursChance += 0.1F;
                    }
                    if (Resource5Spies) {
                        SaboteursChance += 0.4F;
                    }
                    if (Resource10Spies) {
                        SaboteursChance += 0.7F;
                    }
                    if (Resource1Soldier) {
                        SaboteursChance += 0.1F;
                    }
                    if (Resource5Soldiers) {
                        SaboteursChance += 0.4F;
                    }
                    if (Resource10Soldiers) {
                        SaboteursChance += 0.7F;
                    }

                    if (SaboteursChance > 0F) {
                        SaboteursChance += 2.0F;
                    }

                    if (!Resource5kGold && !Resource10kGold && !Resource20kGold) {
                        SaboteursChance -= 1.5F;
                    }

                    if (!Resource1Spy && !Resource5Spies && !Resource10Spies && !Resource1Soldier
                            && !Resource5Soldiers && !Resource10Soldiers) {
                        SaboteursChance -= 1.5F;
                    }
                }

                // Below 0.1 counts as no chance, which also blocks the send button.
                if (SaboteursChance < 0.1F) {
                    SaboteursChance = 0F;
                } else if (UserFacMilitGuerillaEnabled) {
                    // Guerilla doubles the value: 5.3 becomes 10.6.
                    SaboteursChance *= 2;
                }
                tVSucc.setText(getString(R.string.AttackSabotageChance) + " " + df.format(SaboteursChance) + "%");
            }
        }
    }

	/**
	 * Opens the message dialog for the row whose list index is the third argument, after checking
	 * the stored gold against ActivityMain.PRICE_SEND_MSG.
	 */
	public void writeMessage(View view, Integer WorldId_Message, int UserId_Message) {
		int UserGoldInt;
		try {
			UserGoldInt = Integer.parseInt(UserGold);
		}
		catch (NumberFormatException e) {
			// An unreadable gold value counts as 0 and blocks the dialog.
			UserGoldInt = 0;
			if (ActivityMain.DebugMode)Log.v("ERROR", "Exception parseInt (UserGoldInt) "+e.getMessage());
		}
		if (UserGoldInt < ActivityMain.PRICE_SEND_MSG) {
			Toast.makeText(getApplicationContext(), getString(R.string.AttackSendMsgErrorGold), Toast.LENGTH_LONG).show();
			return;
		}
		
		final String TargetName = AllTargets.get(UserId_Message);
		// The row is split like in showAttack: [0] id, [1] to [3] name parts, [21] picture flag.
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
	    		// Messages need 10 to 500 characters; the long-text toast also shows the current
	    		// length.
	    		if (eTenterText.getText().toString().length() < 10) {
	    			Toast.makeText(getApplicationContext(), getString(R.string.AttackSendMsgError), Toast.LENGTH_LONG).show();
	    		}
	    		else if (eTenterText.getText().toString().length() > 500) {
	    			Toast.makeText(getApplicationContext(), getString(R.string.AttackSendMsgErrorLong)+" "+String.valueOf(eTenterText.getText().toString().length()), Toast.LENGTH_LONG).show();
	    		}
	    		else {
	    			// SENDMSGTO carries recipient id and text; receiveMsgSend closes the dialog on
	    			// success.
	    			getDataTask = new DownloadTask(ActivityAttack.this, getString(R.string.pleaseWaitMsg),onResponseListener2);
					getDataTask.paramWorldId = WorldId;
					getDataTask.paramFunction = "SENDMSGTO";
					getDataTask.paramVersion = "0.761";
					getDataTask.paramID = UserID;
					getDataTask.paramToUserId = sub[0];
					getDataTask.paramText = eTenterText.getText().toString();
					getDataTask.showWaitDialog = true;
					try{getDataTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"+ActivityMain.WWWurl);} 
					catch(Exception e){if(ActivityMain.DebugMode) Log.v("ERROR","Exception: "+e.getMessage());}
	    		}
	    	}
	    });
				
		tVMsgTo.setText(getString(R.string.AttackSendMsgTo,ActivityMain.getName(sub[1],sub[2],sub[3],false,"")));
		myWriteMsgDialog.show();
		
		// Picture from the cache, or requested from the server; receiveGetPic fills this dialog
		// when neither the attack nor the support dialog is open.
		if (sub[21].equals("1")) {
			// Bild anfordern (wenn vorhanden)
			String tmp = ActivityMain.getBase64Pic(WorldId,sub[0],false);
			if (!tmp.equals("0")) {	// aus Speicher & Cache, mini-Bild
				if (ActivityMain.DebugMode) Log.v("TMP", "writeMessage / getBase64Pic: Cache Hit");
				if (tmp.length() > 20) {
					// Flag 0 is Base64.DEFAULT.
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
				getDownloadTask.showWaitDialog = false;
				try{getDownloadTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"+ActivityMain.WWWurl);} 
				catch(Exception e){if(ActivityMain.DebugMode) Log.v("ERROR","Exception: "+e.getMessage());}
			}
		}
	}
	
	
	/*
	 * Manage getDownloadTask
	 * RequestResult: getPicResult
	 */
	public void receiveGetPic(String Antwort) {
    	// Puts a "getPicResult" reply into the open attack or support dialog, or else into the
    	// open message dialog, and saves it under PicId in the picture store. "no" as picture
    	// means the player has none.
    	try {
    		JSONObject jsonRootObject = new JSONObject(Antwort);
    		if (jsonRootObject.has("RequestResult") && jsonRootObject.getString("RequestResult").equals("getPicResult")) {
    			if (AttackDialogVisible || SupportDialogVisible) {
    				if (!jsonRootObject.getString("picture").equals("no")) {
			    		byte[] decodedBytes = Base64.decode(jsonRootObject.getString("picture"), 0);
			    		profileBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
			    		iVAttackDefendHead.setImageBitmap(profileBitmap);
			    		// Remembering PicId lets the next dialog for the same player reuse
			    		// profileBitmap.
			    		profilePicLoaded = jsonRootObject.getInt("PicId");
		    		}
    				else profilePicLoaded = 0;
		    		// Saved in memory and cache under PicId, including the value "no".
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
	 * Handles invitation and join request replies. Known error ids get a text; success stores the
	 * new invite and request lists and closes the attack dialog.
	 */
	void sendAllianceInvitationDone(String Antwort) {
		try {
    		JSONObject jsonRootObject = new JSONObject(Antwort);
    		if (jsonRootObject.has("Error")) {
    			String ErrorId = jsonRootObject.getString("Error");
    			String ErrorMsg = "";
    			// Other error ids leave the message empty.
    			if (ErrorId.equals("AllianceFullInv")) ErrorMsg = getString(R.string.AllianceFullErrorLeader2);
    			if (ErrorId.equals("AllianceFullReq")) ErrorMsg = getString(R.string.AllianceReqFullError);
    			if (ErrorId.equals("2YearLimitation")) ErrorMsg = getString(R.string.Alliance2YearError);
        		new AlertDialog.Builder(this).setMessage(ErrorMsg).setCancelable(true).setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
    		}
    		else if (jsonRootObject.has("RequestResult")) {	// ok
    			// Missing lists fall back to "-", meaning empty.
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
	 * On a successful removal the attack dialog closes and the list reloads from offset 0 without
	 * a wait dialog.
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
	 * Handles SENDTROOPS replies: errors open a dialog that closes the attack dialog; success
	 * stores the new counts in fields and preferences, may open the attack wheel and reloads the
	 * list.
	 */
	void sendTroopsDone(String Antwort) {
		try {
    		JSONObject jsonRootObject = new JSONObject(Antwort);
    		if (jsonRootObject.has("Error")) {
    			String ErrorId = jsonRootObject.getString("Error");
    			// Unknown error ids are shown as sent by the server.
    			String ErrorMsg = ErrorId;
    			if (ErrorId.equals("TargetProtected")) ErrorMsg = getString(R.string.ErrorProtected);
    			if (ErrorId.equals("NoNoneAllySupport")) ErrorMsg = getString(R.string.ErrorNoNoneAllySupport);
    			if (ErrorId.equals("NoLocalAttackByIP")) ErrorMsg = getString(R.string.ErrorNoLocalAttack);
    			if (ErrorId.equals("OnlyAllianceMembersCanSupport")) ErrorMsg = getString(R.string.ErrorOnlyAllianceSupport);
    			if (ErrorId.equals("NoNoneAllySupportSincePalace5")) ErrorMsg = getString(R.string.ErrorOnlySupportTillPalace5);
        		// Not cancelable, so the attack dialog closes only through OK.
        		new AlertDialog.Builder(this).setMessage(ErrorMsg).setCancelable(false).setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						myAttackDialog.dismiss();
					}
				}).show();
    		}
    		
    		// Checked separately from the error case; a reply with both keys takes both paths.
    		if (jsonRootObject.has("RequestResult") && jsonRootObject.getString("RequestResult").equals("sendTroops")) {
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
    			// Move id for the wheel; "0" suppresses it below.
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
    	  		editor.commit();
    	  		
    			myAttackDialog.dismiss();
    			
    			// The wheel opens only for attacks with a move id and at least one soldier or
    			// cavalry; support and spy-only moves skip it.
    			if (AttackDefendMode.equals("A") && !AttackMissionId.equals("0") && (SendSoldiersValue > 0 || SendCavalryValue > 0)) {	// Attack action (not support or recall)
    				Intent intent = new Intent(ActivityAttack.this, ActivityAttackWheel.class);
        			intent.putExtra("Mode", "Attack");
        			intent.putExtra("AttackMissionId", AttackMissionId);
        			intent.putExtra("AttackName", TargetName);
        	        startActivity(intent);
        			overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    			}
    			
    			// refresh main screen
				Loaded = 0;
				// Resetting the counters makes the reload replace the list.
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
	 * Applies an "updAttack" poll reply: troop, alliance, abort, chat and sabotage fields, time
	 * stamp and abort deadline; then it stores the main values and redraws. Missing optional keys
	 * fall back to "0", "-" or similar defaults.
	 */
	private void receiveUpdate(String Antwort) {
		try {
    		JSONObject jsonRootObject = new JSONObject(Antwort);
    		if (jsonRootObject.has("RequestResult") && jsonRootObject.getString("RequestResult").equals("updAttack")) {
    			// gold and AllianceId are read without has(), so a reply missing either throws;
    			// the catch then skips storing and redrawing.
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
    			// Without abortAttackId the abort id resets to "0", and name, mode and penalty
    			// reset to "-" below.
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
    			// When missing, the sabotage head shows "..." in its brackets.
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
    			// A missing count gives "-", which does not trigger the free attack mode.
    			if (jsonRootObject.has("SabotagesDoneThisYear")) UserThisYearSabotagesDone = jsonRootObject.getString("SabotagesDoneThisYear");
    			else UserThisYearSabotagesDone = "-";
    			
    			// A missing time stamp keeps the previous one.
    			if (jsonRootObject.has("ts")) UserTsec = jsonRootObject.getInt("ts");
    			
    			// The deadline is computed from seconds left: 45 s gives now plus 45000 ms.
    			// Without the key it is 0, which keeps the abort panel closed.
    			if (jsonRootObject.has("abortAttackSec")) {
    				int abortTimeSec = jsonRootObject.getInt("abortAttackSec");
    				abortTimeEnd = System.currentTimeMillis() + (abortTimeSec * 1000);
    			}
    			else abortTimeEnd = (long) 0;
    			
    			// The preferences mirror the fields, so the next onCreate and showAttack read the
    			// same values.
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
    			// The embassy flag changes only when the reply contains it.
    			if (jsonRootObject.has("Embssy")) {
    				UserEmbssy = jsonRootObject.getString("Embssy");
    				editor.putString("AppPrefsEmbassy", UserEmbssy);
    			}
    	  		editor.commit();
    	  		
    			// Redraw after storing, so the abort panel and badges match the new fields.
    			refreshScreen(true);
    			
    		}
		}
		catch (Exception e) {
			if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..."+e.getMessage());
		}
	}

	/**
	 * Asks for the next page when the last row is visible, only if every page so far was full, no
	 * request is pending and the user has scrolled; the offset is MaxDB times the pages received,
	 * e.g. 100 after two pages.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With 50 rows, first visible row 42 and 8 rows visible, 42 + 8 >= 50 means the end is
		// reached.
		boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
		
		if (!loadMore) {
			return;
		}
		
		if (((Loaded == MaxDB * LoadCount)) && (Loaded > 0) && (!isLoading) && (ScrollState > 0)) {
			isLoading = true;
			getTargets(MaxDB * LoadCount, true);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 0 is idle; any other state lets onScroll page.
		ScrollState = scrollState;
	}

	/**
	 * Handles SENDMSGTO replies: translates known errors, stores the new gold value and closes the
	 * dialog when the server reports the message on its way.
	 */
	private void receiveMsgSend(String result) {
		try {
			JSONObject JSOResult = new JSONObject(result);
			if (JSOResult.has("Error")) {
				String Error = JSOResult.getString("Error");
				if (Error.equals("NotEnoughGold")) {
					Error = getString(R.string.NotEnoughMoney);
				}
				if (Error.equals("TargetIsAGoldMine")) {
					Error = getString(R.string.AttackSendMsgErrorMine);
				}
				new AlertDialog.Builder(this)
				.setMessage(Error)
				.setCancelable(true)
				.setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				})
				.show();
			} else if (JSOResult.has("RequestResult")) {
				String Result = JSOResult.getString("RequestResult");
				if (Result.equals("returnSendMsgTo")) {
					if (JSOResult.has("gold")) {
						UserGold = JSOResult.getString("gold");
						SharedPreferences.Editor prefsEditor = appPrefs.edit();
						prefsEditor.putString("AppPrefsGold", UserGold);
						prefsEditor.commit();
					}
					if (JSOResult.has("MessageOnTheWay")) {
						// The dialog may already be closed or never created, so both cases are
						// checked.
						if ((myWriteMsgDialog != null ) && (myWriteMsgDialog.isShowing())) {
							myWriteMsgDialog.dismiss();
						}
						Toast.makeText(getApplicationContext(), getString(R.string.AttackSendMsgDone), Toast.LENGTH_LONG).show();
					}
				}
			}
		} catch (Exception e) {
			if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..."+e.getMessage());
		}
	}
	
	/**
	 * Handles RETURNTROOPS from both dialogs. An error opens a dialog whose OK closes whichever
	 * dialog is open; success stores gold and reloads the list that the open dialog belongs to.
	 */
	void returnTroopsDone(String result) {
		try {
			JSONObject JSOResult = new JSONObject(result);
			if (JSOResult.has("Error")) {
				String Error = JSOResult.getString("Error");
				if (Error.equals("NoSupportInTarget")) {
					Error = getString(R.string.ErrorNoSupportTroops);
				}
				new AlertDialog.Builder(this)
				.setMessage(Error)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						if (AttackDialogVisible) myAttackDialog.dismiss();
						if (SupportDialogVisible) mySupportDialog.dismiss();
					}
				})
				.show();
			} 
			if (JSOResult.has("RequestResult")) {
				String Result = JSOResult.getString("RequestResult");
				if (Result.equals("returnTroops")) {
					UserGold = JSOResult.getString("gold");
					SharedPreferences.Editor prefsEditor = appPrefs.edit();
					prefsEditor.putString("AppPrefsGold", UserGold);
					prefsEditor.commit();
					// From the attack dialog the target list reloads from offset 0.
					if (AttackDialogVisible) {
						Loaded = 0;
						LoadCount = 0;
						if (!isLoading) {
							isLoading = true;
							getTargets(0,false);
						}
						myAttackDialog.dismiss();
					}
					// From the support dialog the supporter list reloads; receiveSupports replaces
					// the rows.
					if (SupportDialogVisible) {
						LoadCount = 0;
						if (!isLoading) {
							isLoading = true;
							getSupports(false);
						}
						mySupportDialog.dismiss();
					}
				}
			}
		} catch (Exception e) {
			if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..."+e.getMessage());
		}
	}
	
	/**
	 * Handles SENDSABOTEURS replies: known errors are translated, and "NoMoreSabotages" also
	 * closes the dialog. Success closes it, stores gold and time stamp, confirms an ok result and
	 * schedules a poll after 100 ms so the sabotage history refreshes.
	 */
	void receiveSendSaboteurs(String result) {
		try {
			JSONObject JSOResult = new JSONObject(result);
			if (JSOResult.has("Error")) {
				String Error = JSOResult.getString("Error");
				if (Error.equals("NotEnoughGold")) {
					Error = getString(R.string.AttackSabotageErrorNoGold);
				} else if (Error.equals("NoMineSabotage")) {
					Error = getString(R.string.AttackSabotageErrorNoMine);
				} else if (Error.equals("NoMoreSabotages")) {
					Error = getString(R.string.AttackSabotageErrorNoMore);
					if (mySabotageDialog.isShowing()) mySabotageDialog.dismiss();
				}
				new AlertDialog.Builder(this)
				.setMessage(Error)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				})
				.show();
			} else if (JSOResult.has("RequestResult")) {
				if (mySabotageDialog.isShowing()) mySabotageDialog.dismiss();
				String Result = JSOResult.getString("RequestResult");
				if (Result.equals("sendSaboteurs")) {
					UserGold = JSOResult.getString("gold");
					UserTsec = JSOResult.getInt("ts");
					if (JSOResult.has("SabotagesDone")) {
						UserThisYearSabotages = JSOResult.getString("SabotagesDone");
					} else {
						UserThisYearSabotages = "n/a";
					}
					SharedPreferences.Editor prefsEditor = appPrefs.edit();
					prefsEditor.putInt("AppPrefsTsec", UserTsec);
					prefsEditor.commit();
					// The confirmation appears only when Result is "ok".
					if (JSOResult.has("Result")) {
						if (JSOResult.getString("Result").equals("ok"))
							new AlertDialog.Builder(this)
							.setMessage(getString(R.string.AttackSabotageDone))
							.setCancelable(false)
							.setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
								}
							}).show();
					}
					if (mySabotageDialog.isShowing()) mySabotageDialog.dismiss();
					
					// Refresh...
					mHandler.removeCallbacks(mPollTask);
					// Reposting replaces the pending poll, so only one update loop remains.
					mHandler.postDelayed(mPollTask, 100);
				}
			}
		} catch (Exception e) {
			if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..."+e.getMessage());
		}
	}
	
	/**
	 * Replaces the list with the supporters from a "getSupports" reply; rows split on "#T#" and
	 * their first "#TD#" field is the id. A reply without supporters empties the lists and the
	 * adapter.
	 */
	private void receiveSupports(String result) {
		// Cleared first so the next list request may start even if parsing fails.
		isLoading = false;
		String[] allSupports = new String[0];
		try {
			JSONObject JSOResult = new JSONObject(result);
			if (JSOResult.has("RequestResult")) {
				String Result = JSOResult.getString("RequestResult");
				if (Result.equals("getSupports")) {
					if (JSOResult.has("supports")) {
						allSupports = JSOResult.getString("supports").split("#T#");
						AllTargets.removeAll(AllTargets);
						AllTargetsIds.removeAll(AllTargetsIds);
					} else {
						LoadCount = 0;
						Loaded = 0;
						AllTargets.removeAll(AllTargets);
						AllTargetsIds.removeAll(AllTargetsIds);
						AllTargetsProtect.removeAll(AllTargetsProtect);
						lVTargets.setAdapter(null);
					}
				}
			}
		} catch (Exception e) {
			if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..."+e.getMessage());
		}
		
		// Counts the reply as a page, as receiveTargets does.
		LoadCount++;
		
		for (int i = 0; i < allSupports.length; i++) {
			Loaded++;
			String[] Support = allSupports[i].split("#TD#");
			AllTargetsIds.add(Integer.valueOf(Support[0]));
			AllTargets.add(allSupports[i]);
		}
		
		String[] AllTargetsString = AllTargets.toArray(new String[0]);
		// The adapter is rebuilt from the whole list.
		ListArrayAdapterAttackSupport adapter = new ListArrayAdapterAttackSupport(
				this, AllTargetsString, UserAllianceId, UserFontEnabled);
		lVTargets.setAdapter(adapter);
		
		// Tap opens showSupport for the row; long press is consumed without action, so the target
		// menu does not open in this view.
		if (Loaded > 0) {
			lVTargets.setLongClickable(true);
			lVTargets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
					listPosUsed = lVTargets.getFirstVisiblePosition();
					showSupport(AllTargetsIds.get(position), position);
				}
			});
			lVTargets.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View view, int position,long id) {
					return true;
				}
			});
		}
	}

	/**
	 * Appends one page of targets from a "getTargets" reply, or replaces the list on a first page,
	 * rebuilds the adapter, keeps the scroll position, wires the row clicks on the first page and
	 * restores listPosUsed by loading further pages when needed.
	 */
	private void receiveTargets(String result) {
		isLoading = false;
		// Stays empty when the reply cannot be parsed; the reply still counts as a page below.
		String[] allTargets = new String[0];
		try {
			JSONObject JSOResult = new JSONObject(result);
			if (JSOResult.has("RequestResult")) {
				String Result = JSOResult.getString("RequestResult");
				if (Result.equals("getTargets")) {
					allTargets = JSOResult.getString("targets").split("#T#");
				}
			}
		} catch (Exception e) {
			if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..."+e.getMessage());
		}
		
		// LoadCount 0 marks a fresh load, so the old rows are dropped.
		if (LoadCount == 0) {
			AllTargets.removeAll(AllTargets);
			AllTargetsIds.removeAll(AllTargetsIds);
			AllTargetsProtect.removeAll(AllTargetsProtect);
			lVTargets.setAdapter(null);
		}
		
		// Saved before the adapter is replaced so the view can return to it.
		int currentPos = lVTargets.getFirstVisiblePosition();
		
		LoadCount++;
		
		for (int i = 0; i < allTargets.length; i++) {
			Loaded++;
			String[] Target = allTargets[i].split("#TD#");
			AllTargetsIds.add(Integer.valueOf(Target[0]));
			AllTargets.add(allTargets[i]);
			// Field [6] "protected" marks protection; AllTargetsProtect keeps the flag at the same
			// index.
			if (Target[6].equals("protected")) {
				AllTargetsProtect.add(true);
			} else {
				AllTargetsProtect.add(false);
			}
		}
		
		String[] AllTargetsString = AllTargets.toArray(new String[0]);
		ListArrayAdapterAttack adapter = new ListArrayAdapterAttack(this, 
				AllTargetsString, UserAllianceId, UserFontEnabled);
		
		lVTargets.setAdapter(adapter);
		
		// On later pages the view returns to the saved row plus one.
		if (LoadCount > 1) {
			lVTargets.setSelectionFromTop(currentPos+1, 0);
		} else {
			if (Loaded > 0) {
				lVTargets.setLongClickable(true);
				// Tap opens showAttack and long press opens selectAction, both with the list
				// position.
				lVTargets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
						listPosUsed = lVTargets.getFirstVisiblePosition();
						showAttack(view, AllTargetsIds.get(position), position);
					}
				});
				
				lVTargets.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0, View view, int position,long id) {
						selectAction(view, AllTargetsIds.get(position), position);
						return true;
					}
				});
				
				// With a single target the attack dialog opens once for the first row.
				if ((!oneUserOnly.equals("0") ) && (!AttackPop)) {
					AttackPop = true;
					showAttack(null, AllTargetsIds.get(0), 0);
				}
			}
		}
		
		if (listPosUsed > 0) {
			// Loads pages until the remembered row is covered: for row 120, pages end at 50, 100
			// and 150, and after the third page the list scrolls to 120 and the marker resets.
			if (LoadCount*MaxDB < listPosUsed) {
				getTargets(LoadCount*MaxDB, false);
			} else {
				lVTargets.setSelectionFromTop(listPosUsed, 0);
				listPosUsed = 0;
			}
		}
	}
	
	/**
	 * Checks the flags DownloadTask set on a reply. Returns false after showing a blocking dialog
	 * for a failed user check or an outdated version; otherwise true, also when the reply was not
	 * JSON, which is only logged.
	 */
	private boolean CheckForErrors(DownloadTask DT) {
		// finish() does not return, so the checks below still run.
		if (DT.ResultBotVerfiy) finish();
		if (!DT.ResultUserCheck) {
			AlertDialog.Builder adb = new AlertDialog.Builder(ActivityAttack.this);
			// The account id is added under the message.
			adb.setMessage(getString(R.string.ErrorUserCheck)+"\n"+UserID);
			adb.setCancelable(false);
			adb.setPositiveButton(getString(android.R.string.ok),  new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityAttack.this.finish();
				}
			});
			AlertDialog alertDialog = adb.create();
			alertDialog.show();
			return false;
		}
		if (!DT.ResultIsJson) {
			if (ActivityMain.DebugMode) Log.v("ERROR", "Result is not a JSON-Object (RegisterResult)");
		} else {
			if (!DT.ResultVersionCheck) {
				AlertDialog.Builder adb = new AlertDialog.Builder(ActivityAttack.this);
				adb.setMessage(R.string.ErrorVersionCheck);
				
	    		adb.setCancelable(false);
		    	adb.setPositiveButton(getString(android.R.string.ok),  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK opens the app's store page through a market URI and closes the
						// screen; without a store app a toast says so.
						Uri uri = Uri.parse("market://details?id=" + ActivityAttack.this.getApplicationContext().getPackageName());
						Intent Aktivity = new Intent(Intent.ACTION_VIEW, uri);
	            		try {
							startActivity(Aktivity);
						} catch (ActivityNotFoundException anfe) {
	            			Toast.makeText(ActivityAttack.this.getApplicationContext(),
		            			"Couldn't launch the market", Toast.LENGTH_LONG).show();
						}
						ActivityAttack.this.finish();
					}
		    	});
		        AlertDialog alertDialog = adb.create();
		        alertDialog.show();
		        return false;
			}
			// A non-empty ResultVersionNow offers an update; No keeps the screen and the method
			// still returns true.
			if (!DT.ResultVersionNow.equals("")) {
				AlertDialog.Builder adb = new AlertDialog.Builder(ActivityAttack.this);
				adb.setMessage(R.string.InfoNewVersion);
	    		adb.setCancelable(false);
		    	adb.setPositiveButton(getString(android.R.string.ok),  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("market://details?id=" + ActivityAttack.this.getApplicationContext().getPackageName());
						Intent Aktivity = new Intent(Intent.ACTION_VIEW, uri);
	            		try {
							startActivity(Aktivity);
						} catch (ActivityNotFoundException anfe) {
	            			Toast.makeText(ActivityAttack.this.getApplicationContext(),
		            			"Couldn't launch the market", Toast.LENGTH_LONG).show();
						}
						ActivityAttack.this.finish();
					}
		    	});
		    	adb.setNegativeButton(getString(android.R.string.no),  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
		    	});
		        AlertDialog alertDialog = adb.create();
		        alertDialog.show();
			}
		}
		return true;
	}

}
