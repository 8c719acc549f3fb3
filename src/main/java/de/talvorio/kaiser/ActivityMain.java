/*
 * Runs the game's main screen: it restores the player's cached values from per-world shared
 * preferences and refreshes them with a poll every 60 s while the screen is in front. Each UPD
 * reply passes CheckForErrors, then receiveUpdate copies the JSON into the String fields, saves
 * them in one commit and calls refreshScreen, which turns those fields into texts, icons, timers,
 * tutorial panels and attack animations. Side requests go through taskTask and buyTask, whose
 * listeners branch on paramFunction. Purchases run startBuy, the billing screen with request code
 * 1001, then onActivityResult. Static helpers format numbers, build titled names and cache
 * pictures, and need onCreate's context first.
 */
package de.talvorio.kaiser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every player value is kept as text, mostly whole-number strings such as "0", exactly as the
 * server sends it. refreshScreen parses what it needs on each redraw and falls back to 0 where
 * parsing fails. Fields start from the initializers below, are overwritten from shared preferences
 * in onCreate and onResume, and again from each successful UPD reply.
 */
public class ActivityMain extends Activity {

	/**
	 * Bound to the looper of the thread that constructs the activity. All poll scheduling goes
	 * through it, and removeCallbacks(mPollTask) on it is how onPause and the quick re-polls
	 * cancel a pending run before posting another.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Handles replies to the UPD poll held in task. The second listener serves taskTask (tasks,
	 * shop, survey, gold-paid protection), the third serves buyTask (purchase reports and the
	 * donation target check) and the fourth serves fireTask, where a success needs no action. Each
	 * listener reads the field rather than the finished task, so the field must still hold that
	 * task when its reply arrives.
	 */
	protected DownloadTask.OnResponseListener onResponseListener;
	protected DownloadTask.OnResponseListener onResponseListener2;
	protected DownloadTask.OnResponseListener onResponseListener3;
	protected DownloadTask.OnResponseListener onResponseListener4;
	/**
	 * Per-world store: "ArtTraderPrefs" for world 1 and "ArtTraderPrefs" plus the id for any other
	 * world. The poll, onCreate, onResume and the user-check reset each recompute it from WorldId
	 * before use.
	 */
	private SharedPreferences appPrefs;
	/**
	 * Store shared by all worlds, holding the chosen world id, name, color, language and the music
	 * and sound switches.
	 */
	private SharedPreferences appPrefsWorld;
	/**
	 * The UPD poll in flight; a new DownloadTask replaces it on every poll, and onResponseListener
	 * reads its paramFunction and result.
	 */
	private DownloadTask task;
	/**
	 * Shared slot for TASKGET, TASKACCEPT, TASKDECLINE, GETSHOPDATA, BUYPROTECTION, SURVEYGET and
	 * SURVEYVOTE requests; onResponseListener2 chooses its branch from this field's paramFunction.
	 */
	private DownloadTask taskTask;
	/**
	 * Built by showTaskPopUp, filled and shown by receiveTask, and dismissed by the TASKACCEPT and
	 * TASKDECLINE replies, so those replies need it to exist.
	 */
	private Dialog taskDialog;
	/**
	 * Sends the messaging token when an update reply asks for it; its listener does nothing on
	 * success.
	 */
	private DownloadTask fireTask;
	/**
	 * Shared slot for the purchase reports made in onActivityResult and for the DONATECHECKTARGET
	 * request made from startDonate.
	 */
	private DownloadTask buyTask;
	/**
	 * Captcha dialog opened by CheckForErrors; it cannot be cancelled by the player and closes
	 * itself once a loaded page URL contains done=1.
	 */
	private Dialog verifyIdDialog;
	/**
	 * Created anew by each getShop reply in receiveShop; ShopPopUpVisible says whether it is open,
	 * and purchase and error replies dismiss it through that flag.
	 */
	private Dialog shopDialog;
	/**
	 * Built in the constructor; it reposts itself every POLL_INTERVAL, onResume and purchase or
	 * task-accept replies repost it after 200 ms, and onPause removes it.
	 */
	private Runnable mPollTask;
	private Boolean verifyDialogVisible = false;
	/**
	 * Set to the current instance in onCreate; the static getContext, and through it getName,
	 * playPunch and the picture cache helpers, read it, so they need onCreate to have run at least
	 * once.
	 */
	private static Context mContext;
	/**
	 * The red pair drives the incoming-attack animation, the green pair the own-moves animation.
	 * Each animation's end listener increments AniRed or AniGreen and passes the new count to the
	 * matching controller, which starts the next fade, so the chain advances one step per finished
	 * fade.
	 */
	private Animation FadeInAnimationRed;
	private Animation FadeOutAnimationRed;
	private Animation FadeInAnimationGreen;
	private Animation FadeOutAnimationGreen;
	private LinearLayout LinLayBuild;
	private LinearLayout LinLayResearch;
	private LinearLayout LinLayCountry;
	private LinearLayout LinLayPalace10;
	private LinearLayout LinLayBarracks;
	private LinearLayout LinLayPopulation;
	/**
	 * Strip with the newest messages; a short tap opens the mails, while a swipe slides it away
	 * and marks the new messages as read through its touch listener in onCreate.
	 */
	private LinearLayout LinLayMsgs;
	private LinearLayout LinLayBank;
	private LinearLayout LinLayGrain;
	private LinearLayout LinLayAttack;
	private LinearLayout LinLayOptions;
	private LinearLayout LinLayRank;
	private LinearLayout LinLaySupportAni;
	private LinearLayout LinLayAttackAni;
	private LinearLayout LinLayAllianceRequest;
	private LinearLayout LinLayAllianceAttacks;
	private LinearLayout LinLayTutorial;
	private ImageView iVTutorial;
	/**
	 * The red views form the incoming-attack row and are revealed one by one by
	 * AnimationControllerRed; every poll hides them all again before sending its request.
	 */
	private ImageView iVSoldierRed;
	private ImageView iVSoldierGreen;
	/**
	 * The green views form the own-moves row; refreshScreen swaps images, sizes and rotations of
	 * arrows 1 to 4 and the war symbol to show an attack, a return or a support.
	 */
	private ImageView iVArrowGreen1;
	private ImageView iVArrowGreen2;
	private ImageView iVArrowGreen3;
	private ImageView iVArrowGreen4;
	private ImageView iVArrowRed1;
	private ImageView iVArrowRed2;
	private ImageView iVArrowRed3;
	private ImageView iVArrowRed4;
	private ImageView iVWarRed;
	private ImageView iVWarGreen;
	private ImageView iVCavalryPic;
	private ImageView iVSpyPic;
	private ImageView iVMailButton;
	private ImageView iVGrainChange;
	private ImageView iVPopChange;
	private ImageView iVAttack;
	private ImageView iVCrownLogo;
	private ImageView iVGrainLogo;
	private ImageView iVContact;
	private ImageView iVEmbssy;
	private ImageView iVShop;
	private LinearLayout lLMsgs;
	private String UserName;
	/**
	 * Sent as paramID on every request; an empty stored value sends the player to the registration
	 * screen from onCreate.
	 */
	private String UserID;
	private String UserGold;
	private String UserGrain;
	/**
	 * These start with numeric text so they hold a number-like value before any other value is
	 * assigned; the String fields around them without an initializer start as null.
	 * The UserGrainCapacity default is used again when the reply omits grainCap.
	 */
	private String UserGrainCapacity = "10000";
	/**
	 * Only the exact text "100" keeps the grain-to-collect figure black; any other value turns it
	 * dark red in refreshScreen.
	 */
	private String UserGrainEfficiency = "100";
	/**
	 * Whole number compared in refreshScreen: below 11 shows light red, above 18 light green, 11
	 * to 18 grey. Text that does not parse counts as 0, so it shows red.
	 */
	private String UserGrainPrice;
	private String UserGrainNeeded;
	private String UserGrainProduced;
	/**
	 * Grain waiting to be collected, shown through formatValue in parentheses with a leading plus
	 * and a t unit.
	 */
	private String UserGrainToCollect;
	private String UserAcreage;
	private String UserMills;
	private String UserPopulation;
	/**
	 * Signed change shown next to the population; above 100 or below -100 picks the best or worst
	 * symbol, values in between pick good, neutral or bad.
	 */
	private String UserPopulationChange = "0";
	/**
	 * Number of universities; "0" makes the research tile open an explanatory popup instead of the
	 * research screen, and with a research count of "0 / 0" picks the no-university text.
	 */
	private String UserUniCount;
	/**
	 * Barrack level; refreshScreen shows level plus one as the target of a running upgrade.
	 */
	private String UserBarrackLevel = "0";
	private String UserStableLevel = "0";
	/**
	 * Time left on a barrack upgrade: "0" means none, a negative value is minutes (its absolute
	 * value) and a positive value is hours. Example: "-12" shows 12 min, "-3" shows the soon text,
	 * "4" shows 4h, each followed by the next level.
	 */
	private String UserBarrackBuildTime = "0";
	/**
	 * Own units at home; the Support fields hold units counted in addition, and each shown total
	 * adds the two, e.g. 300 soldiers and 50 support show 350.
	 */
	private String UserSoldiers = "0";
	private String UserSpies = "0";
	private String UserCavalry = "0";
	private String UserGuards = "0";
	private String UserSoldiersSupport = "0";
	private String UserSpiesSupport = "0";
	private String UserCavalrySupport = "0";
	/**
	 * Units in training; any value other than "0" is appended as (+n) after the total, and for
	 * guards, spies and cavalry it keeps their row visible even with none at home.
	 */
	private String UserGuardsInTrain = "0";
	private String UserSoldiersInTrain = "0";
	private String UserSpiesInTrain = "0";
	private String UserCavalryInTrain = "0";
	/**
	 * Added to UserMinesToCollect through the two-argument formatValue, so the coin line shows one
	 * sum, e.g. 800 and 400 show 1.20k with the default locale's decimal mark.
	 */
	private String UserTaxToCollect;
	private String UserMinesToCollect;
	/**
	 * Key of the building under construction; refreshScreen maps known keys such as buildUni or
	 * buildWall to display strings and shows any other key as it is.
	 */
	private String UserBuilding;
	/**
	 * Build time with the same sign rule as the barrack time: "0" hides the line, negative is
	 * minutes, positive is hours.
	 */
	private String UserBuildTime;
	/**
	 * Text like "3 / 10"; refreshScreen replaces the slash with the localized "of" word and keeps
	 * the result in this field.
	 */
	private String UserBuildingsCount;
	/**
	 * Research time with the same sign rule; "0" hides the research line.
	 */
	private String UserResearchTime;
	/**
	 * "0 / 0" selects the no-university or no-faculty text; any other value has its slash replaced
	 * by the localized "of" word.
	 */
	private String UserResearchCount;
	/**
	 * Noble rank key passed to getName, which maps Prince, Landgrave, Duke, Grand Duke, King and
	 * Emperor to localized male or female titles; other keys add no title.
	 */
	private String UserTitular;
	/**
	 * "M" or "m" picks the male title strings in getName; every other value, including empty,
	 * picks the female ones.
	 */
	private String UserSex;
	/**
	 * Epithet key appended by getName: Conquer, Mighty, Beauty, Great, Fair or Generous; other
	 * keys append nothing.
	 */
	private String UserTitle;
	/**
	 * Minutes of protection left; above 0 refreshScreen shows the shield image, a countdown and a
	 * protection popup on the attack tile.
	 */
	private String UserProtectedTime = "0";
	/**
	 * Time until the next mill is finished, with the build-time sign rule: negative minutes,
	 * positive hours, "0" hidden.
	 */
	private String UserMillsBuildTime;
	/**
	 * Count of unread messages as text; refreshScreen shows that many queue entries, up to four,
	 * in the message strip, and the swipe adds it to UserOldMsgs and sets it to "0".
	 */
	private String UserNewMsgs = "0";
	private String UserOldMsgs = "0";
	/**
	 * Entries joined and terminated by "##MSG##", each one split by "##PART##" with the message id
	 * first. "" means no messages.
	 * Starts empty so the split in refreshScreen still returns one entry before any messages arrive.
	 */
	private String UserMsgQueue = "";
// Status Bar (HTML/JSON values)
	/**
	 * -1 at start and after a queue reset, so any received id of 0 or more becomes the new high id.
	 */
	private Integer UserMsgHighId = -1;
	/**
	 * Minutes until the next incoming attack; refreshScreen splits it into days, hours and
	 * minutes.
	 */
	private String UserNextInAttack = "0";
	/**
	 * Number of incoming attacks; any value other than "0" shows the red animation row.
	 */
	private String UserInAttackCount = "0";
	/**
	 * Own attack, return and outgoing support come as pairs of minutes and count; refreshScreen
	 * picks the soonest kind with a non-zero count for the green row and shows the sum of the
	 * three counts.
	 */
	private String UserMyNextAttack = "0";
	private String UserMyAttackCount = "0";
	private String UserMyNextAttackRet = "0";
	private String UserMyAttackCountRet = "0";
	private String UserMyNextOutSup = "0";
	private String UserMyOutSupCount = "0";
	/**
	 * Year text shown in the header line together with the world name.
	 */
	private String UserYear;
	/**
	 * Weather key; refreshScreen maps drought, dry, storm, rainy, normal, sunny, good and perfect
	 * to texts and leaves the old text for any other key.
	 */
	private String UserWeather;
	/**
	 * Points gained; "0" hides the points line, anything else is shown after "+ ".
	 */
	private String UserPointChange = "0";
	/**
	 * Research key mapped to a display name in refreshScreen; unknown keys are shown unchanged.
	 */
	private String UserResearchWhat;
	/**
	 * Badge count of messages received; receiveUpdate adds one per queued message, the no-messages
	 * popup resets it to 0 and stores it, and 0 hides the badge.
	 */
	private Integer UserMsgCount = 0;
	/**
	 * Highest alliance chat id known, sent as paramChatHighId with each poll; several reply flags
	 * reset the stored value to -1.
	 */
	private Integer UserChatHighId = -1;
	/**
	 * Read in onResume; true shows the protection-flat logo and hides the cavalry picture.
	 */
	private Boolean UserProFlat = false;
	/**
	 * "0" means none; otherwise entries are joined by "##NP##", each split by "#PD#" into id,
	 * name, sex, rank, epithet and a time text. Only the first entry feeds the header ticker,
	 * while the popup lists them all.
	 */
	private String UserPalace10Players = "0";
	/**
	 * Set when an update reply carries mustPay; while true each poll run returns at once without
	 * rescheduling, and onResume or a confirmed round pass sets it back to false.
	 */
	private Boolean UserMustPay = false;
	private Boolean UserNotification = false;
	/**
	 * Exactly "1" shows the embassy icon and allows the alliance request and attack rows; new chat
	 * messages also show the icon.
	 */
	private String UserEmbssy = "0";
	/**
	 * Alliance invitation and alliance attack texts; "0" keeps their rows hidden, other values are
	 * shown as they are.
	 */
	private String UserAllianceInvitation = "0";
	private String UserAllianceAttacks = "0";
	/**
	 * True uses the bundled fonts and prefixes several texts with a dot; false uses system serif
	 * faces with fixed sizes.
	 */
	private Boolean UserFontEnabled = true;
	/**
	 * New task flag: "0" means none; "achievement" and "future" pick the banner and dialog text,
	 * other values keep the layout text.
	 */
	private String UserNewTask = "0";
	/**
	 * Short info about a running task; "0" together with an empty message queue makes the mail
	 * button show a no-messages popup instead of the mail screen.
	 */
	private String UserTaskShortInfo = "0";
// UI elements
	private TextView tVName;
	private TextView tVGold;
	private TextView tVGrain;
	private TextView tVGrainToCollect;
	private TextView tVGrainPrice;
	private TextView tVLand;
	private TextView tVMills;
	private TextView tVPopulation;
	private TextView tVTaxToCollect;
	//Build
	private TextView tVBuildCount;
	private TextView tVBuildTime;
	private TextView tVBarracks;
	private TextView tVSoldiers;
	private TextView tVGuard;
	private TextView tVCavalry;
	private TextView tVSpies;
	private TextView tVSpiesSum;
	private TextView tVCavalrySum;
	private TextView tVGuardsSum;
	private TextView tVSoldiersSum;
	private TextView tVResearchDesc;
	private TextView tVResearchTime;
	private TextView tVResearchCount;
	private TextView tVGrainDesc;
	private TextView tVLandDesc;
	private TextView tVGoldDesc;
	private TextView tVMillsDesc;
	private TextView tVPopulationDesc;
	private TextView tVBuildDesc;
	private TextView tVPalace10;
	private TextView tVYear;
	private TextView tVWeather;
	private TextView tVWeatherDesc;
	//Msgs
	private TextView tVMessage1;
	private TextView tVMessage2;
	private TextView tVMessage3;
	private TextView tVMessage4;
	private TextView tVPopulationLastChange;
	private TextView tVPointsChange;
	private TextView tVMillsBuildTime;
	private TextView tVAttacks;
	private TextView tVAttackInfo;
	private TextView tVAttackInfoAni;
	private TextView tVSupportInfoAni;
	private TextView tVAllianceRequest;
	private TextView tVAllianceAttacks;
	private TextView tVMsgsCount;
	private TextView tVMailsHead;
	private TextView tVTutorial;
	/**
	 * Game state from the server: "0" normal, "-1" and "-3" show the pause panel with their own
	 * texts, "-2" shows it with whatever text it holds.
	 */
	private String GameMode = "0";
	/**
	 * Selected world; 0 means none stored yet and onCreate turns it into 1. It picks the
	 * preference store and is sent with every request.
	 */
	private Integer WorldId = 0;
	/**
	 * Shown in the header; an empty name switches to the generic year text.
	 */
	private String WorldName = "0";
	/**
	 * "no" keeps the default header; any other value names the drawable main_head_background_
	 * followed by the color.
	 */
	private String WorldColor = "no";
	/**
	 * Music switch; true starts the music service in onResume and lets onTrimMemory and the back
	 * key stop it.
	 */
	private Boolean WorldMusic = true;
	/**
	 * Sound switch checked by playPunch before playing the click sound.
	 */
	private Boolean WorldSounds = true;
	/**
	 * "0" keeps the device language; any other code replaces the locale before the layout loads.
	 */
	private String WorldLanguage = "0";
	/**
	 * Tutorial page from 1 to 9; several tiles advance it when tapped on their page, next adds
	 * one, and cancel or the tutorial icon set it back to 1.
	 */
	private Integer TutorialStep = 1;
	/**
	 * Stored flag; false makes refreshScreen hide the normal tiles and show the tutorial panel.
	 */
	private Boolean TutorialMainShowed = false;

// Daily Bonus
	/**
	 * Set by StartDailyBonus before the wheel starts, so only one daily bonus opens.
	 */
	private Boolean DailyBonusDone = false;

// Swipe Actions
	private float x1 = 0, x2 = 0, y1 = 0, y2 = 0, t1 = 0, t2 = 0;
	/**
	 * Step counter for the red animation chain; refreshScreen resets it to 0 before starting the
	 * first fade, and each fade end adds one.
	 */
	private Integer AniRed = 0;
	private Integer AniGreen = 0;

// Tasks vars
	private Boolean TaskPopUpVisible = false;

// Shop vars
	private Boolean ShopPopUpVisible = false;
	/**
	 * Price last shown in the shop, sent back unchanged as paramText of BUYPROTECTION; a
	 * PriceChanged error reply is one of the handled outcomes.
	 */
	private String priceProtection = "";

// System Messages
	private String systemMessage = "";

// Chat
	private Integer ChatNewMsgs = 0;

// Survey
	private Boolean hasSurvey = false;
	/**
	 * Set while the survey banner is showing and cleared when it is tapped.
	 */
	private Boolean surveyPopUpVisible = false;

// Donate Flat (Protection)
	private String DonateTarget = "";
	/**
	 * True only after a donation target passed the server check and until the flat purchase reply
	 * arrives; it switches the success text and makes the purchase report carry DonateTarget.
	 */
	private Boolean DonateActive = false;

// Billing Service
	IInAppBillingService mService;

	/**
	 * Fills mService once the billing service is bound; startBuy and startDonate call mService
	 * directly, so a purchase needs this connection to have completed.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder ServiceBinder) {
			mService = IInAppBillingService.Stub.asInterface(ServiceBinder);
		}	
		public void onServiceDisconnected(ComponentName name) {
			if (DebugMode) Log.v("KaiserTag", "No Service");
			mService = null;
		}
	};

	/**
	 * Web view inside the captcha dialog, kept as a field so the dialog's page can be loaded after
	 * setup.
	 */
	WebView ProjectWebView;

	/**
	 * Screen width in dp computed in onCreate; it picks text sizes (bands at 400, 480 and 520),
	 * whether the animations also hide their outer pieces (below 380) and the attack title size
	 * (above 480 or 600).
	 */
	static float dpWidth;
	static final int MAX_TRANSITION_TIME_MS = 3000;
	static final int GUARDS_ABS_MAX = 1200; // maximum guards allowed in the kingdom
	static final int GUARD_TRAIN_TIME_MIN = 1; // min
	static final int SPY_TRAIN_TIME_MIN = 9; // min
	static final int RESEARCH_TIME_H = 35;
	static final int RESEARCH_TIME_DIPLMCY_H = 26;
	static final int RESEARCH_UNI_BONUS_TIME_H = 5;
	static final int SOLDIER_TRAIN_COST = 700;
	static final int SPY_TRAIN_COST = 5000;
	static final int CAVALRY_TRAIN_COST = 1500;
	static final int GUARD_TRAIN_COST = 300;
	static final int SOLDIERS_TRAIN_COST_P_BARRACKLEVEL = 120;
	static final int CAVALRY_TRAIN_COST_P_BARRACKLEVEL = 300;
	// ############## Basic Values ############## //
	static final String Version = "0.761";
	static final String kPre = "KEY_PREFIX_PLACEHOLDER";

	/**
	 * Same names as the literal preference store names used throughout this class.
	 */
	static final String AppPrefName = "ArtTraderPrefs";
	static final String AppPrefNameWorld = "ArtTraderGlobal";

	/**
	 * The game server; the system properties kaiser.server and kaiser.protocol replace it, so that runs
	 * here reach the stand-in server on this machine.
	 */
	static final String WWWserver = System.getProperty("kaiser.server", "www.strategy-game.example");
	static final String WWWprotocol = System.getProperty("kaiser.protocol", "https");
	/**
	 * Public and not final, so any class can replace it at runtime; it holds only a script name,
	 * with no protocol or host.
	 * Appended to the server base address for every request.
	 */
	public static String WWWurl = "kaiser-master.php";

// Debug, Test Variables
	static final String DebugTag = "KaiserTag";
	static final String DebugId = "";
	//activity-mode to show helpful logging-data
	/**
	 * Gates most logging and stack traces in this class; while false, the guarded Log.v calls
	 * are skipped.
	 */
	static final Boolean DebugMode = false;
	// debug with offline data
	/**
	 * Follows DebugMode, so debug builds also skip every poll.
	 * TRUE stops the PollTask (like no internet).
	 */
	static final Boolean runOffline = DebugMode;
	/**
	 * 1000 * 60 = 60 000 ms, one minute between polls.
	 */
	private static final int POLL_INTERVAL = 1000 * 60;

	static final int PRICE_SEND_MSG = 1000;
	static final int CIRCLES_PER_HOUR = 12;
	/**
	 * Captcha page; CheckForErrors appends the verify id, the world id and the language code.
	 */
	static final String WWWurlVerifyId = WWWprotocol + "://" + WWWserver + "/captcha.php?verifyId=";
	/**
	 * CIRCLES_PER_HOUR times 20: 12 * 20 = 240.
	 */
	static final int ALARM_MANAGER_UPDATE_IN_S = ActivityMain.CIRCLES_PER_HOUR * 20;
	/**
	 * Static, so every instance shares these typefaces; they are null until assigned.
	 * typeNormal and typeNormalAlt must be loaded before the shop dialog is built.
	 */
	static Typeface typeBold;
	static Typeface typeNormal;
	static Typeface typeBoldAlt;
	static Typeface typeNormalAlt;

    /**
     * Builds the poll runnable and the four response listeners. They refer to fields of this
     * instance, so they read the values current when they run, not those at construction.
     */
    public ActivityMain() {

// Polling Service Task
		mPollTask = new Runnable() {
			// Each run polls once and, except for the offline and must-pay exits, schedules the
			// next run one interval later.
			public void run() {
				// runOffline equals DebugMode, so this exit only applies to debug builds.
				if (runOffline) return; // If offline mode, do nothing

                if (UserMustPay) return;
				
                // Recomputes the per-world store with the same naming rule as onCreate before
                // reading LastUpdate.
                if (WorldId == 1) {
                    appPrefs = getSharedPreferences("ArtTraderPrefs", 0);
                } else {
                    appPrefs = getSharedPreferences("ArtTraderPrefs" + String.valueOf(WorldId), 0);
                }
                // LastUpdate is written by receiveUpdate on every successful update.
                long lastupdate = appPrefs.getLong("LastUpdate", 0);
                // A stored time later than now counts as never updated. Example: now 100 000,
                // stored 150 000 gives 0, and 100 000 - 0 passes the 10 s check, so the poll runs
                // instead of being skipped until the clock reaches the stored time.
                if (lastupdate > System.currentTimeMillis()) {
                    lastupdate = 0;
                }

                // Polls less than 10 s after the last stored update are skipped; the 60 s loop
                // goes on.
                if (System.currentTimeMillis()-lastupdate < 10000) {
                    if (DebugMode) Log.v("KaiserTag", "NOT Executed (Main), last Update less than 10s ago");
                    mHandler.postDelayed(mPollTask, POLL_INTERVAL);
                    return;
                } else {
                    if (DebugMode) Log.v("KaiserTag", "Executed (Main)");
                }

                // Without a connection it shows a dialog whose button finishes the activity; the
                // run still reschedules itself below.
                if (!isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
                    new AlertDialog.Builder(ActivityMain.this)
                            .setMessage(R.string.ErrorNoInternet)
                            .setCancelable(false)
                            .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                    if (DebugMode) Log.v("KaiserTag", "no internet skip request");
                } else {
                    // A new task per poll; showWaitDialog false keeps polling silent.
                    task = new DownloadTask(ActivityMain.this, getString(R.string.pleaseWaitMsg), onResponseListener);
                    task.paramWorldId = WorldId;
                    // UPD is the function the first listener waits for.
                    task.paramFunction = "UPD";
					task.paramVersion = "0.761";
                    task.paramID = UserID;
                    task.showWaitDialog = false;
                    // Sends the highest message id received so far, -1 before any; receiveUpdate
                    // raises it as messages arrive.
                    task.paramOffset = String.valueOf(UserMsgHighId);
                    task.paramChatHighId = String.valueOf(UserChatHighId);
                    try {
                        // The full address is protocol, server and script name; any exception from
                        // starting the task is only logged in debug builds.
                        task.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + WWWurl);
                    } catch (Exception e) {
                        if (DebugMode)
                            Log.v("KaiserTag", "ERROR Exception: " + e.getMessage());
                    }
                    // Shows the dotted header while the request runs; a successful update's
                    // refreshScreen rewrites it in the "- name / year -" form.
                    tVYear.setText(".- " + WorldName + " / " + UserYear + " -.");
                    // Hides every piece of both animation rows so the next refreshScreen(true)
                    // starts the chains from an empty row.
                    iVSoldierRed.setVisibility(View.INVISIBLE);
                    iVArrowRed1.setVisibility(View.INVISIBLE);
                    iVArrowRed2.setVisibility(View.INVISIBLE);
                    iVWarRed.setVisibility(View.INVISIBLE);
                    iVArrowRed3.setVisibility(View.INVISIBLE);
                    iVArrowRed4.setVisibility(View.INVISIBLE);
                    tVAttackInfoAni.setVisibility(View.GONE);
                    iVSoldierGreen.setVisibility(View.INVISIBLE);
                    iVArrowGreen1.setVisibility(View.INVISIBLE);
                    iVArrowGreen2.setVisibility(View.INVISIBLE);
                    iVWarGreen.setVisibility(View.INVISIBLE);
                    iVArrowGreen3.setVisibility(View.INVISIBLE);
                    iVArrowGreen4.setVisibility(View.INVISIBLE);
                    tVSupportInfoAni.setVisibility(View.GONE);
                }
                // Reached after both the no-network dialog and a sent request.
                mHandler.postDelayed(mPollTask, POLL_INTERVAL);
			}
		};

// Check Listeners

