/*
 * Assigns DirectorySelectorDialog's package-private bus field directly, so it must be in the same
 * package.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import com.squareup.otto.Bus;

public final class DirectorySelectorDialogInjector {
    public static void injectBus(DirectorySelectorDialog instance, Bus bus) {
        instance.bus = bus;
    }
}
