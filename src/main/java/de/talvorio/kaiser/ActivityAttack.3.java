package de.talvorio.kaiser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Attack screen that lists targets, shows alliance and chat shortcuts, and shows a countdown bar
 * while an attack or support move can still be aborted.
 */
public class ActivityAttack extends Activity implements AbsListView.OnScrollListener {

    private SharedPreferences appPrefs;
    private ListView lVTargets;
    private TextView tVResort;
    private LinearLayout LinLayCancelMove, LinLayAllianceRequest, LinLayAllianceAttacks, lLSortBy;
    private TextView tVAllianceAttacks, tVAllianceRequest, tVChat, tVEmbssy, tVSupport;
    private ImageView iVEmbssy, iVChat, iVSupport;
    private ProgressBar pBabortAttack;
    private String UserSoldiersSupport="0", UserSpiesSupport, UserCavalrySupport, UserAllianceInvitation, UserAllianceId, UserEmbssy, UserAllianceAttacks, UserAllianceBlazon;
    private Boolean UserFontEnabled;
    private String UserID, AttackInfoShowed, oneUserOnly, SearchString;
    private Integer UserChatHighId, ChatNewMsgs, listPosUsed, listPosUsedAni;
    private String abortMode;
    private String sortBy;
    private Boolean killRunnable, sortDownUp;
    private Long abortTimeEnd;
    private DownloadTask getDataTask;
    private Handler mHandler, mHandler2;
    private Integer WorldId;
    protected DownloadTask.OnResponseListener onResponseListener2;

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences sharedPreferences;
        // WorldId is unboxed here, so it must be set before onResume runs. World 1 uses the bare
        // preference file name; any other world gets its number appended, e.g. world 3 reads
        // "ArtTraderPrefs3".
        if (WorldId == 1) {
            sharedPreferences = getSharedPreferences("ArtTraderPrefs", Context.MODE_PRIVATE);
        } else {
            sharedPreferences = getSharedPreferences("ArtTraderPrefs" + WorldId, Context.MODE_PRIVATE);
        }
        UserID = sharedPreferences.getString("AppPrefsID", "");
        // -1 means no chat high id has been stored yet.
        UserChatHighId = sharedPreferences.getInt("AppPrefsChatHighId", -1);

        // The info popup appears only while the stored flag is "0". Both a tap and a cancel set it
        // to "1", so it is shown once.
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
            int resid = getApplicationContext().getResources().getIdentifier("symbol_war", "drawable", getApplicationContext().getPackageName());
            iVLogo.setImageResource(resid);
            resid = getApplicationContext().getResources().getIdentifier("shield", "drawable", getApplicationContext().getPackageName());
            LLLogo.setBackgroundResource(resid);
            tVpopProtectInfo.setText(getString(R.string.AttackInfo));

            LLProtectInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor prefEditor = appPrefs.edit();
                    prefEditor.putString("AppPrefsAttackInfoShowed", "1"); // string
                    AttackInfoShowed = "1";
                    // commit writes synchronously, so the flag is stored before the dialog closes.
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

        // Removing first keeps at most one poll pending, even when onResume runs several times.
        mHandler.removeCallbacks(mPollTask);
        mHandler.postDelayed(mPollTask, 100);

