/*
 * Runs the grain market screen: it shows the player's grain stock, storage fill, production and
 * consumption, lets the player build a signed buy or sell amount and send it, and collects
 * harvested grain. Cached values are read from a per-world SharedPreferences file in onCreate, so
 * the screen has numbers before any reply arrives. onResume schedules mPollTask, which sends an
 * UPDGRAINMARKET request; its reply goes through onResponseListener, then CheckForErrors, then
 * receiveUpdate, which stores the values and calls refreshScreen and UpdateButton. Buy/sell and
 * collect requests share the BuySellTask field and onResponseListener2, which tells them apart by
 * paramFunction. All game values are kept as strings and parsed to int wherever they are needed,
 * with defaults used when parsing fails.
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
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Every server value is held as text in the String fields and written back under the same AppPrefs
 * keys it was read from. Each method parses its own int copies, so a malformed value only changes
 * the results of the method that parses it.
 */
public class ActivityGrainMarket extends Activity {

	/**
	 * Read from AppPrefsTsec in onCreate; it is sent with the collect request only when it is
	 * greater than zero.
	 */
	private Integer UserTsec = 0;
    private TextView tVName, tVResort, tVButtonCollect, tVGrainAvailableValue, tVGrainAvailableDesc, tVGrainToCollecValue, tVGoldValue, tVGrainToCollecDesc, tVGrainCollectDesc, tVGrainDesc, tVMarketPlaceDesc, tVGrainValue, tVBuySell, tVBuy, tVBuy1, tVBuy10, tVBuy100, tVBuy1000, tVSell, tVSell1, tVSell10, tVSell100, tVSell1000, tVGrainEfficiencyValue;
    private TextView tVgrainPerHour, tVgrainPerDay, tVgrainProduction, tVgrainNeed, tVgrainNeedMilit, tVgrainBalance, tVGrainGoneIn;
    private TextView tVgrainPerHourVal, tVgrainPerDayVal, tVgrainNeedHourVal, tVgrainNeedMilitHourVal, tVgrainNeedDayVal, tVgrainNeedMilitDayVal, tVgrainBalanceHour, tVgrainBalanceDay;
    private LinearLayout lLBuySell, lLCollectButton, lLGrainButton,lLcollectProgress, lLcollectDone2, lLGrainStorageBack, lLGrainStorageEmptyTop;
    /**
     * UserGrainPriceLast is the price the displayed buy/sell cost was computed from. UpdateButton
     * sets it on every run, and the buy/sell request sends it as paramGrainPrice. Until
     * UpdateButton first runs it stays "0". UserGrainCapacity starts at "10000", the same default
     * that onCreate uses when reading prefs.
     */
    private String UserName, UserID, UserSex, UserTitle, UserGold, UserGrain, UserGrainCapacity = "10000", UserGrainProduced, UserGrainNeeded, UserGrainNeededMilit, UserGrainToCollect, UserGrainPrice, UserGrainPriceLast = "0", UserTitular;
    /**
     * GrainInfoShowed "0" makes onResume show the intro popup, and closing the popup stores "1".
     * UserHarvestEffiency starts at "100" and only receiveUpdate changes it. It is never written
     * to prefs, so each new activity starts again at "100".
     */
    private String NewUserID, GrainInfoShowed = "0", UserHarvestEffiency = "100";
    private ImageView iVGrainProdPerHour1, iVGrainProdPerHour2, iVGrainProdPerHour3, iVGrainProdPerHour4, iVGrainProdPerHour5, iVGrainProdPerDay1, iVGrainProdPerDay2, iVGrainProdPerDay3, iVGrainProdPerDay4, iVGrainProdPerDay5;
    private ImageView iVGrainNeedPerHour1, iVGrainNeedPerHour2, iVGrainNeedPerHour3, iVGrainNeedPerHour4, iVGrainNeedPerHour5, iVGrainNeedPerDay1, iVGrainNeedPerDay2, iVGrainNeedPerDay3, iVGrainNeedPerDay4, iVGrainNeedPerDay5;
    private ImageView iVGrainNeedMilitPerHour1, iVGrainNeedMilitPerHour2, iVGrainNeedMilitPerHour3, iVGrainNeedMilitPerHour4, iVGrainNeedMilitPerHour5, iVGrainNeedMilitPerDay1, iVGrainNeedMilitPerDay2, iVGrainNeedMilitPerDay3, iVGrainNeedMilitPerDay4, iVGrainNeedMilitPerDay5;
    private ImageView iVGrainBalanceHour1, iVGrainBalanceHour2, iVGrainBalanceHour3, iVGrainBalanceHour4, iVGrainBalanceHour5, iVGrainBalanceDay1, iVGrainBalanceDay2, iVGrainBalanceDay3, iVGrainBalanceDay4, iVGrainBalanceDay5;
    private ImageView iVHook2, iVGrainMarketInfo;
    /**
     * Created while the activity is constructed on the main thread, so mPollTask runs on the UI
     * thread and may touch views directly.
     */
    private Handler mHandler = new Handler();
    private static final int REFRESH_INTERVAL = 1000 * 60 * 3; // 3 Minuten
    private SharedPreferences appPrefs, appPrefsWorld;
    /**
     * The response listeners read results through these fields and not through their arguments.
     * Starting a new buy/sell or collect request replaces BuySellTask, and the listener then reads
     * the newest task. PollTask is used only by mPollTask.
     */
    private DownloadTask BuySellTask, CollectGrainTask2, PollTask;
    /**
     * BuySellValue is the pending trade in tonnes: positive buys, negative sells, and 0 means
     * nothing is chosen. The ButtonWidthOrg/ButtonHeightOrg pairs keep the original layout sizes
     * so the touch listeners can restore a pressed button. HundPercent is the storage image's full
     * height, captured once; 0 means not yet captured. extendButtonMultiplier scales every step
     * button. Sell1kGrainBtnCounter counts presses of the -1000 button.
     */
    private int RefreshCount = 0, BuySellValue = 0, ButtonWidthOrg = 0, ButtonHeightOrg = 0, ButtonWidthOrg2 = 0, ButtonHeightOrg2 = 0, HundPercent = 0, extendButtonMultiplier = 1, Sell1kGrainBtnCounter = 0;
    private Boolean UserFontEnabled = true;
    /**
     * WorldId selects the prefs file and goes with every request as paramWorldId. WorldColor "no"
     * keeps the layout's own header background.
     */
    private Integer WorldId = 0;
    private String WorldColor = "no";



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (ActivityMain.DebugMode) { Log.v("DEBUG", "onCreate (Grain Market)"); }
		// requestWindowFeature must be called before setContentView, otherwise Android throws when
		// the content is already set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_grainmarket);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // WorldId und WorldColor auslesen
        appPrefsWorld = getSharedPreferences("ArtTraderGlobal", MODE_PRIVATE); // MODE_PRIVATE
        // The global file holds the chosen world. A missing id reads as 0 and a missing colour
        // reads as "no".
        WorldId = appPrefsWorld.getInt("AppPrefsWorldId", 0);
        WorldColor = appPrefsWorld.getString("AppPrefsWorldColor", "no");

        // Prüfen ob Welt 1
        if (WorldId == 1) {
            // World 1 keeps the unsuffixed file name. Any other id, including the default 0, gets
            // the id appended, so world 3 reads ArtTraderPrefs3.
            appPrefs = getSharedPreferences("ArtTraderPrefs", MODE_PRIVATE);
        }
        else {
            appPrefs = getSharedPreferences("ArtTraderPrefs"+WorldId, MODE_PRIVATE);
        }

		// These cached values come from the last stored reply and let refreshScreen draw before
		// the first poll answers. The number strings default to "0".
		UserTsec = appPrefs.getInt("AppPrefsTsec",0);
		UserName = appPrefs.getString("AppPrefsUser", "");
		UserSex = appPrefs.getString("AppPrefsSex", "");
		UserTitle = appPrefs.getString("AppPrefsTitle", "");
		UserID = appPrefs.getString("AppPrefsID", "");
        UserTitular = appPrefs.getString("AppPrefsTitular","Prince");
        UserGold = appPrefs.getString("AppPrefsGold", "0");
        UserGrain = appPrefs.getString("AppPrefsGrain", "0");
        UserGrainCapacity = appPrefs.getString("AppPrefsGrainCapacity", "10000");
        UserGrainProduced = appPrefs.getString("AppPrefsGrainProduced", "0");
        UserGrainNeeded = appPrefs.getString("AppPrefsGrainNeeded", "0");
        UserGrainNeededMilit = appPrefs.getString("AppPrefsGrainNeededMilit", "0");
        UserGrainToCollect = appPrefs.getString("AppPrefsGrainToCollect", "0");
        UserGrainPrice = appPrefs.getString("AppPrefsGrainPrice", "0");
        GrainInfoShowed = appPrefs.getString("AppPrefsGrainInfoShowed", "0");
        UserFontEnabled = appPrefs.getBoolean("AppPrefsFontEnabled",true);

