/*
 * Runs the game's bank screen, which shows gold, the tax rate, the taxes and mine income waiting
 * to be collected, a five-year tax histogram and a credit offer. onCreate loads cached values from
 * a per-world SharedPreferences file and wires the buttons. onResume posts mPollTask, which sends
 * an UPDBANK request, while the buttons send BANKTAXUP, BANKTAXDOWN, BANKCOLLECTTAX or
 * CREDITACTION through the shared TaxRateChangeTask. Each successful answer reaches
 * onResponseListener, which routes it by the task's paramFunction to receiveUpdate,
 * receiveTaxChange, receiveTaxCollect or returnCreditAction. Those methods copy server values into
 * the String fields, save some of them to the preferences and redraw through refreshScreen or by
 * setting views directly, with CheckForErrors screening the poll, tax change and collect answers
 * first.
 */
package de.talvorio.kaiser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

//-------------------------------------------- BANK ------------------------------------------
public class ActivityBank extends Activity {

	/**
	 * Per-world game state file, picked in onCreate from WorldId; onCreate and onResume read it
	 * and receiveUpdate, receiveTaxChange, receiveTaxCollect and the intro popup write it.
	 */
	private SharedPreferences appPrefs;
	/**
	 * Global preferences file holding the chosen world id and world colour; it is only read here.
	 */
	private SharedPreferences appPrefsWorld;
    private TextView tVName, tVResort, tVTaxCollectDesc, tVTaxStatsDesc, tVTaxRate,tVTaxDemandValue,
			tVGoldValue, tVGoldDesc, tVTaxDemandsDesc, tVButtonCollect,
            tVTaxStats4yDesc,tVTaxStats3yDesc,tVTaxStats2yDesc,tVTaxStats1yDesc,
            tVTaxStats0yDesc,tVTaxStats4yValue,tVTaxStats3yValue,tVTaxStats2yValue,tVTaxStats1yValue,tVTaxStats0yValue;
    private ImageView tVTaxStats0yPic, tVTaxStats1yPic, tVTaxStats2yPic, tVTaxStats3yPic, tVTaxStats4yPic, iVHook2, iVBankInfo;
	private LinearLayout lLCollectButton,lLTaxButton,lLcollectProgress,lLcollectDone2, LinLayCreditButton;
    private LinearLayout LinLayCreditAllInfos, LinLayCredit, LinLayMinesIncome;
    private TextView tVCreditDesc, tVCreditInfo, tVCreditBtn, tVCreditAllInfos, tVCreditInfoLong, tVTaxCalcInfo,tVMinesDemandValue,tVMinesDemandsDesc;
    private ImageView iVTaxRateUp,iVTaxRateDown;
    /**
     * Server values kept as Strings, not numbers; "No", "-" and "0" act as sentinels that
     * refreshScreen and the collect click compare with equals, so a server value of "0" and an
     * absent value look the same.
     */
    private String UserName,UserSex,UserTitle,UserYear,UserGold,UserID,UserTaxRate,UserTitular,UserTaxToCollect,
            UserCreditAction = "No",UserCreditInfo = "-",UserCreditInfoLong = "-",UserMinesToCollect = "0",BankInfoShowed = "0";
    /**
     * Chooses between the bundled Ballantines fonts (true) and system serif fonts with fixed sp
     * sizes (false), for the main views and the intro popup.
     */
    private Boolean UserFontEnabled = true;
	/**
	 * Sent with the collect request as paramDateSec, but only when it is above zero.
	 */
	private Integer UserTsec = 0;
    /**
     * Tax totals for the current year (0y) back to four years before (4y), as the poll sent them;
     * refreshScreen parses them to int only to scale the histogram bars.
     */
    private String taxStats4y = "0", taxStats3y = "0", taxStats2y = "0", taxStats1y = "0", taxStats0y = "0";
    /**
     * taxCalcValue feeds the calculation line under the histogram; lastTaxPopChange is a signed
     * number whose sign picks which of two text pairs is added to that line.
     */
    private String taxCalcValue = "0", lastTaxPopChange = "0";

    /**
     * StatsHeight stays 0 until refreshScreen reads the first bar's height and then keeps that
     * value; the two Org sizes are the collect button's layout size, saved so the press effect can
     * restore it.
     */
    private int RefreshCount = 0, StatsHeight, ButtonWidthOrg = 0, ButtonHeightOrg = 0;
    /**
     * Short-press counters for the tax arrows; each shows its hint toast once, when it reaches
     * exactly 8.
     */
    private int TaxUpBtnPressCount = 0,TaxDownBtnPressCount = 0;
    private Integer WorldId = 0;
    private String WorldColor = "no";

    /**
     * The poll request; onResponseListener tells its answers apart using PollAnswered and this
     * task's paramFunction.
     */
    private DownloadTask PollTask;
    /**
     * Set only by the poll's own listener just before it forwards to onResponseListener, and
     * cleared there again, so a poll answer is not taken for an action answer.
     */
    private boolean PollAnswered = false;
    /**
     * One field shared by the tax up, tax down, collect and credit requests; each click replaces
     * it, and onResponseListener reads its paramFunction to pick the handler.
     */
    private DownloadTask TaxRateChangeTask;        // Taxen Bank ------------------------------
	/**
	 * Runs mPollTask on the UI thread; onResume and returnCreditAction schedule it with a delay.
	 */
	private Handler mHandler = new Handler();

	// Holt die Bankdaten vom Server
	private Runnable mPollTask = new Runnable() {
		// Runs a single bank refresh request; nothing here re-posts it, so one more refresh needs
		// onResume or returnCreditAction to post it again.
		public void run() {

            if (ActivityMain.DebugMode)
                Log.v("POLLTASK", "Executed (Bank)");

            // Without a network the screen cannot show live data, so it shows a toast and leaves
            // through onBackPressed instead of sending a request.
            if(!ActivityMain.isNetworkAvailable((ConnectivityManager) ActivityBank.this.getSystemService(Context.CONNECTIVITY_SERVICE))) {
                // Keine Internetverbindung da
                if (ActivityMain.DebugMode)
                    Log.v("POLLTASK", "no internet skip request (Bank)");

                Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
                onBackPressed();
            }
            else {

                // Bank ------------------------------
                PollTask = new DownloadTask(ActivityBank.this,getString(R.string.pleaseWaitMsg),new DownloadTask.OnResponseListener() {
                    @Override
                    public void onSuccess() {
                        PollAnswered = true;
                        onResponseListener.onSuccess();
                    }

                    @Override
                    public void onFailure(String message) {
                        onResponseListener.onFailure(message);
                    }
                });
                PollTask.paramWorldId = WorldId;
                PollTask.paramFunction = "UPDBANK";
                PollTask.paramVersion = "0.761";
                PollTask.paramID = UserID;
                // No blocking wait dialog; while the request runs, the title below shows dots
                // around it instead.
                PollTask.showWaitDialog = false;

                try {
                    // The endpoint is built from the protocol, server and path statics in
                    // ActivityMain, and the same URL is used for every request on this screen.
                    PollTask.execute(new String[]{ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl});

                } catch (Exception exc) {
                    if (ActivityMain.DebugMode)
                        Log.v("ERROR", "Exception: " + exc.getMessage());
                }
                // Dotted title means "loading"; refreshScreen, receiveTaxChange and
                // receiveTaxCollect set the plain text again when an answer is handled.
                tVResort.setText("." + getString(R.string.BankFinanceTax) + ".");
            }
		}
	};

	//------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bank);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Locked to portrait, so the layout sizes read in onCreate and refreshScreen do not change
		// through rotation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        appPrefsWorld = getSharedPreferences("ArtTraderGlobal", MODE_PRIVATE);
        // The stored world id picks the per-world preferences file just below; 0 is used when none
        // was saved.
        WorldId = appPrefsWorld.getInt("AppPrefsWorldId",0);
        WorldColor = appPrefsWorld.getString("AppPrefsWorldColor", "no");

