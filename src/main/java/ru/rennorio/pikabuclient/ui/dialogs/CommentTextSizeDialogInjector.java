package ru.rennorio.pikabuclient.ui.dialogs;

import com.squareup.otto.Bus;

import ru.rennorio.pikabuclient.data.prefs.AppSettings;

/**
 * Setters for CommentTextSizeDialog's package-private fields; package access is required here.
 */
public final class CommentTextSizeDialogInjector {
    public static void setSettings(CommentTextSizeDialog instance, AppSettings settings1) {
        instance.settings = settings1;
    }

    public static void setBus(CommentTextSizeDialog instance, Bus bus1) {
        instance.bus = bus1;
    }
}
