package ru.rennorio.pikabuclient.ui.dialogs;

import com.c.b.b_2;

import ru.rennorio.pikabuclient.data.api.PikabuApi;

/**
 * Sets both injected fields directly, so neither may become private.
 */
public final class FavoriteCategoriesDialogInjector {
    public static void injectBus(FavoriteCategoriesDialog target, b_2 value) {
        target.eventBus = value;
    }

    public static void injectApi(FavoriteCategoriesDialog target, PikabuApi value) {
        target.favoritesApi = value;
    }
}