        // World 1 keeps the base file name and every other id gets a suffix, so WorldId 3 reads
        // "ArtTraderPrefs3" and the default 0 reads "ArtTraderPrefs0".
        if(WorldId == 1)
            appPrefs = getSharedPreferences("ArtTraderPrefs", MODE_PRIVATE);
        else
            appPrefs = getSharedPreferences("ArtTraderPrefs" + WorldId, MODE_PRIVATE);

        // Daten laden ------------------------------
        UserTsec = appPrefs.getInt("AppPrefsTsec", 0);
        UserName = appPrefs.getString("AppPrefsUser", "");
        UserSex = appPrefs.getString("AppPrefsSex", "");
        UserTitle = appPrefs.getString("AppPrefsTitle", "");
        // Defaults that apply on first start: year "5", title "Prince", gold and both pending
        // amounts "0", tax rate "10", and intro not yet shown.
        UserYear = appPrefs.getString("AppPrefsYear", "5");
        UserID = appPrefs.getString("AppPrefsID", "");
        UserTitular = appPrefs.getString("AppPrefsTitular", "Prince");
        UserGold = appPrefs.getString("AppPrefsGold", "0");
        UserTaxToCollect = appPrefs.getString("AppPrefsTaxToCollect", "0");
        UserMinesToCollect = appPrefs.getString("AppPrefsMinesToCollect", "0");
        UserTaxRate = appPrefs.getString("AppPrefsTaxRate", "10");
        BankInfoShowed = appPrefs.getString("AppPrefsBankInfoShowed", "0");
        UserFontEnabled = appPrefs.getBoolean("AppPrefsFontEnabled", true);