        onResponseListener = new DownloadTask.OnResponseListener() {
            // Acts only on the UPD reply and only when CheckForErrors lets it through.
            @Override
            public void onSuccess() {
                // The transfer has finished.
                if (task.paramFunction.equals("UPD")) {
                    if (CheckForErrors(task)) {
                        if (DebugMode) Log.v("KaiserTag", "DEBUG: Kein ERROR BEI \ufffdBERTRAGUNG?!");
                        // task.result holds the reply text that receiveUpdate parses.
                        receiveUpdate(task.result);
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                // Error.
                if (DebugMode) Log.v("KaiserTag", "Error: " + error);
            }
        };

        // Dispatches on taskTask.paramFunction; each block handles one kind of request made
        // through taskTask.
        onResponseListener2 = new DownloadTask.OnResponseListener() {
            @Override
            public void onSuccess() {
                // The transfer has finished.
                if (taskTask.paramFunction.equals("TASKGET")) {
                    if (CheckForErrors(taskTask)) {
                        receiveTask(taskTask.result);
                    }
                }
                // Accept or Decline?
                if (taskTask.paramFunction.equals("TASKACCEPT")) {
                    // The accept reply either carries TaskAcceptError, shown as a toast, or
                    // confirms the task.
                    if (CheckForErrors(taskTask)) {
                        try {
                            JSONObject jObj = new JSONObject(taskTask.result);
                            if (jObj.has("TaskAcceptError")) {
                                Toast.makeText(getApplicationContext(), "Error: " + jObj.getString("TaskAcceptError"), Toast.LENGTH_LONG).show();
                            } else {
                                if (!runOffline) {
                                    // Poll again right away
                                    mHandler.removeCallbacks(mPollTask);
                                    // Polls 200 ms later after removing any pending run, so only
                                    // one poll stays queued and the screen soon reflects the
                                    // accepted task.
                                    mHandler.postDelayed(mPollTask, 200);
                                }
                                Toast.makeText(getApplicationContext(), getString(R.string.TaskToastAccepted), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception pe) {
                            if (DebugMode) Log.v("KaiserTag", "ERROR Exception JSON (1)..." + pe.getMessage());
                        }
                    }
                    // Dismissed whether or not the reply passed CheckForErrors.
                    taskDialog.dismiss();
                }
                if (taskTask.paramFunction.equals("TASKDECLINE")) {
                    // The decline reply is not checked for errors; the toast and the dismissal
                    // always follow.
                    Toast.makeText(getApplicationContext(), getString(R.string.TaskToastDeclined), Toast.LENGTH_LONG).show();
                    taskDialog.dismiss();
                }

                // Get Shop Prices and Data
                if (taskTask.paramFunction.equals("GETSHOPDATA")) {
                    // A valid reply builds and shows the shop dialog in receiveShop.
                    if (CheckForErrors(taskTask)) {
                        receiveShop(taskTask.result);
                    }
                }
                if (taskTask.paramFunction.equals("BUYPROTECTION")) {
                    if (CheckForErrors(taskTask)) {
                        // Reply to the gold-paid protection purchase.
                        receiveBuyProtection(taskTask.result);
                    }
                }

                // New Survey?
                if (taskTask.paramFunction.equals("SURVEYGET")) {
                    if (CheckForErrors(taskTask)) {
                        // A valid reply opens the survey dialog, or a no-survey notice when it
                        // carries no question.
                        showSurveyPopUp(taskTask.result);
                    }
                }
                if (taskTask.paramFunction.equals("SURVEYVOTE")) {
                    // The vote reply goes straight to receiveSurveyAnswer without CheckForErrors.
                    receiveSurveyAnswer(taskTask.result);
                }
            }
            @Override
            public void onFailure(String error) {
                // Error.
                if (DebugMode) Log.v("KaiserTag", "Error: " + error);
            }
        };


        // Handles replies to buyTask; the hideout and flat branches show their confirmation
        // without reading the reply.
        onResponseListener3 = new DownloadTask.OnResponseListener() {
            @Override
            public void onSuccess() {
                // The transfer has finished.
                if (buyTask.paramFunction.equals("BOUGHTHIDEOUTPLANS")) {
                    // Closes the shop first, if open, so the confirmation appears alone.
                    if (ShopPopUpVisible) {
                        shopDialog.dismiss();
                        ShopPopUpVisible = false;
                    }
                    new AlertDialog.Builder(ActivityMain.this)
                            .setMessage(getString(R.string.BuyHideoutPlansBought))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
				// Buy ProFlat or Donate?
				if (buyTask.paramFunction.equals("BOUGHTPROFLAT")) {
					if (ShopPopUpVisible) {
						shopDialog.dismiss();
						ShopPopUpVisible = false;
					}
					// A donation changes the message and ends the donation state, so a later plain
					// purchase shows the normal text.
					String BoughtMSG = getString(R.string.BuyProtectionFlatBought);
					if (DonateActive) {
						DonateActive = false;
						DonateTarget = "";
						BoughtMSG = getString(R.string.BuyProtectionFlatDonate);
					}
					new AlertDialog.Builder(ActivityMain.this)
							.setMessage(BoughtMSG)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							})
							.show();
				}
                // Buy round pass?
                if (buyTask.paramFunction.equals("BOUGHTROUNDPASS")) {
                    // Round pass replies pass through CheckForErrors and then
                    // receiveBoughtRoundPass.
                    if (CheckForErrors(buyTask)) {
                        receiveBoughtRoundPass(buyTask.result);
                    }
                }
				// Check before Donate
				if (buyTask.paramFunction.equals("DONATECHECKTARGET")) {
					// A valid check reply either reports why the target cannot receive the flat or
					// starts the purchase.
					if (CheckForErrors(buyTask)) {
						receiveCheckDonateFlat(buyTask.result);
					}
				}
            }
			
            @Override
            public void onFailure(String error) {
                // Error.
                if (DebugMode) Log.v("KaiserTag", "Error: " + error);
            }
        };

        // Used only by fireTask.
        onResponseListener4 = new DownloadTask.OnResponseListener() {
            @Override
            public void onSuccess() {
                // The transfer has finished.
            }
            @Override
            public void onFailure(String error) {
                // Error.
                if (DebugMode) Log.v("KaiserTag", "Error: " + error);
            }
        };


    }

	/**
	 * Reads the stored world and language before setContentView, so the layout's strings resolve
	 * with the chosen locale; then loads cached player values, wires every tile and prepares the
	 * animation chains. Polling itself starts in onResume.
	 */
	@SuppressLint({ "InlinedApi", "ClickableViewAccessibility" })
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appPrefsWorld = getSharedPreferences("ArtTraderGlobal", MODE_PRIVATE);
		WorldLanguage = appPrefsWorld.getString("AppPrefsWorldLanguage", "0");
		WorldId = appPrefsWorld.getInt("AppPrefsWorldId", 0);
		WorldName = appPrefsWorld.getString("AppPrefsWorldName", "");
		WorldColor = appPrefsWorld.getString("AppPrefsWorldColor", "no");
		WorldMusic = appPrefsWorld.getBoolean("AppPrefsWorldMusic", true);
		WorldSounds = appPrefsWorld.getBoolean("AppPrefsWorldSounds", true);

		// Changes the locale only when a language is stored and it differs from the current
		// default.
		if (!WorldLanguage.equals("0")
				&& !Locale.getDefault().getLanguage().equals(WorldLanguage)) {
			Locale locale = new Locale(WorldLanguage);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;

			getBaseContext()
					.getResources()
					.updateConfiguration(
							config,
							getBaseContext().getResources()
									.getDisplayMetrics());
		}

		// No title bar, no notification bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above must come before setContentView, which this order keeps.
		setContentView(R.layout.activity_main);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Start IAB service
		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		// Binds the billing service; mService is set later by mServiceConn when the bind
		// completes.
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

		// Init context here
		mContext = this;

		// First launch: stores world 1 with the official name in the shared store and uses it.
		if (WorldId == 0) {
			// No world stored yet: fall back to the official world
			SharedPreferences.Editor editor = appPrefsWorld.edit();
			editor.putInt("AppPrefsWorldId", 1);
			editor.putString("AppPrefsWorldName",
					getString(R.string.OfficialWorldName));
			editor.commit();

			WorldId = 1;
			WorldName = getString(R.string.OfficialWorldName);
		}

		// World 1 keeps the unsuffixed store name; other worlds add their id.
		if (WorldId == 1) {
			appPrefs = getSharedPreferences("ArtTraderPrefs", MODE_PRIVATE);
		} else {
			appPrefs = getSharedPreferences("ArtTraderPrefs" + WorldId,
					MODE_PRIVATE);
		}

		// Each default here stands for the empty state the screen expects: "0" counts, "0 / 0" for
		// built and researched items and "-" for nothing under construction.
		TutorialMainShowed = appPrefs.getBoolean("AppPrefsTutorialMain", false);
		UserName = appPrefs.getString("AppPrefsUser", "");
		UserSex = appPrefs.getString("AppPrefsSex", "");
		UserTitle = appPrefs.getString("AppPrefsTitle", "");
		UserID = appPrefs.getString("AppPrefsID", "");
		UserTitular = appPrefs.getString("AppPrefsTitular", "Prince");
		UserGold = appPrefs.getString("AppPrefsGold", "0");
		UserTaxToCollect = appPrefs.getString("AppPrefsTaxToCollect", "0");
		UserMinesToCollect = appPrefs.getString("AppPrefsMinesToCollect", "0");
		UserAcreage = appPrefs.getString("AppPrefsAcreage", "0");
		UserMills = appPrefs.getString("AppPrefsMills", "0");
		UserMillsBuildTime = appPrefs.getString("AppPrefsMillBuildTime", "0");
		UserGrain = appPrefs.getString("AppPrefsGrain", "0");
		UserGrainCapacity = appPrefs.getString("AppPrefsGrainCapacity", "10000");
		UserGrainProduced = appPrefs.getString("AppPrefsGrainProduced", "0");
		UserGrainNeeded = appPrefs.getString("AppPrefsGrainNeeded", "0");
		UserGrainToCollect = appPrefs.getString("AppPrefsGrainToCollect", "0");
		UserGrainPrice = appPrefs.getString("AppPrefsGrainPrice", "0");
		UserPopulation = appPrefs.getString("AppPrefsPopulation", "0");
		UserPopulationChange = appPrefs.getString(
				"AppPrefsPopulationChange", "0");
		UserYear = appPrefs.getString("AppPrefsYear", "5");
		UserWeather = appPrefs.getString("AppPrefsWeather", "");
		UserBarrackLevel = appPrefs.getString("AppPrefsBarrackLevel", "0");
		UserSoldiers = appPrefs.getString("AppPrefsSoldiers", "0");
		UserSpies = appPrefs.getString("AppPrefsSpies", "0");
		UserCavalry = appPrefs.getString("AppPrefsCavalry", "0");
		UserGuards = appPrefs.getString("AppPrefsGuards", "0");
		UserSoldiersSupport = appPrefs.getString("AppPrefsSoldiersSupport", "0");
		UserSpiesSupport = appPrefs.getString("AppPrefsSpiesSupport", "0");
		UserCavalrySupport = appPrefs.getString("AppPrefsCavalrySupport", "0");
		UserBarrackBuildTime = appPrefs.getString("AppPrefsBarrackBuildTime",
				"0");
		UserSoldiersInTrain = appPrefs.getString("AppPrefsSoldiersInTrain", "0");
		UserGuardsInTrain = appPrefs.getString("AppPrefsGuardsInTrain", "0");
		UserSpiesInTrain = appPrefs.getString("AppPrefsSpiesInTrain", "0");
		UserCavalryInTrain = appPrefs.getString("AppPrefsCavalryInTrain", "0");
		UserProtectedTime = appPrefs.getString("AppPrefsProtectedTime", "0");
		UserNewMsgs = appPrefs.getString("AppPrefsNewMsgs", "0");
		UserOldMsgs = appPrefs.getString("AppPrefsOldMsgs", "0");
		UserMsgQueue = appPrefs.getString("AppPrefsMsgQueue", "");
		// -1 when no message was ever stored, so any received id of 0 or more becomes the new high
		// id.
		UserMsgHighId = appPrefs.getInt("AppPrefsMsgHighId", -1);
		UserNextInAttack = appPrefs.getString("AppPrefsNextAttackInMin", "0");
		UserInAttackCount = appPrefs.getString("AppPrefsInAttackCount", "0");
		UserMyNextAttack = appPrefs.getString("AppPrefsMyAttackMin", "0");
		UserMyAttackCount = appPrefs.getString("AppPrefsMyAttackCount", "0");
		UserMyNextAttackRet = appPrefs.getString("AppPrefsMyAttackMinRet", "0");
		UserMyAttackCountRet = appPrefs.getString("AppPrefsMyAttackCountRet", "0");
		UserMyNextOutSup = appPrefs.getString("AppPrefsMyNextOutSup", "0");
		UserMyOutSupCount = appPrefs.getString("AppPrefsMyNextOutSupCount", "0");
		UserPointChange = appPrefs.getString("AppPrefsPointsChangeYear", "0");

		UserChatHighId = appPrefs.getInt("AppPrefsChatHighId", -1);
		UserBuildingsCount = appPrefs.getString("AppPrefsBuildingsCount",
				"0 / 0");
		UserResearchCount = appPrefs.getString("AppPrefsResearchCount",
				"0 / 0");
		UserResearchWhat = appPrefs.getString("AppPrefsResearchWhat", "-");
		UserResearchTime = appPrefs.getString("AppPrefsResearchTime", "0");
		UserBuildTime = appPrefs.getString("AppPrefsBuildTime", "0");
		UserBuilding = appPrefs.getString("AppPrefsBuildingWhat", "-");
		UserUniCount = appPrefs.getString("AppPrefsUniCount", "0");
		UserNotification = appPrefs.getBoolean("AppPrefsNotification", false);
		UserEmbssy = appPrefs.getString("AppPrefsEmbassy", "0");
		UserFontEnabled = appPrefs.getBoolean("AppPrefsFontEnabled", true);
		GameMode = appPrefs.getString("AppPrefsGameMode", "0");

		// No stored player: opens registration and finishes. finish() only marks the activity to
		// close, so the rest of onCreate still runs on this instance.
		if (UserName.equals("") || UserID.equals("")) {
			// Start ActivityRegister
			Intent intent = new Intent(this, ActivityRegister.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			finish();
		}

		// Font
		typeBold = Typeface.createFromAsset(getAssets(),
				"fonts/ballantines-big.ttf");
		// Fonts are stored in static fields shared by every instance and read later by
		// refreshScreen and receiveShop.
		typeNormal = Typeface.createFromAsset(getAssets(),
				"fonts/ballantines-demibold.ttf");
		typeNormalAlt = Typeface.create(Typeface.SERIF, Typeface.NORMAL); // Alternative
		typeBoldAlt = Typeface.create(Typeface.SERIF, Typeface.BOLD); // Alternative

		tVName = (TextView) findViewById(R.id.tVName);
		tVName.setTypeface(typeBold);

		tVYear = (TextView) findViewById(R.id.tVYear);
		tVYear.setTypeface(typeNormal);

		tVPopulationDesc = (TextView) findViewById(R.id.tVPopulationDesc);
		tVPopulationDesc.setTypeface(typeNormal);
		// A marquee only scrolls while the view is selected and single-line, which these three
		// calls set.
		tVPopulationDesc.setSelected(true);
		tVPopulationDesc.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tVPopulationDesc.setSingleLine(true);

		tVPopulation = (TextView) findViewById(R.id.tVPopulation);
		tVPopulationLastChange = (TextView) findViewById(R.id.tVPopulationLastChange);

		tVGrainDesc = (TextView) findViewById(R.id.tVGrainDesc);
		tVGrainDesc.setTypeface(typeNormal);

		tVGrain = (TextView) findViewById(R.id.tVGrain);
		tVGrainToCollect = (TextView) findViewById(R.id.tVGrainToCollect);
		tVGrainPrice = (TextView) findViewById(R.id.tVGrainPrice);

		tVWeatherDesc = (TextView) findViewById(R.id.tVWeatherDesc);
		tVWeatherDesc.setTypeface(typeNormal);

		tVWeather = (TextView) findViewById(R.id.tVWeather);

		tVGoldDesc = (TextView) findViewById(R.id.tVGoldDesc);
		tVGoldDesc.setTypeface(typeNormal);

		tVGold = (TextView) findViewById(R.id.tVGold);
		tVTaxToCollect = (TextView) findViewById(R.id.tVTaxToCollect);

		tVLandDesc = (TextView) findViewById(R.id.tVLandDesc);
		tVLandDesc.setTypeface(typeNormal);

		tVLand = (TextView) findViewById(R.id.tVLand);

		tVMillsDesc = (TextView) findViewById(R.id.tVMillsDesc);
		tVMillsDesc.setTypeface(typeNormal);

		tVMills = (TextView) findViewById(R.id.tVMills);
		tVMillsBuildTime = (TextView) findViewById(R.id.tVMillsBuildTime);

		tVBuildDesc = (TextView) findViewById(R.id.tVBuildDesc);
		tVBuildDesc.setTypeface(typeNormal);

		tVBuildCount = (TextView) findViewById(R.id.tVBuildCount);
		tVBuildTime = (TextView) findViewById(R.id.tVBuildTime);

		tVResearchDesc = (TextView) findViewById(R.id.tVResearchDesc);
		tVResearchDesc.setTypeface(typeNormal);

		tVResearchCount = (TextView) findViewById(R.id.tVResearchCount);
		tVResearchTime = (TextView) findViewById(R.id.tVResearchTime);

		tVBarracks = (TextView) findViewById(R.id.tVBarracks);
		tVBarracks.setTypeface(typeNormal);
		tVBarracks.setSelected(true);
		tVBarracks.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tVBarracks.setSingleLine(true);

		tVSoldiers = (TextView) findViewById(R.id.tVSoldiers);
		tVSoldiers.setTypeface(typeNormal);

		tVGuard = (TextView) findViewById(R.id.tVGuard);
		tVGuard.setTypeface(typeNormal);

		tVCavalry = (TextView) findViewById(R.id.tVCavalry);
		tVCavalry.setTypeface(typeNormal);

		tVSpies = (TextView) findViewById(R.id.tVSpies);
		tVSpies.setTypeface(typeNormal);

		tVAttacks = (TextView) findViewById(R.id.tVAttacks);
		tVAttacks.setTypeface(typeNormal);

		tVAttackInfo = (TextView) findViewById(R.id.tVAttackInfo);

		tVAttackInfoAni = (TextView) findViewById(R.id.tVAttackInfoAni);

		tVSupportInfoAni = (TextView) findViewById(R.id.tVSupportInfoAni);

		tVSoldiersSum = (TextView) findViewById(R.id.tVSoldiersSum);
		tVGuardsSum = (TextView) findViewById(R.id.tVGuardsSum);
		tVSpiesSum = (TextView) findViewById(R.id.tVSpiesSum);
		tVCavalrySum = (TextView) findViewById(R.id.tVCavalrySum);

		tVMailsHead = (TextView) findViewById(R.id.tVMailsHead);

		tVMessage1 = (TextView) findViewById(R.id.tVMessage1);

		tVMessage2 = (TextView) findViewById(R.id.tVMessage2);

		tVMessage3 = (TextView) findViewById(R.id.tVMessage3);

		tVMessage4 = (TextView) findViewById(R.id.tVMessage4);
		tVMessage4.setTypeface(typeNormal);

		tVPointsChange = (TextView) findViewById(R.id.tVPointsChange);

		tVMsgsCount = (TextView) findViewById(R.id.tVMsgsCount);
		tVPalace10 = (TextView) findViewById(R.id.tVPalace10);
		tVAllianceAttacks = (TextView) findViewById(R.id.tVAllianceAttacks);
		tVAllianceRequest = (TextView) findViewById(R.id.tVAllianceRequest);

		iVGrainChange = (ImageView) findViewById(R.id.iVGrainChange);
		iVPopChange = (ImageView) findViewById(R.id.iVPopChange);
		iVAttack = (ImageView) findViewById(R.id.iVAttack);
		iVMailButton = (ImageView) findViewById(R.id.iVMailButton);
		iVShop = (ImageView) findViewById(R.id.iVShop);
		iVSpyPic = (ImageView) findViewById(R.id.iVSpyPic);
		iVCavalryPic = (ImageView) findViewById(R.id.iVCavalryPic);

		iVEmbssy = (ImageView) findViewById(R.id.iVEmbssy);

		iVTutorial = (ImageView) findViewById(R.id.iVTutorial);
		iVContact = (ImageView) findViewById(R.id.iVContact);
		iVArrowRed1 = (ImageView) findViewById(R.id.iVArrowRed1);
		iVArrowRed2 = (ImageView) findViewById(R.id.iVArrowRed2);
		iVArrowRed3 = (ImageView) findViewById(R.id.iVArrowRed3);
		iVArrowRed4 = (ImageView) findViewById(R.id.iVArrowRed4);
		iVSoldierRed = (ImageView) findViewById(R.id.iVSoldierRed);
		iVWarRed = (ImageView) findViewById(R.id.iVWarRed);
		iVArrowGreen1 = (ImageView) findViewById(R.id.iVArrowGreen1);
		iVArrowGreen2 = (ImageView) findViewById(R.id.iVArrowGreen2);
		iVArrowGreen3 = (ImageView) findViewById(R.id.iVArrowGreen3);
		iVArrowGreen4 = (ImageView) findViewById(R.id.iVArrowGreen4);
		iVSoldierGreen = (ImageView) findViewById(R.id.iVSoldierGreen);
		iVWarGreen = (ImageView) findViewById(R.id.iVWarGreen);

		iVGrainLogo = (ImageView) findViewById(R.id.iVGrainLogo);
		iVCrownLogo = (ImageView) findViewById(R.id.iVCrownLogo);

		// NobleVal true puts the rank from UserTitular in front of the name.
		tVName.setText(getName(UserSex, UserTitle, UserName, true, UserTitular)); 

		// No font
		if (!UserFontEnabled) {
			// Without the bundled font: serif face and fixed sizes for the mail head and the four
			// message lines.
			tVMailsHead.setTypeface(typeNormalAlt);
			tVMailsHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tVMessage1.setTypeface(typeNormalAlt);
			tVMessage1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tVMessage2.setTypeface(typeNormalAlt);
			tVMessage2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tVMessage3.setTypeface(typeNormalAlt);
			tVMessage3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tVMessage4.setTypeface(typeNormalAlt);
			tVMessage4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		} else {
			tVMailsHead.setTypeface(typeNormal);
			// Add leading dot
			String morseCharMorse = tVMailsHead.getText().toString();
			// With the bundled font the mail head text gets a leading dot, like the dot
			// refreshScreen puts before each message line.
			morseCharMorse = "." + morseCharMorse;
			tVMailsHead.setText(morseCharMorse);

			tVMessage1.setTypeface(typeNormal);
			tVMessage2.setTypeface(typeNormal);
			tVMessage3.setTypeface(typeNormal);
			tVMessage4.setTypeface(typeNormal);
		}

		// Resize views for smaller screen sizes -> We hackin'
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = getWindowManager();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		// Density converts pixels to dp. Example: 1080 px at density 2.75 gives about 392.7 dp,
		// which falls in the first branch below.
		final float scale = getResources().getDisplayMetrics().density;
		dpWidth = displayMetrics.widthPixels / scale;
		if (DebugMode) {
			Log.v("KaiserTag",
					"Screen width in DP: " + String.valueOf(dpWidth));
		}

		// Four width bands, below 400, 400 to 479, 480 to 519 and 520 or more, each with its own
		// text sizes.
		if (dpWidth < 400) {
			// Resize some stuff only
			tVBarracks.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tVSoldiers.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tVGuard.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tVCavalry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tVSpies.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tVLandDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tVMillsDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

			tVName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);

			tVSoldiersSum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tVGuardsSum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tVSpiesSum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tVCavalrySum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

			tVWeather.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tVGrain.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		} else if (dpWidth < 480) {
			// Smaller region dpWidth = 400 - 479

			tVBarracks.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
			tVSoldiers.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
			tVGuard.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
			tVCavalry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
			tVSpies.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
			tVLandDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
			tVMillsDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);

			tVName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);

		} else if (dpWidth < 520) {
			tVBarracks.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
			tVSoldiers.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
			tVGuard.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
			tVCavalry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
			tVSpies.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
			tVLandDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
			tVMillsDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);

