/*
 * Assigns the given event bus to a StoragePostsCountDialog's bus field.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import com.squareup.otto.Bus;

public final class StoragePostsCountDialogInjector {
    public static void injectBus(StoragePostsCountDialog target, Bus bus) {
        target.bus = bus;
    }
}
