/*
 * Shows the player's population screen for the current game world. It covers the yearly population
 * balance with grain, tax and war figures, the gold total, the moods of up to nine kings with
 * buttons to pay them, and military counters. onCreate reads the stored profile and wires the
 * views. onResume shows one-time intro dialogs, starts a poll that requests UPDPOPULATION every
 * five minutes, and draws cached values. Each server reply passes through CheckForErrors and then
 * into receiveUpdate, KingMoneyReturn or StatsReturn, which store the parsed strings in fields and
 * redraw through refreshScreen or fill a bar chart. viewChart keeps onBackPressed in step with the
 * swap between the statistics buttons and the chart.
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
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.LargeValueFormatter;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

@SuppressWarnings("Convert2Lambda")
public class ActivityPopulation extends Activity {

    private static final Context Context = null;
    /**
     * appPrefs is the per-world preference store chosen in onCreate from WorldId, and it holds the
     * profile, gold and dialog flags. appPrefsWorld is the shared store that only supplies the
     * world id and header color.
     */
    private SharedPreferences appPrefs, appPrefsWorld;
    /**
     * Profile values stay as strings, exactly as stored in preferences or received from the
     * server. refreshScreen parses the numeric ones (gold, year, king count) each time it draws,
     * so a non-numeric value only affects that draw.
     */
    private String UserGold;
    private String UserID;
    private String UserName;
    private String UserNumKings;
    private String UserSex;
    private String UserTitle;
    private String UserTitular;
    private String UserYear;
    private TextView tVName;
    private TextView tVPay;
    private TextView tVPopulationDesc;
    private TextView tVKingdomDesc;
    private TextView tVGoldValue;
    private TextView tVBackBtn;
    private TextView tVResort;
    /**
     * Delay in milliseconds between two poll requests: 300000 ms is five minutes. mPollTask uses
     * it to reschedule itself after each run.
     */
    private static final int REFRESH_INTERVAL = 300000;
    /**
     * The three payment buttons send 50000, 160000 or 320000 gold to the kings. refreshScreen
     * hides each one while the stored gold is below its amount.
     */
    private ImageView iVpay50k;
    private ImageView iVpay160k;
    private ImageView iVpay320k;
    /**
     * King slots are grouped in rows. lLKings holds everything, and lLKing2/lLKing3 sit in the
     * first row. lLKings4to6 holds lLKing5 and lLKing6, and lLKings7to9 holds lLKing8 and lLKing9.
     * Kings 1, 4 and 7 have no own layout field, so each shows whenever its row shows.
     */
    private LinearLayout lLKings;
    private LinearLayout lLKing2;
    private LinearLayout lLKing3;
    private LinearLayout lLKings4to6;
    private LinearLayout lLKing5;
    private LinearLayout lLKing6;
    private LinearLayout lLKings7to9;
    private LinearLayout lLKing8;
    private LinearLayout lLKing9;
    /**
     * Each mood image receives the drawable named "symbol_" plus the matching KingMood string,
     * looked up by name in refreshScreen.
     */
    private ImageView IVKing1Mood;
    private ImageView IVKing2Mood;
    private ImageView IVKing3Mood;
    private ImageView IVKing4Mood;
    private ImageView IVKing5Mood;
    private ImageView IVKing6Mood;
    private ImageView IVKing7Mood;
    private ImageView IVKing8Mood;
    private ImageView IVKing9Mood;
    private ImageView iVKingsInfo;
    private ImageView iVPopulationInfo;
    /**
     * Progress bars occupy the king slots until the first successful update. receiveUpdate then
     * hides them and shows the mood images in their place.
     */
    private ProgressBar pB1KingMood;
    private ProgressBar pB2KingMood;
    private ProgressBar pB3KingMood;
    private ProgressBar pB4KingMood;
    private ProgressBar pB5KingMood;
    private ProgressBar pB6KingMood;
    private ProgressBar pB7KingMood;
    private ProgressBar pB8KingMood;
    private ProgressBar pB9KingMood;
    /**
     * "0" means the intro dialog is still due and "1" means the player has seen it. The value is
     * persisted in appPrefs under the matching key when either dialog is closed.
     */
    private String PopulationInfoShowed = "0";
    private String PopulationKingInfoShowed = "0";
    /**
     * When true, the bundled decorative typeface is used. Otherwise ActivityMain.typeNormalAlt is
     * used with fixed sp sizes.
     */
    private Boolean UserFontEnabled = true;
    /**
     * Population figures as received from the server. The suffix 2 is shown under year minus two,
     * 1 under year minus one, and 0 under the current year. They start as "0" so refreshScreen can
     * draw neutral values before the first reply arrives.
     */
    String PopStatsSum2 = "0";
    String PopStatsSum1 = "0";
    String PopStatsSum0 = "0";
    String PopStatsGrain2 = "0";
    String PopStatsGrain1 = "0";
    String PopStatsGrain0 = "0";
    String PopStatsTax2 = "0";
    String PopStatsTax1 = "0";
    String PopStatsTax0 = "0";
    String PopStatsWar2 = "0";
    String PopStatsWar1 = "0";
    String PopStatsWar0 = "0";    
    /**
     * Mood names for kings 1 to 9, used as drawable suffixes. Each falls back to "neutral"
     * whenever a reply lacks its key.
     */
    String KingMood1 = "neutral";    
    String KingMood2 = "neutral";    
    String KingMood3 = "neutral";    
    String KingMood4 = "neutral";    
    String KingMood5 = "neutral";    
    String KingMood6 = "neutral";    
    String KingMood7 = "neutral";    
    String KingMood8 = "neutral";    
    String KingMood9 = "neutral";    
    /**
     * Read once in onCreate and sent as paramWorldId with every request. A value of 1 also selects
     * the unsuffixed preference file.
     */
    private Integer WorldId = 0;
    /**
     * Color suffix for the header background drawable. The value "no" keeps the layout's default
     * background.
     */
    private String WorldColor = "no";
    /**
     * Text views of the statistics area. They are looked up in onCreate only to receive the font
     * and size settings.
     */
    private TextView tVTabStatsOwnBtn;
    private TextView tVTabStatsMilitaryBtn;
    private TextView tVTabStatsGlobalBtn;
    private TextView tVStatsTaxBtn;
    private TextView tVStatsTaxLongBtn;
    private TextView tVStatsGrainShortBtn;
    private TextView tVStatsGrainLongBtn;
    private TextView tVStatsAllShortBtn;
    private TextView tVStatsAllLongBtn;
    private TextView tVStatsCountryShort;
    private TextView tVStatsCountryLong;
    private TextView tVStatsGrainProShort;
    private TextView tVStatsGrainProLong;
    private TextView tVStatsHead;
    private TextView tVStatsTaxDesc;
    private TextView tVStatsGrainDesc;
    private TextView tVStatsAllDesc;
    private TextView tVStatsCountryDesc;
    private TextView tVStatsGrainProDesc;
    private TextView tVStatsSoldiersDesc;
    private TextView tVStatsSoldiersShort;
    private TextView tVStatsSoldiersLong;
    private TextView tVStatsSoldiersGlobalLong;
    private TextView tVStatsCavalryGlobalLong;
    private TextView tVStatsSpiesGlobalLong;
    private TextView tVStatsGuardsGlobalLong;
    private TextView tVStatsCitizensGlobalLong;
    private TextView tVStatsGrainProGlobalDesc;
    private TextView tVStatsSoldiersGlobalDesc;
    private TextView tVStatsCavalryGlobalDesc;
    private TextView tVStatsSpiesGlobalDesc;
    private TextView tVStatsGuardsGlobalDesc;
    private TextView tVStatsCitizensGlobalDesc;
    private TextView tVStatsGrainProGlobalLong;
    /**
     * Clickable layouts that all share handleClick. Each one maps to one server statistics
     * function.
     */
    private LinearLayout lLStatsTaxBtn;
    private LinearLayout lLStatsTaxLongBtn;
    private LinearLayout lLStatsGrainShortBtn;
    private LinearLayout lLStatsGrainLongBtn;
    private LinearLayout lLStatsAllShortBtn;
    private LinearLayout lLStatsAllLongBtn;
    private LinearLayout lLBackBtn;
    private LinearLayout lLStatsCountryShort;
    private LinearLayout lLStatsCountryLong;
    private LinearLayout lLStatsGrainProShort;
    private LinearLayout lLStatsGrainProLong;
    private LinearLayout lLStatsSoldiersShort;
    private LinearLayout lLStatsSoldiersLong;
    private LinearLayout lLStatsGrainProGlobalLong;
    private LinearLayout lLStatsSoldiersGlobalLong;
    private LinearLayout lLStatsCavalryGlobalLong;
    private LinearLayout lLStatsSpiesGlobalLong;
    private LinearLayout lLStatsGuardsGlobalLong;
    private LinearLayout lLStatsCitizensGlobalLong;
    /**
     * Which statistics tab is open: 1 for own, 2 for military, 3 for global. handleClick reads it
     * to reopen the same group when the chart is closed.
     */
    int ActiveStatsTab = 1;
    /**
     * True while the chart is showing in place of the statistics buttons. onBackPressed uses it to
     * close the chart instead of leaving the screen.
     */
    private Boolean viewChart = false;
    
           
    // alles für Poll-Task
    private Handler mHandler = new Handler();
    /**
     * Poll body, run on the Handler's thread. Each run checks connectivity, sends one
     * UPDPOPULATION request, and schedules the next run. onResume starts the chain and onPause
     * cancels it.
     */
    private Runnable mPollTask = new Runnable() {
        @Override
        public void run() {
            if (ActivityMain.DebugMode) Log.v("POLLTASK", "Executed (Population)");

            // Connectivity is tested before building a request, so no task is created while
            // offline.
            final ConnectivityManager connectivityManager = (ConnectivityManager) ActivityPopulation.this.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isInternetPresent = ActivityMain.isNetworkAvailable(connectivityManager);
            // Without a network the player is told so and sent back through onBackPressed. The
            // reschedule at the end still runs.
            if(!isInternetPresent) {
                // wenn kein Internet aktiv, dann kompletter skip
                if (ActivityMain.DebugMode) Log.v("POLLTASK", "no internet skip request (Population)");
                Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
                onBackPressed();  
            }
            else {

            // A fresh DownloadTask is built for each poll. onResponseListener reads the result
            // through the PollTask field, so the field must refer to the request that is in
            // flight.
            PollTask = new DownloadTask(ActivityPopulation.this, ActivityPopulation.this.getString(R.string.pleaseWaitMsg), onResponseListener);
            PollTask.paramWorldId = WorldId;
            PollTask.paramFunction = "UPDPOPULATION";
            PollTask.paramVersion = "0.761";
            PollTask.paramID = UserID;
            // The poll runs quietly in the background. Only user-triggered requests show the wait
            // dialog.
            PollTask.showWaitDialog = false;
            try {
                // The endpoint URL is assembled from protocol, server and path held in
                // ActivityMain. An exception from execute is only logged, and only in debug mode.
                PollTask.execute(new String[]{ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"+ActivityMain.WWWurl});
            } catch (Exception e) {
                if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + e.getMessage());
            }             

            // The dots around the label mark a request in flight. refreshScreen writes the plain
            // label back once a reply is drawn.
            tVResort.setText("."+getString(R.string.PopulationPeople)+".");

            }

            // Rescheduling happens in both branches, so the chain keeps running until onPause
            // removes the pending callback.
            mHandler.postDelayed(mPollTask, REFRESH_INTERVAL);
        }
    };

    // POLL-TASK ###
    private DownloadTask PollTask;
    /**
     * Handles poll replies. Replies are accepted only while paramFunction still reads
     * UPDPOPULATION, and passed on only after CheckForErrors approves the result.
     */
    protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {
        @Override
        public void onSuccess() {
            // Get a response from the web page succeed
            if (PollTask.paramFunction.equals("UPDPOPULATION")) {
                // Clearing the function name first means a second success call on the same task
                // skips this branch.
                PollTask.paramFunction = "";
                // Verschiedene Result Check Gamerequests
                if (CheckForErrors(PollTask)) {
                    receiveUpdate(PollTask.result);
                }
                
            }
            
        }

        @Override
        public void onFailure(String message) {
            // Unable to get a response from web page
            if (ActivityMain.DebugMode) Log.v("TMP", "Error: " + message);
            // Any transport failure of the poll leaves the screen after a toast, the same as
            // having no network.
            Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
            onBackPressed();
        }
    };    
    
    // KING-TASK ###
    private DownloadTask KingTask;
    /**
     * Handles replies to the king payment buttons. It forwards the result to KingMoneyReturn after
     * the same error checks used for the poll.
     */
    protected DownloadTask.OnResponseListener onResponseListener2 = new DownloadTask.OnResponseListener() {
        @Override
        public void onSuccess() {
            // Get a response from the web page succeed
            if (KingTask.paramFunction.equals("KINGMONEY")) {
                // Cleared so the same payment reply is processed at most once.
                KingTask.paramFunction = "";
                // Verschiedene Result Check Gamerequests
                if (CheckForErrors(KingTask)) {
                    KingMoneyReturn(KingTask.result);
                }
                
            }
            
        }

        @Override
        public void onFailure(String message) {
            // Unable to get a response from web page
            if (ActivityMain.DebugMode) Log.v("TMP", "Error: " + message);
            // On failure the payment buttons are not re-enabled here; the screen is left through
            // onBackPressed.
            Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
            onBackPressed();
        }
    };     
        
    
    // STATS-TASK ###
    private DownloadTask StatsTask;
    /**
     * Handles statistics replies. Unlike the other listeners it does not test paramFunction first,
     * so every successful StatsTask reply reaches StatsReturn once CheckForErrors passes.
     */
    protected DownloadTask.OnResponseListener onResponseListener3 = new DownloadTask.OnResponseListener() {
        @Override
        public void onSuccess() {
            StatsTask.paramFunction = "";
                // Verschiedene Result Check Gamerequests
                if (CheckForErrors(StatsTask)) {
                    StatsReturn(StatsTask.result);
                }
                
            
        }

        @Override
        public void onFailure(String message) {
            // Unable to get a response from web page
            if (ActivityMain.DebugMode) Log.v("TMP", "Error: " + message);
            Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
            onBackPressed();
        }
    };      

    /**
     * Shared click handler for every statistics button and the chart's back button. It first
     * switches the visible layout, then maps the clicked id to a server function and sends the
     * request. The chart itself is filled later by StatsReturn.
     */
    private View.OnClickListener handleClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            
            LinearLayout lLStatsTaxBtns = findViewById(R.id.lLStatsTaxBtns);
            LinearLayout lLStatsGrainBtns = findViewById(R.id.lLStatsGrainBtns);
            LinearLayout lLStatsAllBtns = findViewById(R.id.lLStatsAllBtns);
            LinearLayout lLStatsCountryBtns = findViewById(R.id.lLStatsCountryBtns);
            LinearLayout lLStatsGrainProd = findViewById(R.id.lLStatsGrainProd);
            LinearLayout lLStatsSoldiers = findViewById(R.id.lLStatsSoldiers);
            LinearLayout lLStatsGrainProdGlobal = findViewById(R.id.lLStatsGrainProdGlobal);
            LinearLayout lLStatsSoldiersGlobal = findViewById(R.id.lLStatsSoldiersGlobal);
            LinearLayout lLStatsCavalryGlobal = findViewById(R.id.lLStatsCavalryGlobal);
            LinearLayout lLStatsSpiesGlobal = findViewById(R.id.lLStatsSpiesGlobal);
            LinearLayout lLStatsGuardsGlobal = findViewById(R.id.lLStatsGuardsGlobal);
            LinearLayout lLStatsCitizensGlobal = findViewById(R.id.lLStatsCitizensGlobal);
            View LayTabStatsGroup = findViewById(R.id.lLStatsTabGroup);
            View LayOwnStatsGroup = findViewById(R.id.lLStatsOwnGroup);
            View LayMilitaryStatsGroup = findViewById(R.id.lLStatsMilitaryGroup);
            View LayGlobalStatsGroup = findViewById(R.id.lLStatsGlobalGroup);
            
            // All four groups are hidden first. Each branch below shows only what it needs, so no
            // group from the previous state stays visible.
            LayTabStatsGroup.setVisibility(View.GONE);
            LayOwnStatsGroup.setVisibility(View.GONE);
            LayMilitaryStatsGroup.setVisibility(View.GONE);
            LayGlobalStatsGroup.setVisibility(View.GONE);
            
             // Back from the chart: restore every button row, the tab bar and the group of the tab
             // recorded in ActiveStatsTab. The chart is hidden and the heading is reset.
             if(v.getId() == R.id.lLBackBtn) {
                 lLBackBtn.setVisibility(View.GONE);
                 lLStatsTaxBtns.setVisibility(View.VISIBLE);
                 lLStatsGrainBtns.setVisibility(View.VISIBLE);
                 lLStatsAllBtns.setVisibility(View.VISIBLE);
                 lLStatsCountryBtns.setVisibility(View.VISIBLE);
                 lLStatsGrainProd.setVisibility(View.VISIBLE);
                 lLStatsSoldiers.setVisibility(View.VISIBLE);
                 lLStatsGrainProdGlobal.setVisibility(View.VISIBLE);
                 lLStatsSoldiersGlobal.setVisibility(View.VISIBLE);
                 lLStatsCavalryGlobal.setVisibility(View.VISIBLE);
                 lLStatsSpiesGlobal.setVisibility(View.VISIBLE);
                 lLStatsGuardsGlobal.setVisibility(View.VISIBLE);
                 lLStatsCitizensGlobal.setVisibility(View.VISIBLE);
                 LayTabStatsGroup.setVisibility(View.VISIBLE);
                 // For example, with ActiveStatsTab at 2 only the military group reappears,
                 // matching what onClickTabStabs last selected.
                 if (ActiveStatsTab==1) LayOwnStatsGroup.setVisibility(View.VISIBLE);
                 if (ActiveStatsTab==2) LayMilitaryStatsGroup.setVisibility(View.VISIBLE);
                 if (ActiveStatsTab==3) LayGlobalStatsGroup.setVisibility(View.VISIBLE);
                 BarChart chart = findViewById(R.id.chart2);
                 chart.setVisibility(View.GONE);
                 tVStatsHead.setText(getString(R.string.PopulationStats));
                 viewChart = false;
             } else {
                 // Any other button hides all button rows and shows the back button, so the chart
                 // gets the space. viewChart then routes the device back key to the back button.
                 lLStatsTaxBtns.setVisibility(View.GONE);
                 lLStatsGrainBtns.setVisibility(View.GONE);
                 lLStatsAllBtns.setVisibility(View.GONE);
                 lLStatsCountryBtns.setVisibility(View.GONE);
                 lLStatsGrainProd.setVisibility(View.GONE);
                 lLStatsSoldiers.setVisibility(View.GONE);
                 lLStatsGrainProdGlobal.setVisibility(View.GONE);
                 lLStatsSoldiersGlobal.setVisibility(View.GONE);
                 lLStatsCavalryGlobal.setVisibility(View.GONE);
                 lLStatsSpiesGlobal.setVisibility(View.GONE);
                 lLStatsGuardsGlobal.setVisibility(View.GONE);
                 lLStatsCitizensGlobal.setVisibility(View.GONE);
                 lLBackBtn.setVisibility(View.VISIBLE);
                 viewChart = true;
             }
                     
            // The task is created for every click, including back. It is only executed for the
            // statistics buttons.
            StatsTask = new DownloadTask(ActivityPopulation.this, ActivityPopulation.this.getString(R.string.pleaseWaitMsg), onResponseListener3);
                
                // Each statistics button id maps to one server function name. The reply's
                // RequestResult later picks the chart heading in StatsReturn.
                switch (v.getId()) {
                    case R.id.lLStatsTaxBtn: 
                        StatsTask.paramFunction = "STATSPOPTAXSHORT";
                        break;                     
                    case R.id.lLStatsTaxLongBtn: 
                        StatsTask.paramFunction = "STATSPOPTAXLONG";
                        break; 
                    case R.id.lLStatsGrainBtn: 
                        StatsTask.paramFunction = "STATSPOPGRAINSHORT";
                        break;
                    case R.id.lLStatsGrainLongBtn: 
                        StatsTask.paramFunction = "STATSPOPGRAINLONG";
                        break;
                    case R.id.lLStatsAllShortBtn: 
                        StatsTask.paramFunction = "STATSPOPALLSHORT";
                        break; 
                    case R.id.lLStatsAllLongBtn: 
                        StatsTask.paramFunction = "STATSPOPALLLONG";
                        break;
                    case R.id.lLStatsCountryShort: 
                        StatsTask.paramFunction = "STATSCOUNTRYSHORT";
                        break;                     
                    case R.id.lLStatsCountryLong: 
                        StatsTask.paramFunction = "STATSCOUNTRYLONG";
                        break;
                    case R.id.lLStatsGrainProShort: 
                        StatsTask.paramFunction = "STATSGRAINSHORT";
                        break;
                    case R.id.lLStatsGrainProLong: 
                        StatsTask.paramFunction = "STATSGRAINLONG";
                        break;
                    case R.id.lLStatsSoldiersShort: 
                        StatsTask.paramFunction = "STATSSOLDIERSHORT";
                        break;                     
                    case R.id.lLStatsSoldiersLong: 
                        StatsTask.paramFunction = "STATSSOLDIERLONG";
                        break;                     
                    case R.id.lLStatsGrainProGlobalLong: 
                        StatsTask.paramFunction = "STATSGLOBGRAINPRODUCEDLONG";
                        break;   
                    case R.id.lLStatsSoldiersGlobalLong: 
                        StatsTask.paramFunction = "STATSGLOBSOLDIERLONG";
                        break;                        
                    case R.id.lLStatsCavalryGlobalLong: 
                        StatsTask.paramFunction = "STATSGLOBCAVALRYLONG";
                        break;                        
                    case R.id.lLStatsSpiesGlobalLong: 
                        StatsTask.paramFunction = "STATSGLOBSPIESLONG";
                        break;                       
                    case R.id.lLStatsGuardsGlobalLong: 
                        StatsTask.paramFunction = "STATSGLOBGUARDSLONG";
                        break;                       
                    case R.id.lLStatsCitizensGlobalLong: 
                        StatsTask.paramFunction = "STATSGLOBCITIZENSLONG";
                        break;                                          
                }
                
                // The back button has no case above and needs no data, so the request is skipped
                // for it.
                if (v.getId()!=R.id.lLBackBtn) {
                StatsTask.paramWorldId = WorldId;                
                StatsTask.paramVersion = "0.761";
                StatsTask.paramID = UserID;
                // These requests show the wait dialog, unlike the background poll, because the
                // player is waiting for the chart.
                StatsTask.showWaitDialog = true;
                try {
                StatsTask.execute(new String[]{ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"+ActivityMain.WWWurl});
                } catch (Exception e) {
                if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + e.getMessage());
                }
                }                
         
         }
    };

    
