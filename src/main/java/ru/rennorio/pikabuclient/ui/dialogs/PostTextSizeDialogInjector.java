package ru.rennorio.pikabuclient.ui.dialogs;

import com.squareup.otto.Bus;

import ru.rennorio.pikabuclient.data.prefs.AppSettings;

/**
 * Field setters that need package access to PostTextSizeDialog.
 */
public final class PostTextSizeDialogInjector {
    public static void setSettings(PostTextSizeDialog instance, AppSettings settings1) {
        instance.settings = settings1;
    }

    public static void setBus(PostTextSizeDialog instance, Bus bus1) {
        instance.bus = bus1;
    }
}
