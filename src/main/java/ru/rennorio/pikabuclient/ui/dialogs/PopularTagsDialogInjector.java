package ru.rennorio.pikabuclient.ui.dialogs;

import com.squareup.otto.Bus;

import ru.rennorio.pikabuclient.data.api.PikabuApi;

/**
 * Writes the dialog's package-private fields directly, so it must stay in that package.
 */
public final class PopularTagsDialogInjector {
    public static void setPost(PopularTagsDialog instance, PikabuApi post) {
        instance.api = post;
    }

    public static void setBus(PopularTagsDialog instance, Bus bus1) {
        instance.eventBus = bus1;
    }
}
