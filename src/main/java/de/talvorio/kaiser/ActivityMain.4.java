package de.talvorio.kaiser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import java.util.Locale;
import org.json.JSONObject;

public class ActivityMain extends Activity {

    private String UserID;
    private String UserGold;
    private String UserTaxToCollect;
    private String UserMinesToCollect;
    private String UserGrain;
    private String UserGrainCapacity = "10000";
    private String UserGrainToCollect;
    private String UserGrainPrice;
    private String UserAcreage;
    private String UserMills;
    private String UserMillsBuildTime;
    private String UserBuildTime;
    private String UserBuilding;
    private String UserBarrackLevel = "0";
    private String UserSoldiers = "0";
    private String UserSpies = "0";
    private String UserCavalry = "0";
    private String UserSoldiersSupport = "0";
    private String UserSpiesSupport = "0";
    private String UserCavalrySupport = "0";
    private String UserSoldiersInTrain = "0";
    private String UserSpiesInTrain = "0";
    private String UserCavalryInTrain = "0";
    private String UserProtectedTime = "0";
    private String UserNewMsgs = "0";
    private String UserOldMsgs = "0";
    private String UserMsgQueue = "";
    private String UserNextInAttack;
    private String UserInAttackCount;
    private Integer UserMsgCount;
    private Integer UserChatHighId;
    private Boolean UserProFlat;
    private Boolean UserMustPay;
    private Boolean UserFontEnabled;

    private Integer WorldId;
    private Boolean WorldMusic;
    private Boolean WorldSounds;

    private ImageView iVArrowGreen1, iVArrowGreen2, iVArrowGreen3, iVArrowGreen4, iVSoldierGreen,
            iVWarGreen;
    private Animation FadeInAnimationGreen, FadeOutAnimationGreen;

    private ImageView iVArrowRed1, iVArrowRed2, iVArrowRed3, iVArrowRed4, iVSoldierRed, iVWarRed
            ;
    private Animation FadeInAnimationRed, FadeOutAnimationRed;

    private ImageView iVCavalryPic;

    private SharedPreferences appPrefs, appPrefsWorld;

    static float dpWidth;
    private Handler mHandler;
    private Runnable mPollTask;

    // Debugging
    final static Boolean DebugMode = false;

    public static String WWWurl = "kaiser-master.php";

    // offline mode
    final static Boolean runOffline = DebugMode;

    private static Context mContext;

    private TextView tVAttackInfoAni, tVSupportInfoAni;

    //NewInAppBilling
    IInAppBillingService mService;
    ServiceConnection mServiceConn;

    //DonateOptions
    private Boolean DonateActive;
    private String DonateTarget;

    public void AnimationControllerRed(int step)
    {
        if (step == 1) {
            iVSoldierRed.clearAnimation();
            iVSoldierRed.setVisibility(View.VISIBLE);
            iVArrowRed1.startAnimation(FadeInAnimationRed);
        }
        if (step == 2) {
            iVArrowRed1.clearAnimation();
            iVArrowRed1.setVisibility(View.VISIBLE);
            iVArrowRed2.startAnimation(FadeInAnimationRed);
        }
        if (step == 3) {
            iVArrowRed2.clearAnimation();
            iVArrowRed2.setVisibility(View.VISIBLE);
            iVWarRed.startAnimation(FadeInAnimationRed);
        }
        if (step == 4) {
            iVWarRed.clearAnimation();
            iVWarRed.setVisibility(View.VISIBLE);
            iVArrowRed3.startAnimation(FadeInAnimationRed);
        }
        if (step == 5) {
            iVArrowRed3.clearAnimation();
            iVArrowRed3.setVisibility(View.VISIBLE);
            iVArrowRed4.startAnimation(FadeInAnimationRed);
        }
        if (step == 6) {
            iVArrowRed4.clearAnimation();
            iVArrowRed4.setVisibility(View.VISIBLE);
            iVArrowRed1.startAnimation(FadeOutAnimationRed);
            iVArrowRed2.startAnimation(FadeOutAnimationRed);
            iVWarRed.startAnimation(FadeOutAnimationRed);
            iVArrowRed3.startAnimation(FadeOutAnimationRed);
            if (dpWidth < 380) {
                iVSoldierRed.startAnimation(FadeOutAnimationRed);
                iVArrowRed4.startAnimation(FadeOutAnimationRed);
            }
        }
        if (step == 7) {
            iVArrowRed1.setVisibility(View.GONE);
            iVWarRed.setVisibility(View.GONE);
            iVArrowRed2.setVisibility(View.GONE);
            iVArrowRed3.setVisibility(View.GONE);

            if (dpWidth < 380) {
                iVSoldierRed.clearAnimation();
                iVSoldierRed.setVisibility(View.GONE);
                iVArrowRed4.clearAnimation();
                iVArrowRed4.setVisibility(View.GONE);
            }
            tVAttackInfoAni.setVisibility(View.INVISIBLE);
            tVAttackInfoAni.startAnimation(FadeInAnimationRed);
        }
        if (step == 8) {
            tVAttackInfoAni.clearAnimation();
            tVAttackInfoAni.setVisibility(View.VISIBLE);
        }
    }