/**
 * Builds the screen from stored preferences. It resolves the world, loads the profile, and
 * redirects to registration when name or ID is missing. It then looks up all views, applies fonts
 * and wide-screen sizes, and attaches click handlers. No network request starts here; onResume
 * starts the poll.
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     // The title feature must be requested before setContentView; the window rejects feature
     // requests after content is set.
     requestWindowFeature(Window.FEATURE_NO_TITLE);
     setContentView(R.layout.activity_population);
     getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
     setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

     // The world id and color come from the global store, because the world decides which profile
     // store to open below.
     appPrefsWorld = getSharedPreferences("ArtTraderGlobal", MODE_PRIVATE);
     WorldId = appPrefsWorld.getInt("AppPrefsWorldId", 0);
     WorldColor = appPrefsWorld.getString("AppPrefsWorldColor", "no");
        
    // The resource configuration is forced to German, so strings are taken from the German
    // resources regardless of device settings.
    Locale locale = new Locale("de");
    Locale.setDefault(locale);
    Configuration config = new Configuration();
    config.locale = locale;
    getBaseContext().getResources().updateConfiguration(config,
    getBaseContext().getResources().getDisplayMetrics());
     
    // World 1 uses the base preference name, while any other world appends its id. For example,
    // world 3 reads "ArtTraderPrefs3".
    if (WorldId == 1) appPrefs = getSharedPreferences("ArtTraderPrefs", MODE_PRIVATE);
    else appPrefs = getSharedPreferences("ArtTraderPrefs" + WorldId, MODE_PRIVATE);
        
    // Defaults apply when a key is absent. An empty name or ID triggers registration, and a
    // missing king count of "0" hides the king section.
    UserName = appPrefs.getString("AppPrefsUser", ""); 
    UserSex = appPrefs.getString("AppPrefsSex", ""); 
    UserTitle = appPrefs.getString("AppPrefsTitle", ""); 
    UserID = appPrefs.getString("AppPrefsID", "");
    UserTitular = appPrefs.getString("AppPrefsTitular", "Prince");
    UserGold = appPrefs.getString("AppPrefsGold", "0");
    PopulationInfoShowed = appPrefs.getString("AppPrefsPopulationInfoShowed", "0");
    PopulationKingInfoShowed = appPrefs.getString("AppPrefsPopulationKingInfoShowed", "0");
    UserYear = appPrefs.getString("AppPrefsYear", "5");
    UserNumKings = appPrefs.getString("AppPrefsNumKings", "0");
    UserFontEnabled = appPrefs.getBoolean("AppPrefsFontEnabled", true); 
    
    
    // A missing name or ID means no usable profile, so the registration screen replaces this one.
    if (UserName.equals("") || UserID.equals("")) {
        // Wenn Namen oder ID leer, dann Registrieren und hier beenden!
        Intent register_intent = new Intent(ActivityPopulation.this, ActivityRegister.class);
        // CLEAR_TOP and SINGLE_TOP reuse an existing registration activity in the back stack
        // instead of stacking a new one.
        register_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(register_intent);  
        finish();
    }
    
    // Both typefaces are loaded from the app's assets. The heading font goes to the name line and
    // the other to the text views.
    Typeface typeHead = Typeface.createFromAsset(getAssets(),"fonts/ballantines-big.ttf");
    Typeface typeText = Typeface.createFromAsset(getAssets(),"fonts/ballantines-demibold.ttf");
    
    tVName = findViewById(R.id.tVName); 
    tVName.setTypeface(typeHead);
    tVResort = findViewById(R.id.tVResort);
    tVResort.setTypeface(typeText);
    tVPopulationDesc = findViewById(R.id.tVPopulationDesc);
    tVPopulationDesc.setTypeface(typeText);
    tVKingdomDesc = findViewById(R.id.tVKingdomDesc);
    tVKingdomDesc.setTypeface(typeText);
    tVPay = findViewById(R.id.tVPay);
    tVPay.setTypeface(typeText);
    // The gold total is shown in the view with id tVGoldValueSoldiers.
    tVGoldValue = findViewById(R.id.tVGoldValueSoldiers);
    tVStatsHead = findViewById(R.id.tVStatsHead);
    tVStatsHead.setTypeface(typeText);
    tVTabStatsOwnBtn = findViewById(R.id.tVTabStatsOwnBtn);
    tVTabStatsMilitaryBtn = findViewById(R.id.tVTabStatsMilitaryBtn);
    tVTabStatsGlobalBtn = findViewById(R.id.tVTabStatsGlobalBtn);
    tVStatsTaxDesc = findViewById(R.id.tVStatsTaxDesc);
    tVStatsTaxBtn  = findViewById(R.id.tVStatsTaxBtn);
    tVStatsTaxLongBtn = findViewById(R.id.tVStatsTaxLongBtn);
    tVStatsGrainDesc = findViewById(R.id.tVStatsGrainDesc);
    tVStatsGrainShortBtn = findViewById(R.id.tVStatsGrainBtn);
    tVStatsGrainLongBtn = findViewById(R.id.tVStatsGrainLongBtn);
    tVStatsCountryDesc = findViewById(R.id.tVStatsCountryDesc);
    tVStatsCountryShort = findViewById(R.id.tVStatsCountryShort);
    tVStatsCountryLong = findViewById(R.id.tVStatsCountryLong);
    tVStatsGrainProDesc = findViewById(R.id.tVStatsGrainProDesc);
    tVStatsGrainProShort = findViewById(R.id.tVStatsGrainProShort);
    tVStatsGrainProLong = findViewById(R.id.tVStatsGrainProLong);
    tVStatsSoldiersDesc = findViewById(R.id.tVStatsSoldiersDesc);
    tVStatsSoldiersShort   = findViewById(R.id.tVStatsSoldiersShort);
    tVStatsSoldiersLong = findViewById(R.id.tVStatsSoldiersLong);
    tVStatsGrainProGlobalDesc = findViewById(R.id.tVStatsGrainProGlobalDesc);
    tVStatsGrainProGlobalLong = findViewById(R.id.tVStatsGrainProGlobalLong);
    tVStatsSoldiersGlobalDesc = findViewById(R.id.tVStatsSoldiersGlobalDesc);
    tVStatsSoldiersGlobalLong = findViewById(R.id.tVStatsSoldiersGlobalLong);
    tVStatsCavalryGlobalDesc = findViewById(R.id.tVStatsCavalryGlobalDesc);
    tVStatsCavalryGlobalLong = findViewById(R.id.tVStatsCavalryGlobalLong);    
    tVStatsSpiesGlobalDesc = findViewById(R.id.tVStatsSpiesGlobalDesc);
    tVStatsSpiesGlobalLong = findViewById(R.id.tVStatsSpiesGlobalLong);
    tVStatsGuardsGlobalDesc = findViewById(R.id.tVStatsGuardsGlobalDesc);
    tVStatsGuardsGlobalLong = findViewById(R.id.tVStatsGuardsGlobalLong);
    tVStatsCitizensGlobalDesc = findViewById(R.id.tVStatsCitizensGlobalDesc);
    tVStatsCitizensGlobalLong = findViewById(R.id.tVStatsCitizensGlobalLong);    
    tVStatsAllDesc = findViewById(R.id.tVStatsAllDesc);
    tVStatsAllShortBtn = findViewById(R.id.tVStatsAllShortBtn);
    tVStatsAllLongBtn = findViewById(R.id.tVStatsAllLongBtn);
    tVBackBtn = findViewById(R.id.tVBackBtn);
    tVBackBtn.setTypeface(typeText);
    // Header views of the military statistics are only styled here, so local variables are enough.
    TextView tVTrainSolHead = findViewById(R.id.tVStatsSoldiesHead);
    TextView tVTrainSolRoundHead = findViewById(R.id.tVStatsSoldiersRoundHead);
    TextView tVTrainSoAllHead = findViewById(R.id.tVStatsSoldiersAllHead);
    TextView tVTrainSpiesHead = findViewById(R.id.tVStatsSpiesHead);
    TextView tVTrainSpiesRoundHead = findViewById(R.id.tVStatsSpiesRoundHead);
    TextView tVTrainSpiesAllHead = findViewById(R.id.tVStatsSpiesAllHead); 
    
    // With the custom font on, only the typeface changes and the layout sizes stay. Otherwise the
    // alternate typeface gets explicit sizes.
    if (UserFontEnabled){ 
        tVTabStatsOwnBtn.setTypeface(typeText);
        tVTabStatsMilitaryBtn.setTypeface(typeText);
        tVTabStatsGlobalBtn.setTypeface(typeText);
        tVStatsTaxDesc.setTypeface(typeText);    
        tVStatsTaxBtn .setTypeface(typeText);
        tVStatsTaxLongBtn.setTypeface(typeText);    
        tVStatsGrainDesc.setTypeface(typeText);
        tVStatsGrainShortBtn.setTypeface(typeText);
        tVStatsGrainLongBtn.setTypeface(typeText);   
        tVStatsAllDesc.setTypeface(typeText);
        tVStatsAllShortBtn.setTypeface(typeText);
        tVStatsAllLongBtn.setTypeface(typeText);    
        tVStatsCountryDesc.setTypeface(typeText);
        tVStatsCountryShort.setTypeface(typeText);
        tVStatsCountryLong.setTypeface(typeText);
        tVStatsGrainProDesc.setTypeface(typeText);
        tVStatsGrainProShort.setTypeface(typeText);
        tVStatsGrainProLong.setTypeface(typeText);
        tVStatsSoldiersDesc.setTypeface(typeText);
        tVStatsSoldiersShort.setTypeface(typeText);
        tVStatsSoldiersLong.setTypeface(typeText);        
        tVStatsGrainProGlobalDesc.setTypeface(typeText);
        tVStatsGrainProGlobalLong.setTypeface(typeText);
        tVStatsSoldiersGlobalDesc.setTypeface(typeText);
        tVStatsSoldiersGlobalLong.setTypeface(typeText);
        tVStatsCavalryGlobalDesc.setTypeface(typeText);
        tVStatsCavalryGlobalLong.setTypeface(typeText);
        tVStatsSpiesGlobalDesc.setTypeface(typeText);
        tVStatsSpiesGlobalLong.setTypeface(typeText);
        tVStatsGuardsGlobalDesc.setTypeface(typeText);
        tVStatsGuardsGlobalLong.setTypeface(typeText);
        tVStatsCitizensGlobalDesc.setTypeface(typeText);
        tVStatsCitizensGlobalLong.setTypeface(typeText);
        tVTrainSolHead.setTypeface(typeText);
        tVTrainSolRoundHead.setTypeface(typeText);
        tVTrainSoAllHead.setTypeface(typeText);
        tVTrainSpiesHead.setTypeface(typeText);
        tVTrainSpiesRoundHead.setTypeface(typeText);
        tVTrainSpiesAllHead.setTypeface(typeText);
    } else {
        // Alternate font sizes: tab labels and descriptions get 14 sp, buttons and small headers
        // get 12 sp.
        tVTabStatsOwnBtn.setTypeface(ActivityMain.typeNormalAlt);
        tVTabStatsOwnBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        tVTabStatsMilitaryBtn.setTypeface(ActivityMain.typeNormalAlt);
        tVTabStatsMilitaryBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        tVTabStatsGlobalBtn.setTypeface(ActivityMain.typeNormalAlt);
        tVTabStatsGlobalBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        tVStatsTaxDesc.setTypeface(ActivityMain.typeNormalAlt);    
        tVStatsTaxDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        tVStatsTaxBtn.setTypeface(ActivityMain.typeNormalAlt);    
        tVStatsTaxBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        tVStatsTaxLongBtn.setTypeface(ActivityMain.typeNormalAlt);    
        tVStatsTaxLongBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        tVStatsGrainDesc.setTypeface(ActivityMain.typeNormalAlt); 
        tVStatsGrainDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        tVStatsGrainShortBtn.setTypeface(ActivityMain.typeNormalAlt);   
        tVStatsGrainShortBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        tVStatsGrainLongBtn.setTypeface(ActivityMain.typeNormalAlt); 
        tVStatsGrainLongBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        tVStatsAllDesc.setTypeface(ActivityMain.typeNormalAlt); 
        tVStatsAllDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        tVStatsAllShortBtn.setTypeface(ActivityMain.typeNormalAlt); 
        tVStatsAllShortBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        tVStatsAllLongBtn.setTypeface(ActivityMain.typeNormalAlt); 
        tVStatsAllLongBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        tVStatsCountryDesc.setTypeface(ActivityMain.typeNormalAlt); 
        tVStatsCountryDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        tVStatsCountryShort.setTypeface(ActivityMain.typeNormalAlt); 
        tVStatsCountryShort.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        tVStatsCountryLong.setTypeface(ActivityMain.typeNormalAlt); 
        tVStatsCountryLong.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        tVStatsGrainProDesc.setTypeface(ActivityMain.typeNormalAlt); 
        tVStatsGrainProDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        tVStatsGrainProShort.setTypeface(ActivityMain.typeNormalAlt); 
        tVStatsGrainProShort.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        tVStatsGrainProLong.setTypeface(ActivityMain.typeNormalAlt); 
        tVStatsGrainProLong.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        tVStatsSoldiersDesc.setTypeface(ActivityMain.typeNormalAlt); 
        tVStatsSoldiersDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        tVStatsSoldiersShort.setTypeface(ActivityMain.typeNormalAlt); 
        tVStatsSoldiersShort.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        tVStatsSoldiersLong.setTypeface(ActivityMain.typeNormalAlt); 
        tVStatsSoldiersLong.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);        
        tVStatsGrainProGlobalDesc.setTypeface(ActivityMain.typeNormalAlt); 
        tVStatsGrainProGlobalDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        tVStatsGrainProGlobalLong.setTypeface(ActivityMain.typeNormalAlt); 
        tVStatsGrainProGlobalLong.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        tVStatsSoldiersGlobalDesc.setTypeface(ActivityMain.typeNormalAlt); 
        tVStatsSoldiersGlobalDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        tVStatsSoldiersGlobalLong.setTypeface(ActivityMain.typeNormalAlt); 
        tVStatsSoldiersGlobalLong.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        tVStatsCavalryGlobalDesc.setTypeface(ActivityMain.typeNormalAlt); 
        tVStatsCavalryGlobalDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        tVStatsCavalryGlobalLong.setTypeface(ActivityMain.typeNormalAlt); 
        tVStatsCavalryGlobalLong.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        tVStatsSpiesGlobalDesc.setTypeface(ActivityMain.typeNormalAlt); 
        tVStatsSpiesGlobalDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        tVStatsSpiesGlobalLong.setTypeface(ActivityMain.typeNormalAlt); 
        tVStatsSpiesGlobalLong.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        tVStatsGuardsGlobalDesc.setTypeface(ActivityMain.typeNormalAlt); 
        tVStatsGuardsGlobalDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        tVStatsGuardsGlobalLong.setTypeface(ActivityMain.typeNormalAlt); 
        tVStatsGuardsGlobalLong.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        tVStatsCitizensGlobalDesc.setTypeface(ActivityMain.typeNormalAlt); 
        tVStatsCitizensGlobalDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        tVStatsCitizensGlobalLong.setTypeface(ActivityMain.typeNormalAlt); 
        tVStatsCitizensGlobalLong.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        tVTrainSolHead.setTypeface(ActivityMain.typeNormalAlt);
        tVTrainSolHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        tVTrainSolRoundHead.setTypeface(ActivityMain.typeNormalAlt);
        tVTrainSolRoundHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        tVTrainSoAllHead.setTypeface(ActivityMain.typeNormalAlt);
        tVTrainSoAllHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        tVTrainSpiesHead.setTypeface(ActivityMain.typeNormalAlt);
        tVTrainSpiesHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        tVTrainSpiesRoundHead.setTypeface(ActivityMain.typeNormalAlt);
        tVTrainSpiesRoundHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        tVTrainSpiesAllHead.setTypeface(ActivityMain.typeNormalAlt);
        tVTrainSpiesAllHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);        
    }  

    // Screen width converted to dp. For example, 1080 px at density 3.0 gives 360 dp, and 1600 px
    // at density 2.0 gives 800 dp.
    Display display = this.getWindowManager().getDefaultDisplay();
    DisplayMetrics metrics = new DisplayMetrics();
    display.getMetrics(metrics);
    float scaleFactor = getResources().getDisplayMetrics().density;
    float dpWidth  = metrics.widthPixels / scaleFactor;
        
    // Above 500 dp the descriptions grow to 20 sp and the name to 26 sp. This runs after the font
    // branch, so it overrides the 14 sp set there.
    if (dpWidth > 500) {
        tVStatsTaxDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tVStatsGrainDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tVStatsAllDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tVStatsCountryDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tVStatsGrainProDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tVStatsSoldiersDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tVStatsGrainProGlobalDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tVStatsSoldiersGlobalDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tVStatsCavalryGlobalDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tVStatsSpiesGlobalDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tVStatsGuardsGlobalDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tVStatsCitizensGlobalDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tVName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
    }   
        
    iVpay50k = findViewById(R.id.iVpay50k);
    iVpay160k = findViewById(R.id.iVpay160k);
    iVpay320k = findViewById(R.id.iVpay320k);
    
    lLKings = findViewById(R.id.lLKings);
    lLKing2 = findViewById(R.id.lLKing2);
    lLKing3 = findViewById(R.id.lLKing3);
    lLKings4to6 = findViewById(R.id.lLKings4to6);
    lLKing5 = findViewById(R.id.lLKing5);
    lLKing6 = findViewById(R.id.lLKing6);
    lLKings7to9 = findViewById(R.id.lLKings7to9);
    lLKing8 = findViewById(R.id.lLKing8);
    lLKing9 = findViewById(R.id.lLKing9);   
    lLStatsTaxBtn = findViewById(R.id.lLStatsTaxBtn);
    lLStatsTaxLongBtn = findViewById(R.id.lLStatsTaxLongBtn);
    lLStatsAllShortBtn = findViewById(R.id.lLStatsAllShortBtn);
    lLStatsAllLongBtn = findViewById(R.id.lLStatsAllLongBtn);
    lLStatsGrainShortBtn = findViewById(R.id.lLStatsGrainBtn);
    lLStatsGrainLongBtn = findViewById(R.id.lLStatsGrainLongBtn);
    lLBackBtn = findViewById(R.id.lLBackBtn);
    lLStatsCountryShort = findViewById(R.id.lLStatsCountryShort);
    lLStatsCountryLong = findViewById(R.id.lLStatsCountryLong);
    lLStatsGrainProShort = findViewById(R.id.lLStatsGrainProShort);
    lLStatsGrainProLong = findViewById(R.id.lLStatsGrainProLong);
    lLStatsSoldiersShort = findViewById(R.id.lLStatsSoldiersShort);
    lLStatsSoldiersLong = findViewById(R.id.lLStatsSoldiersLong);
    lLStatsGrainProGlobalLong = findViewById(R.id.lLStatsGrainProGlobalLong);
    lLStatsSoldiersGlobalLong = findViewById(R.id.lLStatsSoldiersGlobalLong);
    lLStatsCavalryGlobalLong = findViewById(R.id.lLStatsCavalryGlobalLong);
    lLStatsSpiesGlobalLong = findViewById(R.id.lLStatsSpiesGlobalLong);
    lLStatsGuardsGlobalLong = findViewById(R.id.lLStatsGuardsGlobalLong);
    lLStatsCitizensGlobalLong = findViewById(R.id.lLStatsCitizensGlobalLong);
    
    IVKing1Mood = findViewById(R.id.IVKing1Mood);
    IVKing2Mood = findViewById(R.id.IVKing2Mood);
    IVKing3Mood = findViewById(R.id.IVKing3Mood);
    IVKing4Mood = findViewById(R.id.IVKing4Mood);
    IVKing5Mood = findViewById(R.id.IVKing5Mood);
    IVKing6Mood = findViewById(R.id.IVKing6Mood);
    IVKing7Mood = findViewById(R.id.IVKing7Mood);
    IVKing8Mood = findViewById(R.id.IVKing8Mood);
    IVKing9Mood = findViewById(R.id.IVKing9Mood);
     
    iVKingsInfo = findViewById(R.id.iVKingsInfo);    
    iVPopulationInfo = findViewById(R.id.iVPopulationInfo);
    
    pB1KingMood = findViewById(R.id.pB1KingMood);
    pB2KingMood = findViewById(R.id.pB2KingMood);
    pB3KingMood = findViewById(R.id.pB3KingMood);
    pB4KingMood = findViewById(R.id.pB4KingMood);
    pB5KingMood = findViewById(R.id.pB5KingMood);
    pB6KingMood = findViewById(R.id.pB6KingMood);
    pB7KingMood = findViewById(R.id.pB7KingMood);
    pB8KingMood = findViewById(R.id.pB8KingMood);
    pB9KingMood = findViewById(R.id.pB9KingMood); 
    
    // The header background is looked up by name as "main_head_background_" plus the world color.
    // It is only replaced when a color other than "no" is stored.
    if (!WorldColor.equals("no")) {        
        LinearLayout linLayHead = findViewById(R.id.LinLayHead);
        int resID = getResources().getIdentifier("main_head_background_" + WorldColor, "drawable", getPackageName());
        linLayHead.setBackgroundResource(resID);
    }
    
    // The displayed name is composed by ActivityMain from sex, title, name and titular.
    tVName.setText(ActivityMain.getName(UserSex,UserTitle,UserName,true,UserTitular));

    // Pays 50000 gold to the kings. The same pattern is used by the 160000 and 320000 buttons
    // below, which differ only in the amount sent.
    iVpay50k.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {    
                      
            // All three buttons are disabled at once so no second payment starts while one is
            // pending. They are re-enabled when the network is missing or by KingMoneyReturn.
            iVpay50k.setEnabled(false);    
            iVpay160k.setEnabled(false);    
            iVpay320k.setEnabled(false);    
              
             final ConnectivityManager connectivityManager = (ConnectivityManager) ActivityPopulation.this.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isInternetPresent = ActivityMain.isNetworkAvailable(connectivityManager);
            // Offline: nothing is sent, so the buttons are enabled again right away after the
            // toast.
            if(!isInternetPresent) {
                Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();            
                iVpay50k.setEnabled(true);
                iVpay160k.setEnabled(true);
                iVpay320k.setEnabled(true);
            }
            else {              
                // KingTask is a field because onResponseListener2 reads its result and function
                // name when the reply arrives.
                KingTask = new DownloadTask(ActivityPopulation.this, ActivityPopulation.this.getString(R.string.pleaseWaitMsg), onResponseListener2);
                KingTask.paramWorldId = WorldId;
                KingTask.paramFunction = "KINGMONEY";
                KingTask.paramVersion = "0.761";
                KingTask.paramID = UserID;
                // The amount is sent as a string, matching the threshold that makes this button
                // visible in refreshScreen.
                KingTask.paramKingMoney = "50000";
                KingTask.showWaitDialog = true;
                try {
                    KingTask.execute(new String[]{ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"+ActivityMain.WWWurl});
                } catch (Exception e) {
                if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + e.getMessage());
                } 
            }
         }
    });
    
    // Same flow as the 50000 button, sending 160000.
    iVpay160k.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
                      
            iVpay50k.setEnabled(false);    
            iVpay160k.setEnabled(false);    
            iVpay320k.setEnabled(false);      
              
                final ConnectivityManager connectivityManager = (ConnectivityManager) ActivityPopulation.this.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isInternetPresent = ActivityMain.isNetworkAvailable(connectivityManager);
            if(!isInternetPresent) {
                Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();            
                iVpay50k.setEnabled(true);
                iVpay160k.setEnabled(true);
                iVpay320k.setEnabled(true);
            }
            else {              
                KingTask = new DownloadTask(ActivityPopulation.this, ActivityPopulation.this.getString(R.string.pleaseWaitMsg), onResponseListener2);
                KingTask.paramWorldId = WorldId;
                KingTask.paramFunction = "KINGMONEY";
                KingTask.paramVersion = "0.761";
                KingTask.paramID = UserID;
                KingTask.paramKingMoney = "160000";
                KingTask.showWaitDialog = true;
                try {
                    KingTask.execute(new String[]{ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"+ActivityMain.WWWurl});
                } catch (Exception e) {
                if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + e.getMessage());
                } 
            }
         }
    });
    
    // Same flow as the 50000 button, sending 320000.
    iVpay320k.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
                      
            iVpay50k.setEnabled(false);    
            iVpay160k.setEnabled(false);    
            iVpay320k.setEnabled(false);      
              
                final ConnectivityManager connectivityManager = (ConnectivityManager) ActivityPopulation.this.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isInternetPresent = ActivityMain.isNetworkAvailable(connectivityManager);
            if(!isInternetPresent) {
                Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();            
                iVpay50k.setEnabled(true);
                iVpay160k.setEnabled(true);
                iVpay320k.setEnabled(true);
            }
            else {              
                KingTask = new DownloadTask(ActivityPopulation.this, ActivityPopulation.this.getString(R.string.pleaseWaitMsg), onResponseListener2);
                KingTask.paramWorldId = WorldId;
                KingTask.paramFunction = "KINGMONEY";
                KingTask.paramVersion = "0.761";
                KingTask.paramID = UserID;
                KingTask.paramKingMoney = "320000";
                KingTask.showWaitDialog = true;
                try {
                    KingTask.execute(new String[]{ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"+ActivityMain.WWWurl});
                } catch (Exception e) {
                if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + e.getMessage());
                } 
            }
         }
    });
    
    // Resetting the flag and rerunning onResume shows the king intro again. onResume also
    // schedules a poll after 100 ms and redraws the screen.
    iVKingsInfo.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {    
          
            PopulationKingInfoShowed = "0";
            onResume();
         }
    });
    
    // Same approach for the population intro: the flag goes back to "0" and onResume shows the
    // dialog again.
    iVPopulationInfo.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {    
          
            PopulationInfoShowed = "0";
            onResume();
         }
    });
    
    // Every statistics button and the back button share one handler, which tells them apart by
    // view id.
    lLStatsTaxBtn.setOnClickListener(handleClick);
    lLStatsTaxLongBtn.setOnClickListener(handleClick);
    lLStatsGrainShortBtn.setOnClickListener(handleClick);
    lLStatsGrainLongBtn.setOnClickListener(handleClick);
    lLStatsAllShortBtn.setOnClickListener(handleClick);
    lLStatsAllLongBtn.setOnClickListener(handleClick);
    lLBackBtn.setOnClickListener(handleClick);         
    lLStatsCountryShort.setOnClickListener(handleClick);    
    lLStatsCountryLong.setOnClickListener(handleClick);
    lLStatsGrainProShort.setOnClickListener(handleClick);
    lLStatsGrainProLong.setOnClickListener(handleClick);
    lLStatsSoldiersShort.setOnClickListener(handleClick);
    lLStatsSoldiersLong.setOnClickListener(handleClick);         
    lLStatsGrainProGlobalLong.setOnClickListener(handleClick); 
    lLStatsSoldiersGlobalLong.setOnClickListener(handleClick); 
    lLStatsCavalryGlobalLong.setOnClickListener(handleClick); 
    lLStatsSpiesGlobalLong.setOnClickListener(handleClick); 
    lLStatsGuardsGlobalLong.setOnClickListener(handleClick); 
    lLStatsCitizensGlobalLong.setOnClickListener(handleClick);        
 
    
}  
    
/**
 * While the chart is open, the back key acts like the on-screen back button and returns to the
 * statistics list. Otherwise the activity closes with a slide animation.
 */
