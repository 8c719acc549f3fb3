/*
 * Shows the player's stored message queue as a list split into three tabs, and lets the player
 * read, delete and act on single messages. The queue is one preference string of records joined by
 * "##MSG##", each record split into fields by "##PART##". refreshScreen parses that string into
 * three index-aligned static lists (texts, ids, delete flags) and feeds the list view. Every
 * delete path edits the in-memory queue string, reloads the list from it and then writes the
 * string back to the per-world preferences. The single-message dialog reads fields by position and
 * can forward the text to alliance chat, open an attack or reply screen, or fetch the sender's
 * picture through a DownloadTask whose reply ends in receiveGetPic.
 */
package de.talvorio.kaiser;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Activity that owns the message list screen; callers are expected to have a registered user in
 * the per-world preferences, otherwise it redirects to registration.
 */
public class ActivityMsgs extends Activity {
    private LinearLayout LinLayFooter;
    private TextView tVName;
    private TextView tVResort;
    TextView tVTabMsgElseBtn;
    TextView tVTabMsgMilitaryBtn;
    TextView tVTabAllianceBtn;
    private LinearLayout lLTabElse;
    private LinearLayout lLTabMilitary;
    private LinearLayout lLTabAlliance;
    private ListView listVMsgs;
    private SharedPreferences appPrefs;
    private SharedPreferences appPrefsWorld;
    private String UserName;
    private String UserSex;
    private String UserTitle;
    private String UserID;
    private String UserTitular;
    private String UserGold;
    private String UserYear;
    private Bitmap profileBitmap;
    private Dialog oneMsgDialog;
    private LinearLayout LinLayTask;
	/**
	 * Unread and read message counters kept as decimal strings in preferences; onCreate folds the
	 * unread count into the read count once per start.
	 */
	private String UserNewMsgs = "0";
	private String UserOldMsgs = "0";
    /**
     * Whole message queue as one string, the source for every list rebuild and every deletion;
     * kept in step with "AppPrefsMsgQueue" after each edit.
     */
    private String UserMsgQueue = "";
    /**
     * Last scroll state passed to onScrollStateChanged.
     */
    private Integer ScrollState = 0;
    private Boolean isLoading=false;
    private Boolean UserFontEnabled = true;
    private String UserTaskShortInfo = "0";
    private String UserAllianceBlazon;
    private String MsgInfoShowed = "0";
    private String UserEmbssy;
    /**
     * Number of records that matched the active tab in the latest rebuild; shown in brackets on
     * the active tab's label.
     */
    private Integer Loaded = 0;
    /**
     * Rebuild counter: refreshScreen clears the lists only while it is 0, so every caller here
     * sets it to 0 first to get a fresh list instead of appended rows.
     */
    private Integer LoadCount = 0;
    /**
     * Active tab key, one of "else", "military" or "alliance"; it picks which record categories
     * refreshScreen keeps.
     */
    private String activeTab = "else";
    /**
     * Three parallel lists sharing one index: the raw record text, its numeric id and its delete
     * flag. Row position in the list view equals this index because the adapter is built from
     * AllMsgs in the same order. They are static, so they belong to the class rather than one
     * activity instance.
     */
    static ArrayList<String> AllMsgs = new ArrayList<>();
    static ArrayList<Integer> AllMsgsIds = new ArrayList<>();
    static ArrayList<Boolean> AllMsgsDel = new ArrayList<>();
    /**
     * While true, tapping a row toggles its delete flag instead of opening the message, and the
     * delete icon confirms the deletion.
     */
    static Boolean deleteMode = false;
    private ImageView iVAbort;
    private ImageView iVDelete;
    private CheckBox cBcheckAllMsgs;
    private Integer WorldId = 0;
    private String WorldColor = "no";
    ListArrayAdapterMsgs adapter;
    private DownloadTask SendMsgTask;
    private DownloadTask LoadImgTask;
    /**
     * First visible row saved before a rebuild so the list can be scrolled back there afterwards;
     * 0 means no restore.
     */
    int currentPosition = 0;
    /**
     * Guards showMsg so a second tap cannot stack another message dialog; cleared by the dialog's
     * dismiss listener.
     */
    private Boolean MsgOpen = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_msgs);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The global preferences only say which world is active; everything user-specific lives in
        // a per-world preference file chosen below.
        appPrefsWorld = getSharedPreferences("ArtTraderGlobal", MODE_PRIVATE);
        WorldId = appPrefsWorld.getInt("AppPrefsWorldId", 0);
        WorldColor = appPrefsWorld.getString("AppPrefsWorldColor", "no");

        // World 1 uses the plain file name and every other world appends its id, so world 3 reads
        // "ArtTraderPrefs3" and the default id 0 reads "ArtTraderPrefs0".
        if (WorldId==1) {
            appPrefs = getSharedPreferences("ArtTraderPrefs", MODE_PRIVATE);
        }
        else {
            appPrefs = getSharedPreferences("ArtTraderPrefs"+WorldId, MODE_PRIVATE);
        }
		UserName = appPrefs.getString("AppPrefsUser", "");
		UserSex = appPrefs.getString("AppPrefsSex", "");
		UserTitle = appPrefs.getString("AppPrefsTitle", "");
		UserID = appPrefs.getString("AppPrefsID", "");
		UserTitular = appPrefs.getString("AppPrefsTitular", "Prince");
		UserGold = appPrefs.getString("AppPrefsGold", "0");
		UserYear = appPrefs.getString("AppPrefsYear", "5");
		UserAllianceBlazon = appPrefs.getString("AppPrefsAllianceBlazon", "0");
        UserEmbssy = appPrefs.getString("AppPrefsEmbassy", "0");
		UserNewMsgs = appPrefs.getString("AppPrefsNewMsgs", "0");
        UserOldMsgs = appPrefs.getString("AppPrefsOldMsgs", "0");
        UserMsgQueue = appPrefs.getString("AppPrefsMsgQueue", "");
        UserFontEnabled = appPrefs.getBoolean("AppPrefsFontEnabled", true);
        UserTaskShortInfo = appPrefs.getString("AppPrefsTaskShortInfo", "0");
        MsgInfoShowed = appPrefs.getString("AppPrefsMsgInfoShowed", "0");

		// Without a stored name or id the user is sent to registration and this activity finishes.
		if (UserName.equals("") || UserID.equals("")) {
			Intent toReg;
			toReg = new Intent(ActivityMsgs.this, ActivityRegister.class);
			toReg.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(toReg);
			finish();
		}
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float labelHeight = getResources().getDisplayMetrics().density;
		Typeface goldFont = Typeface.createFromAsset(getAssets(),
				"fonts/ballantines-big.ttf");
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/ballantines-demibold.ttf");
        Typeface DefaultFont =  Typeface.create(Typeface.SERIF, Typeface.NORMAL);
        Typeface DefaultFontBold =  Typeface.create(Typeface.SERIF, Typeface.BOLD);
		tVName = (TextView) findViewById(R.id.tVName);
		tVName.setTypeface(goldFont);
		tVResort = (TextView) findViewById(R.id.tVResort);
		tVResort.setTypeface(font);
        iVDelete = (ImageView) findViewById(R.id.iVDelete);
        iVAbort = (ImageView) findViewById(R.id.iVAbort);

        if (!WorldColor.equals("no")) {
            LinearLayout LinLayHead = (LinearLayout) findViewById(R.id.LinLayHead);
            // The header background is looked up by name, so a world colour "red" needs a drawable
            // named main_head_background_red.
            int id2 = getResources().getIdentifier("main_head_background_"+WorldColor, "drawable", getPackageName());
            LinLayHead.setBackgroundResource(id2);
        }

		tVName.setText(ActivityMain.getName(UserSex, UserTitle,
                UserName, true, UserTitular));
        listVMsgs = (ListView) findViewById(R.id.listVMsgs);
        // Always-scroll transcript mode makes the list jump to its end when its data changes; the
        // saved currentPosition is reapplied after each rebuild.
        listVMsgs.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listVMsgs.setBackgroundColor(0);
        listVMsgs.setCacheColorHint(0);
        Integer OldMsgsInt = 0;
        Integer newMsgInt = 0;
        // Opening the screen marks all unread messages as read by adding the unread count to the
        // read count. If the unread value fails to parse, both stay 0 and the read count is stored
        // as "0"; if only the read value fails, the sum is just the unread count.
        try {
            newMsgInt = Integer.parseInt(UserNewMsgs);
            OldMsgsInt = Integer.parseInt(UserOldMsgs);
        }
        catch (NumberFormatException e) {
            if (ActivityMain.DebugMode) {
                Log.v("ERROR", "Exception parseInt (newMsgInt) "+e.getMessage());
            }
        }
        // Example: new "3" and old "5" give old "8" and new "0", committed at once so other
        // screens see the cleared unread count.
        int sum = newMsgInt + OldMsgsInt;
        UserOldMsgs = String.valueOf(sum);
        UserNewMsgs = "0";
        SharedPreferences.Editor editor = appPrefs.edit();
        editor.putString("AppPrefsNewMsgs", UserNewMsgs);
        editor.putString("AppPrefsOldMsgs", UserOldMsgs);
        editor.commit();

        lLTabElse = (LinearLayout) findViewById(R.id.lLTabElse);
        lLTabMilitary = (LinearLayout) findViewById(R.id.lLTabMilitary);
        lLTabAlliance = (LinearLayout) findViewById(R.id.lLTabAlliance);
        LinLayTask = (LinearLayout) findViewById(R.id.LinLayTask);
        LinLayFooter = (LinearLayout) findViewById(R.id.LinLayFooter);
        cBcheckAllMsgs = (CheckBox) findViewById(R.id.cBcheckAllMsgs);
        // The alliance tab is hidden when the stored embassy value is "0".
        if (UserEmbssy.equals("0")) {
            lLTabAlliance.setVisibility(View.GONE);
        }
        tVTabMsgElseBtn = (TextView) findViewById(R.id.tVTabMsgElseBtn);
        tVTabMsgMilitaryBtn = (TextView) findViewById(R.id.tVTabMsgMilitaryBtn);
        tVTabAllianceBtn = (TextView) findViewById(R.id.tVTabAllianceBtn);

        TextView tVTask = (TextView) findViewById(R.id.tVTask);
        Typeface DefaultFontSmall;
        // With the custom font on, the task line gets the decorative font and a leading dot;
        // otherwise a smaller italic serif font is used.
        if (UserFontEnabled) {
            DefaultFontSmall = Typeface.createFromAsset(getAssets(), "fonts/ballantines-big.ttf");
            tVTask.setText("."+tVTask.getText());
        }
        else {
            tVTask.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            DefaultFontSmall = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
        }
        tVTask.setTypeface(DefaultFontSmall);

        // Tab labels follow the same font setting; the serif fallback is set to 17sp.
        if (UserFontEnabled) {
            tVTabMsgElseBtn.setTypeface(font);
            tVTabMsgMilitaryBtn.setTypeface(font);
            tVTabAllianceBtn.setTypeface(font);
        }
        else {
            tVTabMsgElseBtn.setTypeface(DefaultFont);
            tVTabMsgMilitaryBtn.setTypeface(DefaultFont);
            tVTabAllianceBtn.setTypeface(DefaultFont);
            tVTabMsgElseBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tVTabMsgMilitaryBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tVTabAllianceBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        }
        // Each tab listener makes its own tab fully opaque with a smaller layout weight, dims the
        // other two to half alpha with weight 1, then resets LoadCount so refreshScreen rebuilds
        // the lists from scratch for the new category.
        lLTabElse.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                activeTab = "else";
                LoadCount = 0;
                lLTabElse.setAlpha(1.0f);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) lLTabElse.getLayoutParams();
                param.weight = 0.8f;
                lLTabElse.setLayoutParams(param);
                lLTabMilitary.setAlpha(0.5f);
                LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) lLTabMilitary.getLayoutParams();
                param2.weight = 1.0f;
                lLTabMilitary.setLayoutParams(param2);
                lLTabAlliance.setAlpha(0.5f);
                LinearLayout.LayoutParams param3 = (LinearLayout.LayoutParams) lLTabAlliance.getLayoutParams();
                param3.weight = 1.0f;
                lLTabAlliance.setLayoutParams(param3);
                // The select-all box is cleared because the rebuild resets every delete flag to
                // false.
                cBcheckAllMsgs.setChecked(false);
                refreshScreen(false);
            }
        });
        lLTabMilitary.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                activeTab = "military";
                LoadCount = 0;
                lLTabElse.setAlpha(0.5f);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) lLTabElse.getLayoutParams();
                param.weight = 1.0f;
                lLTabElse.setLayoutParams(param);
                lLTabMilitary.setAlpha(1.0f);
                LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) lLTabMilitary.getLayoutParams();
                param2.weight = 0.8f;
                lLTabMilitary.setLayoutParams(param2);
                lLTabAlliance.setAlpha(0.5f);
                LinearLayout.LayoutParams param3 = (LinearLayout.LayoutParams) lLTabAlliance.getLayoutParams();
                param3.weight = 1.0f;
                lLTabAlliance.setLayoutParams(param3);
                cBcheckAllMsgs.setChecked(false);
                refreshScreen(false);
            }
        });
        lLTabAlliance.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                activeTab = "alliance";
                LoadCount = 0;
                lLTabElse.setAlpha(0.5f);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) lLTabElse.getLayoutParams();
                param.weight = 1.0f;
                lLTabElse.setLayoutParams(param);
                lLTabMilitary.setAlpha(0.5f);
                LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) lLTabMilitary.getLayoutParams();
                param2.weight = 1.0f;
                lLTabMilitary.setLayoutParams(param2);
                lLTabAlliance.setAlpha(1.0f);
                LinearLayout.LayoutParams param3 = (LinearLayout.LayoutParams) lLTabAlliance.getLayoutParams();
                param3.weight = 0.6f;
                lLTabAlliance.setLayoutParams(param3);
                cBcheckAllMsgs.setChecked(false);
                refreshScreen(false);
            }
        });
        // Leaving delete mode keeps the current scroll position, rebuilds the list (which clears
        // all flags) and hides the abort icon and the select-all box.
        iVAbort.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                deleteMode = false;
                currentPosition = listVMsgs.getFirstVisiblePosition();
                LoadCount = 0;
                refreshScreen(true);
                iVAbort.setVisibility(View.GONE);
                cBcheckAllMsgs.setChecked(false);
                cBcheckAllMsgs.setVisibility(View.GONE);
            }
        });
        // Select-all copies the box's checked state into every delete flag of the current tab and
        // asks the adapter to redraw the rows.
        cBcheckAllMsgs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPosition = 0;
                // With no rows there is nothing to mark, so the click is ignored.
                if (AllMsgsDel.size()==0) {
                    return;
                }
                for (int i = 0; i < AllMsgsDel.size(); i++) {
                    if (cBcheckAllMsgs.isChecked()) {
                        AllMsgsDel.set(i, true);
                    }
                    else {
                        AllMsgsDel.set(i, false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        // A stored short task text other than "0" replaces the task label and shows the task bar;
        // otherwise the task bar is hidden and the footer is shown.
        if (!UserTaskShortInfo.equals("0")) {
            tVTask.setText(UserTaskShortInfo);
            LinLayTask.setVisibility(View.VISIBLE);
        }
        else {
            LinLayTask.setVisibility(View.GONE);
            LinLayFooter.setVisibility(View.VISIBLE);
        }
    }

	
	@Override
	public void onResume() {
		super.onResume();
        // The user id is reread on every resume, so later requests from this screen send the id
        // currently stored in preferences.
        UserID = appPrefs.getString("AppPrefsID", "");
        // Each resume starts outside delete mode, whatever state the static flag was left in.
        deleteMode = false;
        // The info popup is shown on each resume until the user closes it once; both the close
        // icon and cancelling store "1" so it never appears again.
        if (MsgInfoShowed.equals("0")) {
            final Dialog myDialog;
            myDialog = new Dialog(this);
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            myDialog.setContentView(R.layout.popup_msgs_one);
            myDialog.setCancelable(true);

            TextView tVMsgOneContent = (TextView) myDialog.findViewById(R.id.tVMsgOneContent);
            tVMsgOneContent.setText(getString(R.string.MsgsInfo));

            TextView tVpopMsgOneTopic = (TextView) myDialog.findViewById(R.id.tVpopMsgOneTopic);
            tVpopMsgOneTopic.setText(getString(R.string.MsgsInfoHead));

            TextView tVDeleteInfo = (TextView) myDialog.findViewById(R.id.tVDeleteInfo);
            Typeface DefaultFontSmall = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");

            tVpopMsgOneTopic.setTypeface(DefaultFontSmall);
            tVDeleteInfo.setTypeface(DefaultFontSmall);
            if (UserFontEnabled) {
                tVMsgOneContent.setTypeface(DefaultFontSmall);
            } else {
                tVMsgOneContent.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
                tVMsgOneContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                tVMsgOneContent.setLineSpacing(0.0f, 1.2f);
            }

            ImageView iVDelete = (ImageView) myDialog.findViewById(R.id.iVDelete);
            iVDelete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SharedPreferences.Editor editor = appPrefs.edit();
                    editor.putString("AppPrefsMsgInfoShowed", "1");
                    MsgInfoShowed = "1";
                    editor.commit();
                    myDialog.dismiss();
                }
            });

            myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    SharedPreferences.Editor editor = appPrefs.edit();
                    editor.putString("AppPrefsMsgInfoShowed", "1");
                    MsgInfoShowed = "1";
                    editor.commit();
                    myDialog.dismiss();
                }
            });

            myDialog.show();
        }
        // Resetting the counter makes the following refresh clear the lists before reloading them.
        LoadCount = 0;
        refreshScreen(true);
	}
	
	@Override
    public void onStop() {
        super.onStop();
    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
        // The custom exit animation is applied right after the back action finishes the activity.
        overridePendingTransition(R.anim.pull_in_top, R.anim.push_out_bottom);
	}
					
	/**
	 * Records the scroll state reported for the list view.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	    this.ScrollState = scrollState;
    }

    /**
     * Rebuilds the three parallel lists and the adapter from UserMsgQueue for the active tab,
     * updates that tab's count, stores the total queue length, and rewires the row and delete-icon
     * listeners.
     */
    private void refreshScreen(boolean emptyList) {
        Boolean selMsg = false;
        Loaded = 0;
        tVResort.setText(getString(R.string.MsgsMsgs));
        if (deleteMode) {
            iVAbort.setVisibility(View.VISIBLE);
        }
        else {
            iVAbort.setVisibility(View.GONE);
        }
        // On a fresh load all three lists are emptied and the adapter is detached; when the queue
        // is empty nothing else happens, so the list stays blank and the tab labels keep their old
        // counts.
        if (LoadCount==0) {
            AllMsgs.removeAll(AllMsgs);
            AllMsgsIds.removeAll(AllMsgsIds);
            AllMsgsDel.removeAll(AllMsgsDel);
            listVMsgs.setAdapter(null);
        }
        if (UserMsgQueue.length()>0) {
            // String.split drops trailing empty strings, so the trailing "##MSG##" written after
            // each record adds no empty entry.
            String[] MsgQueue = UserMsgQueue.split("##MSG##");
            LoadCount++;
            // Above 500 records the queue is cut to its first 400: the loop appends index 0 and
            // stops after appending index 399. For example 600 records become 400, which are saved
            // and split again so the rest of this pass works on the shortened queue.
            if (MsgQueue.length > 500) {
                if (ActivityMain.DebugMode) {
                    Log.v("DEBUG", "K\ufffdrze Message Queue, Limit von 500 erreicht...");
                }
                UserMsgQueue = "";
                for (int i = 0; i < MsgQueue.length; i++) {
                    UserMsgQueue = UserMsgQueue + MsgQueue[i] + "##MSG##";
                    if (i > 398) {
                        break;
                    }
                }
                SharedPreferences.Editor editor = appPrefs.edit();
                editor.putString("AppPrefsMsgQueue", UserMsgQueue);
                editor.commit();
                MsgQueue = UserMsgQueue.split("##MSG##");
            } else if (ActivityMain.DebugMode) {
                Log.v("DEBUG", "Message Queue Limit noch nicht erreicht, L\ufffdnge: " + String.valueOf(MsgQueue.length));
            }
            // Records are filtered by their second field: "else" for the else tab, "attack" or
            // "defend" for the military tab, and "alliance" for the alliance tab; records of other
            // categories appear in no tab. The first field must parse as an integer id.
            for (int i = 0; i < MsgQueue.length; i++) {
                String[] MsgQueuePart = MsgQueue[i].split("##PART##");
                if (activeTab.equals("else") && MsgQueuePart[1].equals("else")) {
                    AllMsgsIds.add(Integer.valueOf(MsgQueuePart[0]));
                    AllMsgs.add(MsgQueue[i]);
                    // Every loaded row starts unmarked for deletion.
                    AllMsgsDel.add(selMsg);
                    Loaded++;
                }
                if (activeTab.equals("military") && (MsgQueuePart[1].equals("attack") || MsgQueuePart[1].equals("defend"))) {
                    AllMsgsIds.add(Integer.valueOf(MsgQueuePart[0]));
                    AllMsgs.add(MsgQueue[i]);
                    AllMsgsDel.add(selMsg);
                    Loaded++;
                }
                if (activeTab.equals("alliance") && MsgQueuePart[1].equals("alliance")) {
                    AllMsgsIds.add(Integer.valueOf(MsgQueuePart[0]));
                    AllMsgs.add(MsgQueue[i]);
                    AllMsgsDel.add(selMsg);
                    Loaded++;
                }
            }
            // Only the active tab's label gets the fresh count, e.g. 7 matching records give "(7)"
            // after the military label.
            if (activeTab.equals("alliance")) {
                tVTabAllianceBtn.setText(getString(R.string.AllianceNameInfo)+" ("+Loaded+")");
            }
            else if (activeTab.equals("military")) {
                tVTabMsgMilitaryBtn.setText(getString(R.string.ResearchTabMilit)+" ("+Loaded+")");
            }
            else if (activeTab.equals("else")) {
                tVTabMsgElseBtn.setText(getString(R.string.MsgsElse) + " (" + Loaded + ")");
            }

            // The stored message count is the length of the whole queue, across all tabs, not just
            // the active tab.
            SharedPreferences.Editor editor = appPrefs.edit();
            editor.putInt("AppPrefsMsgCount", MsgQueue.length);
            editor.commit();

            String[] m = AllMsgs.toArray(new String[0]);
            adapter = new ListArrayAdapterMsgs(this, m, UserAllianceBlazon, UserFontEnabled);
            listVMsgs.setAdapter(adapter);
            // The saved first visible row is restored only when it is above 0; 0 leaves the list
            // at the position the transcript mode gives it.
            if (currentPosition > 0) {
                listVMsgs.setSelectionFromTop(currentPosition, 0);
            }
            if (ActivityMain.DebugMode) {
                Log.v("DEBUG", "Setting Position in List: "+String.valueOf(currentPosition));
            }
            // Row and delete-icon handlers are installed only when the active tab has rows; with
            // none, the delete icon is hidden.
            if (Loaded>0) {
                iVDelete.setVisibility(View.VISIBLE);
                listVMsgs.setOnItemClickListener(new OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        // In delete mode a tap flips the row's checkbox and mirrors the new state
                        // into the flag at the same index.
                        if (deleteMode) {
                            CheckBox cBDel = (CheckBox) view.findViewById(R.id.checkBox);
                            cBDel.toggle();
                            if (cBDel.isChecked()) {
                                AllMsgsDel.set(position, true);
                            }
                            else {
                                AllMsgsDel.set(position, false);
                            }
                        }
                        else {
                            // Outside delete mode the record at the tapped index is opened in a
                            // dialog.
                            showMsg(view, AllMsgsIds.get(position), position);
                        }
                    }
                });
                iVDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // First tap on the delete icon enters delete mode: it keeps the scroll
                        // position, rebuilds the list with all flags cleared, and shows the abort
                        // icon and select-all box.
                        if (!deleteMode) {
                            deleteMode = true;
                            currentPosition = listVMsgs.getFirstVisiblePosition();
                            LoadCount = 0;
                            refreshScreen(true);
                            iVAbort.setVisibility(View.VISIBLE);
                            cBcheckAllMsgs.setVisibility(View.VISIBLE);
                        } else {
                            deleteMode = false;
                            iVDelete.setVisibility(View.GONE);
                            cBcheckAllMsgs.setVisibility(View.GONE);
                            // The whole queue is walked, not just the current tab, so records of
                            // other tabs are kept unchanged.
                            String[] MsgQueue = UserMsgQueue.split("##MSG##");
                            UserMsgQueue = "";
                            currentPosition = listVMsgs.getFirstVisiblePosition();
                            if (ActivityMain.DebugMode) {
                                Log.v("DEBUG", "First id in Array List: "+String.valueOf(AllMsgsIds.get(0)));
                            }
                            // Counts the records dropped by this deletion, used below to lower the
                            // stored message count.
                            int newLength = 0;
                            for (int i = 0; i < MsgQueue.length; i++) {
                                String[] MsgQueuePart = MsgQueue[i].split("##PART##");
                                // Records with an empty id field are left out of the rebuilt
                                // queue.
                                if (MsgQueuePart[0].length() > 0) {
                                    // A record's id is looked up among the ids loaded for this
                                    // tab; -1 means it belongs to another tab and is kept.
                                    int pos = AllMsgsIds.indexOf(Integer.parseInt(MsgQueuePart[0]));
                                    if (ActivityMain.DebugMode) {
                                        Log.v("DEBUG", "indexOf: " + String.valueOf(pos));
                                    }
                                    if (pos > -1) {
                                        if (ActivityMain.DebugMode) {
                                            Log.v("DEBUG", "Position in List (" + MsgQueuePart[0] + "): " + String.valueOf(pos));
                                        }
                                        // Flagged records are counted and left out; unflagged ones
                                        // are appended back with their separator.
                                        if (AllMsgsDel.get(pos)) {
                                            if (ActivityMain.DebugMode) {
                                                Log.v("DEBUG", "MARKED FOR DELETING!");
                                            }
                                            newLength++;
                                        } else {
                                            if (ActivityMain.DebugMode) {
                                                Log.v("DEBUG", "not marked for deleting");
                                            }
                                            UserMsgQueue = UserMsgQueue + MsgQueue[i] + "##MSG##";
                                        }
                                    } else {
                                        if (ActivityMain.DebugMode) {
                                            Log.v("DEBUG", "Position not in List (" + MsgQueuePart[0] + ")");
                                        }
                                        UserMsgQueue = UserMsgQueue + MsgQueue[i] + "##MSG##";
                                    }
                                }
                            }
                            // The list is rebuilt from the new in-memory queue before it is saved,
                            // since refreshScreen reads only UserMsgQueue.
                            LoadCount = 0;
                            refreshScreen(true);
                            SharedPreferences.Editor editor = appPrefs.edit();
                            editor.putString("AppPrefsMsgQueue", UserMsgQueue);
                            // Example: a queue of 10 with 3 flagged stores a count of 7; with none
                            // flagged the count written by the rebuild stays.
                            if (newLength>0) {
                                editor.putInt("AppPrefsMsgCount", (MsgQueue.length-newLength));
                            }
                            editor.commit();
                            cBcheckAllMsgs.setChecked(false);
                        }
                    }
                });
            }
            else
            {
                // With no rows in this tab there is nothing to delete, so the icon is hidden.
                iVDelete.setVisibility(View.GONE);
            }
        }
	}

    /**
     * Opens one record in a dialog. myPos is the record's index in the parallel lists; the second
     * argument is its id as passed by the row listener. Fields are read by position: 1 category, 2
     * title, 4 body, and when present 5 a sender value and 6 an alternative target.
     */
    public void showMsg(View view, Integer AllMsgIDs, int myPos) {
        // Only one message dialog may be open; the flag is cleared again in the dismiss listener
        // below.
        if (MsgOpen) {
            return;
        }
        else {
            MsgOpen = true;
        }
        oneMsgDialog = new Dialog(ActivityMsgs.this);
        oneMsgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        oneMsgDialog.setContentView(R.layout.popup_msgs_one);
        oneMsgDialog.setCancelable(true);

        oneMsgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MsgOpen = false;
            }
        });
        Typeface DefaultFontSmall = Typeface.createFromAsset(getAssets(), "fonts/ballantines-demibold.ttf");
        Typeface DefaultFont =  Typeface.create(Typeface.SERIF, Typeface.NORMAL);

        TextView tVpopMsgOneTopic = (TextView) oneMsgDialog.findViewById(R.id.tVpopMsgOneTopic);
        ImageView iVDelete = (ImageView) oneMsgDialog.findViewById(R.id.iVDelete);
        TextView tVDeleteInfo = (TextView) oneMsgDialog.findViewById(R.id.tVDeleteInfo);
        tVDeleteInfo.setTypeface(DefaultFontSmall);

        // Deleting from the dialog rebuilds the queue without every record whose id text equals
        // this record's id, so records sharing that id are removed too. The list is then rebuilt,
        // the queue saved and the dialog closed.
        iVDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                currentPosition = listVMsgs.getFirstVisiblePosition();
                if (ActivityMain.DebugMode) {
                    Log.v("DEBUG", "Position in List: "+String.valueOf(currentPosition));
                }
                LoadCount = 0;
                // LoadCount is reset above so the rebuild starts from empty lists.
                String[] MsgQueue = UserMsgQueue.split("##MSG##");
                UserMsgQueue = "";
                for (int i = 0; i < MsgQueue.length; i++) {
                    String[] MsgQueuePart = MsgQueue[i].split("##PART##");
                    if (!MsgQueuePart[0].equals(String.valueOf(AllMsgsIds.get(myPos)))) {
                        UserMsgQueue = UserMsgQueue + MsgQueue[i]+"##MSG##";
                    }
                }
                refreshScreen(true);
                SharedPreferences.Editor editor = appPrefs.edit();
                editor.putString("AppPrefsMsgQueue", UserMsgQueue);
                editor.commit();
                oneMsgDialog.dismiss();
            }
        });

        if (UserFontEnabled) {
            tVpopMsgOneTopic.setTypeface(DefaultFontSmall);
        }
        else {
            tVpopMsgOneTopic.setTypeface(DefaultFont);
            tVpopMsgOneTopic.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
        TextView tVMsgOneContent = (TextView) oneMsgDialog.findViewById(R.id.tVMsgOneContent);
        if (UserFontEnabled) {
            tVMsgOneContent.setTypeface(DefaultFontSmall);
        }
        else {
            tVMsgOneContent.setTypeface(DefaultFont);
            tVMsgOneContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }

        // The record needs at least five fields, since the title and body are read from fields 2
        // and 4.
        final String[] oneMsg = AllMsgs.get(myPos).split("##PART##");
        tVpopMsgOneTopic.setText(oneMsg[2]);
        tVMsgOneContent.setText(oneMsg[4]);

        ImageView iVMsgLogo = (ImageView) oneMsgDialog.findViewById(R.id.iVMsgLogo);

        // The logo follows the category: war symbol for attacks, shield for defence, and for
        // alliance records the alliance blazon or, with blazon "0", the embassy symbol.
        // Sender-based logos below can replace it.
        if (oneMsg[1].equals("attack")) {
            iVMsgLogo.setImageResource(R.drawable.symbol_war);
        }
        else if (oneMsg[1].equals("defend")) {
            iVMsgLogo.setImageResource(R.drawable.shield);
        }
        else if (oneMsg[1].equals("alliance")) {
            // Blazon drawables are found by name, so blazon "12" needs a drawable named blazon_12.
            if (!UserAllianceBlazon.equals("0")) {
                int resid = getApplicationContext().getResources().getIdentifier("blazon_" + UserAllianceBlazon, "drawable", getApplicationContext().getPackageName());
                iVMsgLogo.setImageResource(resid);
            } else {
                iVMsgLogo.setImageResource(R.drawable.symbol_embassy);
            }
        }

        LinearLayout lLMsg = (LinearLayout) oneMsgDialog.findViewById(R.id.lLMsg);
        // Tapping the message body closes the dialog.
        lLMsg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                oneMsgDialog.dismiss();
            }
        });

        // Forwarding to alliance chat is offered only for attack records opened from the military
        // tab and only when the user has an alliance blazon other than "0".
        if (activeTab.equals("military") && oneMsg[1].equals("attack") && !UserAllianceBlazon.equals("0")) {
            TextView tVForwardToChat = (TextView) oneMsgDialog.findViewById(R.id.tVForwardToChat);
            tVForwardToChat.setTypeface(DefaultFontSmall);
            final LinearLayout lLForwardToChat = (LinearLayout) oneMsgDialog.findViewById(R.id.lLForwardToChat);
            lLForwardToChat.setVisibility(View.VISIBLE);
            lLForwardToChat.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    SendMsgTask = new DownloadTask(ActivityMsgs.this, getString(R.string.pleaseWaitMsg), onResponseListener);
                    SendMsgTask.paramWorldId = WorldId;
                    SendMsgTask.paramFunction = "SENDALLIANCEMSGCHAT";
                    SendMsgTask.paramVersion = "0.761";
                    SendMsgTask.paramID = UserID;
                    // The forwarded text is the title, a blank line and the body.
                    SendMsgTask.paramText = oneMsg[2] + "\n\n" + oneMsg[4];
                    SendMsgTask.showWaitDialog = false;
                    try {
                        SendMsgTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"+ActivityMain.WWWurl);
                    } catch (Exception e) {
                        if (ActivityMain.DebugMode) {
                            Log.v("ERROR", "Exception: " + e.getMessage());
                        }
                    }
                    // The button is hidden once tapped, so one dialog cannot send the same forward
                    // twice.
                    lLForwardToChat.setVisibility(View.GONE);
                }
            });
        }

        // Sender values "-1", "0" and "1" get no send-troops button; any other value enables it.
        // The target is field 5 unless a field 6 exists and is not "0", e.g. fields 5 = "42" and 6
        // = "77" target "77".
        if (oneMsg.length > 5 && !oneMsg[5].equals("-1") && !oneMsg[5].equals("0") && !oneMsg[5].equals("1")) {
            String currentPlayerID = oneMsg[5];
            if (oneMsg.length > 6 && !oneMsg[6].equals("0")) {
                currentPlayerID = oneMsg[6];
            }
            final String finalTarget = currentPlayerID;
            TextView tVSendTroops = (TextView) oneMsgDialog.findViewById(R.id.tVSendTroops);
            tVSendTroops.setTypeface(DefaultFontSmall);
            LinearLayout lLSendTroops = (LinearLayout) oneMsgDialog.findViewById(R.id.lLSendTroops);
            lLSendTroops.setVisibility(View.VISIBLE);
            lLSendTroops.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent toAttack;
                    toAttack = new Intent(ActivityMsgs.this, ActivityAttack.class);
                    Bundle b = new Bundle();
                    b.putString("attackUserId", finalTarget);
                    toAttack.putExtras(b);
                    startActivity(toAttack);
                }
            });
        }
        // Field 5 picks the sender display: "-1" shows the admin picture, "1" the barbarian
        // picture, and any other value except "0" adds a reply button and loads the sender's
        // picture.
        if (oneMsg.length > 5) {
            if (oneMsg[5].equals("-1")) {
                iVMsgLogo.setImageResource(R.drawable.profile_admin);
            }
            else if (oneMsg[5].equals("1")) { //Barbaren Nachricht
                iVMsgLogo.setImageResource(R.drawable.profile_barbarian);
            }
            else if (!oneMsg[5].equals("0")) {
                if (!oneMsg[5].equals("-1") && !oneMsg[5].equals("1")) {
                    TextView tVReply = (TextView) oneMsgDialog.findViewById(R.id.tVReply);
                    tVReply.setTypeface(DefaultFontSmall);
                    LinearLayout lLReply = (LinearLayout) oneMsgDialog.findViewById(R.id.lLReply);
                    lLReply.setVisibility(View.VISIBLE);
                    lLReply.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent toRanking;
                            toRanking = new Intent(ActivityMsgs.this, ActivityRanking.class);
                            Bundle b = new Bundle();
                            // The reply screen gets the sender value from field 5 under
                            // "replyToUserId".
                            b.putString("replyToUserId", oneMsg[5]);
                            toRanking.putExtras(b);
                            startActivity(toRanking);
                        }
                    });
                }
                // A cached picture is used first; a result of "0" counts as a miss. Only cached
                // strings longer than 20 characters are decoded, so shorter values keep the
                // current logo.
                String BASE64 = ActivityMain.getBase64Pic(WorldId, oneMsg[5], false);
                if (!BASE64.equals("0")) {
                    if (ActivityMain.DebugMode) {
                        Log.v("TMP", "showMsg / getBase64Pic: Cache Hit");
                    }
                    if (BASE64.length()>20) {
                        byte[] imageByteArray = Base64.decode(BASE64, Base64.DEFAULT);
                        profileBitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
                        iVMsgLogo.setImageBitmap(profileBitmap);
                    }
                }
                else
                {
                    // On a cache miss the picture is requested from the server; the reply goes to
                    // onResponseListener2 and then receiveGetPic, which fills the logo only if
                    // this dialog is still showing.
                    LoadImgTask = new DownloadTask(ActivityMsgs.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
                    LoadImgTask.paramWorldId = WorldId;
                    LoadImgTask.paramFunction = "GETPIC";
                    LoadImgTask.paramVersion = "0.761";
                    LoadImgTask.paramID = UserID;
                    LoadImgTask.paramToUserId = oneMsg[5];
                    LoadImgTask.showWaitDialog = false;
                    try {
                        LoadImgTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"+ActivityMain.WWWurl);
                    } catch (Exception e) {
                        if (ActivityMain.DebugMode) {
                            Log.v("ERROR", "Exception: " + e.getMessage());
                        }
                    }
                }
            }
        }
        oneMsgDialog.show();
    }

    /**
     * Handles replies of the chat-forward request.
     */
    protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {
        @Override
        public void onFailure(String result) {
            if (ActivityMain.DebugMode) {
                Log.v("TMP", "Error: " + result);
            }
            Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
            // Any failed request shows a network error and leaves this screen through the back
            // action.
            onBackPressed();
        }

        @Override
        public void onSuccess() {
            // The function name is cleared after the first success so a later success callback on
            // the same task does not toast again.
            if (SendMsgTask.paramFunction.equals("SENDALLIANCEMSGCHAT")) {
                SendMsgTask.paramFunction = "";
                Toast.makeText(getApplicationContext(), getString(R.string.MsgsForwardDone), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Handles replies of the picture request; failure behaves as in the forward listener.
     */
    protected DownloadTask.OnResponseListener onResponseListener2 = new DownloadTask.OnResponseListener() {
        @Override
        public void onFailure(String result) {
            if (ActivityMain.DebugMode) {
                Log.v("TMP", "Error: " + result);
            }
            Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
            onBackPressed();
        }

        @Override
        public void onSuccess() {
            // Same one-time check as above, then the task's result text is handed to
            // receiveGetPic.
            if (LoadImgTask.paramFunction.equals("GETPIC")) {
                LoadImgTask.paramFunction = "";
                receiveGetPic(LoadImgTask.result);
            }
        }
    };

    /**
     * Parses the picture reply as JSON and acts only on a "getPicResult" answer while the message
     * dialog is still showing. A picture of "no" leaves the current logo in place. The reply is
     * saved to the picture cache under "PicId" either way; a cached "no" has 2 characters and
     * would fail showMsg's length test.
     */
    public void receiveGetPic(String result) {
        JSONObject nothing;
        try {
            nothing = new JSONObject(result);
            if (nothing.has("RequestResult")) {
                if (nothing.getString("RequestResult").equals("getPicResult")) {
                    if (oneMsgDialog.isShowing()) {
                        if (!nothing.getString("picture").equals("no")) {
                            ImageView iVMsgLogo = (ImageView) oneMsgDialog.findViewById(R.id.iVMsgLogo);
                            byte[] imageByteArray = Base64.decode(nothing.getString("picture"), Base64.DEFAULT);
                            profileBitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
                            iVMsgLogo.setImageBitmap(profileBitmap);
                        }
                        ActivityMain.saveBase64Pic(WorldId, nothing.getString("PicId"), nothing.getString("picture"));
                    }
                }
            }
        } catch (Exception e) {
            if (ActivityMain.DebugMode) {
                Log.v("ERROR", "Exception JSON..." + e.getMessage());
            }
        }
    }
}
