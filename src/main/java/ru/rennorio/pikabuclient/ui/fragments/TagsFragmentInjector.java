package ru.rennorio.pikabuclient.ui.fragments;

import com.squareup.otto.Bus;

/**
 * Writes the package-private bus3 field directly, so it must stay non-private.
 */
public final class TagsFragmentInjector {
    public static void setBus(final TagsFragment object, final Bus bus) {
        object.bus3 = bus;
    }
}
