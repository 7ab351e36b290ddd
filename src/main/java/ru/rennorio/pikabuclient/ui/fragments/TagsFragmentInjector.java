package ru.rennorio.pikabuclient.ui.fragments;

import com.c.b.b_2;

/**
 * Writes the package-private bus3 field directly, so it must stay non-private.
 */
public final class TagsFragmentInjector {
    public static void setBus(final TagsFragment object, final b_2 bus) {
        object.bus3 = bus;
    }
}
