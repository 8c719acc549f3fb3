/*
 * Shows the list of game worlds fetched from the server, lets the player enter one (with a PIN
 * check for protected worlds), and runs the flow for creating a new world after a PIN or purchase
 * check. Every server call goes through one DownloadTask kept in SendWorldsTask. Its paramFunction
 * tag tells the shared onResponseListener which receive method should handle the reply. Paid
 * worlds use the bound Play in-app billing service: startBuy launches the buy flow,
 * onActivityResult checks the result, inAppBuyGoogle reports it to the server, and
 * receiveInAppBuyGoogle restarts the new-world flow. Choosing a world stores its id, name and
 * color in the "ArtTraderGlobal" preferences and returns to ActivityMain.
 */
package de.talvorio.kaiser;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class ActivityWorlds extends Activity {
	/**
	 * Static lists shared across instances. AllWorlds holds each visible world's raw "#WD#" record
	 * with a "#WD#1" or "#WD#0" flag appended. AllWorldsIds holds that world's numeric id at the
	 * same index. The item click handler and receiveChkPin look up one list by an index or id
	 * taken from the other, so both must be added to and cleared together.
	 */
	static ArrayList<String> AllWorlds = new ArrayList<String>();
	static ArrayList<Integer> AllWorldsIds = new ArrayList<Integer>();
	ListArrayAdapterMsgs adapter;
	private ListView listVWorlds;
	private TextView tVBtnNewWorld;
	private ImageView iVWorldInfo;
	private SharedPreferences appPrefsWorld;
	private SharedPreferences appPrefs;
	private Dialog myPINDialog;
	private Dialog myNewWordDialog;
	/**
	 * The most recently started request. onResponseListener reads paramFunction, result,
	 * paramWorldId and paramText from whatever task this field points to when a reply arrives, so
	 * creating a new task replaces the one the listener will inspect.
	 */
	private DownloadTask SendWorldsTask;
	private Boolean UserFontEnabled = true;
	/**
	 * Id of a purchase not yet spent on a world, persisted under "AppPrefLastPurchaseID". While it
	 * is non-empty, the new-world button sends it to the server as the PIN instead of opening the
	 * PIN dialog. It is cleared after a successful creation or a rejecting reply.
	 */
	private String LastPurchaseID = "";
	private String LastPurchaseItem = "";
	/**
	 * ScrollState stays 0 and only serves as the starting value for the Integer fields below that
	 * are initialised from it.
	 */
	private Integer ScrollState = 0;
	/**
	 * First visible row, remembered when a world is tapped. receiveWorlds uses it to restore the
	 * scroll position and keeps requesting lists until LoadCount * MaxDB reaches it.
	 */
	private Integer listPosUsed = ScrollState;
	/**
	 * Set while a list or purchase request is running so getWorlds does not start another one. It
	 * is cleared by receiveWorlds and receiveInAppBuyGoogle.
	 */
	private Boolean isLoading = false;
	/**
	 * Number of rows counted per loaded response in the scroll-restore check in receiveWorlds.
	 */
	private Integer MaxDB = 100;
	/**
	 * World id read from preferences in onCreate. onBackPressed reopens ActivityMain only when it
	 * is positive.
	 */
	private Integer WorldId = ScrollState;
	/**
	 * PIN or purchase id sent as the PINNWDO value when the create-world form is submitted. It is
	 * overwritten by the "PIN" the server returns in receiveChkPinNw.
	 */
	private String NewWorldPin = "0";
	/**
	 * Player limit returned by the server for the new world. 0 means the reply gave no limit, and
	 * the max-players slider then gets a range of 500.
	 */
	private Integer NewWorldMaxPlayers = ScrollState;
	private Integer NewWorldMaxMines = 10;
	/**
	 * Stays "0" until the intro dialog from onResume is tapped or cancelled. It is persisted as
	 * "1" after that.
	 */
	private String WorldInfoShowed = "0";
	/**
	 * Filled by splitting the "prices" value of a world-list reply on "#PD#". startShop treats
	 * index 0 as the free-world flag and indexes 1 to 5 as the displayed prices.
	 */
	String Prices[] = {};
	/**
	 * Loaded counts the records parsed over all list replies. LoadCount counts list replies since
	 * it was last reset to 0, and a value of 0 means the next reply replaces the list instead of
	 * adding to it.
	 */
	private Integer Loaded = ScrollState;
	private Integer LoadCount = ScrollState;
	private Handler mHandler = new Handler();
	int currentPosition = 0;
	/**
	 * Billing service proxy. It is null until mServiceConn connects and again after a disconnect.
	 */
	IInAppBillingService mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_worlds);
		// Hides the status bar. The title bar was already removed before setContentView, which is
		// the point where window features can still be requested.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Two preference files are used. "ArtTraderGlobal" holds the chosen world, purchase state
		// and intro flag; "ArtTraderPrefs" holds user settings such as the font switch handed to
		// the list adapter.
		appPrefsWorld = getSharedPreferences("ArtTraderGlobal", MODE_PRIVATE);
		WorldId = appPrefsWorld.getInt("AppPrefsWorldId", 0);
		LastPurchaseID = appPrefsWorld.getString("AppPrefLastPurchaseID", "");
		LastPurchaseItem = appPrefsWorld.getString("AppPrefLastPurchaseItem",
				"");
		WorldInfoShowed = appPrefsWorld.getString("AppPrefsWorldInfoShowed", "0");
		appPrefs = getSharedPreferences("ArtTraderPrefs", MODE_PRIVATE);
		UserFontEnabled = appPrefs.getBoolean("AppPrefsFontEnabled", true);
		ImageView iVHelp = (ImageView) findViewById(R.id.iVWorldInfo);
		TextView tVName = (TextView) findViewById(R.id.tVName);
		tVName.setTypeface(ActivityMain.typeBold);
		listVWorlds = (ListView) findViewById(R.id.listVWorlds);
		listVWorlds.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		listVWorlds.setBackgroundColor(Color.TRANSPARENT);
		listVWorlds.setCacheColorHint(Color.TRANSPARENT);
		tVBtnNewWorld = (TextView) findViewById(R.id.tVBtnNewWorld);
		tVBtnNewWorld.setTypeface(ActivityMain.typeNormal);
		// When a stored purchase exists, the button checks it on the server right away. Otherwise
		// it opens popup_enter_pin in its choice view, from which the player either reveals the
		// PIN entry fields or goes to the shop.
		tVBtnNewWorld.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!LastPurchaseID.equals("")) {
					NewWorldPin = LastPurchaseID;
					SendWorldsTask = new DownloadTask(ActivityWorlds.this,
							getString(R.string.worldCheckBought),
							onResponseListener);
					// The CHECKPINNW tag makes onResponseListener hand the reply to
					// receiveChkPinNw. That method must cope with myPINDialog being null, because
					// this path creates no dialog.
					SendWorldsTask.paramFunction = "CHECKPINNW";
					SendWorldsTask.paramWorldId = -1;
					SendWorldsTask.paramVersion = "0.761";
					SendWorldsTask.showWaitDialog = true;
					try {
						SendWorldsTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"
								+ ActivityMain.WWWurl + "?PINNW="
								+ NewWorldPin);
					} catch (Exception e) {
						if (ActivityMain.DebugMode)
							Log.v("ERROR", "Exception: " + e.getMessage());
					}
				}
				else {
					// PIN enter dialog
					myPINDialog = new Dialog(ActivityWorlds.this);
					myPINDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					myPINDialog.setContentView(R.layout.popup_enter_pin);
					myPINDialog.setCancelable(true);
					TextView tVMsgTo = (TextView) myPINDialog
							.findViewById(R.id.tVMsgTo);
					tVMsgTo.setTypeface(ActivityMain.typeNormal);
					tVMsgTo.setText(getString(R.string.worldCreatePINInfo));
					TextView tVSendContactBtn = (TextView) myPINDialog
							.findViewById(R.id.tVSendContactBtn);
					tVSendContactBtn.setTypeface(ActivityMain.typeNormal);
					final TextView tVStartBtnPurchase = (TextView) myPINDialog
							.findViewById(R.id.tVStartBtnPurchase);
					tVStartBtnPurchase.setTypeface(ActivityMain.typeNormal);
					final TextView tVpopProtectInfo = (TextView) myPINDialog
							.findViewById(R.id.tVpopProtectInfo);
					tVpopProtectInfo.setText(getString(R.string.worldCreatePINMsg));
					final TextView tVPinNewWorldBtn = (TextView) myPINDialog
							.findViewById(R.id.tVPinNewWorldBtn);
					final TextView tVPurchaseInfo = (TextView) myPINDialog
							.findViewById(R.id.tVPurchaseInfo);
					TextView tVPurchaseHead = (TextView) myPINDialog
							.findViewById(R.id.tVPurchaseHead);
					tVPurchaseHead.setTypeface(ActivityMain.typeNormal);
					final EditText eTenterText = (EditText) myPINDialog
							.findViewById(R.id.eTenterText);
					final LinearLayout lLSendMsgBtn = (LinearLayout) myPINDialog
							.findViewById(R.id.lLSendMsgBtn);
					final LinearLayout lLnewWorldPinHead = (LinearLayout) myPINDialog
							.findViewById(R.id.lLnewWorldPinHead);
					final LinearLayout lLinAppPurchaseHead = (LinearLayout) myPINDialog
							.findViewById(R.id.lLinAppPurchaseHead);
					final LinearLayout lLStartPurchaseBtn = (LinearLayout) myPINDialog
							.findViewById(R.id.lLStartPurchaseBtn);
					// Switches the same dialog from the choice view to the PIN entry view by
					// showing the input, hint and send button and hiding the purchase section.
					tVPinNewWorldBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							tVPinNewWorldBtn.setVisibility(View.GONE);
							tVPurchaseInfo.setVisibility(View.GONE);
							lLnewWorldPinHead.setVisibility(View.VISIBLE);
							eTenterText.setVisibility(View.VISIBLE);
							tVpopProtectInfo.setVisibility(View.VISIBLE);
							lLSendMsgBtn.setVisibility(View.VISIBLE);
							lLinAppPurchaseHead.setVisibility(View.GONE);
							lLStartPurchaseBtn.setVisibility(View.GONE);
						}
					});
					tVStartBtnPurchase.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Dismissed first because startShop puts the shop dialog into the same
							// myPINDialog field. Without this, the enter-PIN dialog would stay on
							// screen with nothing referring to it.
							if (myPINDialog.isShowing())
								myPINDialog.dismiss();
							startShop();
						}
					});
					lLSendMsgBtn
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// PINs shorter than 4 or longer than 50 characters never reach
									// the server. They take the same "fail" path as a rejected
									// PIN, so "123" shows the PIN error toast right away.
									if (eTenterText.getText().toString()
											.length() < 4) {
										receiveChkPinNw("fail");
									} else {
										if (eTenterText.getText().toString()
												.length() > 50) {
											receiveChkPinNw("fail");
										} else {
											SendWorldsTask = new DownloadTask(
													ActivityWorlds.this,
													getString(R.string.pleaseWaitMsg),
													onResponseListener);
											SendWorldsTask.paramFunction = "CHECKPINNW";
											SendWorldsTask.paramWorldId = -1;
											SendWorldsTask.paramVersion = "0.761";
											SendWorldsTask.showWaitDialog = true;
											try {
												// The typed PIN is URL-encoded as UTF-8 so that
												// characters such as '&' or spaces stay inside the
												// PINNW query value.
												SendWorldsTask
														.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"
																+ ActivityMain.WWWurl
																+ "?PINNW="
																+ URLEncoder.encode(eTenterText
																		.getText()
																		.toString(), "UTF-8"));
											} catch (Exception e) {
												if (ActivityMain.DebugMode)
													Log.v("ERROR", "Exception: "
															+ e.getMessage());
											}
										}
									}
								}
							});
					myPINDialog.show();
				}
			}
		});
		// The help icon shows the same intro popup as onResume, but without the handlers that mark
		// the intro as seen.
		iVHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog myDialog = new Dialog(ActivityWorlds.this);
				myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				myDialog.setContentView(R.layout.popup_world_intro);
				myDialog.setCancelable(true);
				myDialog.show();
			}
		});
		// Binds to the Play billing service. mServiceConn fills mService asynchronously, so
		// startBuy only reaches the billing service once the connection has completed.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resetting LoadCount makes the coming reply rebuild the list from scratch. The list is
		// therefore reloaded every time the activity comes to the front.
		LoadCount = 0;
		getWorlds(true);
		// The intro is shown on every resume until the player taps lLProtectInfo or cancels the
		// dialog. Both handlers write "1" to the preferences and the field, so it is not shown
		// again.
		if (WorldInfoShowed.equals("0")) {
			final Dialog myDialog = new Dialog(ActivityWorlds.this);
			myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			myDialog.setContentView(R.layout.popup_world_intro);
			myDialog.setCancelable(true);
			LinearLayout lLProtectInfo = (LinearLayout) myDialog
					.findViewById(R.id.lLProtectInfo);
			lLProtectInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences.Editor Ed = appPrefsWorld.edit();
					Ed.putString("AppPrefsWorldInfoShowed", "1");
					WorldInfoShowed = "1";
					Ed.commit();
					myDialog.dismiss();
				}
			});
			myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					SharedPreferences.Editor Ed = appPrefsWorld.edit();
					Ed.putString("AppPrefsWorldInfoShowed", "1");
					WorldInfoShowed = "1";
					Ed.commit();
					myDialog.dismiss();
				}
			});
			myDialog.show();
		}
	}

	@Override
	public void onBackPressed() {
		// The superclass call finishes this activity. When a world is already chosen, ActivityMain
		// is also brought to the front with CLEAR_TOP and SINGLE_TOP so an existing instance is
		// reused. getWorlds and onFailure also call this method on network errors.
		super.onBackPressed();
		if (WorldId > 0) {
			final Intent myIntent = new Intent(ActivityWorlds.this,
					ActivityMain.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(myIntent);
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds only while mService is set. That is the case only between onServiceConnected and
		// onServiceDisconnected.
		if (mService != null) {
			unbindService(mServiceConn);
		}
	}

	/**
	 * Keeps mService in step with the billing binding. The proxy is built from the binder on
	 * connect and dropped on disconnect.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (ActivityMain.DebugMode)
				Log.v("DEBUG", "No Service");
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name,
									   IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (ActivityMain.DebugMode)
			Log.v("DEBUG", "In ActivityResult (ActivityWorlds), RequestCode: " + String.valueOf(requestCode));
		// 1001 is the request code that startBuy passes to startIntentSenderForResult, so only
		// replies from the buy flow are handled here.
		if (requestCode == 1001) {
			data.getIntExtra("RESPONSE_CODE", -1);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			if (resultCode == RESULT_OK) {
				try {
					String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
					// Reads productId, purchaseState, developerPayload and purchaseToken from the
					// purchase JSON. The token becomes LastPurchaseID. orderId is optional, and a
					// fixed text is used when it is absent.
					JSONObject jo = new JSONObject(purchaseData);
					LastPurchaseItem = jo.getString("productId");
					int purchaseState = jo.getInt("purchaseState");
					String devPayload = jo.getString("developerPayload");
					LastPurchaseID = jo.getString("purchaseToken");
					String orderID = "No order Id, maybe test purchase via Playstore?";
					if (jo.has("orderId"))
						orderID = jo.getString("orderId");
					// The purchase is accepted only when the payload equals exactly the deviceID +
					// ":::" + productId string that startBuy sent, and purchaseState is 0. The id
					// is stored before it is reported, so if the report fails the new-world button
					// still finds it and sends it as a PIN.
					if (devPayload.equals(deviceID + ":::" + LastPurchaseItem) && purchaseState == 0) {
						SharedPreferences.Editor Ed = appPrefsWorld.edit();
						Ed.putString("AppPrefLastPurchaseID", LastPurchaseID);
						Ed.putString("AppPrefLastPurchaseItem", LastPurchaseItem);
						Ed.commit();
						inAppBuyGoogle(LastPurchaseItem, LastPurchaseID, orderID);
						// Consuming the purchase lets the same item be bought again. This happens
						// as soon as the report has been started, not after the server has
						// answered.
						mService.consumePurchase(3, getPackageName(), LastPurchaseID);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.v("DEBUG", "Buying failed: Result code == " + String.valueOf(resultCode));
			}
		}
	}

	/**
	 * Sends a purchase to the server under the BOUGHT tag, and the reply goes to
	 * receiveInAppBuyGoogle. It is called for verified store purchases from onActivityResult and
	 * for the free "world_priv" item directly from startBuy.
	 */
	private void inAppBuyGoogle(String paramWorldPurchaseItem, String paramWorldPurchaseID, String paramWorldPurchaseOrderID) {
		String deviceID = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		SendWorldsTask = new DownloadTask(ActivityWorlds.this,
				getString(R.string.pleaseWaitMsg), onResponseListener);
		SendWorldsTask.paramFunction = "BOUGHT";
		SendWorldsTask.paramWorldId = -1;
		SendWorldsTask.paramVersion = "0.761";
		SendWorldsTask.paramWorldPurchaseID = paramWorldPurchaseID;
		SendWorldsTask.paramWorldPurchaseItem = paramWorldPurchaseItem;
		SendWorldsTask.paramWorldPurchaseDeviceID = deviceID;
		SendWorldsTask.paramWorldPurchaseOrderID = paramWorldPurchaseOrderID;
		try {
			SendWorldsTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"
					+ ActivityMain.WWWurl + "?setInAppPurchase=1");
			// Blocks getWorlds until receiveInAppBuyGoogle clears the flag, so a list reload
			// cannot replace SendWorldsTask while the purchase reply is pending.
			isLoading = true;
		} catch (Exception e) {
			if (ActivityMain.DebugMode)
				Log.v("ERROR", "Exception: " + e.getMessage());
		}
	}

	/**
	 * Requests the world list under the GETWORLDS tag, sending offset "0", the device id and the
	 * locale language. The reply goes to receiveWorlds. The call does nothing while another list
	 * or purchase request is running.
	 */
	private void getWorlds(Boolean showDia) {
		if (isLoading)
			return;
		if (ActivityMain.DebugMode)
			Log.v("DEBUG", "getWorlds starting...");
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean t = ActivityMain.isNetworkAvailable(connectivityManager);
		// Without a network the activity shows a toast and goes back instead of sending the
		// request.
		if (!t) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG)
					.show();
			onBackPressed();
		} else {
			String deviceID = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
			SendWorldsTask = new DownloadTask(ActivityWorlds.this,
					getString(R.string.pleaseWaitMsg), onResponseListener);
			SendWorldsTask.paramFunction = "GETWORLDS";
			SendWorldsTask.paramWorldId = -1;
			SendWorldsTask.paramVersion = "0.761";
			SendWorldsTask.paramOffset = "0";
			SendWorldsTask.paramID = deviceID;
			SendWorldsTask.paramLanguage = Locale.getDefault().getLanguage();
			// showDia is false only for the follow-up reloads that receiveWorlds starts to restore
			// the scroll position, so those run without a wait dialog.
			if (showDia)
				SendWorldsTask.showWaitDialog = true;
			try {
				SendWorldsTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"
						+ ActivityMain.WWWurl + "?getWorlds=1");
				isLoading = true;
			} catch (Exception e) {
				if (ActivityMain.DebugMode)
					Log.v("ERROR", "Exception: " + e.getMessage());
			}
		}
	}

	/**
	 * Parses the world list and rebuilds the adapter. Records in "allWorlds" are separated by
	 * "#W#" and their fields by "#WD#". Fields 0 (id), 1 and 2 (names), 4, 6, 7 and 8 (color) are
	 * used here and in the click handler.
	 */
	private void receiveWorlds(String resultVal) {
		isLoading = false;
		// If the JSON cannot be parsed, or RequestResult is not "getWorlds", allMsgs stays empty.
		// The list is then still cleared when LoadCount is 0 and redrawn without rows.
		String allMsgs[] = {};
		try {
			JSONObject jsonRootObject = new JSONObject(resultVal);
			if (jsonRootObject.has("RequestResult")) {
				String RequestResult = jsonRootObject.getString("RequestResult");
				if (RequestResult.equals("getWorlds")) {
					String allMsg = jsonRootObject.getString("allWorlds");
					allMsgs = allMsg.split("#W#");
				}
				if (jsonRootObject.has("prices")) {
					Prices = jsonRootObject.getString("prices").split("#PD#");
				}
			}
		} catch (Exception e) {
			if (ActivityMain.DebugMode)
				Log.v("ERROR", "Exception JSON..." + e.getMessage());
		}
		// A first reply after a reset clears both shared lists together, keeping their indexes
		// aligned.
		if (LoadCount == 0) {
			AllWorlds.removeAll(AllWorlds);
			AllWorldsIds.removeAll(AllWorldsIds);
			listVWorlds.setAdapter(null);
		}
		int pos1 = listVWorlds.getFirstVisiblePosition();
		LoadCount += 1;
		for (int i = 0; i < allMsgs.length; i++) {
			Loaded += 1;
			String msgs[] = allMsgs[i].split("#WD#");
			SharedPreferences appPrefsUser;
			// World 1 keeps its user data in the plain "ArtTraderPrefs" file. Every other world
			// uses "ArtTraderPrefs" plus its id, so world 12 reads "ArtTraderPrefs12".
			if (msgs[0].equals("1")) {
				appPrefsUser = getSharedPreferences("ArtTraderPrefs", MODE_PRIVATE);
			} else {
				appPrefsUser = getSharedPreferences("ArtTraderPrefs" + msgs[0], MODE_PRIVATE);
			}
			String userPW = appPrefsUser.getString("AppPrefsID", "");
			// A world is listed when field 7 is "0", when fields 6 and 7 differ, or when the
			// player has a stored AppPrefsID for it. For example, fields 6 and 7 both "20" with no
			// stored ID hides the world.
			if (msgs[7].equals("0") || !msgs[7].equals(msgs[6]) || !userPW.equals("")) {
				AllWorldsIds.add(Integer.valueOf(msgs[0]));
				// The appended flag tells ListArrayAdapterWorlds whether the player has a stored
				// ID for that world.
				if (!userPW.equals("")) {
					AllWorlds.add(allMsgs[i] + "#WD#1");
				} else {
					AllWorlds.add(allMsgs[i] + "#WD#0");
				}
			}
		}
		// The adapter is always rebuilt from the whole accumulated list, not only from the rows of
		// this reply.
		String[] allMs = AllWorlds.toArray(new String[0]);
		ListArrayAdapterWorlds worldsAdapter = new ListArrayAdapterWorlds(ActivityWorlds.this, allMs,
				UserFontEnabled);
		listVWorlds.setAdapter(worldsAdapter);
		// Later replies keep the view near where it was, at the previous first visible row plus
		// one. The click listener is only installed on the first reply that parsed at least one
		// record.
		if (LoadCount > 1) {
			listVWorlds.setSelectionFromTop(pos1 + 1, 0);
		} else {
			if (Loaded > 0) {
				listVWorlds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> a, View v, int position, long id) {
						listPosUsed = listVWorlds.getFirstVisiblePosition();
						if (ActivityMain.DebugMode)
							Log.v("DEBUG",
									"Selected World: "
											+ String.valueOf(AllWorldsIds.get(position)));
						String WorldName = "";
						String msgs[] = AllWorlds.get(position).split("#WD#");
						// A German locale shows the name from field 1; every other locale uses
						// field 2.
						if (Locale.getDefault().getLanguage().equals("de")) {
							WorldName = msgs[1];
						} else {
							WorldName = msgs[2];
						}
						// When field 4 is "1", the world's preferences decide whether to ask for a
						// PIN. A missing AppPrefsYear (default "5") or a stored "5" opens enterPIN
						// instead of entering the world.
						if (msgs[4].equals("1")) {
							SharedPreferences WorldPrefs;
							if (AllWorldsIds.get(position) == 1) {
								WorldPrefs = getSharedPreferences("ArtTraderPrefs", MODE_PRIVATE);
							} else {
								WorldPrefs = getSharedPreferences("ArtTraderPrefs" + msgs[0], MODE_PRIVATE);
							}
							if (WorldPrefs.getString("AppPrefsYear", "5").equals("5")) {
								enterPIN(v, AllWorldsIds.get(position), position, WorldName);
								return;
							}
						}
						// Entering a world stores its id, the localised name and the color from
						// field 8. ActivityMain then opens with the same flags used in
						// onBackPressed.
						SharedPreferences.Editor Ed = appPrefsWorld.edit();
						Ed.putInt("AppPrefsWorldId",
								AllWorldsIds.get(position));
						Ed.putString("AppPrefsWorldName", WorldName);
						Ed.putString("AppPrefsWorldColor",
								msgs[8]);
						Ed.commit();
						final Intent myIntent = new Intent(
								ActivityWorlds.this, ActivityMain.class);
						myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(myIntent);
						finish();
					}
				});
			}
		}
		// Restores a remembered row by loading until enough rows are counted. With listPosUsed 250
		// and MaxDB 100, replies 1 and 2 give 100 and 200, which are below 250, so
		// getWorlds(false) runs again. Reply 3 gives 300, so the list scrolls to row 250 and the
		// value resets to 0.
		if (listPosUsed > 0) {
			if (LoadCount * MaxDB < listPosUsed) {
				getWorlds(false);
			} else {
				listVWorlds.setSelectionFromTop(listPosUsed, 0);
				listPosUsed = 0;
			}
		}
	}

	/**
	 * Opens popup_enter_pin in PIN-only mode for a protected world, hiding the purchase parts. The
	 * send button checks the PIN under the CHECKPIN tag. The world id and name ride on the task so
	 * onSuccess can return them to receiveChkPin.
	 */
	public void enterPIN(View v, final Integer WorldID, final int WorldPos,
			final String WorldNAME) {
		// PIN enter dialog
		myPINDialog = new Dialog(ActivityWorlds.this);
		myPINDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myPINDialog.setContentView(R.layout.popup_enter_pin);
		myPINDialog.setCancelable(true);
		TextView tVMsgTo = (TextView) myPINDialog.findViewById(R.id.tVMsgTo);
		tVMsgTo.setTypeface(ActivityMain.typeNormal);
		TextView tVSendContactBtn = (TextView) myPINDialog
				.findViewById(R.id.tVSendContactBtn);
		tVSendContactBtn.setTypeface(ActivityMain.typeNormal);
		LinearLayout lLinAppPurchaseHead = (LinearLayout) myPINDialog
				.findViewById(R.id.lLinAppPurchaseHead);
		lLinAppPurchaseHead.setVisibility(View.GONE);
		LinearLayout lLStartPurchaseBtn = (LinearLayout) myPINDialog
				.findViewById(R.id.lLStartPurchaseBtn);
		lLStartPurchaseBtn.setVisibility(View.GONE);
		TextView tVPurchaseInfo = (TextView) myPINDialog
				.findViewById(R.id.tVPurchaseInfo);
		tVPurchaseInfo.setVisibility(View.GONE);
		TextView tVPinNewWorldBtn = (TextView) myPINDialog
				.findViewById(R.id.tVPinNewWorldBtn);
		tVPinNewWorldBtn.setVisibility(View.GONE);
		TextView tVpopProtectInfo = (TextView) myPINDialog
				.findViewById(R.id.tVpopProtectInfo);
		final EditText eTenterText = (EditText) myPINDialog
				.findViewById(R.id.eTenterText);
		LinearLayout lLnewWorldPinHead = (LinearLayout) myPINDialog
				.findViewById(R.id.lLnewWorldPinHead);
		lLnewWorldPinHead.setVisibility(View.VISIBLE);
		eTenterText.setVisibility(View.VISIBLE);
		tVpopProtectInfo.setVisibility(View.VISIBLE);
		LinearLayout lLSendMsgBtn = (LinearLayout) myPINDialog
				.findViewById(R.id.lLSendMsgBtn);
		lLSendMsgBtn.setVisibility(View.VISIBLE);
		lLSendMsgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same 4 to 50 character rule as the new-world PIN. Out-of-range input
				// goes straight to receiveChkPin as "fail".
				if (eTenterText.getText().toString().length() < 4) {
					receiveChkPin("fail", 0, "");
				} else {
					if (eTenterText.getText().toString().length() > 50) {
						receiveChkPin("fail", 0, "");
					} else {
						SendWorldsTask = new DownloadTask(ActivityWorlds.this,
								getString(R.string.pleaseWaitMsg),
								onResponseListener);
						SendWorldsTask.paramWorldId = WorldID;
						SendWorldsTask.paramFunction = "CHECKPIN";
						SendWorldsTask.paramVersion = "0.761";
						// paramText carries the world name so that receiveChkPin can store it when
						// the PIN is accepted.
						SendWorldsTask.paramText = WorldNAME;
						SendWorldsTask.showWaitDialog = true;
						try {
							SendWorldsTask.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"
									+ ActivityMain.WWWurl
									+ "?checkPIN="
									+ String.valueOf(WorldID)
									+ "&PIN="
									+ URLEncoder.encode(eTenterText.getText().toString(), "UTF-8"));
						} catch (Exception e) {
							if (ActivityMain.DebugMode)
								Log.v("ERROR", "Exception: " + e.getMessage());
						}
					}
				}
			}
		});
		myPINDialog.show();
	}

	/**
	 * Routes each successful reply by the tag of the current SendWorldsTask. Each branch clears
	 * the tag before calling its handler, so the later if-tests cannot match the same task again,
	 * even though they are not chained with else.
	 */
	protected DownloadTask.OnResponseListener onResponseListener = new DownloadTask.OnResponseListener() {

		@Override
		public void onSuccess() {
			if (SendWorldsTask.paramFunction.equals("GETWORLDS")) {
				SendWorldsTask.paramFunction = "";
				receiveWorlds(SendWorldsTask.result);
			}
			if (SendWorldsTask.paramFunction.equals("CHECKPIN")) {
				SendWorldsTask.paramFunction = "";
				receiveChkPin(SendWorldsTask.result, SendWorldsTask.paramWorldId,
						SendWorldsTask.paramText);
				// Resets the world id on the task after receiveChkPin has already received its
				// value as an argument.
				SendWorldsTask.paramWorldId = 0;
			}
			if (SendWorldsTask.paramFunction.equals("CHECKPINNW")) {
				SendWorldsTask.paramFunction = "";
				NewWorldPin = SendWorldsTask.paramText;
				receiveChkPinNw(SendWorldsTask.result);
			}
			if (SendWorldsTask.paramFunction.equals("CREATEWORLD")) {
				SendWorldsTask.paramFunction = "";
				receiveCreateWorld(SendWorldsTask.result);
			}
			if (SendWorldsTask.paramFunction.equals("BOUGHT")) {
				SendWorldsTask.paramFunction = "";
				receiveInAppBuyGoogle(SendWorldsTask.result);
			}
		}

		@Override
		public void onFailure(String resultVal) {
			if (ActivityMain.DebugMode)
				Log.v("TMP", "Error: " + resultVal);
			Toast.makeText(getApplicationContext(),
					getString(R.string.ErrorNoInternet), Toast.LENGTH_LONG)
					.show();
			onBackPressed();
		}
	};

	/**
	 * Handles the PIN check for an existing world. The dialog is dismissed in every case, so a
	 * wrong PIN means reopening the prompt from the list.
	 */
	private void receiveChkPin(String resultString, final int WorldID, final String WorldName) {
		if (myPINDialog.isShowing())
			myPINDialog.dismiss();
		if (resultString.equals("fail")) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.enterPinError), Toast.LENGTH_LONG)
					.show();
		} else {
			try {
				JSONObject jsonRootObject = new JSONObject(resultString);
				// A JSON reply with an "Error" key counts as a wrong PIN. Any other JSON reply
				// accepts the PIN and enters the world.
				if (jsonRootObject.has("Error")) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.enterPinError),
							Toast.LENGTH_LONG).show();
				} else {
					SharedPreferences.Editor Ed = appPrefsWorld.edit();
					Ed.putInt("AppPrefsWorldId", WorldID);
					Ed.putString("AppPrefsWorldName", WorldName);
					// The color is found by looking up the world's index in AllWorldsIds and
					// taking field 8 of the matching AllWorlds record. The int id is boxed to an
					// Integer, so indexOf compares by value.
					Ed.putString("AppPrefsWorldColor", AllWorlds.get(AllWorldsIds.indexOf(WorldID)).split("#WD#")[8]);
					Ed.commit();
					final Intent myIntent = new Intent(ActivityWorlds.this,
							ActivityMain.class);
					myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(myIntent);
					finish();
				}
			} catch (Exception e) {
				if (ActivityMain.DebugMode)
					Log.v("ERROR", "Exception JSON..." + e.getMessage());
			}
		}
	}

	private void receiveChkPinNw(String resultString) {
		// The null check is needed because the stored-purchase path in onCreate sends CHECKPINNW
		// without ever creating myPINDialog.
		if (myPINDialog != null && myPINDialog.isShowing())
			myPINDialog.dismiss();
		if (resultString.equals("fail")) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.enterPinError), Toast.LENGTH_LONG)
					.show();
		} else {
			try {
				JSONObject jsonRootObject = new JSONObject(resultString);
				// A rejecting reply also drops any stored purchase id, so the next press of the
				// new-world button shows the PIN dialog instead of resending that id.
				if (jsonRootObject.has("Error")) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.enterPinError),
							Toast.LENGTH_LONG).show();
					if (!LastPurchaseID.equals("")) {
						SharedPreferences.Editor Ed = appPrefsWorld.edit();
						Ed.putString("AppPrefLastPurchaseID", "");
						Ed.putString("AppPrefLastPurchaseItem", "");
						Ed.commit();
						LastPurchaseID = "";
						LastPurchaseItem = "";
					}
				}
				if (!jsonRootObject.has("PIN")) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.enterPinError),
							Toast.LENGTH_LONG).show();
				} else {
					// The reply's PIN replaces NewWorldPin and is later sent with the create
					// request. The limits fall back to 0 players (no limit) and 10 mines when the
					// reply leaves them out.
					NewWorldPin = jsonRootObject.getString("PIN");
					if (jsonRootObject.has("maxPlayers"))
						NewWorldMaxPlayers = jsonRootObject.getInt("maxPlayers");
					else NewWorldMaxPlayers = 0;
					if (jsonRootObject.has("maxMines"))
						NewWorldMaxMines = jsonRootObject.getInt("maxMines");
					else NewWorldMaxMines = 10;
					myNewWordDialog = new Dialog(ActivityWorlds.this);
					myNewWordDialog
							.requestWindowFeature(Window.FEATURE_NO_TITLE);
					myNewWordDialog
							.setContentView(R.layout.popup_new_world_options);
					myNewWordDialog.setCancelable(true);
					// The back key reloads the list from scratch and closes the form. Returning
					// false lets the dialog run its own back handling as well.
					myNewWordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							switch (keyCode) {
								case KeyEvent.KEYCODE_BACK:
									// HardBackBtn
									LoadCount = 0;
									getWorlds(true);
									myNewWordDialog.dismiss();
									break;
							}
							return false;
						}
					});
					final SeekBar sBMines = (SeekBar) myNewWordDialog.findViewById(R.id.sBMines);
					final SeekBar sBMaxPlayers = (SeekBar) myNewWordDialog
							.findViewById(R.id.sBMaxPlayers);
					final SeekBar sBMinPlayers = (SeekBar) myNewWordDialog
							.findViewById(R.id.sBMinPlayers);
					final SeekBar sBBotPlayers = (SeekBar) myNewWordDialog
							.findViewById(R.id.sBBotPlayers);
					final SeekBar sBGold = (SeekBar) myNewWordDialog.findViewById(R.id.sBGold);
					final EditText eTPIN2 = (EditText) myNewWordDialog.findViewById(R.id.eTPIN2);
					final EditText eTName = (EditText) myNewWordDialog.findViewById(R.id.eTName);
					final EditText eTeMail = (EditText) myNewWordDialog.findViewById(R.id.eTeMail);
					final TextView tVMaxPlayers = (TextView) myNewWordDialog
							.findViewById(R.id.tVMaxPlayers);
					final TextView tVMinPlayers = (TextView) myNewWordDialog
							.findViewById(R.id.tVMinPlayers);
					final TextView tVBotPlayers = (TextView) myNewWordDialog
							.findViewById(R.id.tVBotPlayers);
					final TextView tVMines = (TextView) myNewWordDialog.findViewById(R.id.tVMines);
					final TextView tVGold = (TextView) myNewWordDialog.findViewById(R.id.tVGold);
					final ImageView iVLockStatus = (ImageView) myNewWordDialog
							.findViewById(R.id.iVLockStatus);
					final TextView tVMaxPlayersHint = (TextView) myNewWordDialog
							.findViewById(R.id.tVMaxPlayersHint);
					final TextView tVBotPlayersHint = (TextView) myNewWordDialog
							.findViewById(R.id.tVBotPlayersHint);
					final TextView tVPinHint = (TextView) myNewWordDialog
							.findViewById(R.id.tVPinHint);
					final RadioGroup rGBarbarians = (RadioGroup) myNewWordDialog
							.findViewById(R.id.rGBarbarians);
					final RadioGroup rGWarTimes = (RadioGroup) myNewWordDialog
							.findViewById(R.id.rGWarTimes);
					final RadioGroup rGColors = (RadioGroup) myNewWordDialog
							.findViewById(R.id.rGColors);
					LinearLayout lLSendMsgBtn = (LinearLayout) myNewWordDialog
							.findViewById(R.id.lLSendMsgBtn);
					TextView tVSendContactBtn = (TextView) myNewWordDialog
							.findViewById(R.id.tVSendContactBtn);
					tVSendContactBtn.setTypeface(ActivityMain.typeNormal);
					sBMaxPlayers
							.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
								@Override
								public void onStopTrackingTouch(SeekBar seekBar) {
								}

								@Override
								public void onStartTrackingTouch(SeekBar seekBar) {
								}

								@Override
								public void onProgressChanged(SeekBar seekBar, int progress,
															  boolean fromUser) {
									eTName.clearFocus();
									// When the server set a limit, 0 (shown as "no limit") is not
									// allowed, so the slider is pushed back to 1. Without a limit,
									// 0 is shown with the worldCreateMaxPlayersNo text.
									if (NewWorldMaxPlayers > 0 && progress == 0) {
										progress = 1;
										seekBar.setProgress(progress);
									} else {
										if (progress == 0) {
											tVMaxPlayers.setText(getString(R.string.worldCreateMaxPlayers)
													+ ": "
													+ getString(R.string.worldCreateMaxPlayersNo));
										} else {
											tVMaxPlayers.setText(getString(R.string.worldCreateMaxPlayers)
													+ ": "
													+ String.valueOf(progress));
										}
									}
									if (progress == 0) {
										tVMaxPlayersHint.setText(getString(R.string.worldCreateMaxPlayersInfo2));
									} else {
										tVMaxPlayersHint.setText(getString(R.string.worldCreateMaxPlayersInfo1));
									}
									tVBotPlayers.setVisibility(View.VISIBLE);
									sBBotPlayers.setVisibility(View.VISIBLE);
									tVBotPlayersHint.setVisibility(View.VISIBLE);
									// The bot slider's range depends on max players. Above 15 it
									// allows 10 bots, from 6 to 15 it allows 5, at 4 or 5 it
									// allows 3, and at 2 or 3 it allows one fewer than the player
									// count. At 0 or 1 it is hidden and reset to 0, so 3 players
									// allow up to 2 bots.
									if (progress > 15) {
										sBBotPlayers.setMax(10);
									} else if (progress > 5 && progress < 16) {
										sBBotPlayers.setMax(5);
									} else if (progress == 5 || progress == 4) {
										sBBotPlayers.setMax(3);
									} else if (progress > 1) {
										sBBotPlayers.setMax(progress - 1);
									} else {
										tVBotPlayers.setVisibility(View.GONE);
										sBBotPlayers.setVisibility(View.GONE);
										tVBotPlayersHint.setVisibility(View.GONE);
										sBBotPlayers.setProgress(0);
									}
								}
							});
					sBMinPlayers
							.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
								@Override
								public void onStopTrackingTouch(SeekBar seekBar) {
								}

								@Override
								public void onStartTrackingTouch(SeekBar seekBar) {
								}

								@Override
								public void onProgressChanged(SeekBar seekBar, int progress,
															  boolean fromUser) {
									eTName.clearFocus();
									// Min players never drops below 1. A 0 from the slider is
									// pushed back to 1 before it is shown.
									if (progress == 0) {
										progress = 1;
										seekBar.setProgress(progress);
									}
									tVMinPlayers
											.setText(getString(R.string.worldCreateMinPlayers)
													+ ": " + String.valueOf(progress));
								}
							});
					sBBotPlayers
							.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
								@Override
								public void onStopTrackingTouch(SeekBar seekBar) {
								}

								@Override
								public void onStartTrackingTouch(SeekBar seekBar) {
								}

								@Override
								public void onProgressChanged(SeekBar seekBar, int progress,
															  boolean fromUser) {
									eTName.clearFocus();
									tVBotPlayers
											.setText(getString(R.string.worldCreateBotPlayers)
													+ ": " + String.valueOf(progress));
								}
							});
					sBMines.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar, int progress,
													  boolean fromUser) {
							eTName.clearFocus();
							tVMines.setText(getString(R.string.worldCreateMines) + ": "
									+ String.valueOf(progress));
						}
					});
					sBGold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar, int progress,
													  boolean fromUser) {
							eTName.clearFocus();
							// Each gold step is worth 10000 coins. The pattern groups digits in
							// threes and the commas are swapped for dots, so progress 3 gives
							// 30000, formatted "30,000", shown as "30.000".
							DecimalFormat formatter = new DecimalFormat("#0,000");
							if (progress > 0) {
								int coins = progress * 10000;
								tVGold.setText("Gold" + ": "
										+ formatter.format(coins).replace(",", ".") + " "
										+ getString(R.string.Coins));
							} else {
								tVGold.setText("Gold" + ": 0" + " "
										+ getString(R.string.Coins));
							}
						}
					});
					eTPIN2.addTextChangedListener(new TextWatcher() {
						@Override
						public void afterTextChanged(Editable s) {
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
													  int after) {
						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before,
												  int count) {
							// A PIN longer than 3 characters switches the hint to
							// worldCreatePinHint2 and shows the red lock icon. Shorter input shows
							// the green lock and the default hint.
							if (s.length() > 3) {
								tVPinHint
										.setText(getString(R.string.worldCreatePinHint2));
								iVLockStatus.setImageResource(R.drawable.lock_red);
							} else {
								tVPinHint
										.setText(getString(R.string.worldCreatePinHint));
								iVLockStatus.setImageResource(R.drawable.lock_green);
							}
						}
					});
					// With a server limit, the max-players slider ranges up to that limit and is
					// preset to it when the limit is below 100. Without a limit, the range is 500.
					if (NewWorldMaxPlayers > 0) {
						sBMaxPlayers.setMax(NewWorldMaxPlayers);
						if(NewWorldMaxPlayers < 100)
							sBMaxPlayers.setProgress(NewWorldMaxPlayers);
					}
					else
						sBMaxPlayers.setMax(500);
					sBMines.setMax(NewWorldMaxMines);
					sBMines.setProgress(5);
					sBGold.setMax(75);
					sBGold.setProgress(1);
					// Min players is capped at the server limit when that limit is between 1 and
					// 19. Otherwise the cap is 20.
					if (NewWorldMaxPlayers > 0 && NewWorldMaxPlayers < 20) {
						sBMinPlayers.setMax(NewWorldMaxPlayers);
					} else {
						sBMinPlayers.setMax(20);
					}
					sBMinPlayers.setProgress(1);
					lLSendMsgBtn
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String color = "";
									String wartime = "";
									String maxBarb = "";
									// The checked radio buttons are turned into the server's codes
									// for war time, color and barbarian count. If a group has
									// nothing checked, its value is sent as an empty string.
									int wTime = rGWarTimes
											.getCheckedRadioButtonId();
									if (wTime == R.id.rBallTime) {
										wartime = "ALL";
									} else if (wTime == R.id.rB6to22) {
										wartime = "6TO22";
									} else if (wTime == R.id.rB8to22) {
										wartime = "8TO22";
									} else if (wTime == R.id.rB6to24) {
										wartime = "6TO24";
									} else if (wTime == R.id.rB10to24) {
										wartime = "10TO24";
									} else if (wTime == R.id.rB16to24) {
										wartime = "16TO24";
									}
									int checkedId = rGColors
											.getCheckedRadioButtonId();
									if (checkedId == R.id.rBred) {
										color = "red";
									} else if (checkedId == R.id.rBblue) {
										color = "blue";
									} else if (checkedId == R.id.rBgreen) {
										color = "green";
									} else if (checkedId == R.id.rBpink) {
										color = "pink";
									} else if (checkedId == R.id.rByellow) {
										color = "yellow";
									} else if (checkedId == R.id.rBorange) {
										color = "orange";
									} else if (checkedId == R.id.rBwhite) {
										color = "white";
									} else if (checkedId == R.id.rBno) {
										color = "no";
									}
									int maxBarbId = rGBarbarians
											.getCheckedRadioButtonId();
									if (maxBarbId == R.id.rBmax0) {
										maxBarb = "0";
									} else if (maxBarbId == R.id.rBmax100) {
										maxBarb = "100";
									} else if (maxBarbId == R.id.rBmax200) {
										maxBarb = "200";
									} else if (maxBarbId == R.id.rBmax300) {
										maxBarb = "300";
									} else if (maxBarbId == R.id.rbmax500) {
										maxBarb = "500";
									} else if (maxBarbId == R.id.rBmax750) {
										maxBarb = "750";
									} else if (maxBarbId == R.id.rBmax1000) {
										maxBarb = "1000";
									}
									SendWorldsTask = new DownloadTask(
											ActivityWorlds.this,
											getString(R.string.pleaseWaitMsg),
											onResponseListener);
									// The CREATEWORLD tag sends the reply to receiveCreateWorld.
									// The form values ride on the task fields, and the PIN from
									// receiveChkPinNw goes in the URL as PINNWDO.
									SendWorldsTask.paramFunction = "CREATEWORLD";
									SendWorldsTask.paramWorldId = -1;
									SendWorldsTask.paramVersion = "0.761";
									SendWorldsTask.paramWorldName = eTName
											.getText().toString();
									SendWorldsTask.paramWorldMaxPlayers = sBMaxPlayers
											.getProgress();
									SendWorldsTask.paramWorldMinPlayers = sBMinPlayers
											.getProgress();
									SendWorldsTask.paramWorldBotPlayers = sBBotPlayers
											.getProgress();
									SendWorldsTask.paramWorldMines = sBMines
											.getProgress();
									SendWorldsTask.paramWorldGold = sBGold
											.getProgress();
									SendWorldsTask.paramWorldMaxBarb = maxBarb;
									SendWorldsTask.paramWorldSetPin = eTPIN2.getText()
											.toString();
									SendWorldsTask.paramWorldEMail = eTeMail.getText()
											.toString();
									SendWorldsTask.paramWorldWarTime = wartime;
									SendWorldsTask.paramWorldColor = color;
									SendWorldsTask.showWaitDialog = true;
									try {
										SendWorldsTask
												.execute(ActivityMain.WWWprotocol + "://" + ActivityMain.WWWserver + "/"
														+ ActivityMain.WWWurl
														+ "?PINNWDO="
														+ NewWorldPin);
									} catch (Exception e) {
										if (ActivityMain.DebugMode)
											Log.v("ERROR", "Exception: "
													+ e.getMessage());
									}
								}
							});
					myNewWordDialog.show();
				}
			} catch (Exception e) {
				if (ActivityMain.DebugMode)
					Log.v("ERROR", "Exception JSON..." + e.getMessage());
			}
		}
	}

	/**
	 * Turns known server error texts into localised messages and shows any other error text as it
	 * came. On success it closes the form, reloads the list from scratch and drops the stored
	 * purchase id.
	 */
	private void receiveCreateWorld(String resultVal) {
		try {
			JSONObject jsonRootObject = new JSONObject(resultVal);
			if (jsonRootObject.has("Error")) {
				String errorMsg = jsonRootObject.getString("Error");
				if (errorMsg.equals("No new world")) {
					errorMsg = getString(R.string.worldCreateNoWorldForPIN);
				} else if (errorMsg.equals("jdata error")) {
					errorMsg = getString(R.string.worldCreateInternalError);
				} else if (errorMsg.equals("World name to short")) {
					errorMsg = getString(R.string.worldCreateNameToShort);
				} else if (errorMsg.equals("World name to long")) {
					errorMsg = getString(R.string.worldCreateNameToLong);
				} else if (errorMsg.equals("World name already in use")) {
					errorMsg = getString(R.string.worldCreateNameInUse);
				} else if (errorMsg.equals("Name not allowed")) {
					errorMsg = getString(R.string.worldCreateNameNotAllowed);
				} else if (errorMsg.equals("Min higher than Maxplayers")) {
					errorMsg = getString(R.string.worldCreateMinHighMaxPlayer);
				} else if (errorMsg.equals("PIN to short")) {
					errorMsg = getString(R.string.worldCreatePINshort);
				} else if (errorMsg.equals("PIN to long")) {
					errorMsg = getString(R.string.worldCreatePINlong);
				} else if (errorMsg.equals("E-Mail to long")) {
					errorMsg = getString(R.string.worldCreateMailLong);
				}
				Toast.makeText(getApplicationContext(), errorMsg,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.worldCreateSuccess),
						Toast.LENGTH_LONG).show();
				// myNewWordDialog is set here, because the CREATEWORLD request is only ever sent
				// from that dialog's button.
				if (myNewWordDialog.isShowing())
					myNewWordDialog.dismiss();
				LoadCount = 0;
				getWorlds(true);
				if (!LastPurchaseID.equals("")) {
					SharedPreferences.Editor Ed = appPrefsWorld.edit();
					Ed.putString("AppPrefLastPurchaseID", "");
					Ed.putString("AppPrefLastPurchaseItem", "");
					Ed.commit();
					LastPurchaseID = "";
					LastPurchaseItem = "";
				}
			}
		} catch (Exception e) {
			if (ActivityMain.DebugMode)
				Log.v("ERROR", "Exception JSON..." + e.getMessage());
		}
	}

	/**
	 * Builds the shop in the myPINDialog field from the Prices of the last world-list reply. The
	 * free-world row stays visible only when Prices[0] is "1". When no prices were received, the
	 * layout's own texts stay in place.
	 */
	private void startShop() {
		myPINDialog = new Dialog(ActivityWorlds.this);
		myPINDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myPINDialog.setContentView(R.layout.popup_shop);
		myPINDialog.setCancelable(true);
		if (Prices.length > 0) {
			if (Prices[0].equals("1"))
				;
			else {
				LinearLayout lLfreeWorld = (LinearLayout) myPINDialog.findViewById(R.id.lLfreeWorld);
				lLfreeWorld.setVisibility(View.GONE);
			}
			TextView tVPriceXXS = (TextView) myPINDialog.findViewById(R.id.tVPriceXXS);
			tVPriceXXS.setText(Prices[1] + " EUR");
			TextView tVPriceXS = (TextView) myPINDialog.findViewById(R.id.tVPriceXS);
			tVPriceXS.setText(Prices[2] + " EUR");
			TextView tVPriceM = (TextView) myPINDialog.findViewById(R.id.tVPriceM);
			tVPriceM.setText(Prices[3] + " EUR");
			TextView tVPriceL = (TextView) myPINDialog.findViewById(R.id.tVPriceL);
			tVPriceL.setText(Prices[4] + " EUR");
			TextView tVPriceXXL = (TextView) myPINDialog.findViewById(R.id.tVPriceXXL);
			tVPriceXXL.setText(Prices[5] + " EUR");
		}
		TextView tVPurchaseHead = (TextView) myPINDialog.findViewById(R.id.tVPurchaseHead);
		tVPurchaseHead.setTypeface(ActivityMain.typeNormal);
		TextView tVStartBtnPurchasePriv = (TextView) myPINDialog.findViewById(R.id.tVStartBtnPurchasePriv);
		tVStartBtnPurchasePriv.setTypeface(ActivityMain.typeNormal);
		TextView tVStartBtnPurchaseXXS = (TextView) myPINDialog.findViewById(R.id.tVStartBtnPurchaseXXS);
		tVStartBtnPurchaseXXS.setTypeface(ActivityMain.typeNormal);
		TextView tVStartBtnPurchaseXS = (TextView) myPINDialog.findViewById(R.id.tVStartBtnPurchaseXS);
		tVStartBtnPurchaseXS.setTypeface(ActivityMain.typeNormal);
		TextView tVStartBtnPurchaseM = (TextView) myPINDialog.findViewById(R.id.tVStartBtnPurchaseM);
		tVStartBtnPurchaseM.setTypeface(ActivityMain.typeNormal);
		TextView tVStartBtnPurchaseL = (TextView) myPINDialog.findViewById(R.id.tVStartBtnPurchaseL);
		tVStartBtnPurchaseL.setTypeface(ActivityMain.typeNormal);
		TextView tVStartBtnPurchaseXXL = (TextView) myPINDialog.findViewById(R.id.tVStartBtnPurchaseXXL);
		tVStartBtnPurchaseXXL.setTypeface(ActivityMain.typeNormal);
		// Each button passes a product id to startBuy. "world_priv" is handled there without the
		// billing service.
		tVStartBtnPurchasePriv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startBuy("world_priv");
			}
		});
		tVStartBtnPurchaseXXS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startBuy("world_xxs");
			}
		});
		tVStartBtnPurchaseXS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startBuy("world_xs");
			}
		});
		tVStartBtnPurchaseM.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startBuy("world_m");
			}
		});
		tVStartBtnPurchaseL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startBuy("world_l");
			}
		});
		tVStartBtnPurchaseXXL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startBuy("world_xxl");
			}
		});
		myPINDialog.show();
	}

	private void startBuy(String item) {
		Bundle buyIntentBundle = null;
		String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// The free item skips the billing service. It makes its own id from the device id, item
		// and current milliseconds, stores it like a real purchase, and reports it at once with a
		// fixed order text.
		if (item.equals("world_priv")) {
			LastPurchaseID = deviceID + "-" + item + "-"
					+ String.valueOf(System.currentTimeMillis());
			LastPurchaseItem = item;
			SharedPreferences.Editor Ed = appPrefsWorld.edit();
			Ed.putString("AppPrefLastPurchaseID", LastPurchaseID);
			Ed.putString("AppPrefLastPurchaseItem", item);
			Ed.commit();
			inAppBuyGoogle(item, LastPurchaseID, "Private Server for free");
		}
		else {
			try {
				// The payload deviceID + ":::" + item is what onActivityResult later compares with
				// the returned developerPayload. A response code of 0 launches the buy screen with
				// request code 1001; any other code is shown in a toast.
				buyIntentBundle = mService.getBuyIntent(3, getApplicationContext().getPackageName(), item, "inapp", deviceID + ":::" + item);
				if (ActivityMain.DebugMode)
					Log.v("DEBUG", "Bundle created");
				int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
				if (ActivityMain.DebugMode)
					Log.v("DEBUG", "Response Code: " + String.valueOf(responseCode));
				if (responseCode == 0) {
					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
				} else {
					Toast.makeText(getApplicationContext(), "Buying world failed: " + responseCode, Toast.LENGTH_LONG).show();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				Log.v("ERROR", "Exception Error: " + e.toString());
			}
		}
	}

	/**
	 * Handles the server's answer to a reported purchase. The two known errors drop the stored
	 * purchase id, and any other error text is shown as it came.
	 */
	private void receiveInAppBuyGoogle(String resultVal) {
		isLoading = false;
		try {
			JSONObject jsonRootObject = new JSONObject(resultVal);
			if (jsonRootObject.has("Error")) {
				if (jsonRootObject.getString("Error").equals(
						"Already private world")) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.worldCreateErrorPrivateWorld),
							Toast.LENGTH_LONG).show();
					SharedPreferences.Editor Ed = appPrefsWorld.edit();
					Ed.putString("AppPrefLastPurchaseID", "");
					Ed.putString("AppPrefLastPurchaseItem", "");
					Ed.commit();
					LastPurchaseID = "";
					LastPurchaseItem = "";
				} else if (jsonRootObject.getString("Error").equals(
						"Fail InApp purchase")) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.worldCreateErrorPrivateWorld),
							Toast.LENGTH_LONG).show();
					SharedPreferences.Editor Ed = appPrefsWorld.edit();
					Ed.putString("AppPrefLastPurchaseID", "");
					Ed.putString("AppPrefLastPurchaseItem", "");
					Ed.commit();
					LastPurchaseID = "";
					LastPurchaseItem = "";
				} else {
					Toast.makeText(getApplicationContext(),
							jsonRootObject.getString("Error"), Toast.LENGTH_LONG)
							.show();
				}
			} else {
				// On success the reply clicks the new-world button in code. LastPurchaseID is
				// already set at this point, so the click sends that id as a CHECKPINNW request
				// and leads into the create-world form.
				tVBtnNewWorld.performClick();
			}
		} catch (Exception e) {
			if (ActivityMain.DebugMode)
				Log.v("ERROR", "Exception JSON..." + e.getMessage());
		}
	}
}
