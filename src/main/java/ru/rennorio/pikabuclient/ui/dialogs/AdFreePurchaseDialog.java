package ru.rennorio.pikabuclient.ui.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.m;
import android.widget.Toast;

import com.c.b.b_2;

import f.a.a_2;
import ru.rennorio.pikabuclient.MainApplication;
import ru.rennorio.pikabuclient.R;
import ru.rennorio.pikabuclient.billing.BillingHelper;
import ru.rennorio.pikabuclient.billing.BillingResult;
import ru.rennorio.pikabuclient.billing.Inventory;
import ru.rennorio.pikabuclient.billing.Purchase;
import ru.rennorio.pikabuclient.bus.CloseEvent;
import ru.rennorio.pikabuclient.bus.LoginRequiredEvent;
import ru.rennorio.pikabuclient.util.AndroidUtils;

/**
 * Sets up billing, checks whether "pikabu_ad_free" is already owned, and starts the purchase flow
 * only when it is not. The flag written through setSecretEnabled follows that outcome.
 */
public class AdFreePurchaseDialog extends m {

    private BillingHelper billing;

    b_2 bus;


    private BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            // Does nothing unless r() holds and m() is non-null, because the toasts and
            // setSecretEnabled below need them.
            if (r() && m() != null) {
                a_2.a(purchase.getSku());
                if (!result.isSuccess()) {
                    showLongToast(R.string.str_billing_purchase_fail);
                    return;
                }

                // Only this SKU turns the flag on. A successful purchase of any other SKU is
                // silently ignored.
                if (purchase.getSku().equals("pikabu_ad_free")) {
                    AndroidUtils.setSecretEnabled(m(), true);
                    bus.c(new CloseEvent());
                    showShortToast(R.string.str_billing_purchase_success);
                }
            }
        }
    };

    private BillingHelper.QueryInventoryListener inventoryListener = new BillingHelper.QueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            // x() nulls billing, so a query result arriving after teardown is dropped here.
            if (billing == null) {
                return;
            }

            if (!r() || m() == null) {
                return;
            }

            a_2.a("Query inventory finished.");
            if (result.isFailure()) {
                showLongToast(R.string.str_billing_fail);
                b();
            } else {
                a_2.a("Query inventory was successful.");
                // Ownership means any purchase record for the SKU is present in the inventory.
                boolean subscibed = inventory.getPurchase("pikabu_ad_free") != null;
                a_2.a("User is %s", subscibed ? "PREMIUM" : "NOT PREMIUM");
                if (subscibed) {
                    bus.c(new CloseEvent());
                    showShortToast(R.string.str_billing_purchase_restore_success);
                    AndroidUtils.setSecretEnabled(m(), true);
                } else {
                    bus.c(new LoginRequiredEvent());

                    // Clears the flag before offering the purchase, so an earlier true value does
                    // not survive a missing purchase.
                    AndroidUtils.setSecretEnabled(m(), false);
                    try {
                        billing.launchPurchaseFlow(m(), "pikabu_ad_free", 10001, purchaseListener);
                    } catch (BillingHelper.BillingException e) {
                        showLongToast(R.string.str_unable_to_run_purchase);
                    }
                }
                a_2.a("Initial inventory query finished");
                b();
            }
        }
    };

    private boolean inventoryQueried = false;
    private boolean setupSucceeded = false;


    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        MainApplication.getAppComponent().inject(this);
        String key = "BASE64_PUBLIC_KEY_PLACEHOLDER";
        billing = new BillingHelper(m(), key);
        billing.enableDebugLogging(false);
        // Setup is asynchronous. Every failure path shows a toast before b() and returns, and the
        // inventory query is issued only after setup succeeds.
        billing.startSetup(result -> {
            if (!result.isSuccess()) {
                showLongToast(R.string.str_billing_init_fail);
                b();
                return;
            }

            // Teardown may have run before this callback arrived.
            if (billing == null) {
                b();
                return;
            }

            setupSucceeded = true;
            try {
                billing.queryInventoryAsync(inventoryListener);
            } catch (BillingHelper.BillingException e) {
                showLongToast(R.string.str_unable_to_run_purchase);
                b();
            }
        });
    }

    private void showLongToast(int text) {
        Toast.makeText(l(), text, Toast.LENGTH_LONG).show();
    }

    private void showShortToast(int text) {
        Toast.makeText(l(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        return new android.support.v7.app.b_2.a_2(l())
                .a(a(R.string.initializing))
                .c(R.layout.dialog_indetermine_loading)
                .b();
    }

    @Override
    public void x() {
        // Dispose errors are swallowed, and the finally block nulls billing even when dispose
        // throws, so late callbacks see null and bail out.
        if (billing != null) {
            try {
                billing.dispose();
            } catch (Exception ignore) {
            } finally {
                billing = null;
            }
        }
        super.x();
    }

    @Override
    public void a(int requestCode, int resultCode, Intent data) {
        a_2.a("onActivityResult(%d, %d, %s)", requestCode, resultCode, String.valueOf(data));

        // Results the helper does not claim are passed on to super.
        if (!billing.handleActivityResult(requestCode, resultCode, data)) {
            super.a(requestCode, resultCode, data);
        } else {
            a_2.a("onActivityResult handled by IABUtil.");
        }
    }

}