    public void AnimationControllerGreen(int step)
    {
        if (step == 1) {
            iVWarGreen.clearAnimation();
            iVWarGreen.setVisibility(View.VISIBLE);
            iVArrowGreen4.startAnimation(FadeInAnimationGreen);
        }
        if (step == 2) {
            iVArrowGreen4.clearAnimation();
            iVArrowGreen4.setVisibility(View.VISIBLE);
            iVArrowGreen3.startAnimation(FadeInAnimationGreen);
        }
        if (step == 3) {
            iVArrowGreen3.clearAnimation();
            iVArrowGreen3.setVisibility(View.VISIBLE);
            iVSoldierGreen.startAnimation(FadeInAnimationGreen);
        }
        if (step == 4) {
            iVSoldierGreen.clearAnimation();
            iVSoldierGreen.setVisibility(View.VISIBLE);
            iVArrowGreen2.startAnimation(FadeInAnimationGreen);
        }
        if (step == 5) {
            iVArrowGreen2.clearAnimation();
            iVArrowGreen2.setVisibility(View.VISIBLE);
            iVArrowGreen1.startAnimation(FadeInAnimationGreen);
        }
        if (step == 6) {
            iVArrowGreen1.clearAnimation();
            iVArrowGreen1.setVisibility(View.VISIBLE);
            iVArrowGreen2.startAnimation(FadeOutAnimationGreen);
            iVSoldierGreen.startAnimation(FadeOutAnimationGreen);
            iVArrowGreen3.startAnimation(FadeOutAnimationGreen);
            iVArrowGreen4.startAnimation(FadeOutAnimationGreen);

            if (dpWidth < 380) {
                iVWarGreen.startAnimation(FadeOutAnimationGreen);
                iVArrowGreen1.startAnimation(FadeOutAnimationGreen);
            }
        }
        if (step == 7) {
            iVArrowGreen2.setVisibility(View.GONE);
            iVSoldierGreen.setVisibility(View.GONE);
            iVArrowGreen3.setVisibility(View.GONE);
            iVArrowGreen4.setVisibility(View.GONE);
            if (dpWidth < 380) {
                iVArrowGreen1.clearAnimation();
                iVArrowGreen1.setVisibility(View.GONE);
                iVWarGreen.clearAnimation();
                iVWarGreen.setVisibility(View.GONE);
            }
            tVSupportInfoAni.setVisibility(View.INVISIBLE);
            tVSupportInfoAni.startAnimation(FadeInAnimationGreen);
        }
        if (step == 8) {
            tVSupportInfoAni.clearAnimation();
            tVSupportInfoAni.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

                if (WorldId == 1) {
                    appPrefs = getSharedPreferences("ArtTraderPrefs", 0);
                } else {
                    appPrefs = getSharedPreferences("ArtTraderPrefs" + WorldId, 0);
                }

                UserID = appPrefs.getString("AppPrefsID", "");

                UserTaxToCollect = appPrefs.getString("AppPrefsTaxToCollect", "0");
                UserMinesToCollect = appPrefs.getString("AppPrefsMinesToCollect", "0");
                UserGrain = appPrefs.getString("AppPrefsGrain", "0");
                UserGrainCapacity = appPrefs.getString("AppPrefsGrainCapacity", "10000");
                UserGrainToCollect = appPrefs.getString("AppPrefsGrainToCollect", "0");
                UserGrainPrice = appPrefs.getString("AppPrefsGrainPrice", "0");
                UserGold = appPrefs.getString("AppPrefsGold", "0");
                UserAcreage = appPrefs.getString("AppPrefsAcreage", "0");
                UserMills = appPrefs.getString("AppPrefsMills", "0");
                UserMillsBuildTime = appPrefs.getString("AppPrefsMillBuildTime", "0");
                UserProtectedTime = appPrefs.getString("AppPrefsProtectedTime", "0");
                UserSoldiers = appPrefs.getString("AppPrefsSoldiers", "0");
                UserSpies = appPrefs.getString("AppPrefsSpies", "0");
                UserCavalry = appPrefs.getString("AppPrefsCavalry", "0");
                UserSoldiersSupport = appPrefs.getString("AppPrefsSoldiersSupport", "0");
                UserSpiesSupport = appPrefs.getString("AppPrefsSpiesSupport", "0");
                UserCavalrySupport = appPrefs.getString("AppPrefsCavalrySupport", "0");
                UserSoldiersInTrain = appPrefs.getString("AppPrefsSoldiersInTrain", "0");
                UserSpiesInTrain = appPrefs.getString("AppPrefsSpiesInTrain", "0");
                UserCavalryInTrain = appPrefs.getString("AppPrefsCavalryInTrain", "0");
                UserNewMsgs = appPrefs.getString("AppPrefsNewMsgs", "0");
                UserOldMsgs = appPrefs.getString("AppPrefsOldMsgs", "0");
                UserMsgQueue = appPrefs.getString("AppPrefsMsgQueue", "");
                UserNextInAttack = appPrefs.getString("AppPrefsNextAttackInMin", "0");
                UserInAttackCount = appPrefs.getString("AppPrefsInAttackCount", "0");
                UserBuildTime = appPrefs.getString("AppPrefsBuildTime", "0");
                UserBuilding = appPrefs.getString("AppPrefsBuildingWhat", "-");
                UserBarrackLevel = appPrefs.getString("AppPrefsBarrackLevel", "0");
                UserFontEnabled = appPrefs.getBoolean("AppPrefsFontEnabled", true);
                UserMsgCount = appPrefs.getInt("AppPrefsMsgCount", 0);
                UserChatHighId = appPrefs.getInt("AppPrefsChatHighId", -1);
                UserProFlat = appPrefs.getBoolean("AppPrefsProFlat", false);

                WorldSounds = appPrefsWorld.getBoolean("AppPrefsWorldSounds", true);
                WorldMusic = appPrefsWorld.getBoolean("AppPrefsWorldMusic", true);

        if (DebugMode) Log.v("KaiserTag", "Loaded, Länge: " + UserMsgCount);
        if (!runOffline) {
            mHandler.removeCallbacks(mPollTask);
            mHandler.postDelayed(mPollTask, 200);
        }
        refreshScreen(false);

        if(WorldMusic)
            startService(new Intent(ActivityMain.this, KaiserMusicService.class));

        if(UserProFlat) {
            ImageView iVCavalry = findViewById(R.id.iVProtectFlatLogo);
            iVCavalry.setVisibility(View.VISIBLE);
            if (iVCavalryPic.getVisibility() == View.VISIBLE)
                iVCavalryPic.setVisibility(View.GONE);

            if (!Locale.getDefault().getLanguage().equals("de"))
                iVCavalry.setImageResource(R.drawable.flatrate_protection_en);
        }
        UserMustPay=false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mPollTask);
    }

