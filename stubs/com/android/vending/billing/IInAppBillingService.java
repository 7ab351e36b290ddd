package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the Play Store in-app billing service (billing API v3), not the real service: no
 * store is reached. Stub.asInterface hands out a local service that supports in-app billing,
 * reports that nothing was bought and sells nothing (a buy request answers "item unavailable").
 * Only a test's own call to Stub.setOwnedSkus makes it report a purchase.
 */
public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final int RESULT_OK = 0;
        private static final int RESULT_ITEM_UNAVAILABLE = 4;

        private static final ArrayList<String> ownedSkus = new ArrayList<>();

        /** For tests only: the items the stand-in reports as bought (none by default). */
        public static void setOwnedSkus(String... skus) {
            synchronized (ownedSkus) {
                ownedSkus.clear();
                ownedSkus.addAll(Arrays.asList(skus));
            }
        }

        public static IInAppBillingService asInterface(IBinder obj) {
            return new Stub() {
                @Override
                public int isBillingSupported(int apiVersion, String packageName, String type) {
                    return RESULT_OK;
                }

                @Override
                public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                           String developerPayload) {
                    Bundle result = new Bundle();
                    result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
                    return result;
                }

                @Override
                public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                    ArrayList<String> items = new ArrayList<>();
                    ArrayList<String> data = new ArrayList<>();
                    ArrayList<String> signatures = new ArrayList<>();
                    synchronized (ownedSkus) {
                        for (String sku : ownedSkus) {
                            items.add(sku);
                            data.add("{\"packageName\":\"" + packageName + "\",\"productId\":\"" + sku
                                    + "\",\"purchaseState\":0}");
                            signatures.add("");
                        }
                    }
                    Bundle result = new Bundle();
                    result.putInt("RESPONSE_CODE", RESULT_OK);
                    result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
                    result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                    result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                    return result;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
