/*
 * Assigns PostTextSizeDialog's package-private settings and bus fields directly, so it has to
 * share that package.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import com.squareup.otto.Bus;

import ru.rennorio.pikabuclient.data.prefs.AppSettings;

public final class PostTextSizeDialogInjector {
    public static void injectSettings(PostTextSizeDialog instance, AppSettings settings) {
        instance.settings = settings;
    }

    public static void injectBus(PostTextSizeDialog instance, Bus bus) {
        instance.bus = bus;
    }
}
