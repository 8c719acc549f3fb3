/*
 * Shows an animated splash at most once every two hours and then hands control to ActivityMain.
 * When the splash is shown and a world, user name and user ID are stored and a network is
 * connected, it also sends an "UPD" request through DownloadTask and copies the JSON reply into
 * the world's preference file. Two background threads run the timing: one starts the view
 * animations on the UI thread after 200 ms, and the other waits 2000 ms. If no update is pending
 * when that wait ends, the second thread opens ActivityMain; otherwise it sets AniDone so that
 * endUpdateWait opens ActivityMain once the request ends. A global preference file holds the world
 * id and the last splash time, and a per-world file chosen by WorldId holds the user data.
 */
package de.talvorio.kaiser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import org.json.JSONObject;

public class ActivitySplash extends Activity
{
    /**
     * The single update request; the response listener reads its paramFunction and result once it
     * completes.
     */
    private DownloadTask task;
    /**
     * Views animated by StartAni; they are looked up only when the splash is actually shown.
     */
    private ImageView Background, iVCrown, iVFontKaiser;
    /**
     * Read from the per-world file; they stay empty when no world is selected, and either one
     * being empty skips the update request.
     */
    private String UserName = "", UserID = "";
    /**
     * appPrefsWorld is the global "ArtTraderGlobal" file; appPrefs is the per-world file chosen by
     * WorldId.
     */
    private SharedPreferences appPrefs, appPrefsWorld;
    /**
     * Running keeps the two timer threads from starting more than once; DataUpdate is true from
     * just before the request starts until endUpdateWait clears it.
     */
    private Boolean Running = false, DataUpdate = false;
    /**
     * Set by the 2-second timer thread when it expires while an update is still pending, telling
     * endUpdateWait to perform the switch to ActivityMain.
     */
    private Boolean AniDone = false;