        refreshScreen(true);
    }

    @Override
    public void onPause(){
        super.onPause();
        mHandler.removeCallbacks(mPollTask);
        // Tells the running countdown runnable to stop; refreshScreen sets it back to false before
        // posting again.
        killRunnable = true;
    }

    private Runnable mPollTask;

    private Runnable cancelAttackDisplay;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Called after super so this transition replaces the default one for the finishing
        // activity.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * showDialog is unboxed, so null is not allowed. The response is handled by
     * onResponseListener2.
     */
    private void getSupports(Boolean showDialog) {
        tVResort.setText("." + getString(R.string.AttackHead) + ".");

        getDataTask = new DownloadTask(ActivityAttack.this, getString(R.string.pleaseWaitLoadEmperrorsMsg), onResponseListener2);
        getDataTask.paramWorldId = WorldId;

        getDataTask.paramFunction = "ATTACKGETSUPPORTS";
        getDataTask.paramVersion = "0.761"; // KAISER-ONLINE-VERSION!
        getDataTask.paramID = UserID;
        if (showDialog) { getDataTask.showWaitDialog = true; }
        // A failed start is swallowed and is logged only in debug mode, so the screen just keeps
        // its old data.
        try {
            getDataTask.execute(new String[]{"https://www.strategy-game.example/" + ActivityMain.WWWurl});
        } catch (Exception ignored) {
            if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + ignored.getMessage());
        }
    }

    /**
     * listPosition is sent as the paging offset; null would be sent as the text "null". sortBy
     * must not be null.
     */
    private void getTargets(Integer listPosition, Boolean showDialog) {
        tVResort.setText("." + getString(R.string.AttackHead) + ".");

        getDataTask = new DownloadTask(ActivityAttack.this, getString(R.string.pleaseWaitLoadEmperrorsMsg), onResponseListener2);
        getDataTask.paramWorldId = WorldId;
        getDataTask.paramFunction = "ATTACKGETTARGETS2";
        getDataTask.paramVersion = "0.761"; // KAISER-ONLINE-VERSION!
        getDataTask.paramID = UserID;
        getDataTask.paramToUserId = oneUserOnly;
        getDataTask.paramOffset = String.valueOf(listPosition);

        // The numeric codes belong to the server and must stay in step with it. Order matters,
        // because direction is checked only for the distance and name branches.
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
            // Only the search mode sends SearchString; every other mode leaves paramText unset.
            getDataTask.paramSortOrder = "100";
            getDataTask.paramText = SearchString;
        } else { // Sorting "distance"
            getDataTask.paramSortOrder = "0";
        }

        if (showDialog) { getDataTask.showWaitDialog = true; }
        try {
            getDataTask.execute(new String[]{"https://www.strategy-game.example/" + ActivityMain.WWWurl});
        } catch (Exception ignored) {
            if (ActivityMain.DebugMode) Log.v("ERROR", "Exception: " + ignored.getMessage());
        }
    }

    /**
     * Only updates views from fields that are already loaded; it starts no download.
     */
    private void refreshScreen(boolean screenRefresh) {
        tVResort.setText(getString(R.string.AttackHead));

        // Alliance invitation
        LinLayAllianceRequest.setVisibility(View.GONE);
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

            if (!UserAllianceId.equals("0")) {
                iVChat.setVisibility(View.VISIBLE);
                tVChat.setVisibility(View.VISIBLE);
            } else {
                iVChat.setVisibility(View.GONE);
                tVChat.setVisibility(View.GONE);
            }

            // getIdentifier returns 0 when no "blazon_" drawable matches, and an id of 0 leaves
            // the image empty. With "0", the icon keeps whatever image it had before.
            if (!UserAllianceBlazon.equals("0")) {
                int resid = getApplicationContext().getResources().getIdentifier("blazon_" + UserAllianceBlazon, "drawable", getApplicationContext().getPackageName());
                iVEmbssy.setImageResource(resid);
            }
        } else {
            tVEmbssy.setVisibility(View.GONE);
            iVEmbssy.setVisibility(View.GONE);

            iVChat.setVisibility(View.GONE);
            tVChat.setVisibility(View.GONE);
            // Resets the icon so a blazon from an earlier alliance does not remain.
            iVEmbssy.setImageResource(R.drawable.symbol_embassy);
        }

        if (ChatNewMsgs > 0) {
            tVChatNewMsgs.setVisibility(View.VISIBLE);
            tVChatNewMsgs.setText(String.valueOf(ChatNewMsgs));
        } else {
            tVChatNewMsgs.setVisibility(View.GONE);
        }

        // Abort Attack Timer
        if (abortTimeEnd > System.currentTimeMillis()) {
            // Remembers the list position at the time the abort bar appeared; -1 marks that no
            // abort is pending.
            listPosUsedAni = lVTargets.getFirstVisiblePosition();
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


            // Any other mode keeps the icons the layout already has.
            if (abortMode.equals("Support")) {
                iVAttackCancel1.setImageResource(R.drawable.symbol_war_green);
                iVAttackCancel2.setImageResource(R.drawable.symbol_war_green);
            } else if (abortMode.equals("Attack")) {
                iVAttackCancel1.setImageResource(R.drawable.symbol_war_red);
                iVAttackCancel2.setImageResource(R.drawable.symbol_war_red);
            }

            // Must be cleared before posting, otherwise the countdown runnable would stop at once.
            killRunnable = false;
            mHandler2.postDelayed(cancelAttackDisplay, 1);

            if (ActivityMain.DebugMode) Log.v("DEBUG", "XXX listPosUsed " + listPosUsed);
        } else {
            listPosUsedAni = -1;
        }

        // The support shortcut is hidden only when all three support counts are "0".
        if (UserSoldiersSupport.equals("0") && UserSpiesSupport.equals("0") && UserCavalrySupport.equals("0")) {
            iVSupport.setVisibility(View.GONE);
            tVSupport.setVisibility(View.GONE);
        } else {
            iVSupport.setVisibility(View.VISIBLE);
            tVSupport.setVisibility(View.VISIBLE);
        }

        // In single-user mode there is nothing to sort. This method never shows the sort bar
        // again.
        if (!oneUserOnly.equals("0")) {
            lLSortBy.setVisibility(View.GONE);
        }
    }

}
