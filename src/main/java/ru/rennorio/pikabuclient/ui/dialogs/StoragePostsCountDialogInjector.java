package ru.rennorio.pikabuclient.ui.dialogs;

import com.c.b.b_2;

/**
 * Assigns the bus field directly, so that field must stay non-private.
 */
public final class StoragePostsCountDialogInjector {
    public static void injectBus(StoragePostsCountDialog target, b_2 value) {
        target.bus = value;
    }
}
