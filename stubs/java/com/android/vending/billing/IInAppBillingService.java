/*
 * Stand-in for the store's in-app billing service interface (com.android.vending.billing), which
 * no registry serves. It declares only the calls the app makes (getPurchases, getBuyIntent,
 * consumePurchase), in the shape AIDL generates, with a Stub for a
 * service in this process. The stand-in service is BillingServiceStandIn.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    /**
     * Owned items of the given type ("inapp"). A null continuationToken asks for the first page.
     * The reply holds RESPONSE_CODE and, when that is 0, INAPP_PURCHASE_ITEM_LIST,
     * INAPP_PURCHASE_DATA_LIST and INAPP_DATA_SIGNATURE_LIST.
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    /**
     * Starts a purchase of sku. The reply holds RESPONSE_CODE and, when that is 0, a PendingIntent
     * under BUY_INTENT.
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    /**
     * Consumes an owned purchase. Returns the response code, 0 when consumed.
     */
    int consumePurchase(int apiVersion, String packageName, String purchaseToken)
            throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one overrides no onTransact and has no Proxy, so
     * transactions from another process reach none of these methods.
     */
    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service object behind the binder; null for a binder of another process. */
        public static IInAppBillingService asInterface(IBinder obj) {
            IInterface iin = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IInAppBillingService ? (IInAppBillingService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