@Override
public void onBackPressed()// wenn Back Button gedrückt wurde...
{
    if (viewChart) { lLBackBtn.performClick(); }
    else {
    super.onBackPressed();
    // The custom transition is applied right after super.onBackPressed so it replaces the default
    // exit animation.
    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }
}
    
/**
 * Runs when the screen becomes active and when an info icon is tapped. It refreshes the user ID,
 * shows any due intro dialogs, schedules the first poll, and draws cached values.
 */
@Override
public void onResume() {
    super.onResume();    
    
    // The ID is re-read from preferences, so the next request uses the currently stored value.
    UserID = appPrefs.getString("AppPrefsID", ""); 
    
    // The population intro appears until the player closes it once, by OK or by cancelling. Both
    // paths store "1".
    if (PopulationInfoShowed.equals("0")) {                 
            final Dialog myDialog = new Dialog(this);
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Hide Title Bar
            myDialog.setContentView(R.layout.popup_population_intro);
            myDialog.setCancelable(true);

            TextView tVInfo = myDialog.findViewById(R.id.tVpopGrainInfo);
            // Both branches use typeNormal. Without the custom font the text is also enlarged to
            // 17 sp with 1.2 line spacing.
            if (UserFontEnabled) {
                tVInfo.setTypeface(ActivityMain.typeNormal);
            } else {
                tVInfo.setTypeface(ActivityMain.typeNormal);
                tVInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
                tVInfo.setLineSpacing(0, 1.2F);
            }
            
            LinearLayout lLOk = myDialog.findViewById(R.id.lLProtectInfo);
            
            // Closing with OK stores the flag before dismissing, so the dialog does not return on
            // the next onResume.
            lLOk.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {                  	
                
                SharedPreferences.Editor editor = appPrefs.edit();
                editor.putString("AppPrefsPopulationInfoShowed", "1");
                PopulationInfoShowed = "1";
                // commit writes synchronously, so the flag is on disk before the dialog goes away.
                editor.commit();
                
                myDialog.dismiss(); }
               } );                     
            // Cancelling with back or an outside tap counts as seen too and stores the same flag.
            myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                  @Override
                  public void onCancel(DialogInterface arg0) {                
                      
                  SharedPreferences.Editor editor = appPrefs.edit();
                  editor.putString("AppPrefsPopulationInfoShowed", "1");
                  PopulationInfoShowed = "1";
                  editor.commit(); 
                      
                  myDialog.dismiss();                  
                  }
              });        
            myDialog.show();
 
    }
     
    // The king intro is only due when the player has kings and has not seen it yet. The count is
    // compared as text, so only the exact string "0" counts as none.
    if ((!UserNumKings.equals("0")) && (PopulationKingInfoShowed.equals("0"))) {                 
            final Dialog myDialog = new Dialog(this);
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Hide Title Bar
            // The population intro layout is reused; the text and image are swapped below for the
            // king version.
            myDialog.setContentView(R.layout.popup_population_intro);
            myDialog.setCancelable(true);

            TextView tVInfo = myDialog.findViewById(R.id.tVpopGrainInfo);
            if (UserFontEnabled) {
                tVInfo.setTypeface(ActivityMain.typeNormal);
            } else {
                tVInfo.setTypeface(ActivityMain.typeNormal);
                tVInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
                tVInfo.setLineSpacing(0, 1.2F);
            }
            tVInfo.setText(getString(R.string.PopulationKingInfo));
            
            // The logo is replaced with the drawable named symbol_king, looked up by name at
            // runtime.
            ImageView iVFood = myDialog.findViewById(R.id.iVLogo);
                        int resID = getApplicationContext().getResources().getIdentifier("symbol_king", "drawable", getApplicationContext().getPackageName());
                        iVFood.setImageResource(resID);			
            
            LinearLayout lLOk = myDialog.findViewById(R.id.lLProtectInfo);
            
            lLOk.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {                  	
                
                SharedPreferences.Editor editor = appPrefs.edit();
                editor.putString("AppPrefsPopulationKingInfoShowed", "1");
                PopulationKingInfoShowed = "1";
                editor.commit();
                
                myDialog.dismiss(); }
               } );                     
            myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                  @Override
                  public void onCancel(DialogInterface arg0) {                
                      
                  SharedPreferences.Editor editor = appPrefs.edit();
                  editor.putString("AppPrefsPopulationKingInfoShowed", "1");
                  PopulationKingInfoShowed = "1";
                  editor.commit(); 
                      
                  myDialog.dismiss();                  
                  }
              });        
            myDialog.show();
 
    }
    
    // The first poll follows after 100 ms rather than waiting a full interval. It then repeats
    // every REFRESH_INTERVAL.
    mHandler.postDelayed(mPollTask, 100);    
    // Cached field values are drawn at once, so the screen is filled before the reply arrives.
    refreshScreen(true);
}

