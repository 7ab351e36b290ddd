/*
 * Assigns PopularTagsDialog's package-private fields directly, one method per field; the bus goes
 * into the field named eventBus.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import com.squareup.otto.Bus;

import ru.rennorio.pikabuclient.data.api.PikabuApi;

public final class PopularTagsDialogInjector {
    public static void injectApi(PopularTagsDialog instance, PikabuApi api) {
        instance.api = api;
    }

    public static void injectBus(PopularTagsDialog instance, Bus bus) {
        instance.eventBus = bus;
    }
}