    /**
     * 0 means no world has been chosen yet; world 1 uses the unsuffixed preference file name.
     */
    private Integer WorldId = 0;
    /**
     * Time of the last shown splash in epoch milliseconds, from System.currentTimeMillis.
     */
    private long LastSplash = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android refuses the window
        // feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if(ActivityMain.runOffline) {
            Intent myIntent = new Intent(ActivitySplash.this, ActivityMain.class);
            // CLEAR_TOP with SINGLE_TOP reuses an ActivityMain already on the back stack instead
            // of stacking a new copy, and NO_ANIMATION drops the transition; every switch to
            // ActivityMain in this class uses the same flags.
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(myIntent);
            finish();
        }

        appPrefsWorld = getSharedPreferences("ArtTraderGlobal", MODE_PRIVATE);
        // Both default to 0: with LastSplash 0 the elapsed time is the full current epoch time,
        // far above two hours, so the first launch always shows the splash.
        WorldId = appPrefsWorld.getInt("AppPrefsWorldId", 0);
        LastSplash = appPrefsWorld.getLong("LastSplash", 0);

        if(WorldId > 0)
        {
            // File name rule: world 1 reads "ArtTraderPrefs", any other world appends its id, e.g.
            // world 3 reads "ArtTraderPrefs3". CheckForErrors repeats the same rule when it clears
            // the file.
            if(WorldId == 1)
                appPrefs = getSharedPreferences("ArtTraderPrefs", MODE_PRIVATE);
            else
                appPrefs = getSharedPreferences("ArtTraderPrefs"+String.valueOf(WorldId), MODE_PRIVATE);

            UserName = appPrefs.getString("AppPrefsUser", "");
            UserID = appPrefs.getString("AppPrefsID", "");
        }

        //Splash nur 1x pro 2 Stunden anzeigen
        if((System.currentTimeMillis() - LastSplash) < 7200000) {
            Intent myIntent = new Intent(ActivitySplash.this, ActivityMain.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(myIntent);
            finish();
        }
        else{
            Background = (ImageView) findViewById(R.id.iVBackground);
            iVCrown = (ImageView) findViewById(R.id.iVCrown);
            iVFontKaiser = (ImageView) findViewById(R.id.iVFontKaiser);

            // DataUpdate Splash
            if (UserName.equals("") || UserID.equals("") || WorldId == 0){
                if(ActivityMain.DebugMode) Log.v("DEBUG", "Skipping Update in Splash");
            }
            else{
                if(ActivityMain.DebugMode) Log.v("DEBUG", "Splashscreen Dataupdate started");

                ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // Without a network DataUpdate stays false, so the timer thread alone opens
                // ActivityMain after 2 seconds.
                if (!isNetworkAvailable(connectMgr)) {
                    if (ActivityMain.DebugMode) Log.v("POLLTASK", "no internet skip request");
                }
                else{
                    // DataUpdate is set before execute so that the timer thread, if it expires
                    // first, waits for the response instead of leaving.
                    DataUpdate = true;
                    task = new DownloadTask(this,getString(R.string.pleaseWaitMsg), onResponseListener);
                    task.paramWorldId = WorldId;
                    task.paramFunction = "UPD";
                    task.paramVersion = BuildConfig.VERSION_NAME;
                    task.paramID = UserID;
                    task.showWaitDialog = false;
                    
                    try {
                        task.execute(new String[]{ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl});
                        if (ActivityMain.DebugMode) Log.v("JSON", "Request: " + ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl);
                    } catch (Exception e) {
                        if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + e.getMessage());
                    }
                // WorldId is already known to be positive here; stamping LastSplash now makes any
                // launch in the next two hours skip the splash, even if the update later fails.
                if(WorldId > 0) {
                    SharedPreferences.Editor editor = appPrefsWorld.edit();
                    editor.putLong("LastSplash", System.currentTimeMillis());
                    editor.commit();
                }
                }
            }

            if (!Running) {
                // Animation starter; the call sits in finally so an interrupted sleep still starts
                // the animation, and StartTimerAni hands the work to the UI thread.
                new Thread() {
                    public void run() {
                        try {
                            sleep(200);
                        }
                        catch(InterruptedException e) {
                            e.printStackTrace();
                        }
                        finally {
                            StartTimerAni();
                        }
                    }
                }.start();

                // Hand-off timer: after 2 seconds it either opens ActivityMain itself or, while
                // the update is still running, leaves the switch to endUpdateWait by setting
                // AniDone.
                new Thread()
                {
                    public void run()
                    {
                        try {
                            sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            if (!DataUpdate) {
                                Intent myIntent = new Intent(ActivitySplash.this, ActivityMain.class);
                                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(myIntent);
                                // With WorldId 0 nothing is stamped and finish is not called here;
                                // the splash then closes through onPause once ActivityMain covers
                                // it.
                                if (WorldId > 0) {
                                    SharedPreferences.Editor editor = appPrefsWorld.edit();
                                    editor.putLong("LastSplash", System.currentTimeMillis());
                                    editor.commit();
                                    finish();
                                }
                            } else {
                                AniDone = true;
                            }
                        }
                    }
                }.start();
                Running = true;
            }
        }
    }

    /**
     * Results arrive here; only an "UPD" response is parsed, and only when CheckForErrors lets it
     * through.
     */
    protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener()
    {
        @Override
        public void onSuccess()
        {
            if(task.paramFunction.equals("UPD")) {
                if (CheckForErrors(task)) {
                    receiveUpdate(task.result);
                }
            }
        }

        @Override
        public void onFailure(String message)
        {
            if(ActivityMain.DebugMode) Log.v("TMP", "Error: " + message);
            // A failed request still releases the splash, so the user is not left waiting on it.
            endUpdateWait();
        }
    };

    /**
     * Clears the pending update and starts ActivityMain if the timer has already finished.
     */
    private void endUpdateWait()
    {
        DataUpdate = false;
        // If the timer has not yet expired, clearing DataUpdate is enough: the timer thread will
        // then open ActivityMain itself.
        if (AniDone) {
            Intent myIntent = new Intent(ActivitySplash.this, ActivityMain.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(myIntent);
            finish();
        }
    }

    /**
     * Parses the update reply. An "Error" of "World does not exist" shows a toast and resets the
     * stored world id and name. A "RequestResult" of "upd" copies the game state into the
     * per-world preferences and then ends the wait.
     */
    private void receiveUpdate(String resultadress)
    {
        // Returns before parsing, so nothing is stored and endUpdateWait is not reached from here.
        if(WorldId == 0) return;

        try {
            JSONObject jsonObj = new JSONObject(resultadress);
            if (jsonObj.has("Error")) {
                String RequestResult = jsonObj.getString("Error");

                if (RequestResult.equals("World does not exist")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.WorldError), Toast.LENGTH_LONG).show();

                    SharedPreferences.Editor editor = appPrefsWorld.edit();
                    // Resetting the world id to 0 makes the next launch skip the update, since
                    // onCreate requires a positive WorldId.
                    editor.putInt("AppPrefsWorldId", 0);
                    editor.putString("AppPrefsWorldName", "");
                    editor.commit();
                }
            } else {
                if(jsonObj.has("RequestResult")) {
                    String RequestResult = jsonObj.getString("RequestResult");

                    // Any other RequestResult value is ignored without storing anything.
                    if (RequestResult.equals("upd")) {
                        SharedPreferences.Editor editor = appPrefs.edit();
                        // Keys read with a bare getString are required: a missing one throws
                        // JSONException, which jumps to the catch before commit, so nothing from
                        // this reply is saved.
                        editor.putString("AppPrefsGold", jsonObj.getString("gold"));
                        editor.putString("AppPrefsTaxToCollect", jsonObj.getString("taxToCollect"));
                       // Optional keys get a default when absent, usually "0"; grain capacity
                       // below defaults to "10000" instead.
                       if (jsonObj.has("MinesToCollect")) {editor.putString("AppPrefsMinesToCollect", jsonObj.getString("MinesToCollect"));}
                       else{editor.putString("AppPrefsMinesToCollect", "0");}
                        editor.putString("AppPrefsAcreage", jsonObj.getString("acreage"));
                        editor.putString("AppPrefsMills", jsonObj.getString("mills"));
                        editor.putString("AppPrefsMillBuildTime", jsonObj.getString("millBuild"));
                        editor.putString("AppPrefsGrain", jsonObj.getString("grain"));
                        editor.putString("AppPrefsGrainProduced", jsonObj.getString("grProduced"));
                        editor.putString("AppPrefsGrainNeeded", jsonObj.getString("grNeeded"));
                        editor.putString("AppPrefsGrainToCollect", jsonObj.getString("grToCollect"));
                        editor.putString("AppPrefsPopulation", jsonObj.getString("population"));
                        editor.putString("AppPrefsPopulationChange", jsonObj.getString("popChange"));
                        editor.putString("AppPrefsYear", jsonObj.getString("year"));
                        editor.putString("AppPrefsWeather", jsonObj.getString("weather"));
                        editor.putString("AppPrefsProtectedTime", jsonObj.getString("protectedMin"));
                        if (jsonObj.has("nnA")) {editor.putString("AppPrefsNextAttackInMin", jsonObj.getString("nnA"));}
                        else{editor.putString("AppPrefsNextAttackInMin", "0");}
                        if (jsonObj.has("nnAc")) {editor.putString("AppPrefsInAttackCount", jsonObj.getString("nnAc"));}
                        else{editor.putString("AppPrefsInAttackCount", "0");}
                        if (jsonObj.has("nMa")) {editor.putString("AppPrefsMyAttackMin", jsonObj.getString("nMa"));}
                        else{editor.putString("AppPrefsMyAttackMin", "0");}
                        if (jsonObj.has("nMac")) {editor.putString("UserMyAttackCount", jsonObj.getString("nMac"));}
                        else{editor.putString("UserMyAttackCount", "0");}

                        if (jsonObj.has("nMaR")) {editor.putString("AppPrefsMyAttackMinRet", jsonObj.getString("nMaR"));}
                        else{editor.putString("AppPrefsMyAttackMinRet", "0");}
                        if (jsonObj.has("nMacR")) {editor.putString("AppPrefsMyAttackCountRet", jsonObj.getString("nMacR"));}
                        else{editor.putString("AppPrefsMyAttackCountRet", "0");}

                        if (jsonObj.has("newTask")) {editor.putString("AppPrefsNewTask", jsonObj.getString("newTask"));}
                        else{editor.putString("AppPrefsNewTask", "0");}
                        if (jsonObj.has("runTaskShortInfo")) {editor.putString("AppPrefsTaskShortInfo", jsonObj.getString("runTaskShortInfo"));}
                        else{editor.putString("AppPrefsTaskShortInfo", "0");}
                        if (jsonObj.has("grainCap")) {editor.putString("AppPrefsGrainCapacity", jsonObj.getString("grainCap"));}
                        else{editor.putString("AppPrefsGrainCapacity", "10000");}
                        // Only the presence of this key matters: its value is ignored and the
                        // stored embassy value becomes "0"; when absent the stored value is left
                        // as it was.
                        if (jsonObj.has("resetEmbssy")) {editor.putString("AppPrefsEmbassy", "0");}

                        if (jsonObj.has("BarrackLevel")) {editor.putString("AppPrefsBarrackLevel", jsonObj.getString("BarrackLevel"));}
                        else{editor.putString("AppPrefsBarrackLevel", "0");}

                        if (jsonObj.has("Soldiers")) { editor.putString("AppPrefsSoldiers", jsonObj.getString("Soldiers"));}
                        else{ editor.putString("AppPrefsSoldiers", "0");}
                        if (jsonObj.has("Spies")) { editor.putString("AppPrefsSpies", jsonObj.getString("Spies"));}
                        else{ editor.putString("AppPrefsSpies", "0");}
                        if (jsonObj.has("Cavalry")) { editor.putString("AppPrefsCavalry", jsonObj.getString("Cavalry"));}
                        else{ editor.putString("AppPrefsCavalry", "0");}

                        if (jsonObj.has("SoldiersSupport")) { editor.putString("AppPrefsSoldiersSupport", jsonObj.getString("SoldiersSupport"));}
                        else{editor.putString("AppPrefsSoldiersSupport", "0");}
                        if (jsonObj.has("SpiesSupport")) { editor.putString("AppPrefsSpiesSupport", jsonObj.getString("SpiesSupport"));}
                        else{editor.putString("AppPrefsSpiesSupport", "0");}
                        if (jsonObj.has("CavalrySupport")) { editor.putString("AppPrefsCavalrySupport", jsonObj.getString("CavalrySupport"));}
                        else{editor.putString("AppPrefsCavalrySupport", "0");}

                        if (jsonObj.has("SoldiersInTrain")) { editor.putString("AppPrefsSoldiersInTrain", jsonObj.getString("SoldiersInTrain"));}
                        else{editor.putString("AppPrefsSoldiersInTrain", "0");}
                        if (jsonObj.has("SpiesInTrain")) { editor.putString("AppPrefsSpiesInTrain", jsonObj.getString("SpiesInTrain"));}
                        else{editor.putString("AppPrefsSpiesInTrain", "0");}
                        if (jsonObj.has("CavalryInTrain")) { editor.putString("AppPrefsCavalryInTrain", jsonObj.getString("CavalryInTrain"));}
                        else{editor.putString("AppPrefsCavalryInTrain", "0");}
                        if (jsonObj.has("SoldiersInMission")) { editor.putString("AppPrefsSoldiersInMission", jsonObj.getString("SoldiersInMission"));}
                        else{editor.putString("AppPrefsSoldiersInMission", "0");}

                        if (jsonObj.has("AllianceId")) { editor.putString("AppPrefsAllianceId", jsonObj.getString("AllianceId"));}
                        else{editor.putString("AppPrefsAllianceId", "0");}

                        if (jsonObj.has("BarrackBuildTime")) {editor.putString("AppPrefsBarrackBuildTime", jsonObj.getString("BarrackBuildTime"));}
                        else{editor.putString("AppPrefsBarrackBuildTime", "0");}

                        // Profile keys overwrite the stored values only when they are sent; unlike
                        // the counters above, a missing one keeps the old value.
                        if (jsonObj.has("ckUsername")) {editor.putString("AppPrefsUser", jsonObj.getString("ckUsername"));}
                        if (jsonObj.has("ckTitular")) {editor.putString("AppPrefsTitular", jsonObj.getString("ckTitular"));}
                        if (jsonObj.has("ckSex")) {editor.putString("AppPrefsSex", jsonObj.getString("ckSex"));}
                        if (jsonObj.has("ckTitle")) {editor.putString("AppPrefsTitle", jsonObj.getString("ckTitle"));}

                        editor.putString("AppPrefsBarrackUpgrPrice", jsonObj.getString("upgrBarrackCost"));
                        editor.putString("AppPrefsBarrackUpgrTime", jsonObj.getString("upgrBarrackTime"));
                        editor.putString("AppPrefsSoldiersTrainTime", jsonObj.getString("SoldiersTrainingTime"));
                        editor.putString("AppPrefsMaxSoldiers", jsonObj.getString("MaxSoldiersTraining"));
                        editor.putString("AppPrefsNumKings", jsonObj.getString("nK"));

                        editor.putString("AppPrefsBuildingsCount", jsonObj.getString("bCount"));
                        editor.putString("AppPrefsBuildTime", jsonObj.getString("bTime"));
                        editor.putString("AppPrefsUniCount", jsonObj.getString("uCount"));
                        editor.putString("AppPrefsBuildingWhat", jsonObj.getString("Bldng"));

                        // commit writes synchronously, so the values are on disk before
                        // endUpdateWait can start ActivityMain, which can then read them.
                        editor.commit();
                        endUpdateWait();
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Malformed JSON or a missing required key ends here, and the wait is still ended so
            // the app moves on.
            if(ActivityMain.DebugMode) Log.v("ERROR", "Exception JSON..." + e.getMessage());
            endUpdateWait();
        }
    }

    /**
     * Runs on the UI thread: the background scales up from its center over 1 s, the crown slides
     * down over 1 s, and the title image fades in over 2 s. FillAfter keeps each view in its final
     * animated state.
     */
    private final Runnable StartAni = new Runnable() {
        public void run() {
            int picWidth = Background.getWidth();
            int picHeight = Background.getHeight();

            // The pivot is half the view size, e.g. a 1080x1920 view scales around (540, 960); the
            // halving is integer division, so Math.round receives whole numbers.
            ScaleAnimation scale = new ScaleAnimation((float) 0.0, (float) 1.0, (float) 0.0, (float) 1.0, Math.round(picWidth / 2), Math.round(picHeight / 2));
            scale.setDuration(1000);
            Background.startAnimation(scale);
            scale.setFillAfter(true);
            Background.setVisibility(View.VISIBLE);

            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            int mWidthPixels = metrics.widthPixels;
            int mHeightPixels = metrics.heightPixels;

            DisplayMetrics dm = getResources().getDisplayMetrics();

            // screen height in dp
            float dpWidth = mHeightPixels / dm.density;
            // The first value is heightPixels divided by density, e.g. 1920 px at density 3.0
            // gives 640, which decides the crown offset below.
            float dpHeight = mWidthPixels / dm.density;
            int dpWx = display.getWidth() / 160;
            int dpHx = display.getHeight() / 160;

            TranslateAnimation trAn1;
            // Below 600 the crown moves down 50 px; otherwise, e.g. with 640, it moves 100 px.
            if(dpWidth < 600){
                trAn1 = new TranslateAnimation(0, 0, 0 , 50);
            }
            else{
                trAn1 = new TranslateAnimation(0, 0, 0 , 100);
            }
            trAn1.setDuration(1000);
            iVCrown.startAnimation(trAn1);
            trAn1.setFillAfter(true);
            iVCrown.setVisibility(View.VISIBLE);

            AlphaAnimation trAn2 =new AlphaAnimation(0, 1);
            trAn2.setDuration(2000);
            iVFontKaiser.startAnimation(trAn2);
            trAn2.setFillAfter(true);
            iVFontKaiser.setVisibility(View.VISIBLE);

        } //run()
    };

    /**
     * Called from a background thread; the views can only be animated on the UI thread, so the
     * work is posted there.
     */
    public void StartTimerAni() {
        runOnUiThread(StartAni);
    }

    /**
     * Closing the splash whenever it loses the foreground, including when ActivityMain covers it,
     * keeps it off the back stack.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        finish();
    }

    /**
     * Checks run in a fixed order: timeout, user check, bot verification, JSON format, required
     * version, then an optional newer version. A timeout, a failed user check or a failed version
     * check shows a dialog and returns false, so the reply is not parsed. A non-JSON reply returns
     * true, and receiveUpdate's parser then throws and ends the wait.
     */
    private boolean CheckForErrors(DownloadTask task)
    {
        // Check for Timeout Errors.
        if (task.resultTimeout)
        {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.ErrorTimeout))
                    .setCancelable(false)
                    .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            finish();
                        }
                    })
                    .show();
            return false;
        }

        // Check for UserCheck-Errors.
        if (!task.ResultUserCheck)
        {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.ErrorUserCheck)+" "+UserID+"\n\n"+getString(R.string.ErrorUserCheckQuest))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.DialogYesBtn), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // Clears every stored value of the current world's file, using the
                            // same naming rule as onCreate.
                            if (WorldId == 0) return;

                            if(WorldId == 1)
                                appPrefs = getSharedPreferences("ArtTraderPrefs", MODE_PRIVATE);
                            else
                                appPrefs = getSharedPreferences("ArtTraderPrefs"+String.valueOf(WorldId), MODE_PRIVATE);
                            appPrefs.edit().clear().commit();

                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.DialogNoBtn), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            finish();
                        }
                    })
                    .show();
            return false;
        }

        // Opens ActivityMain and finishes, but does not return, so the checks below still run.
        if (task.ResultBotVerfiy)
        {
            Intent myIntent = new Intent(ActivitySplash.this, ActivityMain.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(myIntent);
            finish();
        }

        // Check if Result is JSON-Object.
        if (!task.ResultIsJson)
        {
            if(ActivityMain.DebugMode) Log.v("ERROR", "Result is not a JSON-Object (RegisterResult)");
            return true;
        }

        // Check for versioning-Errors.
        if (!task.ResultVersionCheck)
        {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.ErrorVersionCheck)
                    .setCancelable(false)
                    .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            try {startActivity(myAppLinkToMarket);}
                            catch (ActivityNotFoundException e) { Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show(); }
                            finish();
                        }
                    })
                    .show();
            return false;
        }

        // A non-empty ResultVersionNow only offers the newer version; "No" closes the dialog, and
        // the method still returns true so the update is parsed.
        if (!task.ResultVersionNow.equals(""))
        {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.InfoNewVersion)
                    .setCancelable(false)
                    .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            try {startActivity(myAppLinkToMarket); }
                            catch (ActivityNotFoundException e) { Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show(); }
                            finish();
                        }
                    })
                    .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {

                        }
                    })
                    .show();
        }
        return true;

    }
    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as unavailable
     * here.
     */
    static boolean isNetworkAvailable(ConnectivityManager conMgr) {
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