/**
 * Removing the pending callback ends the poll chain while the screen is not in the foreground;
 * onResume starts it again.
 */
@Override
public void onPause() {
    super.onPause();
   
    mHandler.removeCallbacks(mPollTask);
}

/**
 * Switches among the own, military and global statistics groups for the tapped tab view. The
 * active tab is fully opaque, the others are shown at half opacity, and ActiveStatsTab records the
 * choice for handleClick.
 */
public void onClickTabStabs(  View view){
    LinearLayout lLTabStatsOwn = findViewById(R.id.lLTabStatsOwn);
    LinearLayout lLTabStatsMilitary = findViewById(R.id.lLTabStatsMilitary);
    LinearLayout lLTabStatsGlobal = findViewById(R.id.lLTabStatsGlobal);
    LinearLayout LayOwnStatsGroup = findViewById(R.id.lLStatsOwnGroup);
    LinearLayout LayMilitaryStatsGroup = findViewById(R.id.lLStatsMilitaryGroup);
    LinearLayout LayGlobalStatsGroup = findViewById(R.id.lLStatsGlobalGroup);
    
    if (view.getId() == R.id.lLTabStatsOwn) {
        // Tapping the tab that is already active changes nothing.
        if (ActiveStatsTab==1) return;
        ActiveStatsTab = 1;
        LayOwnStatsGroup.setVisibility(View.VISIBLE);
        lLTabStatsOwn.setAlpha(1F);
        LayMilitaryStatsGroup.setVisibility(View.GONE);
        lLTabStatsMilitary.setAlpha(0.5F);
        LayGlobalStatsGroup.setVisibility(View.GONE);
        lLTabStatsGlobal.setAlpha(0.5F);
    }
    
    if (view.getId() == R.id.lLTabStatsMilitary) {
        if (ActiveStatsTab==2) return;
        ActiveStatsTab = 2;
        LayOwnStatsGroup.setVisibility(View.GONE);
        lLTabStatsOwn.setAlpha(0.5F);
        LayMilitaryStatsGroup.setVisibility(View.VISIBLE);
        lLTabStatsMilitary.setAlpha(1F);
        LayGlobalStatsGroup.setVisibility(View.GONE);
        lLTabStatsGlobal.setAlpha(0.5F);
    }
          
    if (view.getId() == R.id.lLTabStatsGlobal) {
        if (ActiveStatsTab==3) return;
        ActiveStatsTab = 3;
        LayOwnStatsGroup.setVisibility(View.GONE);
        lLTabStatsOwn.setAlpha(0.5F);
        LayMilitaryStatsGroup.setVisibility(View.GONE);
        lLTabStatsMilitary.setAlpha(0.5F);
        LayGlobalStatsGroup.setVisibility(View.VISIBLE);
        lLTabStatsGlobal.setAlpha(1F);
    }
    
}
    
