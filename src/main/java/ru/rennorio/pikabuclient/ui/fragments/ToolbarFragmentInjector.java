/*
 * Writes ToolbarFragment's package-private bus and preferences fields directly, so those fields
 * must stay non-private.
 */
package ru.rennorio.pikabuclient.ui.fragments;

import com.squareup.otto.Bus;

import ru.rennorio.pikabuclient.data.prefs.SharedPrefs;

public final class ToolbarFragmentInjector {
    public static void injectBus(final ToolbarFragment object, final Bus bus) {
        object.bus = bus;
    }
    public static void injectPreferences(final ToolbarFragment object, final SharedPrefs preferences) {
        object.preferences = preferences;
    }
}
