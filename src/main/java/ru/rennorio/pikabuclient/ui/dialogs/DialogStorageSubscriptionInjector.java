package ru.rennorio.pikabuclient.ui.dialogs;

import com.c.b.b_2;

/**
 * Sets eventBus directly, so the field must stay visible to this package.
 */
public final class DialogStorageSubscriptionInjector {
    public static void injectBus(DialogStorageSubscription target, b_2 value) {
        target.eventBus = value;
    }
}
