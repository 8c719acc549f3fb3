package de.talvorio.kaiser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen. This part covers the shop dialog, Play Billing purchases and donating a protection
 * flat to another player.
 */
public class ActivityMain extends Activity {

    /**
     * Gates most logging and stack traces in this class.
     */
    static final Boolean DebugMode = false;
    /**
     * Appended to the server base address for every request.
     */
    public static String WWWurl = "kaiser-master.php";
    private Dialog shopDialog;
    private String UserName;
    private String UserID;
    private Integer WorldId;
    private DownloadTask buyTask;
    private Boolean ShopPopUpVisible;
    private Boolean UserFontEnabled;
    /**
     * Shared typefaces; they must be loaded before the shop dialog is built.
     */
    static Typeface typeNormal;
    static Typeface typeNormalAlt;
    IInAppBillingService mService;
    private DownloadTask taskTask;
    private String priceProtection;
    private String DonateTarget;
    private Boolean DonateActive;

    protected DownloadTask.OnResponseListener onResponseListener2;

    protected DownloadTask.OnResponseListener onResponseListener3;

    /**
     * Receive the shop possibilities etc.
     *
     * @param jsonString
     */
    private void receiveShop(String jsonString) {
        try {

            JSONObject jsonArray = new JSONObject(jsonString);

            if (jsonArray.has("RequestResult")) {
                // Replies with any other RequestResult are ignored without a log.
                if (jsonArray.getString("RequestResult").equals("getShop")) {

                    shopDialog = new Dialog(ActivityMain.this);
                    shopDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    shopDialog.setContentView(R.layout.popup_buy_protection);
                    shopDialog.setCancelable(true);

                    // Missing count or price keys fall back to "0", and that text is then
                    // displayed. priceProtection is a field because the buy click sends it later.
                    String ShowThisMany = jsonArray.has("ProtectionTimes") ? jsonArray.getString("ProtectionTimes") : "0";
                    priceProtection = "0";
                    if (jsonArray.has("ProtectionPrice")) {
                        priceProtection = jsonArray.getString("ProtectionPrice");
                    }

                    // Anzahl der Schutzanpassungen
                    final TextView shopTop = (TextView) shopDialog.findViewById(R.id.tVShopTop);
                    final TextView popBuyInfo = (TextView) shopDialog.findViewById(R.id.tVpopBuyInfo);
                    final TextView popBuyCountInfo = (TextView) shopDialog.findViewById(R.id.tVpopBuyCountInfo);
                    final TextView popBuyPriceInfo = (TextView) shopDialog.findViewById(R.id.tVpopBuyPriceInfo);
                    final TextView buyProtectionBtn = (TextView) shopDialog.findViewById(R.id.tVBuyProtectionBtn);
                    final TextView palaceSize = (TextView) shopDialog.findViewById(R.id.tVPalaceSize);
                    final TextView attack2h = (TextView) shopDialog.findViewById(R.id.tVAttack2h);
                    final TextView defend2h = (TextView) shopDialog.findViewById(R.id.tVDefend2h);

                    // Hideout Plans
                    final TextView buyHideoutPlansHead = (TextView) shopDialog.findViewById(R.id.tVBuyHideoutPlansHead);
                    final TextView buyHideoutPlansInfo = (TextView) shopDialog.findViewById(R.id.tVBuyHideoutPlansInfo);
                    final TextView buyHideoutPlansBtn = (TextView) shopDialog.findViewById(R.id.tVBuyHideoutPlansBtn);

                    // 3 Flat for Soldiers
                    final TextView protectFlatHead = (TextView) shopDialog.findViewById(R.id.tVProtectFlatHead);
                    final TextView protectFlatInfo = (TextView) shopDialog.findViewById(R.id.tVProtectFlatInfo);
                    final TextView protectFlatBuyBtn = (TextView) shopDialog.findViewById(R.id.tVProtectFlatBuyBtn);
                    final TextView protectFlatDonateBtn = (TextView) shopDialog.findViewById(R.id.tVProtectFlatDonateBtn);

                    // Pay per round
                    final TextView roundPassHead = (TextView) shopDialog.findViewById(R.id.tVRoundPassHead);
                    final TextView roundPassInfo = (TextView) shopDialog.findViewById(R.id.tVRoundPassInfo);
                    final TextView roundPassBuyBtn = (TextView) shopDialog.findViewById(R.id.tVRoundPassBuyBtn);

                    final LinearLayout buyHideoutPlansBtnLayout = (LinearLayout) shopDialog.findViewById(R.id.lLBuyHideoutPlansBtn);
                    final LinearLayout protectFlatBuyBtnLayout = (LinearLayout) shopDialog.findViewById(R.id.lLProtectFlatBuyBtn);
                    final LinearLayout roundPassBuyBtnLayout = (LinearLayout) shopDialog.findViewById(R.id.lLRoundPassBuyBtn);

                    final LinearLayout buyRoundPassLayout = (LinearLayout) shopDialog.findViewById(R.id.lLBuyRoundPass);
                    final LinearLayout protectFlatDonateBtnLayout = (LinearLayout) shopDialog.findViewById(R.id.lLProtectFlatDonateBtn);

                    // Only the presence of each Shop* key matters, not its value. A present key
                    // switches that condition icon to the worst symbol.
                    if (jsonArray.has("ShopDecLastAttack")) {
                        ImageView iVcondAttack = (ImageView) shopDialog.findViewById(R.id.iVcondAttack);
                        iVcondAttack.setImageResource(R.drawable.symbol_worst);
                    }
                    if (jsonArray.has("ShopDecIncAttack")) {
                        ImageView iVcondDefend = (ImageView) shopDialog.findViewById(R.id.iVcondDefend);
                        iVcondDefend.setImageResource(R.drawable.symbol_worst);
                    }
                    if (jsonArray.has("ShopDecPalace")) {
                        ImageView iVcondPalace = (ImageView) shopDialog.findViewById(R.id.iVcondPalace);
                        iVcondPalace.setImageResource(R.drawable.symbol_worst);
                    }
                    if (jsonArray.has("ShopDecMaxUsed")) {
                        ImageView iVcondMax = (ImageView) shopDialog.findViewById(R.id.iVcondMax);
                        iVcondMax.setImageResource(R.drawable.symbol_worst);
                    }
                    if (jsonArray.has("ShopDecGold")) {
                        ImageView iVcondPrice = (ImageView) shopDialog.findViewById(R.id.iVcondPrice);
                        iVcondPrice.setImageResource(R.drawable.symbol_worst);
                    }

                    String roundPrice;
                    if (jsonArray.has("roundPrice")) {
                        buyRoundPassLayout.setVisibility(View.VISIBLE);

                        // roundPrice only makes the section visible. mustPay decides between a
                        // price to buy and the "already active" state.
                        if (jsonArray.has("mustPay")) {
                            roundPrice = jsonArray.getString("roundPrice");
                            roundPassHead.setText(getString(R.string.BuyRoundPassHead, roundPrice));
                        } else {
                            roundPassInfo.setVisibility(View.GONE);
                            roundPassBuyBtnLayout.setVisibility(View.GONE);
                            final ImageView iVRoundPassBought = (ImageView) shopDialog.findViewById(R.id.iVRoundPassBought);
                            iVRoundPassBought.setVisibility(View.VISIBLE);
                            roundPassHead.setText(getString(R.string.BuyRoundPassHeadActive));
                        }

                    } else {
                        buyRoundPassLayout.setVisibility(View.GONE);
                    }

                    String ShopHideoutPlans;
                    if (jsonArray.has("ShopHideoutPlans")) {

                        ShopHideoutPlans = jsonArray.getString("ShopHideoutPlans");
                        // A price of "0" removes the hideout section together with its divider
                        // line. Without the key, the heading shows the fixed text 2.49.
                        if (ShopHideoutPlans.equals("0")) {
                            shopDialog.findViewById(R.id.lLBuyHideoutPlans).setVisibility(View.GONE);
                            shopDialog.findViewById(R.id.lLLine).setVisibility(View.GONE);
                        } else {
                            buyHideoutPlansHead.setText(getString(R.string.BuyHideoutPlansHead, ShopHideoutPlans));
                        }

                    } else {
                        buyHideoutPlansHead.setText(getString(R.string.BuyHideoutPlansHead, "2.49"));
                    }

                    // This runs after the price step, so a bought item always shows the "bought"
                    // heading, whatever the price key says.
                    if (jsonArray.has("ShopHideoutPlansBought")) {
                        final ImageView iVHideoutPlansBought = (ImageView) shopDialog.findViewById(R.id.iVHideoutPlansBought);
                        buyHideoutPlansHead.setText(getString(R.string.BuyHideoutPlansHeadBought));
                        iVHideoutPlansBought.setVisibility(View.VISIBLE);
                        buyHideoutPlansBtnLayout.setVisibility(View.GONE);
                    }

                    String ShopProFlatPrice;
                    String ShopProFlatSoldiers;
                    String ShopProFlatGold;

                    if (jsonArray.has("ShopProFlatPrice")) {

                        // Once ShopProFlatPrice is present, ShopProFlatSoldiers and
                        // ShopProFlatGold are required. If either is missing, getString throws and
                        // the whole dialog is not shown.
                        ShopProFlatPrice = jsonArray.getString("ShopProFlatPrice");
                        ShopProFlatSoldiers = jsonArray.getString("ShopProFlatSoldiers");

                        ShopProFlatGold = jsonArray.getString("ShopProFlatGold");

                        protectFlatHead.setText(getString(R.string.BuyProtectionFlatHead, ShopProFlatPrice));

                        protectFlatInfo.setText(getString(R.string.BuyProtectionFlatInfo, ShopProFlatSoldiers, ShopProFlatGold));
                        protectFlatInfo.setVisibility(View.VISIBLE);
                        protectFlatBuyBtnLayout.setVisibility(View.VISIBLE);

                        protectFlatDonateBtnLayout.setVisibility(View.VISIBLE);

                    } else {
                        protectFlatHead.setText(getString(R.string.BuyNotAvailable));
                        protectFlatInfo.setVisibility(View.GONE);
                        protectFlatBuyBtnLayout.setVisibility(View.GONE);
                        protectFlatDonateBtnLayout.setVisibility(View.GONE);
                    }

                    // This check comes after the price block on purpose. It overrides the heading
                    // and hides the buy button, but leaves the donate button visible: a player who
                    // owns the flat can still donate one.
                    if (jsonArray.has("ShopProFlatBought")) {

                        protectFlatHead.setText(getString(R.string.BuyProtectionFlatActive));
                        final ImageView iVProFlatBought = (ImageView) shopDialog.findViewById(R.id.iVProFlatBought);
                        iVProFlatBought.setVisibility(View.VISIBLE);
                        protectFlatInfo.setVisibility(View.GONE);
                        protectFlatBuyBtnLayout.setVisibility(View.GONE);

                        protectFlatDonateBtnLayout.setVisibility(View.VISIBLE);

                    }

                    // Every language except German gets the English flat-rate logo.
                    if (!Locale.getDefault().getLanguage().equals("de")) {
                        final ImageView iVProtectFlatLogo = (ImageView) shopDialog.findViewById(R.id.iVProtectFlatLogo);
                        iVProtectFlatLogo.setImageResource(R.drawable.flatrate_protection_en);
                    }

                    final LinearLayout buyProtectionBtnLayout = (LinearLayout) shopDialog.findViewById(R.id.lLBuyProtectionBtn);

                    // Buy buttons always use typeNormal. Only the text views follow the player's
                    // font setting.
                    buyProtectionBtn.setTypeface(typeNormal);
                    buyHideoutPlansBtn.setTypeface(typeNormal);
                    protectFlatBuyBtn.setTypeface(typeNormal);
                    protectFlatDonateBtn.setTypeface(typeNormal);
                    roundPassBuyBtn.setTypeface(typeNormal);

                    if (UserFontEnabled) {
                        shopTop.setTypeface(typeNormal);
                        popBuyInfo.setTypeface(typeNormal);
                        popBuyCountInfo.setTypeface(typeNormal);
                        popBuyPriceInfo.setTypeface(typeNormal);
                        palaceSize.setTypeface(typeNormal);
                        attack2h.setTypeface(typeNormal);
                        defend2h.setTypeface(typeNormal);

                        buyHideoutPlansHead.setTypeface(typeNormal);
                        buyHideoutPlansInfo.setTypeface(typeNormal);
                        protectFlatHead.setTypeface(typeNormal);
                        protectFlatInfo.setTypeface(typeNormal);
                        roundPassHead.setTypeface(typeNormal);
                        roundPassInfo.setTypeface(typeNormal);

                    } else {
                        shopTop.setTypeface(typeNormalAlt);
                        shopTop.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                        shopTop.setLineSpacing(0, 1.2f);
                        popBuyInfo.setTypeface(typeNormalAlt);
                        popBuyInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        popBuyCountInfo.setTypeface(typeNormalAlt);
                        popBuyCountInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        popBuyPriceInfo.setTypeface(typeNormalAlt);
                        popBuyPriceInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        palaceSize.setTypeface(typeNormalAlt);
                        palaceSize.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        attack2h.setTypeface(typeNormalAlt);
                        attack2h.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        defend2h.setTypeface(typeNormalAlt);
                        defend2h.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                        buyHideoutPlansHead.setTypeface(typeNormalAlt);
                        buyHideoutPlansHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                        buyHideoutPlansInfo.setTypeface(typeNormalAlt);
                        buyHideoutPlansInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                        protectFlatHead.setTypeface(typeNormalAlt);
                        protectFlatHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                        protectFlatInfo.setTypeface(typeNormalAlt);
                        protectFlatInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                        roundPassHead.setTypeface(typeNormalAlt);
                        roundPassHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                        roundPassInfo.setTypeface(typeNormalAlt);
                        roundPassInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    }

                    popBuyCountInfo.setText(getString(R.string.BuyProtectionCount, ShowThisMany));

                    //BuyProtectionPrice
                    popBuyPriceInfo.setText(getString(R.string.BuyProtectionPrice, priceProtection));
                    buyProtectionBtnLayout.setOnClickListener(new View.OnClickListener() {
                        // The button is hidden first, so a second tap cannot send a second
                        // BUYPROTECTION request. The price the player saw is sent along as
                        // paramText.
                        public void onClick(View v) {

                            LinearLayout buyProtectionBtnLayout = (LinearLayout) shopDialog.findViewById(R.id.lLBuyProtectionBtn);
                            buyProtectionBtnLayout.setVisibility(View.GONE);

                            taskTask = new DownloadTask(ActivityMain.this, getString(R.string.pleaseWaitMsg), onResponseListener2);
                            taskTask.paramWorldId = WorldId;
                            taskTask.paramFunction = "BUYPROTECTION";
                            taskTask.paramVersion = "0.761";
                            taskTask.paramID = UserID;
                            // The reply goes to onResponseListener2.
                            taskTask.paramText = priceProtection;
                            taskTask.showWaitDialog = true;

                            try {
                                taskTask.execute(new String[]{"https://www.game-server.example/" + WWWurl});
                            } catch (Exception e) {
                                if (DebugMode) Log.v("KaiserTag", "ERROR Exception: " + e.getMessage());
                            }

                        }
                    });

                    buyHideoutPlansBtnLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            LinearLayout buyHideoutPlansBtnLayout = (LinearLayout) shopDialog.findViewById(R.id.lLBuyHideoutPlansBtn);
                            buyHideoutPlansBtnLayout.setVisibility(View.GONE);

                            startBuy("hideout_plans", false, "");
                        }
                    });

                    protectFlatBuyBtnLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            shopDialog.findViewById(R.id.lLProtectFlatBuyBtn).setVisibility(View.GONE);
                            shopDialog.findViewById(R.id.lLProtectFlatDonateBtn).setVisibility(View.GONE);
                            // A plain flat purchase clears the donation state, so an earlier
                            // donation attempt is not carried into this purchase.
                            DonateActive = false;
                            DonateTarget = "";
                            startBuy("protection_flat3", false, "");
                        }
                    });

                    protectFlatDonateBtnLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            shopDialog.findViewById(R.id.lLProtectFlatBuyBtn).setVisibility(View.GONE);
                            shopDialog.findViewById(R.id.lLProtectFlatDonateBtn).setVisibility(View.GONE);
                            startDonate("protection_flat3");
                        }
                    });

                    roundPassBuyBtnLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            LinearLayout roundPassBuyBtnLayout = (LinearLayout) shopDialog.findViewById(R.id.lLRoundPassBuyBtn);
                            roundPassBuyBtnLayout.setVisibility(View.GONE);

                            startBuy("pay_per_round", false, "");
                        }
                    });

                    // Resets ShopPopUpVisible on cancel, because receiveCheckDonateFlat reads that
                    // flag before dismissing.
                    shopDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            shopDialog.dismiss();
                            ShopPopUpVisible = false;
                        }
                    });

                    // Show it
                    ShopPopUpVisible = true;
                    shopDialog.show();

                }

            } else {
                if (DebugMode) Log.v("KaiserTag", "ERROR No jsonArray.has(receiveShop)");
            }

        } catch (Exception e) {
            if (DebugMode) Log.v("KaiserTag", "ERROR Exception JSON (receiveShop)..." +
                    " > " + e.getMessage());
        }
    }

    /**
     * Called when buy button is pressed in Buy Protection popup
     * Start payment flow
     *
     * @param sku
     */
    private void startBuy(String sku, Boolean doDonate, String donateTo) {

        final String sSkuBuy = sku;

        String android_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Consume all purchases still owned
        Bundle ownedItems = null;
        try {
            // API version 3. A null continuation token asks for the first page of owned items.
            // mService must already be bound here.
            ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
        } catch (RemoteException e) {
            if (DebugMode) e.printStackTrace();
        }
        if (ownedItems == null) return;

        int response = ownedItems.getInt("RESPONSE_CODE");
        if (response == 0) {
            ArrayList<String> ownedSkus =
                    ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            // A purchase whose JSON cannot be parsed is skipped. A failed consume is ignored, and
            // the loop goes on with the next item.
            for (int i = 0; i < ownedSkus.size(); ++i) {
                String purchaseData = ownedSkus.get(i);

                if (DebugMode) Log.v("KaiserTag", "Consuming Purchase: " + purchaseData);

                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String token = jo.getString("purchaseToken");

                    try {
                        mService.consumePurchase(3, getPackageName(), token);
                    } catch (RemoteException e) {
                    }
                } catch (JSONException e) {
                    if (DebugMode) e.printStackTrace();
                }
            }
        }

        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, getApplicationContext().getPackageName(),
                    sSkuBuy, "inapp", android_id + ":::" + sSkuBuy);
            if (DebugMode) Log.v("KaiserTag", "Bundle created");
            int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
            if (DebugMode) Log.v("KaiserTag", "Response Code: " + String.valueOf(responseCode));
            // Zero is the billing OK code. Any other code is shown to the player as a number in a
            // toast.
            if (responseCode == 0) {

                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                // The purchase result comes back to onActivityResult with request code 1001. All
                // three flag and mask arguments are zero.
                startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(),
                        Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
            } else {
                Toast.makeText(getApplicationContext(), "Buying failed: " + responseCode,
                        Toast.LENGTH_LONG).show();
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.v("KaiserTag", "ERROR Exception Error: " + e.toString());
        }

    }

    /**
     * Start Donation Payment Flow
     *
     * @param productId
     */
    private void startDonate(String productId) {

        // Clears any earlier donation state, so a cancelled dialog leaves no target behind.
        DonateActive = false;
        DonateTarget = "";
        Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Reset old created Products
        Bundle ownedItems = null;
        try {
            ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
        } catch (RemoteException e) {
            if (DebugMode) e.printStackTrace();
        }
        if (ownedItems == null) return;

        int response = ownedItems.getInt("RESPONSE_CODE");
        if (response == 0) {
            ArrayList<String> ownedSkus =
                    ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            for (int i = 0; i < ownedSkus.size(); ++i) {
                String purchaseData = ownedSkus.get(i);
                if (DebugMode) Log.v("KaiserTag", "Consuming Purchase: " + purchaseData);

                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String token = jo.getString("purchaseToken");
                    try {
                        mService.consumePurchase(3, getPackageName(), token);
                    } catch (RemoteException e) {
                    }
                } catch (JSONException e) {
                    if (DebugMode) e.printStackTrace();
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.donateTopic));

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DonateTarget = input.getText().toString();
                DonateTarget = DonateTarget.trim();

                // The trimmed name is compared with the player's own name, ignoring case. Donating
                // to yourself is refused locally, before any server request.
                if (DonateTarget.toUpperCase().equals(UserName.toUpperCase())) {
                    new AlertDialog.Builder(ActivityMain.this).setMessage(getString(R.string.donateToIsPlayer))
                            .setCancelable(true).setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            }).show();
                } else {

                    // The server first checks that the target exists. Its reply goes to
                    // onResponseListener3, and the purchase starts only after that check.
                    buyTask = new DownloadTask(ActivityMain.this, getString(R.string.pleaseWaitMsg), onResponseListener3);
                    buyTask.paramWorldId = WorldId;
                    buyTask.paramFunction = "DONATECHECKTARGET";
                    buyTask.paramVersion = "0.761";
                    buyTask.paramID = UserID;
                    buyTask.paramText = DonateTarget;
                    buyTask.showWaitDialog = true;

                    try {
                        buyTask.execute(new String[]{"https://www.game-server.example/" + WWWurl});
                    } catch (Exception e) {
                        if (DebugMode) Log.v("KaiserTag", "ERROR Exception: " + e.getMessage());
                    }
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Check Donation target an activate buy
     * @param jsonString
     */
    private void receiveCheckDonateFlat(String jsonString) {
        try {
            JSONObject jsonArray = new JSONObject(jsonString);

            if (jsonArray.has("RequestResult")) {
                if (jsonArray.getString("RequestResult").equals("donateCheckTarget")) {

                    if (jsonArray.has("Error")) {

                        // On a rejected target the shop closes. Only the dialog flag guards the
                        // dismiss, so the cancel listener must keep that flag current.
                        if (ShopPopUpVisible) shopDialog.dismiss();
                        ShopPopUpVisible = false;

                        String errorTest = jsonArray.getString("Error");
                        // The two known error codes get localized text. Any other code is shown to
                        // the player exactly as the server sent it.
                        String msg = errorTest;

                        if (errorTest.equals("UserDontExists")) {
                            msg = getString(R.string.donateUserError);
                        }

                        if (errorTest.equals("UserGotFlat")) {
                            msg = getString(R.string.donateFlatError);
                        }

                        new AlertDialog.Builder(ActivityMain.this).setMessage(msg).setCancelable(true)
                                .setPositiveButton(getString(R.string.DialogOkBtn), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                }).show();

                        DonateActive = false;
                    } else {

                        // Start Donate
                        DonateActive = true;
                        startBuy("protection_flat3", true, DonateTarget);
                    }

                }
            } else {
                // A reply without RequestResult is only logged, and only in DebugMode.
                if (DebugMode) Log.v("KaiserTag", "ERROR No jsonArray.has(receiveBuyProtection)");
            }

        } catch (Exception e) {
            if (DebugMode) Log.v("KaiserTag", "ERROR Exception JSON (receiveBuyProtection)..." + e.getMessage());
        }
    }

}
