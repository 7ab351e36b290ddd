/*
 * Sets the injected preferences field of an AppUpdateDialog directly to the given SharedPrefs
 * instance.
 */
package ru.rennorio.pikabuclient.ui.dialogs;

import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;

public final class AppUpdateDialogInjector {
    public static void injectPreferences(AppUpdateDialog target, SharedPrefs preferences) {
        target.preferences = preferences;
    }
}
