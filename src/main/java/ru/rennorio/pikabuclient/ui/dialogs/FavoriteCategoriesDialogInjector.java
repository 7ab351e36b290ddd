/*
 * Assigns an event bus and an API instance straight to the eventBus and favoritesApi fields of a
 * FavoriteCategoriesDialog, one method each.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import com.squareup.otto.Bus;

import ru.rennorio.pikabuclient.data.api.PikabuApi;

public final class FavoriteCategoriesDialogInjector {
    public static void injectBus(FavoriteCategoriesDialog target, Bus bus) {
        target.eventBus = bus;
    }

    public static void injectApi(FavoriteCategoriesDialog target, PikabuApi api) {
        target.favoritesApi = api;
    }
}