/**
 * Redraws the screen from the string fields filled by receiveUpdate or KingMoneyReturn. It parses
 * the numbers, toggles king rows and payment buttons by count and gold, sets mood images and year
 * labels, and picks an icon for each yearly balance.
 */
private void refreshScreen (boolean anim) {
    
    int NumKings = 0;
    // The plain label replaces the dotted one the poll sets, showing that no request is pending.
    tVResort.setText(getString(R.string.PopulationPeople));
    int tmpGold = 0;
    int tmpStatsSum2 = 0;
    int tmpStatsSum1 = 0;
    int tmpStatsSum0 = 0;
    int tmpYear = 0;
  
    // The values are parsed in a fixed order inside one try. A bad value stops the remaining
    // parses, and those keep their initial 0. For example, a non-numeric PopStatsSum1 leaves Sum0,
    // gold and the king count at 0 for this draw.
    try {
        tmpYear = Integer.parseInt(UserYear);
        tmpStatsSum2 = Integer.parseInt(PopStatsSum2);
        tmpStatsSum1 = Integer.parseInt(PopStatsSum1);
        tmpStatsSum0 = Integer.parseInt(PopStatsSum0);
        tmpGold = Integer.parseInt(UserGold);
        NumKings = Integer.parseInt(UserNumKings);
    }  catch(NumberFormatException  e){
       if (ActivityMain.DebugMode) Log.v("ERROR", "Exception parseInt (GrainMarket) " + e.getMessage());
    }
    // The gold text is formatted from the original string, not from the parsed value.
    tVGoldValue.setText(ActivityMain.formatValueLong(UserGold));
    
    // With no kings the whole king section is hidden, together with its payment buttons and moods.
    if (NumKings == 0) {
        lLKings.setVisibility(View.GONE);
    } else {
        lLKings.setVisibility(View.VISIBLE);
        
        // Each button appears only if the gold covers its amount. For example, 200000 gold hides
        // the 320000 button and shows the 160000 and 50000 buttons.
        if (tmpGold<320000) { iVpay320k.setVisibility(View.GONE); } else { iVpay320k.setVisibility(View.VISIBLE); }
        if (tmpGold<160000) { iVpay160k.setVisibility(View.GONE); } else { iVpay160k.setVisibility(View.VISIBLE); }
        if (tmpGold<50000) { iVpay50k.setVisibility(View.GONE); } else { iVpay50k.setVisibility(View.VISIBLE); }
        
        // King 1 has no own layout, so its mood is set whenever the section is visible.
        int resID1 = getApplicationContext().getResources().getIdentifier("symbol_"+KingMood1, "drawable", getApplicationContext().getPackageName());
        IVKing1Mood.setImageResource(resID1);
        // Two or more kings show slot 2, and slot 3 from three kings. Moods 2 and 3 are set in
        // both cases, even while slot 3 is hidden.
        if (NumKings>1) {
                lLKing2.setVisibility(View.VISIBLE);                
            if (NumKings>2) {
                lLKing3.setVisibility(View.VISIBLE);                
            } else {
                lLKing3.setVisibility(View.GONE);                
            }
            int resID2 = getApplicationContext().getResources().getIdentifier("symbol_"+KingMood2, "drawable", getApplicationContext().getPackageName());
            IVKing2Mood.setImageResource(resID2);
            int resID3 = getApplicationContext().getResources().getIdentifier("symbol_"+KingMood3, "drawable", getApplicationContext().getPackageName());
            IVKing3Mood.setImageResource(resID3);
        } else {
                lLKing2.setVisibility(View.GONE);
                lLKing3.setVisibility(View.GONE);            
            } 
            // The second row appears from four kings. For example, with 5 kings slot 5 shows and
            // slot 6 is hidden.
            if (NumKings>3) {
                lLKings4to6.setVisibility(View.VISIBLE);                
                if (NumKings>4) {
                    lLKing5.setVisibility(View.VISIBLE);  
                } else {
                    // Slot 6 is hidden here as well, and the check that follows hides it again.
                    // Either way it is gone below six kings.
                    lLKing5.setVisibility(View.GONE);                     
                    lLKing6.setVisibility(View.GONE);
                }
                if (NumKings>5) {
                    lLKing6.setVisibility(View.VISIBLE);  
                } else {
                    lLKing6.setVisibility(View.GONE);   
                }                
            int resID4 = getApplicationContext().getResources().getIdentifier("symbol_"+KingMood4, "drawable", getApplicationContext().getPackageName());
            IVKing4Mood.setImageResource(resID4);
            int resID5 = getApplicationContext().getResources().getIdentifier("symbol_"+KingMood5, "drawable", getApplicationContext().getPackageName());
            IVKing5Mood.setImageResource(resID5);
            int resID6 = getApplicationContext().getResources().getIdentifier("symbol_"+KingMood6, "drawable", getApplicationContext().getPackageName());
            IVKing6Mood.setImageResource(resID6);
            } else {
                lLKings4to6.setVisibility(View.GONE);   
            }    
            // The third row follows the same rule from seven kings. For example, 8 kings show slot
            // 8 and hide slot 9.
            if (NumKings>6) {
                lLKings7to9.setVisibility(View.VISIBLE);                
                if (NumKings>7) {
                    lLKing8.setVisibility(View.VISIBLE);  
                } else {
                    lLKing8.setVisibility(View.GONE);                     
                    lLKing9.setVisibility(View.GONE);
                }
                if (NumKings>8) {
                    lLKing9.setVisibility(View.VISIBLE);  
                } else {
                    lLKing9.setVisibility(View.GONE);   
                }                
            int resID7 = getApplicationContext().getResources().getIdentifier("symbol_"+KingMood7, "drawable", getApplicationContext().getPackageName());
            IVKing7Mood.setImageResource(resID7);
            int resID8 = getApplicationContext().getResources().getIdentifier("symbol_"+KingMood8, "drawable", getApplicationContext().getPackageName());
            IVKing8Mood.setImageResource(resID8);
            int resID9 = getApplicationContext().getResources().getIdentifier("symbol_"+KingMood9, "drawable", getApplicationContext().getPackageName());
            IVKing9Mood.setImageResource(resID9);
            } else {
                lLKings7to9.setVisibility(View.GONE); 
            }
                               
    }

    // Year labels count back from the stored year. For example, with year "5" the columns read 5,
    // 4 and 3, matching the suffixes 0, 1 and 2 of the figures.
    TextView tVstats0 = findViewById(R.id.tVYear0);
    tVstats0.setText(String.valueOf(tmpYear));
    TextView tVstats1 = findViewById(R.id.tVYear1);
    tVstats1.setText(String.valueOf(tmpYear-1));
    TextView tVstats2 = findViewById(R.id.tVYear2);
    tVstats2.setText(String.valueOf(tmpYear-2));

    TextView tVSum2 = findViewById(R.id.tVSum2);
    tVSum2.setText(ActivityMain.formatValue(PopStatsSum2));
    ImageView iVstatsGood = findViewById(R.id.iVYear2);
    // The icon is chosen from the parsed balance: above 10000 best, above 0 good, exactly 0
    // neutral, below -1000 worst, otherwise bad. For example, -500 shows bad and -2000 shows
    // worst.
    if (tmpStatsSum2>10000) { iVstatsGood.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_best", "drawable", getApplicationContext().getPackageName())); } else
    if (tmpStatsSum2>0) { iVstatsGood.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_good", "drawable", getApplicationContext().getPackageName())); } else
    if (tmpStatsSum2==0) { iVstatsGood.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_neutral", "drawable", getApplicationContext().getPackageName())); } else
    if (tmpStatsSum2<-1000) { iVstatsGood.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_worst", "drawable", getApplicationContext().getPackageName())); } else
    if (tmpStatsSum2<0) { iVstatsGood.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_bad", "drawable", getApplicationContext().getPackageName())); }    

    TextView tVSum1 = findViewById(R.id.tVSum1);
    tVSum1.setText(ActivityMain.formatValue(PopStatsSum1));
    ImageView iVstatsGood1 = findViewById(R.id.iVYear1);
    if (tmpStatsSum1>10000) { iVstatsGood1.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_best", "drawable", getApplicationContext().getPackageName())); } else
    if (tmpStatsSum1>0) { iVstatsGood1.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_good", "drawable", getApplicationContext().getPackageName())); } else
    if (tmpStatsSum1==0) { iVstatsGood1.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_neutral", "drawable", getApplicationContext().getPackageName())); } else
    if (tmpStatsSum1<-1000) { iVstatsGood1.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_worst", "drawable", getApplicationContext().getPackageName())); } else
    if (tmpStatsSum1<0) { iVstatsGood1.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_bad", "drawable", getApplicationContext().getPackageName())); }  
    
    TextView tVSum0 = findViewById(R.id.tVSum0);
    tVSum0.setText(ActivityMain.formatValue(PopStatsSum0));
    ImageView iVstatsGood0 = findViewById(R.id.iVYear0);
    if (tmpStatsSum0>10000) { iVstatsGood0.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_best", "drawable", getApplicationContext().getPackageName())); } else
    if (tmpStatsSum0>0) { iVstatsGood0.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_good", "drawable", getApplicationContext().getPackageName())); } else
    if (tmpStatsSum0==0) { iVstatsGood0.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_neutral", "drawable", getApplicationContext().getPackageName())); } else
    if (tmpStatsSum0<-1000) { iVstatsGood0.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_worst", "drawable", getApplicationContext().getPackageName())); } else
    if (tmpStatsSum0<0) { iVstatsGood0.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_bad", "drawable", getApplicationContext().getPackageName())); }  
    
    // War, grain and tax figures are only formatted for display. Unlike the sums they get no icon.
    TextView tVWar2 = findViewById(R.id.tVWar2);
    tVWar2.setText(ActivityMain.formatValue(PopStatsWar2));
    TextView tVWar1 = findViewById(R.id.tVWar1);
    tVWar1.setText(ActivityMain.formatValue(PopStatsWar1));
    TextView tVWar0 = findViewById(R.id.tVWar0);
    tVWar0.setText(ActivityMain.formatValue(PopStatsWar0));
    
    TextView tVGrain2 = findViewById(R.id.tVGrain2);
    tVGrain2.setText(ActivityMain.formatValue(PopStatsGrain2));
    TextView tVGrain1 = findViewById(R.id.tVGrain1);
    tVGrain1.setText(ActivityMain.formatValue(PopStatsGrain1));
    TextView tVGrain0 = findViewById(R.id.tVGrain0);
    tVGrain0.setText(ActivityMain.formatValue(PopStatsGrain0));

    TextView tVTax2 = findViewById(R.id.tVTax2);
    tVTax2.setText(ActivityMain.formatValue(PopStatsTax2));
    TextView tVTax1 = findViewById(R.id.tVTax1);
    tVTax1.setText(ActivityMain.formatValue(PopStatsTax1));
    TextView tVTax0 = findViewById(R.id.tVTax0);
    tVTax0.setText(ActivityMain.formatValue(PopStatsTax0));    
    
}

/**
 * Screens a finished request before its result is used. It returns false when the user is rejected
 * or the version is too old; both cases show a dialog that ends the activity. It returns true
 * otherwise, including when the result is not JSON, in which case the caller's JSON parse fails
 * and is logged.
 */
private boolean CheckForErrors (DownloadTask Task) {
        
        // A set bot flag ends the activity. The checks below still run for this reply.
        if(Task.ResultBotVerfiy) {// Wurde ein Bot erkannt, dann dürfte das Spiel nicht weiterlaufen...
            finish();// Spiel beenden
        }     
        // Rejected user data shows the ID in a blocking dialog, and its OK button closes the
        // activity.
        if (!Task.ResultUserCheck){
            // wenn Userdaten abgelehnt wurden
            new AlertDialog.Builder(ActivityPopulation.this)
                                .setMessage(getString(R.string.ErrorUserCheck) + "\n" + UserID)
                                .setCancelable(false)
                                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {                   
                                        finish();      
                                        }
                                    })
                                .show();  
             return false;
        }
        else if (!Task.ResultIsJson){
            // wenn result kein JSON-Objekt ist
            if (ActivityMain.DebugMode) Log.v("ERROR", "Result is not a JSON-Object (RegisterResult)"); 
        } 
        else if (!Task.ResultVersionCheck){            
            // wenn Version nicht aktuell
            new AlertDialog.Builder(ActivityPopulation.this)
                                .setMessage(R.string.ErrorVersionCheck)
                                .setCancelable(false)
                                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {                   
                                        // The market URI is built from the package name so the
                                        // store page for this app opens. If no app can handle it,
                                        // a toast appears instead.
                                        final Uri marketUri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                                        Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
                                        try {
                                            startActivity(marketIntent);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
                                            }	                          
                                        // finish runs after the store launch attempt whether or
                                        // not it succeeded, because an outdated version may not
                                        // continue.
                                        finish();
                                        }
                                    })
                                .show();  
             // The version dialog cannot be cancelled, so the player must leave through its OK
             // button.
             return false;
        }
        else if (!Task.ResultVersionNow.equals("")){   
            // gibt es ein update, wird es angezeigt
            new AlertDialog.Builder(ActivityPopulation.this)
                                .setMessage(R.string.InfoNewVersion)
                                .setCancelable(false)
                                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {                   
                                        final Uri marketUri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                                        Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
                                        try {
                                            startActivity(marketIntent);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
                                            }	                          
                                        finish();
                                        }
                                    })
                                .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                								    @Override
                								    public void onClick(DialogInterface dialog, int which) {
                								        // Keine Reaktion
                								    }
                								})
                                .show();  
        }
        // True also covers the optional update notice: that dialog is informative, its "no" button
        // does nothing, and processing of this reply goes on.
        return true;
}    

/**
 * Applies the reply to a king payment. It takes the new gold total, the king count and the nine
 * moods, re-enables the payment buttons, and redraws. Nothing changes unless RequestResult reads
 * returnKingMoney.
 */
private void KingMoneyReturn(String msg){
    try
    {
        String str = msg;
        JSONObject json = new JSONObject(str);

        if (json.has("RequestResult"))
        {
            // A reply with any other result name is ignored. The payment buttons are only
            // re-enabled on this path.
            if(json.getString("RequestResult").equals("returnKingMoney"))
            {
                // Mindestbedingung erfüllt, dann alle Daten auslesen und gegebenenfalls überschreiben 
                //------------------------------------------------------------------------------------
                UserGold = json.getString("gold");                


                UserNumKings = json.getString("numKings");

                // Absent mood keys reset to "neutral", so a king slot never keeps a mood from an
                // earlier reply.
                if (json.has("KingMood1")) { KingMood1 = json.getString("KingMood1"); }
                else { KingMood1 = "neutral"; }
                if (json.has("KingMood2")) { KingMood2 = json.getString("KingMood2"); }
                else { KingMood2 = "neutral"; }
                if (json.has("KingMood3")) { KingMood3 = json.getString("KingMood3"); }
                else { KingMood3 = "neutral"; }
                if (json.has("KingMood4")) { KingMood4 = json.getString("KingMood4"); }
                else { KingMood4 = "neutral"; }
                if (json.has("KingMood5")) { KingMood5 = json.getString("KingMood5"); }
                else { KingMood5 = "neutral"; }
                if (json.has("KingMood6")) { KingMood6 = json.getString("KingMood6"); }
                else { KingMood6 = "neutral"; }
                if (json.has("KingMood7")) { KingMood7 = json.getString("KingMood7"); }
                else { KingMood7 = "neutral"; }
                if (json.has("KingMood8")) { KingMood8 = json.getString("KingMood8"); }
                else { KingMood8 = "neutral"; }
                if (json.has("KingMood9")) { KingMood9 = json.getString("KingMood9"); }
                else { KingMood9 = "neutral"; }

                
                
			
                //-----------------------------------------------------------------------------------------------------------
                iVpay50k.setEnabled(true);    
                iVpay160k.setEnabled(true);    
                iVpay320k.setEnabled(true);                                                                                                                                                                    
                // refreshScreen re-evaluates button visibility against the new gold. For example,
                // dropping from 200000 to 150000 hides the 160000 button.
                refreshScreen(true);            
                //-----------------------------------------------------------------------------------------------------------    

            }

        } 
    }
    catch (Exception e)
    {
        // A malformed reply is only logged; fields set before the failing read keep their new
        // values.
        if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..." + e.getMessage());
    }    

}

/**
 * Applies a poll reply. It stores gold, population figures, king count and moods, writes the
 * military counters straight into their views, persists gold and king count, swaps the loading
 * placeholders for icons, and redraws. Nothing happens unless RequestResult reads updPopulation.
 */
private void receiveUpdate(String msg){
    try
    {
        String str = msg;
        JSONObject json = new JSONObject(str);

        if (json.has("RequestResult"))
        {
            if(json.getString("RequestResult").equals("updPopulation"))
            {
                // Mindestbedingung erfüllt, dann alle Daten auslesen und gegebenenfalls überschreiben 
                //------------------------------------------------------------------------------------
                UserGold = json.getString("gold");                
            
                // getString turns a JSON null into the text "null", so that text is mapped to "0"
                // to keep refreshScreen's parse and formatting working.
                if (!json.getString("Sum2").equals("null")) { PopStatsSum2 = json.getString("Sum2"); } else { PopStatsSum2 = "0"; }
			
                if (!json.getString("Sum1").equals("null")) { PopStatsSum1 = json.getString("Sum1"); } else { PopStatsSum1 = "0"; }
                if (!json.getString("Sum0").equals("null")) { PopStatsSum0 = json.getString("Sum0"); } else { PopStatsSum0 = "0"; }
                if (!json.getString("Grain2").equals("null")) { PopStatsGrain2 = json.getString("Grain2"); } else { PopStatsGrain2 = "0"; }
                if (!json.getString("Grain1").equals("null")) { PopStatsGrain1 = json.getString("Grain1"); } else { PopStatsGrain1 = "0"; }
                if (!json.getString("Grain0").equals("null")) { PopStatsGrain0 = json.getString("Grain0"); } else { PopStatsGrain0 = "0"; }
                if (!json.getString("Tax2").equals("null")) { PopStatsTax2 = json.getString("Tax2"); } else { PopStatsTax2 = "0"; }
                if (!json.getString("Tax1").equals("null")) { PopStatsTax1 = json.getString("Tax1"); } else { PopStatsTax1 = "0"; }
                if (!json.getString("Tax0").equals("null")) { PopStatsTax0 = json.getString("Tax0"); } else { PopStatsTax0 = "0"; }
                if (!json.getString("War2").equals("null")) { PopStatsWar2 = json.getString("War2"); } else { PopStatsWar2 = "0"; }
                if (!json.getString("War1").equals("null")) { PopStatsWar1 = json.getString("War1"); } else { PopStatsWar1 = "0"; }
                if (!json.getString("War0").equals("null")) { PopStatsWar0 = json.getString("War0"); } else { PopStatsWar0 = "0"; }

                
                // A missing numKings key throws JSONException here. The catch below skips the
                // rest, including the placeholder swap and redraw.
                UserNumKings = json.getString("numKings");

                if (json.has("KingMood1")) { KingMood1 = json.getString("KingMood1"); }
                else { KingMood1 = "neutral"; }
                if (json.has("KingMood2")) { KingMood2 = json.getString("KingMood2"); }
                else { KingMood2 = "neutral"; }
                if (json.has("KingMood3")) { KingMood3 = json.getString("KingMood3"); }
                else { KingMood3 = "neutral"; }
                if (json.has("KingMood4")) { KingMood4 = json.getString("KingMood4"); }
                else { KingMood4 = "neutral"; }
                if (json.has("KingMood5")) { KingMood5 = json.getString("KingMood5"); }
                else { KingMood5 = "neutral"; }
                if (json.has("KingMood6")) { KingMood6 = json.getString("KingMood6"); }
                else { KingMood6 = "neutral"; }
                if (json.has("KingMood7")) { KingMood7 = json.getString("KingMood7"); }
                else { KingMood7 = "neutral"; }
                if (json.has("KingMood8")) { KingMood8 = json.getString("KingMood8"); }
                else { KingMood8 = "neutral"; }
                if (json.has("KingMood9")) { KingMood9 = json.getString("KingMood9"); }
                else { KingMood9 = "neutral"; }

                // Military counters are optional keys written straight into their views. An absent
                // key leaves the previous text in place. The key names are read exactly as the
                // server spells them.
                if (json.has("SodiersRound")) { 
                TextView tVRound = findViewById(R.id.tVStatTrainSolRound);
		tVRound.setText(ActivityMain.formatValueLong(json.getString("SodiersRound"))); }
                if (json.has("SodiersAll")) { 
                TextView tVAll = findViewById(R.id.tVStatTrainSolAll2);
		tVAll.setText(ActivityMain.formatValueLong(json.getString("SodiersAll"))); }
                
                if (json.has("SodiersWRound")) { 
                TextView tVWon = findViewById(R.id.tVStatWonSaboSolRound);
		tVWon.setText(ActivityMain.formatValueLong(json.getString("SodiersWRound"))); }
                if (json.has("SodiersWAll")) { 
                TextView tVWon2 = findViewById(R.id.tVStatWonSaboSolAll);
		tVWon2.setText(ActivityMain.formatValueLong(json.getString("SodiersWAll"))); }
                
                if (json.has("SodiersAttKillRound")) { 
                TextView tVKill = findViewById(R.id.tVStatAttKillSolRound);
		tVKill.setText(ActivityMain.formatValueLong(json.getString("SodiersAttKillRound"))); }
                if (json.has("SodiersAttKillAll")) { 
                TextView tVKill2 = findViewById(R.id.tVStatAttKillSolAll);
		tVKill2.setText(ActivityMain.formatValueLong(json.getString("SodiersAttKillAll"))); }

                if (json.has("SodiersKIARound")) { 
                TextView tVKIA = findViewById(R.id.tVStatMIASolRound);
		tVKIA.setText(ActivityMain.formatValueLong(json.getString("SodiersKIARound"))); }
                if (json.has("SodiersKIAAll")) { 
                TextView tVKIA2 = findViewById(R.id.tVStatMIASolAll);
		tVKIA2.setText(ActivityMain.formatValueLong(json.getString("SodiersKIAAll"))); }
                if (json.has("SodiersLostSabRound")) { 
                TextView tVLost = findViewById(R.id.tVStatLostSaboSolRound);
		tVLost.setText(ActivityMain.formatValueLong(json.getString("SodiersLostSabRound"))); }
                if (json.has("SodiersLostSabAll")) { 
                TextView tVLost2 = findViewById(R.id.tVStatLostSaboSolAll);
		tVLost2.setText(ActivityMain.formatValueLong(json.getString("SodiersLostSabAll"))); }
                 
                // Spy counters follow the same rule: one key per round and one for the total.
                if (json.has("SpiesRound")) { 
                TextView tVSpyRound = findViewById(R.id.tVStatTrainSpiesRound);
		tVSpyRound.setText(ActivityMain.formatValueLong(json.getString("SpiesRound"))); }
                if (json.has("SpiesAll")) { 
                TextView tVSpyAll = findViewById(R.id.tVStatTrainSpiesAll);
		tVSpyAll.setText(ActivityMain.formatValueLong(json.getString("SpiesAll"))); }
                if (json.has("SpiesWRound")) { 
                TextView tVSpyWRound = findViewById(R.id.tVStatWonSpiesRound);
		tVSpyWRound.setText(ActivityMain.formatValueLong(json.getString("SpiesWRound"))); }
                if (json.has("SpiesWAll")) { 
                TextView tVSpyWAll = findViewById(R.id.tVStatWonSpiesAll);
		tVSpyWAll.setText(ActivityMain.formatValueLong(json.getString("SpiesWAll"))); }
                if (json.has("SpiesKRound")) { 
                TextView tVSpyKRound = findViewById(R.id.tVStatKilledSpiesRound);
		tVSpyKRound.setText(ActivityMain.formatValueLong(json.getString("SpiesKRound"))); }
                if (json.has("SpiesKAll")) { 
                TextView tVSpyKAll = findViewById(R.id.tVStatKilledSpiesAll);
		tVSpyKAll.setText(ActivityMain.formatValueLong(json.getString("SpiesKAll"))); }
                if (json.has("SpiesLINARound")) { 
                TextView tVSpyLINARound = findViewById(R.id.tVStatLostSpiesRound);
		tVSpyLINARound.setText(ActivityMain.formatValueLong(json.getString("SpiesLINARound"))); }
                if (json.has("SpiesLINAAll")) { 
                TextView tVSpyLINAAll = findViewById(R.id.tVStatLostSpiesAll);
		tVSpyLINAAll.setText(ActivityMain.formatValueLong(json.getString("SpiesLINAAll"))); }
                if (json.has("SpiesLINSRound")) { 
                TextView tVSpyLINSRound = findViewById(R.id.tVStatLostSabotageSpiesRound);
		tVSpyLINSRound.setText(ActivityMain.formatValueLong(json.getString("SpiesLINSRound"))); }
                if (json.has("SpiesLINSAll")) { 
                TextView tVSpyLINSAll = findViewById(R.id.tVStatLostSabotageSpiesAll);
		tVSpyLINSAll.setText(ActivityMain.formatValueLong(json.getString("SpiesLINSAll"))); }
                
                // Guard and cavalry counters, handled the same way as soldiers and spies.
                if (json.has("GuardsRound")) { 
                TextView tVGuardsRound = findViewById(R.id.tVStatTrainGuardsRound);
		tVGuardsRound.setText(ActivityMain.formatValueLong(json.getString("GuardsRound"))); }
                if (json.has("GuardsAll")) { 
                TextView tVGuardsAll = findViewById(R.id.tVStatTrainGuardsAll);
		tVGuardsAll.setText(ActivityMain.formatValueLong(json.getString("GuardsAll"))); }
                
                if (json.has("CavRound")) { 
                TextView tVCavRound = findViewById(R.id.tVStatTrainCavRound);
		tVCavRound.setText(ActivityMain.formatValueLong(json.getString("CavRound"))); }
                if (json.has("CavAll")) { 
                TextView tVCavAll = findViewById(R.id.tVStatTrainCavAll);
		tVCavAll.setText(ActivityMain.formatValueLong(json.getString("CavAll"))); }
                
                //-----------------------------------------------------------------------------------------------------------
                // SharedPreferences updaten
                SharedPreferences.Editor editor = appPrefs.edit();                
                // Gold and king count are saved so the next onCreate and the king intro check in
                // onResume start from the latest values.
                editor.putString("AppPrefsGold", UserGold); 
                editor.putString("AppPrefsNumKings", UserNumKings);                 
                editor.commit();                        
                //-----------------------------------------------------------------------------------------------------------    
                // Statistik-Layouts ausblenden, Symbole einblenden
            
                    LinearLayout LayStats0 = findViewById(R.id.lLstats0);
                    // Each yearly stats placeholder is hidden and its icon shown. After the first
                    // reply the icons stay visible for later polls.
                    LayStats0.setVisibility(View.GONE);
                    ImageView iVstatsLine0 = findViewById(R.id.iVYear0);
                    iVstatsLine0.setVisibility(View.VISIBLE);
                    LinearLayout LayStats1 = findViewById(R.id.lLstats1);
                    LayStats1.setVisibility(View.GONE);
                    ImageView iVstatsLine1 = findViewById(R.id.iVYear1);
                    iVstatsLine1.setVisibility(View.VISIBLE);
                    LinearLayout LayStats2 = findViewById(R.id.lLstats2);
                    LayStats2.setVisibility(View.GONE);
                    ImageView iVstatsLine2 = findViewById(R.id.iVYear2);
                    iVstatsLine2.setVisibility(View.VISIBLE);
                    
                    // The mood images replace the progress bars for all nine slots. The row
                    // layouts decide which slots are actually visible.
                    pB1KingMood.setVisibility(View.GONE);
                    IVKing1Mood.setVisibility(View.VISIBLE);
                    pB2KingMood.setVisibility(View.GONE);
                    IVKing2Mood.setVisibility(View.VISIBLE);
                    pB3KingMood.setVisibility(View.GONE);
                    IVKing3Mood.setVisibility(View.VISIBLE);
                    pB4KingMood.setVisibility(View.GONE);
                    IVKing4Mood.setVisibility(View.VISIBLE);
                    pB5KingMood.setVisibility(View.GONE);
                    IVKing5Mood.setVisibility(View.VISIBLE);
                    pB6KingMood.setVisibility(View.GONE);
                    IVKing6Mood.setVisibility(View.VISIBLE);
                    pB7KingMood.setVisibility(View.GONE);
                    IVKing7Mood.setVisibility(View.VISIBLE);
                    pB8KingMood.setVisibility(View.GONE);
                    IVKing8Mood.setVisibility(View.VISIBLE);
                    pB9KingMood.setVisibility(View.GONE);
                    IVKing9Mood.setVisibility(View.VISIBLE);
                
                // The redraw runs last, after every field it reads has been updated.
                refreshScreen(true);            
                //-----------------------------------------------------------------------------------------------------------    

            }

        } 
    }
    catch (Exception e)
    {
        if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..." + e.getMessage());
    }    

}


/**
 * Fills the bar chart from a statistics reply and sets the heading that matches its RequestResult.
 * The chart was made room for by handleClick before the request was sent.
 */
private void StatsReturn(String msg){
    try
    {
        String str = msg;
        JSONObject json = new JSONObject(str);

        if (json.has("RequestResult"))
        {
                      
                    // The stats string holds entries separated by "#-#", each as label "##" value.
                    // For example, "A##1500#-#B##2300" gives bars A and B with values 1500 and
                    // 2300.
                    String str2 = json.getString("stats");   
                    String[] lines = str2.split("#-#");                   
                            
                    BarChart chart = findViewById(R.id.chart2);
                    // fitScreen resets any zoom left from an earlier chart before the new data is
                    // shown.
                    chart.fitScreen();
                    chart.setVisibility(View.VISIBLE);               
                  
                    ArrayList<BarEntry> entries = new ArrayList<>();
                    ArrayList<String> labels = new ArrayList<>();
                    
                    // The loop index becomes the bar's x position, so bars appear in the order
                    // received. An entry without "##" or with a non-numeric value throws and ends
                    // the method in the catch below.
                    for (int i = 0; i < lines.length; i++) {
		
                        String singleSample = lines[i];
                        String[] parts = singleSample.split("##");                   
                        float val = Float.parseFloat(parts[1]); 
                        entries.add(new BarEntry(val, i));
                        labels.add(parts[0]);                        
                    }

                    BarDataSet dataset = new BarDataSet(entries, "");
                    // Bars alternate between the two brown colors, because the dataset cycles
                    // through its color list.
                    dataset.setColors(new int[] {getResources().getColor(R.color.brown1), getResources().getColor(R.color.brown2)});
                    chart.getLegend().setEnabled(false);

                    // The labels list supplies the x-axis names, and LargeValueFormatter shortens
                    // large values above the bars.
                    BarData data = new BarData(labels, dataset);
                    data.setValueFormatter(new LargeValueFormatter());
                    chart.setData(data);
                    chart.setDescription("");
                    chart.setDrawValueAboveBar(true);
                    // Values are drawn above the bars only while fewer than 25 entries are
                    // visible.
                    chart.setMaxVisibleValueCount(25);
                    
                    // The heading depends only on the topic: short and long variants share one
                    // string. An unknown result name leaves the heading unchanged.
                    if(json.getString("RequestResult").equals("returnStatsPopTaxShort"))
                    {                 
                        tVStatsHead.setText(getString(R.string.PopulationStatsTaxesInfo));                  
                    } 
                    else if(json.getString("RequestResult").equals("returnStatsPopTaxLong"))
                    {                 
                        tVStatsHead.setText(getString(R.string.PopulationStatsTaxesInfo));                                        
                    }                
                    else if(json.getString("RequestResult").equals("returnStatsPopGrainShort"))
                    {                 
                        tVStatsHead.setText(getString(R.string.PopulationStatsGrainInfo));                                         
                    }                
                    else if(json.getString("RequestResult").equals("returnStatsPopGrainLong"))
                    {                 
                        tVStatsHead.setText(getString(R.string.PopulationStatsGrainInfo));                                         
                    }  
                    else if(json.getString("RequestResult").equals("returnStatsPopAllShort"))
                    {                 
                        tVStatsHead.setText(getString(R.string.PopulationStatsAllInfo));       
                        
                    }                
                    else if(json.getString("RequestResult").equals("returnStatsPopAllLong"))
                    {                 
                        tVStatsHead.setText(getString(R.string.PopulationStatsAllInfo));          
                        
                    }   
                    else if(json.getString("RequestResult").equals("returnStatsCountryShort"))
                    {                 
                        tVStatsHead.setText(getString(R.string.PopulationStatsCountryInfo));          
                        
                    }                
                    else if(json.getString("RequestResult").equals("returnStatsCountryLong"))
                    {                 
                        tVStatsHead.setText(getString(R.string.PopulationStatsCountryInfo));            
                        
                    }
                    else if(json.getString("RequestResult").equals("returnStatsGrainShort"))
                    {                 
                        tVStatsHead.setText(getString(R.string.PopulationStatsGrainProInfo));            
                        
                    }                
                    else if(json.getString("RequestResult").equals("returnStatsGrainLong"))
                    {                 
                        tVStatsHead.setText(getString(R.string.PopulationStatsGrainProInfo));           
                        
                    }
                    else if(json.getString("RequestResult").equals("returnStatsSoldierShort"))
                    {                 
                        tVStatsHead.setText(getString(R.string.PopulationStatsSoldiersInfo));           
                        
                    }  
                    else if(json.getString("RequestResult").equals("returnStatsSoldierLong"))
                    {                 
                        tVStatsHead.setText(getString(R.string.PopulationStatsSoldiersInfo));           
                        
                    }    
                    else if(json.getString("RequestResult").equals("returnStatsGrainGlobalLong"))
                    {                 
                        tVStatsHead.setText(getString(R.string.PopulationStatsGrainProGlobInfo));           
                        
                    } 
                    else if(json.getString("RequestResult").equals("returnStatsSoldierGlobalLong"))
                    {                 
                        tVStatsHead.setText(getString(R.string.PopulationStatsGlobSoldiersInfo));           
                        
                    }  
                    else if(json.getString("RequestResult").equals("returnStatsCavalryGlobalLong"))
                    {                 
                        tVStatsHead.setText(getString(R.string.PopulationStatsGlobCavalryInfo));           
                        
                    }    
                    else if(json.getString("RequestResult").equals("returnStatsSpiesGlobalLong"))
                    {                 
                        tVStatsHead.setText(getString(R.string.PopulationStatsGlobSpiesInfo));           
                        
                    } 
                    else if(json.getString("RequestResult").equals("returnStatsGuardsGlobalLong"))
                    {                 
                        tVStatsHead.setText(getString(R.string.PopulationStatsGlobGuardsInfo));           
                        
                    }    
                    else if(json.getString("RequestResult").equals("returnStatsCitizensGlobalLong"))
                    {                 
                        tVStatsHead.setText(getString(R.string.PopulationStatsCitizensGlobInfo));           
                        
                    }
                    
                    // The bars grow over 2000 ms, and the scroll view jumps to its end.
                    chart.animateY(2000);
                    ScrollView scrollview = findViewById(R.id.scrollView1);                    
                    scrollview.fullScroll(View.FOCUS_DOWN);
                }               
    }
    catch (Exception e)
    {
        // Parse failures are only logged in debug mode.
        if (ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..." + e.getMessage());
    }    

}  
    
    
}
