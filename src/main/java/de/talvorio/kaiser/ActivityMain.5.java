package de.talvorio.kaiser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Main screen. Server values are kept as strings and parsed on each refresh, and a failed parse
 * falls back to 0.
 */
public class ActivityMain extends Activity {
    public static String WWWurl = "kaiser-master.php";
    private String UserID, UserPalace10Players, UserAllianceInvitation, UserAllianceAttacks;
    private Boolean UserFontEnabled;
    private Integer WorldId;
    private String GameMode;
    private DownloadTask taskTask;

    /**
     * Gates every Log.v call in this class.
     */
    final static Boolean DebugMode = false;
    final static Boolean runOffline = DebugMode;

    static Typeface typeNormal, typeNormalAlt;
    static float dpWidth;

    private Animation FadeInAnimationGreen;
    private Animation FadeInAnimationRed;

    private String UserGrainNeeded;
    private String UserGrainProduced;
    private String UserWeather;
    private String UserGrainPrice;
    private String UserTaxToCollect;
    private String UserMinesToCollect;
    /**
     * Starts empty so the split below still returns one entry before any messages arrive.
     */
    private String UserMsgQueue = "";
    private Integer UserMsgCount;
    private String UserGrainToCollect;
    private String UserGrain;
    private String UserNewMsgs = "0";
    private SharedPreferences appPrefs;
    private String UserPopulationChange = "0";
    private String UserPopulation;
    private String UserBarrackBuildTime = "0";
    private String UserBarrackLevel = "0";
    private String UserMillsBuildTime;
    private String UserAcreage;
    private String UserBuildTime;
    private String UserBuilding;
    private String UserBuildingsCount;
    private String UserGold;
    private String UserMills;
    private String UserResearchCount;
    private String UserResearchTime;
    private String UserResearchWhat;
    private String UserUniCount;
    private String UserYear;
    private String UserGrainCapacity = "10000";
    private String UserGrainEfficiency = "100";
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
    private String UserProtectedTime = "0";
    private String UserNextInAttack;
    private String UserInAttackCount;
    private String UserMyNextAttack;
    private String UserMyAttackCount;
    private String UserMyNextAttackRet;
    private String UserMyAttackCountRet;
    private String UserMyNextOutSup;
    private String UserMyOutSupCount;
    private String UserPointChange;
    private String UserEmbssy;
    private String UserNewTask;

    private TextView tVGrainToCollect;
    private TextView tVGrainPrice;
    private TextView tVPopulation;
    private TextView tVBarracks;
    private TextView tVSpies;
    private TextView tVSoldiersSum;
    private TextView tVSpiesSum;
    private TextView tVGuardsSum;
    private TextView tVCavalrySum;
    private TextView tVGuard;
    private TextView tVCavalry;
    private TextView tVPopulationLastChange;
    private TextView tVAttackInfoAni;
    private TextView tVSupportInfoAni;
    private TextView tVTaxToCollect;
    private TextView tVPointsChange;
    private TextView tVAttacks;
    private TextView tVAllianceAttacks;
    private TextView tVAllianceRequest;
    private TextView tVGrain;
    private TextView tVWeather;
    private TextView tVYear;
    private TextView tVGold;
    private TextView tVLand;
    private TextView tVMills;
    private TextView tVMillsBuildTime;
    //Build
    private TextView tVBuildCount;
    private TextView tVBuildTime;
    private TextView tVResearchCount;
    private TextView tVResearchTime;
    //Msgs
    private TextView tVMessage1;
    private TextView tVMessage2;
    private TextView tVMessage3;
    private TextView tVMessage4;
    private TextView tVMsgsCount;
    private TextView tVTutorial;
    private LinearLayout LinLayBuild;
    private LinearLayout LinLayResearch;
    private LinearLayout LinLayOptions;
    private LinearLayout LinLayBank;
    private LinearLayout LinLayCountry;
    private LinearLayout LinLayPalace10;
    private TextView tVPalace10;
    private LinearLayout LinLayTutorial;
    private LinearLayout LinLayAllianceAttacks;
    private LinearLayout LinLayAllianceRequest;
    private LinearLayout LinLayAttack;
    private LinearLayout LinLayAttackAni;
    private LinearLayout LinLayBarracks;
    private LinearLayout LinLayGrain;
    private LinearLayout LinLayMsgs;
    private LinearLayout LinLayPopulation;
    private LinearLayout LinLaySupportAni;
    private ImageView iVGrainLogo;
    private ImageView iVPopChange;
    private ImageView iVGrainChange;
    private ImageView iVSpyPic;
    private ImageView iVCavalryPic;
    private ImageView iVEmbssy;
    private ImageView iVArrowGreen1;
    private ImageView iVArrowGreen2;
    private ImageView iVArrowGreen3;
    private ImageView iVArrowGreen4;
    private ImageView iVAttack;
    private ImageView iVSoldierRed;
    private ImageView iVWarGreen;

