/*
 * Shows a loading dialog while it runs an in-app billing sequence for the "pikabu_ad_free" SKU.
 * onCreate builds a BillingHelper and starts setup; the setup callback queries inventory, and the
 * inventory listener either records an existing purchase or launches the purchase flow, whose
 * result returns through onActivityResult into purchaseListener. Every branch ends in dismiss()
 * except a launched purchase flow, which keeps the dialog open until purchaseListener runs. All
 * the callbacks share the billing field, which onDestroy disposes and sets to null. A found or
 * completed purchase calls AndroidUtils.setSecretEnabled with true and posts a CloseEvent on the
 * injected bus.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.widget.Toast;

import com.squareup.otto.Bus;

import timber.log.Timber;
import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.billing.BillingHelper;
import ru.rennorio.pikabuclient.billing.BillingResult;
import ru.rennorio.pikabuclient.billing.Inventory;
import ru.rennorio.pikabuclient.billing.Purchase;
import ru.rennorio.pikabuclient.bus.CloseEvent;
import ru.rennorio.pikabuclient.bus.LoginRequiredEvent;
import ru.rennorio.pikabuclient.util.AndroidUtils;

public class AdFreePurchaseDialog extends AppCompatDialogFragment {

    /**
     * Created in onCreate and set to null in onDestroy, so the callbacks must tolerate null.
     */
    private BillingHelper billing;

    /**
     * Package-private so AdFreePurchaseDialogInjector can assign it; filled by the inject call in
     * onCreate before any callback posts on it.
     */
    Bus bus;


    /**
     * Receives the outcome of the launchPurchaseFlow call made with request code 10001 in the
     * inventory listener.
     */
    private BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            // Does nothing unless the dialog is added to an activity, because the toasts and
            // setSecretEnabled below need it. The dialog closes once the purchase has finished.
            if (isAdded() && getActivity() != null) {
                if (!result.isSuccess()) {
                    showLongToast(R.string.str_billing_purchase_fail);
                    dismiss();
                    return;
                }
                Timber.d(purchase.getSku());

                // Only this SKU sets the flag and posts CloseEvent; a successful result for any
                // other SKU just dismisses.
                if (purchase.getSku().equals("pikabu_ad_free")) {
                    AndroidUtils.setSecretEnabled(getActivity(), true);
                    bus.post(new CloseEvent());
                    showShortToast(R.string.str_billing_purchase_success);
                }
                dismiss();
            }
        }
    };

    private BillingHelper.QueryInventoryListener inventoryListener = new BillingHelper.QueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            // onDestroy() nulls billing, so a query result arriving after teardown is dropped here.
            if (billing == null) {
                return;
            }

            if (!isAdded() || getActivity() == null) {
                return;
            }

            Timber.d("Query inventory finished.");
            if (result.isFailure()) {
                showLongToast(R.string.str_billing_fail);
                dismiss();
            } else {
                Timber.d("Query inventory was successful.");
                // A non-null purchase record for the SKU counts as already owned, so the purchase
                // is restored instead of bought again.
                boolean subscibed = inventory.getPurchase("pikabu_ad_free") != null;
                Timber.d("User is %s", subscibed ? "PREMIUM" : "NOT PREMIUM");
                if (subscibed) {
                    bus.post(new CloseEvent());
                    showShortToast(R.string.str_billing_purchase_restore_success);
                    AndroidUtils.setSecretEnabled(getActivity(), true);
                } else {
                    // Not owned: posts LoginRequiredEvent and clears the flag before starting the
                    // purchase flow.
                    bus.post(new LoginRequiredEvent());

                    AndroidUtils.setSecretEnabled(getActivity(), false);
                    try {
                        billing.launchPurchaseFlow(AdFreePurchaseDialog.this, "pikabu_ad_free", 10001, purchaseListener);
                        // The dialog stays open for the purchase result; the purchase listener
                        // closes it.
                        return;
                    } catch (BillingHelper.BillingException e) {
                        // Failing to launch falls through to the dismiss() below.
                        showLongToast(R.string.str_unable_to_run_purchase);
                    }
                }
                Timber.d("Initial inventory query finished");
                dismiss();
            }
        }
    };

    private boolean inventoryQueried = false;
    private boolean setupSucceeded = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getAppComponent().inject(this);
        String key = "BASE64_PUBLIC_KEY_PLACEHOLDER";
        // getActivity() is the host activity here, since onCreate runs after the fragment is
        // attached.
        billing = new BillingHelper(getActivity(), key);
        billing.enableDebugLogging(false);
        // Setup is asynchronous. Every failure path shows a toast before dismiss() and returns, and
        // the inventory query is issued only after setup succeeds.
        billing.startSetup(result -> {
            if (!result.isSuccess()) {
                showLongToast(R.string.str_billing_init_fail);
                dismiss();
                return;
            }

            // The setup callback can arrive after onDestroy has set billing to null.
            if (billing == null) {
                dismiss();
                return;
            }

            setupSucceeded = true;
            try {
                // Inventory results arrive in inventoryListener.
                billing.queryInventoryAsync(inventoryListener);
            } catch (BillingHelper.BillingException e) {
                showLongToast(R.string.str_unable_to_run_purchase);
                dismiss();
            }
        });
    }

    /**
     * Takes a string resource id rather than a literal text.
     */
    private void showLongToast(int text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
    }

    private void showShortToast(int text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Title and indeterminate loading view only, with no buttons, so the billing callbacks
        // alone close it.
        return new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.initializing))
                .setView(R.layout.dialog_indetermine_loading)
                .create();
    }

    @Override
    public void onDestroy() {
        if (billing != null) {
            try {
                // Errors while disposing are ignored; the finally block sets billing to null
                // either way, so later callbacks see it as gone.
                billing.dispose();
            } catch (Exception ignore) {
            } finally {
                billing = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("onActivityResult(%d, %d, %s)", requestCode, resultCode, String.valueOf(data));

        // A true return means the billing helper consumed this result, for example the purchase
        // flow's request code 10001; any other result goes to the default handling.
        if (!billing.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Timber.d("onActivityResult handled by IABUtil.");
        }
    }

}
