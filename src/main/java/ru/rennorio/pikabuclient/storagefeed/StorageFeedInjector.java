/*
 * Assigns the bus and the settings navigator into the fragment's package-private fields, so it
 * must live in the fragment's package.
 */
package ru.rennorio.pikabuclient.storagefeed;

import com.squareup.otto.Bus;

import ru.rennorio.pikabuclient.Navigator;

public final class StorageFeedInjector {
    public static void injectEventBus(StorageFeedFragment instance, Bus eventBus) {
        instance.eventBus = eventBus;
    }

    public static void injectSettingsNavigator(StorageFeedFragment instance, Navigator settingsNavigator) {
        instance.settingsNavigator = settingsNavigator;
    }
}
