package de.talvorio.kaiser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import org.json.JSONObject;

public class ActivityMain extends Activity {

// Debug, Test Variables
    static final Boolean DebugMode = false;
    public static String WWWurl = "kaiser-master.php";
    /**
     * Follows DebugMode, so debug builds also skip every poll.
     */
    static final Boolean runOffline = DebugMode;   // TRUE stops the PollTask (like no internet)
    private Runnable mPollTask;
    private Handler mHandler = new Handler();

// Shared Preferences
    private SharedPreferences appPrefs;

// Downloader & Listeners
    private DownloadTask task;
    protected DownloadTask.OnResponseListener onResponseListener;
    private DownloadTask taskTask;
    protected DownloadTask.OnResponseListener onResponseListener2;
    private DownloadTask buyTask;
    protected DownloadTask.OnResponseListener onResponseListener3;
    protected DownloadTask.OnResponseListener onResponseListener4;

// Status Bar (HTML/JSON values)
    private String UserID, UserYear, UserNextInAttack = "0", UserInAttackCount = "0";
    private String UserMyNextAttack = "0", UserMyAttackCount = "0", UserMyNextAttackRet = "0", UserMyAttackCountRet = "0";
    private String UserMyNextOutSup = "0", UserMyOutSupCount = "0";
    private Integer UserMsgHighId = -1, UserMsgCount=0, UserChatHighId = -1;
    private String UserPointChange = "0";
    private Boolean UserProFlat = false;
    private String UserPalace10Players = "0";
    private Boolean UserMustPay = false;
    private Boolean UserNotification = false;
    private String UserEmbssy = "0";
	private String UserAllianceInvitation = "0";
	private String UserAllianceAttacks = "0";
	private Boolean UserFontEnabled = true;
    private String UserNewTask = "0", UserTaskShortInfo = "0";
    private String GameMode = "0";
    private Integer WorldId = 0;
    private String WorldName = "0", WorldColor = "no";
    private Boolean WorldMusic = true, WorldSounds = true;
    private String WorldLanguage = "0";
    private Integer TutorialStep = 1;
    private Boolean TutorialMainShowed = false;

// UI elements
    private TextView tVYear;
    private ImageView iVSoldierGreen, iVArrowGreen1, iVArrowGreen2, iVWarGreen, iVArrowGreen3, iVArrowGreen4;
    private ImageView iVSoldierRed, iVArrowRed1, iVArrowRed2, iVWarRed, iVArrowRed3, iVArrowRed4;
    private TextView tVAttackInfoAni, tVSupportInfoAni;

// Pop Up Dialogs
    private Boolean verifyDialogVisible = false;
    private Dialog taskDialog;
    private Dialog shopDialog;

// Daily Bonus
    private Boolean DailyBonusDone = false;

// Swipe Actions
    private float x1=0,y1=0,t1=0,x2=0,y2=0,t2=0;
    private Integer AniRed=0, AniGreen=0;

// Tasks vars
    private Boolean TaskPopUpVisible = false;

// Shop vars
    private Boolean ShopPopUpVisible = false;
    private String priceProtection = "";

// System Messages
    private String systemMessage = "";

// Chat
    private Integer ChatNewMsgs = 0;

// Survey
    private Boolean hasSurvey = false, surveyPopUpVisible = false;
	
// Donate Flat (Protection)
	private String DonateTarget = "";
	private Boolean DonateActive = false;


// Billing Service
	IInAppBillingService mService;

