package de.talvorio.kaiser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

/**
 * Main game screen; it keeps the player's kingdom state, the views that show it and the game
 * constants used across the app.
 */
public class ActivityMain extends Activity {

	private Handler mHandler;
	protected DownloadTask.OnResponseListener onResponseListener;
	protected DownloadTask.OnResponseListener onResponseListener2;
	protected DownloadTask.OnResponseListener onResponseListener3;
	protected DownloadTask.OnResponseListener onResponseListener4;
	private SharedPreferences appPrefs;
	private SharedPreferences appPrefsWorld;
	private DownloadTask task;
	private DownloadTask taskTask;
	private Dialog taskDialog;
	private DownloadTask fireTask;
	private DownloadTask buyTask;
	private Dialog verifyIdDialog;
	private Dialog shopDialog;
	private Runnable mPollTask;
	/**
	 * Boxed Boolean fields start as null, so unboxing one in a condition before it is assigned
	 * throws a NullPointerException.
	 */
	private Boolean verifyDialogVisible;
	/**
	 * Static, so it is shared by every instance of this activity rather than held per instance.
	 */
	private static Context mContext;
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
	private ImageView iVSoldierRed;
	private ImageView iVSoldierGreen;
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
	private String UserID;
	private String UserGold;
	private String UserGrain;
	/**
	 * These start with numeric text so they hold a number-like value before any other value is
	 * assigned; the others start as null.
	 */
	private String UserGrainCapacity = "10000";
	private String UserGrainEfficiency = "100";
	private String UserGrainPrice;
	private String UserGrainNeeded;
	private String UserGrainProduced;
	private String UserGrainToCollect;
	private String UserAcreage;
	private String UserMills;
	private String UserPopulation;
	/**
	 * Counts and levels start at "0" so they read as zero until a value is assigned.
	 */
	private String UserPopulationChange = "0";
	private String UserUniCount;
	private String UserBarrackLevel = "0";
	private String UserStableLevel = "0";
	private String UserBarrackBuildTime = "0";
	private String UserSoldiers = "0";
	private String UserSpies = "0";
	private String UserCavalry = "0";
	private String UserGuards = "0";
	private String UserSoldiersSupport = "0";
	private String UserSpiesSupport = "0";
	private String UserCavalrySupport = "0";
	private String UserGuardsInTrain = "0";
	private String UserSoldiersInTrain = "0";
	private String UserSpiesInTrain = "0";
	private String UserCavalryInTrain = "0";
	private String UserTaxToCollect;
	private String UserMinesToCollect;
	private String UserBuilding;
	private String UserBuildTime;
	private String UserBuildingsCount;
	private String UserResearchTime;
	private String UserResearchCount;
	private String UserTitular;
	private String UserSex;
	private String UserTitle;
	private String UserProtectedTime = "0";
	private String UserMillsBuildTime;
	private String UserNewMsgs = "0";
	private String UserOldMsgs = "0";
	private String UserMsgQueue = "";
	/**
	 * Boxed Integer fields are null until assigned; unboxing one early throws a
	 * NullPointerException.
	 */
	private Integer UserMsgHighId;
	private String UserNextInAttack;
	private String UserInAttackCount;
	private String UserMyNextAttack;
	private String UserMyAttackCount;
	private String UserMyNextAttackRet;
	private String UserMyAttackCountRet;
	private String UserMyNextOutSup;
	private String UserMyOutSupCount;
	private String UserYear;
	private String UserWeather;
	private String UserPointChange;
	private String UserResearchWhat;
	private Integer UserMsgCount;
	private Integer UserChatHighId;
	private Boolean UserProFlat;
	private String UserPalace10Players;
	private Boolean UserMustPay;
	private Boolean UserNotification;
	private String UserEmbssy;
	private String UserAllianceInvitation;
	private String UserAllianceAttacks;
	private Boolean UserFontEnabled;
	private String UserNewTask;
	private String UserTaskShortInfo;
	private TextView tVName;
	private TextView tVGold;
	private TextView tVGrain;
	private TextView tVGrainToCollect;
	private TextView tVGrainPrice;
	private TextView tVLand;
	private TextView tVMills;
	private TextView tVPopulation;
	private TextView tVTaxToCollect;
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
	private String GameMode;
	private Integer WorldId;
	private String WorldName;
	private String WorldColor;
	private Boolean WorldMusic;
	private Boolean WorldSounds;
	private String WorldLanguage;
	private Integer TutorialStep;
	private Boolean TutorialMainShowed;
	private Boolean DailyBonusDone;
	private float x1, x2, y1, y2, t1, t2;
	private Integer AniRed;
	private Integer AniGreen;
	private Boolean TaskPopUpVisible;
	private Boolean ShopPopUpVisible;
	private String priceProtection;
	private String systemMessage;
	private Integer ChatNewMsgs;
	private Boolean hasSurvey;
	private Boolean surveyPopUpVisible;
	private String DonateTarget;
	private Boolean DonateActive;

