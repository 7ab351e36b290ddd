/*
 * Assigns AdFreePurchaseDialog's package-private bus field directly, so it must live in the same
 * package.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import com.squareup.otto.Bus;

public final class AdFreePurchaseDialogInjector {
    public static void injectBus(AdFreePurchaseDialog instance, Bus bus) {
        instance.bus = bus;
    }
}