			tVName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);

			tVAttackInfoAni.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tVSupportInfoAni.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		} else {
			// The bigggg max ones dpWidth = 520+
			tVBarracks.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
			tVSoldiers.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
			tVGuard.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
			tVCavalry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
			tVSpies.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
			tVLandDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
			tVMillsDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);

			tVName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);

			tVAttackInfoAni.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tVSupportInfoAni.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

		}

		if (!WorldColor.equals("no")) {
			LinearLayout LinLayHead = (LinearLayout) findViewById(R.id.LinLayHead);
			// Looks the drawable up by name at run time, so each color needs a matching
			// main_head_background_ drawable.
			LinLayHead.setBackgroundResource(getResources().getIdentifier(
					"main_head_background_" + WorldColor, "drawable",
					getPackageName()));
		}

		LinLayOptions = (LinearLayout) findViewById(R.id.LinLayOptions);
		LinLayTutorial = (LinearLayout) findViewById(R.id.LinLayTutorial);
		LinLayAllianceRequest = (LinearLayout) findViewById(R.id.LinLayAllianceRequest);
		LinLayAllianceAttacks = (LinearLayout) findViewById(R.id.LinLayAllianceAttacks);
		LinLayGrain = (LinearLayout) findViewById(R.id.LinLayGrain);
		// Each tile plays the click effect and opens its screen; some also advance the tutorial
		// when tapped on their tutorial page.
		LinLayGrain.setOnClickListener(new View.OnClickListener() {
			// Grain
			@Override
			public void onClick(View v) {
				playPunch(LinLayGrain);
				// At tutorial page 2 the grain tile is the one to tap; the page becomes 3, and
				// refreshScreen in onResume shows it after returning.
				if (TutorialStep == 2) {
					// +1
					TutorialStep++;
				}
				Intent intent = new Intent(ActivityMain.this,
						ActivityGrainMarket.class);
				startActivity(intent);
				overridePendingTransition(R.anim.pull_in_right,
						R.anim.push_out_left);
			}
		});

		LinLayCountry = (LinearLayout) findViewById(R.id.LinLayCountry);
		LinLayCountry.setOnClickListener(new View.OnClickListener() {
			// Country
			@Override
			public void onClick(View v) {
				playPunch(LinLayCountry);
				// Tutorial page 8 moves to 9 when the country tile is tapped.
				if (TutorialStep == 8) {
					// +1
					TutorialStep++;
				}
				Intent intent = new Intent(ActivityMain.this,
						ActivityCountry.class);
				startActivity(intent);
				overridePendingTransition(R.anim.pull_in_right,
						R.anim.push_out_left);
			}
		});

		LinLayAttackAni = (LinearLayout) findViewById(R.id.LinLayAttackAni);
		LinLaySupportAni = (LinearLayout) findViewById(R.id.LinLaySupportAni);

		LinLayAttack = (LinearLayout) findViewById(R.id.LinLayAttack);
		// refreshScreen replaces this listener on every redraw, and with a protection popup while
		// protection lasts.
		LinLayAttack.setOnClickListener(new View.OnClickListener() {
			// Attack
			@Override
			public void onClick(View v) {
				playPunch(LinLayAttack);

				Intent intent = new Intent(ActivityMain.this,
						ActivityAttack.class);
				startActivity(intent);
				overridePendingTransition(R.anim.pull_in_right,
						R.anim.push_out_left);
			}
		});

		LinLayPopulation = (LinearLayout) findViewById(R.id.LinLayPopulation);
		LinLayPopulation.setOnClickListener(new View.OnClickListener() {
			// Population
			@Override
			public void onClick(View v) {
				playPunch(LinLayPopulation);

				Intent intent = new Intent(ActivityMain.this,
						ActivityPopulation.class);
				startActivity(intent);
				overridePendingTransition(R.anim.pull_in_left,
						R.anim.push_out_right);
			}
		});

		LinLayBank = (LinearLayout) findViewById(R.id.LinLayBank);
		LinLayBank.setOnClickListener(new View.OnClickListener() {
			// Bank
			@Override
			public void onClick(View v) {
				playPunch(LinLayBank);
				// Tutorial page 3 moves to 4 when the bank tile is tapped.
				if (TutorialStep == 3) {
					// +1
					TutorialStep++;
				}
				Intent intent = new Intent(ActivityMain.this, ActivityBank.class);
				startActivity(intent);
				overridePendingTransition(R.anim.pull_in_left,
						R.anim.push_out_right);
			}
		});

		LinLayBarracks = (LinearLayout) findViewById(R.id.LinLayBarracks);
		LinLayBarracks.setOnClickListener(new View.OnClickListener() {
			// Barracks
			@Override
			public void onClick(View v) {
				playPunch(LinLayBarracks);

				Intent intent = new Intent(ActivityMain.this,
						ActivityBarracks.class);
				startActivity(intent);
				overridePendingTransition(R.anim.pull_in_left,
						R.anim.push_out_right);
			}
		});

		LinLayBuild = (LinearLayout) findViewById(R.id.LinLayBuild);
		LinLayBuild.setOnClickListener(new View.OnClickListener() {
			// Buildings
			@Override
			public void onClick(View v) {
				playPunch(LinLayBuild);
				Intent intent = new Intent(ActivityMain.this,
						ActivityBuildings.class);
				startActivity(intent);
				overridePendingTransition(R.anim.pull_in_left,
						R.anim.push_out_right);
			}
		});

		LinLayResearch = (LinearLayout) findViewById(R.id.LinLayResearch);
		LinLayResearch.setOnClickListener(new View.OnClickListener() {
			// Research
			@Override
			public void onClick(View v) {
				playPunch(LinLayResearch);

				// No university yet: a popup explains instead of opening research; tapping its
				// body or cancelling closes it.
				if (UserUniCount.equals("0")) {
					final Dialog myDialog = new Dialog(ActivityMain.this);
					myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					myDialog.setContentView(R.layout.popup_main_nouni);
					myDialog.setCancelable(true);

					TextView tVpopTaxInfo = (TextView) myDialog
							.findViewById(R.id.tVpopTaxInfo);

					if (UserFontEnabled) {
						tVpopTaxInfo.setTypeface(Typeface.createFromAsset(
								getAssets(),
								"fonts/ballantines-demibold.ttf"));
					} else {
						tVpopTaxInfo.setTypeface(Typeface.create(
								Typeface.SERIF, Typeface.NORMAL));
						tVpopTaxInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP,
								17);
					}

					LinearLayout popLL = (LinearLayout) myDialog
							.findViewById(R.id.lLProtectInfo);
					popLL.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							myDialog.dismiss();
						}
					});

					myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							myDialog.dismiss();
						}
					});

					myDialog.show();
				} else {
					Intent intent = new Intent(ActivityMain.this,
							ActivityResearch.class);
					startActivity(intent);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
				}
			}
		});

		LinLayPalace10 = (LinearLayout) findViewById(R.id.LinLayPalace10);
		LinLayPalace10.setOnClickListener(new View.OnClickListener() {
			// Palace10 players
			@Override
			public void onClick(View v) {
				// A tap while the list is "0" just hides the row.
				if (UserPalace10Players.equals("0")) {
					LinLayPalace10.setVisibility(View.GONE);
				} else {
					playPunch(LinLayPalace10);
					final Dialog myDialog = new Dialog(ActivityMain.this);

					myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					myDialog.setContentView(R.layout.popup_main_palace_warning);
					myDialog.setCancelable(true);

					TextView tVpopTaxInfo = (TextView) myDialog
							.findViewById(R.id.tVPalace10Intro);

					// list view
					ListView lVAddAlliancePlayers = (ListView) myDialog
							.findViewById(R.id.lVPalace10Players);

					// players entries and their ids
					final ArrayList<String> arrPlayersList = new ArrayList<String>();
					final ArrayList<Integer> arrPlayerslIds = new ArrayList<Integer>();

					// Builds two lists in the same order, the entry texts for the adapter and the
					// ids from field 0, so a tapped row's position indexes its id.
					String[] customizedPlayersList = UserPalace10Players
							.split("##NP##");

					arrPlayersList.removeAll(arrPlayersList);
					arrPlayerslIds.removeAll(arrPlayerslIds);
					lVAddAlliancePlayers.setAdapter(null);

					for (int t = 0; t < customizedPlayersList.length; t++) {
						String[] playerNameUserId = customizedPlayersList[t]
								.split("#PD#");

						if (DebugMode) {
							Log.v("KaiserTag",
									"Player with Palace 10: "
											+ playerNameUserId[0]);
						}

						// Field 0 of each entry must be whole-number text for Integer.valueOf.
						arrPlayerslIds.add(Integer
								.valueOf(playerNameUserId[0]));
						arrPlayersList.add(customizedPlayersList[t]);
					}

					lVAddAlliancePlayers.setVisibility(View.VISIBLE);

					String[] arrTemp = arrPlayersList.toArray(new String[0]);
					lVAddAlliancePlayers
							.setAdapter(new ListArrayAdapterPalace10(
									getContext(), arrTemp, UserFontEnabled));
					lVAddAlliancePlayers
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(
										AdapterView<?> parent, View view,
										int position, long id) {
									// Opens the attack screen with that player's id as the
									// attackUserId extra.
									myDialog.dismiss();

									Intent intent = new Intent(
											ActivityMain.this,
											ActivityAttack.class);

									Bundle b = new Bundle();
									b.putString("attackUserId",
											String.valueOf(arrPlayerslIds
													.get(position)));
									intent.putExtras(b);
									startActivity(intent);
								}
							});

					if (UserFontEnabled) {
						tVpopTaxInfo.setTypeface(Typeface.createFromAsset(
								getAssets(),
								"fonts/ballantines-demibold.ttf"));
					} else {
						tVpopTaxInfo.setTypeface(Typeface.create(
								Typeface.SERIF, Typeface.NORMAL));
						tVpopTaxInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP,
								17);
					}
					LinearLayout popLL = (LinearLayout) myDialog
							.findViewById(R.id.lLPalace10Warn);
					popLL.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							myDialog.dismiss();
						}
					});

					myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							myDialog.dismiss();
						}
					});

					myDialog.show();
				}
			}
		});

		iVMailButton.setOnClickListener(new View.OnClickListener() {
			// Mails
			@Override
			public void onClick(View v) {
				playPunch(iVMailButton);

				// Nothing queued and no task info: show a "no messages" popup
				// instead of opening the mails
				if (UserMsgQueue.length() <= 0 && UserTaskShortInfo.equals("0")) {
					final Dialog dialog = new Dialog(ActivityMain.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.popup_msgs_one);
					dialog.setCancelable(true);

					// Font
					Typeface typeN = Typeface.createFromAsset(getAssets(),
							"fonts/ballantines-demibold.ttf");

					TextView tVpopMsgTopic = (TextView) dialog
							.findViewById(R.id.tVpopMsgOneTopic);
					tVpopMsgTopic.setTypeface(typeN);

					TextView tVpopMsgContent = (TextView) dialog
							.findViewById(R.id.tVMsgOneContent);
					tVpopMsgContent.setTypeface(typeN);

					TextView tVDeleteInfo = (TextView) dialog
							.findViewById(R.id.tVDeleteInfo);
					tVDeleteInfo.setVisibility(View.GONE);

					ImageView iVDelete = (ImageView) dialog
							.findViewById(R.id.iVDelete);
					iVDelete.setVisibility(View.GONE);

					tVpopMsgTopic.setText(getString(R.string.NoMsgsTopic));
					tVpopMsgContent.setText(getString(R.string.NoMsgs));

					LinearLayout popLL = (LinearLayout) dialog
							.findViewById(R.id.lLMsg);
					popLL.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					dialog.show();

					// Showing the no-messages popup also clears the badge count and stores it.
					UserMsgCount = 0;
					// Save shared prefs
					SharedPreferences.Editor editor = appPrefs.edit();
					editor.putInt("AppPrefsMsgCount", UserMsgCount);
					editor.commit();
				} else {
					Intent intent = new Intent(ActivityMain.this,
							ActivityMsgs.class);
					startActivity(intent);
					overridePendingTransition(R.anim.pull_in_bottom,
							R.anim.push_out_top);
				}
			}
		});

		LinLayMsgs = (LinearLayout) findViewById(R.id.LinLayMsgs); // a little
																// shortcut
																// for new
																// messages

		LinLayMsgs.setOnClickListener(new View.OnClickListener() {
			// Mails
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityMain.this, ActivityMsgs.class);
				startActivity(intent);

				overridePendingTransition(R.anim.pull_in_top,
						R.anim.push_out_bottom);
			}
		});

		LinLayRank = (LinearLayout) findViewById(R.id.LinLayRank);
		LinLayRank.setOnClickListener(new View.OnClickListener() {
			// Ranking
			@Override
			public void onClick(View v) {
				playPunch(LinLayRank);

				Intent intent = new Intent(ActivityMain.this,
						ActivityRanking.class);
				startActivity(intent);
				overridePendingTransition(R.anim.pull_in_bottom,
						R.anim.push_out_top);
			}
		});

		// Shortcut message swipe
		LinLayMsgs.setOnTouchListener(new View.OnTouchListener() {
			// Records where and when the finger went down and up; the release decides between a
			// tap and a swipe.
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					x1 = event.getX();
					y1 = event.getY();
					t1 = System.currentTimeMillis();
					break;
				}
				case MotionEvent.ACTION_UP: {
					x2 = event.getX();
					y2 = event.getY();
					t2 = System.currentTimeMillis();

					// Movement under 20 px on both axes and a press shorter than 2000 ms count as
					// a tap and run the strip's click listener; anything else is a swipe. Example:
					// down at x 300, up at x 150 gives deltaX 150, a left swipe.
					float deltaX = Math.abs(x1 - x2);
					float deltaY = Math.abs(y1 - y2);

					if (deltaX < 20 && deltaY < 20) {
						// We have a klick & release and don't swipe
						if ((t2 - t1) < 2000) {
							// Klick opens mails
							LinLayMsgs.performClick();
							break;
						}
					}

					// if we get here we have a swipe
					Animation animation;
					// Determine if left or right swipe
					if (x1 > x2) {
						// Left swipe
						animation = AnimationUtils.loadAnimation(
								getApplicationContext(),
								R.anim.push_out_left_fade);
					} else {
						// Right swipe
						animation = AnimationUtils.loadAnimation(
								getApplicationContext(), R.anim.push_out_right);
					}

					// After the slide-out ends the strip is gone and its animation cleared, so the
					// next redraw starts from a plain view.
					animation
							.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(
										Animation arg0) {
								}

								@Override
								public void onAnimationRepeat(
										Animation arg0) {
								}

								@Override
								public void onAnimationEnd(Animation arg0) {
									LinLayMsgs.setVisibility(View.GONE);
									LinLayMsgs.clearAnimation();
								}
							});

					// Clears any running animation first so the new one starts from its beginning.
					LinLayMsgs.clearAnimation();
					LinLayMsgs.startAnimation(animation);

					int newMsgsInt = 0;
					int oldMsgs = 0;

					// If the first parse fails both stay 0; if only the second fails the new count
					// is kept and added to 0.
					try {
						newMsgsInt = Integer.parseInt(UserNewMsgs);
						oldMsgs = Integer.parseInt(UserOldMsgs);
					} catch (NumberFormatException e) {
						if (DebugMode) {
							Log.v("KaiserTag",
									"ERROR Exception parseInt (newMsgInt) "
											+ e.getMessage());
						}
					}

					// Add new msgs and set to 0
					oldMsgs = oldMsgs + newMsgsInt;
					// Example: 3 new and 5 old give 8 old and 0 new, which the next redraw reads
					// as no new messages and hides the strip.
					UserOldMsgs = String.valueOf(oldMsgs);
					UserNewMsgs = "0";
					// Save shared prefs
					SharedPreferences.Editor editor = appPrefs.edit();
					editor.putString("AppPrefsNewMsgs", UserNewMsgs);
					editor.putString("AppPrefsOldMsgs", UserOldMsgs);
					editor.commit();

					break;
				}
				// Other touch actions are not consumed; DOWN returns true so the UP that follows
				// reaches this listener.
				default:
					return false;
				}
				return true;
			}
		});

		iVShop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playPunch(iVShop);
				// Ignores taps while the shop is open; the GETSHOPDATA reply builds the dialog in
				// receiveShop.
				if (ShopPopUpVisible) {
					return;
				}

				taskTask = new DownloadTask(ActivityMain.this,
						getString(R.string.pleaseWaitMsg),
						onResponseListener2);
				taskTask.paramWorldId = WorldId;
				taskTask.paramFunction = "GETSHOPDATA";
				taskTask.paramVersion = "0.761";
				taskTask.paramID = UserID;
				// The shop request shows the wait dialog, unlike the poll.
				taskTask.showWaitDialog = true;
				try {
					taskTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"
							+ WWWurl);
				} catch (Exception e) {
					if (DebugMode) {
						Log.v("KaiserTag", "ERROR Exception: " + e.getMessage());
					}
				}
			}
		});

		iVTutorial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playPunch(iVTutorial);
				// Restarts the tutorial from page 1 and redraws with animations.
				TutorialStep = 1;
				TutorialMainShowed = false;
				// New tut
				refreshScreen(true);
			}
		});

		iVContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playPunch(iVContact);

				Intent intent = new Intent(ActivityMain.this,
						ActivityContact.class);
				startActivity(intent);
				overridePendingTransition(R.anim.pull_in_bottom,
						R.anim.push_out_top);

			}
		});

		iVCrownLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playPunch(iVCrownLogo);

				// Goes to the world chooser and closes this screen; the flags reuse an existing
				// chooser on top of a cleared stack.
				Intent intent = new Intent(ActivityMain.this,
						ActivityWorlds.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				finish();
			}
		});

		// Init blink animation
		FadeInAnimationRed = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fade_in_main);
		// Fade-in and fade-out share one end behaviour per color: advance the counter, run the
		// controller. refreshScreen(true) starts the chain by resetting the counter and fading in
		// the first piece.
		FadeInAnimationRed
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						AniRed++;
						AnimationControllerRed(AniRed);
					}
				});

		FadeOutAnimationRed = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fade_out_main);
		FadeOutAnimationRed
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						AniRed++;
						AnimationControllerRed(AniRed);
					}
				});

		FadeInAnimationGreen = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fade_in_main);
		FadeInAnimationGreen
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						AniGreen++;
						AnimationControllerGreen(AniGreen);
					}
				});

		FadeOutAnimationGreen = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fade_out_main);
		FadeOutAnimationGreen
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						AniGreen++;
						AnimationControllerGreen(AniGreen);
					}
				});
	}

    /**
     * Step n finishes one piece and fades in the next: soldier, arrow 1, arrow 2, war symbol,
     * arrow 3, arrow 4. Step 6 fades the middle pieces out, step 7 hides them and fades in the
     * info text, step 8 leaves the text visible. Higher steps match no branch, so extra end
     * callbacks do nothing.
     */
    public void AnimationControllerRed(int step)
    {
        if (step == 1) {
            iVSoldierRed.clearAnimation();
            iVSoldierRed.setVisibility(View.VISIBLE);
            iVArrowRed1.startAnimation(FadeInAnimationRed);
        }
        if (step == 2) {
            iVArrowRed1.clearAnimation();
            iVArrowRed1.setVisibility(View.VISIBLE);
            iVArrowRed2.startAnimation(FadeInAnimationRed);
        }
        if (step == 3) {
            iVArrowRed2.clearAnimation();
            iVArrowRed2.setVisibility(View.VISIBLE);
            iVWarRed.startAnimation(FadeInAnimationRed);
        }
        if (step == 4) {
            iVWarRed.clearAnimation();
            iVWarRed.setVisibility(View.VISIBLE);
            iVArrowRed3.startAnimation(FadeInAnimationRed);
        }
        if (step == 5) {
            iVArrowRed3.clearAnimation();
            iVArrowRed3.setVisibility(View.VISIBLE);
            iVArrowRed4.startAnimation(FadeInAnimationRed);
        }
        if (step == 6) {
            iVArrowRed4.clearAnimation();
            iVArrowRed4.setVisibility(View.VISIBLE);
            iVArrowRed1.startAnimation(FadeOutAnimationRed);
            iVArrowRed2.startAnimation(FadeOutAnimationRed);
            iVWarRed.startAnimation(FadeOutAnimationRed);
            iVArrowRed3.startAnimation(FadeOutAnimationRed);
            // Below 380 dp the soldier and last arrow also fade out and are hidden at step 7,
            // leaving only the text.
            if (dpWidth < 380) {
                iVSoldierRed.startAnimation(FadeOutAnimationRed);
                iVArrowRed4.startAnimation(FadeOutAnimationRed);
            }
        }
        if (step == 7) {
            iVArrowRed1.setVisibility(View.GONE);
            iVWarRed.setVisibility(View.GONE);
            iVArrowRed2.setVisibility(View.GONE);
            iVArrowRed3.setVisibility(View.GONE);

            if (dpWidth < 380) {
                iVSoldierRed.clearAnimation();
                iVSoldierRed.setVisibility(View.GONE);
                iVArrowRed4.clearAnimation();
                iVArrowRed4.setVisibility(View.GONE);
            }
            // INVISIBLE keeps the text's space in the layout while it fades in.
            tVAttackInfoAni.setVisibility(View.INVISIBLE);
            tVAttackInfoAni.startAnimation(FadeInAnimationRed);
        }
        if (step == 8) {
            tVAttackInfoAni.clearAnimation();
            tVAttackInfoAni.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same eight steps in the opposite direction: war symbol, arrows 4 and 3, soldier, arrows 2
     * and 1; below 380 dp the war symbol and arrow 1 also go at step 7.
     */
    public void AnimationControllerGreen(int step)
    {
        if (step == 1) {
            iVWarGreen.clearAnimation();
            iVWarGreen.setVisibility(View.VISIBLE);
            iVArrowGreen4.startAnimation(FadeInAnimationGreen);
        }
        if (step == 2) {
            iVArrowGreen4.clearAnimation();
            iVArrowGreen4.setVisibility(View.VISIBLE);
            iVArrowGreen3.startAnimation(FadeInAnimationGreen);
        }
        if (step == 3) {
            iVArrowGreen3.clearAnimation();
            iVArrowGreen3.setVisibility(View.VISIBLE);
            iVSoldierGreen.startAnimation(FadeInAnimationGreen);
        }
        if (step == 4) {
            iVSoldierGreen.clearAnimation();
            iVSoldierGreen.setVisibility(View.VISIBLE);
            iVArrowGreen2.startAnimation(FadeInAnimationGreen);
        }
        if (step == 5) {
            iVArrowGreen2.clearAnimation();
            iVArrowGreen2.setVisibility(View.VISIBLE);
            iVArrowGreen1.startAnimation(FadeInAnimationGreen);
        }
        if (step == 6) {
            iVArrowGreen1.clearAnimation();
            iVArrowGreen1.setVisibility(View.VISIBLE);
            iVArrowGreen2.startAnimation(FadeOutAnimationGreen);
            iVSoldierGreen.startAnimation(FadeOutAnimationGreen);
            iVArrowGreen3.startAnimation(FadeOutAnimationGreen);
            iVArrowGreen4.startAnimation(FadeOutAnimationGreen);

            if (dpWidth < 380) {
                iVWarGreen.startAnimation(FadeOutAnimationGreen);
                iVArrowGreen1.startAnimation(FadeOutAnimationGreen);
            }
        }
        if (step == 7) {
            iVArrowGreen2.setVisibility(View.GONE);
            iVSoldierGreen.setVisibility(View.GONE);
            iVArrowGreen3.setVisibility(View.GONE);
            iVArrowGreen4.setVisibility(View.GONE);
            if (dpWidth < 380) {
                iVArrowGreen1.clearAnimation();
                iVArrowGreen1.setVisibility(View.GONE);
                iVWarGreen.clearAnimation();
                iVWarGreen.setVisibility(View.GONE);
            }
            tVSupportInfoAni.setVisibility(View.INVISIBLE);
            tVSupportInfoAni.startAnimation(FadeInAnimationGreen);
        }
        if (step == 8) {
            tVSupportInfoAni.clearAnimation();
            tVSupportInfoAni.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads a subset of the cached values from the store, restarts polling after 200 ms, redraws
     * without animations and resumes the music and the flat logo.
     */
    @Override
    public void onResume() {
        super.onResume();

                if (WorldId == 1) {
                    appPrefs = getSharedPreferences("ArtTraderPrefs", 0);
                } else {
                    appPrefs = getSharedPreferences("ArtTraderPrefs" + WorldId, 0);
                }

                UserID = appPrefs.getString("AppPrefsID", "");

                UserTaxToCollect = appPrefs.getString("AppPrefsTaxToCollect", "0");
                UserMinesToCollect = appPrefs.getString("AppPrefsMinesToCollect", "0");
                UserGrain = appPrefs.getString("AppPrefsGrain", "0");
                UserGrainCapacity = appPrefs.getString("AppPrefsGrainCapacity", "10000");
                UserGrainToCollect = appPrefs.getString("AppPrefsGrainToCollect", "0");
                UserGrainPrice = appPrefs.getString("AppPrefsGrainPrice", "0");
                UserGold = appPrefs.getString("AppPrefsGold", "0");
                UserAcreage = appPrefs.getString("AppPrefsAcreage", "0");
                UserMills = appPrefs.getString("AppPrefsMills", "0");
                UserMillsBuildTime = appPrefs.getString("AppPrefsMillBuildTime", "0");
                UserProtectedTime = appPrefs.getString("AppPrefsProtectedTime", "0");
                UserSoldiers = appPrefs.getString("AppPrefsSoldiers", "0");
                UserSpies = appPrefs.getString("AppPrefsSpies", "0");
                UserCavalry = appPrefs.getString("AppPrefsCavalry", "0");
                UserSoldiersSupport = appPrefs.getString("AppPrefsSoldiersSupport", "0");
                UserSpiesSupport = appPrefs.getString("AppPrefsSpiesSupport", "0");
                UserCavalrySupport = appPrefs.getString("AppPrefsCavalrySupport", "0");
                UserSoldiersInTrain = appPrefs.getString("AppPrefsSoldiersInTrain", "0");
                UserSpiesInTrain = appPrefs.getString("AppPrefsSpiesInTrain", "0");
                UserCavalryInTrain = appPrefs.getString("AppPrefsCavalryInTrain", "0");
                UserNewMsgs = appPrefs.getString("AppPrefsNewMsgs", "0");
                UserOldMsgs = appPrefs.getString("AppPrefsOldMsgs", "0");
                UserMsgQueue = appPrefs.getString("AppPrefsMsgQueue", "");
                UserNextInAttack = appPrefs.getString("AppPrefsNextAttackInMin", "0");
                UserInAttackCount = appPrefs.getString("AppPrefsInAttackCount", "0");
                UserBuildTime = appPrefs.getString("AppPrefsBuildTime", "0");
                UserBuilding = appPrefs.getString("AppPrefsBuildingWhat", "-");
                UserBarrackLevel = appPrefs.getString("AppPrefsBarrackLevel", "0");
                UserFontEnabled = appPrefs.getBoolean("AppPrefsFontEnabled", true);
                UserMsgCount = appPrefs.getInt("AppPrefsMsgCount", 0);
                UserChatHighId = appPrefs.getInt("AppPrefsChatHighId", -1);
                UserProFlat = appPrefs.getBoolean("AppPrefsProFlat", false);

                WorldSounds = appPrefsWorld.getBoolean("AppPrefsWorldSounds", true);
                WorldMusic = appPrefsWorld.getBoolean("AppPrefsWorldMusic", true);

        if (DebugMode) Log.v("KaiserTag", "Loaded, Länge: " + UserMsgCount);
        // Removing first keeps a single poll queued even if onResume runs while one is pending.
        if (!runOffline) {
            mHandler.removeCallbacks(mPollTask);
            mHandler.postDelayed(mPollTask, 200);
        }
        // false: no animation restart and no task banner.
        refreshScreen(false);

        if(WorldMusic)
            startService(new Intent(ActivityMain.this, KaiserMusicService.class));

        if(UserProFlat) {
            ImageView iVCavalry = findViewById(R.id.iVProtectFlatLogo);
            iVCavalry.setVisibility(View.VISIBLE);
            if (iVCavalryPic.getVisibility() == View.VISIBLE)
                iVCavalryPic.setVisibility(View.GONE);

            // The English flat logo is used for every language except German.
            if (!Locale.getDefault().getLanguage().equals("de"))
                iVCavalry.setImageResource(R.drawable.flatrate_protection_en);
        }
        // Cleared on each resume, before the poll posted above runs, so polling works again after
        // a must-pay stop until a reply sets it once more.
        UserMustPay=false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // No polling while the screen is not in front.
        mHandler.removeCallbacks(mPollTask);
    }

    @Override
    public void onTrimMemory(int level) {
        if (WorldMusic) {
            // TRIM_MEMORY_UI_HIDDEN arrives when the app's UI leaves the screen; then the music
            // stops.
            if (level == TRIM_MEMORY_UI_HIDDEN)
                stopService(new Intent(ActivityMain.this, KaiserMusicService.class));

        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        if(WorldMusic)
            stopService(new Intent(ActivityMain.this, KaiserMusicService.class));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen always stops the music and starts KaiserService, whatever the music
        // switch.
        stopService(new Intent(ActivityMain.this, KaiserMusicService.class));
        startService(new Intent(ActivityMain.this, KaiserService.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopService(new Intent(ActivityMain.this, KaiserMusicService.class));

        // Unbinds only when the service connected, since mService is null until then.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(DebugMode) Log.v("KaiserTag", "In ActivityResult (ActivityMain), RequestCode: " + requestCode);
        // 1001 is the request code startBuy uses for the billing screen.
        if (requestCode == 1001)
        {
            data.getIntExtra("RESPONSE_CODE", -1);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

            if (resultCode == RESULT_OK) {

                try {
                    // Device id, compared with the developer payload that startBuy built as device
                    // id + ":::" + sku; only a matching payload with purchaseState 0 is reported.
                    String uid = Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID);

                    JSONObject jo = new JSONObject(purchaseData);
                    jo.getString("productId");
                    int purchaseState = jo.getInt("purchaseState");
                    String dev_payload = jo.getString("developerPayload");
                    String purchaseToken = jo.getString("purchaseToken");
                    // Fallback text sent when the purchase data has no orderId.
                    String orderId = "No order Id, maybe test purchase via Playstore?";

                    if(DebugMode) Log.v("KaiserTag", "Payload: " + dev_payload + " / purchaseState: " + String.valueOf(purchaseState));

                    if (jo.has("orderId"))
                        orderId = jo.getString("orderId");

                    // Each recognized product is reported to the server through buyTask and then
                    // consumed, so it can be bought again.
                    if (dev_payload.equals(uid + ":::hideout_plans") && purchaseState == 0) {
                        buyTask = new DownloadTask(this, getString(R.string.pleaseWaitMsg), onResponseListener3);
                        buyTask.paramWorldId = WorldId;
                        buyTask.paramFunction = "BOUGHTHIDEOUTPLANS";
                        buyTask.paramWorldPurchaseID = purchaseToken;
                        buyTask.paramWorldPurchaseItem = "hideout_plans";
                        buyTask.paramWorldPurchaseDeviceID = uid;
                        buyTask.paramWorldPurchaseOrderID = orderId;
                        buyTask.paramVersion = "0.761";
                        buyTask.paramID = UserID;
                        buyTask.showWaitDialog = true;
                        try {
                            buyTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + WWWurl);
                        } catch (Exception e) {
                            if (DebugMode) Log.v("KaiserTag", "ERROR Exception: " + e.getMessage());
                        }

                        mService.consumePurchase(3, getPackageName(), purchaseToken);
                    }

                    if (dev_payload.equals(uid + ":::protection_flat3") && purchaseState == 0) { //send to server
                        buyTask = new DownloadTask(this, getString(R.string.pleaseWaitMsg), onResponseListener3);
                        buyTask.paramWorldId = WorldId;
                        buyTask.paramFunction = "BOUGHTPROFLAT";
                        buyTask.paramWorldPurchaseID = purchaseToken;
                        buyTask.paramWorldPurchaseItem = "protection_flat3";
                        buyTask.paramWorldPurchaseDeviceID = uid;
                        buyTask.paramWorldPurchaseOrderID = orderId;
                        // A pending donation sends its target name with the report; a plain
                        // purchase sends empty text.
                        if(DonateActive && !DonateTarget.equals("")) buyTask.paramText = DonateTarget;
                        else buyTask.paramText = "";
                        buyTask.paramVersion = "0.761";
                        buyTask.paramID = UserID;
                        buyTask.showWaitDialog = true;
                        try {
                            buyTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + WWWurl);
                        } catch (Exception e) {
                            if (DebugMode) Log.v("KaiserTag", "ERROR Exception: " + e.getMessage());
                        }

                        mService.consumePurchase(3, getPackageName(), purchaseToken);
                    }

                    if (dev_payload.equals(uid + ":::pay_per_round") && purchaseState == 0) {
                        buyTask = new DownloadTask(this, getString(R.string.pleaseWaitMsg), onResponseListener3);
                        buyTask.paramWorldId = WorldId;
                        buyTask.paramFunction = "BOUGHTROUNDPASS";
                        buyTask.paramWorldPurchaseID = purchaseToken;
                        buyTask.paramWorldPurchaseItem = "pay_per_round";
                        buyTask.paramWorldPurchaseDeviceID = uid;
                        buyTask.paramWorldPurchaseOrderID = orderId;
                        buyTask.paramVersion = "0.761";
                        buyTask.paramID = UserID;
                        buyTask.showWaitDialog = true;
                        try {
                            buyTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + WWWurl);
                        } catch (Exception e) {
                            if (DebugMode) Log.v("KaiserTag", "ERROR Exception: " + e.getMessage());
                        }

                        mService.consumePurchase(3, getPackageName(), purchaseToken);
                    }

                } catch (Exception e) {
                    // Any parse or billing error skips the remaining products; the re-poll below
                    // still runs.
                    e.printStackTrace();
                }

                // Polls 200 ms later so the screen shows the purchase's effect soon.
                if (!runOffline) {
                    mHandler.removeCallbacks(mPollTask);
                    mHandler.postDelayed(mPollTask, 200);
                }
            } // Result OK

            else {
                Log.v("KaiserTag", "Buying failed: Result code == " + resultCode);
            }
        }

    }

    /**
     * Null until the first onCreate of this class.
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * Builds "<rank> <name> <epithet>" in male or female forms. Example: gender "m", epithet
     * "Great", name N, NobleVal true, rank "King" gives the King string + " N " + the male Great
     * string. NobleVal false gives "N " + epithet. A null rank or epithet makes its switch throw
     * NullPointerException, caught to add a space; a missing context is caught the same way.
     */
    public static String getName(String Gender, String Wealth, String name, Boolean NobleVal, String NobleTitle) {
        switch (Gender) {
            case "M":
            case "m":
                if (!NobleVal) {
                    name += " ";
                }
                else {
                    try {
                        // Unknown ranks leave the name without the trailing space before the
                        // epithet is appended.
                        switch (NobleTitle) {
                            case "Prince":
                                name = getContext().getString(R.string.Prince) + " " + name + " ";
                                break;
                            case "Landgrave":
                                name = getContext().getString(R.string.Landgrave) + " " + name + " ";
                                break;
                            case "Duke":
                                name = getContext().getString(R.string.Duke) + " " + name + " ";
                                break;
                            case "Grand Duke":
                                name = getContext().getString(R.string.GrandDuke) + " " + name + " ";
                                break;
                            case "King":
                                name = getContext().getString(R.string.King) + " " + name + " ";
                                break;
                            case "Emperor":
                                name = getContext().getString(R.string.Emperor) + " " + name + " ";
                                break;
                            default:
                                break;
                        }
                    } catch (NullPointerException e) {
                        name += " ";
                    }
                }
                try {
                    switch (Wealth) {
                        case "Conquer":
                            name += getContext().getString(R.string.registerTitleMconquer);
                            break;
                        case "Mighty" :
                            name += getContext().getString(R.string.registerTitleMmighty);
                            break;
                        case "Beauty" :
                            name += getContext().getString(R.string.registerTitleMbeauty);
                            break;
                        case "Great" :
                            name += getContext().getString(R.string.registerTitleMgreat);
                            break;
                        case "Fair" :
                            name += getContext().getString(R.string.registerTitleMFair);
                            break;
                        case "Generous" :
                            name += getContext().getString(R.string.registerTitleMGenerous);
                            break;
                        default:
                            break;
                    }
                } catch (NullPointerException e) {
                    name += " ";
                }
                break;
            default:
                // Every gender value other than M or m takes this female branch.
                if (!NobleVal) {
                    name += " ";
                }
                else {
                    try {
                        switch (NobleTitle) {
                            case "Prince":
                                name = getContext().getString(R.string.Princess) + " " + name + " ";
                                break;
                            case "Landgrave":
                                name = getContext().getString(R.string.Landgravine) + " " + name + " ";
                                break;
                            case "Duke":
                                name = getContext().getString(R.string.Duchess) + " " + name + " ";
                                break;
                            case "Grand Duke":
                                name = getContext().getString(R.string.GrandDuchess) + " " + name + " ";
                                break;
                            case "King":
                                name = getContext().getString(R.string.Queen) + " " + name + " ";
                                break;
                            case "Emperor":
                                name = getContext().getString(R.string.Empress) + " " + name + " ";
                                break;
                            default:
                                break;
                        }
                    } catch (NullPointerException e) {
                        name += " ";
                    }
                }
                try {
                    switch (Wealth) {
                        case "Conquer":
                            name += getContext().getString(R.string.registerTitleWconquer);
                            break;
                        case "Mighty" :
                            name += getContext().getString(R.string.registerTitleWmighty);
                            break;
                        case "Beauty" :
                            name += getContext().getString(R.string.registerTitleWbeauty);
                            break;
                        case "Great" :
                            name += getContext().getString(R.string.registerTitleWgreat);
                            break;
                        case "Fair" :
                            name += getContext().getString(R.string.registerTitleWFair);
                            break;
                        case "Generous" :
                            name += getContext().getString(R.string.registerTitleWGenerous);
                            break;
                        default:
                            break;
                    }
                } catch (NullPointerException e) {
                    name += " ";
                }
        }
        return name;
    } // getName

    public static int dpToPx(int dp, Context context){
        float density = context.getResources().getDisplayMetrics().density;
        // Example: 20 dp at density 2.75 is 55 px after rounding.
        return Math.round((float) dp * density);
    }


    /**
     * Redraws everything from the String fields; doAni true also restarts the attack animations
     * and allows the task banner. It only reads fields, so callers update and save them first.
     * Tutorial pages 5 and 6 overwrite protection and attack fields with example values.
     */
    private void refreshScreen(Boolean doAni) {
        // Debug builds only: fakes three universities and opens the daily bonus, which
        // DailyBonusDone limits to once.
        if (runOffline) {
            UserUniCount = "3";
            StartDailyBonus("10");
        }

        // Pause panel: shown for game modes -1, -2, -3 and for any system message, which replaces
        // the text; hidden only when there is no message and the mode is "0".
        final LinearLayout LinLayPause = (LinearLayout) findViewById(R.id.LinLayPause);
        if (!GameMode.equals("0")) {
            TextView tVPause = (TextView) findViewById(R.id.tVPause);

            // Overwrites the static typeNormal, which receiveShop and later lines also use.
            if (UserFontEnabled) {
                typeNormal = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
            }
            else {
                typeNormal = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
                tVPause.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
            tVPause.setTypeface(typeNormal);

            // -2 shows the panel with the text it holds; -1 and -3 set their own texts.
            if (GameMode.equals("-2")) LinLayPause.setVisibility(View.VISIBLE);
            if (GameMode.equals("-1")) {
                LinLayPause.setVisibility(View.VISIBLE);
                tVPause.setText(getString(R.string.GamePaused2));
            }
            if (GameMode.equals("-3")) {
                LinLayPause.setVisibility(View.VISIBLE);
                tVPause.setText(getString(R.string.GamePaused3));
            }
        }

        if (!systemMessage.equals("")) {
            TextView tVPause = (TextView) findViewById(R.id.tVPause);

            if (UserFontEnabled) tVPause.setTypeface(typeNormal);
            else {
                tVPause.setTypeface(typeNormalAlt);
                tVPause.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            }

            LinLayPause.setVisibility(View.VISIBLE);
            tVPause.setText(systemMessage);
        }

        if (systemMessage.equals("") && GameMode.equals("0")) LinLayPause.setVisibility(View.GONE);

        if (DebugMode) Log.v("KaiserTag", "UserNewMsgs: " + UserNewMsgs);

        Integer newMsgInt;
        // Unparsable counts are treated as 0, which hides the strip.
        try {newMsgInt = Integer.parseInt(UserNewMsgs);}
        catch(NumberFormatException e) {if (DebugMode) Log.v("KaiserTag","ERROR Exception parseInt (newMsgInt) " + e.getMessage()); newMsgInt = 0;}

        if (newMsgInt > 0) {
            // Queue entries are "id##PART##type##PART##text##PART##rating"; the first entry is the
            // newest because receiveUpdate prepends.
            String[] MsgEntries = UserMsgQueue.split("##MSG##");
            String[] msgEntry1 = MsgEntries[0].split("##PART##");

            LinLayMsgs.setAlpha(1.0f);

            // Rows are filled only when the queue holds at least as many entries as new messages.
            // Example: two new and a queue "a##MSG##b##MSG##" split into two entries, so rows
            // show; three new would fill nothing and leave the strip as it was.
            if (MsgEntries.length >= newMsgInt) {
                // An entry without ##PART## cannot be shown.
                if (msgEntry1.length > 1) {
                    if (UserFontEnabled) tVMessage1.setText("." + msgEntry1[2]); else tVMessage1.setText(msgEntry1[2]);

                    // Attack entries keep the layout's icon; defend shows a shield, anything else
                    // the mail symbol.
                    if (!msgEntry1[1].equals("attack")) {
                        ImageView iVMsg1Logo = (ImageView) findViewById(R.id.iVMsg1Logo);
                        if (msgEntry1[1].equals("defend")) iVMsg1Logo.setImageResource(getApplicationContext().getResources().getIdentifier("shield", "drawable", getApplicationContext().getPackageName()));
                        else iVMsg1Logo.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_mail_else", "drawable", getApplicationContext().getPackageName()));
                    }

                    ImageView iVMsg1Rate = (ImageView) findViewById(R.id.iVMsg1Rate);
                    // Rating vgood, good, normal, bad or worst picks a symbol; "no" hides it;
                    // other values keep the old image.
                    if (msgEntry1[3].equals("vgood")) iVMsg1Rate.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_best", "drawable", getApplicationContext().getPackageName()));
                    else if (msgEntry1[3].equals("good")) iVMsg1Rate.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_good", "drawable", getApplicationContext().getPackageName()));
                    else if (msgEntry1[3].equals("normal")) iVMsg1Rate.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_neutral", "drawable", getApplicationContext().getPackageName()));
                    else if (msgEntry1[3].equals("bad")) iVMsg1Rate.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_bad", "drawable", getApplicationContext().getPackageName()));
                    else if (msgEntry1[3].equals("worst")) iVMsg1Rate.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_worst", "drawable", getApplicationContext().getPackageName()));
                    else if (msgEntry1[3].equals("no")) iVMsg1Rate.setVisibility(View.INVISIBLE);

                    // Each further row needs one more new message; with fewer, the unused rows are
                    // hidden and the strip shrinks to 100, 80 or 60 dp for three, two or one row.
                    if (newMsgInt > 1) {
                        String[] msgEntry2 = MsgEntries[1].split("##PART##");
                        if (UserFontEnabled) tVMessage2.setText("." + msgEntry2[2]); else tVMessage2.setText(msgEntry2[2]);

                        if (!msgEntry2[1].equals("attack")) {
                            ImageView iVMsg2Logo = (ImageView) findViewById(R.id.iVMsg2Logo);
                            if (msgEntry2[1].equals("defend")) iVMsg2Logo.setImageResource(getApplicationContext().getResources().getIdentifier("shield", "drawable", getApplicationContext().getPackageName()));
                            else iVMsg2Logo.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_mail_else", "drawable", getApplicationContext().getPackageName()));
                        }

                        ImageView iVMsg2Rate = (ImageView) findViewById(R.id.iVMsg2Rate);
                        if (msgEntry2[3].equals("vgood")) iVMsg2Rate.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_best", "drawable", getApplicationContext().getPackageName()));
                        else if (msgEntry2[3].equals("good")) iVMsg2Rate.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_good", "drawable", getApplicationContext().getPackageName()));
                        else if (msgEntry2[3].equals("normal")) iVMsg2Rate.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_neutral", "drawable", getApplicationContext().getPackageName()));
                        else if (msgEntry2[3].equals("bad")) iVMsg2Rate.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_bad", "drawable", getApplicationContext().getPackageName()));
                        else if (msgEntry2[3].equals("worst")) iVMsg2Rate.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_worst", "drawable", getApplicationContext().getPackageName()));
                        else if (msgEntry2[3].equals("no")) iVMsg2Rate.setVisibility(View.INVISIBLE);

                        if (newMsgInt > 2) {
                            String[] msgEntry3 = MsgEntries[2].split("##PART##");
                            if (UserFontEnabled) tVMessage3.setText("." + msgEntry3[2]); else tVMessage3.setText(msgEntry3[2]);

                            if (!msgEntry3[1].equals("attack")) {
                                ImageView iVMsg3Logo = (ImageView) findViewById(R.id.iVMsg3Logo);
                                if (msgEntry3[1].equals("defend")) iVMsg3Logo.setImageResource(getApplicationContext().getResources().getIdentifier("shield", "drawable", getApplicationContext().getPackageName()));
                                else iVMsg3Logo.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_mail_else", "drawable", getApplicationContext().getPackageName()));
                            }

                            ImageView iVMsg3Rate = (ImageView) findViewById(R.id.iVMsg3Rate);
                            if (msgEntry3[3].equals("vgood")) iVMsg3Rate.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_best", "drawable", getApplicationContext().getPackageName()));
                            else if (msgEntry3[3].equals("good")) iVMsg3Rate.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_good", "drawable", getApplicationContext().getPackageName()));
                            else if (msgEntry3[3].equals("normal")) iVMsg3Rate.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_neutral", "drawable", getApplicationContext().getPackageName()));
                            else if (msgEntry3[3].equals("bad")) iVMsg3Rate.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_bad", "drawable", getApplicationContext().getPackageName()));
                            else if (msgEntry3[3].equals("worst")) iVMsg3Rate.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_worst", "drawable", getApplicationContext().getPackageName()));
                            else if (msgEntry3[3].equals("no")) iVMsg3Rate.setVisibility(View.INVISIBLE);

                            if (newMsgInt > 3) {
                                String[] msgEntry4 = MsgEntries[3].split("##PART##");

                                if (newMsgInt > 0) {
                                    if (UserFontEnabled) tVMessage4.setText("." + msgEntry4[2]); else tVMessage4.setText(msgEntry4[2]);

                                    if (!msgEntry4[1].equals("attack")) {
                                        ImageView iVMsg4Logo = (ImageView) findViewById(R.id.iVMsg4Logo);
                                        if (msgEntry4[1].equals("defend")) iVMsg4Logo.setImageResource(getApplicationContext().getResources().getIdentifier("shield", "drawable", getApplicationContext().getPackageName()));
                                        else iVMsg4Logo.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_mail_else", "drawable", getApplicationContext().getPackageName()));
                                    }

                                    ImageView iVMsg4Rate = (ImageView) findViewById(R.id.iVMsg4Rate);
                                    if (msgEntry4[3].equals("vgood")) iVMsg4Rate.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_best", "drawable", getApplicationContext().getPackageName()));
                                    else if (msgEntry4[3].equals("good")) iVMsg4Rate.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_good", "drawable", getApplicationContext().getPackageName()));
                                    else if (msgEntry4[3].equals("normal")) iVMsg4Rate.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_neutral", "drawable", getApplicationContext().getPackageName()));
                                    else if (msgEntry4[3].equals("bad")) iVMsg4Rate.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_bad", "drawable", getApplicationContext().getPackageName()));
                                    else if (msgEntry4[3].equals("worst")) iVMsg4Rate.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_worst", "drawable", getApplicationContext().getPackageName()));
                                    else if (msgEntry4[3].equals("no")) iVMsg4Rate.setVisibility(View.INVISIBLE);
                                }
                            }
                            else {
                                ((LinearLayout) findViewById(R.id.LinLayMsg4)).setVisibility(View.GONE);

                                ViewGroup.LayoutParams lParams = LinLayMsgs.getLayoutParams();
                                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
                                lParams.height = height;
                                LinLayMsgs.setLayoutParams(lParams);
                            }
                        }
                        else {
                            ((LinearLayout) findViewById(R.id.LinLayMsg4)).setVisibility(View.GONE);
                            ((LinearLayout) findViewById(R.id.LinLayMsg3)).setVisibility(View.GONE);

                            ViewGroup.LayoutParams lParams = LinLayMsgs.getLayoutParams();
                            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
                            lParams.height = height;
                            LinLayMsgs.setLayoutParams(lParams);
                        }
                    }
                    else {
                        ((LinearLayout) findViewById(R.id.LinLayMsg4)).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.LinLayMsg3)).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.LinLayMsg2)).setVisibility(View.GONE);

                        ViewGroup.LayoutParams lParams = LinLayMsgs.getLayoutParams();
                        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
                        lParams.height = height;
                        LinLayMsgs.setLayoutParams(lParams);
                    }

                    // The strip appears only after at least the first row was filled.
                    LinLayMsgs.setVisibility(View.VISIBLE);
                }
            }
        }
        else {
            LinLayMsgs.setVisibility(View.GONE);
        }

        if (!(WorldName.equals(""))) {
            tVYear.setText("- " + WorldName + " / " + UserYear + " -");
            tVYear.setSelected(true);
        }
        else tVYear.setText("- " + getString(R.string.inTheYearOfTheLord) + " " + UserYear + " -");

        // Tutorial pages 5 and 6 replace protection and incoming attacks with example values, 35
        // min of protection and then 2 attacks in 22 min; next and cancel later reset them.
        if (TutorialStep == 5) UserProtectedTime = "35";
        if (TutorialStep == 6) {
            UserProtectedTime = "0";
            UserInAttackCount = "2";
            UserNextInAttack = "22";
        }

        // values parsed before a failing one are kept, the rest stay 0
        Integer UserPopulationChangeInt = 0, UserPopulationInt = 0, UserProtectedTimeInt = 0, UserSoldiersInt = 0, UserSoldiersSupportInt = 0,
                UserSpiesInt = 0, UserGuardsInt = 0, UserCavalrySupportInt = 0, UserCavalryInt = 0, UserSpiesSupportInt = 0,
                UserBuildTimeInt = 0, UserResearchTimeInt = 0, UserBarrackBuildTimeInt = 0, UserBarrackLevelInt = 0, UserMillsBuildTimeInt = 0;
        // Example: if UserSpies is not a number, population through soldier support keep their
        // parsed values and spies through mill build time stay 0.
        try {
            UserPopulationInt = Integer.parseInt(UserPopulation);
            UserPopulationChangeInt = Integer.parseInt(UserPopulationChange);
            UserProtectedTimeInt = Integer.parseInt(UserProtectedTime);
            UserSoldiersInt = Integer.parseInt(UserSoldiers);
            UserSoldiersSupportInt = Integer.parseInt(UserSoldiersSupport);
            UserSpiesInt = Integer.parseInt(UserSpies);
            UserGuardsInt = Integer.parseInt(UserGuards);
            UserCavalrySupportInt = Integer.parseInt(UserCavalrySupport);
            UserCavalryInt = Integer.parseInt(UserCavalry);
            UserSpiesSupportInt = Integer.parseInt(UserSpiesSupport);
            UserBuildTimeInt = Integer.parseInt(UserBuildTime);
            UserResearchTimeInt = Integer.parseInt(UserResearchTime);
            UserBarrackBuildTimeInt = Integer.parseInt(UserBarrackBuildTime);
            UserBarrackLevelInt = Integer.parseInt(UserBarrackLevel);
            UserMillsBuildTimeInt = Integer.parseInt(UserMillsBuildTime);
        }
        catch (NumberFormatException e) {
            if (DebugMode) Log.v("KaiserTag", "ERROR Exception parseInt (PopChangInt) " + e.getMessage());
        }

        tVGrainToCollect.setText("( +" + formatValue(UserGrainToCollect) + " t)");
        tVGrainPrice.setText(String.valueOf(UserGrainPrice));
        Integer iGrainPrice;
        // Unparsable price counts as 0, which falls in the red band.
        try {iGrainPrice = Integer.parseInt(UserGrainPrice);}
        catch(NumberFormatException e) {if (DebugMode) Log.v("KaiserTag","ERROR Exception parseInt (UserGrainChange) " + e.getMessage());
            iGrainPrice = 0;}

        // Example: 10 shows light red, 15 grey, 19 light green.
        if (iGrainPrice < 11) tVGrainPrice.setTextColor(Color.parseColor("#ffa1a1"));
        else if (iGrainPrice > 18) tVGrainPrice.setTextColor(Color.parseColor("#b1d6ac"));
        else tVGrainPrice.setTextColor(Color.parseColor("#b1b1b1"));

        if (UserGrainEfficiency.equals("100")) tVGrainToCollect.setTextColor(Color.BLACK);
        else tVGrainToCollect.setTextColor(Color.parseColor("#990000"));

        // German grouping: 12345 shows as 12.345.
        tVPopulation.setText(NumberFormat.getNumberInstance(Locale.GERMAN).format(UserPopulationInt));
        tVBarracks.setText(getString(R.string.Barracks) + " " + UserBarrackLevel);
        // The spies label always gets a leading dot here, whatever the font setting.
        tVSpies.setText("." + getString(R.string.MainSpies));

        if (UserBarrackBuildTime.equals("0")) tVBarracks.setText(getString(R.string.Barracks) + " " + UserBarrackLevel);
        else {
            if (UserBarrackBuildTimeInt < 0) {
                // Negative means minutes; under 5 minutes shows the soon text with the next level,
                // e.g. "-3" at level 4 shows soon > 5.
                Integer BarrackBuildTimeMin = UserBarrackBuildTimeInt * -1;

                if (BarrackBuildTimeMin < 5) tVBarracks.setText(getString(R.string.Barracks) + " (" + getString(R.string.soon) + " > " + String.valueOf(UserBarrackLevelInt + 1) + ")");
                else tVBarracks.setText(getString(R.string.Barracks) + " (" + String.valueOf(BarrackBuildTimeMin) + " min > " + String.valueOf(UserBarrackLevelInt + 1) + ")");
            }
            else {
                // Positive means hours, e.g. "6" at level 4 shows 6h > 5.
                tVBarracks.setText(getString(R.string.Barracks) + " (" + String.valueOf(UserBarrackBuildTimeInt) + "h > " + String.valueOf(UserBarrackLevelInt + 1) + ")");
            }
        }

        // Spy and cavalry pictures appear only when at least one unit is at home.
        if (UserSpiesInt > 0) iVSpyPic.setVisibility(View.VISIBLE);
        else iVSpyPic.setVisibility(View.GONE);

        if (UserCavalryInt > 0) iVCavalryPic.setVisibility(View.VISIBLE);
        else iVCavalryPic.setVisibility(View.GONE);

        // Each total adds home and support units; the in-training count follows in (+n) when not
        // "0".
        if (UserSoldiersInTrain.equals("0")) tVSoldiersSum.setText(formatValueLong(String.valueOf(UserSoldiersInt + UserSoldiersSupportInt)));
        else tVSoldiersSum.setText(formatValueLong(String.valueOf(UserSoldiersInt + UserSoldiersSupportInt)) + " (+" + formatValueLong(UserSoldiersInTrain) + ")");
        if (UserSpiesInTrain.equals("0")) tVSpiesSum.setText(formatValueLong(String.valueOf(UserSpiesInt + UserSpiesSupportInt)));
        else tVSpiesSum.setText(formatValueLong(String.valueOf(UserSpiesInt + UserSpiesSupportInt)) + " (+" + formatValueLong(UserSpiesInTrain) + ")");
        if (UserGuardsInTrain.equals("0")) tVGuardsSum.setText(formatValueLong(String.valueOf(UserGuardsInt)));
        else tVGuardsSum.setText(formatValueLong(String.valueOf(UserGuardsInt)) + " (+" + formatValueLong(UserGuardsInTrain) + ")");
        if (UserCavalryInTrain.equals("0")) tVCavalrySum.setText(formatValueLong(String.valueOf(UserCavalryInt + UserCavalrySupportInt)));
        else tVCavalrySum.setText(formatValueLong(String.valueOf(UserCavalryInt + UserCavalrySupportInt)) + " (+" + formatValueLong(UserCavalryInTrain) + ")");

        // Cavalry, spies and guards rows disappear only when none are at home and none are in
        // training.
        if ((UserCavalryInt == 0) && UserCavalryInTrain.equals("0")) { tVCavalrySum.setVisibility(View.GONE); tVCavalry.setVisibility(View.GONE); }
        else { tVCavalrySum.setVisibility(View.VISIBLE); tVCavalry.setVisibility(View.VISIBLE); }

        if ((UserSpiesInt == 0) && UserSpiesInTrain.equals("0")) { tVSpiesSum.setVisibility(View.GONE); tVSpies.setVisibility(View.GONE); }
        else { tVSpiesSum.setVisibility(View.VISIBLE); tVSpies.setVisibility(View.VISIBLE); }

        if ((UserGuardsInt == 0) && UserGuardsInTrain.equals("0")) { tVGuardsSum.setVisibility(View.GONE); tVGuard.setVisibility(View.GONE); }
        else { tVGuardsSum.setVisibility(View.VISIBLE); tVGuard.setVisibility(View.VISIBLE); }

        // Alliance rows start hidden on each redraw and come back only with an embassy and a value
        // other than "0".
        LinLayAllianceRequest.setVisibility(View.GONE);
        LinLayAllianceAttacks.setVisibility(View.GONE);

        if (UserEmbssy.equals("1")) {
            iVEmbssy.setVisibility(View.VISIBLE);

            if (!(UserAllianceInvitation.equals("0"))) {
                tVAllianceRequest.setText(UserAllianceInvitation);
                LinLayAllianceRequest.setVisibility(View.VISIBLE);
            }
            if (!(UserAllianceAttacks.equals("0"))) {
                LinLayAllianceAttacks.setVisibility(View.VISIBLE);
                tVAllianceAttacks.setText(UserAllianceAttacks);
            }
        }
        else iVEmbssy.setVisibility(View.GONE);

        // The replaced text is stored back, so later redraws find no slash to replace.
        UserBuildingsCount = UserBuildingsCount.replace("/", getString(R.string.of));
        tVBuildCount.setText(UserBuildingsCount + " " + getString(R.string.built));        if (DebugMode) Log.v("KaiserTag", "Unicount: " + UserUniCount);

        // No research counted: without a university the no-university text, otherwise the
        // no-faculty text.
        if (UserResearchCount.equals("0 / 0")) {
            if (UserUniCount.equals("0")) tVResearchCount.setText(getString(R.string.noUni));
            else tVResearchCount.setText(getString(R.string.noFac));
        }
        else {
            UserResearchCount = UserResearchCount.replace("/", getString(R.string.of));
            tVResearchCount.setText(UserResearchCount + " " + getString(R.string.researched));
        }

        if (!(UserResearchTime.equals("0"))) {
            tVResearchTime.setVisibility(View.VISIBLE);

            String ResearchThing;
            if (UserResearchWhat.equals("ResearchWalls")) ResearchThing = getString(R.string.Wall);
            else if (UserResearchWhat.equals("ResearchBuildings")) ResearchThing = getString(R.string.advBuildings);
            else if (UserResearchWhat.equals("ResearchFortification")) ResearchThing = getString(R.string.ResearchFortification);
            else if (UserResearchWhat.equals("ResearchMills")) ResearchThing = getString(R.string.MillsNoP);
            else if (UserResearchWhat.equals("openFacConst")) ResearchThing = getString(R.string.faculty);
            else if (UserResearchWhat.equals("openFacMilit")) ResearchThing = getString(R.string.faculty);
            else if (UserResearchWhat.equals("openFacElse")) ResearchThing = getString(R.string.faculty);
            else if (UserResearchWhat.equals("ResearchGuard")) ResearchThing = getString(R.string.ResearchGuard);
            else if (UserResearchWhat.equals("ResearchSpies")) ResearchThing = getString(R.string.ResearchSpies);
            else if (UserResearchWhat.equals("ResearchCavalry")) ResearchThing = getString(R.string.ResearchCavalry);
            else if (UserResearchWhat.equals("ResearchSldrsDstr")) ResearchThing = getString(R.string.ResearchSldrsDstrName);
            else if (UserResearchWhat.equals("ResearchGuerilla")) ResearchThing = getString(R.string.ResearchGurilliaWar);
            else if (UserResearchWhat.equals("ResearchAgency")) ResearchThing = getString(R.string.ResearchAgency);
            else if (UserResearchWhat.equals("ResearchDplmcy")) ResearchThing = getString(R.string.ResearchDiplomacy);
            else if (UserResearchWhat.equals("ResearchAgrar")) ResearchThing = getString(R.string.ResearchFacAgrar);
            else if (UserResearchWhat.equals("ResearchEquaduct")) ResearchThing = getString(R.string.ResearchFacEquaduct);
            else if (UserResearchWhat.equals("ResearchMining")) ResearchThing = getString(R.string.ResearchFacMining);
            else ResearchThing = UserResearchWhat;

            // Same sign rule as the barracks: negative minutes with the soon text under 5,
            // positive hours.
            if (UserResearchTimeInt < 0) {
                Integer ResearchTimeMin = UserResearchTimeInt * -1;

                if (ResearchTimeMin < 5) tVResearchTime.setText("(" + getString(R.string.soon) + " > " + ResearchThing + ")");
                else tVResearchTime.setText("(" + String.valueOf(ResearchTimeMin) + " min > " + ResearchThing + ")");
            }
            else {
                tVResearchTime.setText("(" + String.valueOf(UserResearchTimeInt) + " h > " + ResearchThing + ")");
            }
        }
        else tVResearchTime.setVisibility(View.GONE);

        if (UserBuildTime.equals("0")) tVBuildTime.setVisibility(View.GONE);
        else {
            tVBuildTime.setVisibility(View.VISIBLE);

            String BuildThing;
            if (UserBuilding.equals("buildUni")) BuildThing = getString(R.string.Uni);
            else if (UserBuilding.equals("buildHideout")) BuildThing = getString(R.string.BuildingsHideout);
            else if (UserBuilding.equals("buildStorage")) BuildThing = getString(R.string.GrainStorage);
            else if (UserBuilding.equals("buildWall")) BuildThing = getString(R.string.Wall);
            else if (UserBuilding.equals("buildTheatre")) BuildThing = getString(R.string.Theatre);
            else if (UserBuilding.equals("buildHospital")) BuildThing = getString(R.string.BuildingsHospital);
            else if (UserBuilding.equals("buildPalace")) BuildThing = getString(R.string.BuildingsPalace);
            else if (UserBuilding.equals("buildEmbssy")) BuildThing = getString(R.string.BuildingsEmbssy);
            else if (UserBuilding.equals("buildStable")) BuildThing = getString(R.string.BuildingsStable);
            else if (UserBuilding.equals("buildMine")) BuildThing = getString(R.string.BuildingsMine);
            else BuildThing = UserBuilding;

            // Example: "-30" shows (30 min > name), "2" shows (2 h > name).
            if (UserBuildTimeInt < 0) {
                Integer BuildTimeMin = UserBuildTimeInt * -1;

                if (BuildTimeMin < 5) tVBuildTime.setText("(" + getString(R.string.soon) + " > " + BuildThing + ")");
                else tVBuildTime.setText("(" + String.valueOf(BuildTimeMin) + " min > " + BuildThing + ")");
            }
            else {
                tVBuildTime.setText("(" + String.valueOf(UserBuildTimeInt) + " h > " + BuildThing + ")");
            }
        }
        if (UserMillsBuildTime.equals("0")) tVMillsBuildTime.setVisibility(View.GONE);
        else {
            tVMillsBuildTime.setVisibility(View.VISIBLE);

            if (UserMillsBuildTimeInt < 0) {
                Integer MillsBuildTimeMin = UserMillsBuildTimeInt * -1;

                // Under 5 minutes shows +1 with the soon text; otherwise the minutes or hours
                // until one more mill.
                if (MillsBuildTimeMin < 5) tVMillsBuildTime.setText("+1 (" + getString(R.string.soon) + ")");
                else tVMillsBuildTime.setText("(+1 in " + String.valueOf(MillsBuildTimeMin) + " min)");
            }
            else {
                tVMillsBuildTime.setText("(+1 in " + String.valueOf(UserMillsBuildTimeInt) + " h)");
            }
        }

        // A positive change gets a plus; negative values bring their own minus from formatValue,
        // and 0 shows ( 0).
        if (UserPopulationChangeInt > 0) tVPopulationLastChange.setText("( +" + formatValue(UserPopulationChange) + ")");
        else tVPopulationLastChange.setText("( " + formatValue(UserPopulationChange) + ")");

        // Tax and mine income are summed before formatting; both must be whole-number text.
        tVTaxToCollect.setText("( +" + formatValue(UserTaxToCollect, UserMinesToCollect) + " " + getString(R.string.Coins) + ")");

        // Above 100 best, 1 to 100 good, 0 neutral, below -100 worst, -1 to -100 bad.
        if (UserPopulationChangeInt > 100) iVPopChange.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_best", "drawable", getApplicationContext().getPackageName()));
        else if (UserPopulationChangeInt > 0) iVPopChange.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_good", "drawable", getApplicationContext().getPackageName()));
        else if (UserPopulationChangeInt == 0) iVPopChange.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_neutral", "drawable", getApplicationContext().getPackageName()));
        else if (UserPopulationChangeInt < -100) iVPopChange.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_worst", "drawable", getApplicationContext().getPackageName()));
        else if (UserPopulationChangeInt < 0) iVPopChange.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_bad", "drawable", getApplicationContext().getPackageName()));

        Integer UserGrainNeededInt = 0, UserGrainProducedInt = 0, UserGrainInt = 0, UserGrainChangeInt = 0, UserGrainCapacityInt = 0, UserGrainPercentInt;
        // A failed parse keeps the values already parsed; the change is set only when produced and
        // needed both parse.
        try {
            UserGrainProducedInt = Integer.parseInt(UserGrainProduced);
            UserGrainNeededInt = Integer.parseInt(UserGrainNeeded);
            UserGrainChangeInt = UserGrainProducedInt - UserGrainNeededInt;
            UserGrainInt = Integer.parseInt(UserGrain);
            UserGrainCapacityInt = Integer.parseInt(UserGrainCapacity);
        }
        catch(NumberFormatException e) {if (DebugMode) Log.v("KaiserTag","ERROR: Exception parseInt (UserGrainChange) " + e.getMessage());}

        // Fill level in percent. Example: 2500 t in 10000 capacity gives 2500 / (10000 / 100) =
        // 25; capacity 50 with 20 t gives 20 * 100 / 50 = 40; capacity 0 gives 0, avoiding a
        // division by zero.
        UserGrainPercentInt = (UserGrainCapacityInt >= 100) ? Math.round(UserGrainInt / (UserGrainCapacityInt / 100))
                : (UserGrainCapacityInt > 0 ? UserGrainInt * 100 / UserGrainCapacityInt : 0);

        // Bands: up to 5 empty, then icons for up to 30, 50, 70 and 90, and the full icon above
        // 90.
        if (UserGrainPercentInt <= 5) iVGrainLogo.setImageResource(R.drawable.symbol_grain_empty);
        else if (UserGrainPercentInt <= 30) iVGrainLogo.setImageResource(R.drawable.symbol_grain_20p);
        else if (UserGrainPercentInt <= 50) iVGrainLogo.setImageResource(R.drawable.symbol_grain_40p);
        else if (UserGrainPercentInt <= 70) iVGrainLogo.setImageResource(R.drawable.symbol_grain_60p);
        else if (UserGrainPercentInt <= 90) iVGrainLogo.setImageResource(R.drawable.symbol_grain_80p);
        else if (UserGrainPercentInt <= 100) iVGrainLogo.setImageResource(R.drawable.symbol_grain);
        else iVGrainLogo.setImageResource(R.drawable.symbol_grain);

        // A full or overfull store turns the grain figure dark red.
        if (UserGrainPercentInt >= 100) tVGrain.setTextColor(Color.parseColor("#990000"));
        else tVGrain.setTextColor(Color.BLACK);

        String grainVal = NumberFormat.getNumberInstance(Locale.GERMAN).format(UserGrainInt) + " t ";
        tVGrain.setText(grainVal);

        // Grain change is produced minus needed, with the same thresholds as the population
        // change.
        if (UserGrainChangeInt > 100) iVGrainChange.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_best", "drawable", getApplicationContext().getPackageName()));
        else if (UserGrainChangeInt > 0) iVGrainChange.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_good", "drawable", getApplicationContext().getPackageName()));
        else if (UserGrainChangeInt == 0) iVGrainChange.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_neutral", "drawable", getApplicationContext().getPackageName()));
        else if (UserGrainChangeInt < -100) iVGrainChange.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_worst", "drawable", getApplicationContext().getPackageName()));
        else if (UserGrainChangeInt < 0) iVGrainChange.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_bad", "drawable", getApplicationContext().getPackageName()));

        // Unknown weather keys leave the previous weather text.
        if (UserWeather.equals("drought")) tVWeather.setText(getString(R.string.WeatherDrought));
        else if (UserWeather.equals("dry")) tVWeather.setText(getString(R.string.WeatherDry));
        else if (UserWeather.equals("storm")) tVWeather.setText(getString(R.string.WeatherStorm));
        else if (UserWeather.equals("rainy")) tVWeather.setText(getString(R.string.WeatherRainy));
        else if (UserWeather.equals("normal")) tVWeather.setText(getString(R.string.WeatherNormal));
        else if (UserWeather.equals("sunny")) tVWeather.setText(getString(R.string.WeatherSunny));
        else if (UserWeather.equals("good")) tVWeather.setText(getString(R.string.WeatherGood));
        else if (UserWeather.equals("perfect")) tVWeather.setText(getString(R.string.WeatherPerfect));

        Integer GoldInt;
        // Unparsable gold and acreage show as 0.
        try {GoldInt = Integer.parseInt(UserGold);}
        catch(NumberFormatException e) {if (DebugMode) Log.v("KaiserTag","ERROR Exception parseInt (UserGold) " + e.getMessage());
            GoldInt = 0;}
        tVGold.setText(NumberFormat.getNumberInstance(Locale.GERMAN).format(GoldInt) + " " + getString(R.string.Coins));

        Integer AcreageInt;
        try {AcreageInt = Integer.parseInt(UserAcreage);}
        catch(NumberFormatException e) {if (DebugMode) Log.v("KaiserTag","ERROR Exception parseInt (UserAcreage) " + e.getMessage());
            AcreageInt = 0;}
        tVLand.setText(NumberFormat.getNumberInstance(Locale.GERMAN).format(AcreageInt) + " ha");

        tVMills.setText(UserMills);

        // Resets the plain attack-screen listener; the protected branch below replaces it again.
        LinLayAttack.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                playPunch(LinLayAttack);

                Intent nxtActivity = new Intent(ActivityMain.this, ActivityAttack.class);
                startActivity(nxtActivity);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        // Protected: shield image, a popup on tap that still leads to the attack screen, and the
        // remaining time in the title.
        if (UserProtectedTimeInt > 0) {
            iVAttack.setImageResource(getApplicationContext().getResources().getIdentifier("shield_soldiers", "drawable", getApplicationContext().getPackageName()));
            LinLayAttack.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    final Dialog myDialog;
                    myDialog = new Dialog(ActivityMain.this);
                    myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    myDialog.setContentView(R.layout.popup_attack_attack_protected);
                    myDialog.setCancelable(true);

                    TextView tVpopProtectInfo = (TextView) myDialog.findViewById(R.id.tVpopProtectInfo);

                    if (UserFontEnabled) {
                        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
                        tVpopProtectInfo.setTypeface(font);
                    }
                    else {
                        Typeface font = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
                        tVpopProtectInfo.setTypeface(font);
                        tVpopProtectInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        tVpopProtectInfo.setLineSpacing(0 , 1.2f);
                    }

                    final LinearLayout lLProtectInfo = (LinearLayout) myDialog.findViewById(R.id.lLProtectInfo);
                    lLProtectInfo.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            Intent intent = new Intent(ActivityMain.this, ActivityAttack.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                            myDialog.dismiss();
                        }
                    });

                    myDialog.show();
                }});

            // Splits minutes into days, hours, minutes. Example 1500: one day leaves 60, one hour
            // leaves 0, giving 01d:01h:00m. Example 1440: not above 1440, so 24 hours are counted,
            // which the fix below turns into one day, giving 01d:00m.
            Integer UserProtectedTimeTemp = UserProtectedTimeInt;
            Integer Days = 0, Hours = 0, Mins;

            while (UserProtectedTimeTemp > 1440) {
                Days++;
                UserProtectedTimeTemp = UserProtectedTimeTemp - 1440;
            }
            while (UserProtectedTimeTemp > 59) {
                Hours++;
                UserProtectedTimeTemp = UserProtectedTimeTemp - 60;
            }
            if (Hours == 24) {Hours = 0; Days++;}
            Mins = UserProtectedTimeTemp;

            // #00 pads to at least two digits, e.g. 5 becomes 05.
            DecimalFormat decFormat = new DecimalFormat("#00");
            String Suffix = "";

            // Days and hours appear only when not zero; minutes always do.
            if (Days > 0) Suffix = decFormat.format(Days) + "d:";
            if (Hours > 0) Suffix = Suffix + decFormat.format(Hours) + "h:";
            Suffix = Suffix + decFormat.format(Mins) + "m";

            tVAttacks.setText(getString(R.string.Protected) + ": " + Suffix);
        }
        else {
            iVAttack.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_war", "drawable", getApplicationContext().getPackageName()));
            tVAttacks.setText(getString(R.string.Attacks));
        }

        // Incoming attacks: red row with the count and the time to the first one.
        if (!(UserInAttackCount.equals("0"))) {
            LinLayAttackAni.setVisibility(View.VISIBLE);

            // Only an animated redraw restarts the red chain from step 0.
            if (doAni) {
                AniRed = 0;
                iVSoldierRed.startAnimation(FadeInAnimationRed);
            }

            String showNextAttackTime;
            Integer NextInAttackInt;

            try { NextInAttackInt = Integer.parseInt(UserNextInAttack);}
            catch(NumberFormatException e) {if (DebugMode) Log.v("KaiserTag","ERROR Exception parseInt (ActivityMain) " + e.getMessage());
                NextInAttackInt = 0;}

            DecimalFormat decFormat1 = new DecimalFormat("#00");
            Integer Days = 0, Hours = 0, Mins;

            while (NextInAttackInt > 1440) {
                Days++;
                NextInAttackInt = NextInAttackInt - 1440;
            }
            while (NextInAttackInt > 59) {
                Hours++;
                NextInAttackInt = NextInAttackInt - 60;
            }
            if (Hours == 24) {Hours = 0; Days++;}
            Mins = NextInAttackInt;

            // With days the hours always show, even as 00; e.g. 90 min gives 01h:30m, 5 gives
            // 5min, 0 gives "< 1min".
            if (Days > 0) {
                String Suffix = decFormat1.format(Days) + "d:";
                Suffix = Suffix + decFormat1.format(Hours) + "h:";
                showNextAttackTime = Suffix + decFormat1.format(Mins) + "m";
            }
            else if (Hours > 0) {
                String Suffix = decFormat1.format(Hours) + "h:";
                showNextAttackTime = Suffix + decFormat1.format(Mins) + "m";
            }
            else if (Mins > 0) {
                showNextAttackTime = String.valueOf(Mins) + "min";
            }
            else showNextAttackTime = "< 1min";

            tVAttackInfoAni.setText("(" + UserInAttackCount + ") in " + showNextAttackTime);
            tVAttackInfoAni.setSelected(true);
        }
        else {
            LinLayAttackAni.setVisibility(View.GONE);
        }

        if (UserMyAttackCount.equals("0") && UserMyAttackCountRet.equals("0") && UserMyOutSupCount.equals("0")) {
            LinLaySupportAni.setVisibility(View.GONE);
        }
        else {
            LinLaySupportAni.setVisibility(View.VISIBLE);

            if (DebugMode) Log.v("KaiserTag", "UserMyNextAttack " + UserMyNextAttack);
            if (DebugMode) Log.v("KaiserTag", "UserMyNextAttackRet:" + UserMyNextAttackRet);
            // If one parse fails, times parsed before it stay and the total count becomes 0.
            Integer myTimeInt = 0, myTimeRetInt = 0, myTimeOutSupInt = 0;
            Integer myTimeTotal;

            try {
                myTimeInt = Integer.parseInt(UserMyNextAttack);
                myTimeRetInt = Integer.parseInt(UserMyNextAttackRet);
                myTimeOutSupInt = Integer.parseInt(UserMyNextOutSup);
                myTimeTotal = 0;
                myTimeTotal = myTimeTotal + Integer.parseInt(UserMyAttackCount) + Integer.parseInt(UserMyAttackCountRet) + Integer.parseInt(UserMyOutSupCount);
            }
            catch(NumberFormatException e) {if (DebugMode) Log.v("KaiserTag","ERROR Exception parseInt (ActivityMain) " + e.getMessage());
                myTimeTotal = 0;}

            // Picks the kind due soonest among those with a non-zero count. Example: attack in 30
            // min, return in 12 min, no support: attack is taken first, then the return's 12 beats
            // 30, so myReturn with 12 min.
            String myNext = "0";

            // Without own attacks the attack time is zeroed so it cannot win.
            if (!(UserMyAttackCount.equals("0"))) {
                myNext = "myAttack";
            }
            else myTimeInt = 0;
            if (!(UserMyAttackCountRet.equals("0"))) {
                if (myTimeRetInt < myTimeInt || myTimeInt == 0) {
                    myNext = "myReturn";
                    myTimeInt = myTimeRetInt;
                }
            }
            if (!(UserMyOutSupCount.equals("0"))) {
                if (myTimeOutSupInt < myTimeInt || myTimeInt == 0) {
                    myNext = "mySupport";
                    myTimeInt = myTimeOutSupInt;
                }
            }

            // Shows the total count of own moves first; the time is appended further below.
            if (!(myNext.equals("0"))) {
                tVSupportInfoAni.setText("(" + String.valueOf(myTimeTotal) + ")");

                // Attack and support use the small arrow at position 1 and an upright war or
                // shield symbol; a return swaps the images and turns arrows 2 to 4 and the end
                // symbol by 180 degrees.
                if (myNext.equals("myAttack")) {
                    iVArrowGreen1.setImageResource(R.drawable.arrow_green_leftt);
                    iVArrowGreen1.getLayoutParams().width = dpToPx(20, this);
                    iVArrowGreen1.getLayoutParams().height = dpToPx(20, this);
                    iVArrowGreen2.setRotation(0);
                    iVArrowGreen3.setRotation(0);
                    iVArrowGreen4.setRotation(0);
                    iVWarGreen.setImageResource(R.drawable.symbol_war_green);
                    iVWarGreen.setRotation(0);
                    iVWarGreen.getLayoutParams().width = dpToPx(30, this);
                }
                if (myNext.equals("myReturn")) {
                    iVArrowGreen1.setImageResource(R.drawable.symbol_war_green);
                    iVArrowGreen1.getLayoutParams().width = dpToPx(30, this);
                    iVArrowGreen1.getLayoutParams().height = dpToPx(30, this);
                    iVArrowGreen2.setRotation(180);
                    iVArrowGreen3.setRotation(180);
                    iVArrowGreen4.setRotation(180);
                    iVWarGreen.setImageResource(R.drawable.arrow_green_leftt);
                    iVWarGreen.setRotation(180);
                    iVWarGreen.getLayoutParams().width = dpToPx(20, this);
                }
                if (myNext.equals("mySupport")) {
                    iVArrowGreen1.setImageResource(R.drawable.arrow_green_leftt);
                    iVArrowGreen1.getLayoutParams().width = dpToPx(20, this);
                    iVArrowGreen1.getLayoutParams().height = dpToPx(20, this);
                    iVArrowGreen1.requestLayout();
                    iVArrowGreen2.setRotation(0);
                    iVArrowGreen3.setRotation(0);
                    iVArrowGreen4.setRotation(0);
                    iVWarGreen.setImageResource(R.drawable.shield_soldiers);
                    iVWarGreen.setRotation(0);
                    iVWarGreen.getLayoutParams().width = dpToPx(30, this);
                }

                // Width and height changes take effect only after a new layout pass.
                iVArrowGreen1.requestLayout();
                iVWarGreen.requestLayout();
            }

            if (doAni) {
                AniGreen = 0;
                iVWarGreen.startAnimation(FadeInAnimationGreen);
            }

            if (DebugMode) Log.v("KaiserTag", "MyTimeInt:" + String.valueOf(myTimeInt));

            DecimalFormat decFormat2 = new DecimalFormat("#00");
            Integer Days = 0, Hours = 0, Mins;

            while (myTimeInt > 1440) {
                Days++;
                myTimeInt = myTimeInt - 1440;
            }
            while (myTimeInt > 59) {
                Hours++;
                myTimeInt = myTimeInt - 60;
            }
            if (Hours == 24) {Hours = 0; Days++;}
            Mins = myTimeInt;

            String showMyNextTime;
            if (Days > 0) {
                String Suffix = decFormat2.format(Days) + "d:";
                Suffix = Suffix + decFormat2.format(Hours) + "h:";
                showMyNextTime = Suffix + decFormat2.format(Mins) + "m";
            }
            else if (Hours > 0) {
                String Suffix = decFormat2.format(Hours) + "h:";
                showMyNextTime = Suffix + decFormat2.format(Mins) + "m";
            }
            else if (Mins > 0) {
                showMyNextTime = String.valueOf(Mins) + "min";
            }
            else showMyNextTime = "< 1min";

            // Appends to the "(total)" text set above.
            tVSupportInfoAni.setText(tVSupportInfoAni.getText() + " in " + showMyNextTime);
            tVSupportInfoAni.setSelected(true);
        }

        // When own attacks and returns are both zero, or no incoming attack exists, the title size
        // follows the width: 38 sp above 600 dp, 34 above 480, else 24.
        if ((UserMyAttackCount.equals("0") && UserMyAttackCountRet.equals("0")) || UserInAttackCount.equals("0")) {
            if (dpWidth > 600) tVAttacks.setTextSize(TypedValue.COMPLEX_UNIT_SP, 38);
            else if (dpWidth > 480) tVAttacks.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
            else tVAttacks.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        }

        // New-task banner: on animated redraws only, one at a time, slid in after 2000 ms on the
        // main looper.
        if (!UserNewTask.equals("0") && !TaskPopUpVisible && doAni) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TextView tVTask;
                    tVTask = (TextView) findViewById(R.id.tVTask);

                    if (UserNewTask.equals("achievement")) tVTask.setText(getString(R.string.NewAchievement));
                    else if (UserNewTask.equals("future")) tVTask.setText(getString(R.string.NewFutureTrading));

                    Typeface font2;
                    if (UserFontEnabled) {
                        font2 = Typeface.createFromAsset(getAssets(), "fonts/ballantines-big.ttf");
                        tVTask.setText("." + tVTask.getText());
                    }
                    else {
                        font2 = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
                        tVTask.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                    }
                    tVTask.setTypeface(font2);

                    Animation a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_bottom_task);
                    LinearLayout LinLayTask = (LinearLayout) findViewById(R.id.LinLayTask);
                    LinLayTask.startAnimation(a);
                    LinLayTask.setVisibility(View.VISIBLE);
                    // Marks the banner as shown so later redraws do not slide it in again until it
                    // is tapped.
                    TaskPopUpVisible = true;

                    // A tap requests the task and builds the dialog; receiveTask, reached from the
                    // TASKGET reply, fills and shows it, so the dialog must exist before that
                    // reply is handled.
                    LinLayTask.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            TaskPopUpVisible = false;

                            taskTask = new DownloadTask(ActivityMain.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
                            taskTask.paramWorldId = WorldId;
                            taskTask.paramFunction = "TASKGET";
                            taskTask.paramVersion = "0.761";
                            taskTask.paramID = UserID;
                            taskTask.showWaitDialog = true;
                            try {
                                taskTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + WWWurl);
                            }
                            catch (Exception e) {if (DebugMode) Log.v("KaiserTag", "ERROR Exception: " + e.getMessage());}

                            showTaskPopUp();
                        }});
                }
            }, 2000);
        }

        final LinearLayout LinLaySurvey = (LinearLayout) findViewById(R.id.LinLaySurvey);

        // Survey banner visible while the last update carried nSur; a tap requests the survey with
        // SURVEYGET.
        if (hasSurvey) {
            TextView tVSurvey;
            tVSurvey = (TextView) findViewById(R.id.tVSurvey);

            Typeface font2;
            if (UserFontEnabled) {
                font2 = Typeface.createFromAsset(getAssets(), "fonts/ballantines-big.ttf");
                tVSurvey.setText("." + tVSurvey.getText());
            }
            else {
                font2 = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
                tVSurvey.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            }
            tVSurvey.setTypeface(font2);

            LinLaySurvey.setVisibility(View.VISIBLE);
            surveyPopUpVisible = true;

            LinLaySurvey.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    surveyPopUpVisible = false;

                    taskTask = new DownloadTask(ActivityMain.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
                    taskTask.paramWorldId = WorldId;
                    taskTask.paramFunction = "SURVEYGET";
                    taskTask.paramVersion = "0.761";
                    taskTask.paramID = UserID;
                    taskTask.showWaitDialog = true;
                    try {
                        taskTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + WWWurl);
                    }
                    catch (Exception e) {if (DebugMode) Log.v("KaiserTag", "ERROR Exception: " + e.getMessage());}
                }});
        }
        else {
            LinLaySurvey.setVisibility(View.GONE);
        }

        TextView chatNewMsgCount = (TextView) findViewById(R.id.tVChatNewMsgs);

        if (ChatNewMsgs > 0) {
            chatNewMsgCount.setVisibility(View.VISIBLE);
            chatNewMsgCount.setText(String.valueOf(ChatNewMsgs));
            // New alliance chat messages show the count and the embassy icon, even without the
            // embassy flag.
            iVEmbssy.setVisibility(View.VISIBLE);
        }
        else chatNewMsgCount.setVisibility(View.GONE);

        // Only the first palace entry feeds the ticker: getName with sex, epithet, name and rank,
        // then the time text from field 5.
        if (!UserPalace10Players.equals("0")) {
            LinLayPalace10.setVisibility(View.VISIBLE);
            String[] palaceMan = UserPalace10Players.split("##NP##");

            for (Integer i = 0; i < palaceMan.length; i++) {
                String[] palaceMan2 = palaceMan[i].split("#PD#");
                if (DebugMode) Log.v("KaiserTag", "Player with Palace 10: " + palaceMan2[0]);

                if (i==0) {
                    tVPalace10.setText(getName(palaceMan2[2], palaceMan2[4], palaceMan2[1], true, palaceMan2[3]) + " " + getString(R.string.MainWinsIn) + " < " + palaceMan2[5] + " +++ ");
                    tVPalace10.setSelected(true);
                }

                // Checks that field 0 is a number; a failure is only logged.
                try {Integer.parseInt(palaceMan2[0]);}
                catch(NumberFormatException e) {if (DebugMode) Log.v("KaiserTag","ERROR Exception parseInt (Update Main) " + e.getMessage());}
            }
        }
        else {
            LinLayPalace10.setVisibility(View.GONE);
        }

        //Tutorial
        if (!TutorialMainShowed) {
            // Tutorial mode hides every tile, shows the tutorial panel and then reveals the tiles
            // of the current page, some dimmed and not clickable.
            LinLayMsgs.setVisibility(View.GONE);
            LinLayBarracks.setVisibility(View.GONE);
            LinLayAttack.setVisibility(View.GONE);
            LinLayPopulation.setVisibility(View.GONE);
            LinLayGrain.setVisibility(View.GONE);
            LinLayBank.setVisibility(View.GONE);
            LinLayCountry.setVisibility(View.GONE);
            LinLayBuild.setVisibility(View.GONE);
            LinLayResearch.setVisibility(View.GONE);
            LinLayOptions.setVisibility(View.GONE);
            LinLayTutorial.setVisibility(View.VISIBLE);

            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
            Typeface fontStandard = Typeface.create(Typeface.SERIF, Typeface.NORMAL);

            TextView tutExit = (TextView) findViewById(R.id.tVExitTutorial);
            tutExit.setTypeface(font);
            TextView tutNext = (TextView) findViewById(R.id.tVNextTutorial);
            tutNext.setTypeface(font);
            tVTutorial = (TextView) findViewById(R.id.tVTutorial);

            if (UserFontEnabled) tVTutorial.setTypeface(font);
            else {
                tVTutorial.setTypeface(fontStandard);
                tVTutorial.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tVTutorial.setLineSpacing(0 , 1.2f);
            }

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float dpiScreen;
            dpiScreen = metrics.densityDpi;

            // Below 400 dpi with the bundled font the tutorial text is set to 24 sp; denser
            // screens keep the layout size.
            if (dpiScreen < 400 && UserFontEnabled) tVTutorial.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

            LinearLayout LinLayNextTutorial = (LinearLayout) findViewById(R.id.lLNextTutorial);
            LinearLayout LinLayCancelTutorial = (LinearLayout) findViewById(R.id.lLCancelTutorial);

            // Page 1 offers end and go; later pages offer close and next.
            if (TutorialStep == 1) {
                tutExit.setText(R.string.TutorialEnd);
                tutNext.setText(R.string.TutorialGo);
                tVTutorial.setText(R.string.Tutorial1);
            }
            else {
                tutExit.setText(R.string.TutorialClose);
                tutNext.setText(R.string.TutorialNext);
            }

            LinLayNextTutorial.setVisibility(View.VISIBLE);

            // Page 2 shows population dimmed and grain active; next and cancel are hidden, so
            // tapping grain is the way on.
            if (TutorialStep == 2) {
                LinLayPopulation.setVisibility(View.VISIBLE);
                LinLayPopulation.setAlpha(0.4f);
                LinLayPopulation.setClickable(false);
                tVTutorial.setText(R.string.Tutorial2);
                LinLayGrain.setVisibility(View.VISIBLE);
                LinLayNextTutorial.setVisibility(View.INVISIBLE);
                LinLayCancelTutorial.setVisibility(View.INVISIBLE);
            }

            // Page 3 shows country dimmed and bank active; tapping bank moves on.
            if (TutorialStep == 3) {
                LinLayCountry.setVisibility(View.VISIBLE);
                LinLayCountry.setAlpha(0.4f);
                LinLayCountry.setClickable(false);
                tVTutorial.setText(R.string.Tutorial3);
                LinLayBank.setVisibility(View.VISIBLE);
                LinLayGrain.setVisibility(View.GONE);
                LinLayNextTutorial.setVisibility(View.INVISIBLE);
            }

            // Page 4 is text only, with next and cancel.
            if (TutorialStep == 4) {
                tVTutorial.setText(R.string.Tutorial4);
                LinLayBank.setVisibility(View.GONE);
                LinLayNextTutorial.setVisibility(View.VISIBLE);
                LinLayCancelTutorial.setVisibility(View.VISIBLE);
            }

            // Pages 5 and 6 show barracks dimmed and attack without clicks, together with the
            // example protection and attacks set above.
            if (TutorialStep == 5) {
                LinLayBarracks.setVisibility(View.VISIBLE);
                LinLayBarracks.setAlpha(0.4f);
                LinLayBarracks.setClickable(false);
                tVTutorial.setText(R.string.Tutorial5);
                LinLayAttack.setVisibility(View.VISIBLE);
                LinLayAttack.setClickable(false);
                LinLayNextTutorial.setVisibility(View.VISIBLE);
                LinLayCancelTutorial.setVisibility(View.INVISIBLE);
            }

            if (TutorialStep == 6) {
                LinLayBarracks.setVisibility(View.VISIBLE);
                LinLayBarracks.setAlpha(0.4f);
                LinLayBarracks.setClickable(false);
                tVTutorial.setText(R.string.Tutorial6);
                LinLayAttack.setVisibility(View.VISIBLE);
                LinLayAttack.setClickable(false);
                LinLayNextTutorial.setVisibility(View.VISIBLE);
            }

            // Page 7 brightens barracks and dims attack; neither can be tapped.
            if (TutorialStep == 7) {
                LinLayBarracks.setAlpha(1.0f);
                LinLayAttack.setAlpha(0.4f);
                tVTutorial.setText(R.string.Tutorial7);
                LinLayAttack.setVisibility(View.VISIBLE);
                LinLayAttack.setClickable(false);
                LinLayBarracks.setVisibility(View.VISIBLE);
                LinLayBarracks.setClickable(false);
                LinLayNextTutorial.setVisibility(View.VISIBLE);
                LinLayCancelTutorial.setVisibility(View.VISIBLE);
            }

            // Page 8 makes only the country tile tappable; tapping it moves to page 9.
            if (TutorialStep == 8) {
                LinLayBarracks.setAlpha(0.4f);
                LinLayBank.setAlpha(0.4f);
                LinLayCountry.setAlpha(1.0f);
                LinLayCountry.setClickable(true);
                tVTutorial.setText(R.string.Tutorial8);
                LinLayAttack.setVisibility(View.VISIBLE);
                LinLayAttack.setClickable(false);
                LinLayBarracks.setVisibility(View.VISIBLE);
                LinLayBarracks.setClickable(false);
                LinLayBank.setVisibility(View.VISIBLE);
                LinLayBank.setClickable(false);
                LinLayCountry.setVisibility(View.VISIBLE);
                LinLayNextTutorial.setVisibility(View.INVISIBLE);
                LinLayCancelTutorial.setVisibility(View.INVISIBLE);
            }

            // Page 9 hides the tiles and leaves only cancel to finish.
            if (TutorialStep == 9) {
                tVTutorial.setText(R.string.Tutorial9);
                LinLayAttack.setVisibility(View.GONE);
                LinLayBarracks.setVisibility(View.GONE);
                LinLayBank.setVisibility(View.GONE);
                LinLayCountry.setVisibility(View.GONE);
                LinLayNextTutorial.setVisibility(View.INVISIBLE);
                LinLayCancelTutorial.setVisibility(View.VISIBLE);
            }

            // Cancel restores every tile's visibility, alpha and clicks, stores the tutorial as
            // shown, removes the example values, resets the page and redraws.
            LinLayCancelTutorial.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    LinLayMsgs.setVisibility(View.VISIBLE);
                    LinLayBarracks.setVisibility(View.VISIBLE);
                    LinLayAttack.setVisibility(View.VISIBLE);
                    LinLayPopulation.setVisibility(View.VISIBLE);
                    LinLayGrain.setVisibility(View.VISIBLE);
                    LinLayBank.setVisibility(View.VISIBLE);
                    LinLayCountry.setVisibility(View.VISIBLE);
                    LinLayBuild.setVisibility(View.VISIBLE);
                    LinLayResearch.setVisibility(View.VISIBLE);
                    LinLayOptions.setVisibility(View.VISIBLE);
                    LinLayTutorial.setVisibility(View.GONE);
                    LinLayAttack.setClickable(true);
                    LinLayBarracks.setClickable(true);
                    LinLayBank.setClickable(true);
                    LinLayPopulation.setAlpha(1.0f);
                    LinLayPopulation.setClickable(true);
                    LinLayBarracks.setAlpha(1.0f);
                    LinLayBarracks.setClickable(true);
                    LinLayAttack.setAlpha(1.0f);
                    LinLayBank.setAlpha(1.0f);
                    LinLayCountry.setAlpha(1.0f);
                    LinLayCountry.setClickable(true);

                    TutorialMainShowed = true;
                    SharedPreferences.Editor editor = appPrefs.edit();
                    editor.putBoolean("AppPrefsTutorialMain", TutorialMainShowed);
                    editor.commit();

                    if (TutorialStep == 5) {
                        UserProtectedTime = "0";
                        UserInAttackCount = "0";
                    }
                    if (TutorialStep > 6) {
                        UserProtectedTime = "0";
                        UserInAttackCount = "0";
                    }

                    TutorialStep = 1;

                    refreshScreen(false);
                }
            });

            LinLayNextTutorial.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Leaving pages above 4 removes the example values; the next redraw sets them
                    // again for pages 5 and 6.
                    if (TutorialStep > 4) {
                        UserProtectedTime = "0";
                        UserInAttackCount = "0";
                    }
                    TutorialStep++;
                    refreshScreen(true);
                }
            });
        }

        if (UserPointChange.equals("0")) tVPointsChange.setVisibility(View.GONE);
        else {
            tVPointsChange.setVisibility(View.VISIBLE);
            tVPointsChange.setText("+ " + UserPointChange);
        }

        // Zero hides the badge; any other count is shown.
        if (UserMsgCount.intValue() == 0) tVMsgsCount.setVisibility(View.GONE);
        else {
            tVMsgsCount.setVisibility(View.VISIBLE);
            tVMsgsCount.setText(String.valueOf(UserMsgCount));
        }
    }


	// Play a punch sound when clicked:
	public void playPunch(View target) {
		// Play fast punch while you're clicking button
		Animation punch = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.punch);
		// The punch animation always plays; the sound only when sounds are on.
		target.startAnimation(punch);
		if (WorldSounds) {
			// A new player per tap, released when its sound completes.
			MediaPlayer ma;
			ma = MediaPlayer.create(
					ActivityMain.getContext(), R.raw.push);
			ma.setVolume(0.3f, 0.3f);
			ma.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			ma.start();
		}

	}

	/**
	 * Creates the task dialog but does not show it; receiveTask fills and shows it when the task
	 * reply arrives.
	 */
	private void showTaskPopUp() {
		taskDialog = new Dialog(this);
		taskDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		taskDialog.setContentView(R.layout.popup_task);
		taskDialog.setCancelable(true);
		TextView tVDialogTask = (TextView) taskDialog
				.findViewById(R.id.tVpopTaskTop);
		if ((UserFontEnabled)){
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
			tVDialogTask.setTypeface(font);
									} else {
			Typeface font = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
			tVDialogTask.setTypeface(font);
			tVDialogTask.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			tVDialogTask.setLineSpacing(0,1.2f);
		}
		// Values of UserNewTask other than these two leave the heading text from
		// the layout.
		if (UserNewTask.equals("achievement")) {
			tVDialogTask.setText(getString(R.string.NewAchievement));
		} else if (UserNewTask.equals("future")) {
			tVDialogTask.setText(getString(R.string.NewFutureTrading));
		}
		taskDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				taskDialog.dismiss();
			}
		});
	}

	/**
	 * Reads the question and up to ten answers from a getSurvey reply; missing keys stay empty. No
	 * question gives a notice, otherwise a radio-button dialog where empty answers are hidden.
	 */
	private void showSurveyPopUp(String Result) {
		String question = "";
		String answer1 = "";
		String answer2 = "";
		String answer3 = "";
		String answer4 = "";
		String answer5 = "";
		String answer6 = "";
		String answer7 = "";
		String answer8 = "";
		String answer9 = "";
		String answer10 = "";

		try {
			JSONObject json = new JSONObject(Result);
			if (json.has("RequestResult")) {
				if (json.getString("RequestResult").equals("getSurvey")) {

					if (json.has("question")) {
						question = json.getString("question");
					}
					if (json.has("answer1")) {
						answer1 = json.getString("answer1");
					}
					if (json.has("answer2")) {
						answer2 = json.getString("answer2");
					}
					if (json.has("answer3")) {
						answer3 = json.getString("answer3");
					}
					if (json.has("answer4")) {
						answer4 = json.getString("answer4");
					}
					if (json.has("answer5")) {
						answer5 = json.getString("answer5");
					}
					if (json.has("answer6")) {
						answer6 = json.getString("answer6");
					}
					if (json.has("answer7")) {
						answer7 = json.getString("answer7");
					}
					if (json.has("answer8")) {
						answer8 = json.getString("answer8");
					}
					if (json.has("answer9")) {
						answer9 = json.getString("answer9");
					}
					if (json.has("answer10")) {
						answer10 = json.getString("answer10");
					}
				}
			} else {
				Log.v("KaiserTag", "ERROR No jsonArray.has(RequestResult)");
			}
		} catch (Exception e) {
			if (DebugMode) {
				Log.v("KaiserTag", "ERROR Exception JSON (1)..."
                        + e.getMessage());
			}
		}

		if (question.equals("")) {
			new AlertDialog.Builder(this)
					.setMessage(getString(R.string.noSurvey))
					.setCancelable(true)
					.setPositiveButton(getString(R.string.DialogOkBtn),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// do nothing
								}
							}).show();
		} else {

			final Dialog mySurvey = new Dialog(this);
			mySurvey.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mySurvey.setContentView(R.layout.popup_survey);
			mySurvey.setCancelable(true);

			TextView tVSurveyContent = (TextView) mySurvey
					.findViewById(R.id.tVSurveyContent);
			RadioButton rb01 = (RadioButton) mySurvey.findViewById(R.id.rB1);
			RadioButton rb02 = (RadioButton) mySurvey.findViewById(R.id.rB2);
			RadioButton rb03 = (RadioButton) mySurvey.findViewById(R.id.rB3);
			RadioButton rb04 = (RadioButton) mySurvey.findViewById(R.id.rB4);
			RadioButton rb05 = (RadioButton) mySurvey.findViewById(R.id.rB5);
			RadioButton rb06 = (RadioButton) mySurvey.findViewById(R.id.rB6);
			RadioButton rb07 = (RadioButton) mySurvey.findViewById(R.id.rB7);
			RadioButton rb08 = (RadioButton) mySurvey.findViewById(R.id.rB8);
			RadioButton rb09 = (RadioButton) mySurvey.findViewById(R.id.rB9);
			RadioButton rb10 = (RadioButton) mySurvey.findViewById(R.id.rB10);

			if ((UserFontEnabled)){
				Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
				tVSurveyContent.setTypeface(font);
				rb01.setTypeface(font);
				rb02.setTypeface(font);
				rb03.setTypeface(font);
				rb04.setTypeface(font);
				rb05.setTypeface(font);
				rb06.setTypeface(font);
				rb07.setTypeface(font);
				rb08.setTypeface(font);
				rb09.setTypeface(font);
				rb10.setTypeface(font);

			} else {
				Typeface font = Typeface.create(Typeface.SERIF,
						Typeface.NORMAL);
				tVSurveyContent.setTypeface(font);
				tVSurveyContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				rb01.setTypeface(font);
				rb01.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				rb02.setTypeface(font);
				rb02.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				rb03.setTypeface(font);
				rb03.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				rb04.setTypeface(font);
				rb04.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				rb05.setTypeface(font);
				rb05.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				rb06.setTypeface(font);
				rb06.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				rb07.setTypeface(font);
				rb07.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				rb08.setTypeface(font);
				rb08.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				rb09.setTypeface(font);
				rb09.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				rb10.setTypeface(font);
				rb10.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			}

			tVSurveyContent.setText(question);

			if (!answer1.equals("")) {
				rb01.setText(answer1);
			} else {
				rb01.setVisibility(View.GONE);
			}
			if (!answer2.equals("")) {
				rb02.setText(answer2);
			} else {
				rb02.setVisibility(View.GONE);
			}
			if (!answer3.equals("")) {
				rb03.setText(answer3);
			} else {
				rb03.setVisibility(View.GONE);
			}
			if (!answer4.equals("")) {
				rb04.setText(answer4);
			} else {
				rb04.setVisibility(View.GONE);
			}
			if (!answer5.equals("")) {
				rb05.setText(answer5);
			} else {
				rb05.setVisibility(View.GONE);
			}
			if (!answer6.equals("")) {
				rb06.setText(answer6);
			} else {
				rb06.setVisibility(View.GONE);
			}
			if (!answer7.equals("")) {
				rb07.setText(answer7);
			} else {
				rb07.setVisibility(View.GONE);
			}
			if (!answer8.equals("")) {
				rb08.setText(answer8);
			} else {
				rb08.setVisibility(View.GONE);
			}
			if (!answer9.equals("")) {
				rb09.setText(answer9);
			} else {
				rb09.setVisibility(View.GONE);
			}
			if (!answer10.equals("")) {
				rb10.setText(answer10);
			} else {
				rb10.setVisibility(View.GONE);
			}
			mySurvey.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mySurvey.dismiss();
				}
			});

			LinearLayout lLSendSurvey = (LinearLayout) mySurvey
					.findViewById(R.id.lLSendSurvey);
			lLSendSurvey.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

				RadioGroup rG = (RadioGroup) mySurvey.findViewById(R.id.rGSurvey);
							// Selected button id, or -1 when none is checked.
							int SelectedAnswer = rG.getCheckedRadioButtonId();

					LinearLayout lLSendSurvey = (LinearLayout) mySurvey
							.findViewById(R.id.lLSendSurvey);
					// Hides the send button so the vote is sent only once.
					lLSendSurvey.setVisibility(View.GONE);

					taskTask = new DownloadTask(ActivityMain.this,
							getString(R.string.pleaseWaitMsg), onResponseListener2);

						taskTask.paramWorldId = WorldId;
						taskTask.paramFunction = "SURVEYVOTE";
						taskTask.paramVersion = "0.761";
						taskTask.paramID = UserID;

						// the survey is answered, so hide it
						hasSurvey = false;
						// The survey counts as answered before the vote is sent, so the banner
						// goes away at once.
						refreshScreen(false);



						// Maps the checked button to its answer number 1 to 10; with none checked
						// paramText is not set here.
						if (SelectedAnswer == R.id.rB1) {
							taskTask.paramText = "1";
						}
						if (SelectedAnswer == R.id.rB2) {
							taskTask.paramText = "2";
						}
						if (SelectedAnswer == R.id.rB3) {
							taskTask.paramText = "3";
						}
						if (SelectedAnswer == R.id.rB4) {
							taskTask.paramText = "4";
						}
						if (SelectedAnswer == R.id.rB5) {
							taskTask.paramText = "5";
						}
						if (SelectedAnswer == R.id.rB6) {
							taskTask.paramText = "6";
						}
						if (SelectedAnswer == R.id.rB7) {
							taskTask.paramText = "7";
						}
						if (SelectedAnswer == R.id.rB8) {
							taskTask.paramText = "8";
						}
						if (SelectedAnswer == R.id.rB9) {
							taskTask.paramText = "9";
						}
						if (SelectedAnswer == R.id.rB10) {
							taskTask.paramText = "10";
						}

						taskTask.showWaitDialog = true;
						try {
							taskTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl);
						} catch (Exception e) {
							if (DebugMode) {
								Log.v("KaiserTag", "ERROR Exception: "
										+ e.getMessage());
							}
						}

					// Closes the survey and thanks the player without waiting for the reply.
					mySurvey.dismiss();

					new AlertDialog.Builder(ActivityMain.this)
							.setMessage(getString(R.string.thanxSurvey))
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int id) {
											// do nothing
										}
									}).show();
				}

			});

			mySurvey.show();

		}

	}

	/**
	 * Only a gold value in the vote reply is used; it updates the field and redraws without
	 * storing it.
	 */
	private void receiveSurveyAnswer(String Result) {
		try {
			JSONObject json = new JSONObject(Result);
				if (json.has("gold")) {
					UserGold = json.getString("gold");

					refreshScreen(false);


				}

		} catch (Exception e) {
			if (DebugMode) {
				Log.v("KaiserTag", "ERROR Exception JSON (1)..."
                        + e.getMessage());
			}
		}
	}

	// triggers wheel for daily bonus
	private void StartDailyBonus(String aDays) {
		// block possibility to open more than one daily bonus:
		if (DailyBonusDone) {
			return;
		}

		DailyBonusDone = true;

		Intent intent = new Intent(ActivityMain.this,
				ActivityAttackWheel.class);

		intent.putExtra("Mode", "DailyBonus");
		// important - how many days the player has
		// in a row played:
		intent.putExtra("NrOfDays", aDays);
		// start the wheel
		startActivity(intent);

		// activate fading in activity transitions
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * Acts only on boughtRoundPass with Result ok: polling may resume, the shop closes and a
	 * confirmation shows; other results are ignored.
	 */
	private void receiveBoughtRoundPass(String Result) {
		try {
			JSONObject json = new JSONObject(Result);
			if (json.has("RequestResult")) {
				if (json.getString("RequestResult").equals("boughtRoundPass")) {

					if (json.has("Result")) {
						if (json.getString("Result").equals("ok")) {
							UserMustPay = false;
							if (ShopPopUpVisible) {
								shopDialog.dismiss();
								ShopPopUpVisible = false;
							}

							new AlertDialog.Builder(this)
									.setMessage(
											getString(R.string.BuyPassBought))
									.setCancelable(true)
									.setPositiveButton(
											getString(R.string.DialogOkBtn),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
													// do nothing
												}
											}).show();
						}
					}
				}
			} else {
				Log.v("ERROR",
						"No jsonArray.has(RequestResult)");

			}
		} catch (Exception e) {
			if (DebugMode) {
				Log.v("KaiserTag", "ERROR Exception JSON (1)..."
                        + e.getMessage());
			}
		}
	}

	/**
	 * Fills the task dialog created by showTaskPopUp with fonts, content text and the accept and
	 * decline buttons, then shows it.
	 */
	private void receiveTask(String Result) {
		try {
			JSONObject json = new JSONObject(Result);
			if (json.has("RequestResult")) {
				if (json.getString("RequestResult").equals("getTask")) {

					TextView txtTaskContent = (TextView) taskDialog
							.findViewById(R.id.tVTaskContent);
					TextView txtTaskAcceptBtn = (TextView) taskDialog
							.findViewById(R.id.tVTaskAcceptBtn);
					TextView txtTaskDeclineBtn = (TextView) taskDialog
							.findViewById(R.id.tVTaskDeclineBtn);

					if ((UserFontEnabled)){
						Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
						txtTaskAcceptBtn.setTypeface(font);
						txtTaskDeclineBtn.setTypeface(font);
						txtTaskContent.setTypeface(font);
					} else {
						Typeface font = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
						Typeface font2 = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
						txtTaskContent.setTypeface(font);
						txtTaskAcceptBtn.setTypeface(font2);
						txtTaskAcceptBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
						txtTaskDeclineBtn.setTypeface(font2);
						txtTaskDeclineBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
						txtTaskContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
						txtTaskContent.setLineSpacing(0,1.2f);
					}


					// A NoTask error shows the no-task text; another error value leaves the
					// content empty; without an error taskContent is required.
					String newTaskContent = "";
					if (json.has("TaskError")) {
						if (json.getString("TaskError").equals("NoTask")) {
							newTaskContent = getString(R.string.ErrorNoTask);
						}
					} else {
						newTaskContent = json.getString("taskContent");
					}

					txtTaskContent.setText(newTaskContent);

					LinearLayout button1 = (LinearLayout) taskDialog
							.findViewById(R.id.lLAcceptTask);

					// Accept hides the banner and sends TASKACCEPT; listener 2 then shows the
					// outcome and dismisses the dialog.
					button1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							LinearLayout lLTaskScreen = (LinearLayout) findViewById(R.id.LinLayTask);
							lLTaskScreen.setVisibility(View.GONE);

							taskTask = new DownloadTask(
									ActivityMain.this,
									getString(R.string.pleaseWaitMsg), onResponseListener2);

								taskTask.paramWorldId = WorldId;
								taskTask.paramFunction = "TASKACCEPT";
								taskTask.paramVersion = "0.761";
								taskTask.paramID = UserID;

								taskTask.showWaitDialog = true;
								try {
									taskTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"
                                            + ActivityMain.WWWurl);
								} catch (Exception e) {
									if (DebugMode) {
										Log.v("KaiserTag",
                                                "ERROR Exception: "
														+ e.getMessage());
									}
								}

						}
					});

					LinearLayout button2 = (LinearLayout) taskDialog
							.findViewById(R.id.lLDeclineTask);

					// Decline does the same with TASKDECLINE.
					button2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							LinearLayout lLTaskScreen = (LinearLayout) findViewById(R.id.LinLayTask);
							lLTaskScreen.setVisibility(View.GONE);

							taskTask = new DownloadTask(
									ActivityMain.this,
									getString(R.string.pleaseWaitMsg), onResponseListener2);

								taskTask.paramWorldId = WorldId;
								taskTask.paramFunction = "TASKDECLINE";
								taskTask.paramVersion = "0.761";
								taskTask.paramID = UserID;

								taskTask.showWaitDialog = true;
								try {
									taskTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"
                                            + ActivityMain.WWWurl);
								} catch (Exception e) {
									if (DebugMode) {
										Log.v("KaiserTag",
                                                "ERROR Exception: "
														+ e.getMessage());
									}
								}

						}
					});

					taskDialog.show();
				}

			} else {
				Log.v("KaiserTag", "ERROR No jsonArray.has(RequestResult)");

			}
		} catch (Exception e) {
			if (DebugMode) {
				Log.v("KaiserTag", "ERROR Exception JSON (1)..."
                        + e.getMessage());
			}
		}
	}


    /**
     * Receive the shop possibilities etc.
     *
     * @param jsonString
     */
    private void receiveShop(String jsonString) {
        // Builds the shop dialog from a getShop reply: protection for gold, hideout plans, the
        // protection flat with donation, and the round pass, each shown, hidden or marked bought
        // according to reply keys.
        try {

            JSONObject jsonArray = new JSONObject(jsonString);

            if (jsonArray.has("RequestResult")) {
                if (jsonArray.getString("RequestResult").equals("getShop")) {

                    shopDialog = new Dialog(ActivityMain.this);
                    shopDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    shopDialog.setContentView(R.layout.popup_buy_protection);
                    shopDialog.setCancelable(true);

                    // Missing counts and prices show as "0".
                    String ShowThisMany = jsonArray.has("ProtectionTimes") ? jsonArray.getString("ProtectionTimes") : "0";
                    priceProtection = "0";
                    if (jsonArray.has("ProtectionPrice")) {
                        priceProtection = jsonArray.getString("ProtectionPrice");
                    }

                    // Anzahl der Schutzanpassungen
                    final TextView shopTop = (TextView) shopDialog.findViewById(R.id.tVShopTop);
                    final TextView popBuyInfo = (TextView) shopDialog.findViewById(R.id.tVpopBuyInfo);
                    final TextView popBuyCountInfo = (TextView) shopDialog.findViewById(R.id.tVpopBuyCountInfo);
                    final TextView popBuyPriceInfo = (TextView) shopDialog.findViewById(R.id.tVpopBuyPriceInfo);
                    final TextView buyProtectionBtn = (TextView) shopDialog.findViewById(R.id.tVBuyProtectionBtn);
                    final TextView palaceSize = (TextView) shopDialog.findViewById(R.id.tVPalaceSize);
                    final TextView attack2h = (TextView) shopDialog.findViewById(R.id.tVAttack2h);
                    final TextView defend2h = (TextView) shopDialog.findViewById(R.id.tVDefend2h);

                    // Hideout Plans
                    final TextView buyHideoutPlansHead = (TextView) shopDialog.findViewById(R.id.tVBuyHideoutPlansHead);
                    final TextView buyHideoutPlansInfo = (TextView) shopDialog.findViewById(R.id.tVBuyHideoutPlansInfo);
                    final TextView buyHideoutPlansBtn = (TextView) shopDialog.findViewById(R.id.tVBuyHideoutPlansBtn);

                    // 3 Flat for Soldiers
                    final TextView protectFlatHead = (TextView) shopDialog.findViewById(R.id.tVProtectFlatHead);
                    final TextView protectFlatInfo = (TextView) shopDialog.findViewById(R.id.tVProtectFlatInfo);
                    final TextView protectFlatBuyBtn = (TextView) shopDialog.findViewById(R.id.tVProtectFlatBuyBtn);
                    final TextView protectFlatDonateBtn = (TextView) shopDialog.findViewById(R.id.tVProtectFlatDonateBtn);

                    // Pay per round
                    final TextView roundPassHead = (TextView) shopDialog.findViewById(R.id.tVRoundPassHead);
                    final TextView roundPassInfo = (TextView) shopDialog.findViewById(R.id.tVRoundPassInfo);
                    final TextView roundPassBuyBtn = (TextView) shopDialog.findViewById(R.id.tVRoundPassBuyBtn);

                    final LinearLayout buyHideoutPlansBtnLayout = (LinearLayout) shopDialog.findViewById(R.id.lLBuyHideoutPlansBtn);
                    final LinearLayout protectFlatBuyBtnLayout = (LinearLayout) shopDialog.findViewById(R.id.lLProtectFlatBuyBtn);
                    final LinearLayout roundPassBuyBtnLayout = (LinearLayout) shopDialog.findViewById(R.id.lLRoundPassBuyBtn);

                    final LinearLayout buyRoundPassLayout = (LinearLayout) shopDialog.findViewById(R.id.lLBuyRoundPass);
                    final LinearLayout protectFlatDonateBtnLayout = (LinearLayout) shopDialog.findViewById(R.id.lLProtectFlatDonateBtn);

                    // Each present condition flag marks its condition with the worst symbol.
                    if (jsonArray.has("ShopDecLastAttack")) {
                        ImageView iVcondAttack = (ImageView) shopDialog.findViewById(R.id.iVcondAttack);
                        iVcondAttack.setImageResource(R.drawable.symbol_worst);
                    }
                    if (jsonArray.has("ShopDecIncAttack")) {
                        ImageView iVcondDefend = (ImageView) shopDialog.findViewById(R.id.iVcondDefend);
                        iVcondDefend.setImageResource(R.drawable.symbol_worst);
                    }
                    if (jsonArray.has("ShopDecPalace")) {
                        ImageView iVcondPalace = (ImageView) shopDialog.findViewById(R.id.iVcondPalace);
                        iVcondPalace.setImageResource(R.drawable.symbol_worst);
                    }
                    if (jsonArray.has("ShopDecMaxUsed")) {
                        ImageView iVcondMax = (ImageView) shopDialog.findViewById(R.id.iVcondMax);
                        iVcondMax.setImageResource(R.drawable.symbol_worst);
                    }
                    if (jsonArray.has("ShopDecGold")) {
                        ImageView iVcondPrice = (ImageView) shopDialog.findViewById(R.id.iVcondPrice);
                        iVcondPrice.setImageResource(R.drawable.symbol_worst);
                    }

                    String roundPrice;
                    // With roundPrice the round pass section shows; mustPay puts the price in its
                    // head, otherwise the pass counts as active.
                    if (jsonArray.has("roundPrice")) {
                        buyRoundPassLayout.setVisibility(View.VISIBLE);

                        if (jsonArray.has("mustPay")) {
                            roundPrice = jsonArray.getString("roundPrice");
                            roundPassHead.setText(getString(R.string.BuyRoundPassHead, roundPrice));
                        } else {
                            roundPassInfo.setVisibility(View.GONE);
                            roundPassBuyBtnLayout.setVisibility(View.GONE);
                            final ImageView iVRoundPassBought = (ImageView) shopDialog.findViewById(R.id.iVRoundPassBought);
                            iVRoundPassBought.setVisibility(View.VISIBLE);
                            roundPassHead.setText(getString(R.string.BuyRoundPassHeadActive));
                        }

                    } else {
                        buyRoundPassLayout.setVisibility(View.GONE);
                    }

                    String ShopHideoutPlans;
                    if (jsonArray.has("ShopHideoutPlans")) {

                        ShopHideoutPlans = jsonArray.getString("ShopHideoutPlans");
                        // "0" removes the hideout section and its separator; a missing key shows
                        // the head with "2.49".
                        if (ShopHideoutPlans.equals("0")) {
                            shopDialog.findViewById(R.id.lLBuyHideoutPlans).setVisibility(View.GONE);
                            shopDialog.findViewById(R.id.lLLine).setVisibility(View.GONE);
                        } else {
                            buyHideoutPlansHead.setText(getString(R.string.BuyHideoutPlansHead, ShopHideoutPlans));
                        }

                    } else {
                        buyHideoutPlansHead.setText(getString(R.string.BuyHideoutPlansHead, "2.49"));
                    }

                    // A bought mark hides the buy button whatever the price key said.
                    if (jsonArray.has("ShopHideoutPlansBought")) {
                        final ImageView iVHideoutPlansBought = (ImageView) shopDialog.findViewById(R.id.iVHideoutPlansBought);
                        buyHideoutPlansHead.setText(getString(R.string.BuyHideoutPlansHeadBought));
                        iVHideoutPlansBought.setVisibility(View.VISIBLE);
                        buyHideoutPlansBtnLayout.setVisibility(View.GONE);
                    }

                    String ShopProFlatPrice;
                    String ShopProFlatSoldiers;
                    String ShopProFlatGold;

                    if (jsonArray.has("ShopProFlatPrice")) {

                        // With a flat price the soldiers and gold keys are required too; a missing
                        // one throws and ends the method before the dialog shows.
                        ShopProFlatPrice = jsonArray.getString("ShopProFlatPrice");
                        ShopProFlatSoldiers = jsonArray.getString("ShopProFlatSoldiers");

                        ShopProFlatGold = jsonArray.getString("ShopProFlatGold");

                        protectFlatHead.setText(getString(R.string.BuyProtectionFlatHead, ShopProFlatPrice));

                        protectFlatInfo.setText(getString(R.string.BuyProtectionFlatInfo, ShopProFlatSoldiers, ShopProFlatGold));
                        protectFlatInfo.setVisibility(View.VISIBLE);
                        protectFlatBuyBtnLayout.setVisibility(View.VISIBLE);

                        protectFlatDonateBtnLayout.setVisibility(View.VISIBLE);

                    } else {
                        protectFlatHead.setText(getString(R.string.BuyNotAvailable));
                        protectFlatInfo.setVisibility(View.GONE);
                        protectFlatBuyBtnLayout.setVisibility(View.GONE);
                        protectFlatDonateBtnLayout.setVisibility(View.GONE);
                    }

                    // An active flat hides buying but keeps donating.
                    if (jsonArray.has("ShopProFlatBought")) {

                        protectFlatHead.setText(getString(R.string.BuyProtectionFlatActive));
                        final ImageView iVProFlatBought = (ImageView) shopDialog.findViewById(R.id.iVProFlatBought);
                        iVProFlatBought.setVisibility(View.VISIBLE);
                        protectFlatInfo.setVisibility(View.GONE);
                        protectFlatBuyBtnLayout.setVisibility(View.GONE);

                        protectFlatDonateBtnLayout.setVisibility(View.VISIBLE);

                    }

                    if (!Locale.getDefault().getLanguage().equals("de")) {
                        final ImageView iVProtectFlatLogo = (ImageView) shopDialog.findViewById(R.id.iVProtectFlatLogo);
                        iVProtectFlatLogo.setImageResource(R.drawable.flatrate_protection_en);
                    }

                    final LinearLayout buyProtectionBtnLayout = (LinearLayout) shopDialog.findViewById(R.id.lLBuyProtectionBtn);

                    buyProtectionBtn.setTypeface(typeNormal);
                    buyHideoutPlansBtn.setTypeface(typeNormal);
                    protectFlatBuyBtn.setTypeface(typeNormal);
                    protectFlatDonateBtn.setTypeface(typeNormal);
                    roundPassBuyBtn.setTypeface(typeNormal);

                    if (UserFontEnabled) {
                        shopTop.setTypeface(typeNormal);
                        popBuyInfo.setTypeface(typeNormal);
                        popBuyCountInfo.setTypeface(typeNormal);
                        popBuyPriceInfo.setTypeface(typeNormal);
                        palaceSize.setTypeface(typeNormal);
                        attack2h.setTypeface(typeNormal);
                        defend2h.setTypeface(typeNormal);

                        buyHideoutPlansHead.setTypeface(typeNormal);
                        buyHideoutPlansInfo.setTypeface(typeNormal);
                        protectFlatHead.setTypeface(typeNormal);
                        protectFlatInfo.setTypeface(typeNormal);
                        roundPassHead.setTypeface(typeNormal);
                        roundPassInfo.setTypeface(typeNormal);

                    } else {
                        shopTop.setTypeface(typeNormalAlt);
                        shopTop.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                        shopTop.setLineSpacing(0, 1.2f);
                        popBuyInfo.setTypeface(typeNormalAlt);
                        popBuyInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        popBuyCountInfo.setTypeface(typeNormalAlt);
                        popBuyCountInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        popBuyPriceInfo.setTypeface(typeNormalAlt);
                        popBuyPriceInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        palaceSize.setTypeface(typeNormalAlt);
                        palaceSize.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        attack2h.setTypeface(typeNormalAlt);
                        attack2h.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        defend2h.setTypeface(typeNormalAlt);
                        defend2h.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                        buyHideoutPlansHead.setTypeface(typeNormalAlt);
                        buyHideoutPlansHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                        buyHideoutPlansInfo.setTypeface(typeNormalAlt);
                        buyHideoutPlansInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                        protectFlatHead.setTypeface(typeNormalAlt);
                        protectFlatHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                        protectFlatInfo.setTypeface(typeNormalAlt);
                        protectFlatInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                        roundPassHead.setTypeface(typeNormalAlt);
                        roundPassHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                        roundPassInfo.setTypeface(typeNormalAlt);
                        roundPassInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    }

                    popBuyCountInfo.setText(getString(R.string.BuyProtectionCount, ShowThisMany));

                    //BuyProtectionPrice
                    popBuyPriceInfo.setText(getString(R.string.BuyProtectionPrice, priceProtection));
                    // Hides its own button and sends BUYPROTECTION with the shown price;
                    // receiveBuyProtection handles the reply.
                    buyProtectionBtnLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            LinearLayout buyProtectionBtnLayout = (LinearLayout) shopDialog.findViewById(R.id.lLBuyProtectionBtn);
                            buyProtectionBtnLayout.setVisibility(View.GONE);

                            taskTask = new DownloadTask(ActivityMain.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
                            taskTask.paramWorldId = WorldId;
                            taskTask.paramFunction = "BUYPROTECTION";
                            taskTask.paramVersion = "0.761";
                            taskTask.paramID = UserID;
                            taskTask.paramText = priceProtection;
                            taskTask.showWaitDialog = true;

                            try {
                                taskTask.execute(new String[]{ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + WWWurl});
                            } catch (Exception e) {
                                if (DebugMode) Log.v("KaiserTag", "ERROR Exception: " + e.getMessage());
                            }

                        }
                    });

                    buyHideoutPlansBtnLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            LinearLayout buyHideoutPlansBtnLayout = (LinearLayout) shopDialog.findViewById(R.id.lLBuyHideoutPlansBtn);
                            buyHideoutPlansBtnLayout.setVisibility(View.GONE);

                            startBuy("hideout_plans", false, "");
                        }
                    });

                    // A plain flat purchase clears any donation state first, so the reply shows
                    // the normal bought message.
                    protectFlatBuyBtnLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            shopDialog.findViewById(R.id.lLProtectFlatBuyBtn).setVisibility(View.GONE);
                            shopDialog.findViewById(R.id.lLProtectFlatDonateBtn).setVisibility(View.GONE);
                            DonateActive = false;
                            DonateTarget = "";
                            startBuy("protection_flat3", false, "");
                        }
                    });

                    protectFlatDonateBtnLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            shopDialog.findViewById(R.id.lLProtectFlatBuyBtn).setVisibility(View.GONE);
                            shopDialog.findViewById(R.id.lLProtectFlatDonateBtn).setVisibility(View.GONE);
                            // Both flat buttons hide; startDonate asks for the target first.
                            startDonate("protection_flat3");
                        }
                    });

                    roundPassBuyBtnLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            LinearLayout roundPassBuyBtnLayout = (LinearLayout) shopDialog.findViewById(R.id.lLRoundPassBuyBtn);
                            roundPassBuyBtnLayout.setVisibility(View.GONE);

                            startBuy("pay_per_round", false, "");
                        }
                    });

                    // Cancelling keeps the visible flag in step with the dialog.
                    shopDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            shopDialog.dismiss();
                            ShopPopUpVisible = false;
                        }
                    });

                    // Show it
                    ShopPopUpVisible = true;
                    shopDialog.show();

                }

            } else {
                if (DebugMode) Log.v("KaiserTag", "ERROR No jsonArray.has(receiveShop)");
            }

        } catch (Exception e) {
            if (DebugMode) Log.v("KaiserTag", "ERROR Exception JSON (receiveShop)..." +
                    " > " + e.getMessage());
        }
    }

    /**
     * Called when buy button is pressed in Buy Protection popup
     * Start payment flow
     *
     * @param sku
     */
    private void startBuy(String sku, Boolean doDonate, String donateTo) {

        // Consumes every purchase still owned, then asks the billing service for a buy intent for
        // sku with payload device id + ":::" + sku and opens it with request code 1001;
        // onActivityResult matches that payload.
        final String sSkuBuy = sku;

        String android_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Consume all purchases still owned
        Bundle ownedItems = null;
        try {
            ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
        } catch (RemoteException e) {
            if (DebugMode) e.printStackTrace();
        }
        // No purchase list, for example after a RemoteException, ends the method silently.
        if (ownedItems == null) return;

        int response = ownedItems.getInt("RESPONSE_CODE");
        // 0 is the billing OK code; only then is the owned list read.
        if (response == 0) {
            ArrayList<String> ownedSkus =
                    ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            // Consumes each owned item so the same product can be bought again.
            for (int i = 0; i < ownedSkus.size(); ++i) {
                String purchaseData = ownedSkus.get(i);

                if (DebugMode) Log.v("KaiserTag", "Consuming Purchase: " + purchaseData);

                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String token = jo.getString("purchaseToken");

                    try {
                        mService.consumePurchase(3, getPackageName(), token);
                    } catch (RemoteException e) {
                    }
                } catch (JSONException e) {
                    if (DebugMode) e.printStackTrace();
                }
            }
        }

        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, getApplicationContext().getPackageName(),
                    sSkuBuy, "inapp", android_id + ":::" + sSkuBuy);
            if (DebugMode) Log.v("KaiserTag", "Bundle created");
            int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
            if (DebugMode) Log.v("KaiserTag", "Response Code: " + String.valueOf(responseCode));
            if (responseCode == 0) {

                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                // The result comes back in onActivityResult with request code 1001.
                startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(),
                        Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
            } else {
                // Any other response code is shown in a toast.
                Toast.makeText(getApplicationContext(), "Buying failed: " + responseCode,
                        Toast.LENGTH_LONG).show();
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.v("KaiserTag", "ERROR Exception Error: " + e.toString());
        }

    }

    /**
     * Start Donation Payment Flow
     *
     * @param productId
     */
    private void startDonate(String productId) {

        // Resets donation state, consumes owned purchases like startBuy, then asks for the
        // receiving player's name.
        DonateActive = false;
        DonateTarget = "";
        Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Reset old created Products
        Bundle ownedItems = null;
        try {
            ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
        } catch (RemoteException e) {
            if (DebugMode) e.printStackTrace();
        }
        if (ownedItems == null) return;

        int response = ownedItems.getInt("RESPONSE_CODE");
        if (response == 0) {
            ArrayList<String> ownedSkus =
                    ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            for (int i = 0; i < ownedSkus.size(); ++i) {
                String purchaseData = ownedSkus.get(i);
                if (DebugMode) Log.v("KaiserTag", "Consuming Purchase: " + purchaseData);

                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String token = jo.getString("purchaseToken");
                    try {
                        mService.consumePurchase(3, getPackageName(), token);
                    } catch (RemoteException e) {
                    }
                } catch (JSONException e) {
                    if (DebugMode) e.printStackTrace();
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.donateTopic));

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DonateTarget = input.getText().toString();
                DonateTarget = DonateTarget.trim();

                // The player's own name, compared without case, is refused with a notice.
                if (DonateTarget.toUpperCase().equals(UserName.toUpperCase())) {
                    new AlertDialog.Builder(ActivityMain.this).setMessage(getString(R.string.donateToIsPlayer))
                            .setCancelable(true).setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            }).show();
                } else {

                    // Other names go to the server as DONATECHECKTARGET; receiveCheckDonateFlat
                    // handles the reply.
                    buyTask = new DownloadTask(ActivityMain.this, getString(R.string.pleaseWaitMsg), onResponseListener3);
                    buyTask.paramWorldId = WorldId;
                    buyTask.paramFunction = "DONATECHECKTARGET";
                    buyTask.paramVersion = "0.761";
                    buyTask.paramID = UserID;
                    buyTask.paramText = DonateTarget;
                    buyTask.showWaitDialog = true;

                    try {
                        buyTask.execute(new String[]{ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + WWWurl});
                    } catch (Exception e) {
                        if (DebugMode) Log.v("KaiserTag", "ERROR Exception: " + e.getMessage());
                    }
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Check Donation target an activate buy
     * @param jsonString
     */
    private void receiveCheckDonateFlat(String jsonString) {
        // An Error closes the shop and shows a mapped message, unknown codes as sent; no error
        // sets DonateActive and starts the flat purchase for DonateTarget.
        try {
            JSONObject jsonArray = new JSONObject(jsonString);

            if (jsonArray.has("RequestResult")) {
                if (jsonArray.getString("RequestResult").equals("donateCheckTarget")) {

                    if (jsonArray.has("Error")) {

                        if (ShopPopUpVisible) shopDialog.dismiss();
                        ShopPopUpVisible = false;

                        String errorTest = jsonArray.getString("Error");
                        String msg = errorTest;

                        if (errorTest.equals("UserDontExists")) {
                            msg = getString(R.string.donateUserError);
                        }

                        if (errorTest.equals("UserGotFlat")) {
                            msg = getString(R.string.donateFlatError);
                        }

                        new AlertDialog.Builder(ActivityMain.this).setMessage(msg).setCancelable(true)
                                .setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                }).show();

                        DonateActive = false;
                    } else {

                        // Start Donate
                        DonateActive = true;
                        startBuy("protection_flat3", true, DonateTarget);
                    }

                }
            } else {
                if (DebugMode) Log.v("KaiserTag", "ERROR No jsonArray.has(receiveBuyProtection)");
            }

        } catch (Exception e) {
            if (DebugMode) Log.v("KaiserTag", "ERROR Exception JSON (receiveBuyProtection)..." + e.getMessage());
        }
    }

	/**
	 * Handles the server's reply to a protection purchase: shows an error or success
	 * dialog and stores the updated gold and protection time.
	 */
	private void receiveBuyProtection(String inputString) {
		try {
			JSONObject jsonArray = new JSONObject(inputString);
			if (jsonArray.has("RequestResult")) {
			
				String requestResult = jsonArray.getString("RequestResult");
				
				if (requestResult.equals("buyProtection")) {

					if (jsonArray.has("Error")) {
						
						if (ShopPopUpVisible) shopDialog.dismiss();
						ShopPopUpVisible = false;
						// Known error codes map to localized texts; any other code is shown as
						// sent.
						String errorString = jsonArray.getString("Error");
						String showErrorString = errorString;
						if (errorString.equals("NotEnoughGold")) {showErrorString = getString(R.string.NotEnoughMoney);}
						if (errorString.equals("PalaceToBig")) {showErrorString = getString(R.string.BuyNowErrorPalace);}				
						if (errorString.equals("MaxTimesReached")) {showErrorString = getString(R.string.BuyNowErrorMaxCount);}
						if (errorString.equals("PriceChanged")) {showErrorString = getString(R.string.BuyNowErrorPriceChanged);}
						if (errorString.equals("LastAttackToEarly")) {showErrorString = getString(R.string.BuyNowErrorLastAttack);}
						if (errorString.equals("LastIncAttackToEarly")) {showErrorString = getString(R.string.BuyNowErrorLastAttackInc);}
						
				    	new AlertDialog.Builder(this)
				    	.setMessage(showErrorString)
				    	.setCancelable(true)
				    	.setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
				    		public void onClick(DialogInterface dialog,int id) {
				    		}
				    	})
				    	.show();
						
					} else {
	
						if (ShopPopUpVisible) shopDialog.dismiss();
						ShopPopUpVisible = false;
						// Only keys present replace the fields; both values are then stored and
						// the screen redraws with animations.
						if (jsonArray.has("gold")) UserGold = jsonArray.getString("gold");
						if (jsonArray.has("protectedMin")) UserProtectedTime = jsonArray.getString("protectedMin");
		                SharedPreferences.Editor editor = appPrefs.edit();
		                editor.putString("AppPrefsGold", UserGold);
		                editor.putString("AppPrefsProtectedTime", UserProtectedTime);
		                editor.commit();
		                refreshScreen(true);
						
				    	new AlertDialog.Builder(this)
				    	.setMessage(getString(R.string.BuyNowSuccess))
				    	.setCancelable(true)
				    	.setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
				    		public void onClick(DialogInterface dialog,int id) {
				    		}
				    	})
				    	.show();
				    	
					}
					
				}

			} else {
				if (DebugMode) Log.v("KaiserTag","ERROR No jsonArray.has(receiveBuyProtection)");
			}
			
		} catch (Exception e) {
			if (DebugMode) Log.v("KaiserTag","ERROR Exception JSON (receiveBuyProtection)..."+e.getMessage());
		}
		
	}


	/**
	 * Applies an upd reply. Required keys are read with getString, which throws when one is
	 * missing; the catch then ends the method after fields assigned so far changed but before
	 * anything is stored or redrawn. Optional keys fall back to "0" or other defaults. All values
	 * are committed together, then refreshScreen(true) runs. A systemOff reply only sets the
	 * system message and redraws.
	 */
	private void receiveUpdate(String resp){
		try {
			JSONObject jreceived = new JSONObject(resp);

			if (jreceived.has("RequestResult")){
				if (jreceived.getString("RequestResult").equals("upd")){

					UserTitular = jreceived.getString("titular");

					UserGold = jreceived.getString("gold");

					UserPointChange = jreceived.getString("PC");
					UserTaxToCollect = jreceived.getString("taxToCollect");

					UserAcreage = jreceived.getString("acreage");
					UserMills = jreceived.getString("mills");
					UserMillsBuildTime = jreceived.getString("millBuild");
					UserGrain = jreceived.getString("grain");
					UserGrainProduced = jreceived.getString("grProduced");
					UserGrainNeeded = jreceived.getString("grNeeded");
					UserGrainToCollect = jreceived.getString("grToCollect");
					UserGrainPrice = jreceived.getString("grPrice");
					UserGrainEfficiency = jreceived.getString("grEffi");

					UserPopulation = jreceived.getString("population");
					UserPopulationChange = jreceived.getString("popChange");
					UserYear = jreceived.getString("year");
					UserWeather = jreceived.getString("weather");

					UserProtectedTime = jreceived.getString("protectedMin");

					// Optional keys: present values replace the field, absent ones reset it to
					// "0", so a value vanishes when the server stops sending it.
					if (jreceived.has("BarrackBuildTime")){
						UserBarrackBuildTime = jreceived.getString("BarrackBuildTime");
					}
					else{
						UserBarrackBuildTime = "0";
					}

					if (jreceived.has("Soldiers")){
						UserSoldiers = jreceived.getString("Soldiers");
					}
					else{
						UserSoldiers = "0";
					}

					if (jreceived.has("Spies")){
						UserSpies = jreceived.getString("Spies");
					}
					else{
						UserSpies = "0";
					}

					if (jreceived.has("Cavalry")){
						UserCavalry = jreceived.getString("Cavalry");
					}
					else{
						UserCavalry = "0";
					}

					if (jreceived.has("Guards")){
						UserGuards = jreceived.getString("Guards");
					}
					else{
						UserGuards = "0";
					}

					if (jreceived.has("SoldiersSupport")){
						UserSoldiersSupport = jreceived.getString("SoldiersSupport");
					}
					else{
						UserSoldiersSupport = "0";
					}

					if (jreceived.has("SpiesSupport")){
						UserSpiesSupport = jreceived.getString("SpiesSupport");
					}
					else{
						UserSpiesSupport = "0";
					}

					if (jreceived.has("CavalrySupport")){
						UserCavalrySupport = jreceived.getString("CavalrySupport");
					}
					else{
						UserCavalrySupport = "0";
					}

					if (jreceived.has("SoldiersInTrain")){
						UserSoldiersInTrain = jreceived.getString("SoldiersInTrain");
					}
					else{
						UserSoldiersInTrain = "0";
					}

					if (jreceived.has("SpiesInTrain")){
						UserSpiesInTrain = jreceived.getString("SpiesInTrain");
					}
					else{
						UserSpiesInTrain = "0";
					}

					if (jreceived.has("CavalryInTrain")){
						UserCavalryInTrain = jreceived.getString("CavalryInTrain");
					}
					else{
						UserCavalryInTrain = "0";
					}
					if (jreceived.has("GuardsInTrain")){
						UserGuardsInTrain = jreceived.getString("GuardsInTrain");
					}
					else{
						UserGuardsInTrain = "0";
					}

					if (jreceived.has("nnA")){
						UserNextInAttack = jreceived.getString("nnA");
					}
					else{
						UserNextInAttack = "0";
					}

					if (jreceived.has("nnAc")){
						UserInAttackCount = jreceived.getString("nnAc");
					}
					else{
						UserInAttackCount = "0";
					}

					if (jreceived.has("nMa")){
						UserMyNextAttack = jreceived.getString("nMa");
					}
					else{
						UserMyNextAttack = "0";
					}

					if (jreceived.has("nMac")){
						UserMyAttackCount = jreceived.getString("nMac");
					}
					else{
						UserMyAttackCount = "0";
					}

					
					if (jreceived.has("nMaR")){
						UserMyNextAttackRet = jreceived.getString("nMaR");
					}
					else{
						UserMyNextAttackRet = "0";
					}

					if (jreceived.has("nMacR")){
						UserMyAttackCountRet = jreceived.getString("nMacR");
					}
					else{
						UserMyAttackCountRet = "0";
					}
					
					if (jreceived.has("nMs")){
						UserMyNextOutSup = jreceived.getString("nMs");
					}
					else{
						UserMyNextOutSup = "0";
					}

					if (jreceived.has("nMsC")){
						UserMyOutSupCount = jreceived.getString("nMsC");
					}
					else{
						UserMyOutSupCount = "0";
					}

					
					// Capacity falls back to 10000, like the field's initial value.
					if (jreceived.has("grainCap")){
						UserGrainCapacity = jreceived.getString("grainCap");
					}
					else{
						UserGrainCapacity = "10000";
					}

					// Counts and times of buildings and research are required.
					UserBuildingsCount = jreceived.getString("bCount");
					UserUniCount = jreceived.getString("uCount");
					UserBuildTime = jreceived.getString("bTime");
					UserBuilding = jreceived.getString("Bldng");
					UserResearchCount = jreceived.getString("rCount");
					UserResearchTime = jreceived.getString("rTime");
					UserResearchWhat = jreceived.getString("Resrchg");
					
					if (jreceived.has("newTask")){
						UserNewTask = jreceived.getString("newTask");
					}
					else{
						UserNewTask = "0";
					}

					// Only the presence of nSur matters.
					if (jreceived.has("nSur")){
						hasSurvey = true;
					}
					else{
						hasSurvey = false;
					}

					
					if (jreceived.has("runTaskShortInfo")){
						UserTaskShortInfo = jreceived.getString("runTaskShortInfo");
					}
					else{
						UserTaskShortInfo = "0";
					}

					// Messages are merged when either count is not "0"; the counts are replaced
					// and each entry of qM is added.
					if  (!jreceived.getString("nM").equals("0") || !jreceived.getString("oM").equals("0") ){

						UserNewMsgs = jreceived.getString("nM");
						UserOldMsgs = jreceived.getString("oM");

						String qM = jreceived.getString("qM");

						if (qM.length()>0){
							// Example: entries with ids 7 then 9 and a high id of 5: the high id
							// becomes 9, the badge rises by two, and the queue starts with entry
							// 9, then 7, then the old queue.
							String[] psplit = qM.split("##MSG##");

							// Prepend each received message to the local queue and track the highest id
							for (int mI=0; mI < psplit.length; mI++){

								String[] Part = psplit[mI].split("##PART##");

								// An id that does not parse counts as 0 and cannot raise a high id
								// that is already 0 or more.
								int mId=0;
								try {
									mId = Integer.parseInt(Part[0]);
								} catch (NumberFormatException e) {
									if (DebugMode){
										Log.v("KaiserTag","ERROR Exception parseInt (Update Main) " + e.getMessage());
									}
								}

								if (mId>UserMsgHighId) {
									UserMsgHighId=mId;							
								}

								UserMsgCount=UserMsgCount+1; 
								// Prepending keeps the newest entry first, which refreshScreen
								// reads as row 1.
								UserMsgQueue=psplit[mI] + "##MSG##" + UserMsgQueue;
							}
						}

					}

					if (DebugMode){
						Log.v("KaiserTag","Message Queue lenght:" + String.valueOf(UserMsgQueue.split("##MSG##").length));
					}

					// Checked after the merge, so a reset also discards messages just received.
					if (jreceived.has("resetMsgQueue")){
						UserNewMsgs = "0";
						UserOldMsgs = "0";
						UserMsgQueue = "";

						UserMsgHighId=-1;
						UserMsgCount=0;

						if (DebugMode){
							Log.v("KaiserTag","MESSAGE QUEUE RESET!");
						}
					}



					if (jreceived.has("MinesToCollect")){
						UserMinesToCollect = jreceived.getString("MinesToCollect");
					}
					else{
						UserMinesToCollect = "0";
					}
					
					
					if (jreceived.has("AllianceRequest")){
						UserAllianceInvitation = jreceived.getString("AllianceRequest");
					}
					else{
						UserAllianceInvitation = "0";
					}
					
					if (jreceived.has("AllianceAttacks")){
						UserAllianceAttacks = jreceived.getString("AllianceAttacks");
					}
					else{
						UserAllianceAttacks = "0";
					}
					
					// The day count text goes to the wheel; StartDailyBonus opens it only once per
					// instance.
					if (jreceived.has("goDailyBonus")){
						StartDailyBonus(jreceived.getString("goDailyBonus"));
					}

					if (jreceived.has("allianceNewChatMsgs")){
						ChatNewMsgs = jreceived.getInt("allianceNewChatMsgs");
					}
					else{
						ChatNewMsgs = 0;
					}
					
					
					// One editor collects everything and commits once below.
					SharedPreferences.Editor prefEditor = appPrefs.edit();

					// Updates the pause panel at once for modes -2, -1 and 0; mode -3 is shown by
					// refreshScreen.
					if (jreceived.has("gameMode")){

						LinearLayout LinLayPause = (LinearLayout) findViewById(R.id.LinLayPause);
						TextView tVPause = (TextView) findViewById(R.id.tVPause);

						Typeface titleTF;

						if(UserFontEnabled){
							titleTF = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
						}
						else{
							titleTF = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
							tVPause.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						}
						tVPause.setTypeface(titleTF);

						if (jreceived.getString("gameMode").equals("-2")){
							LinLayPause.setVisibility(LinearLayout.VISIBLE);
						}
						if (jreceived.getString("gameMode").equals("-1")){
							LinLayPause.setVisibility(LinearLayout.VISIBLE);
							tVPause.setText(getString(R.string.GamePaused2));
						}
						if (jreceived.getString("gameMode").equals("0")){
							LinLayPause.setVisibility(LinearLayout.GONE);

						}
						
						prefEditor.putString("AppPrefsGameMode",jreceived.getString("gameMode"));
					}
					
					// clearImgCache drops entries older than 24 h; clearImgCacheFull drops entries
					// older than 1 ms.
					if (jreceived.has("clearImgCache")){
						clearBase64PicCache(false);
					}
					if (jreceived.has("clearImgCacheFull")){
						clearBase64PicCache(true);
					}
					
					// Fetches the messaging token and, when that succeeds, sends it as
					// SENDFIRETOKEN through fireTask without a wait dialog.
					if (jreceived.has("getFire")){
						FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
							@Override
							public void onComplete(Task<String> task) {
								if (!task.isSuccessful()) {
									if (DebugMode){
										Log.v("KaiserTag","Fetching FCM registration token failed");
									}
									return;
								}

								// Get new FCM registration token
								String token = task.getResult();

								fireTask = new DownloadTask(ActivityMain.this,getString(R.string.pleaseWaitMsg), onResponseListener4);

								fireTask.paramWorldId = WorldId;
								fireTask.paramFunction = "SENDFIRETOKEN"; 
								fireTask.paramVersion = "0.761"; 
								fireTask.paramID = UserID; 
								fireTask.paramText = token; 
								fireTask.showWaitDialog = false;
								try {
									fireTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + WWWurl);
								} catch (Exception e) {
									if (DebugMode){
										Log.v("KaiserTag","ERROR Exception: " + e.getMessage());
									}
								}


							}
						});
					}
					// Stores the ts value only when present.
					if (jreceived.has("ts")){
						prefEditor.putInt("AppPrefsTsec",jreceived.getInt("ts"));
					}
					prefEditor.putString("AppPrefsTitular",UserTitular);
					prefEditor.putString("AppPrefsGold",UserGold);
					prefEditor.putString("AppPrefsPointsChangeYear",UserPointChange);
					prefEditor.putString("AppPrefsTaxToCollect",UserTaxToCollect);
					prefEditor.putString("AppPrefsMinesToCollect",UserMinesToCollect);
					prefEditor.putString("AppPrefsAcreage",UserAcreage);
					prefEditor.putString("AppPrefsMills",UserMills);
					prefEditor.putString("AppPrefsMillBuildTime",UserMillsBuildTime);
					prefEditor.putString("AppPrefsGrain",UserGrain);
					prefEditor.putString("AppPrefsGrainCapacity",UserGrainCapacity);		
					prefEditor.putString("AppPrefsGrainProduced",UserGrainProduced);		
					prefEditor.putString("AppPrefsGrainNeeded",UserGrainNeeded);		
					prefEditor.putString("AppPrefsGrainToCollect",UserGrainToCollect);		
					prefEditor.putString("AppPrefsGrainPrice",UserGrainPrice);
					prefEditor.putString("AppPrefsPopulation",UserPopulation);
					prefEditor.putString("AppPrefsPopulationChange",UserPopulationChange);
					prefEditor.putString("AppPrefsYear",UserYear);
					prefEditor.putString("AppPrefsWeather",UserWeather);
					prefEditor.putString("AppPrefsProtectedTime",UserProtectedTime);
					prefEditor.putString("AppPrefsBarrackUpgrTime",UserBarrackBuildTime);
					prefEditor.putString("AppPrefsSoldiers",UserSoldiers);
					prefEditor.putString("AppPrefsGuards",UserGuards);
					prefEditor.putString("AppPrefsSpies",UserSpies);
					prefEditor.putString("AppPrefsCavalry",UserCavalry);
					prefEditor.putString("AppPrefsSoldiersSupport",UserSoldiersSupport);
					prefEditor.putString("AppPrefsSpiesSupport",UserSpiesSupport);
					prefEditor.putString("AppPrefsCavalrySupport",UserCavalrySupport);
					prefEditor.putString("AppPrefsSoldiersInTrain",UserSoldiersInTrain);
					prefEditor.putString("AppPrefsGuardsInTrain",UserGuardsInTrain);
					prefEditor.putString("AppPrefsSpiesInTrain",UserSpiesInTrain);
					prefEditor.putString("AppPrefsCavalryInTrain",UserCavalryInTrain);
					prefEditor.putString("AppPrefsNewMsgs",UserNewMsgs);
					prefEditor.putString("AppPrefsOldMsgs",UserOldMsgs);
					// The merged message queue, high id and badge count are stored with the rest,
					// so onCreate and onResume restore them.
					prefEditor.putString("AppPrefsMsgQueue",UserMsgQueue);
					prefEditor.putInt("AppPrefsMsgHighId",UserMsgHighId);
					prefEditor.putInt("AppPrefsMsgCount",UserMsgCount);
					prefEditor.putString("AppPrefsNextAttackInMin",UserNextInAttack);
					prefEditor.putString("AppPrefsInAttackCount",UserInAttackCount);
					prefEditor.putString("AppPrefsMyAttackMin",UserMyNextAttack);
					prefEditor.putString("AppPrefsMyAttackCount",UserMyAttackCount);
					
					prefEditor.putString("AppPrefsMyAttackMinRet",UserMyNextAttackRet);
					prefEditor.putString("AppPrefsMyAttackCountRet",UserMyAttackCountRet);
					
					
					prefEditor.putString("AppPrefsMyNextOutSup",UserMyNextOutSup);
					prefEditor.putString("AppPrefsMyNextOutSupCount",UserMyOutSupCount);
					
					
					
					prefEditor.putString("AppPrefsBuildingsCount",UserBuildingsCount);
					prefEditor.putString("AppPrefsBuildTime",UserBuildTime);
					prefEditor.putString("AppPrefsUniCount",UserUniCount);
					prefEditor.putString("AppPrefsBuildingWhat",UserBuilding);
					prefEditor.putString("AppPrefsResearchCount",UserResearchCount);
					prefEditor.putString("AppPrefsResearchTime",UserResearchTime);
					prefEditor.putString("AppPrefsResearchWhat",UserResearchWhat);
					prefEditor.putString("AppPrefsNewTask",UserNewTask);
					prefEditor.putString("AppPrefsTaskShortInfo",UserTaskShortInfo);



					// Required: a missing key throws before the commit, losing this whole update.
					prefEditor.putString("AppPrefsBarrackUpgrPrice",jreceived.getString("upgrBarrackCost"));
					prefEditor.putString("AppPrefsSoldiersTrainTime",jreceived.getString("SoldiersTrainingTime"));

					// Stable level defaults to "0"; the barrack level is kept only in the store,
					// where onResume reads it.
					if (jreceived.has("StableLevel")){
						UserStableLevel = jreceived.getString("StableLevel");
					}
					else{
						UserStableLevel = "0";
					}
					prefEditor.putString("AppPrefsStableLevel",UserStableLevel);


					//Barracks for Soldiers and Guards
					if (jreceived.has("BarrackLevel")){
						prefEditor.putString("AppPrefsBarrackLevel",jreceived.getString("BarrackLevel"));
					}
					else{
						prefEditor.putString("AppPrefsBarrackLevel","0");
					}


					//Stable for Cavalry
					if (jreceived.has("FMC")){
						// FMC present enables cavalry in the store.
						prefEditor.putBoolean("AppPrefsCavalryEnabled",true);
					}
					else{
						prefEditor.putBoolean("AppPrefsCavalryEnabled",false);
					}


					if (jreceived.has("upgrStableCost")){
						prefEditor.putString("AppPrefsStableUpgrPrice",jreceived.getString("upgrStableCost"));
					}
					else{
						prefEditor.putString("AppPrefsStableUpgrPrice","0");
					}

					if (jreceived.has("StableBuildTime")){
						prefEditor.putString("AppPrefsStableUpgrTime",jreceived.getString("StableBuildTime"));
					}
					else{
						prefEditor.putString("AppPrefsStableUpgrTime","0");
					}

					//TrainingCavalry
					if (jreceived.has("MaxCavalryTraining")){
						prefEditor.putString("AppPrefsMaxCavalry",jreceived.getString("MaxCavalryTraining"));
					}
					else{
						prefEditor.putString("AppPrefsMaxCavalry","0");
					}

					//Missionen
					if (jreceived.has("SoldiersInMission")){
						prefEditor.putString("AppPrefsSoldiersInMission",jreceived.getString("SoldiersInMission"));
					}
					else{
						prefEditor.putString("AppPrefsSoldiersInMission","0");
					}

					if (jreceived.has("CavalryDown")){
						prefEditor.putString("AppPrefsCavalryDown",jreceived.getString("CavalryDown"));
					}
					else{
						prefEditor.putString("AppPrefsCavalryDown","0");
					}

					if (jreceived.has("SoldiersDown")){
						prefEditor.putString("AppPrefsSoldiersDown",jreceived.getString("SoldiersDown"));
					}
					else{
						prefEditor.putString("AppPrefsSoldiersDown","0");
					}

					if (jreceived.has("AllianceId")){
						prefEditor.putString("AppPrefsAllianceId",jreceived.getString("AllianceId"));
					}
					else{
						prefEditor.putString("AppPrefsAllianceId","0");
					}
					

					//UserLocals
					if (jreceived.has("ckUsername")){
						// Identity keys replace the name, rank, sex and epithet used by the header
						// and store them.
						UserName = jreceived.getString("ckUsername");
						prefEditor.putString("AppPrefsUser",UserName); 
					}
					if (jreceived.has("ckTitular")){
						UserTitular = jreceived.getString("ckTitular");
						prefEditor.putString("AppPrefsTitular",UserTitular); 
					}
					if (jreceived.has("ckSex")){
						UserSex = jreceived.getString("ckSex");
						prefEditor.putString("AppPrefsSex",UserSex); 
					}
					if (jreceived.has("ckTitle")){
						UserTitle = jreceived.getString("ckTitle");
						prefEditor.putString("AppPrefsTitle",UserTitle); 
					}
					
					// Second handling of gameMode: stores it, sets GameMode and hides the pause
					// panel for "0"; no key means mode "0".
					if (jreceived.has("gameMode")){
						prefEditor.putString("AppPrefsGameMode",jreceived.getString("gameMode"));
						GameMode = jreceived.getString("gameMode");
						
						if (GameMode.equals("0")){
							 LinearLayout LinLayPause = (LinearLayout) findViewById(R.id.LinLayPause);
							 if (GameMode.equals("0")){
							        LinLayPause.setVisibility(LinearLayout.GONE);
								}
						}
					}
					else{
						prefEditor.putString("AppPrefsGameMode","0");
						GameMode = "0";
					}


					if (jreceived.has("Palace10")){
						UserPalace10Players = jreceived.getString("Palace10");
					}
					else{
						UserPalace10Players = "0";
					}

					// Two more required keys.
					prefEditor.putString("AppPrefsMaxSoldiers",jreceived.getString("MaxSoldiersTraining"));
					prefEditor.putString("AppPrefsNumKings",jreceived.getString("nK"));

					// Leaving the embassy resets its flag, the chat high id and two research
					// switches in the store.
					if (jreceived.has("resetEmbssy")){
						prefEditor.putString("AppPrefsEmbassy","0");
						prefEditor.putInt("AppPrefsChatHighId",-1);
						prefEditor.putBoolean("AppPrefsGuerillaEnabled",false);
						prefEditor.putBoolean("AppPrefsAgencyEnabled",false);
					}
					if (jreceived.has("allianceChatReset")){
						prefEditor.putInt("AppPrefsChatHighId",-1);
					}

					// Written on each successful update; the poll skips runs within 10 s of it.
					prefEditor.putLong("LastUpdate", System.currentTimeMillis());

					if (jreceived.has("allianceResetChat")){
						UserChatHighId=-1;
						prefEditor.putInt("AppPrefsChatHighId",-1);
					}
					// A single commit writes all values above.
					prefEditor.commit();

					// The system message is replaced or cleared on every update.
					if (jreceived.has("SystemMessage")){
						systemMessage = jreceived.getString("SystemMessage");
					}
					else{
						systemMessage = "";
					}
					
					if (jreceived.has("mustPay")){
						// Must pay: polling stops at its next run, the round-pass text is appended
						// to the system message and the shop opens as if tapped.
						UserMustPay = true;
						systemMessage = systemMessage + getString(R.string.BuyRoundPassSystem);
						iVShop.performClick();
					}

					refreshScreen(true);
				}
				else{

					// A systemOff reply shows its own message or the maintenance text.
					if (jreceived.getString("RequestResult").equals("systemOff")){
						if (jreceived.has("SystemMessage")){

							systemMessage = jreceived.getString("SystemMessage");
						}
						else{
							systemMessage = getString(R.string.MaintenanceWork);  
						}

						refreshScreen(true);

					}
				}             
			}
		} catch (Exception e) {
			// Any JSON error ends the update without storing; the poll keeps running.
			if (DebugMode){
				Log.v("KaiserTag","ERROR Exception JSON (1)..." + e.getMessage());
			}
		}
	}

    /**
     * Loads every link inside the same web view; page start and finish only call the base class.
     */
    public class myWebClient extends WebViewClient
    {
       @Override
       public void onPageStarted(WebView view, String url, Bitmap favicon) {
          super.onPageStarted(view, url, favicon);
       }

     @Override
     public boolean shouldOverrideUrlLoading (WebView view, String url)
     {
      view.loadUrl(url);
      return true;
     }

      @Override
     public void onPageFinished(WebView view, String url) {
         super.onPageFinished(view, url);
     }
    }

    static boolean isNetworkAvailable(ConnectivityManager connectivityManager) {
        // True only with an active network that reports connected.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected(); }

    /**
     * Checks run in order. A timeout shows a dialog that finishes the activity and returns false.
     * A failed user check offers to clear this world's store and returns false. A bot check opens
     * the captcha dialog and goes on. A non-JSON result returns true. A failed version check sends
     * the player to the store listing and returns false; a newer version only asks, then returns
     * true.
     */
    private boolean CheckForErrors(DownloadTask downloadResult) {
        // no network / timeout error
        if (downloadResult.resultTimeout) {
            new AlertDialog.Builder(ActivityMain.this)
                    .setMessage(getString(R.string.ErrorTimeout))
                    .setCancelable(false)
                    .setPositiveButton((getString(android.R.string.ok)), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        } })
                    .show();
                if (DebugMode) Log.v("KaiserTag", "DEBUG: RETURN TIMEOUT");
                return false; }

        if (downloadResult.ResultUserCheck == false) {
            // The message includes the player id; yes clears this world's store and closes, no
            // only closes.
            new AlertDialog.Builder(ActivityMain.this)
                    .setMessage(getString(R.string.ErrorUserCheck) + " " + UserID + "\n\n" + getString(R.string.ErrorUserCheckQuest))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.DialogYesBtn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // reset Preferences
                            if (WorldId == 1) {
                                ActivityMain.this.appPrefs = getSharedPreferences("ArtTraderPrefs", Context.MODE_PRIVATE); }
                            else ActivityMain.this.appPrefs = getSharedPreferences("ArtTraderPrefs" + String.valueOf(WorldId), Context.MODE_PRIVATE);
                            appPrefs.edit().clear().commit();
                            finish();
                        } })
                    .setNegativeButton(getString(R.string.DialogNoBtn), new DialogInterface.OnClickListener()  {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }})
                    .show();
                return false;
            }

        // Once verifyDialogVisible is true, later
        // results do not open a second captcha dialog.
        if (downloadResult.ResultBotVerfiy == true && !verifyDialogVisible) { // System asks if it really is a Human
            verifyIdDialog = new Dialog(ActivityMain.this);
            verifyIdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            verifyIdDialog.setContentView(R.layout.popup_verifyid_webview);
            verifyIdDialog.setCancelable(false);

            ProjectWebView = (WebView) verifyIdDialog.findViewById(R.id.WvVerifyId);
            ProjectWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Closes the captcha once a loaded URL contains done=1.
                    if (url.contains("done=1")) verifyIdDialog.dismiss();
                }});

            ProjectWebView.getSettings().setJavaScriptEnabled(true);
            // 0x00000000 is fully transparent, so the dialog background shows through.
            ProjectWebView.setBackgroundColor(0x00000000); // transparent

            String lang = Locale.getDefault().getLanguage();
            // The page gets the verify id, the world id and the device language code, e.g.
            // verifyId=<id>&worldId=2&lang=de.
            ProjectWebView.loadUrl(WWWurlVerifyId + downloadResult.ResultBotVerfiyId + "&worldId=" + String.valueOf(WorldId) + "&lang=" + lang);
            verifyIdDialog.show(); // fire Captcha-Dialog
            verifyDialogVisible = true;
            }

        // A non-JSON reply is only logged; the method still returns true at its end, so callers go
        // on and their JSON parsing catches the error.
        if (downloadResult.ResultIsJson == false) { // Wrong API-response
            if (DebugMode) Log.v("KaiserTag", "ERROR Result is not a JSON-Object (RegisterResult)");
            } else {
                if (downloadResult.ResultVersionCheck == false) {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.ErrorVersionCheck)
                            .setCancelable(false)
                            .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The market URI opens the store page for this package;
                                    // without an app to handle it a toast appears, and the
                                    // activity finishes either way.
                                    Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    try { startActivity(goToMarket); } catch (ActivityNotFoundException ex) {
                                        Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show(); }
                                    finish(); }})
                            .show();
                        return false;
                    } else if (!downloadResult.ResultVersionNow.equals("")) {
                        // A non-empty ResultVersionNow means a newer version exists; the player
                        // may update or continue.
                        new AlertDialog.Builder(this)
                                .setMessage(R.string.InfoNewVersion)
                                .setCancelable(false)
                                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                        try { startActivity(goToMarket); } catch (ActivityNotFoundException ex) {
                                            Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show(); }
                                        finish(); }})
                                .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // proceed
                                    } })
                                .show();
                        }
                    return true;
                }

        return true;
    }

    /**
     * Thousands with no decimals and default half-even rounding. Example: 12600 gives 13k, 12500
     * gives 12k. Capacity must be whole-number text.
     */
    static String formatCapacity(String Capacity) {
        DecimalFormat Rounder = new DecimalFormat("#0");
        double resultNumber = Integer.parseInt(Capacity) / 1000.0;
        String output = Rounder.format(resultNumber) + "k";
        return output; }

    /**
     * Short form by size: above 10 million one-decimal M, above 100 000 two-decimal M, above 9999
     * one-decimal k, above 999 two-decimal k, else the plain number; negatives use one decimal
     * throughout. Decimal marks follow the default locale. Example: 1500 gives 1.50k, 25000 gives
     * 25.0k, 250000 gives 0.25M, -1500 gives -1.5k, 0 gives 0.
     */
    static String formatValue(String Value) {
        DecimalFormat noPoint = new DecimalFormat("#0");
        DecimalFormat oneCiphers = new DecimalFormat("#0.0");
        DecimalFormat twoCiphers = new DecimalFormat("#0.00");
        // Value must be whole-number text; anything else throws NumberFormatException to the
        // caller.
        double resultNumber = Integer.parseInt(Value);
        if      (resultNumber > 10000000.0)     { return oneCiphers.format(resultNumber / 1000000.0) + "M"; }
        else if (resultNumber > 100000.0)   { return twoCiphers.format(resultNumber / 1000000.0) + "M"; }
        else if (resultNumber > 9999.0)     { return oneCiphers.format(resultNumber / 1000.0) + "k"; }
        else if (resultNumber > 999.0)    { return twoCiphers.format(resultNumber / 1000.0) + "k"; }
        else if (resultNumber > 0.0)        { return String.valueOf(noPoint.format(resultNumber));  }
        else if (resultNumber < -10000000.0)     { return oneCiphers.format(resultNumber / 1000000.0) + "M"; }
        else if (resultNumber < -100000.0)   { return oneCiphers.format(resultNumber / 1000000.0) + "M"; }
        else if (resultNumber < -9999.0)     { return oneCiphers.format(resultNumber / 1000.0) + "k"; }
        else if (resultNumber < -999.0)    { return oneCiphers.format(resultNumber / 1000.0) + "k"; }
        else if (resultNumber < 0.0)        { return String.valueOf(noPoint.format(resultNumber));  }
        else return "0"; }

    /**
     * Example: 800 + 400 = 1200 gives 1.20k.
     */
    static String formatValue(String Value, String AdditionalValue) { // Sum of Value + AdditionalValue
        DecimalFormat noPoint = new DecimalFormat("#0");
        DecimalFormat oneCiphers = new DecimalFormat("#0.0");
        DecimalFormat twoCiphers = new DecimalFormat("#0.00");
        double ValueInt = Integer.parseInt(Value);
        double AdditionalValueInt = Integer.parseInt(AdditionalValue);
        double Result = ValueInt + AdditionalValueInt;
        return (Result > 10000000.0)     ? oneCiphers.format(Result / 1000000.0) + "M" :
               (Result > 100000.0)       ? twoCiphers.format(Result / 1000000.0) + "M" :
               (Result > 9999.0)         ? oneCiphers.format(Result / 1000.0) + "k" :
               (Result > 999.0)          ? twoCiphers.format(Result / 1000.0) + "k" :
               (Result > 0.0)            ? String.valueOf(noPoint.format(Result)) :
               (Result < -10000000.0)    ? oneCiphers.format(Result / 1000000.0) + "M" :
               (Result < -100000.0)      ? oneCiphers.format(Result / 1000000.0) + "M" :
               (Result < -9999.0)        ? oneCiphers.format(Result / 1000.0) + "k" :
               (Result < -999.0)         ? oneCiphers.format(Result / 1000.0) + "k" :
               (Result < 0.0)            ? String.valueOf(noPoint.format(Result))  :
               "0"; }

    /**
     * Keeps more digits than formatValue: k only above 9999 and M above 600 000. Example: 5000
     * gives 5.000 in German grouping, 50000 gives 50.00k, 200000 gives 200.0k, 700000 gives 0.70M.
     * Negatives from -10 000 down to -600 000 use two-decimal k.
     */
    static String formatValueLong(String Value) { // With ciphers after point
        new DecimalFormat("#0");
        DecimalFormat oneCiphers = new DecimalFormat("#0.0");
        DecimalFormat twoCiphers = new DecimalFormat("#0.00");
        double resultNumber = Integer.parseInt(Value);

        return (resultNumber > 10000000.0)  ? oneCiphers.format(resultNumber / 1000000.0) + "M" :
                (resultNumber > 600000.0)     ? twoCiphers.format(resultNumber / 1000000.0) + "M" :
                (resultNumber > 100000.0)     ? oneCiphers.format(resultNumber / 1000.0) + "k" :
                (resultNumber > 9999.0)     ? twoCiphers.format(resultNumber / 1000.0) + "k" :
                (resultNumber > 0.0)          ? String.valueOf(NumberFormat.getNumberInstance(Locale.GERMAN).format(resultNumber)) :
                (resultNumber < -10000000.0) ? oneCiphers.format(resultNumber / 1000000.0) + "M" :
                (resultNumber < -600000.0)    ? twoCiphers.format(resultNumber / 1000000.0) + "M" :
                (resultNumber < -9999.0)     ? twoCiphers.format(resultNumber / 1000.0) + "k" :
                (resultNumber < 0.0)          ? String.valueOf(NumberFormat.getNumberInstance(Locale.GERMAN).format(resultNumber)) :
                "0"; }

    /**
     * Full grouped number up to 10 million, two-decimal M beyond. Example: 2500000 gives
     * 2.500.000, 12500000 gives 12.50M.
     */
    static String formatValueVeryLong(String Value) { // With ciphers after point
        new DecimalFormat("#0");
        new DecimalFormat("#0.0");
        DecimalFormat twoCiphers = new DecimalFormat("#0.00");
        double resultNumber = Integer.parseInt(Value);

        return (resultNumber > 10000000.0)  ? twoCiphers.format(resultNumber / 1000000.0) + "M" :
                (resultNumber > 0.0)          ? String.valueOf(NumberFormat.getNumberInstance(Locale.GERMAN).format(resultNumber)) :
                (resultNumber < -10000000.0) ? twoCiphers.format(resultNumber / 1000000.0) + "M" :
                (resultNumber < 0.0)          ? String.valueOf(NumberFormat.getNumberInstance(Locale.GERMAN).format(resultNumber)) :
                "0"; }

    /**
     * Looks a player's picture up in the cache list. Returns "0" when it must be downloaded (no
     * data, no entry, or an entry older than 48 h, which is removed first), "no" when the player
     * has no picture, "1" for a fresh hit with CheckOnly, else the stored Base64 text or "0" when
     * that store is empty.
     */
    public static String getBase64Pic(int WorldId, String Uid, Boolean CheckOnly) {
        // structure in SharedPreferences Picture Cache
        // KaiserPictureCache [AllPictures] = <WorldID>#PD#<Uid>#PD#<Timestamp>#PD#<PIC0/1>#PIC#<WorldID>#PD#<Uid>#PD#<Timestamp>#PD#<PIC0/1>#PIC#...
        // WORLD<WorldID>PICTUREID<Uid> [Picture] = <Picture as Base64>

        String ReturnValue = "";
        SharedPreferences PictureStorage = getContext().getSharedPreferences("KaiserPictureCache", Context.MODE_PRIVATE);
        String AllPictures = PictureStorage.getString("AllPictures", ""); // Format: WorldId0, UserID0, Timestamp0, Pic0?, WorldId1, UserId1, ...

        // Shorter data counts as no cache at all.
        if (AllPictures.length() > 6) {
            String[] PicturesArray;
            PicturesArray = AllPictures.split("#PIC#"); // Separate Entries
            if (DebugMode) Log.v("KaiserTag", "getBase64Pic: Pictures in Cache: " + String.valueOf(PicturesArray.length));
            if (DebugMode) Log.v("KaiserTag", "getBase64Pic: Full Picture Cache Data: " + AllPictures);

            Boolean usrFound = false;
            Boolean HasPicture = false;
            long ChatTimestamp = 0;

            // Scans every entry; if the same player appears twice the last one wins.
            for (int i=0; i<PicturesArray.length; i++) {
                String[] PictureArray;
                PictureArray = PicturesArray[i].split("#PD#");
                if (PictureArray[0].equals(String.valueOf(WorldId)) && PictureArray[1].equals(Uid)) { // Found User
                    usrFound = true;
                    if (PictureArray[3].equals("0")) HasPicture = false; else HasPicture = true; // Inserted picture is no-Image

                    try {
                        // A bad timestamp leaves 0, which makes the entry count as outdated.
                        ChatTimestamp = Long.parseLong(PictureArray[2]);
                    } catch(NumberFormatException ex){
                        Log.v("KaiserTag", "ERROR NumberFormatException: " + ex);
                        }
                    } // if (Found User)
                } // for (each Entry)

            if (usrFound) { // Entry in Picture Cache

                if (DebugMode) Log.v("KaiserTag", "getBase64Pic: image should be in Cache!");

                // 172 800 000 ms is 48 h.
                if ((System.currentTimeMillis() - ChatTimestamp > 172800000) ) { // after 48 hrs remove cache entry and re-download + re-save

                    // Delete Picture
                    if (HasPicture) {
                        getContext().getSharedPreferences("WORLD" + String.valueOf(WorldId) + "PICTUREID" + Uid, Context.MODE_PRIVATE).edit().clear().commit();
                        if (DebugMode) Log.v("KaiserTag", "getBase64Pic: image in cache outdated, cache img deleted");
                    } else if (DebugMode) Log.v("KaiserTag", "getBase64Pic: image in cache outdated, cache entry deleted but no image");

                    // Delete Cache-Entry
                    String NewAllPictures = "";
                    // Rebuilds the list without this player's entries.
                    for (int i=0; i<PicturesArray.length; i++) {
                        String[] PictureArray;
                        PictureArray = PicturesArray[i].split("#PD#");
                        if (!(PictureArray[0].equals(String.valueOf(WorldId)) && PictureArray[1].equals(Uid)))
                            NewAllPictures = NewAllPictures + PicturesArray[i] + "#PIC#"; }
                    SharedPreferences.Editor editor = PictureStorage.edit();
                    editor.putString("AllPictures", NewAllPictures);
                    editor.commit();
                    if (DebugMode) Log.v("KaiserTag", "getBase64Pic: updated local pic data saved");

                    ReturnValue = "0"; // Download Image

                } else { // < 48 hrs

                    if (HasPicture) { // User in Cache, age ok, has Picture
                        if (CheckOnly) {
                            ReturnValue = "1";
                            if (DebugMode) Log.v("KaiserTag", "getBase64Pic: Cache hit, return 1 (check only)");
                            } else {
                                ReturnValue = getContext().getSharedPreferences("WORLD" + String.valueOf(WorldId) + "PICTUREID" + Uid, Context.MODE_PRIVATE).getString("Picture", "0");
                            }
                        } else {
                            ReturnValue = "no"; // User has no Picture
                            }

                    }

            } else { // Entry not in Picture Cache

                ReturnValue = "0";
                if (DebugMode) Log.v("KaiserTag", "getBase64Pic: not in Cache...");
                }

            } else { // No PIC Cache Data at all

                ReturnValue = "0";
                if (DebugMode) Log.v("KaiserTag", "getBase64Pic: not picture cache data at all");
                }

        return ReturnValue; }

    /**
     * Stores the picture, unless it is "no", in its own store and puts a fresh entry for the
     * player at the front of the list, dropping the player's older entries and any entry whose
     * timestamp field has 5 characters or fewer.
     */
    public static void saveBase64Pic(int WorldId, String uid, String Picture) {
        long msTimestamp = System.currentTimeMillis(); // Timestamp
        String NewEntry = String.valueOf(WorldId) + "#PD#" + uid + "#PD#" + String.valueOf(msTimestamp);
        // Flag 1 means a picture is stored, 0 means the player has none.
        if (!Picture.equals("no")) NewEntry = NewEntry + "#PD#1"; else NewEntry = NewEntry + "#PD#0";
        NewEntry = NewEntry + "#PIC#";

        if (!Picture.equals("no")) { // Insert Picture

            // Save Picture
            SharedPreferences.Editor PictureStorage = getContext().getSharedPreferences("WORLD" + String.valueOf(WorldId) + "PICTUREID" + uid, Context.MODE_PRIVATE).edit();
            PictureStorage.putString("Picture", Picture);
            PictureStorage.commit();
            if (DebugMode) Log.v("KaiserTag", "saveBase64Pic: Picture saved");

        } else {
            if (DebugMode) Log.v("KaiserTag", "saveBase64Pic: Picture inserted but not saved (is no)"); }

        // save into Picture Cache
        SharedPreferences KaiserPictureCache = getContext().getSharedPreferences("KaiserPictureCache", Context.MODE_PRIVATE);
        String AllPictures = KaiserPictureCache.getString("AllPictures", "");

        if (AllPictures.length() > 6) {
            String[] PicturesArray;
            PicturesArray = AllPictures.split("#PIC#"); // Separate Entries
            if (DebugMode) Log.v("KaiserTag", "saveBase64Pic: Pictures in Cache: " + String.valueOf(PicturesArray.length));

            for (int i=0; i<PicturesArray.length; i++) {
                String[] PictureArray;
                PictureArray = PicturesArray[i].split("#PD#");
                if (!(PictureArray[0].equals(String.valueOf(WorldId)) && PictureArray[1].equals(uid))) { // Not actual User
                    if (PictureArray[2].length() > 5) { // keep only entries with a plausible timestamp
                        NewEntry = NewEntry + PicturesArray[i] + "#PIC#";
                        }
                    }
                }

        } else {

            if (DebugMode) Log.v("KaiserTag", "saveBase64Pic: not picture cache data at all, start caching...");

            }

        SharedPreferences.Editor KaiserCacheData = KaiserPictureCache.edit();
        KaiserCacheData.putString("AllPictures",  NewEntry); // Write new Entry into Picture Cache
        KaiserCacheData.commit(); }

    /**
     * Removes list entries older than the timeout, clears the picture store of those flagged 1,
     * and writes back the rest.
     */
    public static void clearBase64PicCache(Boolean OnlyTooOld) {
        long PictureCacheTimeOut; // time in ms
        if (OnlyTooOld) PictureCacheTimeOut = 1; // all older as now
            else PictureCacheTimeOut = 86400000; // in ms (24h)

        long timestamp = System.currentTimeMillis();

        // read Picture Cache
        SharedPreferences KaiserPictureCache = getContext().getSharedPreferences("KaiserPictureCache", Context.MODE_PRIVATE);
        String AllPictures = KaiserPictureCache.getString("AllPictures", "");

        if (AllPictures.length() > 6) {
            String[] PicturesArray;
            PicturesArray = AllPictures.split("#PIC#"); // Separate Entries
            if (DebugMode) Log.v("KaiserTag", "clearBase64PicCache: Pictures in Cache: " + String.valueOf(PicturesArray.length));
            if (DebugMode) Log.v("KaiserTag", "clearBase64PicCache: Full Picture Cache Data: " + AllPictures);
            long ChatTimestamp = 0;
            String NewEntry = "";

            for (int i=0; i<PicturesArray.length; i++) {

                String[] PictureArray;
                PictureArray = PicturesArray[i].split("#PD#");

                // A bad timestamp keeps the previous entry's time, or 0 for the first entry.
                try { ChatTimestamp = Long.parseLong(PictureArray[2]); }
                    catch(NumberFormatException ex){ Log.v("KaiserTag", "ERROR NumberFormatException: " + ex); }

                // Example with the 24 h timeout: an entry from 30 h ago is removed, one from 2 h
                // ago is kept.
                if (timestamp - ChatTimestamp > PictureCacheTimeOut) { // Older than minimum --> remove

                    if (PictureArray[3].equals("1")) {
                        getContext().getSharedPreferences("WORLD" + PictureArray[0] + "PICTUREID" + PictureArray[1], Context.MODE_PRIVATE).edit().clear().commit();
                        if (DebugMode) Log.v("KaiserTag", "getBase64Pic: image in cache outdated, cache img deleted / World: " + PictureArray[0] + " / Uid: " + PictureArray[1]);
                        } else
                            if (DebugMode) Log.v("KaiserTag", "getBase64Pic: image in cache outdated, cache entry deleted but no image / World: " + PictureArray[0] + " / Uid: " + PictureArray[1]);
                } else {
                    NewEntry = NewEntry + PicturesArray[i] + "#PIC#"; // Younger as ...: Add to Newentry for SharedPreferences
                    if (DebugMode) Log.v("KaiserTag", "getBase64Pic: image uptodate / World: " + PictureArray[0] + " / Uid: " + PictureArray[1]);
                    } // if younger than ...
                } // For Each existing Pic-Cache-Entry

            // clear old/unneded Pic cache
            SharedPreferences.Editor KaiserCacheData = KaiserPictureCache.edit();
            KaiserCacheData.putString("AllPictures",  NewEntry); // Write new Entry into Picture Cache
            KaiserCacheData.commit();
            Log.v("KaiserTag", "clearBase64PicCache: New full Picture Cache Data saved: " + NewEntry);
            } }

    /**
     * Lowercase hex of the MD5 digest of s in the default charset: 32 characters, or an empty
     * string when MD5 is unavailable.
     */
    public static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) h = "0" + h;
                hexString.append(h); }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) { e.printStackTrace(); }
        return ""; }

}
