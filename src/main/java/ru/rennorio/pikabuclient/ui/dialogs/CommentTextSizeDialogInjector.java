package ru.rennorio.pikabuclient.ui.dialogs;

import com.c.b.b_2;

import ru.rennorio.pikabuclient.data.prefs.AppSettings;

/**
 * Setters for CommentTextSizeDialog's package-private fields; package access is required here.
 */
public final class CommentTextSizeDialogInjector {
    public static void setSettings(CommentTextSizeDialog instance, AppSettings settings1) {
        instance.settings = settings1;
    }

    public static void setBus(CommentTextSizeDialog instance, b_2 bus1) {
        instance.bus = bus1;
    }
}