        // User nicht gesetzt...
        if(UserName.equals("") || UserID.equals("")) {
            Intent intent = new Intent(ActivityBank.this, ActivityRegister.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        }

		// TextObjekte identifizieren
		Typeface Ballantines_big = Typeface.createFromAsset(getAssets(), "fonts/ballantines-big.ttf");
		Typeface Ballantines_demibold = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");

		tVName = (TextView) findViewById(R.id.tVName);
		tVName.setTypeface(Ballantines_big);
		tVResort = (TextView) findViewById(R.id.tVResort);
        tVResort.setTypeface(Ballantines_demibold);
		tVTaxCollectDesc = (TextView) findViewById(R.id.tVTaxCollectDesc);
		tVTaxCollectDesc.setTypeface(Ballantines_demibold);
        tVTaxStatsDesc = (TextView) findViewById(R.id.tVTaxStatsDesc);
        tVTaxStatsDesc.setTypeface(Ballantines_demibold);
		tVTaxRate = (TextView) findViewById(R.id.tVTaxRate);
        tVTaxStats0yDesc = (TextView) findViewById(R.id.tVTaxStats0yDesc);
        tVTaxStats1yDesc = (TextView) findViewById(R.id.tVTaxStats1yDesc);
        tVTaxStats2yDesc = (TextView) findViewById(R.id.tVTaxStats2yDesc);
        tVTaxStats3yDesc = (TextView) findViewById(R.id.tVTaxStats3yDesc);
        tVTaxStats4yDesc = (TextView) findViewById(R.id.tVTaxStats4yDesc);
        tVTaxStats4yValue = (TextView) findViewById(R.id.tVTaxStats4yValue);
        tVTaxStats3yValue = (TextView) findViewById(R.id.tVTaxStats3yValue);
        tVTaxStats2yValue = (TextView) findViewById(R.id.tVTaxStats2yValue);
        tVTaxStats1yValue = (TextView) findViewById(R.id.tVTaxStats1yValue);
        tVTaxStats0yValue = (TextView) findViewById(R.id.tVTaxStats0yValue);
        tVTaxCalcInfo = (TextView) findViewById(R.id.tVTaxCalcInfo);

        tVGoldValue = (TextView) findViewById(R.id.tVGoldValueSoldiers);
		tVTaxDemandValue = (TextView) findViewById(R.id.tVTaxDemandValue);
		tVGoldDesc = (TextView) findViewById(R.id.tVGoldDesc);
		tVTaxDemandsDesc = (TextView) findViewById(R.id.tVTaxDemandsDesc);

        tVMinesDemandValue = (TextView) findViewById(R.id.tVMinesDemandValue);
        tVMinesDemandsDesc = (TextView) findViewById(R.id.tVMinesDemandsDesc);

		tVButtonCollect= (TextView) findViewById(R.id.tVButtonCollect);
		tVButtonCollect.setTypeface(Ballantines_demibold);

        // If the stored year is not a number, the year labels fall back to a base of 0 and the
        // error is only logged in debug mode.
        int iUserYear = 0;
        try { iUserYear = Integer.parseInt(UserYear); }
        catch (NumberFormatException e)
        {
            if (ActivityMain.DebugMode)
                Log.v("ERROR","Exception parseInt (GrainMarket) " + e.getMessage());
        }

        // Labels count back from the current year, so UserYear "5" gives 5, 4, 3, 2 and 1 from the
        // newest bar to the oldest.
        tVTaxStats0yDesc.setText(String.valueOf(iUserYear));
        tVTaxStats1yDesc.setText(String.valueOf(iUserYear - 1));
        tVTaxStats2yDesc.setText(String.valueOf(iUserYear - 2));
        tVTaxStats3yDesc.setText(String.valueOf(iUserYear - 3));
        tVTaxStats4yDesc.setText(String.valueOf(iUserYear - 4));
        tVTaxStats0yPic = (ImageView) findViewById(R.id.iVThisYear);
        tVTaxStats1yPic = (ImageView) findViewById(R.id.iVBefore1Years);
        tVTaxStats2yPic = (ImageView) findViewById(R.id.iVBefore2Years);
        tVTaxStats3yPic = (ImageView) findViewById(R.id.iVBefore3Years);
        tVTaxStats4yPic = (ImageView) findViewById(R.id.iVBefore4Years);

        //Kredit
        tVCreditDesc = (TextView) findViewById(R.id.tVCreditDesc);
        tVCreditDesc.setTypeface(Ballantines_demibold);
        tVCreditInfo = (TextView) findViewById(R.id.tVCreditInfo);
        tVCreditBtn = (TextView) findViewById(R.id.tVCreditBtn);
        tVCreditBtn.setTypeface(Ballantines_demibold);
        tVCreditAllInfos = (TextView) findViewById(R.id.tVCreditAllInfos); // Alle infos Text
        tVCreditInfoLong = (TextView) findViewById(R.id.tVCreditInfoLong);

        // With the custom font the three description labels get a leading dot, matching the dotted
        // style of the title; the system-font branch sets explicit sp sizes instead.
        if(UserFontEnabled)
        {
            tVTaxCalcInfo.setTypeface(Ballantines_big);
            tVTaxCalcInfo.setLineSpacing(0.0f, 0.7f);

            tVGoldDesc.setTypeface(Ballantines_demibold);
            tVGoldDesc.setText("." + tVGoldDesc.getText());
            tVTaxDemandsDesc.setTypeface(Ballantines_demibold);
            tVTaxDemandsDesc.setText("." + tVTaxDemandsDesc.getText());
            tVMinesDemandsDesc.setTypeface(Ballantines_demibold);
            tVMinesDemandsDesc.setText("." + tVMinesDemandsDesc.getText());

            tVCreditAllInfos.setTypeface(Ballantines_demibold);
            tVCreditInfo.setTypeface(Ballantines_demibold);
            tVCreditInfoLong.setTypeface(Ballantines_demibold);

        }
        else
        {
            // Fallback fonts: plain serif for body text and bold serif in place of the demibold
            // custom face.
            Typeface font_system = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
            Typeface font_system_demibold = Typeface.create(Typeface.SERIF, Typeface.BOLD);

            tVTaxCalcInfo.setTypeface(font_system);
            tVTaxCalcInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            tVGoldDesc.setTypeface(font_system_demibold);
            tVGoldDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tVTaxDemandsDesc.setTypeface(font_system_demibold);
            tVTaxDemandsDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tVMinesDemandsDesc.setTypeface(font_system_demibold);
            tVMinesDemandsDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            tVCreditAllInfos.setTypeface(font_system);
            tVCreditAllInfos.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tVCreditInfo.setTypeface(font_system_demibold);
            tVCreditInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tVCreditInfoLong.setTypeface(font_system);
            tVCreditInfoLong.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tVCreditInfoLong.setLineSpacing(0.0f, 1.1f);
        }

		iVTaxRateUp = (ImageView) findViewById(R.id.iVTaxRateUp);
		iVTaxRateDown = (ImageView) findViewById(R.id.iVTaxRateDown);
        iVBankInfo = (ImageView) findViewById(R.id.iVBankInfo);
		lLCollectButton = (LinearLayout) findViewById(R.id.lLCollectButton);
        // The layout-param size is saved once here, before any touch changes it, so the touch
        // listener can shrink and then restore the button.
        ViewGroup.LayoutParams params2 = lLCollectButton.getLayoutParams();
        ButtonHeightOrg = params2.height;
        ButtonWidthOrg = params2.width;

        lLTaxButton = (LinearLayout) findViewById(R.id.lLTaxButton);
		lLcollectProgress = (LinearLayout) findViewById(R.id.lLcollectProgress);
		lLcollectDone2 = (LinearLayout) findViewById(R.id.lLcollectDone2);
        LinLayCreditAllInfos = (LinearLayout) findViewById(R.id.LinLayCreditAllInfos);  // Alle infos Layout
        LinLayCredit = (LinearLayout) findViewById(R.id.LinLayCredit);
        LinLayMinesIncome = (LinearLayout) findViewById(R.id.LinLayMinesIncome);
		iVHook2 = (ImageView) findViewById(R.id.iVHook2);

        // "no" means the world has no colour; otherwise the header background is looked up by
        // name, for example "main_head_background_" followed by the colour string.
        if(!WorldColor.equals("no"))
        {
            LinearLayout lLHead = (LinearLayout) findViewById(R.id.LinLayHead);
            lLHead.setBackgroundResource(getResources().getIdentifier("main_head_background_" + WorldColor, "drawable", getPackageName()));
        }

        // Bars stay hidden until refreshScreen finds a tax value above zero to scale them against.
        tVTaxStats0yPic.setVisibility(View.INVISIBLE);
        tVTaxStats1yPic.setVisibility(View.INVISIBLE);
        tVTaxStats2yPic.setVisibility(View.INVISIBLE);
        tVTaxStats3yPic.setVisibility(View.INVISIBLE);
        tVTaxStats4yPic.setVisibility(View.INVISIBLE);

            // Shows the loading text in the credit area until the first poll answer replaces
            // UserCreditInfo.
            UserCreditInfo = getString(R.string.loading);
            LinLayCreditButton = (LinearLayout) findViewById(R.id.LinLayCreditButton); // Kredit Button Layout

        //------------------------------------------ Button Click ------------------------------------------------------------
        iVTaxRateUp.setOnClickListener(new OnClickListener() {
            // Asks the server to raise the tax rate by one short step; receiveTaxChange handles
            // the answer.
            public void onClick(View v) {

                if(!ActivityMain.isNetworkAvailable((ConnectivityManager) ActivityBank.this.getSystemService(Context.CONNECTIVITY_SERVICE))) {
                    // Keine Internetverbindung da
                    if (ActivityMain.DebugMode)
                        Log.v("DEBUG", "no internet skip request (Bank)");

                    Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
                    onBackPressed();
                }
                else {
                    // Disables all three actions and shows the progress row so that no second
                    // request can replace TaxRateChangeTask while this one runs; receiveTaxChange
                    // turns them back on.
                    iVTaxRateUp.setEnabled(false);
                    iVTaxRateDown.setEnabled(false);
                    lLCollectButton.setEnabled(false);
                    lLTaxButton.setVisibility(View.GONE);
                    lLcollectProgress.setVisibility(View.VISIBLE);
                    lLcollectDone2.setVisibility(View.GONE);

                    // Bank ------------------------------
                    TaxRateChangeTask = new DownloadTask(ActivityBank.this, getString(R.string.pleaseWaitMsg), onResponseListener);
                    TaxRateChangeTask.paramWorldId = WorldId;
                    TaxRateChangeTask.paramFunction = "BANKTAXUP";
                    TaxRateChangeTask.paramVersion = "0.761";
                    TaxRateChangeTask.paramID = UserID;
                    TaxRateChangeTask.showWaitDialog = false;
                    try {
                        TaxRateChangeTask.execute(new String[]{ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl});
                    } catch (Exception exc) {
                        if (ActivityMain.DebugMode)
                            Log.v("ERROR", "Exception: " + exc.getMessage());
                    }
                    tVResort.setText("." + getString(R.string.BankFinanceTax) + ".");
                }
                // Counts presses even when the network check failed; the hint about long presses
                // is shown only on the eighth press.
                TaxUpBtnPressCount++;
                if(TaxUpBtnPressCount == 8)
                    Toast.makeText(getApplicationContext(), getString(R.string.BankTaxDownLongAdvice), Toast.LENGTH_LONG).show();
            }
        });

        // The same raise request with paramOffset set to "1"; returning true consumes the long
        // press, so the click listener does not also fire and the press counter is not increased.
        iVTaxRateUp.setOnLongClickListener(new OnLongClickListener(){
            public boolean onLongClick(View v) {

                if (!ActivityMain.isNetworkAvailable((ConnectivityManager) ActivityBank.this.getSystemService(Context.CONNECTIVITY_SERVICE))) {
                    // Keine Internetverbindung da
                    if (ActivityMain.DebugMode)
                        Log.v("DEBUG", "no internet skip request (Bank)");

                    Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
                    onBackPressed();
                } else {
                    iVTaxRateUp.setEnabled(false);
                    iVTaxRateDown.setEnabled(false);
                    lLCollectButton.setEnabled(false);
                    lLTaxButton.setVisibility(View.GONE);
                    lLcollectProgress.setVisibility(View.VISIBLE);
                    lLcollectDone2.setVisibility(View.GONE);

                    // Bank ------------------------------
                    TaxRateChangeTask = new DownloadTask(ActivityBank.this, getString(R.string.pleaseWaitMsg), onResponseListener);
                    TaxRateChangeTask.paramWorldId = WorldId;
                    TaxRateChangeTask.paramFunction = "BANKTAXUP";
                    TaxRateChangeTask.paramVersion = "0.761";
                    // The only difference from the short-press request; this file does not read
                    // paramOffset anywhere else.
                    TaxRateChangeTask.paramOffset = "1";
                    TaxRateChangeTask.paramID = UserID;
                    TaxRateChangeTask.showWaitDialog = false;
                    try {
                        TaxRateChangeTask.execute(new String[]{ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl});
                    } catch (Exception exc) {
                        if (ActivityMain.DebugMode)
                            Log.v("ERROR", "Exception: " + exc.getMessage());
                    }
                    tVResort.setText("." + getString(R.string.BankFinanceTax) + ".");
                }
                return true;
            }});

        // Mirror of the raise button: it sends BANKTAXDOWN, handled by receiveTaxChange, and after
        // eight presses shows the hint about long-pressing to lower the rate.
        iVTaxRateDown.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if(!ActivityMain.isNetworkAvailable((ConnectivityManager) ActivityBank.this.getSystemService(Context.CONNECTIVITY_SERVICE))) {
                    // Keine Internetverbindung da
                    if(ActivityMain.DebugMode)
                        Log.v("DEBUG","no internet skip request (Bank)");

                    Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
                    onBackPressed();
                }
                else
                {
                    iVTaxRateUp.setEnabled(false);
                    iVTaxRateDown.setEnabled(false);
                    lLCollectButton.setEnabled(false);
                    lLTaxButton.setVisibility(View.GONE);
                    lLcollectProgress.setVisibility(View.VISIBLE);
                    lLcollectDone2.setVisibility(View.GONE);

                    // Bank ------------------------------
                    TaxRateChangeTask = new DownloadTask(ActivityBank.this, getString(R.string.pleaseWaitMsg), onResponseListener);
                    TaxRateChangeTask.paramWorldId = WorldId;
                    TaxRateChangeTask.paramFunction = "BANKTAXDOWN";
                    TaxRateChangeTask.paramVersion = "0.761";
                    TaxRateChangeTask.paramID = UserID;
                    TaxRateChangeTask.showWaitDialog = false;
                    try {
                        TaxRateChangeTask.execute(new String[]{ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl});
                    }
                    catch (Exception exc) {
                        if(ActivityMain.DebugMode)
                            Log.v("ERROR", "Exception: " + exc.getMessage());
                    }
                    tVResort.setText("." + getString(R.string.BankFinanceTax) + ".");
                }
                // Increased before the check, so offline presses count too, and the toast appears
                // only when the counter reaches exactly 8.
                TaxDownBtnPressCount++;
                if(TaxDownBtnPressCount == 8)
                    Toast.makeText(getApplicationContext(),getString(R.string.BankTaxUpLongAdvice),Toast.LENGTH_LONG).show();
            }
        });

        // Long-press variant of the lower request with paramOffset "1"; it returns true so no
        // click follows.
        iVTaxRateDown.setOnLongClickListener(new OnLongClickListener(){
            public boolean onLongClick(View v) {

                if (!ActivityMain.isNetworkAvailable((ConnectivityManager) ActivityBank.this.getSystemService(Context.CONNECTIVITY_SERVICE))) {
                    // Keine Internetverbindung da
                    if (ActivityMain.DebugMode)
                        Log.v("DEBUG", "no internet skip request (Bank)");

                    Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
                    onBackPressed();
                } else {
                    iVTaxRateUp.setEnabled(false);
                    iVTaxRateDown.setEnabled(false);
                    lLCollectButton.setEnabled(false);
                    lLTaxButton.setVisibility(View.GONE);
                    lLcollectProgress.setVisibility(View.VISIBLE);
                    lLcollectDone2.setVisibility(View.GONE);

                    // Bank ------------------------------
                    TaxRateChangeTask = new DownloadTask(ActivityBank.this, getString(R.string.pleaseWaitMsg), onResponseListener);
                    TaxRateChangeTask.paramWorldId = WorldId;
                    TaxRateChangeTask.paramFunction = "BANKTAXDOWN";
                    TaxRateChangeTask.paramVersion = "0.761";
                    TaxRateChangeTask.paramOffset = "1";
                    TaxRateChangeTask.paramID = UserID;
                    TaxRateChangeTask.showWaitDialog = false;
                    try {
                        TaxRateChangeTask.execute(new String[]{ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl});
                    } catch (Exception exc) {
                        if (ActivityMain.DebugMode)
                            Log.v("ERROR", "Exception: " + exc.getMessage());
                    }
                    tVResort.setText("." + getString(R.string.BankFinanceTax) + ".");
                }
                return true;
            }});

		// Collects the pending tax and mine income, or explains that there is nothing to collect.
		lLCollectButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

                // When both cached amounts are the sentinel "0", no request is sent and a popup
                // says there is nothing to collect; a value such as "00" would not match and would
                // still send a request.
                if (UserTaxToCollect.equals("0") && UserMinesToCollect.equals("0")) {

                    final Dialog myDialog = new Dialog(ActivityBank.this);
                    myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    myDialog.setContentView(R.layout.popup_bank_tax_already_done);
                    myDialog.setCancelable(true);
                    Typeface Ballantines_demibold_tax_already_done = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
                    TextView tVpopTaxInfo = (TextView) myDialog.findViewById(R.id.tVpopTaxInfo);
                    tVpopTaxInfo.setTypeface(Ballantines_demibold_tax_already_done);

                    LinearLayout lLProtectInfo = (LinearLayout) myDialog.findViewById(R.id.lLProtectInfo);
                    lLProtectInfo.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            myDialog.dismiss();
                        }
                    });
                    myDialog.show();
                }
                else {

                    // Same offline handling as the other actions: a toast, then leave the screen.
                    if(!ActivityMain.isNetworkAvailable((ConnectivityManager) ActivityBank.this.getSystemService(Context.CONNECTIVITY_SERVICE))) {
                        // Keine Internetverbindung da
                        if(ActivityMain.DebugMode)
                            Log.v("DEBUG","no internet skip request (Bank)");

                        Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
                        onBackPressed();
                    }
                    else
                    {
                        iVTaxRateUp.setEnabled(false);
                        iVTaxRateDown.setEnabled(false);
                        lLCollectButton.setEnabled(false);
                        lLTaxButton.setVisibility(View.GONE);
                        lLcollectProgress.setVisibility(View.VISIBLE);
                        lLcollectDone2.setVisibility(View.GONE);
                        // Dims the button while the request runs; receiveTaxCollect sets the alpha
                        // back to 1.
                        lLCollectButton.setAlpha(0.7f);

                        TaxRateChangeTask = new DownloadTask(ActivityBank.this, getString(R.string.pleaseWaitMsg), onResponseListener);
                        TaxRateChangeTask.paramWorldId = WorldId;
                        TaxRateChangeTask.paramFunction = "BANKCOLLECTTAX";
                        TaxRateChangeTask.paramVersion = "0.761";
                        TaxRateChangeTask.paramID = UserID;
                        // A zero UserTsec, which is also the default when the preference is
                        // missing, leaves paramDateSec at whatever DownloadTask starts with.
                        if(UserTsec > 0)
                            TaxRateChangeTask.paramDateSec = UserTsec;
                        TaxRateChangeTask.showWaitDialog = false;
                        try {
                            TaxRateChangeTask.execute(new String[]{ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl});
                        } catch (Exception exc) {
                            if (ActivityMain.DebugMode)
                                Log.v("ERROR", "Exception: " + exc.getMessage());
                        }
                    }
                }
			}
		});

		// Gives a press effect by shrinking the button's layout size on touch-down and restoring
		// it on up or cancel.
		lLCollectButton.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
                if (ActivityMain.DebugMode)
                    Log.v("DEBUG","" + event.getAction());

                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    // With a saved size of 300 by 120 pixels, pressing makes it 285 wide and 110
                    // high until the finger lifts.
                    lLCollectButton.getLayoutParams().height = ButtonHeightOrg - 10;
                    lLCollectButton.getLayoutParams().width = ButtonWidthOrg - 15;
                    lLCollectButton.requestLayout();
                }
                else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    lLCollectButton.getLayoutParams().height = ButtonHeightOrg;
                    lLCollectButton.getLayoutParams().width = ButtonWidthOrg;
                    lLCollectButton.requestLayout();
                }
				// Returning false leaves the event unconsumed, so the click listener on the same
				// button still receives the tap.
				return false;
			}
		});

        iVBankInfo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Bankinfo wieder zum zeigen führen ----------------
                BankInfoShowed = "0";
                // Calls onResume directly so the intro popup is shown again. This also restarts
                // the poll and refreshes.
                onResume();
            }
        });

        // Expands the credit details: it hides the "all infos" row, shows the long text from the
        // last poll and switches the credit box background.
        LinLayCreditAllInfos.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                LinLayCreditAllInfos.setVisibility(View.GONE);
                tVCreditInfoLong.setText(UserCreditInfoLong);
                tVCreditInfoLong.setVisibility(View.VISIBLE);
                // The drawable is found by name at run time, so renaming resort_background4 breaks
                // this lookup without any compile error.
                LinLayCredit.setBackgroundResource(getApplicationContext().getResources().getIdentifier("resort_background4", "drawable", getApplicationContext().getPackageName()));
            }
        });

        // Takes a new credit or pays it back, depending on what the last poll offered;
        // returnCreditAction handles the answer.
        LinLayCreditButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if(!ActivityMain.isNetworkAvailable((ConnectivityManager) ActivityBank.this.getSystemService(Context.CONNECTIVITY_SERVICE))) {
                    // Keine Internetverbindung da
                    if(ActivityMain.DebugMode)
                        Log.v("DEBUG","no internet skip request (Bank)");

                    Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
                    onBackPressed();
                }
                else
                {
                    // Only this button is disabled; the alert in returnCreditAction enables it
                    // again from its OK button.
                    LinLayCreditButton.setEnabled(false);
                    TaxRateChangeTask = new DownloadTask(ActivityBank.this, getString(R.string.pleaseWaitMsg), onResponseListener);
                    TaxRateChangeTask.paramWorldId = WorldId;
                    TaxRateChangeTask.paramFunction = "CREDITACTION";
                    TaxRateChangeTask.paramVersion = "0.761";
                    TaxRateChangeTask.paramID = UserID;
                    TaxRateChangeTask.showWaitDialog = false;
                    try {
                        TaxRateChangeTask.execute(new String[]{ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl});
                    } catch (Exception exc) {
                        if (ActivityMain.DebugMode)
                            Log.v("ERROR", "Exception: " + exc.getMessage());
                    }
                }
            }
        });
		// Name
		tVName.setText(ActivityMain.getName(UserSex, UserTitle, UserName, true, UserTitular));
	}

	/**
	 * Runs on every return to the screen and on the direct call from the bank info button: it may
	 * show the intro popup, then restarts the poll and redraws from the cached fields.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The ID is read again because another screen may have changed it while this one was in
		// the background.
		UserID = appPrefs.getString("AppPrefsID", "");
                // The intro popup appears while BankInfoShowed is "0", which is the case on first
                // use or after the info button reset it.
                if (BankInfoShowed.equals("0")) {

                    final Dialog myDialog = new Dialog(ActivityBank.this);
                    myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    myDialog.setContentView(R.layout.popup_bank_intro);
                    myDialog.setCancelable(true);
                    TextView tVpopTaxInfo = (TextView) myDialog.findViewById(R.id.tVpopTaxInfo);
                    if(UserFontEnabled) {
                        Typeface Ballantines_demibold = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
                        tVpopTaxInfo.setTypeface(Ballantines_demibold);
                    }
                    else
                    {
                        Typeface font_system = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
                        tVpopTaxInfo.setTypeface(font_system);
                        tVpopTaxInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        tVpopTaxInfo.setLineSpacing(0.0f, 1.2f);
                    }

                    LinearLayout lLProtectInfo = (LinearLayout) myDialog.findViewById(R.id.lLProtectInfo);
                    lLProtectInfo.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            // Tapping the popup stores "1" both in memory and in the preferences,
                            // so the popup is not shown on later visits.
                            SharedPreferences.Editor editor = appPrefs.edit();
                            editor.putString("AppPrefsBankInfoShowed", "1");
                            BankInfoShowed = "1";
                            editor.commit();

                            myDialog.dismiss();
                        }
                    });
                    // Cancelling with back or an outside tap is recorded the same way as tapping
                    // the popup, so the intro is treated as seen either way.
                    myDialog.setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            SharedPreferences.Editor editor = appPrefs.edit();
                            editor.putString("AppPrefsBankInfoShowed", "1");
                            BankInfoShowed = "1";
                            editor.commit();
                            myDialog.dismiss();
                        }
                    });
                    myDialog.show();
                }
        // Every call restarts the poll, including the direct call from the bank info button.
        // refreshScreen runs at once with the stored values and again when the poll answers.
        mHandler.removeCallbacks(mPollTask);
        mHandler.postDelayed(mPollTask, 500);
        refreshScreen();
	}

    /**
     * Plays a slide transition for every exit, including the offline and failure paths that call
     * this directly.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

	/**
	 * Redraws the whole screen from the cached fields: the amounts, the mine income row, the
	 * five-year histogram, the tax calculation text and the credit area.
	 */
	private void refreshScreen() {
        RefreshCount++;
		tVResort.setText(getString(R.string.BankFinanceTax));
		// Values are shown as the server sent them; for example a rate of "12" shows as "12%".
		tVTaxRate.setText(UserTaxRate + "%");
        tVGoldValue.setText(ActivityMain.formatValueLong(UserGold) + " " + getString(R.string.Coins));
		tVTaxDemandValue.setText(ActivityMain.formatValueLong(UserTaxToCollect) + " " + getString(R.string.Coins));

        if(ActivityMain.DebugMode)
            Log.v("DEBUG","UserMinesToCollect: " + UserMinesToCollect);

        // The mine income row appears only when the cached amount differs from the "0" sentinel.
        if(!UserMinesToCollect.equals("0"))
        {
            LinLayMinesIncome.setVisibility(View.VISIBLE);
            tVMinesDemandValue.setText(ActivityMain.formatValueLong(UserMinesToCollect) + " " + getString(R.string.Coins));
        }
        else {
            LinLayMinesIncome.setVisibility(View.GONE);
            tVMinesDemandValue.setText("0" + " " + getString(R.string.Coins));
        }
        // Histogrammwerte berechnen
        int iTaxValMax = 0;
        // Finds the largest yearly tax, starting from 0 so that negative values never set the
        // scale; a value that fails to parse stops the loop, and the maximum found so far is kept.
        try {
            if(Integer.parseInt(taxStats0y) > 0)
                iTaxValMax = Integer.parseInt(taxStats0y);
            if(Integer.parseInt(taxStats1y) > iTaxValMax)
                iTaxValMax = Integer.parseInt(taxStats1y);
            if(Integer.parseInt(taxStats2y) > iTaxValMax)
                iTaxValMax = Integer.parseInt(taxStats2y);
            if(Integer.parseInt(taxStats3y) > iTaxValMax)
                iTaxValMax = Integer.parseInt(taxStats3y);
            if(Integer.parseInt(taxStats4y) > iTaxValMax)
                iTaxValMax = Integer.parseInt(taxStats4y);
        } catch (NumberFormatException e) {
            if (ActivityMain.DebugMode)
                Log.v("ERROR","Exception parseInt (GrainMarket) " + e.getMessage());
        }

        // The number labels are set even when no bar is drawn, so a year with zero tax still shows
        // its value.
        tVTaxStats4yValue.setText(ActivityMain.formatValue(taxStats4y));
        tVTaxStats3yValue.setText(ActivityMain.formatValue(taxStats3y));
        tVTaxStats2yValue.setText(ActivityMain.formatValue(taxStats2y));
        tVTaxStats1yValue.setText(ActivityMain.formatValue(taxStats1y));
        tVTaxStats0yValue.setText(ActivityMain.formatValue(taxStats0y));

        // Bars are scaled and shown only when at least one year had positive tax; otherwise they
        // stay in their current state.
        if(iTaxValMax > 0)
        {
            // The first bar's height is read once and kept as the full-scale height, so later
            // calls, which resize that bar, do not change the scale.
            if(StatsHeight == 0) {
                StatsHeight = tVTaxStats0yPic.getHeight();
            }

            // Builds the calculation line from taxCalcValue, then adds a population sentence
            // chosen by the sign of lastTaxPopChange; when that value is 0 or not a number,
            // nothing is added.
            tVTaxCalcInfo.setText(getString(R.string.BankTaxCalc) + " " + ActivityMain.formatValue(taxCalcValue) + " " + getString(R.string.Coins) + ". ");

            int lastTaxPopChangeInt = 0;
            try { lastTaxPopChangeInt = Integer.parseInt(lastTaxPopChange); }
            catch (NumberFormatException e) {
                if (ActivityMain.DebugMode)
                    Log.v("ERROR","Exception parseInt (Bank, lastTaxPopChangeInt) " + e.getMessage());
            }

            if(lastTaxPopChangeInt > 0)
                tVTaxCalcInfo.setText(tVTaxCalcInfo.getText() + getString(R.string.BankTaxPop1) + " " + String.valueOf(lastTaxPopChangeInt) + " " + getString(R.string.BankTaxPop2));
            if(lastTaxPopChangeInt < 0)
                tVTaxCalcInfo.setText(tVTaxCalcInfo.getText() + getString(R.string.BankTaxPop3) + " " + String.valueOf(lastTaxPopChangeInt) + " " + getString(R.string.BankTaxPop4));

            try {
                // Gives each year a percentage of the largest year: with a maximum of 500 and a
                // value of 250 the divisor is 5.0, so the bar gets 50 percent.
                float taxStats0yProz = Integer.parseInt(taxStats0y) / (iTaxValMax / 100.0f);
                taxStats0yProz = Math.round(taxStats0yProz);
                // A rounded 0 is raised to 1, so a year with very little tax, such as 1 out of 500
                // (0.2 percent), still shows a bar of one percent.
                if(taxStats0yProz == 0)
                    taxStats0yProz = 1;
                // The height is percent times StatsHeight / 100; with a full height of 300 pixels,
                // 50 percent gives 50 times 3, so 150 pixels.
                float taxStats0yHeight = (taxStats0yProz * (StatsHeight / 100));
                tVTaxStats0yPic.getLayoutParams().height = Math.round(taxStats0yHeight);
            } catch (ArithmeticException e) {
                tVTaxStats0yPic.getLayoutParams().height = Math.round(StatsHeight / 100);
            }

            try {
                float taxStats1yProz = Integer.parseInt(taxStats1y) / (iTaxValMax / 100.0f);
                taxStats1yProz = Math.round(taxStats1yProz);
                if(taxStats1yProz == 0)
                    taxStats1yProz = 1;
                float taxStats1yHeight = (taxStats1yProz * (StatsHeight / 100));
                tVTaxStats1yPic.getLayoutParams().height = Math.round(taxStats1yHeight);
            } catch (ArithmeticException e) {
                tVTaxStats1yPic.getLayoutParams().height = Math.round(StatsHeight / 100);
            }

            try {
                float taxStats2yProz = Integer.parseInt(taxStats2y) / (iTaxValMax / 100.0f);
                taxStats2yProz = Math.round(taxStats2yProz);
                if(taxStats2yProz == 0)
                    taxStats2yProz = 1;
                float taxStats2yHeight = (taxStats2yProz * (StatsHeight / 100));
                tVTaxStats2yPic.getLayoutParams().height = Math.round(taxStats2yHeight);
            } catch (ArithmeticException e) {
                tVTaxStats2yPic.getLayoutParams().height = Math.round(StatsHeight / 100);
            }

            try {
                float taxStats3yProz = Integer.parseInt(taxStats3y) / (iTaxValMax / 100.0f);
                taxStats3yProz = Math.round(taxStats3yProz);
                if(taxStats3yProz == 0)
                    taxStats3yProz = 1;
                float taxStats3yHeight = (taxStats3yProz * (StatsHeight / 100));
                tVTaxStats3yPic.getLayoutParams().height = Math.round(taxStats3yHeight);
            } catch (ArithmeticException e) {
                tVTaxStats3yPic.getLayoutParams().height = Math.round(StatsHeight / 100);
            }

            try {
                float taxStats4yProz = Integer.parseInt(taxStats4y) / (iTaxValMax / 100.0f);
                taxStats4yProz = Math.round(taxStats4yProz);
                if (taxStats4yProz == 0)
                    taxStats4yProz = 1;
                float taxStats4yHeight = (taxStats4yProz * (StatsHeight / 100));
                tVTaxStats4yPic.getLayoutParams().height = Math.round(taxStats4yHeight);
            } catch (ArithmeticException e) {
                tVTaxStats4yPic.getLayoutParams().height = Math.round(StatsHeight / 100);
            }
            
            tVTaxStats1yPic.requestLayout();
            // One animation instance is started on all five bars, so they move in together after
            // they become visible.
            Animation myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move);
            tVTaxStats0yPic.setVisibility(View.VISIBLE);
            tVTaxStats0yPic.startAnimation(myFadeInAnimation);
            tVTaxStats1yPic.setVisibility(View.VISIBLE);
            tVTaxStats1yPic.startAnimation(myFadeInAnimation);
            tVTaxStats2yPic.setVisibility(View.VISIBLE);
            tVTaxStats2yPic.startAnimation(myFadeInAnimation);
            tVTaxStats3yPic.setVisibility(View.VISIBLE);
            tVTaxStats3yPic.startAnimation(myFadeInAnimation);
            tVTaxStats4yPic.setVisibility(View.VISIBLE);
            tVTaxStats4yPic.startAnimation(myFadeInAnimation);
        }
        else
        {
            // Even with no positive value the full-scale height is captured here, so a later call
            // that does draw bars has a scale.
            if(StatsHeight == 0) {
                StatsHeight = tVTaxStats0yPic.getHeight();
            }
        }

        // Botton und Text anzeigen
            LinLayCreditButton.setVisibility(View.GONE);
            // The credit button is hidden first and shown again only for the two actions the
            // server offers; any other action also swaps the box background.
            tVCreditInfo.setText(UserCreditInfo);
            // "NewCredit" and "PayBack" only change the button label; the request sent is
            // CREDITACTION in both cases.
            if(UserCreditAction.equals("NewCredit")) {
                tVCreditBtn.setText(getString(R.string.BankCreditTake));
                LinLayCreditButton.setVisibility(View.VISIBLE);
            }
            else {
                if (UserCreditAction.equals("PayBack")) {
                    tVCreditBtn.setText(getString(R.string.BankCreditBack));
                    LinLayCreditButton.setVisibility(View.VISIBLE);
                }
                else
                    LinLayCredit.setBackgroundResource(getApplicationContext().getResources().getIdentifier("resort_background3", "drawable", getApplicationContext().getPackageName()));
            }

        // "-" is the sentinel for no long credit text, both from the field default and from
        // receiveUpdate when the key is missing; in that case both the expander row and the long
        // text are hidden.
        if(!UserCreditInfoLong.equals("-"))
            LinLayCreditAllInfos.setVisibility(View.VISIBLE);
        else
        {
            if(ActivityMain.DebugMode)
                Log.v("DEBUG","LongInfo: +" + UserCreditInfoLong + "+");

            LinLayCreditAllInfos.setVisibility(View.GONE);
            tVCreditInfoLong.setVisibility(View.GONE);
        }
	}

	// Bankdaten holen
	private void receiveUpdate(String result) {
		// Reads a poll answer; only a RequestResult of "updBank" changes anything, and any other
		// answer falls through to the redraw with unchanged fields.
		try {
			JSONObject obj = new JSONObject(result);
			if (obj.has("RequestResult")) {

				String requestResult = obj.getString("RequestResult");
				if (requestResult.equals("updBank")) {

                    // Fields are assigned one by one; because org.json's getString throws when a
                    // key is missing, a missing key stops the copying there, keeps the values
                    // already assigned, and skips the preference save.
                    UserGold = obj.getString("gold");
                    UserTaxRate = obj.getString("taxRate");
                    taxStats4y = obj.getString("taxStat4y");
                    taxStats3y = obj.getString("taxStat3y");
                    taxStats2y = obj.getString("taxStat2y");
                    taxStats1y = obj.getString("taxStat1y");
                    taxStats0y = obj.getString("taxStat0y");
                    taxCalcValue = obj.getString("taxCalc");
                    lastTaxPopChange = obj.getString("taxPopChange");
                    UserTaxToCollect = obj.getString("taxToCollect");

                    UserCreditAction = obj.getString("CreditAction");
                    UserCreditInfo = obj.getString("CreditInfo");
                    // CreditInfoLong and MinesToCollect are optional keys that fall back to their
                    // sentinels "-" and "0" when absent.
                    if(obj.has("CreditInfoLong"))
                        UserCreditInfoLong = obj.getString("CreditInfoLong");
                    else
                        UserCreditInfoLong =  "-";

                    if (obj.has("MinesToCollect"))
                        UserMinesToCollect = obj.getString("MinesToCollect");
                    else
                        UserMinesToCollect = "0";

                    // Only gold, tax rate and the two pending amounts are saved; the histogram and
                    // credit data live in memory until the next poll.
                    SharedPreferences.Editor editor = appPrefs.edit();
                    editor.putString("AppPrefsGold", UserGold);
                    editor.putString("AppPrefsTaxRate", UserTaxRate);
                    editor.putString("AppPrefsTaxToCollect", UserTaxToCollect);
                    editor.putString("AppPrefsMinesToCollect", UserMinesToCollect);
                    editor.commit();
                }
            }
		} catch (Exception e) {
			if(ActivityMain.DebugMode)
				Log.v("ERROR", "Exception JSON..." + e.getMessage());
		}
        // The redraw runs after both success and parse failure, so the screen always shows the
        // fields as they now stand.
        refreshScreen();
	}

    // Kredite aufnehmen oder abbezahlen ------------------------------------------------------------
    private void returnCreditAction(String result)
    {
        // Handles the answer to a credit request: it picks a message for the known error codes or
        // results, shows it, and schedules a fresh poll 100 ms later to reload the credit state.
        String CreditError = "-";

        try {
            JSONObject obj = new JSONObject(result);
            if (obj.has("RequestResult")) {

                String requestResult = obj.getString("RequestResult");
                if (requestResult.equals("CreditAction")) {
                    // Three known error codes map to their own texts; any other code leaves the
                    // "-" sentinel, so no alert appears.
                    if(obj.has("CreditError")) {
                        String createError = obj.getString("CreditError");
                        CreditError = "-";
                        if (createError.equals("CreditNotEnoughGold"))
                            CreditError = getString(R.string.BankCreditNotEnoughGold);
                        if (createError.equals("CreditToEarlyForPayBack"))
                            CreditError = getString(R.string.BankCreditToEarlyForPayBack);
                        if (createError.equals("CreditToEarlyForNew"))
                            CreditError = getString(R.string.BankCreditToEarlyForNew);
                    }
                    else
                    {
                        // On success the Result key picks between "credit approved" and "credit
                        // paid"; any other value also leaves "-".
                        if(obj.has("Result"))
                        {
                            CreditError = "-";
                            if(obj.getString("Result").equals("newCredit"))
                                CreditError = getString(R.string.BankCreditApproved);
                            if(obj.getString("Result").equals("CreditPaid"))
                                CreditError = getString(R.string.BankCreditPaid);
                        }
                    }
                }
            }
        } catch (Exception e) {
            if(ActivityMain.DebugMode)
                Log.v("ERROR", "Exception JSON..." + e.getMessage());
        }
        // The alert appears only when a message was chosen, and its OK button is the only place
        // where the credit button is enabled again.
        if (!CreditError.equals("-")) {
            AlertDialog.Builder infoalert = new AlertDialog.Builder(ActivityBank.this);
           infoalert.setMessage(CreditError).setCancelable(true).setPositiveButton(getString(R.string.DialogOkBtn),
                   new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog,int id) {
                           LinLayCreditButton.setEnabled(true);
                       }
                   }).show();
        }
        // Daten auffrischen
        mHandler.postDelayed(mPollTask, 100);
    }

    // Tax change ------------------------------------------------------------
	private void receiveTaxChange(String result) {

        // Applies a tax rate change: it restores the plain title, stops early if CheckForErrors
        // reports a problem, copies the new rate and calculation value, saves the rate, and
        // enables the controls again.
        tVResort.setText(getString(R.string.BankFinanceTax));

        // Errors
        if(!CheckForErrors(TaxRateChangeTask))
            return;

        // Daten eintragen
		try {
			JSONObject obj = new JSONObject(result);
			if (obj.has("RequestResult")) {

				String requestResult = obj.getString("RequestResult");
                // Only a RequestResult of "TaxChangeBank" updates the rate and the calculation;
                // otherwise the old rate is shown again below.
                if (requestResult.equals("TaxChangeBank")) {

                    // Spielerdaten speichern in Prefs
                    UserTaxRate = obj.getString("taxRate");
                    taxCalcValue = obj.getString("taxCalc");

                    // Speichern User
                    SharedPreferences.Editor editor = appPrefs.edit();
                    editor.putString("AppPrefsTaxRate", UserTaxRate);
                    editor.commit();
                }
            }
		} catch (Exception e) {
            if(ActivityMain.DebugMode)
                Log.v("ERROR", "Exception JSON..." + e.getMessage());
		}
        // Set directly instead of through refreshScreen, so the histogram is not redrawn on a rate
        // change.
        tVTaxRate.setText(UserTaxRate + "%");

        // Undoes the locking done by the tax buttons; this is skipped when CheckForErrors returned
        // false, but every such case ends in a dialog that finishes the activity.
        iVTaxRateUp.setEnabled(true);
        iVTaxRateDown.setEnabled(true);
        lLCollectButton.setEnabled(true);
        lLTaxButton.setVisibility(View.VISIBLE);
        lLcollectProgress.setVisibility(View.GONE);
        lLcollectDone2.setVisibility(View.GONE);

        // The population sentence reuses lastTaxPopChange from the last poll, because the tax
        // change answer does not update it.
        tVTaxCalcInfo.setText(getString(R.string.BankTaxCalc) + " " + ActivityMain.formatValue(taxCalcValue) + " " + getString(R.string.Coins) + ". ");

        int lastTaxPopChangeInt = 0;
        try { lastTaxPopChangeInt = Integer.parseInt(lastTaxPopChange); }
        catch (NumberFormatException e) {
            if (ActivityMain.DebugMode)
                Log.v("ERROR","Exception parseInt (Bank, lastTaxPopChangeInt) " + e.getMessage());
        }

        if(lastTaxPopChangeInt > 0)
            tVTaxCalcInfo.setText(tVTaxCalcInfo.getText() + getString(R.string.BankTaxPop1) + " " + String.valueOf(lastTaxPopChangeInt) + " " + getString(R.string.BankTaxPop2));
        if(lastTaxPopChangeInt < 0)
            tVTaxCalcInfo.setText(tVTaxCalcInfo.getText() + getString(R.string.BankTaxPop3) + " " + String.valueOf(lastTaxPopChangeInt) + " " + getString(R.string.BankTaxPop4));
	}

    // Collect tax ------------------------------------------------------------
    private void receiveTaxCollect(String result) {

        // Applies a collect answer: it shows an alert for a server error, saves the new gold on
        // success, and in both cases clears the pending amounts and shows the done marker.
        tVResort.setText(getString(R.string.BankFinanceTax));

        // Errors
        if(!CheckForErrors(TaxRateChangeTask))
            return;

        // Daten eintragen
        try {
            JSONObject obj = new JSONObject(result);
            // Only the "SystemRequestError[ts]" code gets a text, and only it makes the alert's OK
            // button finish the activity.
            if (obj.has("Error")) {
                String Error = obj.getString("Error");

                String ErrorAdd = "";
                if (Error.equals("SystemRequestError[ts]"))
                    ErrorAdd = getString(R.string.SystemRequestErrorTs);

                AlertDialog.Builder infoalert = new AlertDialog.Builder(ActivityBank.this);
                infoalert.setMessage(ErrorAdd).setCancelable(true).setPositiveButton(getString(R.string.DialogOkBtn),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                                if (Error.equals("SystemRequestError[ts]"))
                                    finish();
                            }
                        }).show();
            }
            else {
                if (obj.has("RequestResult")) {

                    String requestResult = obj.getString("RequestResult");
                    // On "TaxCollectBank" the new gold total is copied and the pending tax and
                    // mine amounts are saved as "0".
                    if (requestResult.equals("TaxCollectBank")) {

                        // Spielerdaten speichern in Prefs
                        obj.getString("taxCollect");
                        // The taxCollect value read just above is not kept, but the call still
                        // needs the key: a missing key throws and skips both the gold update and
                        // the save.
                        UserGold = obj.getString("gold");

                        SharedPreferences.Editor editor = appPrefs.edit();
                        editor.putString("AppPrefsGold", UserGold);
                        editor.putString("AppPrefsTaxToCollect", "0");
                        editor.putString("AppPrefsMinesToCollect", "0");
                        editor.commit();

                    }
                }
            }
        } catch (Exception e) {
            if(ActivityMain.DebugMode)
                Log.v("ERROR", "Exception JSON..." + e.getMessage());
        }
        // The pending amounts are zeroed in memory and on screen after every collect answer that
        // passed CheckForErrors, so the next collect click shows the nothing-to-collect popup
        // until a poll brings new values.
        UserTaxToCollect = "0";
        UserMinesToCollect = "0";
        tVTaxDemandValue.setText("0" + " " + getString(R.string.Coins));
        tVMinesDemandValue.setText("0" + " " + getString(R.string.Coins));
        tVGoldValue.setText(ActivityMain.formatValueLong(UserGold) + " " + getString(R.string.Coins));

        // Restores the controls locked by the collect click and shows the done row in place of the
        // progress row.
        iVTaxRateUp.setEnabled(true);
        iVTaxRateDown.setEnabled(true);
        lLCollectButton.setAlpha(1f);
        lLcollectProgress.setVisibility(View.GONE);
        lLcollectDone2.setVisibility(View.VISIBLE);
        lLCollectButton.setEnabled(true);
        // Fades the hook icon in over one second and keeps it fully visible afterwards because
        // fillAfter is set.
        AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
        alpha.setDuration(1000);
        alpha.setFillAfter(true);
        iVHook2.startAnimation(alpha);
    }

    // Response
    protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {

        @Override
        public void onSuccess() {

            // PollTask is checked first. The poll's own listener sets PollAnswered before it
            // forwards here, so the poll branch is taken only for a poll answer. Clearing
            // paramFunction marks the poll answer as handled, so a later onSuccess falls through
            // to TaxRateChangeTask.
            if(PollAnswered && PollTask.paramFunction.equals("UPDBANK"))
            {
                PollAnswered = false;
                PollTask.paramFunction = "";

                // Errors
                if (!CheckForErrors(PollTask))
                    return;

                // Daten eintragen
                receiveUpdate(PollTask.result);
            }
            else {
                // For action answers the shared task's paramFunction picks the handler, and it is
                // cleared first so a repeated onSuccess for the same task handles nothing twice;
                // an empty or unknown function is ignored.
                if (TaxRateChangeTask.paramFunction.equals("BANKTAXUP") || TaxRateChangeTask.paramFunction.equals("BANKTAXDOWN")) {
                    TaxRateChangeTask.paramFunction = "";
                    receiveTaxChange(TaxRateChangeTask.result);
                } else {
                    if (TaxRateChangeTask.paramFunction.equals("BANKCOLLECTTAX")) {
                        TaxRateChangeTask.paramFunction = "";
                        receiveTaxCollect(TaxRateChangeTask.result);
                    } else {
                        if (TaxRateChangeTask.paramFunction.equals("CREDITACTION")) {
                            TaxRateChangeTask.paramFunction = "";
                            returnCreditAction(TaxRateChangeTask.result);
                        }
                    }
                }
            }
        }

        // Every failure, whether from the poll or from an action, shows the no-internet toast and
        // leaves the screen.
        @Override
        public void onFailure(String message) {
            if(ActivityMain.DebugMode)
                Log.v("TMP","Error: " + message);
            Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
            onBackPressed();
        }
    };

    /**
     * Screens a finished request in a fixed order and returns false when the caller must stop;
     * every false case shows a dialog that finishes the activity.
     */
    private boolean CheckForErrors(DownloadTask LoadTask)
    {
        // A set bot-verify flag finishes the activity, but the checks below still run and can
        // still return true.
        if(LoadTask.ResultBotVerfiy)
        {
            finish();
        }

        // ... Timeout Error
        if(LoadTask.resultTimeout)
        {
            // A timeout shows a dialog that cannot be cancelled, and its OK button closes the
            // screen.
            AlertDialog.Builder silert = new AlertDialog.Builder(ActivityBank.this);
            silert.setMessage(getString(R.string.ErrorTimeout)).setCancelable(false).setPositiveButton(getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            finish();
                        }
                    }).show();

            return false;
        }

        // ... User Check
        if(!LoadTask.ResultUserCheck)
        {
            // A failed user check shows the stored user ID under the message, so it can be read
            // off the screen before the activity closes.
            final AlertDialog.Builder usercheckdialog = new AlertDialog.Builder(ActivityBank.this);
            usercheckdialog.setMessage(getString(R.string.ErrorUserCheck)+"\n"+UserID).setCancelable(false).setPositiveButton(getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            finish();
                        }
                    }).show();

            return false;
        }

        // ... Result Check
        if(!LoadTask.ResultIsJson)
        {
            // A non-JSON answer is only logged; the method still returns true and the caller's
            // JSON parsing then fails inside its own try block.
            if (ActivityMain.DebugMode)
                Log.v("ERROR", "Result is not a JSON-Object (RegisterResult)");
        }
        else {

            // Versionscheck
            if (!LoadTask.ResultVersionCheck) {
                // A failed version check blocks the screen: OK opens the app's store page through
                // a market URI and then finishes, even when no store app is installed.
                AlertDialog.Builder AlertDialogBuilder2 = new AlertDialog.Builder(ActivityBank.this);
                AlertDialogBuilder2.setMessage(R.string.ErrorVersionCheck).setCancelable(false).setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Laden
                        final Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                        // ActivityNotFoundException is caught because a device may have no app
                        // that handles market URIs; a toast reports this instead.
                        final Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(rateIntent);
                        } catch (ActivityNotFoundException y) {
                            Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
                        }
                        finish();
                    }
                }).show();
                return false;
            }

            // new Version
            if (!LoadTask.ResultVersionNow.equals("")) {
                // A non-empty ResultVersionNow only offers an update: OK opens the store and
                // finishes, No just closes the dialog, and the method still returns true.
                AlertDialog.Builder AlertDialogBuilder2 = new AlertDialog.Builder(ActivityBank.this);
                AlertDialogBuilder2.setMessage(R.string.InfoNewVersion).setCancelable(false).setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Laden
                        final Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                        final Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(rateIntent);
                        } catch (ActivityNotFoundException y) {
                            Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
                        }
                        finish();
                    }
                }).setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                    // The "No" button does nothing, so the caller goes on processing the answer.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).show();
            }
        }
        // Reached when no check stopped the request, including non-JSON answers and the optional
        // update offer.
        return  true;
    }
}
