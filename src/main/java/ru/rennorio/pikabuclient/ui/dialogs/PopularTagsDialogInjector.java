package ru.rennorio.pikabuclient.ui.dialogs;

import com.c.b.b_2;

import ru.rennorio.pikabuclient.data.api.PikabuApi;

/**
 * Writes the dialog's package-private fields directly, so it must stay in that package.
 */
public final class PopularTagsDialogInjector {
    public static void setPost(PopularTagsDialog instance, PikabuApi post) {
        instance.api = post;
    }

    public static void setBus(PopularTagsDialog instance, b_2 bus1) {
        instance.eventBus = bus1;
    }
}
