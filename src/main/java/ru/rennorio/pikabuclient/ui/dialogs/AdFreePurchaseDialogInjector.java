package ru.rennorio.pikabuclient.ui.dialogs;

import com.c.b.b_2;

/**
 * Sets the package-private bus field; must share its package.
 */
public final class AdFreePurchaseDialogInjector {
    public static void setBus(AdFreePurchaseDialog instance, b_2 bus1) {
        instance.bus = bus1;
    }
}
