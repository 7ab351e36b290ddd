package ru.rennorio.pikabuclient.ui.dialogs;

import com.c.b.b_2;

/**
 * Sets the package-private bus field; must share its package.
 */
public final class DirectorySelectorDialogInjector {
    public static void setBus(DirectorySelectorDialog instance, b_2 bus1) {
        instance.bus = bus1;
    }
}
