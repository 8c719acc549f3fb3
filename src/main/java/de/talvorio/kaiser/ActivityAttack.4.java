package de.talvorio.kaiser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Shows the list of attack targets and, for a selected target, a dialog with troop counts, travel
 * times and a button that sends the troops back.
 */
public class ActivityAttack extends Activity implements
        AbsListView.OnScrollListener {

    /**
     * Each entry is a "#TD#"-joined target record. It is selected by the list position passed to
     * showSupport.
     */
    static ArrayList<String> AllTargets = new ArrayList<String>();

    private ImageView iVAttackDefendHead;

    private DownloadTask getDataTask, getDownloadTask;
    private String UserID, TargetName;
    private Integer WorldId, profilePicLoaded;
    private Dialog mySupportDialog;
    private Boolean SupportDialogVisible, UserFontEnabled;

    private Bitmap profileBitmap;

    /**
     * Builds and shows the support dialog for a target, fills it with the
     * target's troop and timing data, and wires up the send-back button and
     * the target's profile picture.
     */
    public void showSupport(Integer regionID, int position) {

        String all = AllTargets.get(position);
        // Each entry must split into at least 13 fields, because indexes 0 through 12 are read
        // below. Field 0 is the target's user id, sent with both requests. Fields 5, 6 and 7 are
        // the soldier, spy and cavalry counts. A shorter record throws before the dialog is shown.
        final String[] TargetDataExt = all.split("#TD#");

        mySupportDialog = new Dialog(this);
        mySupportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mySupportDialog.setContentView(R.layout.popup_attack_support);
        mySupportDialog.setCancelable(true);

        TextView txtSend = (TextView) mySupportDialog
                .findViewById(R.id.tVpopAttacksSend);
        txtSend.setTypeface(ActivityMain.typeNormal);
        TargetName = ActivityMain.getName(TargetDataExt[1], TargetDataExt[2],
                TargetDataExt[3], false, "");
        txtSend.setText(getString(R.string.AttackSupporterReturn, TargetName));

        TextView txtAllyInfo = (TextView) mySupportDialog
                .findViewById(R.id.tVAllyInfo);

        final TextView txtStart = (TextView) mySupportDialog.findViewById(R.id.tVButtonStart);
        txtStart.setTypeface(ActivityMain.typeNormal);

        TextView txtDistance = (TextView) mySupportDialog.findViewById(R.id.tVDistance);
        txtDistance.setTypeface(ActivityMain.typeNormal);

        final TextView txtAttackTime2Target = (TextView) mySupportDialog
                .findViewById(R.id.tVAttackTime);
        txtAttackTime2Target.setTypeface(ActivityMain.typeNormal);

        final TextView txtAttackTime2TargetCavalry = (TextView) mySupportDialog
                .findViewById(R.id.tVAttackTimeCavalry);
        txtAttackTime2TargetCavalry.setTypeface(ActivityMain.typeNormal);

        final TextView txtCavalryCount = (TextView) mySupportDialog
                .findViewById(R.id.tVCavalryCount);
        final TextView txtSpyCount = (TextView) mySupportDialog.findViewById(R.id.tVSpyCount);
        final TextView txtSoldierCount = (TextView) mySupportDialog.findViewById(R.id.tVSoldierCount);

        TextView txtSupporterReturn = (TextView) mySupportDialog
                .findViewById(R.id.tVSupportSendBackInfo);

        iVAttackDefendHead = (ImageView) mySupportDialog.findViewById(R.id.iVAttackDefendHead);
        ImageView iVPlayerLogo = (ImageView) mySupportDialog.findViewById(R.id.iVPlayerLogo);
        iVPlayerLogo.setImageResource(R.drawable.splashscreen_crown);

        LinearLayout lLCalvaryTime = (LinearLayout) mySupportDialog
                .findViewById(R.id.lLCalvaryTimeTo);
        LinearLayout lLSendSoldierCount = (LinearLayout) mySupportDialog
                .findViewById(R.id.lLSendSoldiersCount);
        LinearLayout lLSendCavalryCount = (LinearLayout) mySupportDialog
                .findViewById(R.id.lLSendCavalryCount);
        LinearLayout lLSendSpyCount = (LinearLayout) mySupportDialog
                .findViewById(R.id.lLSendSpiesCount);

        final LinearLayout lLStartButton = (LinearLayout) mySupportDialog
                .findViewById(R.id.lLStartButton);
        final LinearLayout lLbuttonProgress = (LinearLayout) mySupportDialog
                .findViewById(R.id.lLbuttonProgress);
        final LinearLayout lLStartDone = (LinearLayout) mySupportDialog
                .findViewById(R.id.lLStartDone2);
        final LinearLayout lLSattel = (LinearLayout) mySupportDialog
                .findViewById(R.id.lLAttackButton);

        // df1 prints whole numbers, and df2 prints one decimal place.
        DecimalFormat df1 = new DecimalFormat("##0");
        DecimalFormat df2 = new DecimalFormat("#0.0");

        // Travel times arrive in seconds and are rounded to whole minutes. For example, 5430 s is
        // 90.5 min, which rounds to 91 min.
        double MinAttackTime = Math.round((Integer
                .parseInt(TargetDataExt[4]) / 60.0));
        double MinCavalryTime = Math.round((Integer
                .parseInt(TargetDataExt[11]) / 60.0));

        // UserFontEnabled is unboxed here, so it must be set before this method is called.
        if (UserFontEnabled) {
            txtAllyInfo.setTypeface(ActivityMain.typeNormal);
            txtSupporterReturn.setTypeface(ActivityMain.typeNormal);
        } else {
            txtAllyInfo.setTypeface(ActivityMain.typeNormalAlt);
            // Unit 2 is scale-independent pixels (sp).
            txtAllyInfo.setTextSize(2, 16);
            txtSupporterReturn.setTextSize(2, 12);
        }

        // A value of "0" in field 9 means no alliance. Any other value also selects the drawable
        // named "blazon_" plus that value.
        if (!TargetDataExt[9].equals("0")) {
            txtAllyInfo.setVisibility(View.VISIBLE);
            txtAllyInfo.setText(getString(R.string.AllianceNameInfo) + ": "
                    + TargetDataExt[8]);

            iVPlayerLogo.setImageResource(getApplicationContext()
                    .getResources()
                    .getIdentifier("blazon_" + TargetDataExt[9], "drawable",
                            getApplicationContext().getPackageName()));
        } else {
            txtAllyInfo.setVisibility(View.GONE);
        }

        // Times over 1440 min are shown in days and times over 180 min in hours, both with one
        // decimal. Anything else is shown in minutes. For example, 3000 min shows as "2.1 d", 200
        // min as "3.3 h" and 180 min as "180 min".
        if (MinAttackTime > 1440.0) {
            txtAttackTime2Target.setText(" = " + df2.format(MinAttackTime / 1440.0) + " d");
        } else if (MinAttackTime > 180.0) {
            txtAttackTime2Target.setText(" = " + df2.format(MinAttackTime / 60.0) + " h");
        } else {
            txtAttackTime2Target.setText(" = " + df1.format(MinAttackTime) + " min");
        }

        // When the cavalry count is "0", both the cavalry travel-time row and the cavalry count
        // row are hidden.
        if (!TargetDataExt[7].equals("0")) {

            if (MinCavalryTime > 1440.0) {
                txtAttackTime2TargetCavalry.setText(" = " + df2.format(MinCavalryTime / 1440.0) + " d");
            } else if (MinCavalryTime > 180.0) {
                txtAttackTime2TargetCavalry.setText(" = " + df2.format(MinCavalryTime / 60.0) + " h");
            } else {
                txtAttackTime2TargetCavalry.setText(" = " + df1.format(MinCavalryTime) + " min");
            }

            txtCavalryCount.setText(TargetDataExt[7]);
        } else {
            lLCalvaryTime.setVisibility(View.GONE);
            lLSendCavalryCount.setVisibility(View.GONE);
        }

        if (TargetDataExt[6].equals("0")) {
            lLSendSpyCount.setVisibility(View.GONE);
        } else {
            txtSpyCount.setText(TargetDataExt[6]);
        }

        if (TargetDataExt[5].equals("0")) {
            lLSendSoldierCount.setVisibility(View.GONE);
        } else {
            txtSoldierCount.setText(TargetDataExt[5]);
        }

        lLStartButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // When every count is "0", the counts are only highlighted in red and no request
                // is sent.
                if (TargetDataExt[5].equals("0") && TargetDataExt[6].equals("0") && TargetDataExt[7].equals("0")) {
                    txtSoldierCount.setTextColor(Color.RED);
                    txtSpyCount.setTextColor(Color.RED);
                    txtCavalryCount.setTextColor(Color.RED);
                } else {

                    if (!ActivityMain.isNetworkAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
                        Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
                    } else {
                        // The button is disabled as soon as the request starts, so a second tap
                        // cannot send the same return twice.
                        lLStartButton.setEnabled(false);

                        lLbuttonProgress.setVisibility(View.VISIBLE);
                        lLSattel.setVisibility(View.GONE);
                        lLStartDone.setVisibility(View.GONE);

                        lLStartButton.setAlpha(0.7F);

                        getDataTask = new DownloadTask(ActivityAttack.this,
                                getString(R.string.pleaseWaitMsg),
                                onResponseListener2);
                        getDataTask.paramWorldId = WorldId;
                        getDataTask.paramFunction = "RETURNTROOPS";
                        getDataTask.paramVersion = "0.761";
                        getDataTask.paramID = UserID;
                        getDataTask.paramToUserId = TargetDataExt[0];
                        getDataTask.paramText = "sendBack";
                        getDataTask.showWaitDialog = false;
                        // Exceptions thrown while starting the task are only logged, and only in
                        // debug mode.
                        try {
                            getDataTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                        } catch (Exception ex) {
                            if (ActivityMain.DebugMode) {
                                Log.v("ERROR", "Exception: " + ex.getMessage());
                            }
                        }

                    }
                }
            }
        });

        mySupportDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                SupportDialogVisible = false;
            }
        });
        mySupportDialog.show();

        // The flag is set after show() and cleared again by the dismiss listener.
        SupportDialogVisible = true;

        if (TargetDataExt[12].equals("1")) {
            // The picture is reused only when its target matches profilePicLoaded. A null
            // profilePicLoaded becomes the string "null", which never matches an id.
            if (!TargetDataExt[0].equals(String.valueOf(profilePicLoaded))) {

                String pic = ActivityMain.getBase64Pic(WorldId, TargetDataExt[0], false);
                // "0" marks a cache miss, so the picture is fetched from the server instead.
                if (!pic.equals("0")) {
                    if (ActivityMain.DebugMode) {
                        Log.v("TMP", "showAttack / getBase64Pic: Cache Hit!");
                    }

                    // Strings of 20 characters or fewer are not decoded, and the image view keeps
                    // its current content.
                    if (pic.length() > 20) {
                        byte[] decodedString = Base64.decode(pic, Base64.DEFAULT);
                        profileBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        iVAttackDefendHead.setImageBitmap(profileBitmap);
                    }

                } else {
                    getDownloadTask = new DownloadTask(ActivityAttack.this,
                            getString(R.string.pleaseWaitMsg),
                            onResponseListener3);
                    getDownloadTask.paramWorldId = WorldId;
                    getDownloadTask.paramFunction = "GETPIC";
                    getDownloadTask.paramVersion = "0.761";
                    getDownloadTask.paramID = UserID;
                    getDownloadTask.paramToUserId = TargetDataExt[0];
                    getDownloadTask.showWaitDialog = false;

                    try {
                        getDownloadTask.execute("https://www.game-server.example/" + ActivityMain.WWWurl);
                    } catch (Exception ex) {
                        if (ActivityMain.DebugMode) {
                            Log.v("ERROR", "Exception: " + ex.getMessage());
                        }
                    }
                }
            } else {
                iVAttackDefendHead.setImageBitmap(profileBitmap);
            }
        }

    }

    protected DownloadTask.OnResponseListener onResponseListener2;

    protected DownloadTask.OnResponseListener onResponseListener3;

}