	ServiceConnection mServiceConn = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder ServiceBinder) {
			// mService is only set while the binding is connected and goes back to null on
			// disconnect, so callers must check it for null.
			mService = IInAppBillingService.Stub.asInterface(ServiceBinder);
		}	
		public void onServiceDisconnected(ComponentName name) {
			if (DebugMode) Log.v("KaiserTag", "No Service");
			mService = null;
		}
	};
	
	
    /**
     * The constructor only builds the runnable and listeners. Preferences, system services and
     * views are only touched when they run, after the activity is set up.
     */
    public ActivityMain() {

// Polling Service Task
		mPollTask = new Runnable() {
			public void run() {
				if (runOffline) return; // If offline mode, do nothing

                if (UserMustPay) return;
				
                // Each world keeps its own preference file: world 1 uses the bare name and every
                // other world gets its id appended, so LastUpdate is tracked per world.
                if (WorldId == 1) {
                    appPrefs = getSharedPreferences("ArtTraderPrefs", 0);
                } else {
                    appPrefs = getSharedPreferences("ArtTraderPrefs" + String.valueOf(WorldId), 0);
                }
                long lastupdate = appPrefs.getLong("LastUpdate", 0);
                // A stored LastUpdate later than the current clock counts as 0, so a clock set
                // backwards cannot hold back polling until that time comes round.
                if (lastupdate > System.currentTimeMillis()) {
                    lastupdate = 0;
                }

                // Polls less than 10 s after the last stored update are skipped. This return, like
                // the two at the top, also skips the re-post at the end, so the 60 s loop stops
                // until something posts mPollTask again.
                if (System.currentTimeMillis()-lastupdate < 10000) {
                    if (DebugMode) Log.v("KaiserTag", "NOT Executed (Main), last Update less than 10s ago");
                    return;
                } else {
                    if (DebugMode) Log.v("KaiserTag", "Executed (Main)");
                }

                // The offline dialog cannot be cancelled, and its only button closes the activity.
                if (!isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
                    new AlertDialog.Builder(ActivityMain.this)
                            .setMessage(R.string.ErrorNoInternet)
                            .setCancelable(false)
                            .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                    if (DebugMode) Log.v("KaiserTag", "no internet skip request");
                } else {
                    // The task field is replaced on every poll. onResponseListener reads this
                    // field, so it always sees the most recently started update task.
                    task = new DownloadTask(ActivityMain.this, getString(R.string.pleaseWaitMsg), onResponseListener);
                    task.paramWorldId = WorldId;
                    task.paramFunction = "UPD";
					// A fixed version string is sent with each update request.
					task.paramVersion = "0.761";
                    task.paramID = UserID;
                    task.showWaitDialog = false;
                    // Both high ids start at -1 and are sent as the string "-1" until a response
                    // moves them on.
                    task.paramOffset = String.valueOf(UserMsgHighId);
                    task.paramChatHighId = String.valueOf(UserChatHighId);
                    try {
                        task.execute("https://www.game-server.example/" + WWWurl);
                    } catch (Exception e) {
                        if (DebugMode)
                            Log.v("KaiserTag", "ERROR Exception: " + e.getMessage());
                    }
                    // The attack and support indicators are hidden each time a request goes out.
                    // The year label is rebuilt from the values currently held.
                    tVYear.setText(".- " + WorldName + " / " + UserYear + " -.");
                    iVSoldierRed.setVisibility(View.INVISIBLE);
                    iVArrowRed1.setVisibility(View.INVISIBLE);
                    iVArrowRed2.setVisibility(View.INVISIBLE);
                    iVWarRed.setVisibility(View.INVISIBLE);
                    iVArrowRed3.setVisibility(View.INVISIBLE);
                    iVArrowRed4.setVisibility(View.INVISIBLE);
                    tVAttackInfoAni.setVisibility(View.GONE);
                    iVSoldierGreen.setVisibility(View.INVISIBLE);
                    iVArrowGreen1.setVisibility(View.INVISIBLE);
                    iVArrowGreen2.setVisibility(View.INVISIBLE);
                    iVWarGreen.setVisibility(View.INVISIBLE);
                    iVArrowGreen3.setVisibility(View.INVISIBLE);
                    iVArrowGreen4.setVisibility(View.INVISIBLE);
                    tVSupportInfoAni.setVisibility(View.GONE);
                }
                // Re-arms the poll every 60 s. It is reached after the offline dialog as well, so
                // the poll keeps running behind that dialog until the activity finishes.
                mHandler.postDelayed(mPollTask, 60000);
			}
		};

// Check Listeners

        onResponseListener = new DownloadTask.OnResponseListener() {
            @Override
            public void onSuccess() {
                // The transfer has finished.
                if (task.paramFunction.equals("UPD")) {
                    if (CheckForErrors(task)) {
                        if (DebugMode) Log.v("KaiserTag", "DEBUG: Kein ERROR BEI \ufffdBERTRAGUNG?!");
                        receiveUpdate(task.result);
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                // Error.
                if (DebugMode) Log.v("KaiserTag", "Error: " + error);
            }
        };

        // One listener serves every request made through taskTask and routes on paramFunction. It
        // reads the field at callback time, so it sees whichever task was stored there last.
        onResponseListener2 = new DownloadTask.OnResponseListener() {
            @Override
            public void onSuccess() {
                // The transfer has finished.
                if (taskTask.paramFunction.equals("TASKGET")) {
                    if (CheckForErrors(taskTask)) {
                        receiveTask(taskTask.result);
                    }
                }
                // Accept or Decline?
                if (taskTask.paramFunction.equals("TASKACCEPT")) {
                    if (CheckForErrors(taskTask)) {
                        try {
                            JSONObject jObj = new JSONObject(taskTask.result);
                            if (jObj.has("TaskAcceptError")) {
                                Toast.makeText(getApplicationContext(), "Error: " + jObj.getString("TaskAcceptError"), Toast.LENGTH_LONG).show();
                            } else {
                                if (!runOffline) {
                                    // Poll again right away
                                    mHandler.removeCallbacks(mPollTask);
                                    mHandler.postDelayed(mPollTask, 200);
                                }
                                Toast.makeText(getApplicationContext(), getString(R.string.TaskToastAccepted), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception pe) {
                            if (DebugMode) Log.v("KaiserTag", "ERROR Exception JSON (1)..." + pe.getMessage());
                        }
                    }
                    // The task dialog closes even when the server reported an error or the JSON
                    // failed to parse.
                    taskDialog.dismiss();
                }
                if (taskTask.paramFunction.equals("TASKDECLINE")) {
                    // Decline shows its toast without going through CheckForErrors.
                    Toast.makeText(getApplicationContext(), getString(R.string.TaskToastDeclined), Toast.LENGTH_LONG).show();
                    taskDialog.dismiss();
                }

                // Get Shop Prices and Data
                if (taskTask.paramFunction.equals("GETSHOPDATA")) {
                    if (CheckForErrors(taskTask)) {
                        receiveShop(taskTask.result);
                    }
                }
                if (taskTask.paramFunction.equals("BUYPROTECTION")) {
                    if (CheckForErrors(taskTask)) {
                        receiveBuyProtection(taskTask.result);
                    }
                }

                // New Survey?
                if (taskTask.paramFunction.equals("SURVEYGET")) {
                    if (CheckForErrors(taskTask)) {
                        showSurveyPopUp(taskTask.result);
                    }
                }
                if (taskTask.paramFunction.equals("SURVEYVOTE")) {
                    // The vote reply goes on without CheckForErrors, unlike the other replies
                    // here.
                    receiveSurveyAnswer(taskTask.result);
                }
            }
            @Override
            public void onFailure(String error) {
                // Error.
                if (DebugMode) Log.v("KaiserTag", "Error: " + error);
            }
        };


        onResponseListener3 = new DownloadTask.OnResponseListener() {
            @Override
            public void onSuccess() {
                // The transfer has finished.
                if (buyTask.paramFunction.equals("BOUGHTHIDEOUTPLANS")) {
                    // dismiss is only called while the shop is marked visible, and the flag is
                    // cleared with it so the two stay in step.
                    if (ShopPopUpVisible) {
                        shopDialog.dismiss();
                        ShopPopUpVisible = false;
                    }
                    new AlertDialog.Builder(ActivityMain.this)
                            .setMessage(getString(R.string.BuyHideoutPlansBought))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
				// Buy ProFlat or Donate?
				if (buyTask.paramFunction.equals("BOUGHTPROFLAT")) {
					if (ShopPopUpVisible) {
						shopDialog.dismiss();
						ShopPopUpVisible = false;
					}
					String BoughtMSG = getString(R.string.BuyProtectionFlatBought);
					// A pending donation is settled by this purchase. Its target is cleared and
					// the donation text is shown in place of the normal bought message.
					if (DonateActive) {
						DonateActive = false;
						DonateTarget = "";
						BoughtMSG = getString(R.string.BuyProtectionFlatDonate);
					}
					new AlertDialog.Builder(ActivityMain.this)
							.setMessage(BoughtMSG)
							.setCancelable(true)
							.setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							})
							.show();
				}
                // Buy round pass?
                if (buyTask.paramFunction.equals("BOUGHTROUNDPASS")) {
                    // Only the round pass and the donate check go through CheckForErrors. The two
                    // purchase confirmations above show their dialog whatever the result holds.
                    if (CheckForErrors(buyTask)) {
                        receiveBoughtRoundPass(buyTask.result);
                    }
                }
				// Check before Donate
				if (buyTask.paramFunction.equals("DONATECHECKTARGET")) {
					if (CheckForErrors(buyTask)) {
						receiveCheckDonateFlat(buyTask.result);
					}
				}
            }
			
            @Override
            public void onFailure(String error) {
                // Error.
                if (DebugMode) Log.v("KaiserTag", "Error: " + error);
            }
        };

        // Success is ignored for requests given this listener; only failures are logged, and only
        // in debug mode.
        onResponseListener4 = new DownloadTask.OnResponseListener() {
            @Override
            public void onSuccess() {
                // The transfer has finished.
            }
            @Override
            public void onFailure(String error) {
                // Error.
                if (DebugMode) Log.v("KaiserTag", "Error: " + error);
            }
        };


    }

}