    /**
     * Rebuilds the main screen from the User* string fields, which hold server values as text.
     * doAni decides whether fade animations and the delayed task popup start. The tutorial
     * handlers call this method again.
     */
    private void refreshScreen(Boolean doAni) {
        // runOffline follows DebugMode, so these fixed values apply only in debug builds.
        if (runOffline) {
            UserUniCount = "3";
            StartDailyBonus("10");
        }

        final LinearLayout LinLayPause = (LinearLayout) findViewById(R.id.LinLayPause);
        // GameMode "0" is normal play. "-2" shows the banner with its layout text, while "-1" and
        // "-3" replace that text. Other non-zero values change the text's font but not the
        // banner's visibility.
        if (!GameMode.equals("0")) {
            TextView tVPause = (TextView) findViewById(R.id.tVPause);

            if (UserFontEnabled) {
                // Sets the shared static typeNormal, which the system message below reuses when
                // the custom font is on.
                typeNormal = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
            }
            else {
                typeNormal = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
                tVPause.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
            tVPause.setTypeface(typeNormal);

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

        // Runs after the game-mode check, so a system message replaces any pause text in the same
        // banner.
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

        // The banner is hidden only when there is neither a system message nor a special game
        // mode.
        if (systemMessage.equals("") && GameMode.equals("0")) LinLayPause.setVisibility(View.GONE);

        if (DebugMode) Log.v("KaiserTag", "UserNewMsgs: " + UserNewMsgs);

        // An unparsable count is treated as 0, which hides the message panel.
        Integer newMsgInt;
        try {newMsgInt = Integer.parseInt(UserNewMsgs);}
        catch(NumberFormatException e) {if (DebugMode) Log.v("KaiserTag","ERROR Exception parseInt (newMsgInt) " + e.getMessage()); newMsgInt = 0;}

        if (newMsgInt > 0) {
            // Queue format: entries are separated by "##MSG##" and fields by "##PART##". Field 1
            // is the type ("attack", "defend" or anything else), field 2 the text and field 3 the
            // rating.
            String[] MsgEntries = UserMsgQueue.split("##MSG##");
            String[] msgEntry1 = MsgEntries[0].split("##PART##");

            LinLayMsgs.setAlpha(1.0f);

            // The panel is filled only when the queue holds at least as many entries as the
            // new-message count. Otherwise its visibility is left as it was.
            if (MsgEntries.length >= newMsgInt) {
                if (msgEntry1.length > 1) {
                    // A leading "." is added whenever the custom font is on. The same rule applies
                    // to the spies label, the task text and the survey text.
                    if (UserFontEnabled) tVMessage1.setText("." + msgEntry1[2]); else tVMessage1.setText(msgEntry1[2]);

                    // For "attack" the layout's own icon is kept. Any type other than "defend"
                    // gets the generic mail icon.
                    if (!msgEntry1[1].equals("attack")) {
                        ImageView iVMsg1Logo = (ImageView) findViewById(R.id.iVMsg1Logo);
                        if (msgEntry1[1].equals("defend")) iVMsg1Logo.setImageResource(getApplicationContext().getResources().getIdentifier("shield", "drawable", getApplicationContext().getPackageName()));
                        else iVMsg1Logo.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_mail_else", "drawable", getApplicationContext().getPackageName()));
                    }

                    ImageView iVMsg1Rate = (ImageView) findViewById(R.id.iVMsg1Rate);
                    // An unrecognized rating leaves the icon as it was. "no" hides it.
                    if (msgEntry1[3].equals("vgood")) iVMsg1Rate.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_best", "drawable", getApplicationContext().getPackageName()));
                    else if (msgEntry1[3].equals("good")) iVMsg1Rate.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_good", "drawable", getApplicationContext().getPackageName()));
                    else if (msgEntry1[3].equals("normal")) iVMsg1Rate.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_neutral", "drawable", getApplicationContext().getPackageName()));
                    else if (msgEntry1[3].equals("bad")) iVMsg1Rate.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_bad", "drawable", getApplicationContext().getPackageName()));
                    else if (msgEntry1[3].equals("worst")) iVMsg1Rate.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_worst", "drawable", getApplicationContext().getPackageName()));
                    else if (msgEntry1[3].equals("no")) iVMsg1Rate.setVisibility(View.INVISIBLE);

                    // Each further slot is filled only while the count is larger. When it stops,
                    // the unused rows are hidden and the panel shrinks: 1 message gives 60dp, 2
                    // give 80dp, 3 give 100dp, and with 4 the layout height is kept.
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
                                // dp converted to pixels for the current density, e.g. 100dp at
                                // density 2.0 gives 200 px.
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

                    LinLayMsgs.setVisibility(View.VISIBLE);
                }
            }
        }
        else {
            LinLayMsgs.setVisibility(View.GONE);
        }

        // setSelected(true) is needed for a marquee TextView to scroll.
        if (!(WorldName.equals(""))) {
            tVYear.setText("- " + WorldName + " / " + UserYear + " -");
            tVYear.setSelected(true);
        }
        else tVYear.setText("- " + getString(R.string.inTheYearOfTheLord) + " " + UserYear + " -");

        // Tutorial steps 5 and 6 overwrite the server values before they are parsed, so the screen
        // shows a protection of 35 minutes (step 5) or two incoming attacks in 22 minutes (step
        // 6). The tutorial handlers below reset these fields to "0".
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
        try {iGrainPrice = Integer.parseInt(UserGrainPrice);}
        catch(NumberFormatException e) {if (DebugMode) Log.v("KaiserTag","ERROR Exception parseInt (UserGrainChange) " + e.getMessage());
            iGrainPrice = 0;}

        // Price colors: below 11 red, above 18 green, 11 to 18 grey. An unparsable price counts as
        // 0 and shows red.
        if (iGrainPrice < 11) tVGrainPrice.setTextColor(Color.parseColor("#ffa1a1"));
        else if (iGrainPrice > 18) tVGrainPrice.setTextColor(Color.parseColor("#b1d6ac"));
        else tVGrainPrice.setTextColor(Color.parseColor("#b1b1b1"));

        // Only the exact string "100" counts as full efficiency. Anything else colors the amount
        // to collect dark red.
        if (UserGrainEfficiency.equals("100")) tVGrainToCollect.setTextColor(Color.BLACK);
        else tVGrainToCollect.setTextColor(Color.parseColor("#990000"));

        // German grouping, e.g. 12345 shows as "12.345".
        tVPopulation.setText(NumberFormat.getNumberInstance(Locale.GERMAN).format(UserPopulationInt));
        tVBarracks.setText(getString(R.string.Barracks) + " " + UserBarrackLevel);
        tVSpies.setText("." + getString(R.string.MainSpies));

        // Build-time convention: "0" means nothing is in progress, a negative value is minutes
        // left and a positive one is hours left. Examples: -3 gives "soon", -45 gives "45 min >
        // level+1" and 2 gives "2h > level+1". Research, buildings and mills below use the same
        // convention.
        if (UserBarrackBuildTime.equals("0")) tVBarracks.setText(getString(R.string.Barracks) + " " + UserBarrackLevel);
        else {
            if (UserBarrackBuildTimeInt < 0) {
                Integer BarrackBuildTimeMin = UserBarrackBuildTimeInt * -1;

                if (BarrackBuildTimeMin < 5) tVBarracks.setText(getString(R.string.Barracks) + " (" + getString(R.string.soon) + " > " + String.valueOf(UserBarrackLevelInt + 1) + ")");
                else tVBarracks.setText(getString(R.string.Barracks) + " (" + String.valueOf(BarrackBuildTimeMin) + " min > " + String.valueOf(UserBarrackLevelInt + 1) + ")");
            }
            else {
                tVBarracks.setText(getString(R.string.Barracks) + " (" + String.valueOf(UserBarrackBuildTimeInt) + "h > " + String.valueOf(UserBarrackLevelInt + 1) + ")");
            }
        }

        if (UserSpiesInt > 0) iVSpyPic.setVisibility(View.VISIBLE);
        else iVSpyPic.setVisibility(View.GONE);

        if (UserCavalryInt > 0) iVCavalryPic.setVisibility(View.VISIBLE);
        else iVCavalryPic.setVisibility(View.GONE);

        // Totals add own and support units, and a non-"0" training count is appended in
        // parentheses. Example: 120 soldiers plus 30 support with "15" in training gives 150, then
        // " (+15)". Guards have no support count.
        if (UserSoldiersInTrain.equals("0")) tVSoldiersSum.setText(formatValueLong(String.valueOf(UserSoldiersInt + UserSoldiersSupportInt)));
        else tVSoldiersSum.setText(formatValueLong(String.valueOf(UserSoldiersInt + UserSoldiersSupportInt)) + " (+" + formatValueLong(UserSoldiersInTrain) + ")");
        if (UserSpiesInTrain.equals("0")) tVSpiesSum.setText(formatValueLong(String.valueOf(UserSpiesInt + UserSpiesSupportInt)));
        else tVSpiesSum.setText(formatValueLong(String.valueOf(UserSpiesInt + UserSpiesSupportInt)) + " (+" + formatValueLong(UserSpiesInTrain) + ")");
        if (UserGuardsInTrain.equals("0")) tVGuardsSum.setText(formatValueLong(String.valueOf(UserGuardsInt)));
        else tVGuardsSum.setText(formatValueLong(String.valueOf(UserGuardsInt)) + " (+" + formatValueLong(UserGuardsInTrain) + ")");
        if (UserCavalryInTrain.equals("0")) tVCavalrySum.setText(formatValueLong(String.valueOf(UserCavalryInt + UserCavalrySupportInt)));
        else tVCavalrySum.setText(formatValueLong(String.valueOf(UserCavalryInt + UserCavalrySupportInt)) + " (+" + formatValueLong(UserCavalryInTrain) + ")");

        // A unit row is hidden only when there are no own units and none in training. Support
        // units alone do not keep the row visible.
        if ((UserCavalryInt == 0) && UserCavalryInTrain.equals("0")) { tVCavalrySum.setVisibility(View.GONE); tVCavalry.setVisibility(View.GONE); }
        else { tVCavalrySum.setVisibility(View.VISIBLE); tVCavalry.setVisibility(View.VISIBLE); }

        if ((UserSpiesInt == 0) && UserSpiesInTrain.equals("0")) { tVSpiesSum.setVisibility(View.GONE); tVSpies.setVisibility(View.GONE); }
        else { tVSpiesSum.setVisibility(View.VISIBLE); tVSpies.setVisibility(View.VISIBLE); }

        if ((UserGuardsInt == 0) && UserGuardsInTrain.equals("0")) { tVGuardsSum.setVisibility(View.GONE); tVGuard.setVisibility(View.GONE); }
        else { tVGuardsSum.setVisibility(View.VISIBLE); tVGuard.setVisibility(View.VISIBLE); }

        // Both alliance rows are reset every refresh, so they appear only while the current values
        // are not "0".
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

        // The "/" is replaced in the field itself, so a later refresh finds no "/" until the field
        // is reloaded.
        UserBuildingsCount = UserBuildingsCount.replace("/", getString(R.string.of));
        tVBuildCount.setText(UserBuildingsCount + " " + getString(R.string.built));        if (DebugMode) Log.v("KaiserTag", "Unicount: " + UserUniCount);

        // The exact string "0 / 0" is checked before any replacement. With no university the
        // message says so, otherwise no faculty exists.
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
            // Unknown research codes are shown as received. The three openFac codes share one
            // label.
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
            // Unknown building codes are shown as received.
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

                if (MillsBuildTimeMin < 5) tVMillsBuildTime.setText("+1 (" + getString(R.string.soon) + ")");
                else tVMillsBuildTime.setText("(+1 in " + String.valueOf(MillsBuildTimeMin) + " min)");
            }
            else {
                tVMillsBuildTime.setText("(+1 in " + String.valueOf(UserMillsBuildTimeInt) + " h)");
            }
        }

        // A positive change gets an explicit "+". A negative one keeps the sign from its own
        // string.
        if (UserPopulationChangeInt > 0) tVPopulationLastChange.setText("( +" + formatValue(UserPopulationChange) + ")");
        else tVPopulationLastChange.setText("( " + formatValue(UserPopulationChange) + ")");

        tVTaxToCollect.setText("( +" + formatValue(UserTaxToCollect, UserMinesToCollect) + " " + getString(R.string.Coins) + ")");

        // Change icons: above 100 best, 1 to 100 good, 0 neutral, -1 to -100 bad, below -100
        // worst. The check for below -100 must come before the one for below 0.
        if (UserPopulationChangeInt > 100) iVPopChange.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_best", "drawable", getApplicationContext().getPackageName()));
        else if (UserPopulationChangeInt > 0) iVPopChange.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_good", "drawable", getApplicationContext().getPackageName()));
        else if (UserPopulationChangeInt == 0) iVPopChange.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_neutral", "drawable", getApplicationContext().getPackageName()));
        else if (UserPopulationChangeInt < -100) iVPopChange.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_worst", "drawable", getApplicationContext().getPackageName()));
        else if (UserPopulationChangeInt < 0) iVPopChange.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_bad", "drawable", getApplicationContext().getPackageName()));

        Integer UserGrainNeededInt = 0, UserGrainProducedInt = 0, UserGrainInt = 0, UserGrainChangeInt = 0, UserGrainCapacityInt = 0, UserGrainPercentInt;
        try {
            UserGrainProducedInt = Integer.parseInt(UserGrainProduced);
            UserGrainNeededInt = Integer.parseInt(UserGrainNeeded);
            // The grain change is computed only when both produced and needed parse. Otherwise it
            // stays 0 and shows neutral.
            UserGrainChangeInt = UserGrainProducedInt - UserGrainNeededInt;
            UserGrainInt = Integer.parseInt(UserGrain);
            UserGrainCapacityInt = Integer.parseInt(UserGrainCapacity);
        }
        catch(NumberFormatException e) {if (DebugMode) Log.v("KaiserTag","ERROR: Exception parseInt (UserGrainChange) " + e.getMessage());}

        // Integer division runs in two steps, capacity / 100 first and then grain by that
        // quotient, so both steps truncate. With capacity 10000 and grain 2550: 10000 / 100 = 100,
        // 2550 / 100 = 25 percent. With capacity 12345 and grain 6000: 123, then 48. Math.round
        // gets an int here and changes nothing.
        UserGrainPercentInt = Math.round(UserGrainInt / (UserGrainCapacityInt / 100));

        // Fill icons by percent: up to 5 empty, up to 30, 50, 70 and 90 the partial icons, above
        // that full. From 100 percent the amount is also shown in dark red.
        if (UserGrainPercentInt <= 5) iVGrainLogo.setImageResource(R.drawable.symbol_grain_empty);
        else if (UserGrainPercentInt <= 30) iVGrainLogo.setImageResource(R.drawable.symbol_grain_20p);
        else if (UserGrainPercentInt <= 50) iVGrainLogo.setImageResource(R.drawable.symbol_grain_40p);
        else if (UserGrainPercentInt <= 70) iVGrainLogo.setImageResource(R.drawable.symbol_grain_60p);
        else if (UserGrainPercentInt <= 90) iVGrainLogo.setImageResource(R.drawable.symbol_grain_80p);
        else if (UserGrainPercentInt <= 100) iVGrainLogo.setImageResource(R.drawable.symbol_grain);
        else iVGrainLogo.setImageResource(R.drawable.symbol_grain);

        if (UserGrainPercentInt >= 100) tVGrain.setTextColor(Color.parseColor("#990000"));
        else tVGrain.setTextColor(Color.BLACK);

        String grainVal = NumberFormat.getNumberInstance(Locale.GERMAN).format(UserGrainInt) + " t ";
        tVGrain.setText(grainVal);

        if (UserGrainChangeInt > 100) iVGrainChange.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_best", "drawable", getApplicationContext().getPackageName()));
        else if (UserGrainChangeInt > 0) iVGrainChange.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_good", "drawable", getApplicationContext().getPackageName()));
        else if (UserGrainChangeInt == 0) iVGrainChange.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_neutral", "drawable", getApplicationContext().getPackageName()));
        else if (UserGrainChangeInt < -100) iVGrainChange.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_worst", "drawable", getApplicationContext().getPackageName()));
        else if (UserGrainChangeInt < 0) iVGrainChange.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_bad", "drawable", getApplicationContext().getPackageName()));

        // An unknown weather code leaves the previous text.
        if (UserWeather.equals("drought")) tVWeather.setText(getString(R.string.WeatherDrought));
        else if (UserWeather.equals("dry")) tVWeather.setText(getString(R.string.WeatherDry));
        else if (UserWeather.equals("storm")) tVWeather.setText(getString(R.string.WeatherStorm));
        else if (UserWeather.equals("rainy")) tVWeather.setText(getString(R.string.WeatherRainy));
        else if (UserWeather.equals("normal")) tVWeather.setText(getString(R.string.WeatherNormal));
        else if (UserWeather.equals("sunny")) tVWeather.setText(getString(R.string.WeatherSunny));
        else if (UserWeather.equals("good")) tVWeather.setText(getString(R.string.WeatherGood));
        else if (UserWeather.equals("perfect")) tVWeather.setText(getString(R.string.WeatherPerfect));

        Integer GoldInt;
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

        // Reassigned on every refresh, so the listener follows the current protection state. While
        // protected, the one set below replaces it with the protection dialog.
        LinLayAttack.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                playPunch(LinLayAttack);

                Intent nxtActivity = new Intent(ActivityMain.this, ActivityAttack.class);
                startActivity(nxtActivity);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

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
                    // From the dialog, a tap still opens the attack screen and closes the dialog.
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

            // Splits the protection minutes into days, hours and minutes. Days are taken only
            // above 1440, so exactly 1440 becomes 24 hours and is folded into a day at 659. Zero
            // parts are left out: 1440 gives "01d:00m", 1500 gives "01d:01h:00m", 90 gives
            // "01h:30m" and 35 gives "35m".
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

            DecimalFormat decFormat = new DecimalFormat("#00");
            String Suffix = "";

            if (Days > 0) Suffix = decFormat.format(Days) + "d:";
            if (Hours > 0) Suffix = Suffix + decFormat.format(Hours) + "h:";
            Suffix = Suffix + decFormat.format(Mins) + "m";

            tVAttacks.setText(getString(R.string.Protected) + ": " + Suffix);
        }
        else {
            iVAttack.setImageResource(getApplicationContext().getResources().getIdentifier("symbol_war", "drawable", getApplicationContext().getPackageName()));
            tVAttacks.setText(getString(R.string.Attacks));
        }

