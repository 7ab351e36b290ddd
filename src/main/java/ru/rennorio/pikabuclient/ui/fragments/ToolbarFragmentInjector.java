package ru.rennorio.pikabuclient.ui.fragments;

import com.c.b.b_2;

import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;

/**
 * Writes package-private fields directly, so those fields must not become private.
 */
public final class ToolbarFragmentInjector {
    public static void setBus(final ToolbarFragment object, final b_2 bus) {
        object.bus = bus;
    }
    public static void setPreferences(final ToolbarFragment object, final SharedPrefs preferences) {
        object.preferences = preferences;
    }
}