	IInAppBillingService mService;
	ServiceConnection mServiceConn;

	WebView ProjectWebView;

	/**
	 * Static, so one value is shared by all instances and survives recreation of the activity
	 * within the process.
	 */
	static float dpWidth;
	/**
	 * 3000 ms is 3 seconds.
	 */
	static final int MAX_TRANSITION_TIME_MS = 3000;
	static final int GUARDS_ABS_MAX = 1200; // maximum guards allowed in the kingdom
	static final int GUARD_TRAIN_TIME_MIN = 1; // min
	static final int SPY_TRAIN_TIME_MIN = 9; // min
	/**
	 * Research durations are in hours: 35 h normally, 26 h for this branch.
	 */
	static final int RESEARCH_TIME_H = 35;
	static final int RESEARCH_TIME_DIPLMCY_H = 26;
	static final int RESEARCH_UNI_BONUS_TIME_H = 5;
	static final int SOLDIER_TRAIN_COST = 700;
	static final int SPY_TRAIN_COST = 5000;
	static final int CAVALRY_TRAIN_COST = 1500;
	static final int GUARD_TRAIN_COST = 300;
	static final int SOLDIERS_TRAIN_COST_P_BARRACKLEVEL = 120;
	static final int CAVALRY_TRAIN_COST_P_BARRACKLEVEL = 300;
	/**
	 * Kept as text, so it compares as a string, not as a number.
	 */
	static final String Version = "0.761";
	static final String kPre = "KEY_PREFIX_PLACEHOLDER";

	/**
	 * Names of the two preference files; renaming either leaves values already stored under the
	 * old name unread.
	 */
	static final String AppPrefName = "ArtTraderPrefs";
	static final String AppPrefNameWorld = "ArtTraderGlobal";

	static final String WWWserver = "www.strategy-game.example";
	static final String WWWprotocol = "https";
	/**
	 * Public and not final, so any class can replace it at runtime; it holds only a script name,
	 * with no protocol or host.
	 */
	public static String WWWurl = "kaiser-master.php";

	static final String DebugTag = "KaiserTag";
	/**
	 * Empty unless set for debugging.
	 */
	static final String DebugId = "";
	static final Boolean DebugMode = false;
	// debug with offline data
	static final Boolean runOffline = DebugMode;
	/**
	 * 1000 ms × 60 = 60000 ms, one minute between polls.
	 */
	private static final int POLL_INTERVAL = 1000 * 60;

	static final int PRICE_SEND_MSG = 1000;
	static final int CIRCLES_PER_HOUR = 12;
	/**
	 * Built from protocol, "://" and server; the id to verify is appended after the trailing "=".
	 */
	static final String WWWurlVerifyId = WWWprotocol + "://" + WWWserver + "/captcha.php?verifyId=";
	/**
	 * 12 × 20 = 240 seconds, that is 4 minutes; changing CIRCLES_PER_HOUR changes this too.
	 */
	static final int ALARM_MANAGER_UPDATE_IN_S = ActivityMain.CIRCLES_PER_HOUR * 20;
	/**
	 * Static, so every instance shares these typefaces; they are null until assigned.
	 */
	static Typeface typeBold;
	static Typeface typeNormal;
	static Typeface typeBoldAlt;
	static Typeface typeNormalAlt;
}
