/*
 * startSetup must finish connecting before queryInventoryAsync or launchPurchaseFlow are called.
 * Both read the bound service through checkSetup and throw BillingException while it is null. The
 * service field is written by the connection callbacks and cleared on disconnect or dispose.
 * launchPurchaseFlow stores one request code and listener, and handleActivityResult uses them up
 * once; a later launch replaces the pending pair. Every outcome reaches callers as a BillingResult
 * carrying the store's response code, or a substitute code chosen here.
 */
package ru.rennorio.pikabuclient.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Talks to the Play Store billing service (billing API v3) about in-app items: binds to it, lists
 * the items the user owns and starts the buy flow, whose result comes back through
 * handleActivityResult. Purchases are taken as the service reports them; their signatures are not
 * checked here.
 */
public class BillingHelper {
    /**
     * Version sent with every service call: isBillingSupported, getPurchases and getBuyIntent.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Code handed to the setup listener when bindService fails, before any service is reached;
     * BillingResult does not define it.
     */
    private static final int RESPONSE_BILLING_UNAVAILABLE = 3;

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }

    private final Context context;
    /**
     * Off by default. It only gates logDebug; results still reach the listeners either way.
     */
    private boolean debugLogging;
    /**
     * Kept so dispose can unbind. It is null before startSetup, after a failed bind and after
     * dispose.
     */
    private ServiceConnection connection;
    /**
     * Set when the connection comes up and nulled on disconnect or dispose; checkSetup treats null
     * as not set up.
     */
    private IInAppBillingService service;

    /**
     * Request code and listener of the pending purchase. handleActivityResult matches on the code
     * and clears the listener, so each purchase result is delivered once.
     */
    private int purchaseRequestCode;
    private PurchaseFinishedListener purchaseListener;

    /**
     * Keeps the application context, which the binding and package-name lookups use, rather than
     * the context the caller passed.
     */
    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    private void logDebug(String message) {
        if (debugLogging) {
            Timber.d(message);
        }
    }

    /**
     * Binds to the billing service; the listener hears whether in-app billing is supported.
     */
    public void startSetup(final SetupFinishedListener listener) {
        // Binding is asynchronous, so success is reported from onServiceConnected; only a failed
        // bindService reports straight away.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                logDebug("Billing service connected.");
                service = IInAppBillingService.Stub.asInterface(binder);
                try {
                    // Any non-zero answer is passed through as the result code, so the listener
                    // sees the service's own reason.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onSetupFinished(new BillingResult(response,
                            response == BillingResult.RESPONSE_OK ? "Setup successful." : "In-app billing is not supported."));
                } catch (RemoteException e) {
                    listener.onSetupFinished(new BillingResult(BillingResult.RESPONSE_ERROR,
                            "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // From here checkSetup throws until the platform calls onServiceConnected again on
                // the same connection.
                service = null;
            }
        };

        // The explicit package pins the intent to the store's service; newer Android versions
        // reject implicit service intents.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // false means no service matched. The connection is dropped so dispose does not unbind
        // something never bound.
        if (!context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.onSetupFinished(new BillingResult(RESPONSE_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * A second call does not unbind again, since connection is already null. Clearing
     * purchaseListener makes any later handleActivityResult return false.
     */
    public void dispose() {
        logDebug("Disposing.");
        if (connection != null) {
            context.unbindService(connection);
        }
        connection = null;
        service = null;
        purchaseListener = null;
    }

    private IInAppBillingService checkSetup() throws BillingException {
        if (service == null) {
            throw new BillingException("Billing helper is not set up.");
        }
        return service;
    }

    /**
     * Lists the owned in-app items off the main thread; the listener runs on the main thread.
     */
    public void queryInventoryAsync(final QueryInventoryListener listener) throws BillingException {
        // Captured once, so the background query keeps the instance it started with even if a
        // disconnect nulls the field meanwhile.
        final IInAppBillingService billingService = checkSetup();
        // getPurchases is a blocking IPC, hence the io scheduler. Any exception, including the
        // BillingException for a non-OK code, becomes an error result with a null inventory.
        Single.fromCallable(() -> queryInventory(billingService))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(inventory -> listener.onQueryInventoryFinished(
                        new BillingResult(BillingResult.RESPONSE_OK, "Inventory refresh successful."), inventory),
                        error -> listener.onQueryInventoryFinished(
                                new BillingResult(BillingResult.RESPONSE_ERROR, "Error refreshing inventory: " + error), null));
    }

    private Inventory queryInventory(IInAppBillingService billingService)
            throws RemoteException, JSONException, BillingException {
        // A null continuation token asks for the first page of owned items.
        Bundle owned = billingService.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
        int response = owned.getInt("RESPONSE_CODE");
        if (response != BillingResult.RESPONSE_OK) {
            throw new BillingException("getPurchases answered " + response);
        }
        Inventory inventory = new Inventory();
        // Each entry is one purchase's JSON. One malformed entry throws JSONException and fails
        // the whole query; a repeated SKU replaces the earlier entry in the Inventory.
        for (String purchaseData : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
            inventory.addPurchase(new Purchase(purchaseData));
        }
        return inventory;
    }

    /**
     * Starts the store's buy screen from the fragment, so its result reaches the fragment's
     * onActivityResult, which hands it to handleActivityResult. When the store will not sell the
     * item, the listener hears the failure at once.
     */
    public void launchPurchaseFlow(Fragment fragment, String sku, int requestCode, PurchaseFinishedListener listener)
            throws BillingException {
        IInAppBillingService billingService = checkSetup();
        try {
            // A blocking IPC on the caller's thread.
            Bundle buyIntentBundle = billingService.getBuyIntent(API_VERSION, context.getPackageName(), sku,
                    ITEM_TYPE_INAPP, "");
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BillingResult.RESPONSE_OK) {
                // A refusal goes to the listener, not thrown, and nothing is stored, so
                // handleActivityResult will not claim this request code.
                listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the screen starts, so the result can be matched when it arrives.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            fragment.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0, null);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            throw new BillingException("Unable to start the purchase flow: " + e);
        }
    }

    /**
     * Claims the result of the buy flow started with launchPurchaseFlow; other results are left to
     * the caller.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another code, or one arriving with no purchase pending, is left for the
        // caller to handle.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        PurchaseFinishedListener listener = purchaseListener;
        // Cleared before the callback, so a repeated result for the same code returns false
        // instead of being delivered twice.
        purchaseListener = null;

        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        // Missing data counts as an error. A missing RESPONSE_CODE extra counts as OK, leaving
        // resultCode and the purchase data to decide.
        int response = data == null ? BillingResult.RESPONSE_ERROR
                : data.getIntExtra("RESPONSE_CODE", BillingResult.RESPONSE_OK);
        logDebug("Purchase result " + resultCode + ", response " + response);

        // Success needs all three: RESULT_OK, an OK code and purchase JSON present. RESULT_OK with
        // a non-zero code falls to the last branch and reports that code.
        if (resultCode == Activity.RESULT_OK && response == BillingResult.RESPONSE_OK && purchaseData != null) {
            try {
                listener.onPurchaseFinished(new BillingResult(response, "Success."), new Purchase(purchaseData));
            } catch (JSONException e) {
                listener.onPurchaseFinished(new BillingResult(BillingResult.RESPONSE_ERROR,
                        "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new BillingResult(BillingResult.RESPONSE_USER_CANCELED, "User canceled."), null);
        } else {
            // An OK code with a failed activity result or no purchase data becomes RESPONSE_ERROR,
            // so the listener never gets a success code with a null purchase.
            listener.onPurchaseFinished(new BillingResult(
                    response == BillingResult.RESPONSE_OK ? BillingResult.RESPONSE_ERROR : response,
                    "Problem purchasing item."), null);
        }
        // True whenever the request was claimed, whatever the outcome.
        return true;
    }
}