        if (!(UserInAttackCount.equals("0"))) {
            LinLayAttackAni.setVisibility(View.VISIBLE);

            if (doAni) {
                // Without doAni the red fade is not restarted, for example on the refresh after
                // closing the tutorial.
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

            // Same split as for protection, but the output differs. Once there are days, the hours
            // are always shown. Below one hour plain minutes are shown, and 0 or a negative value
            // reads "< 1min". Examples: 125 gives "02h:05m" and 22 gives "22min".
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

        // The own-movement panel is hidden only when attack, return and support counts are all
        // "0".
        if (UserMyAttackCount.equals("0") && UserMyAttackCountRet.equals("0") && UserMyOutSupCount.equals("0")) {
            LinLaySupportAni.setVisibility(View.GONE);
        }
        else {
            LinLaySupportAni.setVisibility(View.VISIBLE);

            if (DebugMode) Log.v("KaiserTag", "UserMyNextAttack " + UserMyNextAttack);
            if (DebugMode) Log.v("KaiserTag", "UserMyNextAttackRet:" + UserMyNextAttackRet);
            Integer myTimeInt = 0, myTimeRetInt = 0, myTimeOutSupInt = 0;
            Integer myTimeTotal;

            try {
                myTimeInt = Integer.parseInt(UserMyNextAttack);
                myTimeRetInt = Integer.parseInt(UserMyNextAttackRet);
                myTimeOutSupInt = Integer.parseInt(UserMyNextOutSup);
                myTimeTotal = 0;
                // The shown total is the sum of the three counts. A parse failure sets it to 0,
                // but times parsed before the failure are kept.
                myTimeTotal = myTimeTotal + Integer.parseInt(UserMyAttackCount) + Integer.parseInt(UserMyAttackCountRet) + Integer.parseInt(UserMyOutSupCount);
            }
            catch(NumberFormatException e) {if (DebugMode) Log.v("KaiserTag","ERROR Exception parseInt (ActivityMain) " + e.getMessage());
                myTimeTotal = 0;}

            String myNext = "0";

            // Picks the own movement that arrives first among the kinds whose count is not "0", in
            // the order attack, return, support. A time of 0 means nothing is chosen yet, and a
            // later kind wins only with a strictly smaller time. Example: attack at 40 and return
            // at 15 gives "myReturn" at 15.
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

            if (!(myNext.equals("0"))) {
                tVSupportInfoAni.setText("(" + String.valueOf(myTimeTotal) + ")");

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
                    // Rotating by 180 degrees points the arrows back for a returning army.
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

                // Layout params were changed in place, and requestLayout is needed for the new
                // size to take effect.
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

            // Appends to the text set at 767 in this same pass. This branch always picks some kind
            // because at least one count is not "0", so 767 runs first and the text is rebuilt
            // rather than added to on each refresh.
            tVSupportInfoAni.setText(tVSupportInfoAni.getText() + " in " + showMyNextTime);
            tVSupportInfoAni.setSelected(true);
        }

        // Enlarges the attack label by screen width only in this case: above 600dp 38sp, above
        // 480dp 34sp, otherwise 24sp. Nothing here sets the size back.
        if ((UserMyAttackCount.equals("0") && UserMyAttackCountRet.equals("0")) || UserInAttackCount.equals("0")) {
            if (dpWidth > 600) tVAttacks.setTextSize(TypedValue.COMPLEX_UNIT_SP, 38);
            else if (dpWidth > 480) tVAttacks.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
            else tVAttacks.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        }

        // The task popup is scheduled only when a task is pending, none is already showing, and
        // animations are on. It appears 2000 ms later on the main thread.
        if (!UserNewTask.equals("0") && !TaskPopUpVisible && doAni) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TextView tVTask;
                    tVTask = (TextView) findViewById(R.id.tVTask);

                    // An unknown task type keeps the layout text.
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
                    // The flag is set only when the delayed code runs, not when it is posted.
                    TaskPopUpVisible = true;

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
                                taskTask.execute("https://www.strategy-game.example/" + WWWurl);
                            }
                            catch (Exception e) {if (DebugMode) Log.v("KaiserTag", "ERROR Exception: " + e.getMessage());}

                            // The popup opens right after the request is started, without waiting
                            // for the response.
                            showTaskPopUp();
                        }});
                }
            }, 2000);
        }

        final LinearLayout LinLaySurvey = (LinearLayout) findViewById(R.id.LinLaySurvey);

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
            // The survey banner shows on every refresh while hasSurvey is set. Tapping it requests
            // the survey with the same parameters as the task request.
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
                        taskTask.execute("https://www.strategy-game.example/" + WWWurl);
                    }
                    catch (Exception e) {if (DebugMode) Log.v("KaiserTag", "ERROR Exception: " + e.getMessage());}
                }});
        }
        else {
            LinLaySurvey.setVisibility(View.GONE);
        }

        TextView chatNewMsgCount = (TextView) findViewById(R.id.tVChatNewMsgs);

        // Runs after the embassy check, so new chat messages show the embassy icon even when
        // UserEmbssy is not "1".
        if (ChatNewMsgs > 0) {
            chatNewMsgCount.setVisibility(View.VISIBLE);
            chatNewMsgCount.setText(String.valueOf(ChatNewMsgs));
            iVEmbssy.setVisibility(View.VISIBLE);
        }
        else chatNewMsgCount.setVisibility(View.GONE);

        if (!UserPalace10Players.equals("0")) {
            LinLayPalace10.setVisibility(View.VISIBLE);
            // Players are separated by "##NP##" and fields by "#PD#". Only the first player is
            // shown, with fields 2, 4, 1 and 3 passed to getName and field 5 appended.
            String[] palaceMan = UserPalace10Players.split("##NP##");

            for (Integer i = 0; i < palaceMan.length; i++) {
                String[] palaceMan2 = palaceMan[i].split("#PD#");
                if (DebugMode) Log.v("KaiserTag", "Player with Palace 10: " + palaceMan2[0]);

                if (i==0) {
                    tVPalace10.setText(getName(palaceMan2[2], palaceMan2[4], palaceMan2[1], true, palaceMan2[3]) + " " + getString(R.string.MainWinsIn) + " < " + palaceMan2[5] + " +++ ");
                    tVPalace10.setSelected(true);
                }

                try {Integer.parseInt(palaceMan2[0]);}
                catch(NumberFormatException e) {if (DebugMode) Log.v("KaiserTag","ERROR Exception parseInt (Update Main) " + e.getMessage());}
            }
        }
        else {
            LinLayPalace10.setVisibility(View.GONE);
        }

        //Tutorial
        if (!TutorialMainShowed) {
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

            // Enlarges the tutorial text on screens below 400 dpi, but only with the custom font.
            if (dpiScreen < 400 && UserFontEnabled) tVTutorial.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

            LinearLayout LinLayNextTutorial = (LinearLayout) findViewById(R.id.lLNextTutorial);
            LinearLayout LinLayCancelTutorial = (LinearLayout) findViewById(R.id.lLCancelTutorial);

            // Step 1 labels its buttons as end and go. All later steps use close and next.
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

            if (TutorialStep == 2) {
                LinLayPopulation.setVisibility(View.VISIBLE);
                LinLayPopulation.setAlpha(0.4f);
                LinLayPopulation.setClickable(false);
                tVTutorial.setText(R.string.Tutorial2);
                LinLayGrain.setVisibility(View.VISIBLE);
                LinLayNextTutorial.setVisibility(View.INVISIBLE);
                LinLayCancelTutorial.setVisibility(View.INVISIBLE);
            }

            if (TutorialStep == 3) {
                LinLayCountry.setVisibility(View.VISIBLE);
                LinLayCountry.setAlpha(0.4f);
                LinLayCountry.setClickable(false);
                tVTutorial.setText(R.string.Tutorial3);
                LinLayBank.setVisibility(View.VISIBLE);
                LinLayGrain.setVisibility(View.GONE);
                LinLayNextTutorial.setVisibility(View.INVISIBLE);
            }

            if (TutorialStep == 4) {
                tVTutorial.setText(R.string.Tutorial4);
                LinLayBank.setVisibility(View.GONE);
                LinLayNextTutorial.setVisibility(View.VISIBLE);
                LinLayCancelTutorial.setVisibility(View.VISIBLE);
            }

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

            if (TutorialStep == 9) {
                tVTutorial.setText(R.string.Tutorial9);
                LinLayAttack.setVisibility(View.GONE);
                LinLayBarracks.setVisibility(View.GONE);
                LinLayBank.setVisibility(View.GONE);
                LinLayCountry.setVisibility(View.GONE);
                LinLayNextTutorial.setVisibility(View.INVISIBLE);
                LinLayCancelTutorial.setVisibility(View.VISIBLE);
            }

            // Restores every section to visible, full alpha and clickable before the tutorial is
            // marked as shown.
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

                    // Once this flag is saved, the tutorial block is skipped on every refresh.
                    // commit() writes synchronously, so the flag is stored before refreshScreen
                    // runs.
                    TutorialMainShowed = true;
                    SharedPreferences.Editor editor = appPrefs.edit();
                    editor.putBoolean("AppPrefsTutorialMain", TutorialMainShowed);
                    editor.commit();

                    // Steps 5 and above 6 clear the faked protection and attack values.
                    if (TutorialStep == 5) {
                        UserProtectedTime = "0";
                        UserInAttackCount = "0";
                    }
                    if (TutorialStep > 6) {
                        UserProtectedTime = "0";
                        UserInAttackCount = "0";
                    }

                    // Resetting the step to 1 stops the step 5 and step 6 overrides at the top of
                    // this method from applying on the refresh that follows.
                    TutorialStep = 1;

                    // Refreshes without animations, so neither the fade-ins nor the delayed task
                    // popup start.
                    refreshScreen(false);
                }
            });

            LinLayNextTutorial.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // From step 5 on, the faked protection and attack values are cleared before
                    // advancing. Going from 5 to 6 they are set again by the step 6 block at the
                    // top. From step 7 on they stay "0".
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

        // UserMsgCount is a boxed Integer and is unboxed here.
        if (UserMsgCount.intValue() == 0) tVMsgsCount.setVisibility(View.GONE);
        else {
            tVMsgsCount.setVisibility(View.VISIBLE);
            tVMsgsCount.setText(String.valueOf(UserMsgCount));
        }
    }

}
