/*
 * Assigns the given event bus to the eventBus field of a DialogStorageSubscription.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import com.squareup.otto.Bus;

public final class DialogStorageSubscriptionInjector {
    public static void injectBus(DialogStorageSubscription target, Bus bus) {
        target.eventBus = bus;
    }
}
