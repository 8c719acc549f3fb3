package de.talvorio.kaiser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Locale;

public class ActivityMain extends Activity {

	static final Boolean DebugMode = false;
	public static String WWWurl = "kaiser-master.php";

	private DownloadTask taskTask;

	static float dpWidth;
	private static Context mContext;
	static Typeface typeBold;
	static Typeface typeNormal;
	static Typeface typeNormalAlt;
	static Typeface typeBoldAlt;

    private SharedPreferences appPrefs;
    private SharedPreferences appPrefsWorld;
    private TextView tVName, tVMailsHead, tVMessage1, tVMessage2, tVMessage3,
			tVMessage4, tVWeatherDesc, tVWeather, tVPopulationDesc,
			tVPopulation, tVPopulationLastChange, tVYear, tVGrainDesc, tVGrain,
			tVGrainToCollect, tVAttackInfoAni, tVSupportInfoAni,
			tVGrainPrice, tVGoldDesc, tVGold, tVTaxToCollect, tVLandDesc, tVLand,
			tVMillsDesc, tVMills, tVMillsBuildTime, tVBuildDesc, tVBuildCount,
			tVBuildTime, tVResearchDesc, tVResearchCount, tVResearchTime,
			tVBarracks, tVSoldiers, tVGuard, tVCavalry, tVSpies, tVAttacks,
			tVAttackInfo, tVSoldiersSum, tVGuardsSum, tVSpiesSum,
			tVCavalrySum, tVMsgsCount, tVPalace10, tVAllianceAttacks, tVAllianceRequest, tVPointsChange;
	private String UserSex, UserTitle, UserName, UserID, UserTitular,
			UserGold, UserTaxToCollect, UserMinesToCollect, UserAcreage,
			UserMills, UserMillsBuildTime, UserGrain, UserPopulation,
			UserYear, UserGrainProduced, UserGrainNeeded, UserWeather,
			UserGrainToCollect, UserGrainCapacity = "10000",
			UserPopulationChange = "0", UserGrainPrice, UserBarrackLevel = "0",
			UserBarrackBuildTime = "0", UserSoldiers = "0", UserSpies = "0",
			UserCavalry = "0", UserBuildTime, UserBuilding, UserResearchTime,
			UserResearchCount, UserResearchWhat, UserUniCount, UserBuildingsCount;
	private LinearLayout LinLayMsgs, LinLayRank, LinLayOptions, LinLayTutorial,
			LinLayGrain, LinLayCountry, LinLayAttack, LinLayAttackAni,
			LinLaySupportAni, LinLayPopulation, LinLayBank, LinLayBarracks,
			LinLayBuild, LinLayResearch, LinLayPalace10, LinLayAllianceRequest, LinLayAllianceAttacks;
	private ImageView iVGrainChange, iVPopChange, iVAttack, iVMailButton,
			iVShop, iVCavalryPic, iVSpyPic, iVEmbssy, iVTutorial, iVContact,
			iVCrownLogo, iVGrainLogo, iVArrowRed1, iVArrowRed2, iVArrowRed3,
			iVArrowRed4, iVSoldierRed, iVWarRed, iVArrowGreen1, iVArrowGreen2,
			iVArrowGreen3, iVArrowGreen4, iVSoldierGreen, iVWarGreen;
	private Animation FadeInAnimationGreen, FadeInAnimationRed,
			FadeOutAnimationGreen, FadeOutAnimationRed;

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
		setContentView(R.layout.activity_main);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Start IAB service
		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

		// Init context here
		mContext = this;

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

		if (WorldId == 1) {
			appPrefs = getSharedPreferences("ArtTraderPrefs", MODE_PRIVATE);
		} else {
			appPrefs = getSharedPreferences("ArtTraderPrefs" + WorldId,
					MODE_PRIVATE);
		}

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

		tVName.setText(getName(UserSex, UserTitle, UserName, true, UserTitular)); 

		// No font
		if (!UserFontEnabled) {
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
			morseCharMorse = "." + morseCharMorse;
			tVMailsHead.setText(morseCharMorse);

			tVMessage1.setTypeface(typeNormal);
			tVMessage2.setTypeface(typeNormal);
			tVMessage3.setTypeface(typeNormal);
			tVMessage4.setTypeface(typeNormal);
		}

		// Resize views for smaller screen sizes -> We hackin'
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getWindowManager();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		final float scale = getResources().getDisplayMetrics().density;
		dpWidth = displayMetrics.widthPixels / scale;
		if (DebugMode) {
			Log.v("KaiserTag",
					"Screen width in DP: " + String.valueOf(dpWidth));
		}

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
			LinLayHead.setBackgroundResource(getResources().getIdentifier(
					"main_head_background_" + WorldColor, "drawable",
					getPackageName()));
		}

		LinLayOptions = (LinearLayout) findViewById(R.id.LinLayOptions);
		LinLayTutorial = (LinearLayout) findViewById(R.id.LinLayTutorial);
		LinLayAllianceRequest = (LinearLayout) findViewById(R.id.LinLayAllianceRequest);
		LinLayAllianceAttacks = (LinearLayout) findViewById(R.id.LinLayAllianceAttacks);
		LinLayGrain = (LinearLayout) findViewById(R.id.LinLayGrain);
		LinLayGrain.setOnClickListener(new View.OnClickListener() {
			// Grain
			@Override
			public void onClick(View v) {
				playPunch(LinLayGrain);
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

					LinLayMsgs.clearAnimation();
					LinLayMsgs.startAnimation(animation);

					int newMsgsInt = 0;
					int oldMsgs = 0;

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
					UserOldMsgs = String.valueOf(oldMsgs);
					UserNewMsgs = "0";
					// Save shared prefs
					SharedPreferences.Editor editor = appPrefs.edit();
					editor.putString("AppPrefsNewMsgs", UserNewMsgs);
					editor.putString("AppPrefsOldMsgs", UserOldMsgs);
					editor.commit();

					break;
				}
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
				taskTask.showWaitDialog = true;
				try {
					taskTask.execute("https://www.empire-game.example/"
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

};
