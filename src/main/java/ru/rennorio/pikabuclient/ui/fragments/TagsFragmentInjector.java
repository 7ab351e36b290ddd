package ru.rennorio.pikabuclient.ui.fragments;

import com.squareup.otto.Bus;

/**
 * Writes the package-private eventBus field directly, so it must stay non-private.
 */
public final class TagsFragmentInjector {
    public static void injectBus(final TagsFragment object, final Bus bus) {
        object.eventBus = bus;
    }
}
