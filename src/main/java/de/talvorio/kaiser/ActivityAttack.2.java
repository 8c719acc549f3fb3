package de.talvorio.kaiser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;

public class ActivityAttack extends Activity implements AbsListView.OnScrollListener {
    private SharedPreferences appPrefs, appPrefsWorld;
    private String UserName, UserSex, UserTitle, UserID, UserTitular, UserGold, UserYear,
    UserAllianceId, UserAllianceBlazon,
    UserSpies, UserSpiesInMission, UserSpiesSupport, UserEmbssy, UserCavalry, UserCavalryInMission,
    UserCavalrySupport, AttackInfoShowed, UserGuards, sortBy, WorldColor;
    private String UserSoldiersInMission = "0", UserSoldiers = "0", UserSoldiersSupport = "0";
    private ListView lVTargets;
    private TextView tVResort, tVName, tVPopulationDesc, tVEmbssy, tVAllianceRequest,
    tVAllianceAttacks, tVTabSortByBtn, tVChat, tVSupport;
    private ImageView iVEmbssy, iVAttackLogo, iVAttackInfo, iVChat, iVSortByUpDownBtn,
    iVSupport;
    private Boolean isLoading, sortDownUp, UserFontEnabled,
    UserFacMilitSpiesEnabled, UserFacMilitGuerillaEnabled, InSupportView;
    private Integer Loaded, LoadCount, ScrollState, WorldId, UserFacElseMiningLevel, UserTsec;
    private DownloadTask getDataTask;
    private String abortID, abortName, abortPenalty, oneUserOnly, SearchString; // SearchString for filter
    private LinearLayout LinLayAllianceRequest, LinLayCancelMove, LinLayAllianceAttacks,
    lLSortBy, lLSortDropDown, lLSortDropDownNames, lLSortDropDownNames2, lLSortDropDownNames3,
    lLSortDropDownDistance;
    private Dialog mySearchDialog;
    static ArrayList<String> AllTargets = new ArrayList<String>();
    static ArrayList<Integer> AllTargetsIds = new ArrayList<Integer>();
    static ArrayList<Boolean> AllTargetsProtect = new ArrayList<Boolean>();
    private Integer listPosUsedAni;
    private ProgressBar pBabortAttack;
    int UserSoldiersInt, UserSoldiersInMissionInt;
    float dpWidth;
    private int AttackAbortPopUpHeight;
    private Boolean dropDownVisible;
    private View.OnClickListener handleClick;
    protected DownloadTask.OnResponseListener onResponseListener2;

