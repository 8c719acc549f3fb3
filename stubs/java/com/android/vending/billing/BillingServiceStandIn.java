/*
 * Billing service stand-in: the binder a host hands to bindService for the store's billing intent
 * ("com.android.vending.billing.InAppBillingService.BIND"). No store runs here, so it answers as
 * for a player who has paid nothing: getPurchases lists no owned items, getBuyIntent answers
 * RESPONSE_CODE 3 (billing unavailable) with no BUY_INTENT, and consumePurchase answers 8 (item
 * not owned) for any token it does not hold. Only a test's own call to addPurchase gives it an
 * owned item; the app's code never calls it.
 */
package com.android.vending.billing;

import android.os.Bundle;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingServiceStandIn extends IInAppBillingService.Stub {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /** Owned purchases by purchase token: product id and purchase data (JSON). */
    private final Map<String, String[]> owned = new LinkedHashMap<>();

    /**
     * For tests only: makes the service own a purchase of productId, as if it had been paid.
     * Returns the purchase data (JSON with productId, purchaseState 0, developerPayload,
     * purchaseToken), as the store would put it under INAPP_PURCHASE_DATA.
     */
    public String addPurchase(String productId, String purchaseToken, String developerPayload) {
        String purchaseData = "{\"productId\":" + JSONObject.quote(productId)
                + ",\"purchaseState\":0"
                + ",\"developerPayload\":" + JSONObject.quote(developerPayload)
                + ",\"purchaseToken\":" + JSONObject.quote(purchaseToken) + "}";
        owned.put(purchaseToken, new String[] {productId, purchaseData});
        return purchaseData;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            items.add(purchase[0]);
            data.add(purchase[1]);
            signatures.add("");
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        if (owned.remove(purchaseToken) == null) {
            return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
        }
        return BILLING_RESPONSE_RESULT_OK;
    }
}