    @Override
    public void onTrimMemory(int level) {
        if (WorldMusic) {
            if (level == TRIM_MEMORY_UI_HIDDEN)
                stopService(new Intent(ActivityMain.this, KaiserMusicService.class));

        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        if(WorldMusic)
            stopService(new Intent(ActivityMain.this, KaiserMusicService.class));
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopService(new Intent(ActivityMain.this, KaiserMusicService.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopService(new Intent(ActivityMain.this, KaiserMusicService.class));

        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    private DownloadTask buyTask;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(DebugMode) Log.v("KaiserTag", "In ActivityResult (ActivityMain), RequestCode: " + requestCode);
        if (requestCode == 1001)
        {
            data.getIntExtra("RESPONSE_CODE", -1);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

            if (resultCode == RESULT_OK) {

                try {
                    String uid = Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.ANDROID_ID);

                    JSONObject jo = new JSONObject(purchaseData);
                    jo.getString("productId");
                    int purchaseState = jo.getInt("purchaseState");
                    String dev_payload = jo.getString("developerPayload");
                    String purchaseToken = jo.getString("purchaseToken");
                    String orderId = "No order Id, maybe test purchase via Playstore?";

                    if(DebugMode) Log.v("KaiserTag", "Payload: " + dev_payload + " / purchaseState: " + String.valueOf(purchaseState));

                    if (jo.has("orderId"))
                        orderId = jo.getString("orderId");

                    if (dev_payload.equals(uid + ":::hideout_plans") && purchaseState == 0) {
                        buyTask = new DownloadTask(this, getString(R.string.pleaseWaitMsg), onResponseListener3);
                        buyTask.paramWorldId = WorldId;
                        buyTask.paramFunction = "BOUGHTHIDEOUTPLANS";
                        buyTask.paramWorldPurchaseID = purchaseToken;
                        buyTask.paramWorldPurchaseItem = "hideout_plans";
                        buyTask.paramWorldPurchaseDeviceID = uid;
                        buyTask.paramWorldPurchaseOrderID = orderId;
                        buyTask.paramVersion = "0.761";
                        buyTask.paramID = UserID;
                        buyTask.showWaitDialog = true;
                        try {
                            buyTask.execute("https://www.game-server.example/" + WWWurl);
                        } catch (Exception e) {
                            if (DebugMode) Log.v("KaiserTag", "ERROR Exception: " + e.getMessage());
                        }

                        mService.consumePurchase(3, getPackageName(), purchaseToken);
                    }

                    if (dev_payload.equals(uid + ":::protection_flat3") && purchaseState == 0) { //send to server
                        buyTask = new DownloadTask(this, getString(R.string.pleaseWaitMsg), onResponseListener3);
                        buyTask.paramWorldId = WorldId;
                        buyTask.paramFunction = "BOUGHTPROFLAT";
                        buyTask.paramWorldPurchaseID = purchaseToken;
                        buyTask.paramWorldPurchaseItem = "protection_flat3";
                        buyTask.paramWorldPurchaseDeviceID = uid;
                        buyTask.paramWorldPurchaseOrderID = orderId;
                        if(DonateActive && !DonateTarget.equals("")) buyTask.paramText = DonateTarget;
                        else buyTask.paramText = "";
                        buyTask.paramVersion = "0.761";
                        buyTask.paramID = UserID;
                        buyTask.showWaitDialog = true;
                        try {
                            buyTask.execute("https://www.game-server.example/" + WWWurl);
                        } catch (Exception e) {
                            if (DebugMode) Log.v("KaiserTag", "ERROR Exception: " + e.getMessage());
                        }

                        mService.consumePurchase(3, getPackageName(), purchaseToken);
                    }

                    if (dev_payload.equals(uid + ":::pay_per_round") && purchaseState == 0) {
                        buyTask = new DownloadTask(this, getString(R.string.pleaseWaitMsg), onResponseListener3);
                        buyTask.paramWorldId = WorldId;
                        buyTask.paramFunction = "BOUGHTROUNDPASS";
                        buyTask.paramWorldPurchaseID = purchaseToken;
                        buyTask.paramWorldPurchaseItem = "pay_per_round";
                        buyTask.paramWorldPurchaseDeviceID = uid;
                        buyTask.paramWorldPurchaseOrderID = orderId;
                        buyTask.paramVersion = "0.761";
                        buyTask.paramID = UserID;
                        buyTask.showWaitDialog = true;
                        try {
                            buyTask.execute("https://www.game-server.example/" + WWWurl);
                        } catch (Exception e) {
                            if (DebugMode) Log.v("KaiserTag", "ERROR Exception: " + e.getMessage());
                        }

                        mService.consumePurchase(3, getPackageName(), purchaseToken);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!runOffline) {
                    mHandler.removeCallbacks(mPollTask);
                    mHandler.postDelayed(mPollTask, 200);
                }
            } // Result OK

            else {
                Log.v("KaiserTag", "Buying failed: Result code == " + resultCode);
            }
        }

    }

    protected DownloadTask.OnResponseListener onResponseListener3;

    public static Context getContext() {
        return mContext;
    }

    public static String getName(String Gender, String Wealth, String name, Boolean NobleVal, String NobleTitle) {
        switch (Gender) {
            case "M":
            case "m":
                if (!NobleVal) {
                    name += " ";
                }
                else {
                    try {
                        switch (NobleTitle) {
                            case "Prince":
                                name = getContext().getString(R.string.Prince) + " " + name + " ";
                                break;
                            case "Landgrave":
                                name = getContext().getString(R.string.Landgrave) + " " + name + " ";
                                break;
                            case "Duke":
                                name = getContext().getString(R.string.Duke) + " " + name + " ";
                                break;
                            case "Grand Duke":
                                name = getContext().getString(R.string.GrandDuke) + " " + name + " ";
                                break;
                            case "King":
                                name = getContext().getString(R.string.King) + " " + name + " ";
                                break;
                            case "Emperor":
                                name = getContext().getString(R.string.Emperor) + " " + name + " ";
                                break;
                            default:
                                break;
                        }
                    } catch (NullPointerException e) {
                        name += " ";
                    }
                }
                try {
                    switch (Wealth) {
                        case "Conquer":
                            name += getContext().getString(R.string.registerTitleMconquer);
                            break;
                        case "Mighty" :
                            name += getContext().getString(R.string.registerTitleMmighty);
                            break;
                        case "Beauty" :
                            name += getContext().getString(R.string.registerTitleMbeauty);
                            break;
                        case "Great" :
                            name += getContext().getString(R.string.registerTitleMgreat);
                            break;
                        case "Fair" :
                            name += getContext().getString(R.string.registerTitleMFair);
                            break;
                        case "Generous" :
                            name += getContext().getString(R.string.registerTitleMGenerous);
                            break;
                        default:
                            break;
                    }
                } catch (NullPointerException e) {
                    name += " ";
                }
                break;
            default:
                if (!NobleVal) {
                    name += " ";
                }
                else {
                    try {
                        switch (NobleTitle) {
                            case "Prince":
                                name = getContext().getString(R.string.Princess) + " " + name + " ";
                                break;
                            case "Landgrave":
                                name = getContext().getString(R.string.Landgravine) + " " + name + " ";
                                break;
                            case "Duke":
                                name = getContext().getString(R.string.Duchess) + " " + name + " ";
                                break;
                            case "Grand Duke":
                                name = getContext().getString(R.string.GrandDuchess) + " " + name + " ";
                                break;
                            case "King":
                                name = getContext().getString(R.string.Queen) + " " + name + " ";
                                break;
                            case "Emperor":
                                name = getContext().getString(R.string.Empress) + " " + name + " ";
                                break;
                            default:
                                break;
                        }
                    } catch (NullPointerException e) {
                        name += " ";
                    }
                }
                try {
                    switch (Wealth) {
                        case "Conquer":
                            name += getContext().getString(R.string.registerTitleWconquer);
                            break;
                        case "Mighty" :
                            name += getContext().getString(R.string.registerTitleWmighty);
                            break;
                        case "Beauty" :
                            name += getContext().getString(R.string.registerTitleWbeauty);
                            break;
                        case "Great" :
                            name += getContext().getString(R.string.registerTitleWgreat);
                            break;
                        case "Fair" :
                            name += getContext().getString(R.string.registerTitleWFair);
                            break;
                        case "Generous" :
                            name += getContext().getString(R.string.registerTitleWGenerous);
                            break;
                        default:
                            break;
                    }
                } catch (NullPointerException e) {
                    name += " ";
                }
        }
        return name;
    } // getName

    public static int dpToPx(int dp, Context context){
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }
}