    // MCrypt class
    MCrypt mcrypt;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // no title on top
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_attack);
        // fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // portrait mode only, disable landscape
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // get user id, if one attack for only this user
        Bundle extras = getIntent().getExtras();
        oneUserOnly = "0";
        if (extras != null) {
            oneUserOnly = extras.getString("attackUserId");
        }

        // world id
        appPrefsWorld = getSharedPreferences("ArtTraderGlobal", Context.MODE_PRIVATE);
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
        sortBy = appPrefs.getString("AppPrefsSortTargetsBy", "distance");
        if (sortBy.equals("search")) {
            SearchString = appPrefs.getString("AppPrefsSortSearchString", "0");
        }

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
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            finish();
        }

        // User name with title
        tVName = (TextView) this.findViewById(R.id.tVName);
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
            LinearLayout lLHead = (LinearLayout) this.findViewById(R.id.LinLayHead);
            int resId = getResources().getIdentifier("main_head_background_" + WorldColor, "drawable", getPackageName());
            lLHead.setBackgroundResource(resId);
        }

        // target list
        lVTargets = (ListView) this.findViewById(R.id.lVTargets);
        lVTargets.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // scroll listener
        lVTargets.setOnScrollListener(this);

        // Set the listview after loading the list to the right last_visible position.
        ViewTreeObserver vto = lVTargets.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener () {
            @Override
            public void onGlobalLayout() {
                if (listPosUsedAni > -1) {
                    lVTargets.setSelectionFromTop(listPosUsedAni, 0);
                    listPosUsedAni = -1;
                }
            }
        });

        tVName.setText(ActivityMain.getName(UserSex, UserTitle, UserName, true, UserTitular));
        if (!isLoading) {
            isLoading = true;
            getTargets(0, true);
        }

        // show infos from actions (battles, spy acts) again
        iVAttackInfo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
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
            public void onClick(View v) {
                // reset
                Loaded = 0;
                LoadCount = 0;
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
                    lLSortDropDown.setVisibility(View.GONE);
                    lLSortDropDownDistance.setVisibility(View.GONE);
                    lLSortDropDownNames.setVisibility(View.GONE);
                    lLSortDropDownNames2.setVisibility(View.GONE);
                    lLSortDropDownNames3.setVisibility(View.GONE);

                    InSupportView = true;
                    if (!isLoading) {
                        isLoading = true;
                        getSupports(true);
                    }
                } else {
                    // ATTACK View
                    tVPopulationDesc.setText(getString(R.string.AttackTarget));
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
            public void onClick(View v) {
                if (ActivityMain.DebugMode) {
                    Log.v("DEBUNG", "lLSortBy.setOnClickListener");
                }
                if (!dropDownVisible) {
                    // hide attack list
                    lVTargets.setVisibility(View.GONE);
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
        lLSortByDistanceTop.setOnClickListener(handleClick);
        LinearLayout lLSortByDistanceDown = (LinearLayout) this.findViewById(R.id.lLSortByDistanceDown);
        lLSortByDistanceDown.setOnClickListener(handleClick);
        LinearLayout lLSortByDistanceUpNoProtect = (LinearLayout) this.findViewById(R.id.lLSortByDistanceUpNoProtect);
        lLSortByDistanceUpNoProtect.setOnClickListener(handleClick);
        LinearLayout lLSortByDistanceDownNoProtect = (LinearLayout) this.findViewById(R.id.lLSortByDistanceDownNoProtect);
        lLSortByDistanceDownNoProtect.setOnClickListener(handleClick);

        // Name dropdown top level
        LinearLayout lLSortByNameTop = (LinearLayout) this.findViewById(R.id.lLSortByNameTop);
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
        if (UserAllianceId.equals("0")) {
            // no alliance member? hide it
            lLFilterAlliance.setVisibility(View.GONE);
        } else {
            // member? ok, the click
            lLFilterAlliance.setOnClickListener(handleClick);
        }

        LinearLayout lLFilterAllianceOther = (LinearLayout) this.findViewById(R.id.lLFilterAllianceOther);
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
        lLFilterSearch.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Search dialog
    	        mySearchDialog = new Dialog(ActivityAttack.this);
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
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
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
                        return false;
                    }
                });

        		final LinearLayout lLSendMsgBtn = (LinearLayout) mySearchDialog.findViewById(R.id.lLSendMsgBtn);
        		lLSendMsgBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
    			mySearchDialog.show();
            }
        });

        // Goldmines
        LinearLayout lLFilterGoldmines = (LinearLayout) this.findViewById(R.id.lLFilterGoldmines);
        if (UserFacElseMiningLevel > 0) {
        	lLFilterGoldmines.setOnClickListener(handleClick);
        } else {
        	// if no goldmines people, hide the filter button
        	lLFilterGoldmines.setVisibility(View.GONE);
        }

        // set top text
		if (sortBy.equals("distance")) {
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
		AttackAbortPopUpHeight = LinLayCancelMove.getLayoutParams().height;

		// tap expands the abort attack window
        LinLayCancelMove.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		if (ActivityMain.DebugMode) {
        			Log.v("DEBUNG", "LinLayCancelMove.setOnClickListener");
        		}
					listPosUsedAni = lVTargets.getFirstVisiblePosition();

					// make visible and change up from height
					LinLayCancelMove.getLayoutParams().height = Math.round(AttackAbortPopUpHeight * 6);
					Animation myFadeInFromBottomAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_bottom);
		        	LinLayCancelMove.startAnimation(myFadeInFromBottomAnimation);

					TextView tVTimer2 = (TextView) findViewById(R.id.tVTimer);

					// show abort buttons
					LinearLayout LinLayCancelButtons = (LinearLayout) findViewById(R.id.LinLayCancelButtons);
					LinLayCancelButtons.setVisibility(View.VISIBLE);

					// make infos
					TextView tVCancelAttackInfo = (TextView) findViewById(R.id.tVCancelAttackInfo);

					TextView tVAbortAttackBtn = (TextView) findViewById(R.id.tVAbortAttackBtn);
					TextView tVContinueAttackBtn = (TextView) findViewById(R.id.tVContinueAttackBtn);

					// Font choice
					if (UserFontEnabled) {
						// Ballantines font
			        	Typeface typeBtn = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
			        	tVCancelAttackInfo.setTypeface(typeBtn);
			        	tVCancelAttackInfo.setLineSpacing(0.0f, 0.8f);

			        	tVAbortAttackBtn.setTypeface(typeBtn);
			        	tVContinueAttackBtn.setTypeface(typeBtn);

			        	tVTimer2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
					} else {
						// system serif font
						Typeface typeBtn = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
			        	tVCancelAttackInfo.setTypeface(typeBtn);
			        	tVCancelAttackInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

			        	tVAbortAttackBtn.setTypeface(typeBtn);
			        	tVAbortAttackBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			        	tVContinueAttackBtn.setTypeface(typeBtn);
			        	tVContinueAttackBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

			        	tVTimer2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					}
		        	tVCancelAttackInfo.setVisibility(View.VISIBLE);
		        	tVCancelAttackInfo.setText(getString(R.string.AttackCancelAttack, abortName) + "\n" + abortPenalty);
        	}
		});

        // continue attack: collapse the abort window again
        LinearLayout lLContinueAttack = (LinearLayout) this.findViewById(R.id.lLContinueAttack);
        lLContinueAttack.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		if (ActivityMain.DebugMode) {
        			Log.v("DEBUNG", "lLContinueAttack.setOnClickListener");
        		}
				listPosUsedAni = lVTargets.getFirstVisiblePosition();

				LinearLayout LinLayCancelMove = (LinearLayout) findViewById(R.id.LinLayCancelMove);
       			// back to collapsed height
       			LinLayCancelMove.getLayoutParams().height = Math.round(AttackAbortPopUpHeight);
       			Animation myFadeInFromBottomAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_bottom);

       			LinLayCancelMove.requestLayout();
       			LinLayCancelMove.startAnimation(myFadeInFromBottomAnimation);

       			TextView tVCancelAttackInfo = (TextView) findViewById(R.id.tVCancelAttackInfo);
       			tVCancelAttackInfo.setVisibility(View.GONE);
       			LinearLayout LinLayCancelButtons = (LinearLayout) findViewById(R.id.LinLayCancelButtons);
       			LinLayCancelButtons.setVisibility(View.GONE);
       			TextView tVTimer2 = (TextView) findViewById(R.id.tVTimer);

				// Font choice
				if (UserFontEnabled) {
					tVTimer2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				} else {
					tVTimer2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				}
        	}
		});

        // abort attack button inside abort extra tab
        LinearLayout lLAbortAttack = (LinearLayout) this.findViewById(R.id.lLAbortAttack);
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
        		getDataTask.showWaitDialog = true;
    			try {
    				// Simply executes the AsyncTask
    				getDataTask.execute(new String[] { "https://www.game-server.example/" + ActivityMain.WWWurl });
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

}