        // A missing name or ID sends the player to registration and finishes this activity. The
        // flags reuse an existing registration screen and suppress the transition animation.
        if (UserName.equals("") || UserID.equals("")) {
            Intent intent = new Intent(ActivityGrainMarket.this, ActivityRegister.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            this.finish();
        }

        tVName = (TextView) findViewById(R.id.tVName);
        tVName.setTypeface(ActivityMain.typeBold);
        tVResort = (TextView) findViewById(R.id.tVResort);
        tVResort.setTypeface(ActivityMain.typeNormal);
        tVGrainCollectDesc = (TextView) findViewById(R.id.tVGrainCollectDesc);
        tVGrainCollectDesc.setTypeface(ActivityMain.typeNormal);
        tVGrainAvailableDesc = (TextView) findViewById(R.id.tVGrainAvailableDesc);
        tVGrainAvailableValue = (TextView) findViewById(R.id.tVGrainAvailableValue);
        tVGrainToCollecDesc = (TextView) findViewById(R.id.tVGrainToCollecDesc);
        tVGrainToCollecValue = (TextView) findViewById(R.id.tVGrainToCollecValue);
        tVGrainDesc = (TextView) findViewById(R.id.tVGrainDesc);
        tVGrainDesc.setTypeface(ActivityMain.typeNormal);
        tVgrainPerHour = (TextView) findViewById(R.id.tVgrainPerHour);
        tVgrainPerDay = (TextView) findViewById(R.id.tVgrainPerDay);
        tVgrainProduction = (TextView) findViewById(R.id.tVgrainProduction);
        tVgrainNeed = (TextView) findViewById(R.id.tVgrainNeed);
        tVgrainNeedMilit = (TextView) findViewById(R.id.tVgrainNeedMilit);
        tVgrainBalance = (TextView) findViewById(R.id.tVgrainBalance);
        tVgrainPerHourVal = (TextView) findViewById(R.id.tVgrainPerHourVal);
        tVgrainPerDayVal = (TextView) findViewById(R.id.tVgrainPerDayVal);
        tVgrainNeedHourVal = (TextView) findViewById(R.id.tVgrainNeedHourVal);
        tVgrainNeedMilitHourVal = (TextView) findViewById(R.id.tVgrainNeedMilitHourVal);
        tVgrainNeedDayVal = (TextView) findViewById(R.id.tVgrainNeedDayVal);
        tVgrainNeedMilitDayVal = (TextView) findViewById(R.id.tVgrainNeedMilitDayVal);
        tVgrainBalanceHour = (TextView) findViewById(R.id.tVgrainBalanceHour);
        tVgrainBalanceDay = (TextView) findViewById(R.id.tVgrainBalanceDay);
        tVGrainGoneIn = (TextView) findViewById(R.id.tVGrainGoneIn);
        tVMarketPlaceDesc = (TextView) findViewById(R.id.tVMarketPlaceDesc);
        tVMarketPlaceDesc.setTypeface(ActivityMain.typeNormal);
        tVGrainValue = (TextView) findViewById(R.id.tVGrainValue);
        tVGoldValue = (TextView) findViewById(R.id.tVGoldValueSoldiers);
        tVBuy = (TextView) findViewById(R.id.tVBuy);
        tVSell = (TextView) findViewById(R.id.tVSell);
        tVBuy1 = (TextView) findViewById(R.id.tVBuy1Soldiers);
        tVBuy10 = (TextView) findViewById(R.id.tVBuy10Soldiers);
        tVBuy100 = (TextView) findViewById(R.id.tVBuy100Soldiers);
        tVBuy1000 = (TextView) findViewById(R.id.tVBuy1000);
        tVSell1 = (TextView) findViewById(R.id.tVSell1);
        tVSell10 = (TextView) findViewById(R.id.tVSell10);
        tVSell100 = (TextView) findViewById(R.id.tVSell100);
        tVSell1000 = (TextView) findViewById(R.id.tVSell1000);
        tVGrainEfficiencyValue = (TextView) findViewById(R.id.tVGrainEfficiencyValue);

        TextView tVefficiency = (TextView) findViewById(R.id.tVGrainEfficiencyDesc);
        TextView tVStorageDesc = (TextView) findViewById(R.id.tVGrainStorageDesc);

        // Font sizes are chosen by screen width in three bands: below 340 dp, below 400 dp, and
        // wider. The efficiency label's size also depends on whether the app font is enabled. The
        // second block enlarges headings for every width below 400 dp.
        if (ActivityMain.dpWidth < 340) {
            tVGrainAvailableValue.setTextSize(TypedValue.COMPLEX_UNIT_SP , 10);
            if (UserFontEnabled) { tVefficiency.setTextSize(TypedValue.COMPLEX_UNIT_SP , 18);
            } else { tVefficiency.setTextSize(TypedValue.COMPLEX_UNIT_SP , 10); }
        } else if (ActivityMain.dpWidth < 400) {
            tVGrainAvailableValue.setTextSize(TypedValue.COMPLEX_UNIT_SP , 14);
            tVefficiency.setTextSize(TypedValue.COMPLEX_UNIT_SP , 22);
        } else {
            if (!UserFontEnabled) { tVefficiency.setTextSize(TypedValue.COMPLEX_UNIT_SP , 14); }
        }
        if (ActivityMain.dpWidth < 400) {
            tVGrainAvailableDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP , 22);
            tVGrainToCollecDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP , 22);
            tVName.setTextSize(TypedValue.COMPLEX_UNIT_SP , 26);
            tVGrainCollectDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP , 36);
            tVStorageDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP , 22);
        }


        iVGrainProdPerHour1 = (ImageView) findViewById(R.id.iVGrainProdPerHour1);
        iVGrainProdPerHour2 = (ImageView) findViewById(R.id.iVGrainProdPerHour2);
        iVGrainProdPerHour3 = (ImageView) findViewById(R.id.iVGrainProdPerHour3);
        iVGrainProdPerHour4 = (ImageView) findViewById(R.id.iVGrainProdPerHour4);
        iVGrainProdPerHour5 = (ImageView) findViewById(R.id.iVGrainProdPerHour5);
        iVGrainProdPerDay1 = (ImageView) findViewById(R.id.iVGrainProdPerDay1);
        iVGrainProdPerDay2 = (ImageView) findViewById(R.id.iVGrainProdPerDay2);
        iVGrainProdPerDay3 = (ImageView) findViewById(R.id.iVGrainProdPerDay3);
        iVGrainProdPerDay4 = (ImageView) findViewById(R.id.iVGrainProdPerDay4);
        iVGrainProdPerDay5 = (ImageView) findViewById(R.id.iVGrainProdPerDay5);

        iVGrainNeedPerHour1 = (ImageView) findViewById(R.id.iVGrainNeedPerHour1);
        iVGrainNeedPerHour2 = (ImageView) findViewById(R.id.iVGrainNeedPerHour2);
        iVGrainNeedPerHour3 = (ImageView) findViewById(R.id.iVGrainNeedPerHour3);
        iVGrainNeedPerHour4 = (ImageView) findViewById(R.id.iVGrainNeedPerHour4);
        iVGrainNeedPerHour5 = (ImageView) findViewById(R.id.iVGrainNeedPerHour5);
        iVGrainNeedMilitPerHour1 = (ImageView) findViewById(R.id.iVGrainNeedMilitPerHour1);
        iVGrainNeedMilitPerHour2 = (ImageView) findViewById(R.id.iVGrainNeedMilitPerHour2);
        iVGrainNeedMilitPerHour3 = (ImageView) findViewById(R.id.iVGrainNeedMilitPerHour3);
        iVGrainNeedMilitPerHour4 = (ImageView) findViewById(R.id.iVGrainNeedMilitPerHour4);
        iVGrainNeedMilitPerHour5 = (ImageView) findViewById(R.id.iVGrainNeedMilitPerHour5);
        iVGrainNeedPerDay1 = (ImageView) findViewById(R.id.iVGrainNeedPerDay1);
        iVGrainNeedPerDay2 = (ImageView) findViewById(R.id.iVGrainNeedPerDay2);
        iVGrainNeedPerDay3 = (ImageView) findViewById(R.id.iVGrainNeedPerDay3);
        iVGrainNeedPerDay4 = (ImageView) findViewById(R.id.iVGrainNeedPerDay4);
        iVGrainNeedPerDay5 = (ImageView) findViewById(R.id.iVGrainNeedPerDay5);
        iVGrainNeedMilitPerDay1 = (ImageView) findViewById(R.id.iVGrainNeedMilitPerDay1);
        iVGrainNeedMilitPerDay2 = (ImageView) findViewById(R.id.iVGrainNeedMilitPerDay2);
        iVGrainNeedMilitPerDay3 = (ImageView) findViewById(R.id.iVGrainNeedMilitPerDay3);
        iVGrainNeedMilitPerDay4 = (ImageView) findViewById(R.id.iVGrainNeedMilitPerDay4);
        iVGrainNeedMilitPerDay5 = (ImageView) findViewById(R.id.iVGrainNeedMilitPerDay5);

        iVGrainBalanceHour1 = (ImageView) findViewById(R.id.iVGrainBalanceHour1);
        iVGrainBalanceHour2 = (ImageView) findViewById(R.id.iVGrainBalanceHour2);
        iVGrainBalanceHour3 = (ImageView) findViewById(R.id.iVGrainBalanceHour3);
        iVGrainBalanceHour4 = (ImageView) findViewById(R.id.iVGrainBalanceHour4);
        iVGrainBalanceHour5 = (ImageView) findViewById(R.id.iVGrainBalanceHour5);
        iVGrainBalanceDay1 = (ImageView) findViewById(R.id.iVGrainBalanceDay1);
        iVGrainBalanceDay2 = (ImageView) findViewById(R.id.iVGrainBalanceDay2);
        iVGrainBalanceDay3 = (ImageView) findViewById(R.id.iVGrainBalanceDay3);
        iVGrainBalanceDay4 = (ImageView) findViewById(R.id.iVGrainBalanceDay4);
        iVGrainBalanceDay5 = (ImageView) findViewById(R.id.iVGrainBalanceDay5);

        iVHook2 = (ImageView) findViewById(R.id.iVHook2);
        iVGrainMarketInfo = (ImageView) findViewById(R.id.iVGrainMarketInfo);

        // The header background is looked up by name, for example main_head_background_<colour>,
        // so each world colour needs a matching drawable.
        if (!WorldColor.equals("no")) {
            LinearLayout lL = (LinearLayout) findViewById(R.id.LinLayHead);
            int resID1 = getResources().getIdentifier("main_head_background_"+WorldColor, "drawable", getPackageName());
            lL.setBackgroundResource(resID1);
        }

        lLBuySell = (LinearLayout) findViewById(R.id.lLBuySell);
        // The button's layout size is captured once so the touch listener can shrink it on press
        // and put back exactly these values on release.
        ViewGroup.LayoutParams params2 = lLBuySell.getLayoutParams();
        ButtonHeightOrg2 = params2.height;
        ButtonWidthOrg2 = params2.width;
        tVBuySell = (TextView) findViewById(R.id.tVBuySell);


        // With the app font enabled, the typefaces come from ActivityMain and only spacing and
        // padding are adjusted. Otherwise the system serif face is used, with explicit sizes,
        // because the layout sizes fit the app font.
        if (UserFontEnabled) {
            tVBuySell.setTypeface(ActivityMain.typeNormal);
            tVBuy.setTypeface(ActivityMain.typeNormal);
            tVBuySell.setLineSpacing(0,0.6f);
            tVBuy.setPadding(tVBuy.getPaddingLeft(), -2*tVBuy.getPaddingLeft(), tVBuy.getPaddingRight(), 0);
            tVSell.setTypeface(ActivityMain.typeNormal);
            tVGrainGoneIn.setTypeface(ActivityMain.typeNormal);
            tVgrainProduction.setTypeface(ActivityMain.typeNormal);
            tVgrainNeed.setTypeface(ActivityMain.typeNormal);
            tVgrainNeedMilit.setTypeface(ActivityMain.typeNormal);
            tVgrainBalance.setTypeface(ActivityMain.typeNormal);
            tVgrainPerHour.setTypeface(ActivityMain.typeNormal);
            tVgrainPerHour.setText("."+tVgrainPerHour.getText());
            tVgrainPerDay.setTypeface(ActivityMain.typeNormal);
            tVgrainPerDay.setText("."+tVgrainPerDay.getText());
            tVefficiency.setTypeface(ActivityMain.typeNormal);
            tVGrainToCollecDesc.setTypeface(ActivityMain.typeNormal);
            tVGrainAvailableDesc.setTypeface(ActivityMain.typeNormal);
            tVStorageDesc.setTypeface(ActivityMain.typeNormal);
        } else {
            Typeface tfa = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
            Typeface tfb = Typeface.create(Typeface.SERIF, Typeface.BOLD);
            tVBuySell.setTypeface(tfa);
            tVBuySell.setTextSize(TypedValue.COMPLEX_UNIT_SP , 13);
            tVBuySell.setLineSpacing(0,0.8f);
            tVBuy.setTypeface(tfb);
            tVBuy.setTextSize(TypedValue.COMPLEX_UNIT_SP , 14);
            tVSell.setTypeface(tfb);
            tVSell.setTextSize(TypedValue.COMPLEX_UNIT_SP , 14);
            tVGrainGoneIn.setTypeface(tfb);
            tVGrainGoneIn.setTextSize(TypedValue.COMPLEX_UNIT_SP , 14);
            tVgrainProduction.setTypeface(tfb);
            tVgrainProduction.setTextSize(TypedValue.COMPLEX_UNIT_SP , 14);
            tVgrainProduction.setLineSpacing(0,1.3f);
            tVgrainNeed.setTypeface(tfb);
            tVgrainNeed.setTextSize(TypedValue.COMPLEX_UNIT_SP , 14);
            tVgrainNeed.setLineSpacing(0,1.3f);
            tVgrainNeedMilit.setTypeface(tfb);
            tVgrainNeedMilit.setTextSize(TypedValue.COMPLEX_UNIT_SP , 14);
            tVgrainNeedMilit.setLineSpacing(0,1.3f);
            tVgrainBalance.setTypeface(tfb);
            tVgrainBalance.setTextSize(TypedValue.COMPLEX_UNIT_SP , 14);
            tVgrainPerHour.setTypeface(tfb);
            tVgrainPerHour.setTextSize(TypedValue.COMPLEX_UNIT_SP , 14);
            tVgrainPerDay.setTypeface(tfb);
            tVgrainPerDay.setTextSize(TypedValue.COMPLEX_UNIT_SP , 14);
            tVefficiency.setTypeface(tfb);
            tVGrainToCollecDesc.setTypeface(tfb);
            tVGrainToCollecDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP , 14);
            tVGrainAvailableDesc.setTypeface(tfb);
            tVGrainAvailableDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP , 14);
            tVStorageDesc.setTypeface(tfb);
            tVStorageDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP , 11);
        }

        tVButtonCollect = (TextView) findViewById(R.id.tVButtonCollect);
        tVButtonCollect.setTypeface(ActivityMain.typeNormal);

        lLCollectButton = (LinearLayout) findViewById(R.id.lLCollectButton);
        lLGrainButton = (LinearLayout) findViewById(R.id.lLGrainButton);
        lLcollectProgress = (LinearLayout) findViewById(R.id.lLcollectProgress);
        lLcollectDone2 = (LinearLayout) findViewById(R.id.lLcollectDone2);
        lLGrainStorageBack = (LinearLayout) findViewById(R.id.lLGrainStorageBack);
        lLGrainStorageEmptyTop = (LinearLayout) findViewById(R.id.lLGrainStorageEmptyTop);
        // The same size capture as for lLBuySell, used by the collect button's touch listener.
        ViewGroup.LayoutParams params = lLCollectButton.getLayoutParams();
        ButtonHeightOrg = params.height;
        ButtonWidthOrg = params.width;


        // The display name is built by ActivityMain.getName from sex, title, name and titular; the
        // boolean argument is passed as true.
        tVName.setText(ActivityMain.getName(UserSex, UserTitle, UserName, true, UserTitular));
		
        // Buttons
        tVBuy1.setOnClickListener(handleClick);
        // All eight step buttons share handleClick. It switches on the view id to change
        // BuySellValue and then calls UpdateButton to clamp the amount and relabel the order
        // button.
        tVBuy10.setOnClickListener(handleClick);
        tVBuy100.setOnClickListener(handleClick);
        tVBuy1000.setOnClickListener(handleClick);
        tVSell1.setOnClickListener(handleClick);
        tVSell10.setOnClickListener(handleClick);
        tVSell100.setOnClickListener(handleClick);
        tVSell1000.setOnClickListener(handleClick);

        // A long press on the -1000 button prepares a sell-all. It returns false, so Android still
        // performs the normal click on release, and that click subtracts
        // extendButtonMultiplier*1000 again.
        tVSell1000.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int UserGrainInt = 0;
                try { UserGrainInt = Integer.parseInt(UserGrain);
                } catch (NumberFormatException nfe) {
                     if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception parseInt (GrainMarket) "  + nfe.getMessage()); }
                }
                // The pre-added 1000*multiplier cancels that following click. Example: 5000 t with
                // multiplier 1 gives -5000+1000 = -4000 here, and the click then makes it -5000.
                // If UserGrain does not parse, the amount starts from 0.
                BuySellValue = (-1 * UserGrainInt) + (extendButtonMultiplier * 1000);
                return false;
            }
        });

        // Sends the pending trade to the server. It checks connectivity first and only shows a
        // toast when the device is offline.
        lLBuySell.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!ActivityMain.isNetworkAvailable((ConnectivityManager) ActivityGrainMarket.this.getSystemService(Context.CONNECTIVITY_SERVICE))) {
                    Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
                } else {
                    // The order button stays disabled until BuySellGrainDone re-enables it, which
                    // blocks a second order while one is in flight.
                    lLBuySell.setEnabled(false);

                    BuySellTask = new DownloadTask(ActivityGrainMarket.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
                    BuySellTask.paramWorldId = WorldId;
                    BuySellTask.paramFunction = "BUYSELLGRAIN";
                    BuySellTask.paramVersion = "0.761";
                    BuySellTask.paramID = UserID;
                    // The price the shown cost was based on, taken from the last UpdateButton run.
                    // The server can reply DiffrentPrice, which BuySellGrainDone turns into a
                    // dialog.
                    BuySellTask.paramGrainPrice = UserGrainPriceLast;
                    // A signed tonne count: for example "-500" sells 500 t and "200" buys 200 t.
                    BuySellTask.paramGrainChange = String.valueOf(BuySellValue);
                    BuySellTask.showWaitDialog = true;
                    try { BuySellTask.execute(new String[]{ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"+ActivityMain.WWWurl});
                    } catch (Exception ex) {
                        if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception: "  + ex.getMessage()); }
                    }
                }
            }
        });

        // Gives visual press feedback: the button shrinks by 10 px in height and 15 px in width
        // and dims on touch down, and is restored on up or cancel. Returning false leaves the
        // event unconsumed, so the click listener still fires.
        lLBuySell.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    lLBuySell.getLayoutParams().height = ButtonHeightOrg2 - 10;
                    lLBuySell.getLayoutParams().width = ButtonWidthOrg2 - 15;
                    lLBuySell.requestLayout();
                    lLBuySell.setAlpha(0.85f);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    lLBuySell.getLayoutParams().height = ButtonHeightOrg2;
                    lLBuySell.getLayoutParams().width = ButtonWidthOrg2;
                    lLBuySell.requestLayout();
                    lLBuySell.setAlpha(1f);
                }
                return false;
            }
        });

        // When storage is below capacity, a click on +1 is simulated so the cost line shows right
        // away. BuySellValue is 0 here, so it becomes 1 (the multiplier is still 1). When storage
        // is full, or both parses fail and leave 0 < 0 false, no click happens and the label keeps
        // its layout text.
        int UserGrainInt = 0;
        int UserGrainCapacityInt = 0;
        try { UserGrainInt = Integer.parseInt(UserGrain);
        	  UserGrainCapacityInt = Integer.parseInt(UserGrainCapacity);
        } catch (NumberFormatException nfe) {
             if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception parseInt (GrainMarket) "  + nfe.getMessage()); }
        }
        if (UserGrainInt < UserGrainCapacityInt) {
        	tVBuy1.performClick(); // Damit die Kosten gleich angezeigt werden
        }
        
        // Collect Button
        lLCollectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The string comparison is exact: only "0" shows the already-collected popup, and
                // any other text, such as "", sends a collect request.
                if (UserGrainToCollect.equals("0")) {
                    final Dialog myDialog = new Dialog(ActivityGrainMarket.this);
                    myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    myDialog.setContentView(R.layout.popup_grainmarket_grain_already_done);
                    myDialog.setCancelable(true);
                    Typeface tf1 = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
                    TextView tVpopGrainInfo = (TextView) myDialog.findViewById(R.id.tVpopGrainInfo);
                    tVpopGrainInfo.setTypeface(tf1);
                    LinearLayout lLProtectInfo = (LinearLayout) myDialog.findViewById(R.id.lLProtectInfo);

                    lLProtectInfo.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            myDialog.dismiss();
                        }
                    });
                    myDialog.show();

                }
                else if (!ActivityMain.isNetworkAvailable((ConnectivityManager) ActivityGrainMarket.this.getSystemService(Context.CONNECTIVITY_SERVICE))) {
                    Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
                } else {

                    // Switches the button to its in-progress look. Only the success path of
                    // CollectGrainDone re-enables it and hides the progress view again.
                    lLCollectButton.setEnabled(false);
                    lLGrainButton.setVisibility(View.GONE);
                    lLcollectProgress.setVisibility(View.VISIBLE);
                    lLcollectDone2.setVisibility(View.GONE);
                    lLCollectButton.setAlpha(0.7f);

                    // Reuses the BuySellTask field and onResponseListener2. The listener routes
                    // the reply by paramFunction COLLECTGRAIN3.
                    BuySellTask = new DownloadTask(ActivityGrainMarket.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
                    BuySellTask.paramWorldId = WorldId;
                    BuySellTask.paramFunction = "COLLECTGRAIN3";
                    BuySellTask.paramVersion = "0.761";
                    BuySellTask.paramID = UserID;
                    // paramDateSec is set only for a positive stored value. Otherwise the task
                    // keeps whatever default DownloadTask gives it.
                    if (UserTsec > 0) {
                        BuySellTask.paramDateSec = UserTsec;
                    }
                    if (ActivityMain.DebugMode) { Log.v("DEBUG", "UserTsec: "  + String.valueOf(UserTsec)); }
                    // No wait dialog is shown because the button's own progress view already shows
                    // the request is running.
                    BuySellTask.showWaitDialog = false;
                    try { BuySellTask.execute(new String[]{ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"+ActivityMain.WWWurl});
                    } catch (Exception ex) {
                        if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception: "  + ex.getMessage()); }
                    }
                }
            }
        });

        // The same shrink-on-press feedback as lLBuySell, without the alpha change; the click
        // still fires because false is returned.
        lLCollectButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    lLCollectButton.getLayoutParams().height = ButtonHeightOrg - 10;
                    lLCollectButton.getLayoutParams().width = ButtonWidthOrg - 15;
                    lLCollectButton.requestLayout();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    lLCollectButton.getLayoutParams().height = ButtonHeightOrg;
                    lLCollectButton.getLayoutParams().width = ButtonWidthOrg;
                    lLCollectButton.requestLayout();
                }

                return false;
            }

        });


        iVGrainMarketInfo.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  // Resets the flag only in memory and runs onResume
                                                  // again, which reshows the intro, restarts the poll
                                                  // and redraws with animation.
                                                  GrainInfoShowed = "0";
                                                  onResume();
                                              }
                                          }

        );


    }

	/**
	 * onResume runs on every return to the screen and also when the info icon calls it directly.
	 * The ID is re-read because another screen may have changed it in prefs.
	 */
	@Override
    public void onResume(){
        super.onResume();
        UserID = appPrefs.getString("AppPrefsID", "");
        // The intro popup appears while GrainInfoShowed is "0", which happens on first use or
        // after a tap on the info icon.
        if (GrainInfoShowed.equals("0")) {
            final Dialog myDialog = new Dialog(ActivityGrainMarket.this);
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            myDialog.setContentView(R.layout.popup_grainmarket_intro);
            myDialog.setCancelable(true);
            TextView tVpopGrainInfo = (TextView) myDialog.findViewById(R.id.tVpopGrainInfo);
            if (UserFontEnabled) {
                Typeface tf1 = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
                tVpopGrainInfo.setTypeface(tf1);
            } else {
                Typeface tfb = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
                tVpopGrainInfo.setTypeface(tfb);
                tVpopGrainInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP , 17);
                tVpopGrainInfo.setLineSpacing(0,1.2f);
            }

            LinearLayout lLProtectInfo = (LinearLayout) myDialog.findViewById(R.id.lLProtectInfo);

            // Tapping the popup's area and cancelling it (back key or outside touch) both store
            // "1", so the intro does not return on later resumes.
            lLProtectInfo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SharedPreferences.Editor editor = appPrefs.edit();
                    editor.putString("AppPrefsGrainInfoShowed", "1");
                    GrainInfoShowed = "1";
                    editor.commit();
                    myDialog.dismiss();
                }
            });
            myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    SharedPreferences.Editor editor = appPrefs.edit();
                    editor.putString("AppPrefsGrainInfoShowed", "1");
                    GrainInfoShowed = "1";
                    editor.commit();
                    myDialog.dismiss();

                }

            });
            myDialog.show();
        }

        // Marktdaten laden
        mHandler.removeCallbacks(mPollTask);
        // Removing pending callbacks first keeps a single poll chain, even when onResume is called
        // again from the info icon. The first poll runs after 0.5 s. The refresh that follows
        // draws cached values, and on the first call RefreshCount becomes 1, which dims every
        // icon.
        mHandler.postDelayed(mPollTask, 500); // 500 = 0,5 Sec

        // Grain-Werte aktualisieren
        refreshScreen(true);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Stops the self-rescheduling poll chain while the screen is hidden; onResume starts it
        // again.
        mHandler.removeCallbacks(mPollTask);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity. The extra finish has no further effect, and the pending
        // transition slides this screen out to the right.
        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Clamps BuySellValue to what the player can afford, store or sell, then writes the order
     * label. The four parses share one try block, so a bad UserGold leaves grain and capacity at
     * 0.
     */
    private void UpdateButton() {

        int UserGrainPriceInt = 0;
        int UserGoldInt = 0;
        int UserGrainInt = 0;
        int UserGrainCapacityInt = 0;
        try {
            UserGrainPriceInt = Integer.parseInt(UserGrainPrice);
            UserGoldInt = Integer.parseInt(UserGold);
            UserGrainInt = Integer.parseInt(UserGrain);
            UserGrainCapacityInt = Integer.parseInt(UserGrainCapacity);
        } catch (NumberFormatException nfe) {
            if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception parseInt (GrainMarket) "  + nfe.getMessage()); }
        }

        // For a purchase, the gold check runs before the capacity check, so the capacity clamp can
        // only reduce the amount further.
        if (BuySellValue > 0) {
            // Prüfen ob genug Geld vorhanden
            if (BuySellValue * UserGrainPriceInt > UserGoldInt) {
                // Integer division happens before Math.round. Example: 100 gold at price 30 gives
                // 3 t, not 3.33.
                BuySellValue = Math.round(UserGoldInt/UserGrainPriceInt);
            }
            // Example: 9990 t stored, capacity 10000 and a wish to buy 50 gives 10 t plus the
            // storage-full toast. Holdings above capacity would give a negative amount, which is
            // clamped to 0.
            if (BuySellValue + UserGrainInt > UserGrainCapacityInt) {
                BuySellValue = UserGrainCapacityInt - UserGrainInt;
                if (BuySellValue < 0) {
                    BuySellValue = 0;
                }
                Toast t = Toast.makeText(getApplicationContext(), getString(R.string.ErrorGrainStorageFull), Toast.LENGTH_SHORT);
                t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                t.show();
            }
        }
        else if (BuySellValue < 0) {
            // For a sale, the amount is made positive, capped at the grain held, and negated
            // again. Example: 50 t held and -100 requested gives -50.
            BuySellValue = BuySellValue * -1;
            if (BuySellValue > UserGrainInt) {
                BuySellValue = UserGrainInt;
            }
            BuySellValue = BuySellValue * -1;

        }

        if (ActivityMain.DebugMode) { Log.v("DEBUG", "Capacity: "  + String.valueOf(UserGrainCapacityInt)); }


        // Sales are paid at 90 % of the price, rounded. Example: 50 t at price 5 shows 225 coins.
        // Numbers use German grouping, for example 12.000.
        if (BuySellValue < 0) {
            tVBuySell.setText(getString(R.string.SellS)+" "+NumberFormat.getNumberInstance(Locale.GERMAN).format(BuySellValue*-1)+" t "+getString(R.string.For)+" "+NumberFormat.getNumberInstance(Locale.GERMAN).format(Math.round(UserGrainPriceInt * 0.9 * BuySellValue * -1)) + " " + getString(R.string.CoinsInText));
        } else {
            tVBuySell.setText(getString(R.string.BuyS)+" "+NumberFormat.getNumberInstance(Locale.GERMAN).format(BuySellValue)+" t  "+getString(R.string.For)+" "+NumberFormat.getNumberInstance(Locale.GERMAN).format(BuySellValue * UserGrainPriceInt)+" "+getString(R.string.CoinsInText));
        }

        // Records which price the label just used; the next buy/sell request sends it to the
        // server.
        UserGrainPriceLast = UserGrainPrice;

    }

    /**
     * Redraws all grain figures, the storage graphic and the step buttons from the String fields.
     * RefreshFromResume true also reruns the icon-row animations; the buy/sell and collect replies
     * pass false.
     */
    private void refreshScreen(boolean RefreshFromResume) {
        RefreshCount = RefreshCount + 1;
        // Resets the title, which also removes the dots mPollTask adds while a poll is pending.
        tVResort.setText(getString(R.string.GrainMarket));

        int UserGrainProducedInt = 0;
        int UserGrainNeededInt = 0;
        int UserGrainNeededMilitInt = 0;
        int UserGoldInt = 0;
        int UserGrainInt = 0;
        int UserGrainCapacityInt = 10000;
        int UserGrainPercent;
        int UserGrainDayBalance = 0;
        int UserGrainDayBalanceMilit = 0;
        // A capacity of 0 is replaced by 10000 so the percent and tier logic never divide by it.
        // If a parse throws, that field and every later one keep their defaults.
        try {
            UserGrainProducedInt = Integer.parseInt(UserGrainProduced);
            UserGrainNeededInt = Integer.parseInt(UserGrainNeeded);
            UserGrainNeededMilitInt = Integer.parseInt(UserGrainNeededMilit);
            UserGoldInt = Integer.parseInt(UserGold);
            UserGrainInt = Integer.parseInt(UserGrain);
            UserGrainCapacityInt = Integer.parseInt(UserGrainCapacity);
            if (UserGrainCapacityInt == 0) { UserGrainCapacityInt = 10000; }
        } catch (NumberFormatException nfe) {
            if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception parseInt (GrainMarket) "  + nfe.getMessage()); }
        }



        // For capacities of 100 or more, integer division by capacity/100 is used. Example: 4500 t
        // of 10000 gives 4500/100 = 45 %. Smaller capacities use grain*100/capacity.
        UserGrainPercent = (UserGrainCapacityInt >= 100) ? Math.round((UserGrainInt / (UserGrainCapacityInt / 100)))
                : (UserGrainCapacityInt > 0 ? UserGrainInt * 100 / UserGrainCapacityInt : 0);

        // Server rates count per circle, a twelfth of an hour (CIRCLES_PER_HOUR): hourly = value*12,
        // daily = value*12*24.
        // Example: produced 50 gives 600 t per hour and 14.400 t per day.
        tVgrainPerHourVal.setText(NumberFormat.getNumberInstance(Locale.GERMAN).format(UserGrainProducedInt*ActivityMain.CIRCLES_PER_HOUR) + " t");
        tVgrainPerDayVal.setText(NumberFormat.getNumberInstance(Locale.GERMAN).format(UserGrainProducedInt*ActivityMain.CIRCLES_PER_HOUR*24) + " t");
        tVgrainNeedHourVal.setText(NumberFormat.getNumberInstance(Locale.GERMAN).format(UserGrainNeededInt*ActivityMain.CIRCLES_PER_HOUR) + " t");
        tVgrainNeedMilitHourVal.setText(NumberFormat.getNumberInstance(Locale.GERMAN).format(UserGrainNeededMilitInt*ActivityMain.CIRCLES_PER_HOUR) + " t");
        tVgrainNeedDayVal.setText(NumberFormat.getNumberInstance(Locale.GERMAN).format(UserGrainNeededInt*ActivityMain.CIRCLES_PER_HOUR*24) + " t");
        tVgrainNeedMilitDayVal.setText(NumberFormat.getNumberInstance(Locale.GERMAN).format(UserGrainNeededMilitInt*ActivityMain.CIRCLES_PER_HOUR*24) + " t");
        // The large figure and the storage line use different ActivityMain formatters; the storage
        // line also shows the capacity.
        tVGrainValue.setText(ActivityMain.formatValueVeryLong(UserGrain) + " t");
        tVGrainAvailableValue.setText(ActivityMain.formatValueLong(UserGrain) + " t (max. " + ActivityMain.formatCapacity(UserGrainCapacity) + ")");
        TextView tVPercent = (TextView) findViewById(R.id.tVGrainCapacityPercent);
        TextView tVMaxCapacity = (TextView) findViewById(R.id.tVStorageMaxCapacity);
        tVPercent.setText(UserGrainPercent + "%");
        if (UserGrainPercent > 100) {
            // Lager über 100% gefüllt: rot anzeigen
            tVGrainAvailableValue.setTextColor(Color.parseColor("#990000"));
            tVPercent.setTextColor(Color.parseColor("#990000"));
        } else {
            tVGrainAvailableValue.setTextColor(Color.BLACK);
            tVPercent.setTextColor(Color.BLACK);
        }
        tVMaxCapacity.setText("max. " + ActivityMain.formatCapacity(UserGrainCapacity) + " t");

        // Grain Storage Back Grahic ermitteln
        ImageView iVGrainStorage = (ImageView) findViewById(R.id.iVGrainStorageGrain); // aktuell voll-kontent
        // The full height is taken from the layout only once. Later refreshes overwrite this
        // image's height with the fill level, so reading it again would return the last fill and
        // not 100 %.
        if (HundPercent == 0) {
            HundPercent = iVGrainStorage.getLayoutParams().height;  // 100% Prozent Höhe / Grafik-Vorlage
        }
        if (ActivityMain.DebugMode) { Log.v("DEBUG", "HundPercent: "  + String.valueOf(HundPercent)); }

        double HundPercentInt = HundPercent;

        // The capacity tier picks the background drawable and the share of the full height that
        // 100 % fill may reach: 1x, 2x or 3x the 0.2417 factor, or the full height from 100000 up,
        // where the percent text turns white.
        if (UserGrainCapacityInt < 30000) {
            HundPercentInt = HundPercentInt * 0.2417;
            lLGrainStorageBack.setBackgroundResource(R.drawable.grain_storage_10_20k);
        } else if (UserGrainCapacityInt < 70000) {
            HundPercentInt = HundPercentInt * 0.2417 * 2;
            lLGrainStorageBack.setBackgroundResource(R.drawable.grain_storage_30_50k);
        } else if (UserGrainCapacityInt < 100000) {
            HundPercentInt = HundPercentInt * 0.2417 * 3;
            lLGrainStorageBack.setBackgroundResource(R.drawable.grain_storage_70k);
        } else {
            lLGrainStorageBack.setBackgroundResource(R.drawable.grain_storage_full);
            tVPercent.setTextColor(Color.WHITE);
        }
        if (ActivityMain.DebugMode) { Log.v("DEBUG", "Max Height (100%): "  + String.valueOf(HundPercentInt)); }

        // Aktuelle Getreide Höhe berechnen
        HundPercentInt = (HundPercentInt / 100) * UserGrainPercent;
        // Fill above 100 % cannot grow the image beyond its original height. Example: full height
        // 400 px with capacity 10000 gives 96.68 px at 100 %, and 45 % gives about 43.5 px,
        // rounded to 44.
        if (HundPercentInt > HundPercent) {
            HundPercentInt = HundPercent;
        }

        if (ActivityMain.DebugMode) { Log.v("DEBUG", "My Height: "  + String.valueOf(HundPercentInt)); }

        // Getreide-Höhe in der Grafik setzen
        iVGrainStorage.getLayoutParams().height = (int) Math.round(HundPercentInt);

        // Toggling the visibility requests a new layout pass. Editing the layout params height
        // above does not request one by itself.
        lLGrainStorageEmptyTop.setVisibility(View.GONE);
        lLGrainStorageEmptyTop.setVisibility(View.VISIBLE);

        tVGoldValue.setText(ActivityMain.formatValueVeryLong(UserGold));
        tVGrainToCollecValue.setText(ActivityMain.formatValueLong(UserGrainToCollect) + " t");
        // The efficiency is shown in black only when the server text is exactly "100"; any other
        // value is red.
        if (UserHarvestEffiency.equals("100")) {
            tVGrainEfficiencyValue.setTextColor(Color.BLACK);
        } else {
            tVGrainEfficiencyValue.setTextColor(Color.RED); }
        LinearLayout lLGrainEfficiency = (LinearLayout) findViewById(R.id.LinLayGrainEfficiency);
        tVGrainEfficiencyValue.setText(UserHarvestEffiency + " %");
        // Adjust Grain Button: Rohstoffmenge je Button-Druck bei größeren Lagern:
        if (UserGrainInt < 20000) { extendButtonMultiplier = 1; }
        // The step size grows with the stock so large stores need fewer taps. Example: 45000 t
        // gives multiplier 5, so the buttons read +5, +50, +500 and +5000. The checks run in
        // rising order, and the last match wins.
        if (UserGrainInt >= 20000)  { extendButtonMultiplier = 2; }
        if (UserGrainInt >= 40000)  {
            extendButtonMultiplier = 5;
        }
        if (UserGrainInt >= 70000)  {
            extendButtonMultiplier = 10;
        }
        if (UserGrainInt >= 140000) {
            extendButtonMultiplier = 20;
        }
        if (UserGrainInt >= 250000) {
            extendButtonMultiplier = 30;
        }
        if (UserGrainInt >= 500000) {
            extendButtonMultiplier = 50;
        }

        // The labels must match the multiplier, because handleClick adds or subtracts the same
        // multiplier times 1, 10, 100 or 1000.
        tVBuy1.setText("+" + String.valueOf(extendButtonMultiplier * 1));
        tVBuy10.setText("+" + String.valueOf(extendButtonMultiplier * 10));
        tVBuy100.setText("+" + String.valueOf(extendButtonMultiplier * 100));
        tVBuy1000.setText("+" + String.valueOf(extendButtonMultiplier * 1000));

        tVSell1.setText("-" + String.valueOf(extendButtonMultiplier * 1));
        tVSell10.setText("-" + String.valueOf(extendButtonMultiplier * 10));
        tVSell100.setText("-" + String.valueOf(extendButtonMultiplier * 100));
        tVSell1000.setText("-" + String.valueOf(extendButtonMultiplier * 1000));

        // Zahlen der Grain-Visualisierung Füllen:

        UserGrainDayBalance = (UserGrainProducedInt*ActivityMain.CIRCLES_PER_HOUR) - (UserGrainNeededInt*ActivityMain.CIRCLES_PER_HOUR);
        // UserGrainDayBalance holds hourly production minus civil need, and the Milit value also
        // subtracts military need. Example: produced 50, needed 30, military 10 gives 600-360 =
        // 240, then 240-120 = 120 t per hour, shown as 2.880 t per day.
        UserGrainDayBalanceMilit = UserGrainDayBalance - (UserGrainNeededMilitInt*ActivityMain.CIRCLES_PER_HOUR);


        tVgrainBalanceHour.setText(NumberFormat.getNumberInstance(Locale.GERMAN).format(Math.round(UserGrainDayBalanceMilit))+" t");
        tVgrainBalanceDay.setText(NumberFormat.getNumberInstance(Locale.GERMAN).format(Math.round(UserGrainDayBalanceMilit)*24)+" t");

        // SumNeeds is hourly consumption only; production is not subtracted, so the countdown
        // assumes no income.
        double SumNeeds = (UserGrainNeededInt*ActivityMain.CIRCLES_PER_HOUR) + (UserGrainNeededMilitInt*ActivityMain.CIRCLES_PER_HOUR);
        // An empty store shows the gone text without a countdown and keeps the colour from the
        // last refresh.
        if (UserGrainInt == 0) {
            tVGrainGoneIn.setText(getString(R.string.GrainGone));
        } else {
            if (SumNeeds > 0) {
                tVGrainGoneIn.setTextColor(Color.parseColor("#990000"));
                double GrainGoneIn = UserGrainInt / SumNeeds;
                String NewText;
                // GrainGoneIn is measured in hours. Example: 1000 t with a need of 480 t/h gives
                // 2.08, shown as "2 h". A value of 0.5 shows 30 minutes, and 100 shows 4 days
                // (100/24 rounded).
                if (GrainGoneIn > 2) {
                    if (GrainGoneIn > 48) { NewText = getString(R.string.GrainGoneIn)+ " " + String.valueOf(Math.round(GrainGoneIn/24)) + " " + getString(R.string.Days) ; }
                    else                  { NewText = getString(R.string.GrainGoneIn)+ " " + String.valueOf(Math.round(GrainGoneIn)) + " h" ; }
                } else                    { NewText = getString(R.string.GrainGoneIn)+ " " + String.valueOf(Math.round(GrainGoneIn*60)) + " " + getString(R.string.Minutes) ; }
                tVGrainGoneIn.setText(NewText);
            } else {
                tVGrainGoneIn.setTextColor(Color.parseColor("#009900"));
                tVGrainGoneIn.setText(getString(R.string.GrainNeverEmpty));
            }
        }

        // The icon rows are only re-animated on this path, so buy/sell and collect refreshes leave
        // them as they were.
        if (RefreshFromResume == true) {
            // alphaA fades an icon in to full over 2 s. alphaB dims it to 0.1 at once. Both keep
            // their end state through setFillAfter.
            AlphaAnimation alphaA = new AlphaAnimation(0, 1); /* alpha == transparent */
            alphaA.setDuration(2000);
            alphaA.setFillAfter(true);
            AlphaAnimation alphaB = new AlphaAnimation(0, 0.1f); // Abdunkeln
            alphaB.setDuration(0);
            alphaB.setFillAfter(true);

            // BestValue is the largest of the three hourly figures. It fixes one divisor for all
            // hourly rows so their icon counts are comparable.
            int BestValue = UserGrainNeededInt*ActivityMain.CIRCLES_PER_HOUR;
            if (UserGrainNeededMilitInt*ActivityMain.CIRCLES_PER_HOUR > BestValue) { BestValue = UserGrainNeededMilitInt*ActivityMain.CIRCLES_PER_HOUR; }
            if (UserGrainProducedInt*ActivityMain.CIRCLES_PER_HOUR > BestValue)    { BestValue = UserGrainProducedInt*ActivityMain.CIRCLES_PER_HOUR; }

            double ImageNumberCalc = 0;
            // The divisor is the power of ten just below BestValue's magnitude, and the division
            // is integer, so it truncates. Example: produced 600, needed 360, military 120 gives
            // BestValue 600, divisor 100, and 6 production icons. If BestValue is 10 or less, the
            // count stays 0.
            if (BestValue > 10000) {        ImageNumberCalc = Math.round((UserGrainProducedInt*ActivityMain.CIRCLES_PER_HOUR) / 10000); }
            else if (BestValue > 1000) {    ImageNumberCalc = Math.round((UserGrainProducedInt*ActivityMain.CIRCLES_PER_HOUR) / 1000);  }
            else if (BestValue > 100) {     ImageNumberCalc = Math.round((UserGrainProducedInt*ActivityMain.CIRCLES_PER_HOUR) / 100);   }
            else if (BestValue > 10) {      ImageNumberCalc = Math.round((UserGrainProducedInt*ActivityMain.CIRCLES_PER_HOUR) / 10);    }

            // On the first refresh, which shows cached values before any poll reply, all icons are
            // dimmed; the next animated refresh shows the real counts.
            if (RefreshCount == 1) {        ImageNumberCalc = 0; }

            // For an integer count n, icons above n are dimmed and icons 1 to n fade in, so no
            // icon gets both animations. Counts of 5 or more light all five, and 0 dims the row.
            if (ImageNumberCalc < 5) {      iVGrainProdPerHour5.startAnimation(alphaB); }
            if (ImageNumberCalc < 4) {      iVGrainProdPerHour4.startAnimation(alphaB); }
            if (ImageNumberCalc < 3) {      iVGrainProdPerHour3.startAnimation(alphaB); }
            if (ImageNumberCalc < 2) {      iVGrainProdPerHour2.startAnimation(alphaB); }
            if (ImageNumberCalc < 1) {      iVGrainProdPerHour1.startAnimation(alphaB); }

            if (ImageNumberCalc > 0) {      iVGrainProdPerHour1.startAnimation(alphaA); }
            if (ImageNumberCalc > 1) {      iVGrainProdPerHour2.startAnimation(alphaA); }
            if (ImageNumberCalc > 2) {      iVGrainProdPerHour3.startAnimation(alphaA); }
            if (ImageNumberCalc > 3) {      iVGrainProdPerHour4.startAnimation(alphaA); }
            if (ImageNumberCalc > 4) {      iVGrainProdPerHour5.startAnimation(alphaA); }

            // Civil need uses the same divisor. Continuing the example, 360/100 gives 3 lit icons.
            // Unlike the production row, an explicit else sets 0 when BestValue is 10 or less.
            if (BestValue > 10000) {        ImageNumberCalc = Math.round((UserGrainNeededInt*ActivityMain.CIRCLES_PER_HOUR) / 10000); }
            else if (BestValue > 1000) {    ImageNumberCalc = Math.round((UserGrainNeededInt*ActivityMain.CIRCLES_PER_HOUR) / 1000);  }
            else if (BestValue > 100) {     ImageNumberCalc = Math.round((UserGrainNeededInt*ActivityMain.CIRCLES_PER_HOUR) / 100);   }
            else if (BestValue > 10) {      ImageNumberCalc = Math.round((UserGrainNeededInt*ActivityMain.CIRCLES_PER_HOUR) / 10);    }
            else                           { ImageNumberCalc = 0; }

            if (RefreshCount == 1) {        ImageNumberCalc = 0; }

            if (ImageNumberCalc < 5) {      iVGrainNeedPerHour5.startAnimation(alphaB); }
            if (ImageNumberCalc < 4) {      iVGrainNeedPerHour4.startAnimation(alphaB); }
            if (ImageNumberCalc < 3) {      iVGrainNeedPerHour3.startAnimation(alphaB); }
            if (ImageNumberCalc < 2) {      iVGrainNeedPerHour2.startAnimation(alphaB); }
            if (ImageNumberCalc < 1) {      iVGrainNeedPerHour1.startAnimation(alphaB); }

            if (ImageNumberCalc > 0) {      iVGrainNeedPerHour1.startAnimation(alphaA); }
            if (ImageNumberCalc > 1) {      iVGrainNeedPerHour2.startAnimation(alphaA); }
            if (ImageNumberCalc > 2) {      iVGrainNeedPerHour3.startAnimation(alphaA); }
            if (ImageNumberCalc > 3) {      iVGrainNeedPerHour4.startAnimation(alphaA); }
            if (ImageNumberCalc > 4) {      iVGrainNeedPerHour5.startAnimation(alphaA); }

            // Military need on the same scale: 120/100 gives 1 lit icon.
            if (BestValue > 10000) {        ImageNumberCalc = Math.round((UserGrainNeededMilitInt*ActivityMain.CIRCLES_PER_HOUR) / 10000); }
            else if (BestValue > 1000) {    ImageNumberCalc = Math.round((UserGrainNeededMilitInt*ActivityMain.CIRCLES_PER_HOUR) / 1000);  }
            else if (BestValue > 100) {     ImageNumberCalc = Math.round((UserGrainNeededMilitInt*ActivityMain.CIRCLES_PER_HOUR) / 100);   }
            else if (BestValue > 10) {      ImageNumberCalc = Math.round((UserGrainNeededMilitInt*ActivityMain.CIRCLES_PER_HOUR) / 10);    }
            else                           { ImageNumberCalc = 0; }

            if (RefreshCount == 1) {        ImageNumberCalc = 0; }

            if (ImageNumberCalc < 5) {      iVGrainNeedMilitPerHour5.startAnimation(alphaB); }
            if (ImageNumberCalc < 4) {      iVGrainNeedMilitPerHour4.startAnimation(alphaB); }
            if (ImageNumberCalc < 3) {      iVGrainNeedMilitPerHour3.startAnimation(alphaB); }
            if (ImageNumberCalc < 2) {      iVGrainNeedMilitPerHour2.startAnimation(alphaB); }
            if (ImageNumberCalc < 1) {      iVGrainNeedMilitPerHour1.startAnimation(alphaB); }

            if (ImageNumberCalc > 0) {      iVGrainNeedMilitPerHour1.startAnimation(alphaA); }
            if (ImageNumberCalc > 1) {      iVGrainNeedMilitPerHour2.startAnimation(alphaA); }
            if (ImageNumberCalc > 2) {      iVGrainNeedMilitPerHour3.startAnimation(alphaA); }
            if (ImageNumberCalc > 3) {      iVGrainNeedMilitPerHour4.startAnimation(alphaA); }
            if (ImageNumberCalc > 4) {      iVGrainNeedMilitPerHour5.startAnimation(alphaA); }

            // This hourly icon row uses the balance without military need, while the hourly
            // balance text above includes it.
            ImageNumberCalc = UserGrainDayBalance;

            if (RefreshCount == 1) {        ImageNumberCalc = 0; }
            // A deficit turns all five icons red and flips the sign so the count below is
            // positive. A surplus turns them green. Exactly 0 keeps the images from the last
            // refresh.
            if (ImageNumberCalc < 0) {
                iVGrainBalanceHour1.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_grain_red", "drawable", getApplicationContext().getPackageName()));
                iVGrainBalanceHour2.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_grain_red", "drawable", getApplicationContext().getPackageName()));
                iVGrainBalanceHour3.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_grain_red", "drawable", getApplicationContext().getPackageName()));
                iVGrainBalanceHour4.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_grain_red", "drawable", getApplicationContext().getPackageName()));
                iVGrainBalanceHour5.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_grain_red", "drawable", getApplicationContext().getPackageName()));
				ImageNumberCalc = ImageNumberCalc * -1;
            } else {
                if (ImageNumberCalc > 0) {
                    iVGrainBalanceHour1.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_grain_green", "drawable", getApplicationContext().getPackageName()));
                    iVGrainBalanceHour2.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_grain_green", "drawable", getApplicationContext().getPackageName()));
                    iVGrainBalanceHour3.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_grain_green", "drawable", getApplicationContext().getPackageName()));
                    iVGrainBalanceHour4.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_grain_green", "drawable", getApplicationContext().getPackageName()));
                    iVGrainBalanceHour5.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_grain_green", "drawable", getApplicationContext().getPackageName()));
                }
            }

            // ImageNumberCalc is a double here, so the division is floating and Math.round rounds.
            // Example: 240/100 = 2.4 gives 2 icons. When BestValue is 10 or less, the raw balance
            // is used as the count.
            if (BestValue > 10000) {        ImageNumberCalc = Math.round(ImageNumberCalc / 10000); }
            else if (BestValue > 1000) {    ImageNumberCalc = Math.round(ImageNumberCalc / 1000);  }
            else if (BestValue > 100) {     ImageNumberCalc = Math.round(ImageNumberCalc / 100);   }
            else if (BestValue > 10) {      ImageNumberCalc = Math.round(ImageNumberCalc / 10);    }


            if (RefreshCount == 1) {        ImageNumberCalc = 0; }

            if (ImageNumberCalc < 5) {      iVGrainBalanceHour5.startAnimation(alphaB); }
            if (ImageNumberCalc < 4) {      iVGrainBalanceHour4.startAnimation(alphaB); }
            if (ImageNumberCalc < 3) {      iVGrainBalanceHour3.startAnimation(alphaB); }
            if (ImageNumberCalc < 2) {      iVGrainBalanceHour2.startAnimation(alphaB); }
            if (ImageNumberCalc < 1) {      iVGrainBalanceHour1.startAnimation(alphaB); }

            if (ImageNumberCalc > 0) {      iVGrainBalanceHour1.startAnimation(alphaA); }
            if (ImageNumberCalc > 1) {      iVGrainBalanceHour2.startAnimation(alphaA); }
            if (ImageNumberCalc > 2) {      iVGrainBalanceHour3.startAnimation(alphaA); }
            if (ImageNumberCalc > 3) {      iVGrainBalanceHour4.startAnimation(alphaA); }
            if (ImageNumberCalc > 4) {      iVGrainBalanceHour5.startAnimation(alphaA); }

            // The daily scale is set by the larger of daily need and daily production. Military
            // need is not part of it, so a large military figure can saturate its row at five
            // icons.
            BestValue = UserGrainNeededInt*ActivityMain.CIRCLES_PER_HOUR*24;
            if ((UserGrainProducedInt*ActivityMain.CIRCLES_PER_HOUR*24) > BestValue)    { BestValue = (UserGrainProducedInt*ActivityMain.CIRCLES_PER_HOUR*24); }

            ImageNumberCalc = 0;
            // The daily production count uses truncating integer division, as in the hourly row.
            // Example: 14400 t per day with divisor 10000 gives 1 icon.
            if (BestValue > 10000) {        ImageNumberCalc = Math.round((UserGrainProducedInt*ActivityMain.CIRCLES_PER_HOUR*24) / 10000); }
            else if (BestValue > 1000) {    ImageNumberCalc = Math.round((UserGrainProducedInt*ActivityMain.CIRCLES_PER_HOUR*24) / 1000);  }
            else if (BestValue > 100) {     ImageNumberCalc = Math.round((UserGrainProducedInt*ActivityMain.CIRCLES_PER_HOUR*24) / 100);   }
            else if (BestValue > 10) {      ImageNumberCalc = Math.round((UserGrainProducedInt*ActivityMain.CIRCLES_PER_HOUR*24) / 10);    }


            if (RefreshCount == 1) {        ImageNumberCalc = 0; }

            if (ImageNumberCalc < 5) {      iVGrainProdPerDay5.startAnimation(alphaB); }
            if (ImageNumberCalc < 4) {      iVGrainProdPerDay4.startAnimation(alphaB); }
            if (ImageNumberCalc < 3) {      iVGrainProdPerDay3.startAnimation(alphaB); }
            if (ImageNumberCalc < 2) {      iVGrainProdPerDay2.startAnimation(alphaB); }
            if (ImageNumberCalc < 1) {      iVGrainProdPerDay1.startAnimation(alphaB); }

            if (ImageNumberCalc > 0) {      iVGrainProdPerDay1.startAnimation(alphaA); }
            if (ImageNumberCalc > 1) {      iVGrainProdPerDay2.startAnimation(alphaA); }
            if (ImageNumberCalc > 2) {      iVGrainProdPerDay3.startAnimation(alphaA); }
            if (ImageNumberCalc > 3) {      iVGrainProdPerDay4.startAnimation(alphaA); }
            if (ImageNumberCalc > 4) {      iVGrainProdPerDay5.startAnimation(alphaA); }

            // Daily civil need on the daily scale, with 0 when BestValue is 10 or less.
            if (BestValue > 10000) {        ImageNumberCalc = Math.round(UserGrainNeededInt*ActivityMain.CIRCLES_PER_HOUR*24 / 10000); }
            else if (BestValue > 1000) {    ImageNumberCalc = Math.round(UserGrainNeededInt*ActivityMain.CIRCLES_PER_HOUR*24 / 1000);  }
            else if (BestValue > 100) {     ImageNumberCalc = Math.round(UserGrainNeededInt*ActivityMain.CIRCLES_PER_HOUR*24 / 100);   }
            else if (BestValue > 10) {      ImageNumberCalc = Math.round(UserGrainNeededInt*ActivityMain.CIRCLES_PER_HOUR*24 / 10);    }
            else                           { ImageNumberCalc = 0; }

            if (RefreshCount == 1) {        ImageNumberCalc = 0; }

            if (ImageNumberCalc < 5) {      iVGrainNeedPerDay5.startAnimation(alphaB); }
            if (ImageNumberCalc < 4) {      iVGrainNeedPerDay4.startAnimation(alphaB); }
            if (ImageNumberCalc < 3) {      iVGrainNeedPerDay3.startAnimation(alphaB); }
            if (ImageNumberCalc < 2) {      iVGrainNeedPerDay2.startAnimation(alphaB); }
            if (ImageNumberCalc < 1) {      iVGrainNeedPerDay1.startAnimation(alphaB); }

            if (ImageNumberCalc > 0) {      iVGrainNeedPerDay1.startAnimation(alphaA); }
            if (ImageNumberCalc > 1) {      iVGrainNeedPerDay2.startAnimation(alphaA); }
            if (ImageNumberCalc > 2) {      iVGrainNeedPerDay3.startAnimation(alphaA); }
            if (ImageNumberCalc > 3) {      iVGrainNeedPerDay4.startAnimation(alphaA); }
            if (ImageNumberCalc > 4) {      iVGrainNeedPerDay5.startAnimation(alphaA); }

            // Daily military need on the same daily scale.
            if (BestValue > 10000) {        ImageNumberCalc = Math.round(UserGrainNeededMilitInt*ActivityMain.CIRCLES_PER_HOUR*24 / 10000); }
            else if (BestValue > 1000) {    ImageNumberCalc = Math.round(UserGrainNeededMilitInt*ActivityMain.CIRCLES_PER_HOUR*24 / 1000);  }
            else if (BestValue > 100) {     ImageNumberCalc = Math.round(UserGrainNeededMilitInt*ActivityMain.CIRCLES_PER_HOUR*24 / 100);   }
            else if (BestValue > 10) {      ImageNumberCalc = Math.round(UserGrainNeededMilitInt*ActivityMain.CIRCLES_PER_HOUR*24 / 10);    }
            else                           { ImageNumberCalc = 0; }

            if (RefreshCount == 1) {        ImageNumberCalc = 0; }

            if (ImageNumberCalc < 5) {      iVGrainNeedMilitPerDay5.startAnimation(alphaB); }
            if (ImageNumberCalc < 4) {      iVGrainNeedMilitPerDay4.startAnimation(alphaB); }
            if (ImageNumberCalc < 3) {      iVGrainNeedMilitPerDay3.startAnimation(alphaB); }
            if (ImageNumberCalc < 2) {      iVGrainNeedMilitPerDay2.startAnimation(alphaB); }
            if (ImageNumberCalc < 1) {      iVGrainNeedMilitPerDay1.startAnimation(alphaB); }

            if (ImageNumberCalc > 0) {      iVGrainNeedMilitPerDay1.startAnimation(alphaA); }
            if (ImageNumberCalc > 1) {      iVGrainNeedMilitPerDay2.startAnimation(alphaA); }
            if (ImageNumberCalc > 2) {      iVGrainNeedMilitPerDay3.startAnimation(alphaA); }
            if (ImageNumberCalc > 3) {      iVGrainNeedMilitPerDay4.startAnimation(alphaA); }
            if (ImageNumberCalc > 4) {      iVGrainNeedMilitPerDay5.startAnimation(alphaA); }

            // The daily balance subtracts military need as well, unlike the hourly balance icon
            // row.
            ImageNumberCalc = (UserGrainProducedInt*ActivityMain.CIRCLES_PER_HOUR*24) - (UserGrainNeededInt*ActivityMain.CIRCLES_PER_HOUR*24) - (UserGrainNeededMilitInt*ActivityMain.CIRCLES_PER_HOUR*24);
            if (RefreshCount == 1) {        ImageNumberCalc = 0; }

            if (ImageNumberCalc < 0) {
                iVGrainBalanceDay1.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_grain_red", "drawable", getApplicationContext().getPackageName()));
                iVGrainBalanceDay2.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_grain_red", "drawable", getApplicationContext().getPackageName()));
                iVGrainBalanceDay3.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_grain_red", "drawable", getApplicationContext().getPackageName()));
                iVGrainBalanceDay4.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_grain_red", "drawable", getApplicationContext().getPackageName()));
                iVGrainBalanceDay5.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_grain_red", "drawable", getApplicationContext().getPackageName()));
				ImageNumberCalc = ImageNumberCalc * -1;
            } else {
                if (ImageNumberCalc > 0) {
                    iVGrainBalanceDay1.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_grain_green", "drawable", getApplicationContext().getPackageName()));
                    iVGrainBalanceDay2.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_grain_green", "drawable", getApplicationContext().getPackageName()));
                    iVGrainBalanceDay3.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_grain_green", "drawable", getApplicationContext().getPackageName()));
                    iVGrainBalanceDay4.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_grain_green", "drawable", getApplicationContext().getPackageName()));
                    iVGrainBalanceDay5.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_grain_green", "drawable", getApplicationContext().getPackageName()));
                }
            }

            // Floating division and rounding again. Example: 2880/1000 = 2.88 gives 3 icons.
            if (BestValue > 10000) {        ImageNumberCalc = Math.round(ImageNumberCalc / 10000); }
            else if (BestValue > 1000) {    ImageNumberCalc = Math.round(ImageNumberCalc / 1000);  }
            else if (BestValue > 100) {     ImageNumberCalc = Math.round(ImageNumberCalc / 100);   }
            else if (BestValue > 10) {      ImageNumberCalc = Math.round(ImageNumberCalc / 10);    }

            if (RefreshCount == 1) {        ImageNumberCalc = 0; }

            if (ImageNumberCalc < 5) {      iVGrainBalanceDay5.startAnimation(alphaB); }
            if (ImageNumberCalc < 4) {      iVGrainBalanceDay4.startAnimation(alphaB); }
            if (ImageNumberCalc < 3) {      iVGrainBalanceDay3.startAnimation(alphaB); }
            if (ImageNumberCalc < 2) {      iVGrainBalanceDay2.startAnimation(alphaB); }
            if (ImageNumberCalc < 1) {      iVGrainBalanceDay1.startAnimation(alphaB); }

            if (ImageNumberCalc > 0) {      iVGrainBalanceDay1.startAnimation(alphaA); }
            if (ImageNumberCalc > 1) {      iVGrainBalanceDay2.startAnimation(alphaA); }
            if (ImageNumberCalc > 2) {      iVGrainBalanceDay3.startAnimation(alphaA); }
            if (ImageNumberCalc > 3) {      iVGrainBalanceDay4.startAnimation(alphaA); }
            if (ImageNumberCalc > 4) {      iVGrainBalanceDay5.startAnimation(alphaA); }
            if (ActivityMain.DebugMode) { Log.v("DEBUG", "Value for Grain Prod per Hour: "  + String.valueOf(UserGrainProducedInt*ActivityMain.CIRCLES_PER_HOUR)+" / for image: "+String.valueOf(ImageNumberCalc)+" / Biggest: "+String.valueOf(BestValue)); }
        }

        try {
            UserGoldInt = Integer.parseInt(UserGold);
        } catch (NumberFormatException nfe) {
            if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception parseInt "  + nfe.getMessage()); }
        }
    }

    /**
     * Requests fresh market data and reschedules itself every REFRESH_INTERVAL. Because it runs on
     * the UI thread through mHandler, it may update views and start the DownloadTask directly.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {
            if (ActivityMain.DebugMode) { Log.v("POLLTASK", "Executed (GrainMarket)"); }

            // Without a connection, the player is told and the screen is closed.
            if (!ActivityMain.isNetworkAvailable((ConnectivityManager) ActivityGrainMarket.this.getSystemService(Context.CONNECTIVITY_SERVICE))) {
                if (ActivityMain.DebugMode) { Log.v("POLLTASK", "no internet skip request (GrainMarket)"); }
                Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
                onBackPressed();
            } else {
                PollTask = new DownloadTask(ActivityGrainMarket.this, getString(R.string.pleaseWaitMsg), onResponseListener);
                PollTask.paramWorldId = WorldId;
                PollTask.paramFunction = "UPDGRAINMARKET";
                PollTask.paramVersion = "0.761";
                PollTask.paramID = UserID;
                PollTask.showWaitDialog = false;
                try {
                    PollTask.execute(new String[]{ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"+ActivityMain.WWWurl});
                } catch (Exception ex) {
                    if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception: "  + ex.getMessage()); }
                }
                // The dots around the title mark a poll in flight; refreshScreen restores the
                // plain title when the reply is drawn.
                tVResort.setText("."+getString(R.string.GrainMarket)+".");
            }

            // Reposted on both branches, so the chain continues until onPause or onResume removes
            // the callbacks.
            mHandler.postDelayed(mPollTask, REFRESH_INTERVAL);
        }
    };

    /**
     * Adjusts BuySellValue by the pressed step times extendButtonMultiplier, then lets
     * UpdateButton clamp and relabel it.
     */
    private View.OnClickListener handleClick = new View.OnClickListener() {
        public void onClick(View v) {
            int i = v.getId();
            switch (i) {
                case R.id.tVBuy1000:
                    // A value of exactly 1 is the default left by the automatic +1 click, so the
                    // first real press replaces it instead of adding to it. Example: a press of
                    // +100 after start gives 100, not 101.
                    if (BuySellValue == 1) { BuySellValue = 1000 * extendButtonMultiplier; }
                    else { BuySellValue = BuySellValue + (1000 * extendButtonMultiplier); }
                    break;
                case R.id.tVBuy100Soldiers:
                    if (BuySellValue == 1) { BuySellValue = 100 * extendButtonMultiplier; }
                    else { BuySellValue =  BuySellValue + (100 * extendButtonMultiplier); }
                    break;
                case R.id.tVBuy10Soldiers:
                    if (BuySellValue == 1) { BuySellValue = 10 * extendButtonMultiplier; }
                    else { BuySellValue =  BuySellValue + (10 * extendButtonMultiplier); }
                    break;
                case R.id.tVBuy1Soldiers:
                    // The +1 button instead checks for exactly -1, which becomes +multiplier;
                    // every other value, including 1, is increased.
                    if (BuySellValue == -1) { BuySellValue = 1 * extendButtonMultiplier; }
                    else { BuySellValue =  BuySellValue + (1 * extendButtonMultiplier); }
                    break;
                case R.id.tVSell1:
                    // The sell buttons also replace the default 1, so the first press gives a
                    // clean negative amount, for example -10.
                    if (BuySellValue == 1) { BuySellValue = -1 * extendButtonMultiplier;  }
                    else { BuySellValue =  BuySellValue - (1 * extendButtonMultiplier); }
                    break;
                case R.id.tVSell10:
                    if (BuySellValue == 1) { BuySellValue = -10 * extendButtonMultiplier; }
                    else { BuySellValue =  BuySellValue - (10 * extendButtonMultiplier); }
                    break;
                case R.id.tVSell100:
                    if (BuySellValue == 1) { BuySellValue = -100 * extendButtonMultiplier;  }
                    else { BuySellValue =  BuySellValue - (100 * extendButtonMultiplier); }
                    break;
                case R.id.tVSell1000:
                    if (BuySellValue == 1) { BuySellValue = -1000 * extendButtonMultiplier; }
                    else { BuySellValue =  BuySellValue - (1000 * extendButtonMultiplier); }
                    // The hint toast appears only on exactly the 12th press during this activity;
                    // the counter is never reset.
                    Sell1kGrainBtnCounter++;
                    if (Sell1kGrainBtnCounter==12) {
                        Toast t = Toast.makeText(getApplicationContext(), getString(R.string.Sell1kGrainLongAdvice), Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
                        t.show();
                    }
                    break;
            }
            UpdateButton();
        }
    };

    /**
     * Handles poll replies. It reads the result from PollTask, not from a callback argument.
     */
    protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {

        @Override
        public void onSuccess() {

            // Clearing paramFunction marks the reply as handled, so a repeated onSuccess for the
            // same task does nothing.
            if (PollTask.paramFunction.equals("UPDGRAINMARKET")) {
                PollTask.paramFunction = "";
                if (CheckForErrors(PollTask)) { receiveUpdate(PollTask.result); }
            }
        }

        @Override
        public void onFailure(String message) {
            // Any failed poll shows the no-internet toast and leaves the screen.
            if (ActivityMain.DebugMode) { Log.v("TMP", "Error: "  + message); }
            Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
            onBackPressed();
        }
    };

    /**
     * Shared by buy/sell and collect requests, which both use the BuySellTask field; paramFunction
     * selects the handler.
     */
    protected DownloadTask.OnResponseListener onResponseListener2 = new DownloadTask.OnResponseListener() {

        @Override
        public void onSuccess() {
            if (ActivityMain.DebugMode) { Log.v("TMP", "In ResponseListener2"); }
            if (BuySellTask.paramFunction.equals("BUYSELLGRAIN")) {
                BuySellTask.paramFunction = "";
                if (CheckForErrors(BuySellTask)) { BuySellGrainDone(BuySellTask.result);
                }
            }
            // The buy/sell branch has already cleared paramFunction to "", so this branch can only
            // match a collect task.
            if (BuySellTask.paramFunction.equals("COLLECTGRAIN3")) {
                BuySellTask.paramFunction = "";
                if (CheckForErrors(BuySellTask)) { CollectGrainDone(BuySellTask.result);
                }
                // Sets resultTimeout on the finished collect task after its reply has been
                // handled.
                BuySellTask.resultTimeout = true;
            }
        }

        @Override
        public void onFailure(String message) {
            // A failed buy/sell or collect request also leaves the screen.
            if (ActivityMain.DebugMode) { Log.v("TMP", "Error: "  + message); }
            Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
            onBackPressed();
        }
    };

    /**
     * Takes the poll reply only when RequestResult is updGrainMarket. The fields are assigned in
     * order, so a missing key throws and leaves the earlier fields changed in memory but not
     * stored.
     */
    private void receiveUpdate(String inputData) {
        try {
            JSONObject jsonData = new JSONObject(inputData);

            if (jsonData.has("RequestResult")) {
                if (jsonData.getString("RequestResult").equals("updGrainMarket")) {
                    UserGold = jsonData.getString("gold");
                    UserGrain = jsonData.getString("grain");
                    UserGrainProduced = jsonData.getString("grProduced");
                    UserGrainNeeded = jsonData.getString("grNeeded");
                    UserGrainNeededMilit = jsonData.getString("grNeededMilit");
                    UserGrainPrice = jsonData.getString("grPrice");
                    UserGrainToCollect = jsonData.getString("grToCollect");
                    // The efficiency is kept only in memory, not in prefs.
                    UserHarvestEffiency = jsonData.getString("grEf");

                    SharedPreferences.Editor editor = appPrefs.edit();
                    editor.putString("AppPrefsGold", UserGold);
                    editor.putString("AppPrefsGrain", UserGrain);
                    editor.putString("AppPrefsGrainProduced", UserGrainProduced);
                    editor.putString("AppPrefsGrainNeeded", UserGrainNeeded);
                    editor.putString("AppPrefsGrainNeededMilit", UserGrainNeededMilit);
                    editor.putString("AppPrefsGrainToCollect", UserGrainToCollect);
                    editor.putString("AppPrefsGrainPrice", UserGrainPrice);
                    editor.commit();

                    // An animated redraw, then a re-clamp of the pending amount against the new
                    // gold, grain and price.
                    refreshScreen(true);
                    UpdateButton();
                }
            }
        } catch (Exception e) {
            // A malformed reply is only logged, so the screen keeps its previous values.
            if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception JSON..." + e.getMessage()); }
        }
    }

    /**
     * Shows any server error first, then applies new values if a BuySellGrainRes result is
     * present. Both can happen for the same reply.
     */
    private void BuySellGrainDone(String inputData) {
        try {
            JSONObject jsonData = new JSONObject(inputData);

            if (jsonData.has("Error")) {
                String Error = jsonData.getString("Error");
                String ErrorMsg = "";

                // Only these two codes map to a text; any other code shows an empty message with
                // an OK button.
                if (Error.equals("NotEnoughMoney")) { ErrorMsg = getString(R.string.NotEnoughMoney); }
                if (Error.equals("DiffrentPrice")) { ErrorMsg = getString(R.string.DiffrentPrice); }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(ErrorMsg)
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {        }
                        });
                final AlertDialog alert = builder.create();
                alert.show();
            }


            // The reply repeats the full grain state, so all seven values are replaced and stored
            // together.
            if (jsonData.has("RequestResult")) {
                if (jsonData.getString("RequestResult").equals("BuySellGrainRes")) {
                    UserGold = jsonData.getString("gold");
                    UserGrain = jsonData.getString("grain");
                    UserGrainProduced = jsonData.getString("grProduced");
                    UserGrainNeeded = jsonData.getString("grNeeded");
                    UserGrainNeededMilit = jsonData.getString("grNeededMilit");
                    UserGrainPrice = jsonData.getString("grPrice");
                    UserGrainToCollect = jsonData.getString("grToCollect");
                    SharedPreferences.Editor editor = appPrefs.edit();
                    editor.putString("AppPrefsGold", UserGold);
                    editor.putString("AppPrefsGrain", UserGrain);
                    editor.putString("AppPrefsGrainProduced", UserGrainProduced);
                    editor.putString("AppPrefsGrainNeeded", UserGrainNeeded);
                    editor.putString("AppPrefsGrainNeededMilit", UserGrainNeededMilit);
                    editor.putString("AppPrefsGrainToCollect", UserGrainToCollect);
                    editor.putString("AppPrefsGrainPrice", UserGrainPrice);
                    editor.commit();

                    // Screen Update ohne Animation
                    refreshScreen(false);
                }
            }
            // Resetting to 0 and simulating +1 sets the pending amount to one multiplier step, for
            // example 5 when the multiplier is 5, and re-enables ordering. A reply that is not
            // valid JSON throws before this, so the button stays disabled.
            BuySellValue = 0;
            tVBuy1.performClick();
            lLBuySell.setEnabled(true);
        } catch (Exception e) {
            if (ActivityMain.DebugMode) { Log.v("ERROR", "Exception JSON..." + e.getMessage()); }
        }
    }

    /**
     * Handles the collect reply. An Error key is only looked at inside a CollectGrainRes3 result.
     */
    private void CollectGrainDone(String inputData) {
        try {
            JSONObject jsonData = new JSONObject(inputData);

            if (jsonData.has("RequestResult")) {
                if (jsonData.getString("RequestResult").equals("CollectGrainRes3")) {

                    if (jsonData.has("Error")) {

                        final String Error = jsonData.getString("Error");
                        String ErrorMsg = "";

                        // Only the timestamp error has a text; other codes show an empty message.
                        if (Error.equals("SystemRequestError[ts]")) { ErrorMsg = getString(R.string.SystemRequestErrorTs); }

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(ErrorMsg)
                                .setCancelable(true)
                                .setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Confirming the timestamp error closes the screen; other
                                        // errors only close the dialog.
                                        if (Error.equals("SystemRequestError[ts]")) { finish(); }
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();
                    }
                    else {
                        UserGold = jsonData.getString("gold");
                        UserGrain = jsonData.getString("grain");
                        UserGrainPrice = jsonData.getString("grPrice");
                        // Setting the amount to "0" locally makes the next tap on the collect
                        // button show the already-collected popup until a poll brings a new
                        // amount.
                        UserGrainToCollect = "0";

                        if (ActivityMain.DebugMode) { Log.v("DEBUG", "New ID activated: " + UserID); }
                        // ID und Werte nach dem Download abspeichern...
                        SharedPreferences.Editor editor = appPrefs.edit();
                        // Writes back the ID already in use together with the new values,
                        // committed in one edit.
                        editor.putString("AppPrefsID", UserID);
                        editor.putString("AppPrefsGold", UserGold);
                        editor.putString("AppPrefsGrain", UserGrain);
                        editor.putString("AppPrefsGrainPrice", UserGrainPrice);
                        editor.putString("AppPrefsGrainToCollect", UserGrainToCollect);
                        editor.commit();

                        // Screen Update ohne Animation
                        refreshScreen(false);

                        // Only this path restores the collect button: full alpha, progress hidden,
                        // done view and check mark shown.
                        lLCollectButton.setAlpha(1f);
                        lLcollectProgress.setVisibility(View.GONE);
                        lLcollectDone2.setVisibility(View.VISIBLE);
                        lLCollectButton.setEnabled(true);

                        AlphaAnimation ani = new AlphaAnimation(0, 1); /* alpha == transparent */
                        ani.setDuration(1000);
                        ani.setFillAfter(true);
                        iVHook2.startAnimation(ani);
                    }
                }
            }
        } catch (Exception e) {
            if (ActivityMain.DebugMode) { Log.v("ERROR", "CollectGrainDone Exception JSON..." + e.getMessage()); }
            if (ActivityMain.DebugMode) { Log.v("ERROR", "CollectGrainDone Exception JSON..." + e.toString()); }
        }
    }

    /**
     * Checks the task's result flags in a fixed order. A false return stops the caller from
     * parsing the result; dialogs that close the screen finish the activity on OK.
     */
    private boolean CheckForErrors(DownloadTask checkItem) {

        // A failed bot check finishes the activity, but the remaining checks still run and may
        // return true.
        if (checkItem.ResultBotVerfiy == true) { finish(); }
        // A timeout shows a dialog that cannot be cancelled and closes the screen on OK.
        if (checkItem.resultTimeout) {
            AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
            alertdialog.setMessage(getString(R.string.ErrorTimeout))
                    .setCancelable(false)
                    .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { finish(); }
                    }).show();

            return false;
        }


        // The rejected user ID is shown in the message.
        if (checkItem.ResultUserCheck == false) {
            AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
            alertdialog.setMessage(getString(R.string.ErrorUserCheck) + "\n" + UserID)
                    .setCancelable(false)
                    .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { finish(); }
                    }).show();
            return false;
        }

        // Returns true even though the body is not JSON; the caller's JSON parsing then throws and
        // its catch block absorbs it.
        if (checkItem.ResultIsJson == false) {
            if (ActivityMain.DebugMode) { Log.v("ERROR", "Result is not a JSON-Object (RegisterResult)"); }
            return true;
        }

        // A rejected app version shows a store page for this package and closes the screen; a
        // toast covers devices with no store app.
        if (checkItem.ResultVersionCheck == false) {
            AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
            alertdialog.setMessage(R.string.ErrorVersionCheck)
                    .setCancelable(false)
                    .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // The market scheme URI uses this app's package name, so the store
                            // opens this app's own listing.
                            final Uri marketUri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);

                            try {
                                startActivity(marketIntent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
                            }

                            finish();
                        }
                    }).show();
            return false;
        }

        // A non-empty ResultVersionNow offers an optional update. No closes the dialog, and the
        // method still returns true, so the reply is processed.
        if (!checkItem.ResultVersionNow.equals("")) {
            AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
            alertdialog.setMessage(R.string.InfoNewVersion)
                    .setCancelable(false)
                    .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            final Uri marketUri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);

                            try {
                                startActivity(marketIntent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
                            }

                            finish();
                        }
                    })
                    .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { }
                    })
                    .show();
        }

        // All checks passed, or only the optional update notice was shown.
        return true;
    }

}
