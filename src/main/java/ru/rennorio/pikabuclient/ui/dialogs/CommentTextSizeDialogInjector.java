/*
 * Assigns CommentTextSizeDialog's package-private settings and bus fields directly, one method per
 * field, so it must share that package.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import com.squareup.otto.Bus;

import ru.rennorio.pikabuclient.data.prefs.AppSettings;

public final class CommentTextSizeDialogInjector {
    public static void injectSettings(CommentTextSizeDialog instance, AppSettings settings) {
        instance.settings = settings;
    }

    public static void injectBus(CommentTextSizeDialog instance, Bus bus) {
        instance.bus = bus;
    }
}
