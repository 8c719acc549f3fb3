/*
 * Alliance chat screen: it reads the player's profile from per-world preferences, fetches chat
 * messages from the server in pages, shows them in a list and sends new messages or unit reports.
 * getMsgs starts a GETCHATMSG request through a DownloadTask, and onResponseListener hands the
 * reply to receiveChatMsgs, which splits it into messages, fills the static AllMsgs/AllMsgsIds
 * lists and rebuilds the adapter. Scrolling to the first row while the list moves asks for the
 * next older page, whose offset comes from LoadCount times MaxDB. Sending posts
 * SENDALLIANCEMSGCHAT and then reloads from page zero. The isLoading flag keeps a second fetch
 * from starting while one is pending.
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
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityChat extends Activity implements OnScrollListener {

    /**
     * Per-world preference file holding the player profile and the highest seen chat id.
     */
    private SharedPreferences appPrefs;
    /**
     * Global preference file; it only supplies the selected world id, which picks the per-world
     * file.
     */
    private SharedPreferences appPrefsWorld;
    private EditText eTMsgOfChat;
    private TextView tVMsgOfChatSaveBtn;
    private TextView tVReportUnitsBtn;
    private TextView tVReportUnitsWithSupportBtn;
    private TextView tVName;
    private TextView  tVResort;
    private ListView listVMsgs;
    private ImageView iVShowReportBtn;
    private ImageView iVHeaderLogo;
    /**
     * Each of the three task fields pairs with one listener below, and that listener reads its
     * result back through the field, so the field must still refer to the task whose callback is
     * running.
     */
    private DownloadTask UpdateTask;
    private DownloadTask DownloadTask;
    private DownloadTask SendMsgTask;
    private String UserName;
    private String UserSex;
    private String UserTitle;
    private String UserID;
    private String UserTitular;
    private String UserAllianceBlazon;
    private String UserAllianceName;
    private String UserEmbssy;
    /**
     * Last state from onScrollStateChanged; Android's idle state is 0, so any value above 0 means
     * the list is being dragged or flung.
     */
    private Integer ScrollState = 0;
    /**
     * Set after a fetch starts and cleared only in receiveChatMsgs; while set, getMsgs and
     * onScroll do nothing.
     */
    private Boolean isLoading = false;
    private Boolean UserFontEnabled = true;
    /**
     * Highest message id seen so far, persisted in appPrefs whenever a loaded message exceeds it.
     */
    private Integer UserChatHighId = -1;
    /**
     * Set when the server returns no further messages; after that onScroll stops paging for the
     * life of this activity instance.
     */
    private Boolean isAbsTop = false;
    ListArrayAdapterMsgs adapter;
    /**
     * Static, so the lists outlive this activity; the two lists stay index-aligned, with an id at
     * the same position as its raw message string.
     */
    static ArrayList<String> AllMsgs = new ArrayList<String>();
    static ArrayList<Integer> AllMsgsIds = new ArrayList<Integer>();
    private Integer MaxDB = 50; // MESSAGES PER REQUEST / DB's
    private Integer Loaded = 0; // ALL LOADED MESSAGES
    private Integer LoadCount = 0; // LOAD COUNT (PAGES PER REQUEST /OFFSET DEPENDS ON IT)
    private Boolean ReportBtnsVisible = false;
    private Handler mHandler = new Handler();
    int currentPosition = 0;
    private Integer WorldId = 0;
    /**
     * Pending report marker; "-" means none, so the send button uses the typed text.
     */
    private String reportBtn = "-";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chat);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // A missing world id reads as 0.
        appPrefsWorld = getSharedPreferences("ArtTraderGlobal", Context.MODE_PRIVATE);
        WorldId = appPrefsWorld.getInt("AppPrefsWorldId", 0);

        // World 1 uses the unsuffixed file; any other world appends its id, e.g. world 3 reads
        // "ArtTraderPrefs3".
        if (WorldId == 1) {
            appPrefs = getSharedPreferences("ArtTraderPrefs", Context.MODE_PRIVATE);
        } else {
            appPrefs = getSharedPreferences("ArtTraderPrefs" + WorldId, Context.MODE_PRIVATE);
        }

        UserName = appPrefs.getString("AppPrefsUser", "");
        UserSex = appPrefs.getString("AppPrefsSex", "");
        UserTitle = appPrefs.getString("AppPrefsTitle", "");
        UserID = appPrefs.getString("AppPrefsID", "");
        UserTitular = appPrefs.getString("AppPrefsTitular", "Prince");
        UserAllianceBlazon = appPrefs.getString("AppPrefsAllianceBlazon", "0");
        UserEmbssy = appPrefs.getString("AppPrefsEmbassy", "0");
        UserFontEnabled = appPrefs.getBoolean("AppPrefsFontEnabled", true);
        UserChatHighId = appPrefs.getInt("AppPrefsChatHighId", -1);
        UserAllianceName = appPrefs.getString("AppPrefsAllianceName", "-");


        // Without a stored name or id the player must register first; finish() only schedules the
        // close, so the rest of onCreate still runs.
        if (UserName.equals("") || UserID.equals("")) {
            Intent intent = new Intent(this, ActivityRegister.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        }

        iVHeaderLogo = (ImageView) findViewById(R.id.iVHeaderLogo);
        // "0" means no alliance blazon; otherwise the drawable is looked up by name, e.g. "7"
        // loads blazon_7.
        if (!UserAllianceBlazon.equals("0")) {
            iVHeaderLogo.setImageResource(getApplicationContext().getResources().getIdentifier("blazon_"+UserAllianceBlazon, "drawable", getApplicationContext().getPackageName()));
        }

        iVShowReportBtn = (ImageView) findViewById(R.id.iVShowReportBtn);

        tVName = (TextView) findViewById(R.id.tVName);
        tVName.setTypeface(ActivityMain.typeBold);
        tVResort = (TextView) findViewById(R.id.tVResort);
        tVResort.setTypeface(ActivityMain.typeNormal);
        tVName.setText(ActivityMain.getName(UserSex, UserTitle, UserName, true, UserTitular));

        listVMsgs = (ListView) findViewById(R.id.listVMsgs);
        // Always-scroll transcript mode keeps the list at the bottom when its data changes.
        listVMsgs.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listVMsgs.setBackgroundColor(Color.TRANSPARENT);
        listVMsgs.setCacheColorHint(0);
        // Scroll events drive paging of older messages through onScroll.
        listVMsgs.setOnScrollListener(this);

        eTMsgOfChat = (EditText) findViewById(R.id.eTMsgOfChat);

        tVMsgOfChatSaveBtn = (TextView) findViewById(R.id.tVMsgOfChatSaveBtn);
        tVMsgOfChatSaveBtn.setTypeface(ActivityMain.typeNormal);

        tVReportUnitsBtn = (TextView) findViewById(R.id.tVReportUnitsBtn);
        tVReportUnitsBtn.setTypeface(ActivityMain.typeNormal);

        tVReportUnitsWithSupportBtn = (TextView) findViewById(R.id.tVReportUnitsWithSupportBtn);
        tVReportUnitsWithSupportBtn.setTypeface(ActivityMain.typeNormal);

        tVMsgOfChatSaveBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // Without network the toast is shown and the activity is closed.
                if (!ActivityMain.isNetworkAvailable(conMgr)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
                    finish();
                }

                String chatMsg = eTMsgOfChat.getText().toString();
                // A report button set a marker; it replaces the typed text and is consumed here so
                // the next send uses the text field again.
                if(!reportBtn.equals("-")) {
                    chatMsg = reportBtn;
                    reportBtn = "-";
                }

                chatMsg = chatMsg.trim();
                // Blank input sends nothing and instead reloads the first page, so the button also
                // acts as a refresh.
                if (chatMsg.length() > 0) {
                    // The result reaches onResponseListener2, which clears the input and reloads
                    // the messages.
                    SendMsgTask = new DownloadTask(ActivityChat.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
                    SendMsgTask.paramWorldId = WorldId;
                    SendMsgTask.paramFunction = "SENDALLIANCEMSGCHAT";
                    SendMsgTask.paramVersion = "0.761";
                    SendMsgTask.paramID = UserID;
                    SendMsgTask.paramText = chatMsg;
                    SendMsgTask.showWaitDialog = true;
                    try {
                        SendMsgTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl); // Execute
                    } catch (Exception ex) {
                        if (ActivityMain.DebugMode) {
                            Log.v("ERROR", "Exception: " + ex.getMessage());
                        }
                    }
                } else {
                    LoadCount = 0;
                    getMsgs(LoadCount, true);
                }
            }
        });

        iVShowReportBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Toggles between the text input row and the two report buttons; the arrow image
                // shows which row is open.
                if(!ReportBtnsVisible) {
                    ReportBtnsVisible = true;
                    eTMsgOfChat.setVisibility(View.GONE);
                    tVMsgOfChatSaveBtn.setVisibility(View.GONE);
                    tVReportUnitsBtn.setVisibility(View.VISIBLE);
                    tVReportUnitsWithSupportBtn.setVisibility(View.VISIBLE);
                    iVShowReportBtn.setImageResource(R.drawable.arrow_down_normal);
                } else {
                    ReportBtnsVisible = false;
                    eTMsgOfChat.setVisibility(View.VISIBLE);
                    tVMsgOfChatSaveBtn.setVisibility(View.VISIBLE);
                    tVReportUnitsBtn.setVisibility(View.GONE);
                    tVReportUnitsWithSupportBtn.setVisibility(View.GONE);
                    iVShowReportBtn.setImageResource(R.drawable.arrow_up_normal);
                }
            }
        });

        tVReportUnitsBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(ReportBtnsVisible) {
                    // The marker must be set before the send click, because that handler reads it;
                    // the second click then closes the report row again.
                    reportBtn = "#REPORTMYUNITS#";
                    tVMsgOfChatSaveBtn.performClick();
                    iVShowReportBtn.performClick();
                }
            }
        });

        tVReportUnitsWithSupportBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(ReportBtnsVisible) {
                    // Same sequence as the plain report, with the marker that asks for units
                    // together with support.
                    reportBtn = "#REPORTMYUNITSWITHSUPPORT#";
                    tVMsgOfChatSaveBtn.performClick();
                    iVShowReportBtn.performClick();
                }
            }
        });

    } // onCreate


    @Override
    public void onResume() {
        super.onResume();
        // Resetting LoadCount to 0 makes receiveChatMsgs clear the lists and rebuild them from the
        // newest page.
        LoadCount = 0;
        getMsgs(LoadCount, true);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Offset is the number of messages already requested, e.g. 0 for the newest page or 50 for the
     * next older one; DoLoading shows the wait dialog.
     */
    private void getMsgs(Integer Offset, Boolean DoLoading) {

        if (isLoading) {
            return;
        }

        if (ActivityMain.DebugMode) {
            Log.v("DEBUG", "getRanks starting...");
        }

        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without network the screen is left instead of requesting.
        if (!ActivityMain.isNetworkAvailable(connMgr)) {
            if (ActivityMain.DebugMode) {
                Log.v("POLLTASK", "no internet skip request (Population)");
            }
            Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
            onBackPressed();
        } else {
            UpdateTask = new DownloadTask(this, getString(R.string.pleaseWaitMsg), onResponseListener);
            UpdateTask.paramWorldId = WorldId;
            UpdateTask.paramFunction = "GETCHATMSG";
            UpdateTask.paramVersion = "0.761";
            UpdateTask.paramID = UserID;
            UpdateTask.paramOffset = String.valueOf(Offset);

            if (DoLoading) {
                UpdateTask.showWaitDialog = true;
            }
            try {
                UpdateTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl); // Execute
                // isLoading is set only once execute returns without throwing, so a failed start
                // leaves fetching open for the next attempt.
                isLoading = true;
            } catch (Exception ex) {
                if (ActivityMain.DebugMode) {
                    Log.v("ERROR", "Exception: " + ex.getMessage());
                }
            }
            // The dotted title marks a pending load; receiveChatMsgs replaces it with the chat and
            // alliance name.
            tVResort.setText("."+getString(R.string.AllianceChat)+".");
        }

    }

    private void receiveChatMsgs(String json) {
        // Cleared first, so the early return below also allows new fetches.
        isLoading = false;
        tVResort.setText(getString(R.string.AllianceChat)+" - "+UserAllianceName);
        String[] chatMsgsArr = new String[0];
        try {
            JSONObject resultJson = new JSONObject(json);
            if (resultJson.has("RequestResult")) {
                if (resultJson.getString("RequestResult").equals("getChatsMsgs")) {
                    String chatMsgs = resultJson.getString("chatMsgs");
                    // A reply shorter than five characters counts as no more messages; returning
                    // before LoadCount changes leaves the list as it is and stops paging.
                    if (chatMsgs.length() < 5) {
                        isAbsTop = true;
                        return;
                    }
                    chatMsgsArr = chatMsgs.split("#T#");
                }
            }
        } catch (Exception ex) {
            if (ActivityMain.DebugMode) {
                Log.v("ERROR", "Exception JSON..." + ex.getMessage());
            }
        }

        // Only the first page clears the lists and detaches the old adapter; later pages add to
        // what is already shown.
        if (LoadCount == 0) {
            AllMsgs.removeAll(AllMsgs);
            AllMsgsIds.removeAll(AllMsgsIds);
            listVMsgs.setAdapter(null);
        }
        // Taken before the adapter is replaced, so an inserted older page can restore the view
        // below.
        int listposY = listVMsgs.getFirstVisiblePosition();

        // Incremented before the loop: the first page sees 1 and appends, later pages see more
        // than 1 and insert at index i, putting the older batch in front in its own order, e.g.
        // [c,d] plus [a,b] becomes [a,b,c,d].
        LoadCount++;

        Boolean PicRequested = false;

        for (int i = 0; i < chatMsgsArr.length; i++) {
            Loaded++;
            String MessageLines = chatMsgsArr[i];
            // Fields are split on "#TD#"; field 0 must be a numeric id and field 8 a picture id or
            // "0", otherwise an exception escapes this method.
            String[] MessageArr = MessageLines.split("#TD#");

            if (LoadCount > 1) {
                AllMsgsIds.add(i, Integer.valueOf(MessageArr[0]));
                AllMsgs.add(i, chatMsgsArr[i]);
            } else {
                AllMsgsIds.add(Integer.valueOf(MessageArr[0]));
                AllMsgs.add(chatMsgsArr[i]);
            }

            // Every rise is written with commit(), which writes synchronously before continuing.
            if (Integer.valueOf(MessageArr[0]) > UserChatHighId) {
                UserChatHighId = Integer.valueOf(MessageArr[0]);
                SharedPreferences.Editor edit = appPrefs.edit();
                edit.putInt("AppPrefsChatHighId", UserChatHighId);
                edit.commit();
                if (ActivityMain.DebugMode) {
                    Log.v("DEBUG", "New Chat Msg high ID! " + MessageArr[0]);
                }
            }

            if (!MessageArr[8].equals("0")) {
                // At most one picture request starts per batch: getBase64Pic returning "1" counts
                // as cached, and only the first uncached picture is fetched; the rest wait for a
                // later load.
                if (!PicRequested) {
                    if (ActivityMain.getBase64Pic(WorldId, MessageArr[8], true).equals("1")) {
                    } else {
                        if (ActivityMain.DebugMode) {
                            Log.v("TMP", "receiveChatMsgs / getBase64Pic: No Cache Hit / Trying to get image from server...");
                        }
                        DownloadTask = new DownloadTask(this, getString(R.string.pleaseWaitMsg), onResponseListener3); // download
                        DownloadTask.paramWorldId = WorldId;
                        DownloadTask.paramFunction = "GETPIC";
                        DownloadTask.paramVersion = "0.761";
                        DownloadTask.paramID = UserID;
                        DownloadTask.paramToUserId = MessageArr[8];

                        DownloadTask.showWaitDialog = false;
                        try {
                            DownloadTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/" + ActivityMain.WWWurl); // Execute
                        } catch (Exception ex) {
                            if (ActivityMain.DebugMode) {
                                Log.v("ERROR", "Exception: " + ex.getMessage());
                            }
                        }
                        PicRequested = true;
                    }
                }
            }

        }

        // Size of this batch only, not of the whole list.
        Integer count = chatMsgsArr.length;

        // The adapter is rebuilt from the whole list each time rather than updated.
        String[] MsgsArray = AllMsgs.toArray(new String[0]);
        ListAdapter adapter = new ListArrayAdapterChatMsgs(this, MsgsArray, UserFontEnabled, String.valueOf(WorldId));
        listVMsgs.setAdapter(adapter);

        if (LoadCount > 1) {
            // An older page inserts rows above the view, so the old first visible row moves down
            // by MaxDB, e.g. row 0 becomes row 50; this assumes the page held exactly MaxDB
            // messages.
            listVMsgs.setSelectionFromTop(listposY+MaxDB, 0);
        } else if (Loaded > 0) {
            // On the first page the list jumps to the last row of the batch, e.g. row 49 for 50
            // messages.
            listVMsgs.setSelectionFromTop(count - 1, 0);
        }

    } // ONRECEIVE

    /**
     * Stores the received Base64 picture in the shared cache under the id the server returns, so
     * later getBase64Pic calls hit it.
     */
    public void receiveGetPic(String json) {
        try {
            JSONObject resultJson = new JSONObject(json);
            if (resultJson.has("RequestResult")) {
                if (resultJson.getString("RequestResult").equals("getPicResult")) {
                    ActivityMain.saveBase64Pic(WorldId, resultJson.getString("PicId"), resultJson.getString("picture"));
                }
            }
        } catch (Exception ex) {
            if (ActivityMain.DebugMode) {
                Log.v("ERROR", "Exception JSON..." + ex.getMessage());
            }
        }
    }

    protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {
        public void onSuccess() {
            // Clearing paramFunction makes a repeated callback from the same task do nothing.
            if (UpdateTask.paramFunction.equals("GETCHATMSG")) {
                UpdateTask.paramFunction = "";
                String json = UpdateTask.result;
                receiveChatMsgs(json);
            }
        }

        // Any failed chat fetch shows the no-internet toast and leaves the screen.
        public void onFailure(String error) {
            if (ActivityMain.DebugMode) {
                Log.v("TMP", "Error: " + error);
            }
            Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
            onBackPressed();
        }
    };

    protected DownloadTask.OnResponseListener onResponseListener2 = new DownloadTask.OnResponseListener() {
        public void onSuccess() {
            // After a successful send, the input is cleared and the first page is reloaded without
            // the wait dialog.
            if (SendMsgTask.paramFunction.equals("SENDALLIANCEMSGCHAT")) {
                SendMsgTask.paramFunction = "";
                eTMsgOfChat.setText("");
                LoadCount = 0;
                getMsgs(LoadCount, false);
            }
        }

        public void onFailure(String error) {
            if (ActivityMain.DebugMode) {
                Log.v("TMP", "Error: " + error);
            }
            Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
            onBackPressed();
        }
    };

    protected DownloadTask.OnResponseListener onResponseListener3 = new DownloadTask.OnResponseListener() {
        // Handles the picture reply that receiveChatMsgs started; a failed picture fetch also
        // leaves the screen.
        public void onSuccess() {
            if (DownloadTask.paramFunction.equals("GETPIC")) {
                DownloadTask.paramFunction = "";
                String json = DownloadTask.result;
                receiveGetPic(json);
            }
        }

        public void onFailure(String error) {
            if (ActivityMain.DebugMode) {
                Log.v("TMP", "Error: " + error);
            }
            Toast.makeText(getApplicationContext(), getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG).show();
            onBackPressed();
        }
    };

    private boolean CheckForErrors(String json) {

        if (UpdateTask.ResultBotVerfiy) {
            finish();
        }

        if (!UpdateTask.ResultIsJson) {
            if (ActivityMain.DebugMode) {
                Log.v("ERROR", "Result is not a JSON-Object (RegisterResult)");
            }
        } else {

            if (!UpdateTask.ResultVersionCheck) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.ErrorVersionCheck)
                        .setCancelable(false)
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                try {
                                    startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
                                }
                                finish();
                            }
                        })
                        .show();
                return false;
            }

            if (!UpdateTask.ResultVersionNow.equals("")) {

                new AlertDialog.Builder(this)
                        .setMessage(R.string.InfoNewVersion)
                        .setCancelable(false)
                        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                try {
                                    startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_LONG).show();
                                }
                                finish();
                            }
                        })
                        .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        })
                        .show();

            }

        }
        return true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (isLoading) {
            return;
        }

        if (isAbsTop) {
            return;
        }

        if (ScrollState > 0) {
            if (firstVisibleItem == 0) {
                getMsgs((LoadCount * MaxDB), true);
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stored so onScroll can ignore scroll callbacks that arrive while the list is idle, such
        // as those after setAdapter.
        ScrollState = scrollState;
    }

} // CLASS
