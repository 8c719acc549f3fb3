/*
 * Billing service stand-in: the binder a host hands to bindService for the store's billing intent
 * ("com.android.vending.billing.InAppBillingService.BIND"). No store runs here, so it answers as
 * for a player who has paid nothing: getPurchases lists no owned items, getBuyIntent answers
 * RESPONSE_CODE 3 (billing unavailable) with no BUY_INTENT, and consumePurchase answers 8 (item
 * not owned).
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class BillingServiceStandIn extends IInAppBillingService.Stub {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        // Only an empty data list comes back; with a 0 code the Play billing service also returns
        // INAPP_PURCHASE_ITEM_LIST and INAPP_DATA_SIGNATURE_LIST, which are absent here.
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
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
        return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }
}
